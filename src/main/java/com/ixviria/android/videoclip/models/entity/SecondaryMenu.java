package com.ixviria.android.videoclip.models.entity;

/**
 * A named child item of a filter group.
 */
public class SecondaryMenu {
    public String name;

    public SecondaryMenu(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
