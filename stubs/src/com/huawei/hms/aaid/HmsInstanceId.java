// Stand-in for Huawei Push Kit's HmsInstanceId: there is no push service here, so there is no
// token.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** Always the empty string (no token). */
    public String getToken(String appId, String scope) throws ApiException {
        return "";
    }
}
