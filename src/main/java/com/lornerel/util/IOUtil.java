package com.lornerel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Input/Output util.
 */
public class IOUtil {

    /**
     * Tries to copy a file and returns true if successful.
     *
     * @param src  the source
     * @param dest the destination
     * @return true if file was copied
     */
    public static boolean copy(File src, File dest) {

        // Declared outside the try so the finally block can close whichever streams were opened.
        // If opening dest fails, the already-open source is still closed.
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        // Only an IOException turns the result false. Unchecked exceptions propagate to the
        // caller.
        boolean results = Boolean.TRUE;
        try {

            fileInputStream = new FileInputStream(src);
            // FileOutputStream creates dest or truncates an existing file before the copy starts.
            fileOutputStream = new FileOutputStream(dest);

            FileChannel fileChannelSource = fileInputStream.getChannel();
            FileChannel fileChannelDest = fileOutputStream.getChannel();

            // Copies from position 0 for the source size as read at this moment.
            long size = fileChannelSource.size();
            long position = 0;
            while (position < size) {
                long transferred = fileChannelSource.transferTo(position, size - position, fileChannelDest);
                if (transferred <= 0) {
                    break;
                }
                position += transferred;
            }
        } catch (IOException e) {
            // The failure is reported to Crashlytics, and the caller sees only the false result.
            HBAnalyticsUtil.logException(e);
            results = Boolean.FALSE;
        } finally {
            // Closing the streams also closes their channels. Close errors are only logged and do
            // not change the result.
            closeInputStream(fileInputStream);
            closeOutputStream(fileOutputStream);
        }

        return results;
    }

    /**
     * Closes the {@link InputStream InputStream}.
     *
     * @param inputStream the {@link InputStream InputStream}
     */
    public static void closeInputStream(InputStream inputStream) {
        // Null is accepted so finally blocks can pass streams that were never opened.
        if (null != inputStream) {
            try {
                inputStream.close();
            } catch (IOException e) {
                LogIt.e(IOUtil.class, e);
            }
        }
    }

    /**
     * Closes the {@link OutputStream OutputStream}.
     *
     * @param outputStream the {@link OutputStream OutputStream}
     */
    public static void closeOutputStream(OutputStream outputStream) {
        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (IOException e) {
                LogIt.e(IOUtil.class, e);
            }
        }
    }

    /**
     * Writes the data.
     *
     * @param in  the {@link InputStream InputStream}
     * @param out the {@link OutputStream OutputStream}
     * @throws IOException the {@link IOException IOException}
     */
    public static void write(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed here; the caller owns both. Data moves in 1024-byte chunks.
        byte[] buffer = new byte[1024];
        int read;

        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Flushes the output once, after the end of the input is reached.
        out.flush();
    }

    /**
     * Copy bytes from an <code>InputStream</code> to an <code>OutputStream</code>.
     *
     * @param input  the <code>InputStream</code> to read from
     * @param output the <code>OutputStream</code> to write to
     * @return the number of bytes copied, or -1 if more than {@link Integer#MAX_VALUE} bytes were copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static int copy(InputStream input, OutputStream output) throws IOException {
        final long count = copyLarge(input, output);
        // Past Integer.MAX_VALUE the result is -1 rather than a wrapped negative count, though all
        // bytes are still copied. A 3 GB stream, for example, returns -1.
        return count > Integer.MAX_VALUE ? -1 : (int) count;
    }

    /**
     * Copy bytes from a large (over 2GB) <code>InputStream</code> to an <code>OutputStream</code>.
     *
     * @param input  the <code>InputStream</code> to read from
     * @param output the <code>OutputStream</code> to write to
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        // Uses a fresh 4096-byte buffer per call. Neither stream is closed or flushed.
        return copyLarge(input, output, new byte[4096]);
    }

    /**
     * Copy bytes from a large (over 2GB) <code>InputStream</code> to an <code>OutputStream</code>.
     *
     * @param input  the <code>InputStream</code> to read from
     * @param output the <code>OutputStream</code> to write to
     * @param buffer the buffer to use for the copy
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        // A long count, so streams over 2 GB are counted correctly. The buffer size sets the chunk
        // size.
        long count = 0;
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
