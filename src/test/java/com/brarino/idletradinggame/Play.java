package com.brarino.idletradinggame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the game as a player would, on a 1920×1080 landscape screen at density 1 (see
 * robolectric.properties), delivers the taps given as -Dtaps="x,y x,y ...", writes the last frame
 * to target/screen.png and leaves the game.
 * Run with: mvn -q test -Dtest=Play
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    @Test
    public void play() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.GameView view = controller.get().gameView;
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (tap.isEmpty())
                continue;
            Thread.sleep(500);
            String[] xy = tap.split(",");
            GameHarness.tap(view, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
        }
        Thread.sleep(500);
        Bitmap frame = ShadowDisplaySurfaceView.nextFrame();
        File screen = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(screen)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getAbsolutePath());
        controller.pause().stop().destroy();
    }
}
