package com.brarino.idletradinggame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Base panel holding a background icon and an exit button, drawn only while visible.
 */
public class Interface {
    /**
     * icon
     * The icon that is drawn onto the screen.
     */
    protected Icon icon;
    /**
     * exitButton
     * The icon for the button that closes the interface.
     */
    protected Icon exitButton;
    /**
     * visible
     * Denotes whether the interface should be displayed on screen or not.
     */
    protected boolean visible;

    /**
     * Starts hidden, so draw does nothing until setVisible(true) is called.
     */
    public Interface(Icon icon, Icon exitButton) {
        this.icon = icon;
        this.exitButton = exitButton;

        this.visible = false;
    }

    public Icon getIcon() {
        return icon;
    }

    public Icon getExitButton() {
        return exitButton;
    }

    /**
     * Only the flag changes here. The icons' own visible flags stay as they are unless a subclass
     * updates them.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The basic draw command that is the same for every interface - draw interface image and button image with the correct dimensions.
     * @param canvas The canvas onto which to draw
     * @param interfaceImage The image of the interface, will be stretched to the icon's hitbox
     * @param buttonImage The image of the exit button, will be stretched to the button's hitbox
     */
    public void draw(Canvas canvas, Bitmap interfaceImage, Bitmap buttonImage) {

        // The panel is drawn before the button so the button stays on top.
        if (visible) {
            canvas.drawBitmap(interfaceImage, null, icon.getHitbox(), null);
            canvas.drawBitmap(buttonImage, null, exitButton.getHitbox(), null);
        }
    }
}
