// Stand-in for the outside cloud-sync library: there is no cloud save to commit on exit.
package com.taltavik.riextensions.sync;

public class SyncManager {
    public static void onExitRequested() {
    }
}
