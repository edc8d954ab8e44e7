package com.brarino.idletradinggame;

import android.graphics.Rect;

public class Icon {
    /**
     * hitbox
     * The hitbox is essentially what defines the icon's location, position and dimensions on the screen.
     */
    private Rect hitbox;
    /**
     * text
     * A string variable to be used in application if necessary.
     */
    private String text;
    /**
     * visible
     * Denotes whether the icon should be drawn to the screen or not.
     */
    private boolean visible;

    /**
     * initialHitbox
     * Initial hitbox is used together with offset values for the scrolling function.
     */
    private Rect initialHitbox;

    /**
     * The initial hitbox is a copy, so scroll offsets are always measured from the position at
     * construction. The hitbox itself is the caller's Rect.
     */
    public Icon(Rect hitbox, boolean visible) {
        this.hitbox = hitbox;
        this.initialHitbox = new Rect(hitbox);

        this.visible = visible;
    }

    /**
     * This constructor leaves initialHitbox null, so update() and getInitialHitbox() callers need
     * icons built with the other constructor.
     */
    public Icon(Rect hitbox, boolean visible, String text) {
        this.hitbox = hitbox;
        this.visible = visible;
        this.text = text;
    }

    public Rect getHitbox() {
        return hitbox;
    }

    public Rect getInitialHitbox() {
        return initialHitbox;
    }

    public void setText(String string) {
        this.text = string;
    }

    public String getText() {
        return text;
    }

    /**
     * The initial hitbox is not changed here, so the next update() repositions from the old
     * starting point.
     */
    public void setHitbox(Rect hitbox){
        this.hitbox = hitbox;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Moves the hitbox by an offset value in the specified axis. This is used in the scrolling.
     * @param x is the offset value of the X-axis.
     * @param y is the offset value of the Y-axis.
     */
    public void update(int x, int y) {
        // Offsets are absolute, not cumulative. With an initial left of 100, update(30, 0) gives
        // 70 however often it is called.
        hitbox.left = initialHitbox.left - x;
        hitbox.top = initialHitbox.top - y;
        hitbox.right = initialHitbox.right - x;
        hitbox.bottom = initialHitbox.bottom - y;
    }
}
