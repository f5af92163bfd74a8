/*
 * Starts in-app purchases on a new thread and records the outcome in static fields that other code
 * can read afterwards. The worker calls IapService.requestPurchase, stores the purchase and the
 * response code, and logs the code's label from getResponseText. It hands a purchase whose product
 * matches to StoreManager.onPurchaseSuccess; a non-matching purchase with code 103 is also handed
 * over, and the 103 and 105 branches set fulfillmentPending. isAdsRemoved answers from a stored
 * preference, apart from the purchase flow.
 */
package com.taltavik.platform;

import com.taltavik.riextensions.iap.IapListener;
import com.taltavik.riextensions.iap.IapService;
import com.taltavik.store.StoreManager;

public class IapManager {
    /**
     * Written by the worker thread of the latest purchase call and may be null; a later call
     * overwrites it.
     */
    public static IapListener lastPurchase;
    
    public static int lastResponseCode = 0;
    
    /**
     * Set by the 103 and 105 branches below; nothing in this class sets it back to false.
     */
    public static boolean fulfillmentPending = false;
    
    /**
     * Returns right after starting the thread; callers learn the outcome from StoreManager or the
     * static fields, not from a return value.
     */
    public static void purchase(final String sku, final String developerPayload, final boolean consume) 
    {
        com.taltavik.platform.Logger.log("IAP request made : "+sku,(short) 1);
        try {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    
                    lastPurchase = IapService.requestPurchase(sku, developerPayload);
                    
                    lastResponseCode = IapService.getResponseCode();
                    
                    com.taltavik.platform.Logger.log("IAPManager 28 : "+getResponseText(),(short) 1);
                                    
                    // A purchase counts as a success only when its productId equals the requested
                    // sku; a null purchase skips to the code checks.
                    if(lastPurchase != null && lastPurchase.productId.equals(sku)) {
                        com.taltavik.platform.Logger.log("IAPManager Success for "+sku+" response code " +getResponseText()+"  IAP Response "+lastResponseCode  ,(short) 1);
                              
                        if(sku.equals("quick_pack")) 
                        {

                            StoreManager.onPurchaseSuccess("quick_pack", lastPurchase,consume);
                        } else {

                            StoreManager.onPurchaseSuccess(sku,  lastPurchase,consume);
                        }
                    }
                    else if(lastPurchase != null && lastResponseCode == 103) {
                        fulfillmentPending = true;
                        try
                        {
                            if(sku == "quick_pack") 
                            {

                               StoreManager.onPurchaseSuccess("quick_pack", lastPurchase,consume);
                            }
                            else {
                                StoreManager.onPurchaseSuccess(sku,  lastPurchase,consume);
                            }
                        }
                        catch (Exception e)
                        {     
                            try
                            {
                                com.taltavik.platform.Logger.log("Error while Fullfilling");
                            }
                            catch (Exception e2)
                            {
                                e2.printStackTrace();
                                com.taltavik.platform.Logger.log("Error in Consume");
                            }
                        } 
                    }
                    else if(lastResponseCode == 105) {
                        fulfillmentPending = true;
                    }

                }  
            
            }).start();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        catch(Error e)
        {
            e.printStackTrace();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }
    
    public static String[] productIds = new String[]{"remove_ads", "skin_3","skin_5","skin_4","safe_landing","stunt_crasher","mega_sale","score_multiplier","double_medal","unlock_world"};
    
    /**
     * Only the exact string "TRUE" counts; a missing preference becomes "" and gives false.
     */
    public static boolean isAdsRemoved() {
        String adsRemoved =  GamePrefs.getStringOrDefault("ADS_REMOVED", null);
        if(adsRemoved == null) adsRemoved = "";
        return adsRemoved.equals("TRUE");
    }


    /**
     * Reads IapService.getResponseCode() afresh instead of lastResponseCode, so it reports the
     * service's current code; unlisted codes are reported with their number.
     */
    public static String getResponseText() {
        String message = "";
		switch (IapService.getResponseCode()) 
		{
			case 101:
				message = "RESPONSE_OK";
				break;
			case 102:
				message = "RESPONSE_USER_CANCELLED";
				break;
			case 104:
				message = "RESPONSE_NOT_OWNED";
				break;
			case 103:
				message = "RESPONSE_NOT_CONSUMED";
				break;
			case 105:
				message = "RESPONSE_FAILED";
				break;
			default:
				message = "Unknown response : " + IapService.getResponseCode();
		}

        return message;

	}

}//Class end
