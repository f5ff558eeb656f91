/*
 * An immutable record of one dish: id, name, description, image, category and sub-category ids,
 * type, price, code and quantity. Every field has a getter and none has a setter, so the quantity
 * cannot change once the dish is built.
 */
package com.torritro.android.objects;

public class Dishes {

    private int dishItemId;
    private String dishName;
    private String dishDescription;
    private String dishImage;
    private int dishCategory;
    private int dishSubCategory;
    /**
     * A float, so prices such as 0.1 are not held exactly.
     */
    private float dishPrice;
    private int dishQuantity;
    private String dishType;
    private String dishCode;

    /**
     * The argument order is id, name, description, image, category, sub-category, type, price,
     * code, quantity; type and price come in the opposite order to the field declarations, so
     * callers must follow this order.
     */
    public Dishes(int id,String dishName, String dishDescription, String dishImage, int dishCategory,int dishSubCategory ,String dishType,float dishPrice, String dishCode,int dishQuantity){
        this.dishItemId=id;
        this.dishName = dishName;
        this.dishDescription = dishDescription;
        this.dishImage = dishImage;
        this.dishCategory = dishCategory;
        this.dishSubCategory = dishSubCategory;
        this.dishPrice=dishPrice;
        this.dishQuantity=dishQuantity;
        this.dishType=dishType;
        this.dishCode=dishCode;
    }

    public String getDishName() {
        return dishName;
    }

    public String getDishDescription() {
        return dishDescription;
    }

    public String getDishImage() {
        return dishImage;
    }

    public int getDishCategory() {
        return dishCategory;
    }

    public float getDishPrice() {
        return dishPrice;
    }

    public int getDishQuantity() {
        return dishQuantity;
    }

    public int getDishItemId() {
        return dishItemId;
    }

    public String getDishCode() {
        return dishCode;
    }

    public String getDishType() {
        return dishType;
    }

    public int getDishSubCategory() {
        return dishSubCategory;
    }
}
