package com.brarino.idletradinggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;

/** One test a job of ../shared/JOBS.md, each through MainActivity as a player plays it. */
public class JobsTest extends GameHarness {

    @Test
    public void startBuildsTheWorldAndRunsTheLoop() throws Exception {
        start();

        assertEquals(10, game.districtList.size());
        for (int i = 0; i < 10; i++)
            assertEquals(3, game.districtList.get(i).getLocationList().size());
        assertTrue(game.player.getMoney() >= 17500 && game.player.getMoney() < 20000);
        Bitmap frame = ShadowDisplaySurfaceView.nextFrame();
        assertEquals(1920, frame.getWidth());
        assertEquals(0xFFC9D6E3, frame.getPixel(CARAVAN[0], 10));
        frames(5);
        assertTrue(game.gameThread.isAlive());
    }
}
