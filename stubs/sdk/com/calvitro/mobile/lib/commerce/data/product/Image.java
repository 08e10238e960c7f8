/*
 * Stand-in for the commerce SDK (com.calvitro.mobile.lib.*), outside code that cannot be had here:
 * only the members that the app calls, written from its callers.
 */
package com.calvitro.mobile.lib.commerce.data.product;

import java.io.Serializable;

/** One image of a product: its format ("product", "thumbnail") and its url on the store. */
public class Image implements Serializable {
    private final String format;
    private final String url;

    public Image(String format, String url) {
        this.format = format;
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }
}
