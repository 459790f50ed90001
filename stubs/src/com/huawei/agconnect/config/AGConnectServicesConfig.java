// Stand-in for Huawei AppGallery Connect's AGConnectServicesConfig: there is no
// agconnect-services.json here, so no key has a value.
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    /** Always null: no configuration is present. */
    public String getString(String path) {
        return null;
    }
}
