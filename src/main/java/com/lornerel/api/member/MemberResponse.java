/*
 * Member reply that also carries the session token from the JSON key token.
 */
package com.lornerel.api.member;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApiResponse;
import com.lornerel.dao.Member;

public class MemberResponse extends HBApiResponse<Member> {
    
    /**
     * A compile-time constant, as the SerializedName annotation requires.
     */
    private static final String TOKEN_FIELD = "token";
    
    @SerializedName(TOKEN_FIELD)
    private String mToken;
    
    public String getToken() {
        return mToken;
    }
}
