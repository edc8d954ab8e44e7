/*
 * Builds a city location with a random population and a random set of trade items, and draws its
 * map icon shifted by scroll offsets. Each item's buy price falls as the city's stock of that item
 * rises.
 */
package com.brarino.idletradinggame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

public class City extends Location {
    private static Random rnd = new Random();

    public City(String name, Icon icon, Icon tradeItemIcon) {
        super(CITY, name, icon);

        // nextDouble is in [0, 1), so after the cast the population ranges from 10000 to 19999,
        // and the item count on the next line ranges from 15 to 30.
        population = (int)(10000 + rnd.nextDouble() * 10000);
        int tradeItems = (int)(15 + rnd.nextDouble() * 16);

        for (int i = 0; i < tradeItems; i++) {
            // Items are keyed 0 to count-1. Quantity is 0.8 to 1.2 times the population, so it is
            // at least 8000 and the price division never sees zero. Location.setInterFace must run
            // before any City is built, because the static interface supplies the items per page.
            tradeItemList.append(i, new TradeItem((int)(population * (0.8 + rnd.nextDouble() * (1.2 - 0.8))), i,
                    tradeItemIcon.getHitbox(), interFace.getItemsPerPage()));
            // The price works out to basePrice × population / quantity, so stock of 0.8 ×
            // population gives 1.25 × basePrice.
            tradeItemList.get(i).setBuyPrice((float)(tradeItemList.get(i).getBasePrice() *
                    (1 / ((double)tradeItemList.get(i).getQuantity() / population))));
        }
    }

    @Override
    public void draw(Canvas canvas, Bitmap bitmap, int buttonOffset, int headerOffset) {
        // Edits the shared hitbox in place from the untouched initial box, using twice the
        // offsets.
        icon.getHitbox().left = icon.getInitialHitbox().left - 2 * buttonOffset;
        icon.getHitbox().top = icon.getInitialHitbox().top - 2 * headerOffset;
        icon.getHitbox().right = icon.getInitialHitbox().right - 2 * buttonOffset;
        icon.getHitbox().bottom = icon.getInitialHitbox().bottom - 2 * headerOffset;
        canvas.drawBitmap(bitmap, null, icon.getHitbox(), null);
    }

}
