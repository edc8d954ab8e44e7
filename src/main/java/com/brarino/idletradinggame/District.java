/*
 * Groups locations into numbered districts and gives a fixed travel time in minutes between any
 * two of them. Ids come from a static counter in construction order. minutesBetweenDistricts uses
 * those ids as row and column of a hard-coded table. Location.getClosestProducerInMinutes uses
 * this table to rank other districts that stock an item.
 */
package com.brarino.idletradinggame;

import java.util.List;

public class District {

    private String name;
    private int id;
    private List<Location> locationList;

    /**
     * Ids start at 1 and follow construction order. A new world resets the counter, so its ten
     * districts match the ten rows of the table below.
     */
    private static int counter = 1;

    public static void resetCounter() {
        counter = 1;
    }

    /**
     * The given list is kept by reference, so later changes to it show up in getLocationList.
     */
    public District(String name, List<Location> locationList) {
        this.name = name;

        this.locationList = locationList;

        // The id is taken before the counter advances, so the first district after resetCounter
        // gets id 1.
        id = counter;
        counter++;
    }

    /**
     * The table is symmetric, so argument order does not matter: 1→2 and 2→1 both give 56, and
     * 8→10 and 10→8 both give 71. Ids outside 1 to 10 match no branch or case and fall through to
     * 0.
     */
    public static int minutesBetweenDistricts(District first, District second) {

        // The check compares ids, not references. Two districts that share an id, such as ones
        // built without a counter reset, count as the same place and give 0.
        if (first.id == second.id)
            return 0;
        else if (first.id == 1) {
            // Each row leaves out its own id, since equal ids were already handled above.
            switch (second.id) {
                case 2:
                    return 56;
                case 3:
                    return 127;
                case 4:
                    return 90;
                case 5:
                    return 127;
                case 6:
                    return 144;
                case 7:
                    return 122;
                case 8:
                    return 156;
                case 9:
                    return 183;
                case 10:
                    return 203;
            }
        } else if (first.id == 2) {
            switch (second.id) {
                case 1:
                    return 56;
                case 3:
                    return 113;
                case 4:
                    return 76;
                case 5:
                    return 113;
                case 6:
                    return 88;
                case 7:
                    return 66;
                case 8:
                    return 100;
                case 9:
                    return 127;
                case 10:
                    return 148;
            }
        } else if (first.id == 3) {
            switch (second.id) {
                case 1:
                    return 127;
                case 2:
                    return 113;
                case 4:
                    // Trace: from district 3, the nearest others are 4 at 37 minutes and 5 at 60.
                    // From 4 the value is also 37.
                    return 37;
                case 5:
                    return 60;
                case 6:
                    return 201;
                case 7:
                    return 90;
                case 8:
                    return 136;
                case 9:
                    return 201;
                case 10:
                    return 198;
            }
        } else if (first.id == 4) {
            switch (second.id) {
                case 1:
                    return 90;
                case 2:
                    return 76;
                case 3:
                    return 37;
                case 5:
                    return 37;
                case 6:
                    return 164;
                case 7:
                    return 53;
                case 8:
                    return 98;
                case 9:
                    return 163;
                case 10:
                    return 159;
            }
        } else if (first.id == 5) {
            switch (second.id) {
                case 1:
                    return 127;
                case 2:
                    return 113;
                case 3:
                    return 60;
                case 4:
                    return 37;
                case 6:
                    return 201;
                case 7:
                    return 65;
                case 8:
                    return 104;
                case 9:
                    return 175;
                case 10:
                    return 175;
            }
        } else if (first.id == 6) {
            switch (second.id) {
                case 1:
                    return 144;
                case 2:
                    return 88;
                case 3:
                    return 201;
                case 4:
                    return 164;
                case 5:
                    return 201;
                case 7:
                    return 154;
                case 8:
                    return 160;
                case 9:
                    return 85;
                case 10:
                    return 156;
            }
        } else if (first.id == 7) {
            switch (second.id) {
                case 1:
                    return 122;
                case 2:
                    return 66;
                case 3:
                    return 90;
                case 4:
                    return 53;
                case 5:
                    return 65;
                case 6:
                    return 154;
                case 8:
                    return 45;
                case 9:
                    return 110;
                case 10:
                    return 107;
            }
        } else if (first.id == 8) {
            switch (second.id) {
                case 1:
                    return 156;
                case 2:
                    return 100;
                case 3:
                    return 136;
                case 4:
                    return 98;
                case 5:
                    return 104;
                case 6:
                    return 160;
                case 7:
                    return 45;
                case 9:
                    return 109;
                case 10:
                    return 71;
            }
        } else if (first.id == 9) {
            switch (second.id) {
                case 1:
                    return 183;
                case 2:
                    return 127;
                case 3:
                    return 201;
                case 4:
                    return 163;
                case 5:
                    return 175;
                case 6:
                    return 85;
                case 7:
                    return 110;
                case 8:
                    return 109;
                case 10:
                    return 105;
            }
        } else if (first.id == 10) {
            switch (second.id) {
                case 1:
                    return 203;
                case 2:
                    return 148;
                case 3:
                    return 198;
                case 4:
                    return 159;
                case 5:
                    return 175;
                case 6:
                    return 156;
                case 7:
                    return 107;
                case 8:
                    return 71;
                case 9:
                    return 105;
            }
        }
        // This is reached only when an id falls outside 1 to 10. Callers then get the same 0 as
        // for a single district, which getClosestProducerInMinutes would sort to the front of its
        // list.
        return 0;
    }

    /**
     * The id is one-based and is the key minutesBetweenDistricts looks up.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Location.getClosestProducerInMinutes walks this list to find which locations stock an item.
     */
    public List<Location> getLocationList() {
        return locationList;
    }

}
