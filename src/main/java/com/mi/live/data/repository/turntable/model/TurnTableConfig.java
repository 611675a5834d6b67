/*
 * Holds the wheel's item list and returns that same list object, so edits show to every holder.
 */
package com.mi.live.data.repository.turntable.model;

import java.util.List;

public class TurnTableConfig {

    private final List<TurnTableItem> itemList;

    public TurnTableConfig(List<TurnTableItem> itemList) {
        this.itemList = itemList;
    }

    public List<TurnTableItem> getItemList() {
        return itemList;
    }
}
