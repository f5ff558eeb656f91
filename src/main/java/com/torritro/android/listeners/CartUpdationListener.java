package com.torritro.android.listeners;

/**
 * Reports a changed cart quantity together with the item's details.
 */
public interface CartUpdationListener {
    void updatedItemCount(String itemName,int itemCount,String itemType,String imageUrl,int itemPosition,int itemCategory,String itemCode);
}
