/*
 * Immutable description of one bottom-navigation entry. All five fields are final and set once in
 * the constructor, so a change means building a new NavItem.
 */
package com.valdelix.models;

/**
 * An entry of the bottom navigation menu: id, title, icon, shown and enabled.
 */
public class NavItem {
    private final int id;
    private final String title;
    private final int icon;
    private final boolean visible;
    private final boolean enabled;

    /**
     * No value is checked. Visible and enabled are stored independently, so an item can be shown
     * yet disabled.
     */
    public NavItem(int id, String title, int icon, boolean visible, boolean enabled) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.visible = visible;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
