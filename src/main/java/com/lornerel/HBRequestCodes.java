package com.lornerel;

/**
 * Define all the Request Codes for the application
 */
public interface HBRequestCodes {
    /**
     * Each code must stay unique among the results handled by the same screen, so that callbacks
     * can tell them apart.
     */
    public static final int FORGOT_PASSWORD_RC = 11;

    public static final int TAKE_PICTURE = 20;
    public static final int CHOOSE_EXISTING_PICTURE = 21;
    public static final int REQUEST_CAMERA_PERMISSION=22;
    public static final int REQUEST_STORAGE_PERMISSION=23;
}
