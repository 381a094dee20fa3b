package com.lornerel;

/**
 * Define the Extra keys for intents
 */
public interface HBExtras {
    /**
     * Resolves to "com.lornerel", so EXTRA_EMAIL is "com.lornerel.email".
     */
    public String PKG_NAME = HBExtras.class.getPackage().getName();

    public static final String EXTRA_EMAIL = PKG_NAME + ".email";
}
