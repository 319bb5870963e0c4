/*
 * Holds one brand string, read and replaced through its getter and setter.
 */
package com.braremex.widget.sortlistview;

public class CountryBean {
    private String Brand;

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String Brand) {
        this.Brand = Brand;
    }


}
