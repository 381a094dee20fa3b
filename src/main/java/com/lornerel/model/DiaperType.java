package com.lornerel.model;

/**
 * Diaper type.
 */
public enum DiaperType {

    /**
     * Constant names are case-sensitive; renaming one changes its name() value.
     */
    Wet,        // Contains "Wet."
    Dirty,      // Contains "Dirty."
    Both        // Contains "Wet" and "Dirty."

}
