/*
 * Stand-in for the commerce SDK (com.calvitro.mobile.lib.*), outside code that cannot be had here:
 * only the members that the app calls, written from its callers.
 */
package com.calvitro.mobile.lib.b2c.service;

import android.widget.ImageView;

import com.calvitro.mobile.lib.commerce.data.product.Product;
import com.calvitro.mobile.lib.commerce.data.search.facetdata.ProductSearchPage;
import com.calvitro.mobile.lib.commerce.query.QueryProduct;
import com.calvitro.mobile.lib.commerce.query.QueryProducts;
import com.calvitro.mobile.lib.commerce.response.ResponseReceiver;
import com.calvitro.mobile.lib.http.listener.OnRequestListener;

/** The store backend's calls that the app makes. */
public interface B2CContentServiceHelper {
    void getProducts(ResponseReceiver<ProductSearchPage> receiver, String requestId, QueryProducts query,
                     boolean useCache, String cacheKey, OnRequestListener listener);

    void getProduct(ResponseReceiver<Product> receiver, String requestId, QueryProduct query,
                    boolean useCache, String cacheKey, OnRequestListener listener);

    void loadImage(String url, String key, ImageView imageView, int width, int height, boolean useCache,
                   OnRequestListener listener, boolean fade);
}
