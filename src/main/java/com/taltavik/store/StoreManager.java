/*
 * Keeps the catalogue of shop items, each with a list of prices per level and a purchase level
 * saved in GamePrefs under "STORE_ITEM_" plus its id, and turns purchases into changes on Player
 * and GameConstants. registerItems must run first: it fills the static item table and both sku
 * maps, and which prices some items get depends on GameController.isSuspended at that moment.
 * Items priced in stars go through buyItem: checkPurchase, a StarCounter spend, then either a
 * popup callback or consumeItem, which raises the level and calls applyItemEffect. Upgradable
 * items instead go to startPlatformPurchase, whose popup stays in purchaseListener until
 * onPurchaseSuccess reports back. restoreItems re-applies every saved level through
 * restoreItemState.
 */
package com.taltavik.store;

import com.taltavik.platform.GamePrefs;
import com.taltavik.platform.IapManager;
import com.taltavik.platform.KeyValueStore;
import com.taltavik.platform.Logger;
import com.taltavik.riextensions.iap.IapController;
import com.taltavik.riextensions.iap.IapListener;
import com.taltavik.popups.PopupScreen;
import com.taltavik.stuntextreme.Game;
import com.taltavik.stuntextreme.GameConstants;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.Player;
import com.taltavik.stuntextreme.StarCounter;

/**
 * Manage shopping items, their price, purchase etc.
 */
public class StoreManager {
    /**
     * Item table keyed by item id; every lookup method here reads it, so it stays empty until
     * registerItems runs.
     */
    private static KeyValueStore<Integer, StoreItem> items = new KeyValueStore<Integer, StoreItem>();
    /**
     * Set by restoreItems to the number of keys in the item table.
     */
    private static int itemCount;

    /**
     * One shop entry: a price for each level plus the current level, which is loaded from and
     * written back to GamePrefs.
     */
    public static class StoreItem {
        public int id;
        /**
         * Price of each level; index level + 1 is the price of the next purchase.
         */
        private int[] levelPrices;
        /**
         * -1 means never bought; after the first upgrade it is 0, and upgrade caps it at
         * levelCount.
         */
        private int level;
        /**
         * Always levelPrices.length; a single-price item has 1, so it is fully bought once level
         * reaches 0.
         */
        private int levelCount;
        /**
         * Decides whether purchaseItem sends the item to the platform store (true) or charges
         * stars (false).
         */
        private boolean upgradable = false;
        /**
         * oneTime items never change level in upgrade, so they stay buyable at the same price;
         * equippable feeds getEquipState.
         */
        public boolean oneTime = false, equippable;

        /**
         * Shared by all items and read on every getNextPrice call; registerItems and
         * applyItemEffect case 25 set it to 0.5f or 1.
         */
        public static float priceScale = 1;

        /**
         * The varargs prices set levelCount; a stored level that is not numeric makes
         * Integer.parseInt throw here.
         */
        public StoreItem(int id, boolean oneTime, int... levelPrices) {
            this.id = id;
            this.levelPrices = levelPrices;
            this.level = Integer.parseInt(GamePrefs.getStringOrDefault("STORE_ITEM_" + id, "-1"));
            this.levelCount = levelPrices.length;

            this.oneTime = oneTime;
        }

        public StoreItem(int id, boolean oneTime, boolean upgradable, int... levelPrices) {
            this(id, oneTime, levelPrices);
            this.upgradable = upgradable;
        }

        /**
         * Delegates first so the stored level is loaded, then sets the two flags the base
         * constructor leaves false.
         */
        public StoreItem(int id, boolean oneTime, boolean upgradable, boolean equippable, int... levelPrices) {
            this(id, oneTime, levelPrices);
            this.upgradable = upgradable;
            this.equippable = equippable;
        }

        /**
         * Returns -1 once the last level is reached; otherwise the scaled price of level + 1.
         * Example: item 5 at level -1 with priceScale 0.5 gives 200 * 0.5 = 100, and at level 4, 4
         * + 1 >= 5 gives -1.
         */
        public int getNextPrice() {
            if (level + 1 >= levelCount) {
                // Can't upgrade further
                return -1;
            }

            if (GameController.isSuspended) {
                // The scaled price is truncated to int before the integer division by
                // GameConstants.lives, so any remainder is dropped.
                return (int) (levelPrices[level + 1] * priceScale) / GameConstants.lives;
            }

            return (int) (levelPrices[level + 1] * priceScale);
        }

        /**
         * Bumps and persists the level; the cap keeps level at levelCount even if this is called
         * again after the last level.
         */
        public void upgrade() {
            if (!oneTime) {
                level++;
                if (level >= levelCount) {
                    level = levelCount;
                }
                GamePrefs.putString("STORE_ITEM_" + id, level + "");
            }
        }

        public int getLevel() {
            return level;
        }

        public int getLevelCount() {
            return levelCount;
        }
    }


    /**
     * Maps each combo pack item id to the ids of items it contains.
     */
    public static class PackCatalog {
        public static int[] comboPack1Items = {};
        public static int[] comboPack2Items = {};
        public static int[] comboPack3Items = {};

        public static KeyValueStore<Integer, int[]> packItemsById = new KeyValueStore<Integer, int[]>();

        /**
         * Stores the array references held by the fields at call time; assigning a new array to a
         * field afterwards does not change the map.
         */
        public static void registerPackItems(){
            packItemsById.put(207, comboPack1Items);
            packItemsById.put(208, comboPack2Items);
            packItemsById.put(209, comboPack3Items);
        }
    }

    /**
     * Lookup from store sku to item id, used by onPurchaseSuccess; itemIdToSku below is its
     * reverse and the two are filled by hand to match.
     */
    public static KeyValueStore<String, Integer> skuToItemId = new KeyValueStore<String, Integer>();
    public static KeyValueStore<Integer, String> itemIdToSku = new KeyValueStore<Integer, String>();

    /**
     * Indexed by getPurchaseResult: 0 can buy, 1 not enough funds, 2 already bought.
     */
    public static final String[] purchaseStates = new String[] {"CAN_BUY", "INSUFFICIENT_FUNDS", "PURCHASED"};
    /**
     * Indexed by getItemDisplayState.
     */
    public static final String[] itemTypes = new String[] {"ONE_TIME", "CONSUMABLE", "UPGRADABLE"};
    /**
     * Indexed by getEquipState.
     */
    public static final String[] equipStates = new String[] {"NON_EQUIPPABLE", "EQUIPPED", "READY_TO_EQUIP"};


    /**
     * Builds every StoreItem, loading each saved level, then fills the sku maps, sets priceScale
     * and registers packs; it must run before any other method here reads the table.
     */
    public static void registerItems() {

        // When suspended, skins and the boosts from 11 to 30 are star priced and not upgradable,
        // so purchaseItem sends them to buyItem; otherwise they are upgradable with price 0 and go
        // to the platform store.
        if (GameController.isSuspended) {
            items.put(33, new StoreItem(33, false, false , true , GameConstants.maxScore * 2));
            items.put(3, new StoreItem(3, false, false , true , GameConstants.maxScore * 2));
            items.put(34, new StoreItem(34, false, false , true , GameConstants.maxScore * 2));
            items.put(11, new StoreItem(11, false, GameConstants.maxScore ));
            items.put(24, new StoreItem(24, false, GameConstants.maxScore ));
            items.put(25, new StoreItem(25, false, GameConstants.maxScore * 2 +1200));
            items.put(213, new StoreItem(213, false, GameConstants.maxScore * 2));
            items.put(30, new StoreItem(30, false, GameConstants.maxScore * 2));

        }else{
            items.put(33, new StoreItem(33, false, true, true, 0));
            items.put(3, new StoreItem(3, false, true, true, 0));
            items.put(34, new StoreItem(34, false, true, true, 0));
            items.put(11, new StoreItem(11, false, true, 0));
            items.put(24, new StoreItem(24, false, true, 0));
            items.put(25, new StoreItem(25, false, true, 0));
            items.put(213, new StoreItem(213, false, true, 0));
            items.put(30, new StoreItem(30, false, true, 0));
        }

        // Skins 0 to 2 are always star priced with one level, so one purchase takes them from -1
        // to 0 and checkPurchase then returns -1.
        items.put(0, new StoreItem(0, false, false, true, 0));
        items.put(1, new StoreItem(1, false, false, true, 1000));
        items.put(2, new StoreItem(2, false, false, true, 2500));

        // Being oneTime, this item keeps level -1 and can be bought again at 100 each time.
        items.put(4, new StoreItem(4, true, 100));

        // Five-level upgrades; the level reached picks entry level + 1 in the matching
        // GameConstants table in applyItemEffect.
        items.put(5, new StoreItem(5, false, 200, 450, 750, 1100, 1500));
        items.put(6, new StoreItem(6, false, 200, 450, 750, 1100, 1500));
        items.put(7, new StoreItem(7, false, 300, 500, 800, 1200, 1600));
        items.put(8, new StoreItem(8, false, 300, 500, 800, 1200, 1600));
        items.put(9, new StoreItem(9, false, 300, 500, 800, 1200, 1600));
        items.put(16, new StoreItem(16, false, 450, 850, 1200, 1450, 1800));
        items.put(23, new StoreItem(23, false, 800, 1500));

        /* freeze packs */
        items.put(17, new StoreItem(17, true, 100));
        // Like item 17 these are oneTime, so their effect is counted in FREEZE_COUNT instead of in
        // the item level.
        items.put(18, new StoreItem(18, true, 175));
        items.put(19, new StoreItem(19, true, 400));

        items.put(26, new StoreItem(26, false, 1500));

        // Upgradable with price 0, so it is sold only through startPlatformPurchase.
        items.put(21, new StoreItem(21, false, true, 0));
        items.put(201, new StoreItem(201, false, true, 0));
        // The upgrade is persisted and capped at levelCount 1, so running this on each start never
        // pushes the level past 1.
        if (GameController.adsBlocked){
            items.get(201).upgrade();
        }

        // Platform packs built oneTime, so buying them never moves their stored level.
        items.put(202, new StoreItem(202, true, true, 0));
        items.put(203, new StoreItem(203, true, true, 0));
        items.put(204, new StoreItem(204, true, true, 0));
        items.put(205, new StoreItem(205, true, true, 0));
        items.put(210, new StoreItem(210, true, true, 0));
        items.put(211, new StoreItem(211, true, true, 0));
        items.put(212, new StoreItem(212, true, true, 0));
        items.put(215, new StoreItem(215, true, true, 0));
        items.put(207, new StoreItem(207, true, true, 0));
        items.put(208, new StoreItem(208, true, true, 0));
        items.put(209, new StoreItem(209, true, true, 0));
        // Not upgradable, so these go through buyItem; getPriceText shows fixed text for them
        // instead of a price.
        items.put(206, new StoreItem(206, true, false, 0));
        items.put(214, new StoreItem(214, true, false, 0));
        items.put(40, new StoreItem(40, false, true, 0));

        // Each sku here must also appear in itemIdToSku and in startPlatformPurchase for the
        // purchase, price text and description to line up.
        skuToItemId.put("combo_pack_1", 207);
        skuToItemId.put("combo_pack_2", 208);
        skuToItemId.put("combo_pack_3", 209);
        skuToItemId.put("medal_pack_1", 202);
        skuToItemId.put("medal_pack_2", 203);
        skuToItemId.put("medal_pack_3", 204);
        skuToItemId.put("medal_pack_4", 205);
        skuToItemId.put("medal_pack_5", 210);
        skuToItemId.put("medal_pack_6", 211);
        skuToItemId.put("medal_pack_7", 212);
        skuToItemId.put("quick_pack", 215);

        skuToItemId.put("skin_3", 33);
        skuToItemId.put("skin_5", 34);

        skuToItemId.put("double_medal", 21);

        skuToItemId.put("score_multiplier", 24);
        skuToItemId.put("stunt_crasher", 11);
        skuToItemId.put("mega_sale", 25);

        skuToItemId.put("skin_4", 3);
        skuToItemId.put("safe_landing", 30);
        skuToItemId.put("unlock_world", 213);
        skuToItemId.put("remove_ads", 201);

        // getPriceText and getDescription use these sku names as GamePrefs keys for the cached
        // store details.
        itemIdToSku.put(207, "combo_pack_1");
        itemIdToSku.put(208, "combo_pack_2");
        itemIdToSku.put(209, "combo_pack_3");
        itemIdToSku.put(202, "medal_pack_1");
        itemIdToSku.put(203, "medal_pack_2");
        itemIdToSku.put(204, "medal_pack_3");
        itemIdToSku.put(205, "medal_pack_4");
        itemIdToSku.put(210, "medal_pack_5");
        itemIdToSku.put(211, "medal_pack_6");
        itemIdToSku.put(212, "medal_pack_7");
        itemIdToSku.put(215, "quick_pack");

        itemIdToSku.put(33, "skin_3");
        itemIdToSku.put(34, "skin_5");

        itemIdToSku.put(21, "double_medal");

        itemIdToSku.put(24, "score_multiplier");
        itemIdToSku.put(11, "stunt_crasher");
        itemIdToSku.put(25, "mega_sale");

        itemIdToSku.put(3, "skin_4");
        itemIdToSku.put(30, "safe_landing");
        itemIdToSku.put(213, "unlock_world");
        itemIdToSku.put(201, "remove_ads");


        // the mega sale halves all prices until it has been bought
        if (getPurchaseCount(25) == 0)
            StoreItem.priceScale = 0.5f;

        formatPrice("Fruit Pack Small (Stunt Extreme)@fruit_pack_1@desc@\u20b9\u00a060.00@INR");

        // Runs after items are registered, since pack ids 207 to 209 are already in the item table
        // by now.
        PackCatalog.registerPackItems();

        if (GameController.adsBlocked){
        }
    }




    /**
     * Sets the game values for item id at the given level, reading level + 1 from each table so
     * that level -1 gives the entry at index 0. Example: buying item 5 from level -1 passes level
     * 0 and sets Player.maxNitrous to speedThresholds[1].
     */
    public static void applyItemEffect(int id, int level) {
        switch (id) {
            case 0:
                Player.currentSkin = Player.Skin.SKIN_0;
                GamePrefs.putString("PLAYER_SKIN_STORAGE","0");
                break;

            case 1:
                Player.currentSkin = Player.Skin.SKIN_1;
                GamePrefs.putString("PLAYER_SKIN_STORAGE","1");
                break;

            case 2:
                Player.currentSkin = Player.Skin.SKIN_2;
                GamePrefs.putString("PLAYER_SKIN_STORAGE","2");
                break;

            case 3:
                Player.currentSkin = Player.Skin.SKIN_3;
                GamePrefs.putString("PLAYER_SKIN_STORAGE","3");
                break;

            case 5:
                // The table needs at least levelCount + 1 entries because index level + 1 runs
                // from 0 to levelCount.
                Player.maxNitrous = GameConstants.speedThresholds[level + 1];
                break;

            case 6:
                Player.nitrousAcceleration = GameConstants.speedMultipliers[level + 1];
                break;

            case 7:
                Player.boostSpeed = GameConstants.jumpHeights[level + 1];
                break;

            case 8:
                GameConstants.timeFreezeDuration = GameConstants.stuntBonusValues[level + 1];
                break;

            case 9:
                GameConstants.baseFriction = GameConstants.frictionLevels[level + 1];
                GameConstants.brakeForce = GameConstants.brakeLevels[level + 1];
                break;

            case 11:
                // Toggle items use level -1 as off and level 0 as on; any other level leaves the
                // flag unchanged.
                if (level + 1 == 0) {
                    GameConstants.stuntCrasherEnabled = false;
                } else if (level + 1 == 1) {
                    GameConstants.stuntCrasherEnabled = true;
                }
                break;

            case 16:
                GameConstants.stuntReward = GameConstants.levelIndices[level + 1];
                break;

            case 17:
                // The running count is saved at once, since restoreItemState reads it back from
                // FREEZE_COUNT and not from the item level.
                GameConstants.timeFreezeCount += 1;
                GamePrefs.putString("FREEZE_COUNT", GameConstants.timeFreezeCount+"");
                break;

            case 18:
                GameConstants.timeFreezeCount+=2;
                GamePrefs.putString("FREEZE_COUNT", GameConstants.timeFreezeCount+"" );
                break;

            case 19:
                GameConstants.timeFreezeCount+=5;
                GamePrefs.putString("FREEZE_COUNT", GameConstants.timeFreezeCount+"" );
                break;

            case 21:
                // Level 0 doubles the star multiplier; level -1 sets it back to 1.
                if (level + 1 == 0) {
                    GameConstants.starMultiplier = 1;
                } else if (level + 1 == 1){
                    GameConstants.starMultiplier = 2;
                }
                break;

            case 23:
                Player.topSpeed = GameConstants.topSpeedLevels[level + 1];
                break;

            case 24:
                if (level + 1 == 0) {
                    GameConstants.scoreMultiplier = 1;
                } else if (level + 1 == 1){
                    GameConstants.scoreMultiplier = 2;
                }
                break;

            case 25:
                if (level + 1 == 0) {
                    // Changes the scale for every item at once, so prices from getNextPrice change
                    // right after this runs.
                    StoreItem.priceScale = 1;
                } else if (level + 1 == 1){
                    StoreItem.priceScale = 0.5f;
                }
                break;

            case 26:
                // Fast Recovery: this flag makes Player pick the fast far-fall animation.
                if (level + 1 == 0) {
                    GameConstants.fastRecoveryEnabled = false;
                } else if (level + 1 == 1){
                    GameConstants.fastRecoveryEnabled = true;
                }
                break;

            case 30:
                // Safe Landing: this flag turns a crash after an air stunt into a landing.
                if (level + 1 == 0) {
                    GameConstants.safeLandingEnabled = false;
                } else if (level + 1 == 1){
                    GameConstants.safeLandingEnabled = true;
                }
                break;

            case 33:
                Player.currentSkin = Player.Skin.SKIN_4;
                GamePrefs.putString("PLAYER_SKIN_STORAGE","33");
                break;

            case 34:
                Player.currentSkin = Player.Skin.SKIN_5;
                GamePrefs.putString("PLAYER_SKIN_STORAGE","34");
                break;

            case 213:
                // Unlocks only for level 0; other levels do nothing.
                if (level + 1 == 1) {
                    Game.unlockWorld();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Upgrades first and then applies the effect with the level passed in, which callers compute
     * before the upgrade.
     */
    public static void consumeItem(int id, int level) {
        StoreItem item = getItem(id);
        item.upgrade();
        applyItemEffect(id, level);
    }

    /**
     * Upgradable items go to the platform store; all others are paid in stars through buyItem.
     */
    public static void purchaseItem(int id, PopupScreen popup) {

        StoreItem item = items.get(id);

        if (item.upgradable) {
            startPlatformPurchase(id, popup);
        } else {
            buyItem(id, popup);
        }
    }

    public static StoreItem getItem(int id) {
        return items.get(id);
    }

    /**
     * Popup from the last startPlatformPurchase; it is never cleared here, so later
     * onPurchaseSuccess calls report to it.
     */
    public static PopupScreen purchaseListener;
    /**
     * Charges the price of the next level only when checkPurchase returns 1, before any upgrade,
     * so the charge matches the level being bought.
     */
    public static void buyItem(int id, PopupScreen popup) {

        Logger.log("Purchasing  item id = " + id);

        int result = checkPurchase(id);
        StoreItem item = items.get(id);
        if (result == 1) {
            StarCounter.spendStars(item.getNextPrice());
        }

        // With a popup, the result code goes to onDialogResult and nothing is consumed here;
        // without one, the level passed is current level + 1, the level upgrade is about to reach.
        if (popup != null) popup.onDialogResult(result);
        else consumeItem(id, item.getLevel() + 1);
    }

    /**
     * Saves the listener for onPurchaseSuccess, then asks IapManager for the sku matching the id,
     * passing the item's oneTime flag.
     */
    public static void startPlatformPurchase(int id, PopupScreen listener) {
        purchaseListener = listener;

        switch (id) {
            case 3:
                IapManager.purchase("skin_4", "", getItem(id).oneTime);
                break;
            case 11:
                IapManager.purchase("stunt_crasher", "", getItem(id).oneTime);
                break;
            case 21:
                IapManager.purchase("double_medal", "", getItem(id).oneTime);
                break;
            case 24:
                IapManager.purchase("score_multiplier", "", getItem(id).oneTime);
                break;
            case 25:
                IapManager.purchase("mega_sale", "", getItem(id).oneTime);
                break;
            case 30:
                IapManager.purchase("safe_landing", "", getItem(id).oneTime);
                break;
            case 33:
                IapManager.purchase("skin_3", "", getItem(id).oneTime);
                break;
            case 34:
                IapManager.purchase("skin_5", "", getItem(id).oneTime);
                break;
            case 201:
                Logger.log("in remove Ads",(short)1);
                IapManager.purchase("remove_ads", "", getItem(id).oneTime);
                break;
            case 202:
                IapManager.purchase("medal_pack_1", "", getItem(id).oneTime);
                break;
            case 203:
                IapManager.purchase("medal_pack_2", "", getItem(id).oneTime);
                break;
            case 204:
                IapManager.purchase("medal_pack_3", "", getItem(id).oneTime);
                break;
            case 205:
                IapManager.purchase("medal_pack_4", "", getItem(id).oneTime);
                break;
            case 207:
                IapManager.purchase("combo_pack_1", "", getItem(id).oneTime);
                break;
            case 208:
                IapManager.purchase("combo_pack_2", "", getItem(id).oneTime);
                break;
            case 209:
                IapManager.purchase("combo_pack_3", "", getItem(id).oneTime);
                break;
            case 210:
                IapManager.purchase("medal_pack_5", "", getItem(id).oneTime);
                break;
            case 211:
                IapManager.purchase("medal_pack_6", "", getItem(id).oneTime);
                break;
            case 212:
                IapManager.purchase("medal_pack_7", "", getItem(id).oneTime);
                break;
            case 213:
                IapManager.purchase("unlock_world", "", getItem(id).oneTime);
                break;
            case 215:
                IapManager.purchase("quick_pack", "", getItem(id).oneTime);
                break;

            // Ids with no sku here, such as 40, 206 and 214, start no purchase, but
            // purchaseListener has still been replaced.
            default:
                break;
        }
    }


    /** Returns 1 if the item can be bought, -1 if it is at its last level, -2 if there are not enough fruits. */
    public static int checkPurchase(int id) {
        StoreItem item = items.get(id);
        int price = item.getNextPrice();
        int result = 1;

        // getNextPrice already includes priceScale and the suspended division, so this check uses
        // the real charge.
        if (price < 0) {
            Logger.log("Can't upgrade further");
            result = -1;
        } else if (!StarCounter.hasEnoughStars(price)) {
            Logger.log("insufficient Fruits");
            result = -2;

        }

        return result;
    }

    /**
     * Adds fruits through the star counter, which saves the new total; onPurchaseSuccess uses it
     * for the quick pack.
     */
    public static void grantFruits(int amount) {
        StarCounter.addStarsAndSave(amount);
    }



    /**
     * Gives the stored level, -1 before the first purchase and 0 after it, not a raw count.
     */
    public static int getPurchaseCount(int id) {
        return items.get(id).getLevel();
    }

    /**
     * Upgradable items show the platform price from cached sku details, "-1" when fully bought, or
     * "" when no details are cached; others show the star price, or fixed text for 206 and 214.
     */
    public static String getPriceText(int id) {
        StoreItem item = items.get(id);
        String priceText = "";

        if (item.upgradable) {

            StoreItem storeItem = getItem(id);
            // Same test as getNextPrice, done directly so the platform price is not scaled or
            // divided.
            if (storeItem.level + 1 >= storeItem.levelCount) {
                priceText = "-1";
            } else {
                String skuDetails = GamePrefs.getStringOrDefault(itemIdToSku.get(id), null);
                priceText = (skuDetails == null) ? "" : formatPrice(skuDetails) + "";
            }
        } else {
            // A fully bought star item gives "-1" here too, because getNextPrice returns -1.
            priceText = (id == 206) ? "Free" : (id == 214) ? " " : item.getNextPrice() + "";
        }

        return priceText;
    }

    /**
     * Takes the fourth and fifth fields, drops the leading symbol from the price plus a following
     * space if there is one, trims zeros and appends the currency. Example: "t@p@d@$ 1.50@USD"
     * gives " 1.5 USD".
     */
    private static String formatPrice(String skuDetails) {
        /* skuDetails--> title@productId@description@price@currency */
        String[] skuInfo = skuDetails.split("@");
        String price = skuInfo[3];
        String currency = skuInfo[4];
        // A price shorter than two characters makes charAt(1) throw, so cached details must hold a
        // symbol and at least one digit.
        String priceFormatted = trimTrailingZeros( (String.valueOf(price.charAt(1)).equals(" ")) ? price.substring(2, price.length()) : price.substring(1, price.length()) ) + " " + currency;
        return " " + priceFormatted;
    }

    /**
     * Strips zeros after the decimal point, and the point too if nothing is left. Example: "2.50"
     * gives "2.5", "3.00" gives "3", "120" stays "120".
     */
    private static String trimTrailingZeros(String priceString) {
        int decimalIndex = priceString.indexOf(".");
        if (decimalIndex < 0) {
            // no decimal part, nothing to trim
            return priceString;
        }
        // Scans back from the end and stops at the first non-zero digit after the point.
        for (int i = priceString.length() - 1; i > decimalIndex; i--) {
            if (priceString.charAt(i) != '0') {
                return priceString.substring(0, i + 1);
            }
        }
        // Reached only when every digit after the point is zero.
        return priceString.substring(0, decimalIndex);
    }

    /**
     * Returns field 2 of the cached sku details, or "" when none are cached under the item's sku.
     */
    public static String getDescription(int id) {
        String skuDetails = GamePrefs.getStringOrDefault(itemIdToSku.get(id), null);
        return (skuDetails == null) ? "" : skuDetails.split("@")[2];
    }


    public static boolean isAvailable(int id) {
        return false;
    }

    public static int getPurchaseResult(int id) {
        int result = checkPurchase(id);

        // Turns checkPurchase codes into purchaseStates indexes: -2 gives 1, -1 gives 2, and 1
        // gives 0.
        result = (result == -2) ? 1 : (result == -1) ? 2 : 0;

        return result;
    }


    /**
     * Gives an itemTypes index: oneTime items give 1, single-price items 0, multi-level items 2.
     */
    public static int getItemDisplayState(int id) {
        StoreItem item = items.get(id);

        return (item.oneTime) ? 1 : ((item.getLevelCount() == 1) ? 0 : 2);
    }

    public static int getEquipState(int id) {
        StoreItem item = items.get(id);
        // Gives an equipStates index: 0 for items that are not equippable or not yet bought; a
        // bought item (checkPurchase -1) gives 1 if its skin is selected, else 2.
        return (!item.equippable) ? 0 : (checkPurchase(id) == -1) ? (GameController.isSkinSelected(id)) ? 1 : 2 : 0;
    }

    /**
     * skuId must be a key in skuToItemId, since the log line unboxes the mapped id. It reports
     * success to the saved popup, or grants 1000 fruits for the quick pack when there is none.
     */
    public static void onPurchaseSuccess(String skuId, IapListener marketListener, boolean isRestoring) {

        Logger.log("" + skuId + " " + skuToItemId.get(skuId).intValue());

        if (purchaseListener != null) purchaseListener.onDialogResult(1);
        else if (skuId.equalsIgnoreCase("quick_pack")) StoreManager.grantFruits(1000);

        Logger.log("Success for " + skuId);
        // Every sku except remove_ads hands marketListener back to IapController.
        if(!skuId.equalsIgnoreCase("remove_ads"))
            IapController.setListener(marketListener);
    }


    /**
     * Re-applies the effect of every registered item from its saved level, then sets the skin,
     * which restoreItemState does not handle.
     */
    public static void restoreItems() {
        Object[] keys = items.keysArray();
        itemCount = keys.length;
        Integer[] ids = new Integer[itemCount];
        for (int i = 0; i < itemCount; i++) {
            ids[i] = (Integer) keys[i];
            restoreItem(ids[i]);
        }

        Player.currentSkin = GameController.getSelectedSkin();
    }

    /**
     * Uses the level loaded from GamePrefs when the item was built.
     */
    public static void restoreItem(int id) {
        StoreItem item = items.get(id);
        restoreItemState(id, item.getLevel());
    }

    /**
     * Mirrors applyItemEffect for stat and toggle items, and the two must be changed together;
     * skins, 25 and 213 are left to the default branch.
     */
    public static void restoreItemState(int id, int level) {
        switch (id) {

            case 5:
                Player.maxNitrous = GameConstants.speedThresholds[level + 1];
                break;

            case 6:
                Player.nitrousAcceleration = GameConstants.speedMultipliers[level + 1];
                break;

            case 7:
                Player.boostSpeed = GameConstants.jumpHeights[level + 1];
                break;

            case 8:
                GameConstants.timeFreezeDuration = GameConstants.stuntBonusValues[level + 1];
                break;

            case 9:
                GameConstants.baseFriction = GameConstants.frictionLevels[level + 1];
                GameConstants.brakeForce = GameConstants.brakeLevels[level + 1];
                break;

            case 11:
                if (level + 1 == 0) {
                    GameConstants.stuntCrasherEnabled = false;
                } else if (level + 1 == 1) {
                    GameConstants.stuntCrasherEnabled = true;
                }
                break;

            case 16:
                GameConstants.stuntReward = GameConstants.levelIndices[level + 1];
                break;

            case 17:
            case 18:
            case 19:
                // All three freeze packs restore the same saved total instead of adding to it, so
                // running this again never counts a pack twice.
                GameConstants.timeFreezeCount = Integer.parseInt(GamePrefs.getStringOrDefault("FREEZE_COUNT", "0"));
                break;

            case 21:
                if (level + 1 == 0) {
                    GameConstants.starMultiplier = 1;
                } else if (level + 1 == 1){
                    GameConstants.starMultiplier = 2;
                }
                break;

            case 23:
                Player.topSpeed = GameConstants.topSpeedLevels[level + 1];
                break;

            case 24:
                if (level + 1 == 0) {
                    GameConstants.scoreMultiplier = 1;
                } else if (level + 1 == 1){
                    GameConstants.scoreMultiplier = 2;
                }
                break;

            case 26:
                // Fast Recovery: this flag makes Player pick the fast far-fall animation.
                if (level + 1 == 0) {
                    GameConstants.fastRecoveryEnabled = false;
                } else if (level + 1 == 1){
                    GameConstants.fastRecoveryEnabled = true;
                }
                break;

            case 30:
                // Safe Landing: this flag turns a crash after an air stunt into a landing.
                if (level + 1 == 0) {
                    GameConstants.safeLandingEnabled = false;
                } else if (level + 1 == 1){
                    GameConstants.safeLandingEnabled = true;
                }
                break;

            default:
                break;
        }
    }



}
