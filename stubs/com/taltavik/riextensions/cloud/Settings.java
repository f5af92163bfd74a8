// Stand-in for the outside cloud-save library: no cloud, so no sync ever completes and there is no cloud data.
package com.taltavik.riextensions.cloud;

import java.util.Map;

public class Settings {
    public static void registerListener(CloudSyncListener listener) {
    }

    public static Map<String, String> getCloudData() {
        return null;
    }
}
