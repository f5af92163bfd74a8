/*
 * Loads an InMobi native ad for a numeric placement id and builds a view that the host can place
 * inside the root RelativeLayout. loadAd posts the SDK request to the UI thread and then polls
 * every 500 ms until a listener callback clears the loading flag, and returns whether the load
 * failed. On success, loadAssets reads the "screenshots" object from the custom content and starts
 * a background thread that downloads the icon and passes an AdData to AdManager's listener.
 * buildAdView then inflates the container and content layouts. showAd, setAdPosition and
 * removeAdView place or detach that container; setAdPosition reads adView directly, so it must
 * follow a load that built the view.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.taltavik.riextensions.AppConfig;
import com.taltavik.riextensions.ResourceIds;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.NativeAdBase;
import com.taltavik.riextensions.admanager.assets.AssetStorage;
import com.taltavik.riextensions.utilities.AdData;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONObject;

public class InMobiNativeAd extends NativeAdBase {
    public static void init()
    {
        log("InMobi Naitve ad init");
    }

        private static void log(String s)
    {
        Logger.log("<<InMobiNativeAd>> "+s);
    }
    /**
     * Written by SDK callbacks on the UI thread and read by the caller's polling loop on another
     * thread; volatile makes each change visible to that loop.
     */
    private volatile boolean loading;
    private volatile boolean loadFailed;
    private InMobiNative nativeAd;
    private InMobiNative.NativeAdListener adListener;
    private RelativeLayout adContainer;
    private RelativeLayout adView;
    private RelativeLayout contentView;
    /**
     * Holds the whole custom content at first, then is replaced by its "screenshots" object.
     */
    private JSONObject screenshotJson;
    /**
     * Assigned only when the screenshots object has a "url" key; otherwise it keeps the value from
     * an earlier load, or null before any, and buildAdView passes it to Picasso as it is.
     */
    private String imageUrl;
    private File iconFile;

    @Override
    public boolean loadAd(final String spot, final String id) {
        // Set before the Runnable is posted, so the wait loop below cannot read false and return
        // before the request has started.
        loading = true;
        ((Activity) AppConfig.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                adListener =  new InMobiNative.NativeAdListener() {

                    @Override
                    public void  onAdLoadSucceeded(@NonNull InMobiNative ad) {
                        log("On Ad Loaded ! "+ ad.getAdTitle());
                        // Assets are read and the view is built before onLoadSucceeded, so the
                        // view exists by the time loadAd returns; a failed loadAssets has already
                        // ended the load.
                        loadAssets(ad);
                        if (loading) onLoadSucceeded();
                    }

                    @Override
                    public void  onAdLoadFailed(@NonNull InMobiNative ad,@NonNull InMobiAdRequestStatus status) {
                        log("On Ad Failed to load "+status.getMessage());
                        onLoadFailed();
                    }

                    @Override
                    public void  onAdFullScreenDismissed(InMobiNative ad) {
                        log("On Full Screen Ad DIsmissed");
                    }

                    @Override
                    public void  onAdFullScreenWillDisplay(InMobiNative ad) {
                        log("Will display full screen ad");
                    }

                    @Override
                    public void  onAdFullScreenDisplayed(InMobiNative ad) {

                        log("On Full Screen ad displayed");
                    }

                    @Override
                    public void  onUserWillLeaveApplication(InMobiNative ad) {
                        log("user Will leave app");
                    }

                    @Override
                    public void  onAdImpressed(@NonNull InMobiNative ad) {
                        log("Ad impression complete");
                    }

                    @Override
                    public void  onAdClicked(@NonNull InMobiNative ad) {
                        log("Ad clicked");
                        onClicked();
                    }

                    @Override
                    public void  onMediaPlaybackComplete(@NonNull InMobiNative ad) {
                        log("Media playback complete");
                    }

                    @Override
                    public void  onAdStatusChanged(@NonNull InMobiNative ad) {
                        log("On Full Screen ad displayed");
                    }
                };

                // The id is parsed as a long, so it must be a decimal placement number.
                nativeAd = new InMobiNative((Activity) AppConfig.activity, Long.parseLong(id),adListener);
                nativeAd.load();

            }
        });
        // block until the listener reports the load result
        while(loading) Utils.sleep(500);
        // True only when onLoadSucceeded set the flags last; a failed loadAssets, a load error or
        // any other onLoadFailed call gives false.
        return !loadFailed;
    }
    private void onLoadSucceeded(){
        loading = false;
        loadFailed = false;
    }
    private void onLoadFailed(){
        loading = false;
        loadFailed = true;
    }

    @Override
    public void onRequest(String requestType) {
    }


    @Override
    public boolean isAvailable() {
        // Reports availability without checking loadFailed or whether adView was built.
        return true;
    }

    @Override
    public void reset() {
    }

    /**
     * Called from the icon download thread started in loadAssets, so the listener's
     * onNativeAdLoaded runs off the UI thread.
     */
    public void onAdDataReady(AdData adData) {
        if (AdManager.listener != null) {
            log("called native ad listener by InMobi");
            AdManager.listener.onNativeAdLoaded(adData);
        }
    }

    /**
     * Reached from the SDK's onAdClicked callback; AdManager.onNativeReturn is called only while a
     * listener is registered.
     */
    public void onClicked() {
        log("calling on return from native ads InMobi ");
        if (AdManager.listener != null) {
            log("on Return from native ads called by InMobi");
            AdManager.onNativeReturn();
        }
    }

    @Override
    public void removeAdView() {
        // Posted to the main thread because Android view hierarchy changes must happen on the UI
        // thread.
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(adContainer != null && AppConfig.rootView!=null) {
                    adContainer.removeAllViews();
                    ((RelativeLayout) AppConfig.rootView).removeView(adContainer);
                }

            }
        });
    }

    @Override
    public void showAd(float height, float width, float x, float y) {
        log("<< Native Ad >> Showing ad for InMobi");
        // The float size is truncated to whole pixels, so a width of 320.7 gives 320; x and y are
        // not used here, and position is set through setAdPosition.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);

        if (adView != null) {
            adView.setLayoutParams(params);
            adContainer.removeAllViews();
            adContainer.addView(adView);

            // Works as a toggle: a container that is not visible is added to the root view, and a
            // visible one is removed, so a second call on a showing ad detaches it.
            if(!adContainer.isShown())
            {
                ((RelativeLayout)AppConfig.rootView).addView(adContainer);
            }
            else {
                ((RelativeLayout)AppConfig.rootView).removeView(adContainer);
            }
        }
    }


    //    call this method to set position of adview
    private final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.screenWidth(), Utils.screenHeight());
    /**
     * adView is moved inside the container, and the container is reset to full-screen params built
     * once from the screen size, so x and y are effectively screen coordinates.
     */
    @Override
    public void setAdPosition(float x, float y) {
        adView.setX(x);
        adView.setY(y);
        if(adContainer != null)
        adContainer.setLayoutParams(layoutParams);
    }

    public void loadAssets(InMobiNative ad)
    {
        // The try covers only reading the JSON and starting the thread. A missing "screenshots"
        // object makes getJSONObject throw, which marks the load failed; buildAdView still runs
        // afterwards.
        try {
            screenshotJson = ad.getCustomAdContent();
            screenshotJson = screenshotJson.getJSONObject("screenshots");
            log("Native ad json = "+ screenshotJson);

            if(screenshotJson.has("url"))
            {
                imageUrl = screenshotJson.getString("url");
                log("Native ad json has image = "+imageUrl);
            }
            // The icon download runs on its own thread, because it is network I/O, and runs at the
            // same time as buildAdView below.
            new Thread(new Runnable() {
                String iconUrl;

                @Override
                public void run() {
                    iconUrl = ad.getAdIconUrl();
                    AdData adData = new AdData();
                    if (iconUrl != null) {
                        // The file name is fixed, so each load overwrites the icon saved by the
                        // previous one.
                        iconFile = new File(AssetStorage.assetPath("inmobiNativeAdAssets") + "/icon.png");
                        log("Downloading icon");
                        log("icon url "+iconUrl);
                        if (Utils.downloadFile(iconUrl, AssetStorage.assetPath("inmobiNativeAdAssets") + "/icon.png")) {
                            adData.put("icon", iconFile);
                        } else {
                            log("unable to download ad image");
                        }
                    }
                    adData.put("AdClass",self);

                    // Called even with no icon URL or a failed download; AdData then holds only
                    // the AdClass entry.
                    onAdDataReady(adData);
                }
            }).start();
        }
        catch(Exception e)
        {
            log("error loading assets ");
            onLoadFailed();

        }
        // Runs whether or not the try block failed.
        buildAdView(ad);
    }
    /**
     * Inside the anonymous Runnable, this would be the Runnable, so this field lets the download
     * thread put the ad object itself into AdData.
     */
    private final InMobiNativeAd self = this;
    private void buildAdView(final InMobiNative ad)
    {
        LayoutInflater inflater = LayoutInflater.from((Context)AppConfig.activity);
        adContainer = new RelativeLayout((Context)AppConfig.activity);
        adContainer = (RelativeLayout) inflater.inflate(ResourceIds.LayoutIds.inmobi_adview_final,null);
        adView = (RelativeLayout) adContainer.findViewById(ResourceIds.ViewIds.native_ad_container4);
        // Inflated with adView as parent so that its layout params resolve, but not attached; the
        // next line adds it explicitly.
        contentView = (RelativeLayout) inflater.inflate(ResourceIds.LayoutIds.adview_inmobi, adView, false);
        adView.addView(contentView);
        // The view built by the SDK is added to adView beside the inflated content.
        View primaryView = ad.getPrimaryViewOfWidth(contentView, adView, 25);
        adView.addView(primaryView);
        TextView adTitle = (TextView) contentView.findViewById(ResourceIds.ViewIds.native_ad_title4);
        ImageView adIcon = (ImageView) contentView.findViewById(ResourceIds.ViewIds.native_ad_image4);
        Button cta = (Button) contentView.findViewById(ResourceIds.ViewIds.native_ad_call_to_action4);
        adTitle.setText(ad.getAdTitle());
        cta.setText(ad.getAdCtaText());

        // The icon ImageView is filled from imageUrl, the screenshot URL, and not from the
        // downloaded iconFile.
        Picasso.with((Context)AppConfig.activity).load(imageUrl).into(adIcon);

        // The call-to-action button and the icon both report the click and open the landing page
        // through the SDK.
        cta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.reportAdClickAndOpenLandingPage();
            }
        });
        adIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.reportAdClickAndOpenLandingPage();
            }
        });
    }
}
