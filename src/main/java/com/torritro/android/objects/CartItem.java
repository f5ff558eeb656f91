/*
 * An immutable cart line holding a dish id, name and count, all kept as strings. The constructor
 * sets every field and only getters are exposed, so a changed count needs a new instance.
 */
package com.torritro.android.objects;

public class CartItem {

    private String dishId;
    private String dishName;
    private String dishCount;

    public CartItem(String dishId, String dishName, String dishCount) {
        this.dishId = dishId;
        this.dishName = dishName;
        this.dishCount = dishCount;
    }

    public String getDishId() {
        return dishId;
    }

    public String getDishName() {
        return dishName;
    }

    public String getDishCount() {
        return dishCount;
    }
}
