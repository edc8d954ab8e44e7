/*
 * Sets up a village with random population and trade stock, pricing each item by its scarcity
 * against population; draw moves the icon from its initial hitbox by the map offset and paints the
 * marker there.
 */
package com.brarino.idletradinggame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

public class Village extends Location
{
    private static Random random = new Random();

    public Village(String name, Icon icon, Icon tradeItemIcon)
    {
        super(VILLAGE, name, icon);

        // Population falls in 500–699, and the item count below in 5–11.
        population = (int)((random.nextDouble() * 200) + 500);
        int numberOfTradableItems = (int)((random.nextDouble() * 7) + 5);

        for (int i = 0; i < numberOfTradableItems; i++)
        {
            // Supply is population scaled by a factor in [0.8, 1.2), then truncated.
            int supply = (int)(population * (random.nextDouble() * (1.2 - 0.8) + 0.8));
            tradeItemList.append(i, new TradeItem(supply, i, tradeItemIcon.getHitbox(), interFace.getItemsPerPage()));
            // Price is base price times population over quantity, so with population 600 and
            // quantity 480 it is 1.25 times base.
            tradeItemList.get(i).setBuyPrice((float)(tradeItemList.get(i).getBasePrice() * (1.0F / (tradeItemList.get(i).getQuantity() / (double)population))));
        }
    }


    @Override
    public void draw(Canvas canvas, Bitmap marker, int offsetX, int offsetY)
    {
        // Each edge is recomputed from the initial hitbox, so offsets never pile up across frames.
        icon.getHitbox().left = icon.getInitialHitbox().left - (2 * offsetX);
        icon.getHitbox().top = icon.getInitialHitbox().top - (2 * offsetY);
        icon.getHitbox().right = icon.getInitialHitbox().right - (2 * offsetX);
        icon.getHitbox().bottom = icon.getInitialHitbox().bottom - (2 * offsetY);

        canvas.drawBitmap(marker, null, icon.getHitbox(), null);
    }
}
