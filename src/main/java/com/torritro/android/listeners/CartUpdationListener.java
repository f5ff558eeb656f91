/*
 * Receives a dish's new quantity along with its name, price, category ids and model.
 */
package com.torritro.android.listeners;

public interface CartUpdationListener {
    void updatedItemCount(String dishId,int dishQuantity,String dishName,String dishPrice,int categoryId,int subCategoryId,String dishModel);
}
