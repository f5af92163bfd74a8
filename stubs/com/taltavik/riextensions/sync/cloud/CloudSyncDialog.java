// Stand-in for the outside cloud-sync library: there is no sync dialog to show.
package com.taltavik.riextensions.sync.cloud;

public class CloudSyncDialog {
    public static void show() {
    }
}
