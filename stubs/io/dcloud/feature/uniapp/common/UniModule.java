/*
 * Stand-in for the uni-app runtime (DCloud SDK): the base of native modules. The runtime sets
 * the instance and hands on the activity's permission results.
 */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {

    public UniSDKInstance mUniSDKInstance;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
