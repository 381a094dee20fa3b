package com.lornerel.model;

/**
 * Common interface for beans that are suitable for CSV conversion.
 */
public interface CsvBean {

    /**
     * Every column value is returned as a String, including times and amounts.
     */
    String getActivity();

    String getStartTime();

    String getEndTime();

    String getDuration();

    String getInfo();

    String getAmount();

    String getPercentile();

    String getNotes();

    String getBabyName();

}
