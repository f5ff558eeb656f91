/*
 * An immutable menu entry pairing int name and icon values with a location string and a Fragment.
 * Each entry holds the same Fragment instance for its whole life rather than creating a new one.
 */
package com.torritro.android.objects;

import android.support.v4.app.Fragment;

public class MenuLists {
    private int menuName;
    private int menuIcon;
    private String menuLocation;
    private Fragment fragmentInstance;

    public MenuLists(int menuName, int menuIcon, String menuLocation, Fragment fragmentInstance) {
        this.menuName = menuName;
        this.menuIcon = menuIcon;
        this.menuLocation = menuLocation;
        this.fragmentInstance = fragmentInstance;
    }

    public int getMenuName() {
        return menuName;
    }

    public int getMenuIcon() {
        return menuIcon;
    }

    public String getMenuLocation() {
        return menuLocation;
    }

    public Fragment getFragmentInstance() {
        return fragmentInstance;
    }
}
