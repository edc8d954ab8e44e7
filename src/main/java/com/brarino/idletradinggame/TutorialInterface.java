/*
 * Shows a fourteen-page help screen over the base Interface, one page per step of buying, selling,
 * travelling and speeding up. init decodes one illustration per page into a SparseArray keyed 0 to
 * 13. draw then renders the base interface, the current page's heading and text lines, and that
 * page's image below them. The page number is kept by setPage and read by getPage, and draw
 * chooses what to show from it on each call. init must run before draw, because a key that was
 * never appended reads as null from the array.
 */
package com.brarino.idletradinggame;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.SparseArray;

public class TutorialInterface extends Interface
{

    /**
     * Index of the page that draw shows; only 0 to 13 have content. Any other value makes draw
     * show just the base interface, because no case matches.
     */
    private int page = 0;
    /**
     * Page illustrations keyed by page number and filled by init. SparseArray maps int keys to
     * values without boxing the keys.
     */
    private SparseArray<Bitmap> bitmapSparseArray = new SparseArray<>();
    /**
     * The superclass keeps icon, and its hitbox is the area that every page is laid out inside.
     * exitButton is passed straight through.
     */
    public TutorialInterface(Icon icon, Icon exitButton)
    {
        super(icon, exitButton);
    }

    /**
     * Decodes all fourteen drawables in one call, so every page image stays in memory for as long
     * as this object holds the array.
     */
    public void init(Resources res)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 asks the decoder for 32-bit pixels with an alpha channel, so the images keep
        // full colour and transparency.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Keys are appended in ascending order, which lets SparseArray.append add each one at the
        // end. draw reads key n for page n, so the order of these drawables fixes which image each
        // page shows.
        bitmapSparseArray.append(0, BitmapFactory.decodeResource(res,R.drawable.point_to_flag,options));
        bitmapSparseArray.append(1,BitmapFactory.decodeResource(res,R.drawable.point_to_location,options));
        bitmapSparseArray.append(2,BitmapFactory.decodeResource(res,R.drawable.point_to_buysell,options));
        bitmapSparseArray.append(3,BitmapFactory.decodeResource(res,R.drawable.point_to_tradeitem,options));
        bitmapSparseArray.append(4,BitmapFactory.decodeResource(res,R.drawable.point_to_buyamount,options));
        bitmapSparseArray.append(5,BitmapFactory.decodeResource(res,R.drawable.point_to_caravan,options));
        bitmapSparseArray.append(6,BitmapFactory.decodeResource(res,R.drawable.point_to_sell,options));
        bitmapSparseArray.append(7,BitmapFactory.decodeResource(res,R.drawable.point_to_sellitem,options));
        bitmapSparseArray.append(8,BitmapFactory.decodeResource(res,R.drawable.point_to_sellamount,options));
        bitmapSparseArray.append(9,BitmapFactory.decodeResource(res,R.drawable.point_to_sellprice,options));
        bitmapSparseArray.append(10,BitmapFactory.decodeResource(res,R.drawable.point_to_selltimer,options));
        bitmapSparseArray.append(11,BitmapFactory.decodeResource(res,R.drawable.point_to_foreignlocation,options));
        bitmapSparseArray.append(12,BitmapFactory.decodeResource(res,R.drawable.point_to_accepttravel,options));
        bitmapSparseArray.append(13,BitmapFactory.decodeResource(res,R.drawable.point_to_speedup,options));
    }

    /**
     * Only the height of space is used, as the line pitch: line k of a page has its baseline at
     * hitbox top + k * space.height(), starting at k = 2. paint is shared with the caller. Every
     * page that switches to bold switches back to Typeface.DEFAULT, so the paint is left in the
     * default face after those pages.
     */
    public void draw(Canvas canvas, Bitmap interfaceImage, Bitmap buttonImage, Paint paint, Rect space)
    {
        // Draws the base interface first so that the page's text and image land on top of it.
        super.draw(canvas, interfaceImage, buttonImage);
        // Every case uses the same layout: text lines at rows 2, 3 and on, then the image from a
        // row below the text down to near the hitbox bottom. The image is inset width/10 from the
        // left and right and width/20 from the bottom; both insets come from the width. Example: a
        // 1000-wide hitbox, a space height of 40 and two text lines give an image from x 100 to
        // 900 and y top + 160 to bottom - 50.
        switch(page)
        {
            case 0:
            {
                // Bold is set only for the heading line and undone straight after, because the
                // same paint draws the body text.
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                // x is the hitbox centre, so the lines appear centred only if the caller's paint
                // uses centre alignment.
                canvas.drawText("Where am I?", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*2, paint);
                paint.setTypeface(Typeface.DEFAULT);
                canvas.drawText("The red flag shows your location.", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*3, paint);
                // A null source rectangle draws the whole bitmap scaled to fill the destination,
                // so the image is stretched whenever the box's shape differs from the bitmap's.
                canvas.drawBitmap(bitmapSparseArray.get(0),null, new Rect(icon.getHitbox().left + icon.getHitbox().width()/10,icon.getHitbox().top + space.height()*4,icon.getHitbox().right - icon.getHitbox().width()/10,icon.getHitbox().bottom - icon.getHitbox().width()/20),null);
            break;
            }
            case 1:
            {
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                canvas.drawText("How do I buy items?", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*2, paint);
                paint.setTypeface(Typeface.DEFAULT);
                canvas.drawText("By pressing your current locations icon you enter its interface.", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*3, paint);
                canvas.drawBitmap(bitmapSparseArray.get(1),null, new Rect(icon.getHitbox().left + icon.getHitbox().width()/10,icon.getHitbox().top + space.height()*4,icon.getHitbox().right - icon.getHitbox().width()/10,icon.getHitbox().bottom - icon.getHitbox().width()/20),null);
                break;
            }
            case 2:
            {
                // Pages 2 to 4, 7 to 10 and 12 carry on the topic before them. They have no bold
                // heading and draw every line in whatever face the paint already has.
                canvas.drawText("You switch between buying and selling mode by", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*2, paint);
                canvas.drawText("clicking on their respective icon.", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*3, paint);
                canvas.drawBitmap(bitmapSparseArray.get(2),null, new Rect(icon.getHitbox().left + icon.getHitbox().width()/10,icon.getHitbox().top + space.height()*4,icon.getHitbox().right - icon.getHitbox().width()/10,icon.getHitbox().bottom - icon.getHitbox().width()/20),null);
                break;
            }
            case 3:
            {
                // Three text lines here move the image start down to row 5 instead of row 4.
                canvas.drawText("To buy an item you simply click on it", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*2, paint);
                canvas.drawText("and a new interface will appear asking how many", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*3, paint);
                canvas.drawText("of the particular item you want to buy.", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*4, paint);
                canvas.drawBitmap(bitmapSparseArray.get(3),null, new Rect(icon.getHitbox().left + icon.getHitbox().width()/10,icon.getHitbox().top + space.height()*5,icon.getHitbox().right - icon.getHitbox().width()/10,icon.getHitbox().bottom - icon.getHitbox().width()/20),null);
                break;
            }
            case 4:
            {
                canvas.drawText("To change the amount press one of the increase/decrease", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*2, paint);
                canvas.drawText("buttons. Then you just have to press accept.", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*3, paint);
                canvas.drawBitmap(bitmapSparseArray.get(4),null, new Rect(icon.getHitbox().left + icon.getHitbox().width()/10,icon.getHitbox().top + space.height()*4,icon.getHitbox().right - icon.getHitbox().width()/10,icon.getHitbox().bottom - icon.getHitbox().width()/20),null);
                break;
            }
            case 5:
            {
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                canvas.drawText("How do I see my items?", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*2, paint);
                paint.setTypeface(Typeface.DEFAULT);
                canvas.drawText("To view your items, click on the “Caravan” icon.", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*3, paint);
                canvas.drawBitmap(bitmapSparseArray.get(5),null, new Rect(icon.getHitbox().left + icon.getHitbox().width()/10,icon.getHitbox().top + space.height()*4,icon.getHitbox().right - icon.getHitbox().width()/10,icon.getHitbox().bottom - icon.getHitbox().width()/20),null);
                break;
            }
            case 6:
            {
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                canvas.drawText("How do I sell my items?", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*2, paint);
                paint.setTypeface(Typeface.DEFAULT);
                canvas.drawText("To sell items press the “Sell” button.", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*3, paint);
                canvas.drawBitmap(bitmapSparseArray.get(6),null, new Rect(icon.getHitbox().left + icon.getHitbox().width()/10,icon.getHitbox().top + space.height()*4,icon.getHitbox().right - icon.getHitbox().width()/10,icon.getHitbox().bottom - icon.getHitbox().width()/20),null);
                break;
            }
            case 7:
            {
                canvas.drawText("Then select the item you want to sell by clicking on it.", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*2, paint);
                // There is only one text line, at row 2, but the image starts at row 4, so row 3
                // stays empty.
                canvas.drawBitmap(bitmapSparseArray.get(7),null, new Rect(icon.getHitbox().left + icon.getHitbox().width()/10,icon.getHitbox().top + space.height()*4,icon.getHitbox().right - icon.getHitbox().width()/10,icon.getHitbox().bottom - icon.getHitbox().width()/20),null);
                break;
            }
            case 8:
            {
                canvas.drawText("Then an interface will appear were you", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*2, paint);
                canvas.drawText("select the number of items you want to sell.", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*3, paint);
                canvas.drawText("Then you press “Accept” to go to the next interface.", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*4, paint);
                canvas.drawBitmap(bitmapSparseArray.get(8),null, new Rect(icon.getHitbox().left + icon.getHitbox().width()/10,icon.getHitbox().top + space.height()*5,icon.getHitbox().right - icon.getHitbox().width()/10,icon.getHitbox().bottom - icon.getHitbox().width()/20),null);
                break;
            }
            case 9:
            {
                // Five lines fill rows 2 to 6, so the image starts at row 7, the lowest start of
                // any page, which makes this the shortest image for a given space height.
                canvas.drawText("Here you select the price that you wish to sell for, you increase", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*2, paint);
                canvas.drawText("and decrease the amount by pressing each respective", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*3, paint);
                canvas.drawText("button. The price you choose must be less than twice than", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*4, paint);
                canvas.drawText("that of the current buyprice in that city, the price will", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*5, paint);
                canvas.drawText("determine how long time it will take to sell your items.", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*6, paint);
                canvas.drawBitmap(bitmapSparseArray.get(9),null, new Rect(icon.getHitbox().left + icon.getHitbox().width()/10,icon.getHitbox().top + space.height()*7,icon.getHitbox().right - icon.getHitbox().width()/10,icon.getHitbox().bottom - icon.getHitbox().width()/20),null);
                break;
            }
            case 10:
            {
                canvas.drawText("The timer shows you how long it will take to sell one item.", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*2, paint);
                // With a single line at row 2 the image starts at row 3, which makes it the
                // tallest image of all the pages.
                canvas.drawBitmap(bitmapSparseArray.get(10),null, new Rect(icon.getHitbox().left + icon.getHitbox().width()/10,icon.getHitbox().top + space.height()*3,icon.getHitbox().right - icon.getHitbox().width()/10,icon.getHitbox().bottom - icon.getHitbox().width()/20),null);
                break;
            }
            case 11:
            {
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                canvas.drawText("How do I travel to another city?", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*2, paint);
                paint.setTypeface(Typeface.DEFAULT);
                canvas.drawText("To travel between cities you select a city that you are", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*3, paint);
                canvas.drawText("not currently in." , icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*4, paint);
                canvas.drawBitmap(bitmapSparseArray.get(11),null, new Rect(icon.getHitbox().left + icon.getHitbox().width()/10,icon.getHitbox().top + space.height()*5,icon.getHitbox().right - icon.getHitbox().width()/10,icon.getHitbox().bottom - icon.getHitbox().width()/20),null);
               break;
            }
            case 12:
            {
                canvas.drawText("An interface will then appear that will ask you if", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*2, paint);
                canvas.drawText("you want to travel to that destination." , icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*3, paint);
                canvas.drawText("Press accept to start your travel to the new location.", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*4, paint);
                canvas.drawBitmap(bitmapSparseArray.get(12),null, new Rect(icon.getHitbox().left + icon.getHitbox().width()/10,icon.getHitbox().top + space.height()*5,icon.getHitbox().right - icon.getHitbox().width()/10,icon.getHitbox().bottom - icon.getHitbox().width()/20),null);
                break;
            }
            case 13:
            {
                // The last page (13) returns to the bold-heading pattern, and its image starts at
                // row 5 after three lines.
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                canvas.drawText("How do I speed up the waiting time?", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*2, paint);
                paint.setTypeface(Typeface.DEFAULT);
                canvas.drawText("To speed up your travel time simply press the “Speed-up”", icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*3, paint);
                canvas.drawText("button. An ad will be shown and then decrease the time." , icon.getHitbox().centerX(), icon.getHitbox().top +space.height()*4, paint);
                canvas.drawBitmap(bitmapSparseArray.get(13),null, new Rect(icon.getHitbox().left + icon.getHitbox().width()/10,icon.getHitbox().top + space.height()*5,icon.getHitbox().right - icon.getHitbox().width()/10,icon.getHitbox().bottom - icon.getHitbox().width()/20),null);
                break;
            }
        }
    }
    /**
     * Stored without a bounds check; only 0 to 13 select a page in draw.
     */
    public void setPage(int page)
    {
        this.page = page;
    }
    /**
     * Together with setPage this lets the caller step through the pages, for example
     * setPage(getPage() + 1).
     */
    public int getPage()
    {
        return page;
    }
}
