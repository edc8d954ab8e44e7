/*
 * Plays each job of the game end to end through the harness. A test seeds saved progress in the
 * activity's preferences, starts MainActivity, and taps controls at their screen centres or at
 * live hitboxes. It waits for posted frames, then checks the game view's fields, the saved
 * preferences, or Android's shadowed alarm and notification services. Each test starts its own
 * activity, and the harness leaves it after the test.
 */
package com.brarino.idletradinggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** One test a job of ../shared/JOBS.md, each through MainActivity as a player plays it. */
public class JobsTest extends GameHarness {

    @Test
    public void startBuildsTheWorldAndRunsTheLoop() throws Exception {
        start();

        // The world is expected to have 10 districts of 3 locations each, and starting money
        // somewhere from 17500 to just under 20000.
        assertEquals(10, game.districtList.size());
        for (int i = 0; i < 10; i++)
            assertEquals(3, game.districtList.get(i).getLocationList().size());
        assertTrue(game.player.getMoney() >= 17500 && game.player.getMoney() < 20000);
        // The first frame must span the 1920-pixel screen and have the expected colour at the
        // caravan button's column on row 10.
        Bitmap frame = ShadowDisplaySurfaceView.nextFrame();
        assertEquals(1920, frame.getWidth());
        assertEquals(0xFFC9D6E3, frame.getPixel(CARAVAN[0], 10));
        // Five more frames must pass without the loop thread dying.
        frames(5);
        assertTrue(game.gameThread.isAlive());
    }

    @Test
    public void draggingScrollsTheMapAndItsIcons() throws Exception {
        start();
        // Dragging from (1000, 800) to (900, 750) moves the finger by (-100, -50), which the test
        // expects as an offset of (+100, +50).
        touch(game, MotionEvent.ACTION_DOWN, 1000, 800);
        touch(game, MotionEvent.ACTION_MOVE, 900, 750);
        frames(2);

        assertEquals(100, game.offsetX, 0f);
        assertEquals(50, game.offsetY, 0f);
        // Icons are expected to shift by twice the offset: 409 - 2 × 100 = 209 and 223 - 2 × 50 =
        // 123.
        assertEquals(409 - 200, game.getLocation(0, 0).getIcon().getHitbox().left);
        assertEquals(223 - 100, game.getLocation(0, 0).getIcon().getHitbox().top);
    }

    @Test
    public void marketOpensOnTheBuyTabPagesAndExits() throws Exception {
        inBredford().apply();
        start();
        Location bredford = here();
        tapLocation(0, 0);

        assertTrue(bredford.getInterface().visible);
        assertTrue(game.buyingTab);
        // Page 0 of the market holds items 0 to 7, so item 7 is shown there and hidden on page 1,
        // where item 8 is shown.
        assertTrue(bredford.getTradeItemList().get(7).getTradeItemIcon().isVisible());
        tap(NEXT);
        assertEquals(1, bredford.getInterface().getPage());
        assertFalse(bredford.getTradeItemList().get(7).getTradeItemIcon().isVisible());
        assertTrue(bredford.getTradeItemList().get(8).getTradeItemIcon().isVisible());
        tap(PREV);
        assertEquals(0, bredford.getInterface().getPage());
        tap(EXIT);
        // Closing the market hides its panel and brings the location's map icon back.
        assertFalse(bredford.getInterface().visible);
        assertTrue(bredford.getIcon().isVisible());
    }

    @Test
    public void buyTakesUnitByUnitAtARisingPrice() throws Exception {
        inBredford().putFloat("KEY-PLAYER-MONEY", 10000f).apply();
        start();
        Location bredford = here();
        int stock = bredford.getQuantity(0);
        tapLocation(0, 0);
        tapRow(bredford.getTradeItemList().get(0));
        assertTrue(game.buyingMode);
        // +10, then +1, then -1 leaves an amount of 10 to buy.
        tap(PLUS_TEN);
        tap(PLUS_ONE);
        tap(MINUS_ONE);
        tap(ACCEPT);

        // Each unit is priced from the stock left when it is taken: 4 × population / stock for the
        // first, then / (stock - 1), down to / (stock - 9) for the tenth.
        float cost = 0;
        for (int i = 0; i < 10; i++)
            cost += 4f * bredford.getPopulation() / (stock - i);
        assertEquals(10, game.player.getQuantity(0));
        assertEquals(stock - 10, bredford.getQuantity(0));
        assertEquals(10000f - cost, game.player.getMoney(), 0.05f);
        // The stored buy price is the tenth unit's price, worked from stock - 9, and not a price
        // for the stock now left.
        assertEquals(4f * bredford.getPopulation() / (stock - 9), bredford.getBuyPrice(0), 0.001f);
        assertTrue(game.buyingTab);
    }

    @Test
    public void sellTakesAnAmountAndAPriceThenSellsUnitByUnit() throws Exception {
        inBredford().putInt("KEY-PLAYER-ITEM-HERRING-QUANTITY", 5).putFloat("KEY-PLAYER-MONEY", 100f)
                .putFloat("KEY-LOCATION-BREDFORD-ITEM-HERRING-PRICE", 4f).apply();
        start();
        int stock = here().getQuantity(0);
        tapLocation(0, 0);
        tap(SELL_TAB);
        assertTrue(game.sellingTab);
        tapRow(game.player.getTradeItemList().get(0));
        // +10 and seven +1 taps would make 17, but the amount stops at the 5 herring held; three
        // -1 taps then leave 2.
        tap(PLUS_TEN);
        tap(PLUS_ONE, 7);
        assertEquals(5, game.selectAmount);
        tap(MINUS_ONE, 3);
        tap(ACCEPT);
        assertTrue(game.sellingPriceMode);
        // Three +1 taps set a price of 3, under the market's 4.
        tap(PLUS_ONE, 3);
        tap(ACCEPT);
        assertTrue(game.currentlySelling);
        saleEnds();

        // Both units are sold: 5 - 2 = 3 held, 100 + 2 × 3 = 106 money, and the market's stock
        // gains the 2 units.
        assertEquals(3, game.player.getQuantity(0));
        assertEquals(106f, game.player.getMoney(), 0f);
        assertEquals(stock + 2, here().getQuantity(0));
    }

    @Test
    public void caravanShowsItsItemsAndInfo() throws Exception {
        start();
        tap(CARAVAN);
        CaravanInterface caravan = game.caravan.getCaravanInterface();

        assertTrue(caravan.getIcon().isVisible());
        assertTrue(game.caravan.getItemsTab());
        // Nine Next taps stop at page 4, so paging does not run past the caravan's last page.
        tap(NEXT, 9);
        assertEquals(4, caravan.getPage());
        tap(PREV);
        assertEquals(3, caravan.getPage());
        // INFO_TAB shares SELL_TAB's screen point; the loop must keep running while the info tab
        // is drawn.
        tap(INFO_TAB);
        assertTrue(game.caravan.getInfoTab());
        frames(3);
        assertTrue(game.gameThread.isAlive());
        tap(EXIT);
        assertFalse(caravan.getIcon().isVisible());
    }

    @Test
    public void travelAsksThenArrivesAndOpensTheMarket() throws Exception {
        inBredford().apply();
        start();
        tapLocation(1, 0);
        assertTrue(game.foreignLocationInterface.isVisible());
        // Closing the travel prompt must cancel it without starting a trip.
        tap(TRAVEL_EXIT);
        assertFalse(game.foreignLocationInterface.isVisible());
        assertFalse(game.travelling);

        tapLocation(1, 0);
        tap(ACCEPT);
        assertTrue(game.travelling);
        // A trip from Bredford to district 1 takes 56 minutes, checked to within 2 seconds.
        assertEquals(56 * 60, secondsLeft(), 2);
        assertNotNull(game.iconTravelTime.getText());
        // Six speed-up taps are expected to end the trip; then the destination's market opens and
        // the speed-up button is hidden.
        tap(SPEED_UP, 6);

        assertFalse(game.travelling);
        assertEquals(1, game.currentDistrict);
        assertEquals(0, game.currentDistrictLocation);
        assertTrue(here().getInterface().visible);
        assertFalse(game.speedUpIcon.isVisible());
    }

    @Test
    public void speedUpWithinTheDistrictBoostsAndCutsTheTrip() throws Exception {
        inBredford().apply();
        start();
        tapLocation(0, 1);
        tap(ACCEPT);
        assertTrue(game.speedUpIcon.isVisible());
        // Within a district, one speed-up tap starts a 10-minute boost and cuts the trip to 30
        // seconds or less, then hides the button.
        tap(SPEED_UP);

        assertTrue(game.districtTimeBoost);
        assertTrue(secondsLeft() <= 30);
        assertEquals(600, (game.boostUntilDate.getTimeInMillis() - System.currentTimeMillis()) / 1000, 2);
        assertFalse(game.speedUpIcon.isVisible());
    }

    @Test
    public void tutorialPagesClearsTheErrorAndSaves() throws Exception {
        // Bredford holds only 5 herring, so asking for 10 sets the error flag and buys nothing.
        inBredford().putInt("KEY-LOCATION-BREDFORD-ITEM-HERRING-QUANTITY", 5).apply();
        start();
        tapLocation(0, 0);
        tapRow(here().getTradeItemList().get(0));
        tap(PLUS_TEN);
        tap(ACCEPT);
        assertTrue(game.error);
        assertEquals(0, game.player.getQuantity(0));
        tap(EXIT);
        // Nothing has written the player's money to preferences yet; opening help must save it and
        // clear the error.
        assertFalse(prefs().contains("KEY-PLAYER-MONEY"));

        tap(HELP);
        assertTrue(game.tutorialInterface.visible);
        assertFalse(game.error);
        assertTrue(prefs().contains("KEY-PLAYER-MONEY"));
        // Twenty Next taps stop at page 13, the tutorial's last page.
        tap(NEXT, 20);
        assertEquals(13, game.tutorialInterface.getPage());
        tap(PREV);
        assertEquals(12, game.tutorialInterface.getPage());
        assertTrue(game.gameThread.isAlive());
        tap(EXIT);
        assertFalse(game.tutorialInterface.visible);
    }

    @Test
    public void leavingSavesAndStartingAgainRestores() throws Exception {
        inBredford().putInt("KEY-PLAYER-ITEM-WINE-QUANTITY", 5).putFloat("KEY-PLAYER-MONEY", 10000f).apply();
        start();
        tapLocation(0, 0);
        // Buying 10 wine on top of the 5 seeded leaves 15, and 2 of them go on sale; the 15
        // checked after the restart shows that no unit has sold yet.
        tapRow(here().getTradeItemList().get(7));
        tap(PLUS_TEN);
        tap(ACCEPT);
        tap(EXIT);
        // Wine is uncommon: asking 1.5 times its price gives 7 × 1.5² = 15 s a unit.
        int price = (int) (here().getBuyPrice(7) * 1.5f);
        sell(7, 0, 2, price);
        float money = game.player.getMoney();
        int stock = here().getQuantity(7);
        float buyPrice = here().getBuyPrice(7);
        // Leaving saves; starting again must restore money, stock, buy price, location and the
        // running sale exactly.
        leave();

        start();
        assertEquals(money, game.player.getMoney(), 0f);
        assertEquals(15, game.player.getQuantity(7));
        assertEquals("Bredford", here().getName());
        assertEquals(stock, here().getQuantity(7));
        assertEquals(buyPrice, here().getBuyPrice(7), 0f);
        assertTrue(game.currentlySelling);
        assertEquals(2, game.selectAmount);
        assertEquals(price, game.selectPrice);
    }

    @Test
    public void leavingDuringATripNotifiesOnArrival() throws Exception {
        inBredford().apply();
        start();
        tapLocation(1, 0);
        tap(ACCEPT);
        long arrival = game.targetDate.getTimeInMillis();
        // Pausing mid-trip is expected to schedule an alarm at the arrival time.
        controller.pause();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(arrival, alarm.getTriggerAtMs());
        // Firing the alarm and running the main looper delivers the broadcast, which posts the
        // arrival notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Travel info", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have reached Haddington", notification.extras.getString(Notification.EXTRA_TEXT));

        // Resuming cancels the alarm and restores the trip; the arrival time is compared to the
        // whole second.
        controller.resume();
        assertNull(alarms.getNextScheduledAlarm());
        assertTrue(game.travelling);
        assertEquals(arrival / 1000, game.targetDate.getTimeInMillis() / 1000);

        // One receiver, however often the game pauses, and none once it is gone.
        controller.pause().resume();
        assertEquals(1, travelReceivers());
        leave();
        assertEquals(0, travelReceivers());
    }

    /**
     * Counts the application's registered receivers that are Receiver instances.
     */
    private static long travelReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof Receiver).count();
    }
}
