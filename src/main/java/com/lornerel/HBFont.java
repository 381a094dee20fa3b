/*
 * Maps each font style to its asset file path under fonts/.
 */
package com.lornerel;

public enum HBFont {
    GOTHAMRND_BOLD("fonts/GothamRnd-Bold.otf"),
    GOTHAMRND_BOLD_ITAL("fonts/GothamRnd-BoldItal.otf"),
    GOTHAMRND_BOOK("fonts/GothamRnd-Book.otf"),
    GOTHAMRND_BOOK_ITAL("fonts/GothamRnd-BookItal.otf"),
    GOTHAMRND_LIGHT("fonts/GothamRnd-Light.otf"),
    GOTHAMRND_LIGHT_ITAL("fonts/GothamRnd-LightItal.otf"),
    GOTHAMRND_MEDIUM("fonts/GothamRnd-Medium.otf"),
    GOTHAMRND_MEDIUM_ITAL("fonts/GothamRnd-MedItal.otf");

    private final String mFileName;

    private HBFont(final String fileName) {
        mFileName = fileName;
    }

    public String getFileName(){
        return mFileName;
    }

    /**
     * Looks up by ordinal, so 2 gives GOTHAMRND_BOOK and reordering the constants changes the
     * results; indices outside 0 to 7 throw ArrayIndexOutOfBoundsException.
     */
    public static final HBFont valueOf(final int typefaceId) {
        return values()[typefaceId];
    }
}
