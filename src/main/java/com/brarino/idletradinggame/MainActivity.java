/*
 * Runs an idle trading game on Android. The activity hosts one SurfaceView, GameView, whose own
 * thread calls update and then draw in a loop, while touch events on the UI thread change the same
 * fields. Screens are built by init methods that switch widget visibility and mode flags, and
 * onTouchEvent picks one action per tap and calls them. Travel and selling are timed with Calendar
 * deadlines that update checks every frame. State is saved to the activity's preferences on pause
 * and destroy and loaded at construction and on resume, where a running sale is caught up for the
 * time away; rewarded videos shorten trips through onRewarded, and onPause schedules an arrival
 * alarm.
 */
package com.brarino.idletradinggame;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Wraps GameView in the ad and alarm plumbing. The lifecycle callbacks start and stop the game
 * thread through GameView.resume and pause, and the rewarded-ad callbacks change GameView's travel
 * timing fields directly from the UI thread.
 */
public class MainActivity extends Activity implements RewardedVideoAdListener{

    /**
     * Created once in onCreate; every lifecycle method after it assumes it is set.
     */
    GameView gameView;

    /**
     * Picks the largest power-of-two sample size that still keeps both decoded sides at least the
     * requested size. Example: a 2048x1536 image asked for 64x64 has halves 1024 and 768; the loop
     * doubles 1, 2, 4, 8 to 16, then stops because 768/16 = 48 is below 64. It returns 16, so the
     * bitmap decodes at 128x96. An image already within the requested size returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if(height>reqHeight || width>reqWidth){

            final int halfHeight = height/2;
            final int halfWidth = width/2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes a resource in two passes: the first reads only the stored size, and the second
     * decodes pixels at the sample size chosen from it.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight){

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);

    }

    /**
     * Shared rewarded-video instance. Its listener is this activity, so onRewarded below runs when
     * the player earns a reward.
     */
    RewardedVideoAd mAd;
    /**
     * Registered lazily by onResume or onPause once a trip is under way and unregistered in
     * onDestroy; null means it is not registered.
     */
    Receiver receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // GameView's constructor already loads saved data, so travelling and targetDate are
        // restored before onResume first reads them.
        gameView = new GameView(this);
        setContentView(gameView);

        // The ad SDK is set up before the rewarded instance is requested and loaded below.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mAd = MobileAds.getRewardedVideoAdInstance(this);
        mAd.setRewardedVideoAdListener(this);
        // Preloads one video so a tap on the speed-up button can show it at once;
        // onRewardedVideoAdClosed loads the next one.
        mAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());

    }

    @Override
    protected void onResume(){
        // The ad instance is resumed and paused alongside the activity.
        mAd.resume(this);
        super.onResume();
        // Reapplies full-screen immersive mode on every resume. The sticky flag lets an edge swipe
        // show the bars for a moment without clearing the mode.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Only a trip can have scheduled an alarm in onPause, so nothing is cancelled otherwise.
        if(gameView.travelling){
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // One receiver for the activity, released in onDestroy.
            if(receiver == null) {
                receiver = new Receiver();
                registerReceiver(receiver, new IntentFilter("ALARM_ACTION"));
            }
            // Built the same way as in onPause. PendingIntent matching ignores extras and compares
            // the action and request code, so this finds the alarm set there even if the message
            // text changed.
            Intent alarmIntent = new Intent("ALARM_ACTION");
            alarmIntent.putExtra("Title", "Travel info");
            alarmIntent.putExtra("Message", "You have reached " + gameView.getLocation(gameView.travelDistrict, gameView.travelDistrictLocation).getName());
            // Cancel the arrival notification scheduled in onPause
            alarmManager.cancel(PendingIntent.getBroadcast(this, 0, alarmIntent, 0));
        }
        // Reloads saved state and starts a new game thread; see GameView.resume.
        gameView.resume();
    }

    @Override
    protected void onDestroy(){
        // Saves while GameView's state is still intact, before the receiver and ad are torn down.
        gameView.saveData();
        if(receiver != null)
            unregisterReceiver(receiver);
        mAd.destroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        // The ad is paused first, then the game is saved and the alarm is set while the thread is
        // still running.
        mAd.pause(this);
        super.onPause();
        // Saved here, and again by gameView.pause at the end of this method.
        gameView.saveData();

        // An alarm is set only for a trip in progress, at the trip's arrival time.
        if(gameView.travelling){
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if(receiver == null) {
                receiver = new Receiver();
                registerReceiver(receiver, new IntentFilter("ALARM_ACTION"));
            }
            Intent alarmIntent = new Intent("ALARM_ACTION");
            alarmIntent.putExtra("Title", "Travel info");
            alarmIntent.putExtra("Message", "You have reached " + gameView.getLocation(gameView.travelDistrict, gameView.travelDistrictLocation).getName());
            // Flags 0 give a plain one-shot broadcast. Request code 0 and the action are what
            // onResume uses to find and cancel it.
            PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
            // Notify the player when the caravan arrives
            alarmManager.set(AlarmManager.RTC_WAKEUP, gameView.targetDate.getTimeInMillis(), broadcast);
        }
        // Stops the loop and waits for the game thread to end, so draw no longer touches the
        // surface while paused.
        gameView.pause();
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

        // Loads the next video as soon as the shown one closes, so the speed-up button can offer
        // another.
        mAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

        Log.e("REWARD", "VIDEON ÄR TITTAD PÅ");

        // A same-district trip gets a ten-minute boost: while it lasts, new same-district trips
        // take 30 seconds (see the Accept handler and the travel prompt in draw), and the current
        // trip is cut to at most 30 seconds left.
        if(gameView.travelling && gameView.travelDistrict == gameView.currentDistrict) {
            gameView.boostUntilDate = Calendar.getInstance();
            gameView.boostUntilDate.add(Calendar.MINUTE, 10);
            // Set last, as the loop ends a boost whose date is missing or past.
            gameView.districtTimeBoost=true;

            // Whole seconds until arrival. Example: targetDate two minutes ahead gives 120, which
            // is above 30, so arrival moves to now plus 30 s. A trip with 20 s left keeps its
            // arrival time.
            long timeToTarget = ((gameView.targetDate.getTime().getTime() - Calendar.getInstance().getTime().getTime()) / 1000);
            if(timeToTarget>30) {
                // Built before it is handed over, so the loop never sees it half set.
                Calendar arrival = Calendar.getInstance();
                arrival.add(Calendar.SECOND, 30);
                gameView.targetDate = arrival;
            }

        }
        else if(gameView.travelDistrict != gameView.currentDistrict){
            // add with a negative amount moves the arrival earlier. If that puts it in the past,
            // update ends the trip on its next frame.
            gameView.targetDate.add(Calendar.MINUTE, -10);
            //Rewarded videos reduce the remaining travel time by 10 minutes in another district.
        }

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Combines the game view and its loop. run updates and draws on gameThread while onTouchEvent
     * runs on the UI thread, and both work on the fields below with no locks; the volatile fields
     * are ones that one thread writes and the other polls.
     */
    class GameView extends SurfaceView implements Runnable{

        /**
         * A new thread is made on each resume; pause joins it.
         */
        Thread gameThread = null;

        /**
         * Values for gameState and previousState. initGameState maps each to its init method, with
         * currentLocationState opening the buying tab of the current location.
         */
        final int playingState = 0;
        final int settingsState = 1;
        final int currentLocationState = 2;
        final int foreignLocationState = 3;
        final int caravanState = 4;

        /**
         * Preference keys. The strings, not the field names, are what is stored, so changing a
         * string orphans values saved under the old one.
         */
        final String KEY_GAMESTATE = "KEY-GAMESTATE";
        final String KEY_CURRENT_DISTRICT = "KEY-CURRENT-DISTRICT";
        final String KEY_CURRENT_DISTRICT_LOCATION = "KEY-CURRENT-DISTRICT-LOCATION";
        final String KEY_TRAVEL_DISTRICT = "KEY-TRAVEL-DISTRICT";
        final String KEY_TRAVEL_DISTRICT_LOCATION = "KEY-TRAVEL-DISTRICT-LOCATION";
        final String KEY_TARGET_DATE_TIME = "KEY-TARGET-DATE-TIME";
        final String KEY_LAST_DATE_TIME = "KEY-TARGET-LAST-DATE-TIME";
        final String KEY_TRAVELLING = "KEY-TRAVELLING";
        final String KEY_PLAYER_MONEY = "KEY-PLAYER-MONEY";
        final String KEY_SELECT_ITEM = "KEY-SELECT-ITEM";
        final String KEY_SELECT_AMOUNT = "KEY-SELECT-AMOUNT";
        final String KEY_SELECT_PRICE = "KEY-SELECT-PRICE";

        /**
         * Loop flag: run exits once pause clears it. Volatile so the game thread sees the write
         * made on the UI thread.
         */
        volatile boolean playing;

        /**
         * sellingMode, sellingPriceMode, buyingMode, buyingTab and sellingTab are set together by
         * every init method, and each init sets at most one of them true, so they work as one
         * screen mode.
         */
        boolean sellingMode = false;
        boolean sellingPriceMode = false;
        /**
         * A sale runs in the background while currentlySelling is true; currentlyWaiting means
         * targetSellDate already holds the moment the next unit sells.
         */
        boolean currentlySelling = false;
        boolean currentlyWaiting = false;
        boolean buyingMode = false;
        boolean buyingTab = false;
        boolean sellingTab = false;
        /**
         * Set when a purchase asks for more than the location holds. draw shows ERROR until a tap
         * on the tutorial button clears it.
         */
        boolean error = false;
        /**
         * Written by onRewarded on the UI thread and cleared by update on the game thread once
         * boostUntilDate has passed.
         */
        volatile boolean districtTimeBoost = false;

        int page;
        /**
         * 8 after construction; initCaravanState changes it to 7.
         */
        int itemsPerPage;
        int gameState;
        /**
         * Screen that the exit buttons return to. Each exit sets it back to playingState
         * afterwards, so a second exit lands on the map.
         */
        int previousState;
        Canvas canvas;
        Paint paint;

        Random rnd = new Random();

        SurfaceHolder ourHolder;

        /**
         * A district key and a position in that district's location list. The travel pair is -1
         * until a destination is tapped.
         */
        int currentDistrict;
        int currentDistrictLocation;
        int travelDistrict;
        int travelDistrictLocation;
        /**
         * Item, unit count and unit price of the buy or sale being set up or running; selectItem
         * holds the item's id.
         */
        int selectItem;
        int selectAmount;
        int selectPrice;
        /**
         * Id of the last location icon tapped, -1 at start.
         */
        int showingLocation;
        /**
         * Last touch point. ACTION_MOVE pans the map by the distance since the previous event and
         * then stores the new point here.
         */
        float startX;
        float startY;
        float scaleRatio;
        /**
         * Frames per second from the last frame's duration; a 16 ms frame gives 1000 / 16 = 62.
         */
        long fps;
        private long timeThisFrame;
        /**
         * Raw date strings read by loadData, in the yyyy/MM/dd HH:mm:ss form that saveData writes.
         */
        String targetDateTime;
        String lastDateTime;
        volatile boolean travelling;
        /**
         * Scratch "current time" reused by update, draw, the touch handler, saveData and the sale
         * catch-up.
         */
        Calendar now;
        /**
         * Arrival time. The Accept handler sets it before travelling becomes true, and update
         * nulls it only after clearing travelling.
         */
        Calendar targetDate;
        /**
         * Moment the next unit of the running sale sells.
         */
        Calendar targetSellDate;
        /**
         * End of the rewarded speed boost; null when no boost is running.
         */
        Calendar boostUntilDate;
        /**
         * Districts appended under keys 0 to 9 in order, so a loop index below size() is also a
         * valid key for get().
         */
        SparseArray<District> districtList = new SparseArray<>();

        /**
         * Full physical screen size in pixels; every layout rectangle below is a fraction of it.
         */
        int screenX;
        int screenY;

        /**
         * Reused by each getTextBounds call in the constructor, so after construction it holds the
         * bounds of "Accept". draw uses its height to place button text.
         */
        Rect bounds;

        /**
         * Pins drawn over the current and the destination location; update moves their hitboxes
         * every frame.
         */
        Bitmap bitmapCurrentLocation;
        Icon iconCurrentLocation;

        Bitmap bitmapTravelLocation;
        Icon iconTravelLocation;

        Bitmap bitmapCityInterface;
        Bitmap bitmapVillage;
        Bitmap bitmapCity;
        Bitmap bitmapItemTab;
        Bitmap bitmapItemTab2;
        Bitmap bitmapButton;
        Bitmap bitmapLeftArrow;
        Bitmap bitmapRightArrow;
        Bitmap bitmapExitButton;
        Bitmap bitmapMap;
        Bitmap bitmapCroppedMap;
        Bitmap bitmapItemsButton;
        Bitmap bitmapInfoButton;
        Bitmap bitmapBuyButton;
        Bitmap bitmapSellButton;
        Bitmap bitmapTutorial;

        /**
         * Screen rectangles with visibility and label. Hit tests in onTouchEvent and drawing in
         * draw both go through getHitbox and isVisible, so hiding an icon also disables its taps
         * where the handler checks isVisible.
         */
        Icon map;
        Icon cityInterface;
        Icon speedUpIcon;
        Icon caravanIcon;
        Icon caravanItemsTab;
        Icon caravanInfoTab;
        Icon iconTravelTime;
        Icon villageInterface;
        Icon buyInterface;
        Icon sellInterface;
        Icon buyButton;
        Icon sellButton;
        Icon plusOne;
        Icon plusTen;
        Icon minusOne;
        Icon minusTen;
        Icon rightArrow;
        Icon leftArrow;
        Icon exitButtonCityInterface;
        Icon exitButtonBuySellInterface;
        Icon exitButtonCaravanInterface;
        Icon exitButtonTravelInterface;
        Icon foreignLocationInterface;
        Icon acceptButton;
        Icon tutorial;

        /**
         * The caravan is given the player's own trade item list, and given it again after each
         * change, so both screens show the same counts.
         */
        Player player;
        Caravan caravan;
        TutorialInterface tutorialInterface;

        Display display;
        Point size;

        /**
         * Size of the map resource as stored, read without decoding its pixels.
         */
        int mapHeight;
        int mapWidth;

        /**
         * Top-left corner of the visible crop inside the screen-sized map bitmap. The pan code
         * keeps it within [0, screenX/2) and [0, screenY/2), so the half-size crop always fits
         * inside the bitmap.
         */
        float offsetX;
        float offsetY;

        /**
         * Builds everything the loop needs, in order: paint and screen size, bitmaps and icon
         * rectangles laid out as fractions of the screen, the ten districts, the player and
         * caravan, then a random starting location that loadData may overwrite. It ends on the map
         * screen with playing set, but no thread is started until resume.
         */
        public GameView(Context context){
            super(context);

            scaleRatio = getResources().getDisplayMetrics().density;
            ourHolder = getHolder();
            paint = new Paint();
            // Text size in pixels; all labels and the measured bounds depend on it.
            paint.setTextSize(52);
            bounds = new Rect();
            paint.getTextBounds("O", 0, "O".length(), bounds);


            display = getWindowManager().getDefaultDisplay();
            size = new Point();
            // getRealSize includes the area of the bars that immersive mode hides, so the layouts
            // cover the whole physical screen.
            display.getRealSize(size);
            screenX = size.x;
            screenY = size.y;
            display = null;
            size = null;

            // Sampled to about 64x64; calculateInSampleSize keeps both sides at least that large.
            bitmapCurrentLocation = decodeSampledBitmapFromResource(getResources(), R.drawable.map_city_pin, 64,64);
            iconCurrentLocation = new Icon(new Rect(), true);

            bitmapTravelLocation = decodeSampledBitmapFromResource(getResources(), R.drawable.map_town_pin, 64, 64);
            iconTravelLocation = new Icon(new Rect(), false);

            // Central panel spanning 10% to 90% of each axis; on a 1920x1080 screen it is
            // (192,108) to (1728,972). Most panels below use the same rectangle.
            cityInterface = new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false);

            // One Options object is reused, so each later decode with options uses whatever
            // inSampleSize was set last.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A sample size of 16 decodes at one sixteenth of each side.
            options.inSampleSize = 16;

            bitmapCityInterface = BitmapFactory.decodeResource(getResources(), R.drawable.market_screen, options);

            villageInterface = new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false);

            // Travel prompt spanning 20% to 80% of each axis.
            foreignLocationInterface = new Icon(new Rect(screenX/5, screenY/5, screenX-screenX/5, screenY-screenY/5), false);

            // Square of side screenX/15 in the top-right corner, 128 px on a 1920-wide screen.
            tutorial = new Icon(new Rect(screenX-screenX/15,0,screenX,screenX/15),true);
            bitmapTutorial = decodeSampledBitmapFromResource(getResources(), R.drawable.question_mark_red, tutorial.getHitbox().width(), tutorial.getHitbox().height());

            paint.getTextBounds("BUY", 0, "BUY".length(), bounds);

            // Left half of the panel's top tenth; sellButton below takes the right half.
            buyButton = new Icon(new Rect(cityInterface.getHitbox().left, cityInterface.getHitbox().top, cityInterface.getHitbox().centerX(), cityInterface.getHitbox().top+cityInterface.getHitbox().height()/10), false);
            bitmapBuyButton = decodeSampledBitmapFromResource(getResources(), R.drawable.buy_button, buyButton.getHitbox().width(), buyButton.getHitbox().height());

            paint.getTextBounds("SELL", 0, "SELL".length(), bounds);

            sellButton = new Icon(new Rect(cityInterface.getHitbox().centerX(), cityInterface.getHitbox().top, cityInterface.getHitbox().right, cityInterface.getHitbox().top+cityInterface.getHitbox().height()/10), false);
            bitmapSellButton = decodeSampledBitmapFromResource(getResources(), R.drawable.sell_button, sellButton.getHitbox().width(), sellButton.getHitbox().height());

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 2;


            bitmapButton = BitmapFactory.decodeResource(getResources(), R.drawable.button, options);




            // Three tiles of screenX/15 wide, ending one tile from the right edge so the tutorial
            // square fits beside it: x 1408 to 1792 on a 1920-wide screen. speedUpIcon has the
            // same width and sits directly to its left.
            caravanIcon = new Icon(new Rect(screenX-(screenX/15)*4, 0, screenX-screenX/15, screenX/15), true, "Caravan");
            speedUpIcon = new Icon(new Rect(caravanIcon.getHitbox().left-caravanIcon.getHitbox().width(), 0, caravanIcon.getHitbox().left, screenX/15), false, "Speed Up");

            // Directly under the caravan button and two text heights tall, taken from the bounds
            // of "SELL" measured above.
            iconTravelTime = new Icon(new Rect(caravanIcon.getHitbox().left, caravanIcon.getHitbox().bottom, caravanIcon.getHitbox().right, caravanIcon.getHitbox().bottom+bounds.height()*2), false);

            buyInterface = new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false);
            sellInterface = new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false);

            // Square of side screenY/10 at the top, starting where the panel's left edge is. The
            // buy/sell and caravan exits use the same rectangle, and the init methods choose which
            // to show.
            exitButtonCityInterface = new Icon(new Rect(screenX/10, 0, (screenX/10)+screenY/10, screenY/10), false);

            options.inSampleSize = 2;
            bitmapExitButton = BitmapFactory.decodeResource(getResources(), R.drawable.exit_button, options);

            exitButtonBuySellInterface = new Icon(new Rect(screenX/10, 0, (screenX/10)+screenY/10, screenY/10), false);
            exitButtonCaravanInterface = new Icon(new Rect(screenX/10, 0, (screenX/10)+screenY/10, screenY/10), false);
            // Square a tenth of the prompt's width, sitting just above the prompt's top-left
            // corner.
            exitButtonTravelInterface = new Icon(new Rect(foreignLocationInterface.getHitbox().left, foreignLocationInterface.getHitbox().top-foreignLocationInterface.getHitbox().width()/10, foreignLocationInterface.getHitbox().left + foreignLocationInterface.getHitbox().width()/10, foreignLocationInterface.getHitbox().top), false);

            // Passed to Location through a static setter before any location is created.
            LocationInterface locInterface = new LocationInterface(new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false), exitButtonCityInterface);
            Location.setInterFace(locInterface);

            // The map stretched to exactly the screen size; the pan code crops a half-size window
            // from it.
            bitmapMap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map), screenX, screenY, false);

            // Bounds-only decode of the same resource to read its stored size; the flag is reset
            // right after so later decodes return pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.map, options);
            mapWidth = options.outWidth;
            mapHeight = options.outHeight;
            options.inJustDecodeBounds = false;

            // Initial crop is the top-left quarter of the stretched map, since both offsets are
            // still 0. draw stretches it over the full screen, so the map appears at twice its
            // size.
            bitmapCroppedMap = Bitmap.createBitmap(bitmapMap, (int)offsetX, (int)offsetY, screenX/2, screenY/2);

            // Four equal columns across the buy panel at its vertical centre, each as tall as an
            // eighth of the panel width; a panel 1536 wide gives four 384x192 buttons.
            plusOne = new Icon(new Rect(buyInterface.getHitbox().left, buyInterface.getHitbox().centerY()-buyInterface.getHitbox().width()/16, buyInterface.getHitbox().width()/4+buyInterface.getHitbox().left, buyInterface.getHitbox().centerY()+buyInterface.getHitbox().width()/16), false, "+1");
            plusTen = new Icon(new Rect(buyInterface.getHitbox().left+buyInterface.getHitbox().width()/4, buyInterface.getHitbox().centerY()-buyInterface.getHitbox().width()/16, buyInterface.getHitbox().width()/4*2+buyInterface.getHitbox().left, buyInterface.getHitbox().centerY()+buyInterface.getHitbox().width()/16), false, "+10");
            minusOne = new Icon(new Rect(buyInterface.getHitbox().left+buyInterface.getHitbox().width()/4*2, buyInterface.getHitbox().centerY()-buyInterface.getHitbox().width()/16, buyInterface.getHitbox().width()/4*3+buyInterface.getHitbox().left, buyInterface.getHitbox().centerY()+buyInterface.getHitbox().width()/16), false, "-1");
            minusTen = new Icon(new Rect(buyInterface.getHitbox().left+buyInterface.getHitbox().width()/4*3, buyInterface.getHitbox().centerY()-buyInterface.getHitbox().width()/16, buyInterface.getHitbox().width()+buyInterface.getHitbox().left, buyInterface.getHitbox().centerY()+buyInterface.getHitbox().width()/16), false, "-10");

            options.inSampleSize = 16;

            bitmapItemTab2 = BitmapFactory.decodeResource(getResources(), R.drawable.item_tab2, options);

            bitmapCity = decodeSampledBitmapFromResource(getResources(), R.drawable.city_icon, 64, 64);
            bitmapVillage = decodeSampledBitmapFromResource(getResources(), R.drawable.town_icon, 64, 64);

            options.inSampleSize = 16;
            bitmapItemTab = BitmapFactory.decodeResource(getResources(), R.drawable.item_tab, options);


            // The list is handed to TradeItem, which draw asks for item images through
            // TradeItem.getBitmap.
            List<Bitmap> tradeItemBitmapList = new ArrayList<>();
            tradeItemBitmapList.add(bitmapItemTab);
            tradeItemBitmapList.add(bitmapItemTab2);
            TradeItem.setBitmapList(tradeItemBitmapList);

            // Full-screen rectangle that the cropped map is drawn into.
            map = new Icon(new Rect(0, 0, screenX, screenY), true);

            // Ten districts, each made of one City followed by two Villages and appended under
            // keys 0 to 9. Their icon rectangles are fixed 128-pixel squares not scaled to the
            // screen; draw passes the pan offsets to Location.draw.
            List<Location> locations = new ArrayList<>();
            District.resetCounter();
            locations.add(new City("Bredford", new Icon(new Rect(409,223,537,351), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Stratton", new Icon(new Rect(507,36,635,164), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Elvedon", new Icon(new Rect(650,266,778,394), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            districtList.append(0, new District("Bredfordshire", locations));

            locations = new ArrayList<>();
            locations.add(new City("Haddington", new Icon(new Rect(1208,406,1336,534), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Dunbar", new Icon(new Rect(1155,213,1283,341), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Tyninghame", new Icon(new Rect(1063,153,1191,281), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            districtList.append(1, new District("East Lothian", locations));

            locations = new ArrayList<>();
            locations.add(new City("Cwmbran", new Icon(new Rect(14,1278,142,1406), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Penterry", new Icon(new Rect(304,1151,432,1279), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("St Pierre", new Icon(new Rect(266,1627,394,1755), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            districtList.append(2, new District("Monmouthshire", locations));

            locations = new ArrayList<>();
            locations.add(new City("Northallerton", new Icon(new Rect(863,1384,991,1512), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("High Worsall", new Icon(new Rect(1176,1406,1304,1534), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Howgrave", new Icon(new Rect(1261,1160,1389,1288), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            districtList.append(3, new District("North Yorkshire", locations));

            locations = new ArrayList<>();
            locations.add(new City("Jedburgh", new Icon(new Rect(696,1997,824,2125), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Old Jedward", new Icon(new Rect(363,1937,491,2065), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Rutherford", new Icon(new Rect(1110,1917,1238,2045), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            districtList.append(4, new District("Roxburghshire", locations));

            locations = new ArrayList<>();
            locations.add(new City("Llandrindod Wells", new Icon(new Rect(1908,57,2036,185), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Dylife", new Icon(new Rect(1988,295,2116,423), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Llanwddyn", new Icon(new Rect(2339,23,2467,151), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            districtList.append(5, new District("Powys", locations));

            locations = new ArrayList<>();
            locations.add(new City("Aberdeen", new Icon(new Rect(1746,1342,1874,1470), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Forvie", new Icon(new Rect(1823,1711,1951,1839), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Rattray", new Icon(new Rect(2150,1821,2278,1949), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            districtList.append(6, new District("Aberdeenshire", locations));

            locations = new ArrayList<>();
            locations.add(new City("Ipswich", new Icon(new Rect(2717,1733,2845,1861), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Chilton", new Icon(new Rect(2968,1492,3096,1620), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Slaughden", new Icon(new Rect(2701,1305,2829,1433), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            districtList.append(7, new District("Suffolk", locations));

            locations = new ArrayList<>();
            locations.add(new City("Maidstone", new Icon(new Rect(3589,400,3717,528), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Dode", new Icon(new Rect(3290,71,3418,199), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Paddlesworth", new Icon(new Rect(2823,265,2951,393), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            districtList.append(8, new District("Kent", locations));

            locations = new ArrayList<>();
            locations.add(new City("Exeter", new Icon(new Rect(3630,1461,3758,1589), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Hundatora", new Icon(new Rect(3269,1141,3397,1269), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            locations.add(new Village("Hutholes", new Icon(new Rect(3604,1156,3732,1284), true), new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false)));
            districtList.append(9, new District("Devon", locations));

            paint.getTextBounds("Accept", 0, "Accept".length(), bounds);

            // Same size as the +1 button, centred under the button row with a gap of half a
            // button's height.
            acceptButton = new Icon(new Rect(buyInterface.getHitbox().centerX() - plusOne.getHitbox().width() / 2, plusOne.getHitbox().bottom + plusOne.getHitbox().height() / 2, buyInterface.getHitbox().centerX() + plusOne.getHitbox().width() / 2, plusOne.getHitbox().bottom + plusOne.getHitbox().height() / 2 + plusOne.getHitbox().height()), false, "Accept");

            player = new Player("Test-Name", cityInterface.getHitbox());

            // The caravan panel uses the standard central rectangle and its own exit button.
            caravan = new Caravan(caravanIcon, new Icon(new Rect(screenX / 10, screenY / 10, screenX / 10 * 9, screenY / 10 * 9), false), exitButtonCaravanInterface, player.getTradeItemList());
            bitmapItemsButton = BitmapFactory.decodeResource(getResources(), R.drawable.items_button);
            // Items tab is the left half of the caravan panel's top tenth; the info tab below is
            // the right half.
            caravanItemsTab = new Icon(new Rect(caravan.getCaravanInterface().getIcon().getHitbox().left, caravan.getCaravanInterface().getIcon().getHitbox().top, caravan.getCaravanInterface().getIcon().getHitbox().centerX(), caravan.getCaravanInterface().getIcon().getHitbox().top + caravan.getCaravanInterface().getIcon().getHitbox().height() / 10), false);
            bitmapInfoButton = BitmapFactory.decodeResource(getResources(), R.drawable.info_button);
            caravanInfoTab = new Icon(new Rect(caravan.getCaravanInterface().getIcon().getHitbox().centerX(), caravan.getCaravanInterface().getIcon().getHitbox().top, caravan.getCaravanInterface().getIcon().getHitbox().right, caravan.getCaravanInterface().getIcon().getHitbox().top + caravan.getCaravanInterface().getIcon().getHitbox().height() / 10), false);

            options.inSampleSize = 2;
            bitmapLeftArrow = BitmapFactory.decodeResource(getResources(), R.drawable.left_arr, options);
            // Squares of side screenY/10, the panel's top, in the top band right after the exit
            // button. On 1920x1080 the exit spans x 192 to 300, the left arrow 300 to 408 and the
            // right arrow 408 to 516.
            leftArrow = new Icon(new Rect(exitButtonCaravanInterface.getHitbox().left+caravan.getCaravanInterface().getIcon().getHitbox().top, 0, caravan.getCaravanInterface().getIcon().getHitbox().left+caravan.getCaravanInterface().getIcon().getHitbox().top*2, caravan.getCaravanInterface().getIcon().getHitbox().top), false);

            bitmapRightArrow = BitmapFactory.decodeResource(getResources(), R.drawable.right_arr, options);
            rightArrow = new Icon(new Rect(leftArrow.getHitbox().right, 0, caravan.getCaravanInterface().getIcon().getHitbox().left+caravan.getCaravanInterface().getIcon().getHitbox().top*3, caravan.getCaravanInterface().getIcon().getHitbox().top), false);

            // nextDouble() is in [0,1), so the products truncate to valid indices: 0 to 9 for the
            // district, then 0 to 2 for its location.
            currentDistrict = (int)(rnd.nextDouble()*districtList.size());
            currentDistrictLocation = (int)(rnd.nextDouble()*districtList.get(currentDistrict).getLocationList().size());
            // -1 marks that no destination or location view has been chosen yet.
            travelDistrict = -1;
            travelDistrictLocation = -1;
            showingLocation = -1;
            targetDateTime = null;
            travelling = false;

            offsetX = 0;
            offsetY = 0;

            tutorialInterface = new TutorialInterface(cityInterface, exitButtonCityInterface);
            tutorialInterface.init(getResources());

            // Runs after the defaults so saved values replace them; keys never saved keep the
            // random start.
            loadData();

            // Hands the caravan the player's list again after loading.
            caravan.setTradeItemList(player.getTradeItemList());
            gameState = playingState;
            // A trip restored from preferences needs its pin and countdown shown, which otherwise
            // happens only when a trip is accepted.
            if(travelling) {
                iconTravelLocation.setVisible(true);
                iconTravelTime.setVisible(true);
            }
            page = 0;
            itemsPerPage = 8;
            // Builds the map screen; the loop flag is set here but the thread is started in
            // resume.
            initGameState(gameState);
            playing = true;
            selectAmount = 0;
            selectPrice = 0;


        }

        /**
         * Game loop on gameThread: one update and one draw per pass with no sleep, so it runs as
         * fast as the device allows until pause clears playing.
         */
        @Override
        public void run() {
            while(playing){
                long startFrameTime = System.currentTimeMillis();

                update();

                draw();

                timeThisFrame = System.currentTimeMillis()-startFrameTime;
                // A frame shorter than 1 ms would divide by zero, so fps keeps its last value
                // then.
                if(timeThisFrame > 0) {
                    fps = 1000/timeThisFrame;
                }
            }
        }

        /**
         * Advances all timed state once per frame: places the current-location pin, ends an
         * expired boost, finishes or counts down a trip, sets the speed-up button, and steps a
         * running sale one unit at a time. It runs on the game thread and reads fields that the UI
         * thread writes.
         */
        public void update(){

            if(currentDistrictLocation!=-1) {

                Rect tempRect;
                tempRect = districtList.get(currentDistrict).getLocationList().get(currentDistrictLocation).getIcon().getHitbox();
                // Pin as large as the icon, with its bottom at the icon's centre and its left edge
                // a third of the width left of centre. For the icon (409,223)-(537,351): left 473
                // - 42 = 431, top 223 - 64 = 159, right 537 + 64 - 42 = 559, bottom 287.
                tempRect = new Rect(tempRect.centerX() - tempRect.width() / 3, tempRect.top - tempRect.height() / 2, tempRect.right + tempRect.width() / 2 - tempRect.width() / 3, tempRect.centerY());

                iconCurrentLocation.setHitbox(tempRect);
            }

            // A boost without an end date gets one set to now, so the check below ends it at once.
            if(districtTimeBoost){

                if(boostUntilDate==null)
                    boostUntilDate = Calendar.getInstance();

                now = Calendar.getInstance();

                if(now.after(boostUntilDate)) {
                    districtTimeBoost = false;
                    boostUntilDate = null;
                }
            }

            if(travelling) {

                now = Calendar.getInstance();

                // Arrival: the destination becomes the current location and its buying tab opens,
                // all from the game thread.
                if(now.after(targetDate)){

                    travelling=false;
                    iconTravelTime.setVisible(false);
                    iconTravelLocation.setVisible(false);
                    speedUpIcon.setVisible(false);
                    // Copied before initGameState, which opens the interface of the new current
                    // location.
                    currentDistrict = travelDistrict;
                    currentDistrictLocation = travelDistrictLocation;
                    initGameState(currentLocationState);
                    // Nulled only after travelling is cleared, so a running trip always has a
                    // target date.
                    targetDate = null;
                }
                else{
                    travelling = true;
                    // Guards a trip restored without a saved date; a target of now ends it on the
                    // next frame.
                    if(targetDate==null)
                        targetDate = Calendar.getInstance();
                    // With s the whole seconds left: 3725 gives h = 1, m = 62 - 60 = 2 and seconds
                    // 3725 - 120 - 3600 = 5, shown as 1h2m5s.
                    if(((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)>=3600){
                        iconTravelTime.setText(((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600+"h"+((int)((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/60- ((int)((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600)*60)+"m"+((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000 -(((int)((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/60- ((int)((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600) * 60)) * 60- ((int)((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600) * 3600)+"s");
                    }
                    else if(((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)>=60){
                        // Under an hour: 125 s gives m = 2 and seconds 125 - 120 = 5, shown as
                        // 2m5s.
                        iconTravelTime.setText((int)((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/60- ((int)((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600) * 60 + "m"+ ( (targetDate.getTime().getTime()-now.getTime().getTime()) / 1000 - (int)((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/60 * 60 - ((int)((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600) * 60 * 60 ) + "s");
                    }
                    else {
                        // Under a minute the number is followed by "seconds" with no space, e.g.
                        // 42seconds.
                        iconTravelTime.setText(((targetDate.getTime().getTime() - now.getTime().getTime()) / 1000) + "seconds");
                    }
                    Rect tempRect;

                    tempRect = getLocation(travelDistrict,travelDistrictLocation).getIcon().getHitbox();
                    // Same geometry as the current-location pin, applied to the destination's
                    // icon.
                    tempRect = new Rect(tempRect.centerX()-tempRect.width()/3, tempRect.top-tempRect.height()/2, tempRect.right+tempRect.width()/2-tempRect.width()/3, tempRect.centerY());

                    iconTravelLocation.setHitbox(tempRect);
                }
            }

            // During a trip the speed-up button is shown unless the boost already covers a
            // same-district trip. Once a boost starts on such a trip, the else branch hides it;
            // arrival hides it in the block above.
            if(!speedUpIcon.isVisible() && travelling){
                if(travelDistrict==currentDistrict && !districtTimeBoost)
                    speedUpIcon.setVisible(true);
                else if(travelDistrict!=currentDistrict)
                    speedUpIcon.setVisible(true);
            }
            else{
                if(travelling && districtTimeBoost && travelDistrict==currentDistrict)
                    speedUpIcon.setVisible(false);
            }

            if(currentlySelling){

                // Gives the date a value while a sale is marked running; the deadline that is
                // actually checked is set below before it is read.
                if(targetSellDate == null){
                    targetSellDate = Calendar.getInstance();
                }

                // The sale stops once the count is spent or the player has no units left.
                if(selectAmount==0 || player.getQuantity(selectItem)<=0)
                {
                    currentlySelling = false;
                    currentlyWaiting = false;
                }
                else{

                    if(!currentlyWaiting) {

                        int baseSellAmount;
                        // The location's buy price is the reference price of a listed item.
                        float referencePrice = getLocation(currentDistrict, currentDistrictLocation).getBuyPrice(selectItem);
                        // An index at or past the end of this location's list means the location
                        // does not list the item. Its reference price is then the base price
                        // marked up by travel time to the closest producer: 5% within 60 minutes,
                        // 7% up to 300 minutes, 12% beyond. A distance of 0, where no district
                        // lists the item, sets baseSellAmount to 2, which ends the sale below.
                        if (selectItem >= getLocation(currentDistrict, currentDistrictLocation).getTradeItemList().size()) {
                            if(Location.getClosestProducerInMinutes(districtList, districtList.get(currentDistrict), selectItem)>0 && Location.getClosestProducerInMinutes(districtList, districtList.get(currentDistrict), selectItem)<=60)
                                referencePrice = (float) (TradeItem.getBasePrice(selectItem)* 1.05);
                            else if(Location.getClosestProducerInMinutes(districtList, districtList.get(currentDistrict), selectItem)>60 && Location.getClosestProducerInMinutes(districtList, districtList.get(currentDistrict), selectItem)<=60*5)
                                referencePrice = (float) (TradeItem.getBasePrice(selectItem)* 1.07);
                            else if(Location.getClosestProducerInMinutes(districtList, districtList.get(currentDistrict), selectItem)>60*5)
                                referencePrice = (float) (TradeItem.getBasePrice(selectItem)* 1.12);
                            else
                                referencePrice = 0;
                        }
                        // Whole times the reference price fits into the asking price. With a
                        // reference of 10, asking 19 gives 1 and the unit waits; asking 20 gives 2
                        // and the sale is dropped below.
                        baseSellAmount = referencePrice > 0 ? (int) (selectPrice / referencePrice) : 2;

                        if (baseSellAmount < 2) {

                            // The wait counts from now, not from when the previous unit sold.
                            targetSellDate = Calendar.getInstance();
                            now = Calendar.getInstance();

                            // The wait in seconds is 2, 7 or 60 times the square of the asking
                            // price over the reference price, for common, uncommon and rare
                            // items. Example: buy price 10, asking 15, common gives 2 × 1.5² =
                            // 4.5, truncated to 4 s; a rare item gives 135 s. The int price is
                            // divided by a float, so the ratio is not truncated. A rarity matching
                            // none of the three adds no time, so that unit sells on the next
                            // frame.
                            if (TradeItem.getRarity(selectItem) == TradeItem.getCommonConstant())
                                targetSellDate.add(Calendar.SECOND, (int) (2 * Math.pow(selectPrice / referencePrice, 2)));
                            else if (TradeItem.getRarity(selectItem) == TradeItem.getUncommonConstant())
                                targetSellDate.add(Calendar.SECOND, (int) (7 * Math.pow(selectPrice / referencePrice, 2)));
                            else if (TradeItem.getRarity(selectItem) == TradeItem.getRareConstant())
                                targetSellDate.add(Calendar.SECOND, (int) (60 * Math.pow(selectPrice / referencePrice, 2)));

                            currentlyWaiting = true;
                        } else {
                            // An asking price of at least twice the reference ends the whole sale
                            // without selling a unit.
                            selectAmount = 0;
                            currentlySelling = false;
                            iconTravelTime.setVisible(false);
                        }
                    }
                    else{
                        // The wait is shown in the travel-time box, which draw shows during a sale
                        // too.
                        now = Calendar.getInstance();
                        if(((targetSellDate.getTime().getTime()-now.getTime().getTime()) / 1000)>=60){
                            iconTravelTime.setText((int)((targetSellDate.getTime().getTime()-now.getTime().getTime()) / 1000)/60- ((int)((targetSellDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600) * 60 + "m"+ ( (targetSellDate.getTime().getTime()-now.getTime().getTime()) / 1000 - (int)((targetSellDate.getTime().getTime()-now.getTime().getTime()) / 1000)/60 * 60 - ((int)((targetSellDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600) * 60 * 60 ) + "s");
                            iconTravelTime.setVisible(true);
                        }
                        else {
                            iconTravelTime.setText(((targetSellDate.getTime().getTime() - now.getTime().getTime()) / 1000) + "seconds");
                            iconTravelTime.setVisible(true);
                        }

                        // One unit sells per elapsed wait. currentlyWaiting is cleared so the next
                        // frame schedules the following unit.
                        if(now.after(targetSellDate)){

                            currentlyWaiting = false;

                            selectAmount--;

                            player.setQuantity(selectItem, player.getQuantity(selectItem)-1);
                            // selectPrice is the price of a single unit, paid once per unit sold.
                            player.setMoney(player.getMoney() + selectPrice);

                            getLocation(currentDistrict, currentDistrictLocation).setQuantity(selectItem, getLocation(currentDistrict, currentDistrictLocation).getQuantity(selectItem)+1);
                            // Stock rises by one, and the buy price becomes base price x
                            // population / stock. Base 10, population 100 and stock 50 give 20, so
                            // each unit sold here lowers the local price.
                            getLocation(currentDistrict, currentDistrictLocation).setBuyPrice(selectItem, (float)(TradeItem.getBasePrice(selectItem)*(1.0/((double)getLocation(currentDistrict, currentDistrictLocation).getQuantity(selectItem)/getLocation(currentDistrict, currentDistrictLocation).getPopulation()))));
                            // The caravan is given the updated list so its counts match.
                            caravan.setTradeItemList(player.getTradeItemList());

                            // The countdown box is hidden once the last unit has sold.
                            if(selectAmount<=0){
                                currentlySelling = false;
                                iconTravelTime.setVisible(false);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Paints one frame back to front: map, location icons, pins, panels, counters, buttons and
         * text, so later calls cover earlier ones. Each widget is drawn only when its own
         * visibility or mode flag says so; the init methods decide which are set.
         */
        public void draw(){

            // Skips the frame while the surface is not ready. lockCanvas and unlockCanvasAndPost
            // must stay paired inside this block.
            if(ourHolder.getSurface().isValid()){
                canvas = ourHolder.lockCanvas();

                paint.setColor(Color.BLACK);
                paint.setTextAlign(Paint.Align.LEFT);
                // The half-size crop is stretched over the full-screen map hitbox.
                canvas.drawBitmap(bitmapCroppedMap, null, map.getHitbox(), null);
                paint.setTextAlign(Paint.Align.CENTER);

                for(int i = 0; i<districtList.size(); i++){
                    for(int a = 0; a<districtList.get(i).getLocationList().size(); a++){
                        // Cities use the city bitmap; any other type uses the village bitmap.
                        if(getLocation(i,a).getType() == Location.CITY)
                            getLocation(i,a).draw(canvas, bitmapCity, (int)offsetX, (int)offsetY);
                        else
                            getLocation(i,a).draw(canvas, bitmapVillage, (int)offsetX, (int)offsetY);
                    }
                }
                if(iconCurrentLocation.isVisible()){
                    canvas.drawBitmap(bitmapCurrentLocation, null, iconCurrentLocation.getHitbox(), null);
                }
                if(iconTravelLocation.isVisible()){
                    canvas.drawBitmap(bitmapTravelLocation, null, iconTravelLocation.getHitbox(), null);
                }

                if(tutorialInterface.visible){
                    tutorialInterface.draw(canvas, bitmapCityInterface, bitmapExitButton, paint, bounds);
                }

                if(foreignLocationInterface.isVisible()){
                    canvas.drawBitmap(bitmapButton, null, foreignLocationInterface.getHitbox(), null);
                    canvas.drawText("Do you want to travel here?", foreignLocationInterface.getHitbox().centerX(), foreignLocationInterface.getHitbox().top+foreignLocationInterface.getHitbox().height()/4, paint);

                    // These times match what the Accept handler sets for a trip: 30 s with the
                    // boost, 3 minutes without it in the same district, otherwise the district
                    // distance in minutes.
                    if(travelDistrict==currentDistrict && districtTimeBoost)
                        canvas.drawText("Estimated time: 30s", foreignLocationInterface.getHitbox().centerX(), foreignLocationInterface.getHitbox().top+foreignLocationInterface.getHitbox().height()/4*2, paint);
                    else if(travelDistrict==currentDistrict)
                        canvas.drawText("Estimated time: 3m", foreignLocationInterface.getHitbox().centerX(), foreignLocationInterface.getHitbox().top+foreignLocationInterface.getHitbox().height()/4*2, paint);
                    else {
                        now = Calendar.getInstance();

                        // A target date is built from now so the same seconds arithmetic as the
                        // travel countdown can format it.
                        Calendar tempTargetDate = Calendar.getInstance();
                        tempTargetDate.add(Calendar.MINUTE, District.minutesBetweenDistricts(districtList.get(currentDistrict), districtList.get(travelDistrict)));

                        if(((tempTargetDate.getTime().getTime()-now.getTime().getTime()) / 1000)>=3600){
                            canvas.drawText("Estimated time: "+(((tempTargetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600+"h"+((int)((tempTargetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/60- ((int)((tempTargetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600)*60)+"m"+((tempTargetDate.getTime().getTime()-now.getTime().getTime()) / 1000 -(((int)((tempTargetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/60- ((int)((tempTargetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600) * 60)) * 60- ((int)((tempTargetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600) * 3600)+"s"), foreignLocationInterface.getHitbox().centerX(), foreignLocationInterface.getHitbox().top+foreignLocationInterface.getHitbox().height()/4*2, paint);
                        }
                        else if(((tempTargetDate.getTime().getTime()-now.getTime().getTime()) / 1000)>=60){
                            canvas.drawText("Estimated time: "+((int)((tempTargetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/60- ((int)((tempTargetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600) * 60 + "m"+ ( (tempTargetDate.getTime().getTime()-now.getTime().getTime()) / 1000 - (int)((tempTargetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/60 * 60 - ((int)((tempTargetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600) * 60 * 60 ) + "s"), foreignLocationInterface.getHitbox().centerX(), foreignLocationInterface.getHitbox().top+foreignLocationInterface.getHitbox().height()/4*2, paint);
                        }
                        else {
                            canvas.drawText("Estimated time: "+((tempTargetDate.getTime().getTime() - now.getTime().getTime()) / 1000) + "seconds", foreignLocationInterface.getHitbox().centerX(), foreignLocationInterface.getHitbox().top+foreignLocationInterface.getHitbox().height()/4*2, paint);
                        }
                    }
                }


                // The countdown box serves both a trip and a sale wait.
                if((travelling || currentlySelling) && iconTravelTime.isVisible()){
                    canvas.drawBitmap(bitmapButton, null, iconTravelTime.getHitbox(), null);
                    // Baseline at the box centre plus half the measured text height, which places
                    // the text roughly in the middle.
                    canvas.drawText(iconTravelTime.getText(), iconTravelTime.getHitbox().centerX(), iconTravelTime.getHitbox().centerY()+bounds.height()/2, paint);
                }

                if(caravan.getCaravanIcon().isVisible()){

                    canvas.drawBitmap(bitmapButton, null, caravan.getCaravanIcon().getHitbox(), null);
                    canvas.drawText(caravan.getCaravanIcon().getText(), caravan.getCaravanIcon().getHitbox().centerX(), caravan.getCaravanIcon().getHitbox().centerY()+bounds.height()/2, paint);
                }

                if(tutorialInterface.visible){
                    tutorialInterface.draw(canvas, bitmapCityInterface, bitmapExitButton, paint, bounds);
                }

                if(speedUpIcon.isVisible()){
                    canvas.drawBitmap(bitmapButton, null, speedUpIcon.getHitbox(), null);
                    canvas.drawText(speedUpIcon.getText(), speedUpIcon.getHitbox().centerX(), speedUpIcon.getHitbox().centerY()+bounds.height()/2, paint);
                }

                // The current location draws its own trading panel when open.
                if(getLocation(currentDistrict, currentDistrictLocation).getInterface().visible){
                    getLocation(currentDistrict, currentDistrictLocation).draw(canvas, this.bitmapCityInterface, bitmapExitButton, bitmapItemTab, paint);
                }

                if(buyInterface.isVisible()){
                    canvas.drawBitmap(bitmapButton, null, buyInterface.getHitbox(), null);
                }

                // The sell tab lists the player's items eight per page, with the page taken from
                // the current location's panel; page 1 covers items 8 to 15, cut at the list's
                // end.
                if(sellingTab){
                    for(int a = getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()*8; a<player.getTradeItemList().size() && a<getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()*8+8; a++) {
                        // The item image is drawn for every slot on the page; name and count only
                        // for icons marked visible.
                        canvas.drawBitmap(TradeItem.getBitmap(a), null, player.getTradeItemList().get(a).getTradeItemIcon().getHitbox(), null);
                        if (player.getTradeItemList().get(a).getTradeItemIcon().isVisible()) {
                            TradeItem item = player.getTradeItemList().get(a);
                            Rect tempRect = item.getTradeItemIcon().getHitbox();
                            // Name at a sixth of the slot's width from its left edge, count at its
                            // centre.
                            canvas.drawText(item.getName(), tempRect.left + tempRect.width() / 3 / 2, tempRect.centerY(), paint);
                            canvas.drawText(String.valueOf(item.getQuantity()), tempRect.centerX(), tempRect.centerY(), paint);
                        }
                    }
                }

                if(buyButton.isVisible()) {
                    canvas.drawBitmap(bitmapBuyButton, null, buyButton.getHitbox(), null);
                }

                if(sellButton.isVisible()) {
                    canvas.drawBitmap(bitmapSellButton, null, sellButton.getHitbox(), null);
                }

                canvas.drawBitmap(bitmapTutorial, null, tutorial.getHitbox(), null);

                //Caravan interface draw
                if(caravan.getCaravanInterface().getIcon().isVisible()){
                    canvas.drawBitmap(this.bitmapCityInterface, null, caravan.getCaravanInterface().getIcon().getHitbox(), null);
                    canvas.drawBitmap(bitmapInfoButton, null, caravanInfoTab.getHitbox(), null);
                    canvas.drawBitmap(bitmapItemsButton, null, caravanItemsTab.getHitbox(), null);

                    // Seven items per page, matching itemsPerPage in initCaravanState. The bound
                    // uses the player's list, which is the same list the caravan was given.
                    if(caravan.getItemsTab()){
                        for(int a = caravan.getCaravanInterface().getPage()*7; a<player.getTradeItemList().size() && a<caravan.getCaravanInterface().getPage()*7+7; a++) {
                            TradeItem item = caravan.getTradeItemList().get(a);
                            Rect tempRect = item.getTradeItemIcon().getHitbox();
                            canvas.drawText(item.getName(), tempRect.left + tempRect.width() / 3 / 2, tempRect.centerY(), paint);
                            canvas.drawText(String.valueOf(item.getQuantity()), tempRect.centerX(), tempRect.centerY(), paint);
                        }
                    }
                    else if(caravan.getInfoTab()){
                        // Info lines are left-aligned a tenth of the width in, at 3/10, 4/10 and
                        // onward of the panel height.
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText("Money: "+(String.valueOf(player.getMoney())), caravan.getCaravanInterface().getIcon().getHitbox().left+caravan.getCaravanInterface().getIcon().getHitbox().width()/10, caravan.getCaravanInterface().getIcon().getHitbox().top+caravan.getCaravanInterface().getIcon().getHitbox().height()/10*3, paint);
                        canvas.drawText("Name of current district: "+districtList.get(currentDistrict).getName(), caravan.getCaravanInterface().getIcon().getHitbox().left+caravan.getCaravanInterface().getIcon().getHitbox().width()/10, caravan.getCaravanInterface().getIcon().getHitbox().top+caravan.getCaravanInterface().getIcon().getHitbox().height()/10*4, paint);
                        canvas.drawText("Name of current location: "+getLocation(currentDistrict, currentDistrictLocation).getName(), caravan.getCaravanInterface().getIcon().getHitbox().left+caravan.getCaravanInterface().getIcon().getHitbox().width()/10, caravan.getCaravanInterface().getIcon().getHitbox().top+caravan.getCaravanInterface().getIcon().getHitbox().height()/10*5, paint);
                        if(travelling){
                            // The shown arrival time includes the time zone; the form saved by
                            // saveData has none.
                            SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText("ETA: "+simple.format(targetDate.getTime()), caravan.getCaravanInterface().getIcon().getHitbox().centerX(), caravan.getCaravanInterface().getIcon().getHitbox().top+caravan.getCaravanInterface().getIcon().getHitbox().height()/10+bounds.height(), paint);
                            paint.setTextAlign(Paint.Align.LEFT);
                            canvas.drawText("Name of destination district: "+districtList.get(travelDistrict).getName(), caravan.getCaravanInterface().getIcon().getHitbox().left+caravan.getCaravanInterface().getIcon().getHitbox().width()/10, caravan.getCaravanInterface().getIcon().getHitbox().top+caravan.getCaravanInterface().getIcon().getHitbox().height()/10*6, paint);
                            canvas.drawText("Name of destination location: "+getLocation(travelDistrict, travelDistrictLocation).getName(), caravan.getCaravanInterface().getIcon().getHitbox().left+caravan.getCaravanInterface().getIcon().getHitbox().width()/10, caravan.getCaravanInterface().getIcon().getHitbox().top+caravan.getCaravanInterface().getIcon().getHitbox().height()/10*7, paint);
                        }
                    }
                }

                if(buyInterface.isVisible()){

                    // The buy count sits at a third of the panel height, under the question at a
                    // fifth.
                    canvas.drawText(String.valueOf(selectAmount), buyInterface.getHitbox().centerX(), buyInterface.getHitbox().top + buyInterface.getHitbox().height() / 3, paint);
                    canvas.drawText("How many would you like to buy?", buyInterface.getHitbox().centerX(), buyInterface.getHitbox().top + buyInterface.getHitbox().height() / 5, paint);
                }

                if(sellInterface.isVisible()){
                    canvas.drawBitmap(bitmapButton, null, sellInterface.getHitbox(), null);
                }

                // Price entry shows the asking price and the location's current buy price for
                // comparison.
                if(sellingPriceMode){
                    canvas.drawText(String.valueOf(selectPrice), sellInterface.getHitbox().centerX(), sellInterface.getHitbox().top+sellInterface.getHitbox().height()/3, paint);
                    canvas.drawText("For what price?", sellInterface.getHitbox().centerX(), sellInterface.getHitbox().top+sellInterface.getHitbox().height()/7, paint);
                    canvas.drawText("(Current buyprice: "+getLocation(currentDistrict, currentDistrictLocation).getBuyPrice(selectItem)+")", sellInterface.getHitbox().centerX(), sellInterface.getHitbox().top+sellInterface.getHitbox().height()/7+bounds.height()*2, paint);
                }
                else if(sellInterface.isVisible()){
                    canvas.drawText(String.valueOf(selectAmount), sellInterface.getHitbox().centerX(), sellInterface.getHitbox().top+sellInterface.getHitbox().height()/3, paint);
                    canvas.drawText("How many would you like to sell?", sellInterface.getHitbox().centerX(), sellInterface.getHitbox().top+sellInterface.getHitbox().height()/5, paint);
                }

                if(plusOne.isVisible()){
                    canvas.drawBitmap(bitmapButton, null, plusOne.getHitbox(), null);
                    canvas.drawText(plusOne.getText(), plusOne.getHitbox().centerX(), plusOne.getHitbox().centerY()+bounds.height()/2, paint);
                }
                if(plusTen.isVisible()){
                    canvas.drawBitmap(bitmapButton, null, plusTen.getHitbox(), null);
                    canvas.drawText(plusTen.getText(), plusTen.getHitbox().centerX(), plusTen.getHitbox().centerY()+bounds.height()/2, paint);
                }
                if(minusOne.isVisible()){
                    canvas.drawBitmap(bitmapButton, null, minusOne.getHitbox(), null);
                    canvas.drawText(minusOne.getText(), minusOne.getHitbox().centerX(), minusOne.getHitbox().centerY()+bounds.height()/2, paint);
                }
                if(minusTen.isVisible()){
                    canvas.drawBitmap(bitmapButton, null, minusTen.getHitbox(), null);
                    canvas.drawText(minusTen.getText(), minusTen.getHitbox().centerX(), minusTen.getHitbox().centerY()+bounds.height()/2, paint);
                }
                if(acceptButton.isVisible()){
                    canvas.drawBitmap(bitmapButton, null, acceptButton.getHitbox(), null);
                    canvas.drawText(acceptButton.getText(), acceptButton.getHitbox().centerX(), acceptButton.getHitbox().centerY()+bounds.height()/2, paint);
                }
                if(exitButtonCityInterface.isVisible()){
                    canvas.drawBitmap(bitmapExitButton, null, exitButtonCityInterface.getHitbox(), null);
                }

                if(exitButtonBuySellInterface.isVisible()){
                    canvas.drawBitmap(bitmapExitButton, null, exitButtonBuySellInterface.getHitbox(), null);
                }
                if(exitButtonCaravanInterface.isVisible()){
                    canvas.drawBitmap(bitmapExitButton, null, exitButtonCaravanInterface.getHitbox(), null);
                }
                if(exitButtonTravelInterface.isVisible()){
                    canvas.drawBitmap(bitmapExitButton, null, exitButtonTravelInterface.getHitbox(), null);
                }

                if(leftArrow.isVisible())
                    canvas.drawBitmap(this.bitmapLeftArrow, null, leftArrow.getHitbox(), null);
                if(rightArrow.isVisible())
                    canvas.drawBitmap(this.bitmapRightArrow, null, rightArrow.getHitbox(), null);

                // Drawn until the tutorial button clears error.
                if(error){
                    canvas.drawText("ERROR", screenX/2, 200, paint);
                }

                // Posts the frame; no drawing may follow on this canvas.
                ourHolder.unlockCanvasAndPost(canvas);
            }
        }

        /**
         * Looks up a district by key and a location by list position. Both must be in range:
         * SparseArray.get returns null for a missing key, so the -1 used when no trip is chosen
         * cannot be looked up.
         */
        public Location getLocation(int districtIndex, int locationIndex){
            return districtList.get(districtIndex).getLocationList().get(locationIndex);
        }

        /**
         * Opens the screen for a state value; the location state opens the buying tab, and unknown
         * values fall back to the map.
         */
        public void initGameState(int gameState){

            switch(gameState){
                case playingState:
                    initPlayingState();
                    break;
                case settingsState:
                    initSettingsState();
                    break;
                case currentLocationState:
                    initBuyingTab();
                    break;
                case foreignLocationState:
                    initForeignLocationState();
                    break;
                case caravanState:
                    initCaravanState();
                    break;
                default:
                    initPlayingState();
                    break;
            }
        }

        /**
         * Opens the caravan panel over the map with its two tabs and paging arrows, closes every
         * trading widget and sets seven items per page. Location icons stay visible behind the
         * panel, and widgets not set here keep their previous visibility.
         */
        public void initCaravanState(){
            map.setVisible(true);
            caravan.getCaravanIcon().setVisible(true);
            caravan.getCaravanInterface().setVisible(true);
            caravanItemsTab.setVisible(true);
            caravanInfoTab.setVisible(true);
            tutorial.setVisible(true);

            itemsPerPage = 7;

            for(int i = 0; i<districtList.size(); i++)
                for(int a = 0; a<districtList.get(i).getLocationList().size(); a++) {
                    getLocation(i,a).getIcon().setVisible(true);
                    getLocation(i,a).getInterface().setVisible(false);
                    for(int b = 0; b<getLocation(i,a).getTradeItemList().size(); b++){

                        getLocation(i, a).getTradeItemList().get(b).getTradeItemIcon().setVisible(false);
                    }
                }
            for(int i = 0; i<player.getTradeItemList().size(); i++){

                player.getTradeItemList().get(i).getTradeItemIcon().setVisible(false);
            }
            buyButton.setVisible(false);
            sellButton.setVisible(false);
            buyInterface.setVisible(false);
            buyingMode = false;
            sellingMode = false;
            sellingPriceMode = false;
            sellingTab = false;
            buyingTab = false;
            sellInterface.setVisible(false);
            plusOne.setVisible(false);
            plusTen.setVisible(false);
            minusOne.setVisible(false);
            minusTen.setVisible(false);
            acceptButton.setVisible(false);
            exitButtonCityInterface.setVisible(false);
            exitButtonBuySellInterface.setVisible(false);
            exitButtonCaravanInterface.setVisible(true);
            leftArrow.setVisible(true);
            rightArrow.setVisible(true);
        }

        /**
         * Quantity picker for buying selectItem. It resets the count, keeps only the current
         * location's panel open with map and item icons hidden, and shows the plus and minus
         * buttons, Accept and the buy/sell exit. previousState points at the location screen, so
         * exit returns to the buying tab.
         */
        public void initBuyingMode(){

            selectAmount = 0;

            map.setVisible(true);
            caravan.getCaravanIcon().setVisible(true);
            caravan.getCaravanInterface().setVisible(false);
            tutorial.setVisible(true);

            for(int i = 0; i<districtList.size(); i++)
                for(int a = 0; a<districtList.get(i).getLocationList().size(); a++){
                    getLocation(i,a).getIcon().setVisible(false);
                    getLocation(i,a).getInterface().setVisible(false);
                    for(int b = 0; b<getLocation(i,a).getTradeItemList().size(); b++){

                        getLocation(i, a).getTradeItemList().get(b).getTradeItemIcon().setVisible(false);
                    }
                }

            getLocation(currentDistrict, currentDistrictLocation).getInterface().setVisible(true);

            for(int i = 0; i<player.getTradeItemList().size(); i++){

                player.getTradeItemList().get(i).getTradeItemIcon().setVisible(false);
            }

            buyButton.setVisible(false);
            sellButton.setVisible(false);
            buyInterface.setVisible(true);
            buyingMode = true;
            sellingMode = false;
            sellingPriceMode = false;
            sellingTab = false;
            buyingTab = false;
            sellInterface.setVisible(false);
            plusOne.setVisible(true);
            plusTen.setVisible(true);
            minusOne.setVisible(true);
            minusTen.setVisible(true);
            acceptButton.setVisible(true);
            exitButtonCityInterface.setVisible(false);
            exitButtonBuySellInterface.setVisible(true);
            exitButtonCaravanInterface.setVisible(false);
            leftArrow.setVisible(false);
            rightArrow.setVisible(false);

            previousState = currentLocationState;
        }

        /**
         * Location screen on its buy tab: map icons hidden, the current location's panel open with
         * all its item icons marked visible, the buy and sell buttons, the city exit and paging
         * arrows shown. Exit returns to the map.
         */
        public void initBuyingTab(){
            map.setVisible(true);
            caravan.getCaravanIcon().setVisible(true);
            caravan.getCaravanInterface().setVisible(false);
            tutorial.setVisible(true);

            for(int i = 0; i<districtList.size(); i++)
                for(int a = 0; a<districtList.get(i).getLocationList().size(); a++){
                    getLocation(i,a).getIcon().setVisible(false);
                    getLocation(i,a).getInterface().setVisible(false);
                    for(int b = 0; b<getLocation(i,a).getTradeItemList().size(); b++){

                        getLocation(i, a).getTradeItemList().get(b).getTradeItemIcon().setVisible(false);
                    }
                }

            getLocation(currentDistrict, currentDistrictLocation).getInterface().setVisible(true);

            int itemCount = getLocation(currentDistrict, currentDistrictLocation).getTradeItemList().size();

            for(int i = 0; i<itemCount; i++){

                getLocation(currentDistrict, currentDistrictLocation).getTradeItemList().get(i).getTradeItemIcon().setVisible(true);
            }

            for(int i = 0; i<player.getTradeItemList().size(); i++){

                player.getTradeItemList().get(i).getTradeItemIcon().setVisible(false);
            }
            buyButton.setVisible(true);
            sellButton.setVisible(true);
            buyInterface.setVisible(false);
            buyingMode = false;
            sellingMode = false;
            sellingPriceMode = false;
            sellingTab = false;
            buyingTab = true;
            sellInterface.setVisible(false);
            plusOne.setVisible(false);
            plusTen.setVisible(false);
            minusOne.setVisible(false);
            minusTen.setVisible(false);
            acceptButton.setVisible(false);
            exitButtonCityInterface.setVisible(true);
            exitButtonBuySellInterface.setVisible(false);
            exitButtonCaravanInterface.setVisible(false);
            leftArrow.setVisible(true);
            rightArrow.setVisible(true);

            // The panel goes back to page 0, so opening the buy tab starts at the first page.
            getLocation(currentDistrict, currentDistrictLocation).getInterface().setPage(0);

            previousState = playingState;
        }

        /**
         * Quantity picker for selling, like initBuyingMode but with the player's item icons and
         * the sell panel; the +1 and +10 handlers cap the count at what the player holds. Exit
         * returns to the buying tab.
         */
        public void initSellingMode(){

            selectAmount = 0;

            map.setVisible(true);
            caravan.getCaravanIcon().setVisible(true);
            caravan.getCaravanInterface().setVisible(false);
            tutorial.setVisible(true);

            for(int i = 0; i<districtList.size(); i++)
                for(int a = 0; a<districtList.get(i).getLocationList().size(); a++){
                    getLocation(i,a).getIcon().setVisible(false);
                    getLocation(i,a).getInterface().setVisible(false);
                    for(int b = 0; b<getLocation(i,a).getTradeItemList().size(); b++){

                        getLocation(i, a).getTradeItemList().get(b).getTradeItemIcon().setVisible(false);
                    }
                }

            getLocation(currentDistrict, currentDistrictLocation).getInterface().setVisible(true);

            for(int i = 0; i<player.getTradeItemList().size(); i++){

                player.getTradeItemList().get(i).getTradeItemIcon().setVisible(true);
            }

            buyButton.setVisible(false);
            sellButton.setVisible(false);
            buyInterface.setVisible(false);
            buyingMode = false;
            sellingMode = true;
            sellingPriceMode = false;
            sellingTab = false;
            buyingTab = false;
            sellInterface.setVisible(true);
            plusOne.setVisible(true);
            plusTen.setVisible(true);
            minusOne.setVisible(true);
            minusTen.setVisible(true);
            acceptButton.setVisible(true);
            exitButtonCityInterface.setVisible(false);
            exitButtonBuySellInterface.setVisible(true);
            exitButtonCaravanInterface.setVisible(false);
            leftArrow.setVisible(false);
            rightArrow.setVisible(false);

            previousState = currentLocationState;
        }

        /**
         * Price entry after the quantity: the same sell panel and buttons, now in price mode.
         * selectAmount and selectPrice are left as they are, so the chosen count carries over and
         * the last price is the starting value.
         */
        public void initSellingPriceMode(){
            map.setVisible(true);
            caravan.getCaravanIcon().setVisible(true);
            caravan.getCaravanInterface().setVisible(false);
            tutorial.setVisible(true);

            for(int i = 0; i<districtList.size(); i++)
                for(int a = 0; a<districtList.get(i).getLocationList().size(); a++){
                    getLocation(i,a).getIcon().setVisible(false);
                    getLocation(i,a).getInterface().setVisible(false);
                    for(int b = 0; b<getLocation(i,a).getTradeItemList().size(); b++){

                        getLocation(i, a).getTradeItemList().get(b).getTradeItemIcon().setVisible(false);
                    }
                }

            getLocation(currentDistrict, currentDistrictLocation).getInterface().setVisible(true);

            for(int i = 0; i<player.getTradeItemList().size(); i++){

                player.getTradeItemList().get(i).getTradeItemIcon().setVisible(true);
            }

            buyButton.setVisible(false);
            buyingMode = false;
            sellingMode = false;
            sellingPriceMode = true;
            sellingTab = false;
            buyingTab = false;
            sellButton.setVisible(false);
            buyInterface.setVisible(false);
            sellInterface.setVisible(true);
            plusOne.setVisible(true);
            plusTen.setVisible(true);
            minusOne.setVisible(true);
            minusTen.setVisible(true);
            acceptButton.setVisible(true);
            exitButtonCityInterface.setVisible(false);
            exitButtonBuySellInterface.setVisible(true);
            exitButtonCaravanInterface.setVisible(false);
            leftArrow.setVisible(false);
            rightArrow.setVisible(false);

            previousState = currentLocationState;
        }

        /**
         * Location screen on its sell tab: the player's items instead of the location's, with the
         * same buttons, exit and arrows as the buy tab. The panel's page is not reset here.
         */
        public void initSellingTab(){

            map.setVisible(true);
            caravan.getCaravanIcon().setVisible(true);
            caravan.getCaravanInterface().setVisible(false);
            tutorial.setVisible(true);

            for(int i = 0; i<districtList.size(); i++)
                for(int a = 0; a<districtList.get(i).getLocationList().size(); a++){
                    getLocation(i,a).getIcon().setVisible(false);
                    getLocation(i,a).getInterface().setVisible(false);
                    for(int b = 0; b<getLocation(i,a).getTradeItemList().size(); b++){

                        getLocation(i, a).getTradeItemList().get(b).getTradeItemIcon().setVisible(false);
                    }
                }

            getLocation(currentDistrict, currentDistrictLocation).getInterface().setVisible(true);

            for(int i = 0; i<player.getTradeItemList().size(); i++){

                player.getTradeItemList().get(i).getTradeItemIcon().setVisible(true);
            }

            buyButton.setVisible(true);
            sellButton.setVisible(true);
            buyInterface.setVisible(false);
            buyingMode = false;
            sellingMode = false;
            sellingPriceMode = false;
            sellingTab = true;
            buyingTab = false;
            sellInterface.setVisible(false);
            plusOne.setVisible(false);
            plusTen.setVisible(false);
            minusOne.setVisible(false);
            minusTen.setVisible(false);
            acceptButton.setVisible(false);
            exitButtonCityInterface.setVisible(true);
            exitButtonBuySellInterface.setVisible(false);
            exitButtonCaravanInterface.setVisible(false);
            leftArrow.setVisible(true);
            rightArrow.setVisible(true);

            previousState = playingState;
        }

        /**
         * Plain map: every location icon visible so it can be tapped, and the trading panels,
         * buttons and all four exits hidden. previousState is left as it is.
         */
        public void initPlayingState(){

            map.setVisible(true);
            caravan.getCaravanIcon().setVisible(true);
            caravan.getCaravanInterface().setVisible(false);
            tutorial.setVisible(true);

            for(int i = 0; i<districtList.size(); i++)
                for(int a = 0; a<districtList.get(i).getLocationList().size(); a++) {
                    getLocation(i,a).getIcon().setVisible(true);
                    getLocation(i,a).getInterface().setVisible(false);
                    for(int b = 0; b<getLocation(i,a).getTradeItemList().size(); b++){

                        getLocation(i, a).getTradeItemList().get(b).getTradeItemIcon().setVisible(false);
                    }
                }
            for(int i = 0; i<player.getTradeItemList().size(); i++){

                player.getTradeItemList().get(i).getTradeItemIcon().setVisible(false);
            }
            buyButton.setVisible(false);
            sellButton.setVisible(false);
            buyInterface.setVisible(false);
            buyingMode = false;
            sellingMode = false;
            sellingPriceMode = false;
            sellingTab = false;
            buyingTab = false;
            sellInterface.setVisible(false);
            plusOne.setVisible(false);
            plusTen.setVisible(false);
            minusOne.setVisible(false);
            minusTen.setVisible(false);
            acceptButton.setVisible(false);
            exitButtonCityInterface.setVisible(false);
            exitButtonBuySellInterface.setVisible(false);
            exitButtonCaravanInterface.setVisible(false);
            exitButtonTravelInterface.setVisible(false);
            leftArrow.setVisible(false);
            rightArrow.setVisible(false);

        }

        /**
         * Shows the same widgets as the map screen, but sets previousState to the map and leaves
         * the travel exit's visibility unchanged.
         */
        public void initSettingsState(){

            map.setVisible(true);
            caravan.getCaravanIcon().setVisible(true);
            caravan.getCaravanInterface().setVisible(false);
            tutorial.setVisible(true);

            for(int i = 0; i<districtList.size(); i++)
                for(int a = 0; a<districtList.get(i).getLocationList().size(); a++) {
                    getLocation(i,a).getIcon().setVisible(true);
                    getLocation(i,a).getInterface().setVisible(false);
                    for(int b = 0; b<getLocation(i,a).getTradeItemList().size(); b++){

                        getLocation(i, a).getTradeItemList().get(b).getTradeItemIcon().setVisible(false);
                    }
                }
            for(int i = 0; i<player.getTradeItemList().size(); i++){

                player.getTradeItemList().get(i).getTradeItemIcon().setVisible(false);
            }
            buyButton.setVisible(false);
            buyingMode = false;
            sellingMode = false;
            sellingPriceMode = false;
            sellingTab = false;
            buyingTab = false;
            sellButton.setVisible(false);
            buyInterface.setVisible(false);
            sellInterface.setVisible(false);
            plusOne.setVisible(false);
            plusTen.setVisible(false);
            minusOne.setVisible(false);
            minusTen.setVisible(false);
            acceptButton.setVisible(false);
            exitButtonCityInterface.setVisible(false);
            exitButtonBuySellInterface.setVisible(false);
            exitButtonCaravanInterface.setVisible(false);
            leftArrow.setVisible(false);
            rightArrow.setVisible(false);

            previousState = playingState;
        }

        /**
         * Travel prompt over the map: location icons stay visible, and the prompt, Accept and the
         * travel exit are shown. The trip itself starts in the Accept branch of onTouchEvent.
         */
        public void initForeignLocationState(){

            map.setVisible(true);
            caravan.getCaravanIcon().setVisible(true);
            caravan.getCaravanInterface().setVisible(false);
            tutorial.setVisible(true);

            for(int i = 0; i<districtList.size(); i++)
                for(int a = 0; a<districtList.get(i).getLocationList().size(); a++) {
                    getLocation(i,a).getIcon().setVisible(true);
                    getLocation(i,a).getInterface().setVisible(false);
                    for(int b = 0; b<getLocation(i,a).getTradeItemList().size(); b++){

                        getLocation(i, a).getTradeItemList().get(b).getTradeItemIcon().setVisible(false);
                    }
                }

            foreignLocationInterface.setVisible(true);

            for(int i = 0; i<player.getTradeItemList().size(); i++){

                player.getTradeItemList().get(i).getTradeItemIcon().setVisible(false);
            }
            buyButton.setVisible(false);
            sellButton.setVisible(false);
            buyInterface.setVisible(false);
            buyingMode = false;
            sellingMode = false;
            sellingPriceMode = false;
            sellingTab = false;
            buyingTab = false;
            sellInterface.setVisible(false);
            plusOne.setVisible(false);
            plusTen.setVisible(false);
            minusOne.setVisible(false);
            minusTen.setVisible(false);
            acceptButton.setVisible(true);
            exitButtonCityInterface.setVisible(false);
            exitButtonBuySellInterface.setVisible(false);
            exitButtonCaravanInterface.setVisible(false);
            exitButtonTravelInterface.setVisible(true);
            leftArrow.setVisible(false);
            rightArrow.setVisible(false);

            previousState = playingState;
        }


        /**
         * Catches up a sale for the time the app was closed. Starting from the saved time, it adds
         * each unit's wait in turn; every unit whose moment has passed is sold, and the first one
         * still ahead stops the walk. It returns the seconds until that unit, or 0. Example: saved
         * 10 s ago, common item with a 4 s wait: units sell at +4 and +8, the third falls at +12,
         * so about 2 is returned and selectAmount drops by 2.
         */
        public int getSellTimeLeftInSeconds(Calendar timeToBeGone){

            while(selectAmount > 0){

                if (player.getQuantity(selectItem) <= 0){
                    selectAmount=0;
                    currentlySelling = false;
                    iconTravelTime.setVisible(false);
                    break;
                }
                int baseSellAmount;
                // Same reference-price rules as update, including the markup for an item the
                // location does not list.
                float referencePrice = getLocation(currentDistrict, currentDistrictLocation).getBuyPrice(selectItem);

                if (selectItem >= getLocation(currentDistrict, currentDistrictLocation).getTradeItemList().size()) {
                    if(Location.getClosestProducerInMinutes(districtList, districtList.get(currentDistrict), selectItem)>0 && Location.getClosestProducerInMinutes(districtList, districtList.get(currentDistrict), selectItem)<=60)
                        referencePrice = (float) (TradeItem.getBasePrice(selectItem)* 1.05);
                    else if(Location.getClosestProducerInMinutes(districtList, districtList.get(currentDistrict), selectItem)>60 && Location.getClosestProducerInMinutes(districtList, districtList.get(currentDistrict), selectItem)<=60*5)
                        referencePrice = (float) (TradeItem.getBasePrice(selectItem)* 1.07);
                    else if(Location.getClosestProducerInMinutes(districtList, districtList.get(currentDistrict), selectItem)>60*5)
                        referencePrice = (float) (TradeItem.getBasePrice(selectItem)* 1.12);
                    else
                        referencePrice = 0;
                }
                baseSellAmount = referencePrice > 0 ? (int) (selectPrice / referencePrice) : 2;

                // Same cut-off as update: asking at least twice the reference drops the sale.
                if (baseSellAmount < 2) {

                    // timeToBeGone is moved forward in place, so the waits add up across units.
                    if (TradeItem.getRarity(selectItem) == TradeItem.getCommonConstant())
                        timeToBeGone.add(Calendar.SECOND, (int) (2 * Math.pow(selectPrice / referencePrice, 2)));
                    else if (TradeItem.getRarity(selectItem) == TradeItem.getUncommonConstant())
                        timeToBeGone.add(Calendar.SECOND, (int) (7 * Math.pow(selectPrice / referencePrice, 2)));
                    else if (TradeItem.getRarity(selectItem) == TradeItem.getRareConstant())
                        timeToBeGone.add(Calendar.SECOND, (int) (60 * Math.pow(selectPrice / referencePrice, 2)));

                    now = Calendar.getInstance();

                    if (now.after(timeToBeGone)) {
                        selectAmount--;

                        player.setQuantity(selectItem, player.getQuantity(selectItem) - 1);
                        player.setMoney(player.getMoney() + selectPrice);

                        // Location stock and buy price change only when the location lists the
                        // item.
                        if(selectItem < getLocation(currentDistrict, currentDistrictLocation).getTradeItemList().size()){
                            getLocation(currentDistrict, currentDistrictLocation).setQuantity(selectItem, getLocation(currentDistrict, currentDistrictLocation).getQuantity(selectItem) + 1);
                            getLocation(currentDistrict, currentDistrictLocation).setBuyPrice(selectItem, TradeItem.getBasePrice(selectItem) * (1.0f / ((float) getLocation(currentDistrict, currentDistrictLocation).getQuantity(selectItem) / getLocation(currentDistrict, currentDistrictLocation).getPopulation())));
                        }
                    } else {
                        break;
                    }
                } else {
                    selectAmount = 0;
                    currentlySelling = false;
                    iconTravelTime.setVisible(false);
                    break;
                }
            }
            // The caravan is given the updated list after any catch-up sales.
            caravan.setTradeItemList(player.getTradeItemList());
            // Seconds from the last now taken in the loop to the next unit's moment; zero or less
            // means nothing is pending.
            if(((int)((timeToBeGone.getTime().getTime()-now.getTime().getTime()) / 1000))<=0){
                return 0;
            }
            else {
                // Marks the sale as running so update carries it on after loading.
                currentlySelling = true;
                return ((int) ((timeToBeGone.getTime().getTime() - now.getTime().getTime()) / 1000));
            }
        }

        /**
         * Stops the loop, saves, then blocks the UI thread until the game thread finishes its
         * current frame and leaves run.
         */
        public void pause(){
            playing = false;
            try{
                saveData();
            }catch (Exception e){
                // A failed save is only logged; the thread is still joined.
                Log.e("Error:", "Save failed");
            }
            try{
                gameThread.join();
            }catch (InterruptedException e){

                Log.e("Error:", "joining thread");
            }
        }

        /**
         * Reloads saved state, then starts a fresh thread. A Thread that has finished cannot be
         * started again, so one is made per resume.
         */
        public void resume(){
            playing = true;
            loadData();
            gameThread = new Thread(this);
            gameThread.start();
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent){

            int touchX, touchY;

            touchX = (int)motionEvent.getX();
            touchY = (int)motionEvent.getY();

            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){

                // Stored for panning even when the tap lands on a button.
                startX = motionEvent.getX();
                startY = motionEvent.getY();

                if(speedUpIcon.isVisible() && speedUpIcon.getHitbox().contains(touchX, touchY)){

                    // Nothing happens if no video is loaded yet; the reward itself arrives in
                    // onRewarded.
                    if(mAd.isLoaded()) {
                        mAd.show();
                    }

                }
                else if(tutorial.getHitbox().contains(touchX, touchY)){

                    // The tutorial hitbox is tested without a visibility check, so it responds on
                    // every screen where no earlier branch matched.
                    previousState = playingState;
                    gameState = settingsState;

                    tutorialInterface.setVisible(true);

                    exitButtonCityInterface.setVisible(true);
                    leftArrow.setVisible(true);
                    rightArrow.setVisible(true);

                    // Clears the ERROR text left by a failed purchase, then saves.
                    error=false;
                    saveData();

                }
                else if(buyButton.isVisible() && buyButton.getHitbox().contains(touchX, touchY)){

                    previousState = playingState;
                    gameState = currentLocationState;
                    page = 0;
                    initBuyingTab();
                }
                else if(sellButton.isVisible() && sellButton.getHitbox().contains(touchX, touchY)){

                    previousState = playingState;
                    gameState = currentLocationState;
                    page = 0;
                    initSellingTab();
                }
                else if(plusOne.isVisible() && plusOne.getHitbox().contains(touchX, touchY)){

                   // In price entry +1 raises the price. In the sell count it stops at what the
                   // player holds. In the buy count there is no cap here, as Accept checks the
                   // location's stock.
                   if(sellingPriceMode) {
                       selectPrice+=1;
                   }
                   else if(sellingMode){

                        if(selectAmount+1 <= player.getQuantity(selectItem)){
                            selectAmount++;
                        }
                    }
                    else
                        selectAmount+=1;
                }
                else if(plusTen.isVisible() && plusTen.getHitbox().contains(touchX, touchY)){

                    if(sellingPriceMode){
                        selectPrice += 10;
                    }
                    else if(sellingMode) {

                        // +10 is refused if it would pass the holding: with 15 held and 10 chosen,
                        // +10 does nothing while +1 still works.
                        if (selectAmount + 10 <= player.getQuantity(selectItem)) {
                            selectAmount += 10;
                        }
                    }
                    else
                        selectAmount+=10;
                }
                else if(minusOne.isVisible() && minusOne.getHitbox().contains(touchX, touchY)){

                    if(sellingPriceMode){
                        // Price and count never go below zero; a -1 or -10 that would do so is
                        // ignored, so -10 on 7 leaves 7.
                        if((selectPrice-1)>=0)
                            selectPrice -= 1;
                    }
                    else if(selectAmount>=1)
                        selectAmount-=1;
                }
                else if(minusTen.isVisible() && minusTen.getHitbox().contains(touchX, touchY)){
                    if(sellingPriceMode){

                        if((selectPrice-10)>=0){
                            selectPrice -= 10;
                        }
                    }
                    else if(selectAmount>=10)
                        selectAmount-=10;
                }
                else if(exitButtonCityInterface.isVisible() && exitButtonCityInterface.getHitbox().contains(touchX, touchY)){
                    // The tutorial uses the same exit button, so it is closed here too.
                    if(tutorialInterface.visible){
                        tutorialInterface.setVisible(false);
                    }
                    // Returns to the saved screen, then points previousState at the map.
                    gameState = previousState;
                    previousState = playingState;
                    foreignLocationInterface.setVisible(false);
                    acceptButton.setVisible(false);
                    page = 0;
                    initGameState(gameState);
                }
                else if(exitButtonBuySellInterface.isVisible() && exitButtonBuySellInterface.getHitbox().contains(touchX, touchY)) {
                    gameState = previousState;
                    previousState = playingState;
                    page = 0;
                    initGameState(gameState);
                }
                else if(exitButtonCaravanInterface.isVisible() && exitButtonCaravanInterface.getHitbox().contains(touchX, touchY)){

                    gameState = previousState;
                    previousState = playingState;
                    caravanItemsTab.setVisible(false);
                    caravanInfoTab.setVisible(false);
                    page = 0;
                    initGameState(gameState);
                }
                else if(exitButtonTravelInterface.isVisible() && exitButtonTravelInterface.getHitbox().contains(touchX, touchY)){
                    // Leaving the travel prompt always returns to the map and hides the prompt.
                    gameState = playingState;
                    previousState = playingState;
                    page = 0;
                    initGameState(playingState);
                    exitButtonTravelInterface.setVisible(false);
                    foreignLocationInterface.setVisible(false);
                }
                else if(caravan.getCaravanIcon().isVisible() && caravan.getCaravanIcon().getHitbox().contains(touchX, touchY)){
                    // Opening the caravan closes a pending travel prompt; its exit returns to the
                    // map.
                    previousState = playingState;
                    gameState = caravanState;
                    initGameState(caravanState);
                    if(foreignLocationInterface.isVisible())
                        foreignLocationInterface.setVisible(false);
                }
                else if(caravanItemsTab.isVisible() && caravanItemsTab.getHitbox().contains(touchX, touchY)){
                    caravan.setItemsTab(true);
                    caravan.setInfoTab(false);
                }
                else if(caravanInfoTab.isVisible() && caravanInfoTab.getHitbox().contains(touchX, touchY)){
                    caravan.setItemsTab(false);
                    caravan.setInfoTab(true);
                }

                else if(leftArrow.isVisible() && leftArrow.getHitbox().contains(touchX, touchY)){
                    int firstItem;

                    // The location's panel takes priority over the caravan and the tutorial when
                    // deciding what to page.
                    if(getLocation(currentDistrict, currentDistrictLocation).getInterface().visible){

                        if(buyingTab){

                            if((getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()-1)>=0){

                                getLocation(currentDistrict, currentDistrictLocation).getInterface().setPage(getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()-1);
                                
                                for(int i = 0; i< getLocation(currentDistrict, currentDistrictLocation).getTradeItemList().size(); i++){
                                    getLocation(currentDistrict, currentDistrictLocation).getTradeItemList().get(i).getTradeItemIcon().setVisible(false);
                                }
                                // Hides every icon, then shows only the new page's slice: page 1
                                // at 8 per page shows indices 8 to 15, cut at the list's end.
                                firstItem = getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()*getLocation(currentDistrict, currentDistrictLocation).getInterface().getItemsPerPage();
                                for(int i = firstItem; i<(getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()*getLocation(currentDistrict, currentDistrictLocation).getInterface().getItemsPerPage()+getLocation(currentDistrict, currentDistrictLocation).getInterface().getItemsPerPage()) && i<getLocation(currentDistrict, currentDistrictLocation).getTradeItemList().size(); i++) {
                                    getLocation(currentDistrict, currentDistrictLocation).tradeItemList.get(i).getTradeItemIcon().setVisible(true);
                                }
                            }
                        }
                        else if(sellingTab){

                            if((getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()-1)>=0){

                                getLocation(currentDistrict, currentDistrictLocation).getInterface().setPage(getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()-1);

                                for(int i = 0; i< player.getTradeItemList().size(); i++){
                                    player.getTradeItemList().get(i).getTradeItemIcon().setVisible(false);
                                }
                                firstItem = getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()*getLocation(currentDistrict, currentDistrictLocation).getInterface().getItemsPerPage();
                                for(int i = firstItem; i<(getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()*getLocation(currentDistrict, currentDistrictLocation).getInterface().getItemsPerPage()+getLocation(currentDistrict, currentDistrictLocation).getInterface().getItemsPerPage()) && i<player.getTradeItemList().size(); i++) {
                                    player.getTradeItemList().get(i).getTradeItemIcon().setVisible(true);
                                }
                            }
                        }
                    }
                    else if(caravan.getCaravanInterface().visible){

                        if((caravan.getCaravanInterface().getPage()-1)>=0){

                            caravan.getCaravanInterface().setPage(caravan.getCaravanInterface().getPage()-1);
                        }
                    }
                    else if(tutorialInterface.visible){

                        if(tutorialInterface.getPage()>0){
                            tutorialInterface.setPage(tutorialInterface.getPage()-1);
                        }
                    }
                }
                else if(rightArrow.isVisible() && rightArrow.getHitbox().contains(touchX, touchY)){
                    int firstItem;

                    if(getLocation(currentDistrict, currentDistrictLocation).getInterface().visible) {

                        if(buyingTab){

                            // Moves on only if the next page holds at least one item.
                            if(getLocation(currentDistrict, currentDistrictLocation).getTradeItemsAtPage(getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()+1)>0){

                                getLocation(currentDistrict, currentDistrictLocation).getInterface().setPage(getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()+1);

                                for(int i = 0; i< getLocation(currentDistrict, currentDistrictLocation).getTradeItemList().size(); i++){
                                    getLocation(currentDistrict, currentDistrictLocation).getTradeItemList().get(i).getTradeItemIcon().setVisible(false);
                                }
                                firstItem = getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()*getLocation(currentDistrict, currentDistrictLocation).getInterface().getItemsPerPage();
                                for(int i = firstItem; i<(getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()*getLocation(currentDistrict, currentDistrictLocation).getInterface().getItemsPerPage()+getLocation(currentDistrict, currentDistrictLocation).getInterface().getItemsPerPage()) && i<getLocation(currentDistrict, currentDistrictLocation).getTradeItemList().size(); i++) {
                                    getLocation(currentDistrict, currentDistrictLocation).tradeItemList.get(i).getTradeItemIcon().setVisible(true);
                                }
                            }
                        }
                        else if(sellingTab){

                            if(player.getTradeItemsAtPage(getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()+1, getLocation(currentDistrict, currentDistrictLocation).getInterface().getItemsPerPage())>0){

                                getLocation(currentDistrict, currentDistrictLocation).getInterface().setPage(getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()+1);

                                for(int i = 0; i< player.getTradeItemList().size(); i++){
                                    player.getTradeItemList().get(i).getTradeItemIcon().setVisible(false);
                                }
                                firstItem = getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()*getLocation(currentDistrict, currentDistrictLocation).getInterface().getItemsPerPage();
                                for(int i = firstItem; i<(getLocation(currentDistrict, currentDistrictLocation).getInterface().getPage()*getLocation(currentDistrict, currentDistrictLocation).getInterface().getItemsPerPage()+getLocation(currentDistrict, currentDistrictLocation).getInterface().getItemsPerPage()) && i<player.getTradeItemList().size(); i++) {
                                    player.getTradeItemList().get(i).getTradeItemIcon().setVisible(true);
                                }
                            }
                        }
                    }
                    else if(caravan.getCaravanInterface().visible){
                        if(player.getTradeItemsAtPage(caravan.getCaravanInterface().getPage()+1, caravan.getCaravanInterface().getItemsPerPage())>0){
                            caravan.getCaravanInterface().setPage(caravan.getCaravanInterface().getPage()+1);
                        }
                    }
                    else if(tutorialInterface.visible){
                        // Tutorial pages run from 0 to 13.
                        if(tutorialInterface.getPage()<13){
                            tutorialInterface.setPage(tutorialInterface.getPage()+1);
                        }
                    }
                }
                else if(acceptButton.isVisible() && acceptButton.getHitbox().contains(touchX, touchY)){
                    // Accept does one of: buy, go from count to price, start a sale, or start a
                    // trip, depending on the mode; a count of 0 does nothing in the first three.
                    if(buyingMode && selectAmount>0){

                        // Asking for more than the location's stock only sets the error flag and
                        // returns to the buy tab.
                        if(selectAmount>getLocation(currentDistrict, currentDistrictLocation).getQuantity(selectItem))
                            error=true;
                        else {

                            // Works on copies so nothing changes unless the player can pay for
                            // every unit.
                            float tempPrice = getLocation(currentDistrict, currentDistrictLocation).getBuyPrice(selectItem);
                            int tempQuantity = getLocation(currentDistrict, currentDistrictLocation).getQuantity(selectItem);
                            int tempPlayerQuantity = player.getQuantity(selectItem);
                            float tempMoney = player.getMoney();
                            for(int i = 0; i<selectAmount; i++){

                                // Each unit is priced from the stock before it is taken. Base 10,
                                // population 100 and stock 50 give 20, then 10 x 100 / 49 = about
                                // 20.41, about 40.41 for two units. The stock is at least 1 at
                                // each step because the amount was checked against it.
                                tempPrice = TradeItem.getBasePrice(selectItem)*(1.0f/((float)tempQuantity/getLocation(currentDistrict, currentDistrictLocation).getPopulation()));
                                tempQuantity -= 1;
                                tempPlayerQuantity += 1;
                                tempMoney -= tempPrice;
                            }
                            // If money would go below zero, nothing is applied and the screen
                            // returns to the buy tab.
                            if(tempMoney>=0.0f){
                                // The new buy price is the price of the last unit bought.
                                getLocation(currentDistrict, currentDistrictLocation).setBuyPrice(selectItem, tempPrice);
                                getLocation(currentDistrict, currentDistrictLocation).setQuantity(selectItem, tempQuantity);
                                player.setQuantity(selectItem, tempPlayerQuantity);
                                player.setMoney(tempMoney);
                            }
                            caravan.setTradeItemList(player.getTradeItemList());
                        }
                        // Back to the buy tab after a purchase or a refused one.
                        initBuyingTab();
                    }
                    else if(sellingMode && selectAmount>0){

                        // After a count, Accept moves on to choosing a price.
                        initSellingPriceMode();
                    }
                    else if(sellingPriceMode && selectAmount>0){

                        // Starts the background sale; update schedules the first unit on its next
                        // frame.
                        currentlySelling = true;

                        initSellingTab();
                    }
                    else if(foreignLocationInterface.isVisible()){

                        // Confirms the trip to the destination tapped on the map.
                        previousState = playingState;
                        gameState = foreignLocationState;
                        exitButtonTravelInterface.setVisible(false);
                        foreignLocationInterface.setVisible(false);
                        acceptButton.setVisible(false);

                        now = Calendar.getInstance();

                        // Same-district trips take 30 s during a boost and 3 minutes otherwise; a
                        // trip to another district takes minutesBetweenDistricts.
                        if(travelDistrict==currentDistrict && districtTimeBoost) {

                            targetDate = Calendar.getInstance();
                            targetDate.add(Calendar.SECOND, 30);
                            iconTravelTime.setText((targetDate.getTime().getTime() - now.getTime().getTime()) / 1000 + "seconds");
                        }
                        else if(travelDistrict==currentDistrict){

                            targetDate = Calendar.getInstance();
                            targetDate.add(Calendar.MINUTE, 3);
                            iconTravelTime.setText(((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)+"seconds");
                        }
                        else {

                            targetDate = Calendar.getInstance();
                            targetDate.add(Calendar.MINUTE, District.minutesBetweenDistricts(districtList.get(currentDistrict), districtList.get(travelDistrict)));

                            // Text is set now so the first frame already shows it; update rewrites
                            // it every frame. A 90-minute trip first shows 1h30min0s: h = 1, m =
                            // 90 - 60 = 30, seconds 5400 - 1800 - 3600 = 0.
                            if(((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)>=3600)
                                iconTravelTime.setText(((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600+"h"+((((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/60) - (((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600)*60L)+"min"+((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000 -(((((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/60) - (((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600) * 60L)) * 60 - (((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600) * 60 * 60)+"s");
                            else if(((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)>=60)
                                iconTravelTime.setText(((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/60- (((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600) * 60 +"min"+ ( (targetDate.getTime().getTime()-now.getTime().getTime()) / 1000 - ((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/60 * 60 - (((targetDate.getTime().getTime()-now.getTime().getTime()) / 1000)/3600) * 60 * 60 ) + "s");
                            else
                                iconTravelTime.setText(((targetDate.getTime().getTime() - now.getTime().getTime()) / 1000) + "seconds");
                        }
                        // The loop reads these on its own thread, so the trip shows only once its
                        // arrival and countdown are set.
                        iconTravelLocation.setVisible(true);
                        iconTravelTime.setVisible(true);
                        travelling = true;
                    }
                }
                else if(currentlySelling){

                    // While a sale runs, only the current location's icon responds, reopening its
                    // buy tab; other icons do nothing, so no trip starts during a sale.
                    for(int i = 0; i<districtList.size(); i++){
                        for(int a = 0; a<districtList.get(i).getLocationList().size(); a++){

                            if(getLocation(i, a).getIcon().isVisible() && getLocation(i, a).getIcon().getHitbox().contains(touchX, touchY)){

                                showingLocation = getLocation(i, a).getId();
                                if(getLocation(i, a).getId()==getLocation(currentDistrict, currentDistrictLocation).getId()){

                                    previousState = playingState;
                                    gameState = currentLocationState;
                                    page = 0;
                                    initBuyingTab();
                                }
                            }
                        }
                    }
                }
                else {

                    // During a trip these taps are ignored, so no trade or new trip can begin
                    // until arrival.
                    if(!travelling) {
                        if (buyingTab) {
                            for (int i = 0; i < getLocation(currentDistrict, currentDistrictLocation).getTradeItemList().size(); i++) {

                                if (getLocation(currentDistrict, currentDistrictLocation).getTradeItemList().get(i).getTradeItemIcon().isVisible() && getLocation(currentDistrict, currentDistrictLocation).getTradeItemList().get(i).getTradeItemIcon().getHitbox().contains(touchX, touchY)) {

                                    previousState = currentLocationState;
                                    // Records the item's id; the buy and sell steps pass it to the
                                    // quantity and price lookups.
                                    selectItem = getLocation(currentDistrict, currentDistrictLocation).getTradeItemList().get(i).getId();
                                    initBuyingMode();
                                    // Returns at once so the same tap cannot also hit another
                                    // icon.
                                    return true;
                                }
                            }
                        } else if (sellingTab) {
                            for (int i = 0; i < player.getTradeItemList().size(); i++) {

                                if (player.getTradeItemList().get(i).getTradeItemIcon().isVisible() && player.getTradeItemList().get(i).getTradeItemIcon().getHitbox().contains(touchX, touchY)) {

                                    previousState = currentLocationState;
                                    selectItem = player.getTradeItemList().get(i).getId();
                                    initSellingMode();
                                    return true;
                                }
                            }
                        } else {

                            for (int i = 0; i < districtList.size(); i++) {
                                for (int a = 0; a < districtList.get(i).getLocationList().size(); a++) {

                                    if (getLocation(i, a).getIcon().isVisible() && getLocation(i, a).getIcon().getHitbox().contains(touchX, touchY)) {

                                        showingLocation = getLocation(i, a).getId();
                                        // Tapping the current location opens its market; any other
                                        // location opens the travel prompt with that destination.
                                        if (getLocation(i, a).getId() == getLocation(currentDistrict, currentDistrictLocation).getId()) {

                                            previousState = playingState;
                                            gameState = currentLocationState;
                                            page = 0;
                                            initBuyingTab();
                                        } else {

                                            travelDistrict = i;
                                            travelDistrictLocation = a;

                                            initForeignLocationState();

                                            exitButtonTravelInterface.setVisible(true);
                                            // Leaves only the inner loop; the outer loop goes on
                                            // scanning the remaining districts.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if(motionEvent.getAction()==MotionEvent.ACTION_MOVE){

                // Dragging right lowers offsetX so the map follows the finger. A step that would
                // leave [0, screenX/2) is dropped for that axis. The crop is half the screen and
                // drawn full size, so a 10 px drag moves the map 20 px on screen.
                if(((offsetX-(motionEvent.getX()-startX))>=0) && ((offsetX-(motionEvent.getX()-startX))<(screenX/2)))
                    offsetX-=(motionEvent.getX()-startX);

                if(((offsetY-(motionEvent.getY()-startY))>=0) && ((offsetY-(motionEvent.getY()-startY))<(screenY/2)))
                    offsetY-=(motionEvent.getY()-startY);

                    // Updated on every move so each step adds only the distance since the previous
                    // event.
                    startX = motionEvent.getX();
                    startY = motionEvent.getY();

                // A new crop bitmap is made on every move event.
                bitmapCroppedMap = Bitmap.createBitmap(bitmapMap, (int)offsetX, (int)offsetY, screenX/2, screenY/2);
            }

            return true;
        }

        /**
         * Restores the game from the activity's preferences. Each read falls back to the current
         * value, so a missing key changes nothing, except travelling, which defaults to false.
         * Item keys are built from upper-cased location and item names, so renaming either loses
         * its saved values. The dates are parsed last, and a failure anywhere is logged and skips
         * only what follows it.
         */
        private void loadData(){

            SharedPreferences prefs = MainActivity.this.getPreferences(MODE_PRIVATE);

            try {

                for(int i = 0; i<player.getTradeItemList().size(); i++){

                    TradeItem tempItem = player.getTradeItemList().get(i);
                    // The player's stock per item is keyed by the upper-cased item name.
                    tempItem.setQuantity(prefs.getInt("KEY-PLAYER-ITEM-"+tempItem.getName().toUpperCase()+"-QUANTITY", tempItem.getQuantity()));
                }
                player.setMoney(prefs.getFloat(KEY_PLAYER_MONEY, player.getMoney()));
                // These three are written only while a sale runs, so they hold the values from the
                // last save made during a sale.
                selectItem = prefs.getInt(KEY_SELECT_ITEM, selectItem);
                selectAmount = prefs.getInt(KEY_SELECT_AMOUNT, selectAmount);
                selectPrice = prefs.getInt(KEY_SELECT_PRICE, selectPrice);

                for(int i = 0; i<districtList.size(); i++){

                    int b = districtList.get(i).getLocationList().size();

                    for(int a = 0; a<b; a++){

                        int c = districtList.get(i).getLocationList().get(a).getTradeItemList().size();

                        for(int p = 0; p<c; p++){

                            try {
                                TradeItem tempItem = getLocation(i, a).getTradeItemList().get(p);
                                // A try per item, so one bad entry is logged and the rest still
                                // load.
                                tempItem.setQuantity(prefs.getInt("KEY-LOCATION-" + getLocation(i, a).name.toUpperCase() + "-ITEM-" + tempItem.getName().toUpperCase() + "-QUANTITY", tempItem.getQuantity()));
                                tempItem.setBuyPrice(prefs.getFloat("KEY-LOCATION-" + getLocation(i, a).name.toUpperCase() + "-ITEM-" + tempItem.getName().toUpperCase() + "-PRICE", tempItem.getBuyPrice()));
                            } catch (Exception e){
                                Log.e("ERROR", e.getMessage());
                                Log.e("ERROR", "i = "+i+" | a = "+a+" | b = "+b+" | c = "+p+" | d = "+c);
                            }
                        }
                    }
                }

                // A missing key loads as not travelling, whatever the current value.
                travelling = prefs.getBoolean(KEY_TRAVELLING, false);
                travelDistrict = prefs.getInt(KEY_TRAVEL_DISTRICT, travelDistrict);
                travelDistrictLocation = prefs.getInt(KEY_TRAVEL_DISTRICT_LOCATION, travelDistrictLocation);
                currentDistrict = prefs.getInt(KEY_CURRENT_DISTRICT, currentDistrict);
                currentDistrictLocation = prefs.getInt(KEY_CURRENT_DISTRICT_LOCATION, currentDistrictLocation);
                targetDateTime = prefs.getString(KEY_TARGET_DATE_TIME, null);
                lastDateTime = prefs.getString(KEY_LAST_DATE_TIME, null);

                //Load current date-time for traveling events and continue traveling.

                if(targetDateTime!=null) {

                    // Same pattern as saveData, with no time zone, so the date is read in the
                    // device's current zone; seconds are the finest unit kept.
                    SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    targetDate = Calendar.getInstance();
                    targetDate.setTime(simple.parse(targetDateTime));
                }

                //Load previous date-time to calculate times for selling events.

                if(lastDateTime!=null) {

                    SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    targetSellDate = Calendar.getInstance();
                    Calendar lastTargetDate = Calendar.getInstance();
                    lastTargetDate.setTime(simple.parse(lastDateTime));
                    // Catches up units sold while away, then sets the next unit's moment that many
                    // seconds from now.
                    targetSellDate.add(Calendar.SECOND, getSellTimeLeftInSeconds(lastTargetDate));
                }
            }
            catch(Exception e){
                Log.e("ERROR", "Failed to load");
                Log.e("ERROR", e.getMessage());
            }
        }

        /**
         * Writes what loadData reads: money, the player's and every location's stock and prices,
         * the current location, the trip and the sale. It is called from pause, onPause, onDestroy
         * and the tutorial tap.
         */
        private void saveData() {
            // We need an editor object to make changes
            SharedPreferences.Editor editor = MainActivity.this.getPreferences(MODE_PRIVATE).edit();

            editor.putFloat(KEY_PLAYER_MONEY, player.getMoney());

            // The selection is saved only while selling; otherwise the previously saved values
            // stay.
            if(currentlySelling) {
                editor.putInt(KEY_SELECT_ITEM, selectItem);
                editor.putInt(KEY_SELECT_AMOUNT, selectAmount);
                editor.putInt(KEY_SELECT_PRICE, selectPrice);
            }
            for(int i = 0; i<player.getTradeItemList().size(); i++){

                TradeItem tempItem = player.getTradeItemList().get(i);
                // Keys use the upper-cased item name, the same form loadData builds.
                editor.putInt("KEY-PLAYER-ITEM-"+tempItem.getName().toUpperCase()+"-QUANTITY", tempItem.getQuantity());
            }

            for(int i = 0; i<districtList.size(); i++){

                int b = districtList.get(i).getLocationList().size();

                for(int a = 0; a<b; a++){

                    int c = districtList.get(i).getLocationList().get(a).getTradeItemList().size();

                    for(int p = 0; p<c; p++){

                        try {
                            TradeItem tempItem = getLocation(i, a).getTradeItemList().get(p);
                            // Location keys combine the upper-cased location and item names, so
                            // each location's stock and price are stored apart.
                            editor.putInt("KEY-LOCATION-" + getLocation(i, a).name.toUpperCase() + "-ITEM-" + tempItem.getName().toUpperCase() + "-QUANTITY", tempItem.getQuantity());
                            editor.putFloat("KEY-LOCATION-" + getLocation(i, a).name.toUpperCase() + "-ITEM-" + tempItem.getName().toUpperCase() + "-PRICE", tempItem.getBuyPrice());
                        } catch (Exception e){
                            Log.e("ERRORISHERE",e.getMessage());
                            Log.e("ERROR", "a = "+a+" | b = "+b+" | c = "+p);
                        }
                    }
                }
            }

            // The current location is always saved so a reload starts where the caravan is.
            editor.putInt(KEY_CURRENT_DISTRICT, currentDistrict);
            editor.putInt(KEY_CURRENT_DISTRICT_LOCATION, currentDistrictLocation);

            // Trip keys are written only during a trip, and KEY_TRAVELLING false tells loadData
            // there is none. Formatting needs targetDate to be set, which holds while travelling
            // is true.
            if(travelling) {

                SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                editor.putString(KEY_TARGET_DATE_TIME, simple.format(targetDate.getTime()));
                editor.putInt(KEY_TRAVEL_DISTRICT, travelDistrict);
                editor.putInt(KEY_TRAVEL_DISTRICT_LOCATION, travelDistrictLocation);
                editor.putBoolean(KEY_TRAVELLING, true);
            }
            else {

                editor.putBoolean(KEY_TRAVELLING, false);
            }

            //While selling, save when the last interaction was done to calculate wait time.
            if(currentlySelling){

                SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // The save time is the start point that getSellTimeLeftInSeconds counts waits from
                // on the next load.
                now = Calendar.getInstance();
                editor.putString(KEY_LAST_DATE_TIME, simple.format(now.getTime()));
            }
            else {

                // A sale that ended or was dropped is not replayed by the next load.
                editor.remove(KEY_LAST_DATE_TIME);
            }

            // apply updates the in-memory preferences at once and writes the file in the
            // background.
            editor.apply();
        }
    }
}
