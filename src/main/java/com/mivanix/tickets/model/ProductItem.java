/*
 * Holds a product's id, title and price, as read from the product list, without change.
 */
package com.mivanix.tickets.model;

/** A bump package that the backend sells. */
public class ProductItem {
    private final int id;
    private final String title;
    /**
     * The price stays text, as the backend sends it, so formatPrice can group its digits.
     */
    private final String price;

    public ProductItem(int id, String title, String price) {
        this.id = id;
        this.title = title;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
