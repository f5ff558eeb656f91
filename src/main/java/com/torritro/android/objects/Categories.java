/*
 * An immutable holder of a category's name, integer position and image string. All three are set
 * once in the constructor and read through getters, with no setters.
 */
package com.torritro.android.objects;

public class Categories {
    private String categoryName;
    private int position;
    private String categoryImage;

    public Categories(String categoryName, int position, String categoryImage) {
        this.categoryName = categoryName;
        this.position = position;
        this.categoryImage = categoryImage;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getPosition() {
        return position;
    }

    public String getCategoryImage() {
        return categoryImage;
    }
}
