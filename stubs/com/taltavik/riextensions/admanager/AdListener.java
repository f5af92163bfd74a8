// Stand-in for the outside ad library's callbacks: the ad stand-in only ever calls onAdClosed.
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.ParamMap;

public interface AdListener {
    void onAdShown();

    void onAdClosed();

    void onRewardedVideoComplete();

    void onRewardedVideoFailed();

    void onDownloadComplete(String adName);

    void onDownloadFailed(String adName);

    void onShowDialog(ParamMap paramMap);

    void onHideDialog();
}
