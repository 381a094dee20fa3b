/*
 * Page payload: it adds to the refresh payload the date of the earliest entry, read from
 * "earliestEntry".
 */
package com.lornerel.api.pagedRefresh;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;
import com.lornerel.api.refresh.RefreshResponse;

import java.util.Date;

public class PagedRefreshResponse extends RefreshResponse implements HBApi.JsonFields {

    @SerializedName("earliestEntry")
    private Date mEarliestEntry;

    public Date getEarliestEntry() {
        return mEarliestEntry;
    }
}
