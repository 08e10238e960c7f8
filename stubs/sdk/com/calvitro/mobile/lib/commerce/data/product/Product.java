/*
 * Stand-in for the commerce SDK (com.calvitro.mobile.lib.*), outside code that cannot be had here:
 * only the members that the app calls, written from its callers.
 */
package com.calvitro.mobile.lib.commerce.data.product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A catalogue product; Serializable, as it travels in an intent extra. */
public class Product implements Serializable {
    private String code;
    private String name;
    private String description;
    private List<Image> images = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    /** The url of the "thumbnail" image, or null when the product has none. */
    public String getImageThumbnailUrl() {
        for (Image image : images) {
            if ("thumbnail".equals(image.getFormat())) {
                return image.getUrl();
            }
        }
        return null;
    }
}
