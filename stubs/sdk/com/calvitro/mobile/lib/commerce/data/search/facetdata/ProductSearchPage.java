/*
 * Stand-in for the commerce SDK (com.calvitro.mobile.lib.*), outside code that cannot be had here:
 * only the members that the app calls, written from its callers.
 */
package com.calvitro.mobile.lib.commerce.data.search.facetdata;

import com.calvitro.mobile.lib.commerce.data.product.Product;

import java.util.List;

/** One page of a product search. */
public class ProductSearchPage {
    private final List<Product> products;

    public ProductSearchPage(List<Product> products) {
        this.products = products;
    }

    public List<Product> getProducts() {
        return products;
    }
}
