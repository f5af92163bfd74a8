/*
 * Drives the store with taps on screen coordinates, the way a user would, in a game that
 * GameDriver starts once for the whole class. The tests run in name order and share state: b
 * leaves the power-up screen open for c, c ends on the star packs for d, and the medal balance
 * carries from b through d. Each step waits on a condition with a timeout, then lets some frames
 * pass before the next tap so that the screen takes touches.
 */
package com.taltavik.store;

import com.taltavik.GameDriver;
import com.taltavik.core.ConfirmDialog;
import com.taltavik.core.DialogManager;
import com.taltavik.core.GameManager;
import com.taltavik.core.SpineSprite;
import com.taltavik.platform.GamePrefs;
import com.taltavik.platform.IapManager;
import com.taltavik.stuntextreme.GameConstants;
import com.taltavik.stuntextreme.MainMenuView;
import com.taltavik.stuntextreme.Player;
import com.taltavik.stuntextreme.StarCounter;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.nio.file.Files;

import static com.taltavik.GameDriver.onGl;
import static com.taltavik.GameDriver.waitFor;
import static org.junit.Assert.*;

/** The store jobs of a user, in order, through the real game from its main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoreFlowTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
        assertTrue("main menu", waitFor(() -> GameManager.currentCanvas instanceof MainMenuView, 30000));
    }

    @Test
    public void a0_aPressWhileTheStoreFirstLoadsIsHarmless() throws Exception {
        GameDriver.frames(30);
        GameDriver.tap(736, 288); // the menu's store button
        assertTrue(waitFor(() -> {
            // The press is sent only at load state 15, while the store is still loading. Returning
            // true right after makes it a single press. The test then needs loading to still reach
            // 9999 and the back button to still work.
            if (!(GameManager.currentCanvas instanceof StoreView) || StoreView.loadState != 15)
                return false;
            StoreView.instance.onPointerPressed(0, 400, 240); // as GameManager passes a touch on
            return true;
        }, 20000));
        assertTrue(waitFor(() -> StoreView.loadState == 9999, 20000));
        back();
        assertTrue("back to menu", waitFor(() -> GameManager.currentCanvas instanceof MainMenuView, 20000));
    }

    @Test
    public void a_eachCategoryEntersAndLeaves() throws Exception {
        openStore();
        // The order matches categoryButtons: button i opens screens[i]. Back from a category
        // returns to the list, where currentScreen is null.
        StoreScreen[] screens = {StoreView.skinStore, StoreView.powerUpScreen, StoreView.utilitiesScreen, StoreView.starPackScreen};
        for (int i = 0; i < screens.length; i++) {
            tapItem(StoreView.instance.categoryButtons[i]);
            StoreScreen screen = screens[i];
            assertTrue(screen.toString(), waitFor(() -> StoreView.currentScreen == screen, 20000));
            back();
            assertTrue("back from " + screen, waitFor(() -> StoreView.currentScreen == null, 20000));
        }
        back();
        assertTrue("back to menu", waitFor(() -> GameManager.currentCanvas instanceof MainMenuView, 20000));
    }

    @Test
    public void b_upgradeWithEnoughMedalsSpendsThemAndSavesTheLevel() throws Exception {
        openStore();
        openCategory(1, StoreView.powerUpScreen);
        // A starting balance of 200 equals the Nitrous Bar's first price, so one purchase leaves
        // exactly 0.
        assertEquals(200, (int) onGl(StarCounter::getStars));
        buy(((PowerUpScreen) StoreView.powerUpScreen).items[0]); // Nitrous Bar, 200
        assertTrue(waitFor(() -> StoreView.instance.popup == null, 20000));
        assertEquals(0, (int) onGl(StarCounter::getStars));
        // After one purchase the prefs file records item 5 at 0. StoreRulesTest sees count 1 after
        // two purchases, so the saved count is the level index.
        assertTrue(new String(Files.readAllBytes(GameDriver.prefsDir.resolve("com.taltavik.game")))
                .contains("<entry key=\"STORE_ITEM_5\">0</entry>"));
        // After one purchase, maxNitrous reads speedThresholds[1].
        assertEquals(GameConstants.speedThresholds[1], Player.maxNitrous, 0);
    }

    @Test
    public void c_shortOfMedalsOffersStarPacks() throws Exception {
        // Relies on b: the power-up screen is still open and the balance of 0 is below the next
        // price.
        buy(((PowerUpScreen) StoreView.powerUpScreen).items[0]); // next level 450, 0 medals
        assertTrue("buy Stars? dialog", waitFor(() -> topDialog() != null && topDialog().stateCode == 2, 20000));
        assertEquals("0", GamePrefs.getStringOrDefault("STORE_ITEM_5", null));
        GameDriver.frames(40); // the dialog takes touches once faded in
        GameDriver.tap(270, 345); // Yes
        // Yes switches straight to the star pack screen, which d then uses.
        assertTrue(waitFor(() -> StoreView.currentScreen == StoreView.starPackScreen, 20000));
    }

    @Test
    public void d_paidItemStaysUnpaid() throws Exception {
        GameDriver.frames(60);
        buy(((FruitPackStore) StoreView.starPackScreen).buttons[1]); // combo pack 1, billing
        // IapService here returns no purchase record and response code 105. Once the popup closes,
        // nothing may be granted: pack 207 keeps count -1, the balance stays 0 and ADS_REMOVED
        // stays unset.
        assertTrue(waitFor(() -> IapManager.lastResponseCode != 0 && StoreView.instance.popup == null, 20000));
        GameDriver.frames(30);
        assertEquals(-1, StoreManager.getPurchaseCount(207));
        assertEquals(0, (int) onGl(StarCounter::getStars));
        assertNull(GamePrefs.getString("ADS_REMOVED"));
        leaveStore();
    }

    @Test
    public void e_equipAnOwnedSkinInAvatarSelect() throws Exception {
        // Adds and saves 1000 medals, so the 1000-medal skin can be bought from a balance of 0.
        onGl(() -> { StarCounter.addStarsAndSave(1000); return null; });
        openStore();
        openCategory(0, StoreView.skinStore);
        buy(((SkinStore) StoreView.skinStore).characterButtons[4]); // David, 1000
        // The purchase sets PLAYER_SKIN_STORAGE to "1"; the later tap on MAX must set it back to
        // "0".
        assertTrue(waitFor(() -> "1".equals(GamePrefs.getString("PLAYER_SKIN_STORAGE")), 20000));
        leaveStore();
        GameDriver.frames(90);
        GameDriver.tap(185, 226); // Play
        GameDriver.frames(60);
        GameDriver.tap(185, 226); // Career
        // Career opens the store's skin screen in its intro mode. The check also needs StoreView
        // to be the current canvas and fully loaded before the tap.
        assertTrue("avatar select", waitFor(() -> StoreView.skinIntroActive && StoreView.loadState == 9999
                && GameManager.currentCanvas == StoreView.instance && StoreView.currentScreen == StoreView.skinStore, 20000));
        GameDriver.frames(60);
        tapItem(((SkinStore) StoreView.skinStore).characterButtons[0]); // MAX, owned
        assertTrue(waitFor(() -> "0".equals(GamePrefs.getString("PLAYER_SKIN_STORAGE")), 20000));
        assertTrue("level select", GameDriver.waitForScreen(204, 20000));
    }

    /**
     * Uses the same menu tap as a0. It waits until the StoreView exists, has finished loading and
     * is the canvas, then gives it 30 frames before any tap.
     */
    private static void openStore() throws Exception {
        GameDriver.frames(30);
        GameDriver.tap(736, 288); // the menu's store button
        assertTrue("store", waitFor(() -> StoreView.instance != null && StoreView.loadState == 9999
                && GameManager.currentCanvas == StoreView.instance, 20000));
        GameDriver.frames(30);
    }

    private static void openCategory(int index, StoreScreen screen) throws Exception {
        tapItem(StoreView.instance.categoryButtons[index]);
        assertTrue(waitFor(() -> StoreView.currentScreen == screen, 20000));
        GameDriver.frames(60);
    }

    /** Taps the item, then the purchase popup's BUY button once the popup is up. */
    private static void buy(ProductItem item) throws Exception {
        tapItem(item);
        assertTrue("popup", waitFor(() -> StoreView.instance.popup != null, 20000));
        GameDriver.frames(30);
        GameDriver.tap(310, 370);
    }

    /**
     * Taps at the sprite's own x and y, truncated to int, so the sprite's position must be in the
     * coordinates that GameDriver.tap takes.
     */
    private static void tapItem(SpineSprite item) throws Exception {
        GameDriver.tap((int) item.getX(), (int) item.getY());
    }

    /** Back from the open category to the list, and back from there to the main menu. */
    private static void leaveStore() throws Exception {
        back();
        assertTrue(waitFor(() -> StoreView.currentScreen == null, 20000));
        back();
        assertTrue(waitFor(() -> GameManager.currentCanvas instanceof MainMenuView, 20000));
    }

    private static void back() throws Exception {
        // Taps 5 pixels right of and below the back button's position rather than on its corner.
        GameDriver.tap((int) StoreView.backButton.getX() + 5, (int) StoreView.backButton.getY() + 5);
    }

    private static ConfirmDialog topDialog() {
        // The newest dialog is the last one in DialogManager.dialogs. An empty list gives null,
        // which the buy-Stars check tests before it reads stateCode.
        return DialogManager.dialogs.size() == 0 ? null : DialogManager.dialogs.get(DialogManager.dialogs.size() - 1);
    }
}
