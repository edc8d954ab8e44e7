/*
 * Holds the player's name, money and one inventory entry per trade item id. It offers lookups and
 * updates by item id and a count of the items that fit on a given page.
 */
package com.brarino.idletradinggame;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Player {

    private List<TradeItem> tradeItemList;
    private String name;
    private float money;
    private static Random rnd = new Random();

    public Player(String name, Rect rect) {
        tradeItemList = new ArrayList<>();

        for (int i = 0; i < TradeItem.TRADEITEMS_TOTAL; i++) {
            // There is one entry per id, with zero stock. The same Rect object is passed to every
            // entry, with 8 items per page.
            tradeItemList.add(i, new TradeItem(0, i, rect, 8));
        }

        this.name = name;
        // The starting money ranges from 17500 up to, but not including, 20000.
        money = (float) (17500 + rnd.nextFloat() * 2500);
    }

    /**
     * Size 10 with 8 per page gives 8 for page 0, 10-16+8 = 2 for page 1, and 0 for page 2, since
     * 10-24 = -14 is at most -8.
     */
    public int getTradeItemsAtPage(int page, int itemsPerPage) {
        int size = 0;
        for (int i = 0; i < tradeItemList.size(); i++)
            size ++;
        if (size - (page + 1) * itemsPerPage > 0)
            return itemsPerPage;
        else if (size - (page + 1) * itemsPerPage <= - itemsPerPage)
            return 0;
        else
            return size - (page + 1) * itemsPerPage + itemsPerPage;
    }

    public List<TradeItem> getTradeItemList() { return tradeItemList; }

    /**
     * The list is stored as given, not rebuilt the way Caravan.setTradeItemList rebuilds its list.
     */
    public void setTradeItemList(List<TradeItem> tradeItemList) { this.tradeItemList = tradeItemList; }

    public int getQuantity(int id) {
        for (int i = 0; i < tradeItemList.size(); i++) {
            if (tradeItemList.get(i).getId() == id)
                return tradeItemList.get(i).getQuantity();
        }
        // -1 means no entry has this id. A stock of zero still returns 0.
        return -1;
    }

    public void setQuantity(int id, int newQuantity) {
        // Every entry with a matching id is updated, not only the first.
        for (int i = 0; i < tradeItemList.size(); i++) {
            if (id == tradeItemList.get(i).getId())
                tradeItemList.get(i).setQuantity(newQuantity);
        }
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getName() { return name; }
}
