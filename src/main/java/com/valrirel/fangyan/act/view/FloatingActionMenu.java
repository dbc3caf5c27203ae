package com.valrirel.fangyan.act.view;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of sub action items that a {@link MenuAnimationHandler} animates out and back.
 */
public class FloatingActionMenu {

    private List<Item> subActionItems = new ArrayList<Item>();

    public List<Item> getSubActionItems() {
        return subActionItems;
    }

    /**
     * One sub action: its view, and where it rests while the menu is open, relative to the menu.
     */
    public static class Item {
        public int x;
        public int y;
        public int width;
        public int height;
        public View view;

        public Item(View view, int width, int height) {
            this.view = view;
            this.width = width;
            this.height = height;
        }
    }
}
