/*
 * Calls StoreManager directly inside GameDriver.onGl, without taps, and checks prices, purchase
 * counts, player values and saved prefs. Each test tops up the medals by exactly what it spends,
 * so the balance ends where it began. The mega-sale test sorts last because its halved prices
 * stay, even after a new registerItems.
 */
package com.taltavik.store;

import com.taltavik.GameDriver;
import com.taltavik.core.GameManager;
import com.taltavik.platform.GamePrefs;
import com.taltavik.popups.StorePurchasePopup;
import com.taltavik.stuntextreme.GameConstants;
import com.taltavik.stuntextreme.MainMenuView;
import com.taltavik.stuntextreme.Player;
import com.taltavik.stuntextreme.StarCounter;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.taltavik.GameDriver.onGl;
import static org.junit.Assert.*;

/** StoreManager's purchase rules, in a started game (for its prefs); the mega sale comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoreRulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
        assertTrue(GameDriver.waitFor(() -> GameManager.currentCanvas instanceof MainMenuView, 30000));
    }

    @Test
    public void a_upgradesWalkThePriceListStopAtTheLastLevelAndAreRestoredAtStart() throws Exception {
        onGl(() -> {
            int stars = StarCounter.getStars();
            // 2300 is 800 + 1500, the two prices of item 23.
            StarCounter.addStarsAndSave(2300);
            assertEquals(800, StoreManager.getItem(23).getNextPrice()); // Bike Speed: 800, 1500
            StoreManager.buyItem(23, null);
            assertEquals(1500, StoreManager.getItem(23).getNextPrice());
            StoreManager.buyItem(23, null);
            assertEquals(stars, StarCounter.getStars());
            // Once every level is bought, checkPurchase returns -1 and getPurchaseResult returns
            // 2.
            assertEquals(-1, StoreManager.checkPurchase(23));
            assertEquals(2, StoreManager.getPurchaseResult(23)); // the popup's "maximum level"

            // Resetting topSpeed and registering again shows that restoreItems rebuilds the value
            // from the saved count: count 1 after two purchases gives topSpeedLevels[2].
            Player.topSpeed = 0; // as a new start would register and restore
            StoreManager.registerItems();
            StoreManager.restoreItems();
            assertEquals(1, StoreManager.getPurchaseCount(23));
            assertEquals(GameConstants.topSpeedLevels[2], Player.topSpeed);
            return null;
        });
    }

    @Test
    public void b_consumablesAreBoughtAgainAndAddUp() throws Exception {
        onGl(() -> {
            int stars = StarCounter.getStars(), freezes = GameConstants.timeFreezeCount;
            // 350 covers two buys at 175.
            StarCounter.addStarsAndSave(350);
            StoreManager.buyItem(18, null); // two time freezes for 175
            StoreManager.buyItem(18, null);
            assertEquals(stars, StarCounter.getStars());
            // A consumable keeps count -1 and checkPurchase 1, so it can be bought again. Each buy
            // adds two freezes, four in all, and the total is also saved under FREEZE_COUNT.
            assertEquals(-1, StoreManager.getPurchaseCount(18));
            assertEquals(1, StoreManager.checkPurchase(18));
            assertEquals(freezes + 4, GameConstants.timeFreezeCount);
            assertEquals("" + (freezes + 4), GamePrefs.getString("FREEZE_COUNT"));
            return null;
        });
    }

    @Test
    public void c_megaSaleHalvesPricesOnceBoughtAndAfterAStart() throws Exception {
        onGl(() -> {
            assertEquals(200, StoreManager.getItem(5).getNextPrice());
            StoreManager.purchaseListener = StorePurchasePopup.create(25, null);
            StoreManager.onPurchaseSuccess("mega_sale", null, false); // what a paid answer would do
            assertEquals(100, StoreManager.getItem(5).getNextPrice());

            // Even with priceScale back at 1, registerItems restores the half price, so it
            // reapplies the sale from saved state.
            StoreManager.StoreItem.priceScale = 1; // as a new start would register
            StoreManager.registerItems();
            assertEquals(100, StoreManager.getItem(5).getNextPrice());
            return null;
        });
    }
}
