/*
 * Adds to the basic panel a header strip and a page index used for paging the location's item
 * list. Location.draw reads getPage and getItemsPerPage to choose which items to draw below the
 * header.
 */
package com.brarino.idletradinggame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class LocationInterface extends Interface {

    private Icon header;
    private int itemsPerPage = 8;
    private int page = 0;

    public LocationInterface(Icon icon, Icon exitButton) {
        super(icon, exitButton);

        // The header is a band from one tenth to two tenths of the panel height. For a panel at
        // top 100 with height 500, it spans 150 to 200. It starts hidden.
        header = new Icon(
                new Rect(icon.getHitbox().left,
                        icon.getHitbox().top + icon.getHitbox().height() / 10,
                        icon.getHitbox().right,
                        icon.getHitbox().top + icon.getHitbox().height() / 10 * 2),
                false);
    }

    @Override
    public void setVisible(boolean visible) {

        // The header, button and panel icon flags are kept in step with the panel flag.
        this.visible = visible;
        header.setVisible(visible);
        exitButton.setVisible(visible);
        icon.setVisible(visible);
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public int getPage() {
        return page;
    }

    /**
     * No bounds check here. On a page past the end, Location.draw's size test draws no items.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * @param canvas The canvas onto which to draw
     * @param headerImage Header's image.
     */
    public void draw(Canvas canvas, Paint paint, Bitmap interfaceImage, Bitmap buttonImage, Bitmap headerImage) {

        if (visible) {
            super.draw(canvas, interfaceImage, buttonImage);

            // Draw header (name - quantity - price).
            Rect rect = header.getHitbox();
            canvas.drawBitmap(headerImage, null, header.getHitbox(), null);
            // The column positions are the same ones Location.draw uses for item rows: a sixth in
            // from the left, the centre, and a sixth in from the right.
            canvas.drawText("Name", rect.left + (rect.width() / 3) / 2, rect.centerY(), paint);
            canvas.drawText("Quantity", rect.centerX(), rect.centerY(), paint);
            canvas.drawText("Price", rect.right - (rect.width() / 3) / 2, rect.centerY(), paint);
        }
    }
}
