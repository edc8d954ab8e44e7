/*
 * Replaces each SurfaceView's holder with one that draws onto a single screen-sized bitmap, so the
 * game loop can lock, draw and post frames without a real display. Every post adds to a shared
 * counter that tests poll to wait for frames. A test that calls nextFrame sets a flag; the next
 * post then copies the bitmap and wakes that test.
 */
package com.brarino.idletradinggame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the device's display: the holder of every SurfaceView hands out a valid Surface
 * and a Canvas on a screen-sized Bitmap. A posted frame is copied only when one is asked for.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {

    /**
     * Guards wanted and frame between the posting thread and nextFrame.
     */
    private static final Object lock = new Object();
    /**
     * Volatile so that frames() on the test thread sees posts counted by the loop thread without
     * taking the lock.
     */
    private static volatile int posted;
    private static boolean wanted;
    private static Bitmap frame;

    /**
     * One holder, and so one bitmap, for each shadowed view.
     */
    private final SurfaceHolder holder = new DisplayHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** Frames posted so far, by every view. */
    public static int posted() {
        return posted;
    }

    /** Waits up to 10 s for the next posted frame and returns a copy of it, or null. */
    public static Bitmap nextFrame() throws InterruptedException {
        synchronized (lock) {
            // frame is cleared first so only a post after this call can fill it; the wait runs in
            // 100 ms slices until a post does or 10 s pass, then wanted is reset so later posts
            // skip the copy.
            wanted = true;
            frame = null;
            long end = System.currentTimeMillis() + 10000;
            while (frame == null && System.currentTimeMillis() < end)
                lock.wait(100);
            wanted = false;
            return frame;
        }
    }

    private static class DisplayHolder implements SurfaceHolder {
        /**
         * Sized from the display metrics when the holder is created.
         */
        private final DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        private final Rect frameRect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        private final Bitmap bitmap = Bitmap.createBitmap(frameRect.width(), frameRect.height(), Bitmap.Config.ARGB_8888);
        private final Canvas canvas = new Canvas(bitmap);
        /**
         * isValid always returns true, so any validity check before drawing passes.
         */
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };

        @Override
        public Canvas lockCanvas() {
            // Both lockCanvas calls hand back the same canvas and ignore the dirty rectangle, so
            // each frame draws over the last.
            return canvas;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return canvas;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted++;
            synchronized (lock) {
                if (wanted && frame == null) {
                    // A copy, so the returned image keeps this frame while later frames draw over
                    // the shared bitmap.
                    frame = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    lock.notifyAll();
                }
            }
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            // A new Rect on each call, so a caller that changes it leaves frameRect intact.
            return new Rect(frameRect);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        /**
         * Callbacks are dropped, so this holder never calls any surface callback.
         */
        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }
    }
}
