/*
 * Loads and shows a rewarded video through the Google Mobile Ads rewarded video API, blocking the
 * calling thread while the SDK works on the UI thread. requestAd waits for any earlier ad to
 * close, then tryLoad posts SDK setup and loadAd to the UI thread and polls volatile flags until a
 * listener callback or destroy ends the attempt. The listener callbacks feed onLoaded,
 * onLoadFailed, onAdOpened, onRewardEarned and onVideoClosed, which update the shared flags and
 * report to AdManager. A successful load registers the instance in
 * ActivityHelper.lifecycleListeners so pause and resume reach the SDK, and closing or destroy
 * removes it.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.taltavik.riextensions.ActivityHelper;
import com.taltavik.riextensions.AdCallback;
import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAdBase;
import com.taltavik.riextensions.admanager.implementations.utils.UnityAdsAdapter;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.UiThread;

public class AdmobVideoAd extends VideoAdBase implements AdCallback {

    private RewardedVideoAd rewardedAd;
    /**
     * These three flags are written by SDK callbacks on the UI thread and polled by the thread
     * blocked in requestAd or tryLoad, so volatile keeps each write visible to those loops.
     */
    private volatile boolean loading = false;
    private volatile boolean failed = false;
    private volatile boolean loaded = false;
    private volatile boolean opened = false; //If video is shown or not
    /**
     * Set only by destroy; while true, neither close path calls AdManager.onReturnFromAd.
     */
    private boolean destroyed = false;
    /**
     * Cleared by onLoaded for each new ad and set by onRewardEarned; onVideoClosed reads it to
     * decide whether the close counts as a skip.
     */
    private boolean rewarded=false;
    public static void init() {
        log("admobVideo init");
    }

    @Override
    public boolean requestAd(String spot,String adUnitId) {
        boolean adLoaded = false;
        log("Request received for spot " + spot);

        // The config entry is only checked for presence; the unit actually loaded is the adUnitId
        // argument. A missing key returns false without touching the SDK.
        if (ActivityHelper.config.get("admobVideo_unitID") == null) {
            log("admobVideo_unitID not found");
            return adLoaded;
        }

        //wait for any existing ad to show..
        while (loaded) {
            // loaded is cleared only by onAdDismissed and onVideoClosed, so a new request polls
            // once a second until the previous ad has closed.
            UiThread.sleep(1000);
        }

        // Clearing failed and loaded here keeps a result left over from an earlier ad from
        // deciding this request.
        loading = true;
        failed = false;
        loaded = false;

        int tryCount = 0;

        // Each call blocks until its attempt ends; a true result would start another attempt with
        // tryCount one higher.
        while (tryLoad(tryCount,adUnitId))
        {
            tryCount++;
        }

        // Registering only on success means onResume and onPause, which call into rewardedAd, run
        // only after tryLoad has created it.
        adLoaded = loaded;
        if (adLoaded)
            ActivityHelper.lifecycleListeners.add(this);
        return adLoaded;
    }

    private boolean tryLoad(int tryCount, String adUnitId)
    {

        loading = true;

        ((Activity) ActivityHelper.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every attempt initializes MobileAds with the gpgs_id string resource, takes
                    // the rewarded instance again and installs a fresh listener, all on the UI
                    // thread.
                    MobileAds.initialize((Context) ActivityHelper.activity, ((Context) ActivityHelper.activity).getResources().getString(AppResources.string.gpgs_id));
                    rewardedAd = MobileAds.getRewardedVideoAdInstance((Context) ActivityHelper.activity);
                    UnityAdsAdapter.register(AdmobVideoAd.this);
                    rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded() {
                            log("onRewardedVideoAdLoaded()");
                            onLoaded();
                        }

                        @Override
                        public void onRewardedVideoAdOpened() {
                            log("onRewardedVideoAdOpened()");
                            onAdOpened();

                        }

                        @Override
                        public void onRewardedVideoStarted() {
                            log("onRewardedVideoStarted()");
                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            log("onRewardedVideoAdClosed()");
                            onVideoClosed();
                        }

                        /**
                         * Called when the user should be rewarded for watching a video.
                         */
                        @Override
                        public void onRewarded(RewardItem rewardItem) {
                            log("onRewarded(" + rewardItem + ")");
                            onRewardEarned();
                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {
                            log("onRewardedVideoAdLeftApplication()");
                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int errorCode) {
                            log("onRewardedVideoAdFailedToLoad(" + errorCode + ")");
                            // onLoadFailed runs before the switch so the wait ends whatever the
                            // code; the switch only adds a named log line, and any other code gets
                            // only the generic line above.
                            onLoadFailed();
                            switch (errorCode) {
                                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                    log("onRewardedVideoAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR)");
                                    break;
                                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                    log("onRewardedVideoAdFailedToLoad(ERROR_CODE_INVALID_REQUEST)");
                                    break;
                                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                    log("onRewardedVideoAdFailedToLoad(ERROR_CODE_NETWORK_ERROR)");
                                    break;
                                case AdRequest.ERROR_CODE_NO_FILL:
                                    log("onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL)");
                                    break;
                            }
                        }

                        @Override
                        public void onRewardedVideoCompleted() {
                            log("onRewardedVideoCompleted");
                        }
                    });

                    // The outcome of loadAd comes back only through the listener above, not as a
                    // return value.
                    rewardedAd.loadAd(adUnitId,
                            new AdRequest.Builder()
                                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                    .addTestDevice("3AA841428A2FFA8882B01243C0D585CB")
                                    .addTestDevice("5ABBBDB7DAB706D2E02FE242F43622CB")
                                    .addTestDevice("AE1DD55D65B59748876AC875D1E6C1C1")
                                    .addTestDevice("AAA581EB995836C16346DC2E15EA7465")
                                    .addTestDevice("A734CD1CEC878CB39D3327487AD6FCC2")
                                    .addTestDevice("8352795687DB470CA4368842853EF5BD")
                                    .addTestDevice("CD4A8661B8C0C8CFDC8A4FE83D84A208")
                                    .addTestDevice("DA0BA263BC2385AE2BE2B30F7E223530")
                                    .addTestDevice("1336DDC9DFBF6205AD0704B5F060FC40")
                                    .build());
                } catch (Exception e) {
                    // Without this, no callback would clear loading and the wait below would not
                    // end.
                    e.printStackTrace();
                    onLoadFailed();
                }
            }
        });

        // block until the load callback arrives
        while (loading) {
            // Polls every 500 ms until onLoaded, onLoadFailed or destroy clears loading.
            UiThread.sleep(500);
        }

        // With tryCount 0, (0 + 1) < 1 is false, so the result is false and requestAd makes a
        // single attempt.
        return (tryCount + 1) < 1 && !failed && !loaded;
    }

    @Override
    public void show(String spot) {
        // Cleared so that isShowing reports only an open that follows this show.
        opened = false;
        log("rewardedVideo mediation network: "+rewardedAd.getMediationAdapterClassName());
        rewardedAd.show();
    }

    /**
     * Clearing loaded releases a requestAd waiting for this ad; unlike onVideoClosed, this path
     * reports no skip.
     */
    public void onAdDismissed() {
        ActivityHelper.lifecycleListeners.remove(this);
        loaded = false;
        if (!destroyed)
            if (AdManager.adListener != null) {
                log("onReturnFromAd");
                AdManager.onReturnFromAd();
            }
    }

    public void notifyAdShown() {
        if (AdManager.adListener != null)
            AdManager.adListener.onAdShown();
    }

    @Override
    public boolean isShowing() {
        // give the ad time to open before reporting
        UiThread.sleep(8000);
        // Blocks the caller for 8000 ms, then returns true only if onAdOpened ran after the last
        // show.
        return opened;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart(Object activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    @Override
    public void onResume(Object activity) {
        // Both lifecycle forwards rely on the registration made in requestAd, which happens only
        // after rewardedAd exists.
        rewardedAd.resume((Context) ActivityHelper.activity);
    }

    @Override
    public void onPause(Object activity) {
        rewardedAd.pause((Context) ActivityHelper.activity);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy(Object activity) {
    }

    @Override
    public void destroy() {

        // Clearing loading and setting failed ends any wait in tryLoad; requestAd then returns
        // loaded, which it reset to false.
        destroyed = true;
        loading = false;
        failed = true;
        ActivityHelper.lifecycleListeners.remove(this);
        // The SDK teardown runs on the UI thread like the setup, and is skipped when no attempt
        // has created an instance.
        if (rewardedAd != null)
            ((Activity) ActivityHelper.activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.destroy((Context) ActivityHelper.activity);
                }
            });

    }

    public void onAdOpened() {
        // isShowing reads this flag after its delay.
        opened = true;
        notifyAdShown();
    }

    private void onVideoClosed() {
        ActivityHelper.lifecycleListeners.remove(this);
        // Clearing loaded releases a requestAd that is waiting for this ad to close.
        loaded = false;
        if (!destroyed)
            if (AdManager.adListener != null) {
                AdManager.onReturnFromAd();
            }
        // rewarded is still false when onRewardEarned has not run since the last onLoaded; the
        // skip is reported even after destroy.
        if(!rewarded) {
            log("Skipping User");
            onSkipped();
        }

    }

    public void onClosed() {
        onAdDismissed();
    }

    /**
     * loaded is left as requestAd reset it, so a failed attempt makes requestAd return false.
     */
    public void onLoadFailed() {
        log("admobVideo ad failed to load");
        loading = false;
        failed = true;
    }

    public void onLoaded() {
        // Resetting rewarded per loaded ad keeps a reward from an earlier ad from hiding a skip on
        // this one.
        rewarded=false;
        log("admobVideo ad loaded");
        loading = false;
        failed = false;
        loaded = true;
    }

    static public void log(String text) {
        Logger.log("AdmobVideoAd >>> " + text);
    }

    public void onRewardEarned() {
        // Set before reporting, so a close that follows does not also report a skip.
        rewarded = true;
        AdManager.onVideoRewarded(this);
    }
    public void onSkipped(){
        AdManager.onVideoSkipped(this);
    }
}
