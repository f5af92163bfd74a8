// Stand-in for the outside cloud-save library's callbacks; the cloud stand-in never calls them.
package com.taltavik.riextensions.cloud;

public interface CloudSyncListener {
    void onCloudSyncInitialized2(boolean status);

    void onCloudSyncComplete2(boolean status);

    void onDataCommitComplete2(boolean status);
}
