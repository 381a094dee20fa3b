package com.lornerel.util;

import android.util.Log;

/**
 * Log util.
 */
public class LogIt {

    /**
     * Log tag.
     */
    public static String sTAG;

    /**
     * Set the tag.
     *
     * @param tag log tag
     */
    public static void setTag(String tag) {
        // Every log call passes this tag to android.util.Log, so it is null until set.
        LogIt.sTAG = tag;
    }

    /**
     * Log for the user.
     *
     * @param o    context to get the class name
     * @param objs the message objects
     */
    public static void user(Object o, Object... objs) {
        // Always logged at INFO, with "USER: " placed after the class name.
        StringBuilder sb = new StringBuilder();
        appendClassName(o, sb);
        sb.append("USER: ");
        appendObjects(sb, objs);
        Log.i(sTAG, sb.toString());
    }

    /**
     * Convenience method for {@link Log.e(String, String, Throwable) Log.e}.
     *
     * @param o    context to get the class name
     * @param t    the {@link Throwable Throwable}
     * @param objs the message objects
     */
    public static void e(Object o, Throwable t, Object... objs) {
        // A Throwable given as the second argument picks this more specific overload, not the
        // Object... one. The message reads "ClassName: a, b, ".
        Log.e(sTAG, newLog(o, objs).toString(), t);
    }

    /**
     * Convenience method for {@link Log.e(String, String) Log.e}.
     *
     * @param o    context to get the class name
     * @param objs the message objects
     */
    public static void e(Object o, Object... objs) {
        Log.e(sTAG, newLog(o, objs).toString());
    }

    /**
     * Convenience method for {@link Log.w(String, String, Throwable) Log.w}.
     *
     * @param o    context to get the class name
     * @param t    the {@link Throwable Throwable}
     * @param objs the message objects
     */
    public static void w(Object o, Throwable t, Object... objs) {
        Log.w(sTAG, newLog(o, objs).toString(), t);
    }

    /**
     * Convenience method for {@link Log.w(String, String) Log.w}.
     *
     * @param o    context to get the class name
     * @param objs the message objects
     */
    public static void w(Object o, Object... objs) {
        Log.w(sTAG, newLog(o, objs).toString());
    }

    /**
     * Convenience method for {@link Log.i(String, String, Throwable) Log.i}.
     *
     * @param o    context to get the class name
     * @param t    the {@link Throwable Throwable}
     * @param objs the message objects
     */
    public static void i(Object o, Throwable t, Object... objs) {
        Log.i(sTAG, newLog(o, objs).toString(), t);
    }

    /**
     * Convenience method for {@link Log.i(String, String) Log.i}.
     *
     * @param o    context to get the class name
     * @param objs the message objects
     */
    public static void i(Object o, Object... objs) {
        Log.i(sTAG, newLog(o, objs).toString());
    }

    /**
     * Convenience method for {@link Log.d(String, String, Throwable) Log.d}.
     *
     * @param o    context to get the class name
     * @param t    the {@link Throwable Throwable}
     * @param objs the message objects
     */
    public static void d(Object o, Throwable t, Object... objs) {
        Log.d(sTAG, newLog(o, objs).toString(), t);
    }

    /**
     * Convenience method for {@link Log.d(String, String) Log.d}.
     *
     * @param o    context to get the class name
     * @param objs the message objects
     */
    public static void d(Object o, Object... objs) {
        Log.d(sTAG, newLog(o, objs).toString());
    }

    /**
     * Convenience method for {@link Log.v(String, String, Throwable) Log.v}.
     *
     * @param o    context to get the class name
     * @param t    the {@link Throwable Throwable}
     * @param objs the message objects
     */
    public static void v(Object o, Throwable t, Object... objs) {
        Log.v(sTAG, newLog(o, objs).toString(), t);
    }

    /**
     * Convenience method for {@link Log.v(String, String) Log.v}.
     *
     * @param o    context to get the class name
     * @param objs the message objects
     */
    public static void v(Object o, Object... objs) {
        Log.v(sTAG, newLog(o, objs).toString());
    }

    /**
     * Convenience method for {@link Log.wtf(String, String, Throwable) Log.wtf}.
     *
     * @param o    context to get the class name
     * @param t    the {@link Throwable Throwable}
     * @param objs the message objects
     */
    public static void wtf(Object o, Throwable t, Object... objs) {
        Log.wtf(sTAG, newLog(o, objs).toString(), t);
    }

    /**
     * Convenience method for {@link Log.wtf(String, String) Log.wtf}.
     *
     * @param o    context to get the class name
     * @param objs the message objects
     */
    public static void wtf(Object o, Object... objs) {
        Log.wtf(sTAG, newLog(o, objs).toString());
    }

    /**
     * Creates a new {@link StringBuilder StringBuilder} with the class name and objects appended.
     *
     * @param o    the context to get the class name
     * @param objs the message objects
     * @return the {@link StringBuilder StringBuilder}
     */
    private static StringBuilder newLog(Object o, Object... objs) {
        // Shared by every level method. user() builds its own message so it can insert "USER: ".
        StringBuilder sb = new StringBuilder();
        appendClassName(o, sb);
        appendObjects(sb, objs);
        return sb;
    }

    /**
     * Appends all the objects to the {@link StringBuilder StringBuilder}.
     *
     * @param sb   the {@link StringBuilder StringBuilder}
     * @param objs the objects to append
     */
    private static void appendObjects(StringBuilder sb, Object... objs) {
        // Each object is followed by ", ", including the last. Elements must be non-null. With no
        // objects, only the class prefix remains.
        for (Object objMsg : objs) {
            sb.append(objMsg.toString()).append(", ");
        }
    }

    /**
     * Appends the class name to the {@link StringBuilder StringBuilder}.
     *
     * @param o  the object to try to use as {@link Class Class}
     * @param sb the {@link StringBuilder StringBuilder} to append the name to
     */
    private static void appendClassName(Object o, StringBuilder sb) {
        // A Class argument logs that class's name; any other object logs its runtime class. o must
        // not be null. Anonymous classes have an empty simple name.
        Class cls = o instanceof Class ? (Class) o : o.getClass();
        sb.append(cls.getSimpleName());
        sb.append(": ");
    }
}
