/*
 * A prize with a fixed name and custom flag, plus a customText that starts as null.
 */
package com.mi.live.data.repository.turntable.model;

/**
 * One prize on the wheel. A custom item shows the text the host typed instead of its name.
 */
public class TurnTableItem {

    private final String name;
    private final boolean custom;
    /**
     * The only mutable field; a view that reads a custom item's label sees a change here on its
     * next redraw.
     */
    private String customText;

    public TurnTableItem(String name, boolean custom) {
        this.name = name;
        this.custom = custom;
    }

    public String getName() {
        return name;
    }

    public boolean isCustom() {
        return custom;
    }

    public String getCustomText() {
        return customText;
    }

    public void setCustomText(String customText) {
        this.customText = customText;
    }
}
