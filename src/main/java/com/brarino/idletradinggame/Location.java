package com.brarino.idletradinggame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base for cities and villages. Trade items are keyed by slot, and the detail view is drawn
 * through one interface that all locations share.
 */
public class Location {
    public static final int CITY = 0;
    public static final int VILLAGE = 1;


    /**
     * type
     * The type of the location (CITY or VILLAGE).
     */
    protected int type;

    /**
     * name
     * The name of the location.
     */
    protected String name;

    /**
     * id
     * The id number of the location.
     */
    protected int id;

    /**
     * population
     * The population count of the location.
     */
    protected int population;

    /**
     * tradeItemList
     * A list of trading items. Each location sell different amounts with different prices.
     */
    protected SparseArray<TradeItem> tradeItemList;

    /**
     * popKnowledge
     * Flag for whether the player knows the location's population.
     */
    protected boolean popKnowledge;

    /**
     * icon
     * The icon that is drawn onto the screen.
     */
    protected Icon icon;

    /**
     * interFace
     * The location's interface that the user can interact with.
     */
    protected static LocationInterface interFace;

    /**
     * counter
     * Location ID count.
     */
    private static int counter = 0;

    public Location(int type, String name, Icon icon) {
        tradeItemList = new SparseArray<>();

        this.type = type;
        this.name = name;
        this.icon = icon;
        popKnowledge = false;

        // Ids start at 0 in construction order and share one counter across all location types.
        id = counter;
        counter++;
    }

    public void update() {}
    public void draw(Canvas canvas, Bitmap image, int x, int y) {}

    /**
     * getClosestProducerInMinutes
     * Decides the minutes it takes to reach a district with item in question.
     * @param districts is the list of districts in the game.
     * @param districtSrc is the current district.
     * @param id is the id of the item in question.
     * @return if there's an item in the same district, return 3, otherwise the minutes to the
     * closest other district that has it, or 0 if none has it.
     */
    public static int getClosestProducerInMinutes(SparseArray<District> districts, District districtSrc, int id) {

        // SparseArray.get(j) looks items up by key, not position. This covers every item only when
        // the keys are 0 to size-1, as City appends them.
        for (int i = 0; i < districtSrc.getLocationList().size(); i++) {
            for (int j = 0; j < districtSrc.getLocationList().get(i).getTradeItemList().size(); j++) {
                if (districtSrc.getLocationList().get(i).getTradeItemList().get(j).getId() == id) {
                    // An item that is sold anywhere in the same district always counts as 3
                    // minutes away.
                    return 3;
                }
            }
        }

        // Only other districts with a location that lists the item are collected, compared by
        // reference. With none, 0 is returned.
        List<Integer> minutes = new ArrayList<>();
        for (int i = 0; i < districts.size(); i++) {
            if (districtSrc != districts.get(i)) {
                for (int k = 0; k < districts.get(i).getLocationList().size(); k++) {
                    if (districts.get(i).getLocationList().get(k).getTradeItemList().get(id) != null) {
                        minutes.add(District.minutesBetweenDistricts(districtSrc, districts.get(i)));
                        break;
                    }
                }
            }
        }
        Collections.sort(minutes);
        return minutes.isEmpty() ? 0 : minutes.get(0);
    }

    /**
     * To acces and modify the location interface
     * @param interFace is the interface to set the static object to.
     */
    public static void setInterFace(LocationInterface interFace) {
        // The interface is shared by every location, along with its page. City's constructor reads
        // it, so it must be set before any City is built.
        Location.interFace = interFace;
    }

    /**
     * The draw function is actually where the majority of the location interface is being drawn...
     * @param canvas is the canvas where it's drawn to
     * @param paint is the paint object that is used for styling text. I use it for centering text to rectangles.
     */
    public void draw(Canvas canvas, Bitmap interfaceImage, Bitmap buttonImage, Bitmap headerImage, Paint paint) {
        // Draws the interface together with the header
        interFace.draw(canvas, paint, interfaceImage, buttonImage, headerImage);

        /*
         * Draw whichever items are on the current page (depends on value of the interface's page and
         * how many items can fit on one page).
         */
        for (int i = interFace.getPage() * interFace.getItemsPerPage();
            i < tradeItemList.size()
            && i < interFace.getPage() * interFace.getItemsPerPage() + interFace.getItemsPerPage();
            i++) {

            // Items are looked up by key, and a hidden item keeps its slot on the page.
            if (tradeItemList.get(i).getTradeItemIcon().isVisible()) {
                canvas.drawBitmap(TradeItem.getBitmap(i), null,
                        tradeItemList.get(i).getTradeItemIcon().getHitbox(), null);

                Rect rect = tradeItemList.get(i).getTradeItemIcon().getHitbox();
                // The columns sit at one sixth, one half and five sixths of the width, matching
                // the header labels. With width 600 that is left + 100, centre and right - 100.
                int columnOffset = (rect.width() / 3) / 2;
                int rowOffset = rect.height() / 2;

                canvas.drawText(tradeItemList.get(i).getName(), rect.left + columnOffset, rect.top + rowOffset, paint);
                canvas.drawText(String.valueOf(tradeItemList.get(i).getQuantity()), rect.centerX(), rect.top + rowOffset, paint);
                canvas.drawText(Float.toString(tradeItemList.get(i).getBuyPrice()), rect.right - columnOffset, rect.top + rowOffset, paint);
            }
        }
    }

    /**
     * getTradeItemsAtPage
     * Determines how many items are currently on the page
     * @param page is the page number at which the items are currently on.
     * @return number of items on the page.
     */
    public int getTradeItemsAtPage(int page) {
        // Assumes 8 items per page. With 20 items, pages 0 and 1 give 8, page 2 gives 4 and page 3
        // gives 0.
        int size = 0;
        for (int i = 0; i < tradeItemList.size(); i++)
            size ++;
        if (size - (page + 1) * 8> 0)
            return 8;
        else if (size - (page + 1) * 8 <= - 8)
            return 0;
        else
            return size - (page + 1) * 8 + 8;
    }

    public LocationInterface getInterface() {
        return interFace;
    }

    public SparseArray<TradeItem> getTradeItemList() {
        return tradeItemList;
    }

    public boolean isPopKnowledge() {
        return popKnowledge;
    }

    public int getId() { return id; }

    public int getType() { return type; }

    /**
     * getQuantity
     * Returns the quantity of a specific item at the location with the parameter id.
     * @param id is the id of the item wanting to be checked.
     * @return the quantity of the item, if the item is not found, returns -1 which tells the
     * program to possibly move onto the next location.
     */
    public int getQuantity(int id) {
        // The first matching id wins. An absent id returns -1.
        for (int i = 0; i < tradeItemList.size(); i++) {
            if (id == tradeItemList.get(i).getId())
                return tradeItemList.get(i).getQuantity();
        }
        return -1;
    }

    public int getPopulation() {
        return population;
    }

    /**
     * getBuyPrice
     * Returns the buyPrice of a specific item at the location with the parameter id.
     * @param id is the id of the item wanting to be checked.
     * @return the buy price of the item, if the item is not found, returns
     * -1 which tells the program to possibly move onto the next location.
     */
    public float getBuyPrice(int id) {
        // An absent id returns -1.0f.
        for (int i = 0; i < tradeItemList.size(); i++) {
            if (id == tradeItemList.get(i).getId())
                return tradeItemList.get(i).getBuyPrice();
        }
        return -1.0f;
    }

    /**
     * setQuantity
     * Sets the new quantity of a TradeItem with the specified id.
     * @param id is the id of the item to be set.
     * @param newQuantity is the new quantity of the item
     */
    public void setQuantity(int id, int newQuantity) {
        // Every entry with a matching id is updated. An absent id changes nothing.
        for (int i = 0; i < tradeItemList.size(); i++) {
            if (id == tradeItemList.get(i).getId())
                tradeItemList.get(i).setQuantity(newQuantity);
        }
    }

    /**
     * setBuyPrice
     * Sets the new buyPrice of a TradeItem with the specified id.
     * @param id is the id of the item to be set.
     * @param newBuyPrice is the new buy price of the item
     */
    public void setBuyPrice(int id, float newBuyPrice) {
        // Every entry with a matching id is updated. An absent id changes nothing.
        for (int i = 0; i < tradeItemList.size(); i++) {
            if (id == tradeItemList.get(i).getId())
                tradeItemList.get(i).setBuyPrice(newBuyPrice);
        }
    }

    /**
     * getIcon
     * Returns the icon.
     * @return the icon.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * getName
     * Returns the name of the location.
     */
    public String getName() {
        return name;
    }
}
