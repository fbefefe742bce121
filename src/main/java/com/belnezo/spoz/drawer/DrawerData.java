/*
 * Unchanging pair of a drawable resource id and a label for one drawer menu row, marked
 * Serializable.
 */
package com.belnezo.spoz.drawer;

import java.io.Serializable;

class DrawerData implements Serializable {
    private int imageRes;
    private String itemName;

    DrawerData(int imageRes,String itemName) {
        this.imageRes=imageRes;
        this.itemName=itemName;
    }
    int getImageRes() {
        return imageRes;
    }

    String getItemName() {
        return itemName;
    }

}
