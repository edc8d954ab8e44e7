package com.brarino.idletradinggame;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts MainActivity on the display shadow (1920×1080 landscape, density 1) and plays it with
 * taps at the controls' hitboxes; every test ends by leaving the game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameHarness {

    // Centres of the controls on a 1920×1080 screen.
    static final int[] CARAVAN = {1600, 64}, SPEED_UP = {1216, 64}, HELP = {1856, 64};
    static final int[] EXIT = {246, 54}, PREV = {354, 54}, NEXT = {462, 54}, TRAVEL_EXIT = {441, 158};
    static final int[] SELL_TAB = {1344, 151}, INFO_TAB = {1344, 151};
    static final int[] PLUS_ONE = {384, 540}, PLUS_TEN = {768, 540}, MINUS_ONE = {1152, 540}, ACCEPT = {960, 828};

    ActivityController<MainActivity> controller;
    MainActivity.GameView game;

    /** The activity's saved progress, as MainActivity reads and writes it. */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    /** Saved progress that puts the player in Bredford (district 0, location 0) before a start. */
    static SharedPreferences.Editor inBredford() {
        return prefs().edit().putInt("KEY-CURRENT-DISTRICT", 0).putInt("KEY-CURRENT-DISTRICT-LOCATION", 0);
    }

    MainActivity.GameView start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get().gameView;
        frames(3);
        return game;
    }

    void leave() {
        controller.pause().stop().destroy();
        controller = null;
    }

    @After
    public void leaveIfPlaying() {
        if (controller != null)
            leave();
    }

    /** Waits until the game loop has posted n more frames. */
    static void frames(int n) throws InterruptedException {
        int end = ShadowDisplaySurfaceView.posted() + n;
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowDisplaySurfaceView.posted() < end && System.currentTimeMillis() < deadline)
            Thread.sleep(5);
    }

    static void touch(MainActivity.GameView view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    static void tap(MainActivity.GameView view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    void tap(int[] at, int times) throws InterruptedException {
        for (int i = 0; i < times; i++)
            tap(game, at[0], at[1]);
        frames(2);
    }

    void tap(int[] at) throws InterruptedException {
        tap(at, 1);
    }

    /** Taps a location's icon where the map shows it. */
    void tapLocation(int district, int location) throws InterruptedException {
        Rect icon = game.getLocation(district, location).getIcon().getHitbox();
        tap(new int[] {icon.centerX(), icon.centerY()});
    }

    /** Taps the row of a list item (market, sell tab) on its page. */
    void tapRow(TradeItem item) throws InterruptedException {
        Rect row = item.getTradeItemIcon().getHitbox();
        tap(new int[] {row.centerX(), row.centerY()});
    }

    /** Opens the sell tab in the current location and asks for an amount and a price of an item. */
    void sell(int id, int nextPages, int amount, int price) throws InterruptedException {
        tapLocation(game.currentDistrict, game.currentDistrictLocation);
        tap(SELL_TAB);
        tap(NEXT, nextPages);
        tapRow(game.player.getTradeItemList().get(id));
        tap(PLUS_ONE, amount);
        tap(ACCEPT);
        tap(PLUS_TEN, price / 10);
        tap(PLUS_ONE, price % 10);
        tap(ACCEPT);
    }

    /** Waits up to 15 s for a running sale to end. */
    void saleEnds() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (game.currentlySelling && System.currentTimeMillis() < deadline)
            Thread.sleep(20);
        frames(2);
    }

    /** Seconds from now to the trip's arrival. */
    long secondsLeft() {
        return (game.targetDate.getTimeInMillis() - System.currentTimeMillis()) / 1000;
    }

    Location here() {
        return game.getLocation(game.currentDistrict, game.currentDistrictLocation);
    }
}
