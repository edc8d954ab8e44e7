/*
 * Checks the smaller rules beneath the jobs, using the same harness: the travel table, page sizes,
 * the closest-producer distance, buying and selling limits, sales that run while the game is away,
 * and trip lengths. Some tests seed preferences before the start. Others change the world in
 * memory after the start, through listAmberIn or by setting game fields directly before tapping.
 */
package com.brarino.idletradinggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the jobs rest on, and the faults mended in them. */
public class RulesTest extends GameHarness {

    @Test
    public void travelTableIsSymmetricAndZeroWithinADistrict() throws Exception {
        start();
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                // Every pair of districts is checked both ways, and zero minutes must mean the
                // same district.
                int minutes = District.minutesBetweenDistricts(game.districtList.get(i), game.districtList.get(j));
                assertEquals(minutes, District.minutesBetweenDistricts(game.districtList.get(j), game.districtList.get(i)));
                assertEquals(i == j, minutes == 0);
            }
        }
    }

    @Test
    public void pagesHoldEightOrSevenItemsUntilTheListEnds() throws Exception {
        Player player = new Player("p", new Rect(0, 0, 100, 1000));
        // Both arrays fit a list of 31 items: 8 + 8 + 8 + 7 and 7 + 7 + 7 + 7 + 3, each followed
        // by an empty page.
        int[] eights = {8, 8, 8, 7, 0}, sevens = {7, 7, 7, 7, 3, 0};
        for (int page = 0; page < eights.length; page++)
            assertEquals(eights[page], player.getTradeItemsAtPage(page, 8));
        for (int page = 0; page < sevens.length; page++)
            assertEquals(sevens[page], player.getTradeItemsAtPage(page, 7));

        start();
        for (int d = 0; d < 10; d++) {
            for (int l = 0; l < 3; l++) {
                Location location = game.getLocation(d, l);
                int size = location.getTradeItemList().size();
                // A location's page holds up to 8 items and never a negative count: with 10 items,
                // page 0 has 8, page 1 has 2 and page 2 has 0.
                for (int page = 0; page < 5; page++)
                    assertEquals(Math.max(0, Math.min(8, size - 8 * page)), location.getTradeItemsAtPage(page));
            }
        }
    }

    @Test
    public void closestProducerIsThreeWithinTheDistrictElseTheNearestDistrictListingIt() throws Exception {
        start();
        // Item 0 is produced within district 4 itself, which counts as 3 minutes.
        assertEquals(3, Location.getClosestProducerInMinutes(game.districtList, game.districtList.get(4), 0));
        // While no location lists item 30, the result is 0.
        assertEquals(0, Location.getClosestProducerInMinutes(game.districtList, game.districtList.get(0), 30));
        // Exeter lists Amber: Devon, 203 minutes away, not East Lothian at 56.
        listAmberIn(9);
        assertEquals(203, Location.getClosestProducerInMinutes(game.districtList, game.districtList.get(0), 30));
    }

    /** Amber (30) is listed by no city or village; the first location of a district gets it. */
    private void listAmberIn(int district) {
        Location location = game.getLocation(district, 0);
        // Adds an item for every missing id up to 30, so Amber exists and any lower ids are filled
        // as well.
        for (int id = location.getTradeItemList().size(); id <= 30; id++)
            location.tradeItemList.append(id, new TradeItem(1000, id, new Rect(0, 0, 100, 100), 8));
    }

    @Test
    public void aBatchThePlayerCannotAffordChangesNothing() throws Exception {
        inBredford().putFloat("KEY-PLAYER-MONEY", 10f).apply();
        start();
        int stock = here().getQuantity(0);
        float price = here().getBuyPrice(0);
        tapLocation(0, 0);
        tapRow(here().getTradeItemList().get(0));
        tap(PLUS_TEN);
        tap(ACCEPT);

        // 10 money cannot pay for 10 herring, so money, stock, price and the tab stay as they
        // were, and no error is raised.
        assertEquals(10f, game.player.getMoney(), 0f);
        assertEquals(0, game.player.getQuantity(0));
        assertEquals(stock, here().getQuantity(0));
        assertEquals(price, here().getBuyPrice(0), 0f);
        assertFalse(game.error);
        assertTrue(game.buyingTab);
    }

    @Test
    public void askingTwiceTheReferencePriceDropsTheSale() throws Exception {
        inBredford().putInt("KEY-PLAYER-ITEM-HERRING-QUANTITY", 5).putFloat("KEY-PLAYER-MONEY", 100f)
                .putFloat("KEY-LOCATION-BREDFORD-ITEM-HERRING-PRICE", 4f).apply();
        start();
        // Asking 8 for herring with a reference price of 4 is exactly twice, so the sale is
        // dropped and nothing is sold.
        sell(0, 0, 2, 8);

        assertFalse(game.currentlySelling);
        assertEquals(5, game.player.getQuantity(0));
        assertEquals(100f, game.player.getMoney(), 0f);
    }

    @Test
    public void anUnlistedItemSellsAgainstItsMarkedUpBasePrice() throws Exception {
        inBredford().putInt("KEY-PLAYER-ITEM-AMBER-QUANTITY", 3).putFloat("KEY-PLAYER-MONEY", 100f).apply();
        start();
        listAmberIn(1);
        // Three Next taps reach the sell page that holds Amber, id 30; 2 units at 10 bring 100 +
        // 20 = 120.
        sell(30, 3, 2, 10);
        saleEnds();
        assertEquals(1, game.player.getQuantity(30));
        assertEquals(120f, game.player.getMoney(), 0f);

        // The price screen keeps 10: asking 787 stays under twice 375 × 1.05 = 393.75, so the
        // sale waits (240 s a unit) instead of being dropped.
        tap(EXIT);
        sell(30, 3, 1, 777);
        // The one remaining unit is still held while its sale waits.
        assertTrue(game.currentlySelling);
        assertEquals(1, game.player.getQuantity(30));
        assertTrue(game.gameThread.isAlive());
    }

    @Test
    public void theSellTabPicksTheTappedItemAfterPaging() throws Exception {
        prefs().edit().putInt("KEY-CURRENT-DISTRICT", 0).putInt("KEY-CURRENT-DISTRICT-LOCATION", 1)
                .putInt("KEY-PLAYER-ITEM-SALT-QUANTITY", 2).putInt("KEY-PLAYER-ITEM-SWORDS-QUANTITY", 2).apply();
        start();
        tapLocation(0, 1);
        tap(SELL_TAB);
        tap(NEXT, 2);
        // The row tapped on the third sell page must select id 19 itself.
        tapRow(game.player.getTradeItemList().get(19));

        assertTrue(game.sellingMode);
        assertEquals(19, game.selectItem);
    }

    @Test
    public void aSaleThatRanWhileAwaySellsTheUnitsWhoseWaitsHavePassed() throws Exception {
        Calendar saved = Calendar.getInstance();
        saved.add(Calendar.SECOND, -27);
        // With Haddington listing Amber, its reference in Bredford is 393.75: asking 125 gives 60 × (125 / 393.75)² = 6 s a
        // unit, so the units due at +6 to +24 are sold and the one due at +30 is still ahead.
        inBredford().apply();
        start();
        listAmberIn(1);
        // The sale is written while paused, so the resumed game loads it.
        controller.pause();
        inBredford().putInt("KEY-PLAYER-ITEM-AMBER-QUANTITY", 5).putFloat("KEY-PLAYER-MONEY", 1000f)
                .putInt("KEY-SELECT-ITEM", 30).putInt("KEY-SELECT-AMOUNT", 5).putInt("KEY-SELECT-PRICE", 125)
                .putString("KEY-TARGET-LAST-DATE-TIME", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(saved.getTime()))
                .apply();
        controller.resume();

        // Four units are sold at 125: 1000 + 4 × 125 = 1500, with 1 unit left on sale.
        assertEquals(1, game.player.getQuantity(30));
        assertEquals(1500f, game.player.getMoney(), 0f);
        assertEquals(1, game.selectAmount);
        assertTrue(game.currentlySelling);
    }

    @Test
    public void aFinishedSaleIsNotSoldAgainOnResume() throws Exception {
        inBredford().putInt("KEY-PLAYER-ITEM-HERRING-QUANTITY", 5).putFloat("KEY-PLAYER-MONEY", 100f)
                .putFloat("KEY-LOCATION-BREDFORD-ITEM-HERRING-PRICE", 4f).apply();
        start();
        sell(0, 0, 2, 3);
        // A pause and resume mid-sale must not stop the sale; after it ends, a second pause and
        // resume must sell nothing more.
        controller.pause().resume();
        saleEnds();
        assertEquals(3, game.player.getQuantity(0));
        float money = game.player.getMoney();

        controller.pause().resume();
        frames(3);
        assertEquals(3, game.player.getQuantity(0));
        assertEquals(money, game.player.getMoney(), 0f);
    }

    /** Starts a world in Bredford, tapping a location and Accept; returns the trip's seconds. */
    private long tripSeconds(int district, int location, boolean boost) throws InterruptedException {
        // commit writes synchronously, so the cleared preferences are in place before the seed and
        // the start, and each call builds a fresh world.
        prefs().edit().clear().commit();
        inBredford().apply();
        start();
        if (boost) {
            // The boost is set directly to last 10 minutes from now, before the trip is chosen.
            game.districtTimeBoost = true;
            game.boostUntilDate = Calendar.getInstance();
            game.boostUntilDate.add(Calendar.MINUTE, 10);
        }
        tapLocation(district, location);
        tap(ACCEPT);
        assertTrue(game.travelling);
        long seconds = secondsLeft();
        // Leaving clears the controller so that the next call can start again.
        leave();
        return seconds;
    }

    @Test
    public void tripsTakeThirtySecondsBoostedThreeMinutesWithinAndTheTableBetween() throws Exception {
        // The expected lengths are 180 s within the district, 30 s with the boost, and 56 minutes
        // to district 1.
        assertEquals(180, tripSeconds(0, 1, false), 2);
        assertEquals(30, tripSeconds(0, 2, true), 2);
        // A world built again in the same process has the same table.
        assertEquals(56 * 60, tripSeconds(1, 0, false), 2);
        assertEquals(56 * 60, tripSeconds(1, 0, false), 2);
    }

    @Test
    public void aTripIsWhollySetUpBeforeTheLoopSeesItTravelling() throws Exception {
        inBredford().apply();
        start();
        AtomicReference<Boolean> travellingAtCountdown = new AtomicReference<>();
        // Replaces the countdown icon with one that records, the first time it is shown, whether
        // travelling was already set or the date or text was missing; the AtomicReference carries
        // that result from whichever thread shows the icon.
        game.iconTravelTime = new Icon(game.iconTravelTime.getHitbox(), false) {
            @Override
            public void setVisible(boolean visible) {
                if (visible && travellingAtCountdown.get() == null)
                    travellingAtCountdown.set(game.travelling || game.targetDate == null || getText() == null);
                super.setVisible(visible);
            }
        };
        tapLocation(0, 1);
        tap(ACCEPT);
        frames(5);

        // false means the countdown was shown with its date and text ready, and before travelling
        // was set.
        assertFalse(travellingAtCountdown.get());
        assertTrue(game.travelling);
        assertEquals(180, secondsLeft(), 2);
        assertTrue(game.gameThread.isAlive());
    }
}
