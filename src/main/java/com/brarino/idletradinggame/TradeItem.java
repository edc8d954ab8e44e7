/*
 * Holds the 31 tradeable goods, keyed by integer id 0 to 30, and builds one list entry per good.
 * The constructor takes its id's name, base price and rarity from a switch and places an Icon
 * hitbox for the good's row in a paged list. Quantity and buy price are changed later through
 * setters. The static getBasePrice(int), getName(int) and getRarity(int) repeat the same table for
 * callers that hold only an id, so a change to one good must be made in the constructor and in all
 * three. A shared static bitmap list, set through setBitmapList, gives the alternating row images.
 */
package com.brarino.idletradinggame;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class TradeItem
{
    /**
     * Number of defined ids. Valid ids run from 0 to TRADEITEMS_TOTAL - 1, matching the switch
     * cases 0 to 30; any other id reaches the default branch of every switch.
     */
    public static final int TRADEITEMS_TOTAL = 31;
    private int id;
    private String name;
    private int basePrice;
    /**
     * Per-unit buy price as a float. The constructor never assigns it, so it stays 0.0f until
     * setBuyPrice is called.
     */
    private float buyPrice;
    /**
     * Held count. It is given at construction and replaced by setQuantity, with no range check, so
     * a negative count is stored as given.
     */
    private int quantity;
    /**
     * Hitbox of this item's row in the list. It is computed once in the constructor from the list
     * rectangle and never recomputed, so a list that moves or resizes needs new TradeItem objects.
     */
    private Icon tradeItemIcon;

    /**
     * Rarity tiers are the ordered values 0, 1 and 2. They are private, so other classes read them
     * through the getters below instead of using the literals.
     */
    private static final int COMMON = 0;

    public static int getCommonConstant() {
        return COMMON;
    }

    private static final int UNCOMMON = 1;

    public static int getUncommonConstant() {
        return UNCOMMON;
    }

    private static final int RARE = 2;

    public static int getRareConstant() {
        return RARE;
    }
    /**
     * Holds COMMON, UNCOMMON or RARE for ids 0 to 30, and COMMON - 1 (that is -1) for an id with
     * no case.
     */
    private int rarity;

    /**
     * Shared by every instance and empty at start, so getBitmap throws IndexOutOfBoundsException
     * until setBitmapList supplies at least two bitmaps.
     */
    private static List<Bitmap> bitmapList = new ArrayList<>();

    public static void setBitmapList(List<Bitmap> bitmapList)
    {
        // Keeps the caller's list object itself rather than a copy, so later changes to that list
        // are seen by getBitmap.
        TradeItem.bitmapList = bitmapList;
    }

    /**
     * Picks a row image by id parity so that consecutive rows alternate: id 4 gives index 1 and id
     * 7 gives index 0. A negative odd id leaves a remainder of -1, not 0, so it also takes index
     * 0.
     */
    public static Bitmap getBitmap(int tradeItemID)
    {
        if (tradeItemID %2 == 0)
            return bitmapList.get(1);
        else
            return bitmapList.get(0);
    }

    /**
     * Zero-based page of the list that this item falls on. It stays 0 when listItems is 0.
     */
    private int page;

    /**
     * hitboxList is the rectangle of the whole list and listItems is the number of rows per page;
     * together they turn the id into a page and a row on that page. Worked example: 8 rows per
     * page and id 10 give page = 10 / 8 = 1 and row = 10 - 8*1 = 2. The icon then spans from top +
     * h/10*4 to top + h/10*5. Because h/10 is integer division, a 1005-pixel list gives 100-pixel
     * rows.
     */
    public TradeItem(int quantity, int id, Rect hitboxList, int listItems)
    {
        // Avoids division by zero. With listItems 0 the page stays 0, so the row used below is the
        // id itself. Rows start at slot 2, which leaves the top two tenths of the list above the
        // first item.
        if (listItems != 0)
            page = id / listItems;

        // Each item takes one tenth of the list height, offset by its row on the current page
        tradeItemIcon = new Icon(new Rect(hitboxList.left,hitboxList.top + hitboxList.height()/10 * (2 + id -(listItems*page)), hitboxList.right,hitboxList.top + hitboxList.height()/10 * (3 + id - (listItems*page))), false);

        // Table of goods by id. The same names, prices and rarities appear case by case in
        // getName(int), getBasePrice(int) and getRarity(int), so an edit here must be copied to
        // all three.
        switch(id)
        {
            // Herring (4) and Potato (3) are the two cheapest goods by base price.
            case 0:
            {
                name = "Herring";
                basePrice = 4;
                rarity = COMMON;
                break;
            }
            case 1:
            {
                name = "Potato";
                basePrice = 3;
                rarity = COMMON;
                break;
            }
            case 2:
            {
                name = "Cod";
                basePrice = 15;
                rarity = COMMON;
                break;
            }
            case 3:
            {
                name = "Beef";
                basePrice = 60;
                rarity = COMMON;
                break;
            }
            case 4:
            {
                name = "Pork";
                basePrice = 60;
                rarity = COMMON;
                break;
            }
            case 5:
            {
                name = "Bread";
                basePrice = 9;
                rarity = COMMON;
                break;
            }
            case 6:
            {
                name = "Beer";
                basePrice = 130;
                rarity = COMMON;
                break;
            }
            // Wine is the first good to be UNCOMMON. Ids 0 to 6 are all COMMON.
            case 7:
            {
                name = "Wine";
                basePrice = 390;
                rarity = UNCOMMON;
                break;
            }
            case 8:
            {
                name = "Cider";
                basePrice = 160;
                rarity = COMMON;
                break;
            }
            case 9:
            {
                name = "Honey";
                basePrice = 13;
                rarity = COMMON;
                break;
            }
            case 10:
            {
                name = "Pepper";
                basePrice = 28;
                rarity = UNCOMMON;
                break;
            }
            case 11:
            {
                name = "Salt";
                basePrice = 10;
                rarity = COMMON;
                break;
            }
            case 12:
            {
                name = "Tea";
                basePrice = 36;
                rarity = UNCOMMON;
                break;
            }
            case 13:
            {
                name = "Pigs";
                basePrice = 600;
                rarity = COMMON;
                break;
            }
            case 14:
            {
                name = "Cattle";
                basePrice = 1000;
                rarity = COMMON;
                break;
            }
            case 15:
            {
                name = "Horses";
                basePrice = 1800;
                rarity = COMMON;
                break;
            }
            case 16:
            {
                name = "Clothes";
                basePrice = 30;
                rarity = COMMON;
                break;
            }
            case 17:
            {
                name = "Coal";
                basePrice = 20;
                rarity = COMMON;
                break;
            }
            case 18:
            {
                name = "Wood";
                basePrice = 400;
                rarity = COMMON;
                break;
            }
            case 19:
            {
                name = "Swords";
                basePrice = 625;
                rarity = UNCOMMON;
                break;
            }
            case 20:
            {
                name = "Tools";
                basePrice = 100;
                rarity = UNCOMMON;
                break;
            }
            case 21:
            {
                name = "Armor";
                basePrice = 1900;
                rarity = UNCOMMON;
                break;
            }
            case 22:
            {
                // Jewelry is the first of the four RARE goods; the others are ids 27, 28 and 30.
                name = "Jewelry";
                basePrice = 3500;
                rarity = RARE;
                break;
            }
            case 23:
            {
                name = "Fur";
                basePrice = 170;
                rarity = UNCOMMON;
                break;
            }
            case 24:
            {
                name = "Leather";
                basePrice = 50;
                rarity = COMMON;
                break;
            }
            case 25:
            {
                name = "Silk";
                basePrice = 55;
                rarity = UNCOMMON;
                break;
            }
            case 26:
            {
                name = "Wool";
                basePrice = 75;
                rarity = COMMON;
                break;
            }
            case 27:
            {
                name = "Gold";
                // Gold has the highest base price of all goods, 15500.
                basePrice = 15500;
                rarity = RARE;
                break;
            }
            case 28:
            {
                name = "Silver";
                basePrice = 7000;
                rarity = RARE;
                break;
            }
            case 29:
            {
                name = "Iron";
                basePrice = 140;
                rarity = UNCOMMON;
                break;
            }
            case 30:
            {
                name = "Amber";
                basePrice = 375;
                rarity = RARE;
                break;
            }
            // Any id outside 0 to 30 still builds an item, named "ERROR" with base price 500 and
            // rarity -1, so an out-of-range id shows up as a visible entry instead of throwing.
            default:
            {
                name = "ERROR";
                basePrice = 500;
                rarity = COMMON -1;
                break;
            }
        }
        this.quantity = quantity;
        // The id field is assigned only here, so it is not yet set while the switch above runs;
        // the switch reads the parameter instead.
        this.id = id;
    }

    public Icon getTradeItemIcon()
    {
        return tradeItemIcon;
    }

    public int getBasePrice()
    {
        return basePrice;
    }

    public int getId()
    {
        return id;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public float getBuyPrice()
    {
        return buyPrice;
    }

    public String getName()
    {
        return name;
    }

    public void setBuyPrice(float buyPrice)
    {
        // Stored as given, with no check against basePrice and no rounding.
        this.buyPrice = buyPrice;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public static int getTradeitemsTotal() {
        // Returns the same value as the public constant TRADEITEMS_TOTAL.
        return TRADEITEMS_TOTAL;
    }

    /**
     * Looks up a base price without an instance. The values match the constructor's switch case by
     * case, and ids outside 0 to 30 return the same 500 as the constructor's default branch.
     */
    public static int getBasePrice(int id)
    {
        switch(id)
        {
            case 0:
            {
                return 4;
            }
            case 1:
            {
                return 3;
            }
            case 2:
            {
                return 15;
            }
            case 3:
            {
                return 60;
            }
            case 4:
            {
                return 60;
            }
            case 5:
            {
                return 9;
            }
            case 6:
            {
                return 130;
            }
            case 7:
            {
                return 390;
            }
            case 8:
            {
                return 160;
            }
            case 9:
            {
                return 13;
            }
            case 10:
            {
                return 28;
            }
            case 11:
            {
                return 10;
            }
            case 12:
            {
                return 36;
            }
            case 13:
            {
                return 600;
            }
            case 14:
            {
                return 1000;
            }
            case 15:
            {
                return 1800;
            }
            case 16:
            {
                return 30;
            }
            case 17:
            {
                return 20;
            }
            case 18:
            {
                return 400;
            }
            case 19:
            {
                return 625;
            }
            case 20:
            {
                return 100;
            }
            case 21:
            {
                return 1900;
            }
            case 22:
            {
                return 3500;
            }
            case 23:
            {
                return 170;
            }
            case 24:
            {
                return 50;
            }
            case 25:
            {
                return 55;
            }
            case 26:
            {
                return 75;
            }
            case 27:
            {
                return 15500;
            }
            case 28:
            {
                return 7000;
            }
            case 29:
            {
                return 140;
            }
            case 30:
            {
                return 375;
            }
            default:
            {
                return 500;
            }
        }
    }

    /**
     * Gives the name for an id without an instance, matching the constructor's names. An unknown
     * id gives "ERROR", the same name the constructor's default branch uses.
     */
    public static String getName(int id)
    {
        switch(id)
        {
            case 0:
            {
                return "Herring";

            }
            case 1:
            {
                return "Potato";
            }
            case 2:
            {
                return "Cod";

            }
            case 3:
            {
                return "Beef";
            }
            case 4:
            {
                return "Pork";
            }
            case 5:
            {
                return "Bread";
            }
            case 6:
            {
                return "Beer";
            }
            case 7:
            {
                return "Wine";
            }
            case 8:
            {
                return "Cider";
            }
            case 9:
            {
                return "Honey";
            }
            case 10:
            {
                return "Pepper";
            }
            case 11:
            {
                return "Salt";
            }
            case 12:
            {
                return "Tea";
            }
            case 13:
            {
                return "Pigs";
            }
            case 14:
            {
                return "Cattle";
            }
            case 15:
            {
                return "Horses";
            }
            case 16:
            {
                return "Clothes";
            }
            case 17:
            {
                return "Coal";
            }
            case 18:
            {
                return "Wood";
            }
            case 19:
            {
                return "Swords";
            }
            case 20:
            {
                return "Tools";
            }
            case 21:
            {
                return "Armor";
            }
            case 22:
            {
                return "Jewelry";
            }
            case 23:
            {
                return "Fur";
            }
            case 24:
            {
                return "Leather";
            }
            case 25:
            {
                return "Silk";
            }
            case 26:
            {
                return "Wool";
            }
            case 27:
            {
                return "Gold";
            }
            case 28:
            {
                return "Silver";
            }
            case 29:
            {
                return "Iron";
            }
            case 30:
            {
                return "Amber";
            }
            default:
            {
                return "ERROR";
            }
        }
    }

    /**
     * Gives the rarity for an id without an instance; ids 0 to 30 match the constructor case by
     * case. The table has 18 COMMON, 9 UNCOMMON (ids 7, 10, 12, 19, 20, 21, 23, 25, 29) and 4 RARE
     * (ids 22, 27, 28, 30) goods.
     */
    public static int getRarity(int id)
    {
        switch(id)
        {
            case 0:
            {
                return COMMON;
            }
            case 1:
            {
                return COMMON;
            }
            case 2:
            {
                return COMMON;
            }
            case 3:
            {
                return COMMON;
            }
            case 4:
            {
                return COMMON;
            }
            case 5:
            {
                return COMMON;
            }
            case 6:
            {
                return COMMON;
            }
            case 7:
            {
                return UNCOMMON;
            }
            case 8:
            {
                return COMMON;
            }
            case 9:
            {
                return COMMON;
            }
            case 10:
            {
                return UNCOMMON;
            }
            case 11:
            {
                return COMMON;
            }
            case 12:
            {
                return UNCOMMON;
            }
            case 13:
            {
                return COMMON;
            }
            case 14:
            {
                return COMMON;
            }
            case 15:
            {
                return COMMON;
            }
            case 16:
            {
                return COMMON;
            }
            case 17:
            {
                return COMMON;
            }
            case 18:
            {
                return COMMON;
            }
            case 19:
            {
                return UNCOMMON;
            }
            case 20:
            {
                return UNCOMMON;
            }
            case 21:
            {
                return UNCOMMON;
            }
            case 22:
            {
                return RARE;
            }
            case 23:
            {
                return UNCOMMON;
            }
            case 24:
            {
                return COMMON;
            }
            case 25:
            {
                return UNCOMMON;
            }
            case 26:
            {
                return COMMON;
            }
            case 27:
            {
                return RARE;

            }
            case 28:
            {
                return RARE;
            }
            case 29:
            {
                return UNCOMMON;
            }
            case 30:
            {
                return RARE;
            }
            // Unknown ids fall back to COMMON, that is 0.
            default:
            {
                return COMMON;
            }
        }
    }
}
