package com.brarino.idletradinggame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a fixed set of 31 trade item slots plus its own interface, and draws the current page of
 * those items inside that interface.
 */
public class Caravan {

    /**
     * caravanIcon
     * The icon that represents the caravan's location on the map.
     */
    private Icon caravanIcon;
    /**
     * interFace
     * The caravan's own interface
     */
    private CaravanInterface interFace;
    /**
     * tradeItemList
     * A list of traded items carried by the caravan.
     */
    private List<TradeItem> tradeItemList;
    /**
     * movementSpeed
     * Determines how far does the caravan's icon "move" every update during movement.
     */
    private double movementSpeed;
    /**
     * capacity
     * A limit to how many items can be carried inside the caravan's inventory
     */
    private int capacity;
    /**
     * weightLimit
     * Items have weight and the caravan is able to carry a limited amount.
     */
    private double weightLimit;
    /**
     * itemsTab
     * Flag for indicating that the caravan's inventory is being shown.
     */
    private boolean itemsTab;
    /**
     * infoTab
     * Flag for indicating that the caravan's information is being shown.
     */
    private boolean infoTab;

    /**
     * The list passed in must hold at least 31 entries. Only their quantities are read; every slot
     * is rebuilt with its list index as the second argument.
     */
    public Caravan(Icon caravanIcon, Icon interfaceIcon, Icon buttonIcon, List<TradeItem> tradeItemList) {
        this.caravanIcon = caravanIcon;

        this.interFace = new CaravanInterface(interfaceIcon, buttonIcon);

        this.tradeItemList = new ArrayList<>();
        // Reads by index, so a shorter list throws IndexOutOfBoundsException partway through
        // construction.
        for (int i = 0; i < TradeItem.TRADEITEMS_TOTAL; i++) {
            this.tradeItemList.add(new TradeItem(tradeItemList.get(i).getQuantity(), i,
                    interFace.getIcon().getHitbox(), interFace.getItemsPerPage()));
        }

        movementSpeed = 10;
        capacity = 100;
        weightLimit = 250.0;

        itemsTab = true;
        infoTab = false;
    }

    public void setItemsTab(boolean itemsTab) {
        this.itemsTab = itemsTab;
    }

    public void setInfoTab(boolean infoTab) {
        this.infoTab = infoTab;
    }

    public boolean getItemsTab() {
        return itemsTab;
    }

    public boolean getInfoTab() {
        return infoTab;
    }

    /**
     * The interface is drawn first so the item bitmaps and text land on top of it.
     */
    public void draw(Canvas canvas, Bitmap interfaceImage, Bitmap buttonImage, Paint paint) {
        interFace.draw(canvas, interfaceImage, buttonImage);

        /*
         * Draw whichever items are on the current page (depends on value of the interface's page and
         * how many items can fit on one page).
         */
        for (int i = interFace.getPage() * interFace.getItemsPerPage();
            i < tradeItemList.size()
            && i < interFace.getPage() * interFace.getItemsPerPage() + interFace.getItemsPerPage();
            i++) {
                // A hidden item is skipped but still uses its slot, so the page shows a gap
                // instead of pulling the next item forward.
                if (tradeItemList.get(i).getTradeItemIcon().isVisible()) {
                    canvas.drawBitmap(TradeItem.getBitmap(i), null,
                            tradeItemList.get(i).getTradeItemIcon().getHitbox(), null);
                    Rect rect = tradeItemList.get(i).getTradeItemIcon().getHitbox();
                    // The name sits one sixth of the width in from the left and the quantity at
                    // the centre. With width 600 that puts the name at left + 100.
                    canvas.drawText(tradeItemList.get(i).getName(), rect.left + (rect.width() / 3) / 2, rect.top + rect.height() / 2, paint);
                    canvas.drawText(String.valueOf(tradeItemList.get(i).getQuantity()), rect.centerX(), rect.top + rect.height() / 2, paint);
                }
        }
    }

    public List<TradeItem> getTradeItemList() {
        return tradeItemList;
    }

    /**
     * Unlike Player.setTradeItemList, this rebuilds the list instead of keeping the caller's. Only
     * quantities are taken over, and the argument needs at least 31 entries.
     */
    public void setTradeItemList(List<TradeItem> tradeItemList) {
        this.tradeItemList = new ArrayList<>();
        for (int i = 0; i < TradeItem.TRADEITEMS_TOTAL; i++) {
            this.tradeItemList.add(new TradeItem(tradeItemList.get(i).getQuantity(), i,
                    interFace.getIcon().getHitbox(), interFace.getItemsPerPage()));
        }
    }

    public int getCapacity() {
        return capacity;
    }

    public double getMovementSpeed() {
        return movementSpeed;
    }

    public double getWeightLimit() {
        return weightLimit;
    }

    public Icon getCaravanIcon() {
        return caravanIcon;
    }

    public CaravanInterface getCaravanInterface() {
        return interFace;
    }
}
