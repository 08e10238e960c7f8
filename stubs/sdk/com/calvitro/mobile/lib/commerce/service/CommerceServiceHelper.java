/*
 * Stand-in for the commerce SDK (com.calvitro.mobile.lib.*), outside code that cannot be had here:
 * only the members that the app calls, written from its callers.
 */
package com.calvitro.mobile.lib.commerce.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.calvitro.mobile.lib.commerce.Configuration;
import com.calvitro.mobile.lib.commerce.data.error.ErrorList;
import com.calvitro.mobile.lib.commerce.data.product.Image;
import com.calvitro.mobile.lib.commerce.data.product.Product;
import com.calvitro.mobile.lib.commerce.data.search.facetdata.ProductSearchPage;
import com.calvitro.mobile.lib.commerce.query.QueryProduct;
import com.calvitro.mobile.lib.commerce.query.QueryProducts;
import com.calvitro.mobile.lib.commerce.response.ResponseReceiver;
import com.calvitro.mobile.lib.http.converter.DataConverter;
import com.calvitro.mobile.lib.http.listener.OnRequestListener;
import com.calvitro.mobile.lib.http.manager.PersistenceManager;
import com.calvitro.mobile.lib.http.response.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Talks to the store's REST API ({backendUrl}/rest/v2/{catalog}/...) over HTTPS, off the main
 * thread; results and the listener's after-calls come back on the main thread.
 */
public class CommerceServiceHelper {
    private static final ExecutorService REQUESTS = Executors.newCachedThreadPool();

    private final Configuration configuration;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private SSLSocketFactory socketFactory;
    private HostnameVerifier hostnameVerifier;

    /** A body that a request's answer is turned into. */
    private interface Parser<T> {
        T parse(byte[] body) throws Exception;
    }

    public CommerceServiceHelper(Context context, Configuration configuration, PersistenceManager persistenceManager,
                                 DataConverter converter, boolean debugModeEnabled) {
        this.configuration = configuration;
    }

    public CommerceServiceHelper(Context context, Configuration configuration, SSLSocketFactory factory,
                                 HostnameVerifier verifier, boolean debugModeEnabled) {
        this(context, configuration, (PersistenceManager) null, null, debugModeEnabled);
        this.socketFactory = factory;
        this.hostnameVerifier = verifier;
    }

    public void getProducts(ResponseReceiver<ProductSearchPage> receiver, String requestId, QueryProducts query,
                            boolean useCache, String cacheKey, OnRequestListener listener) {
        String text = query.getQuery() == null ? "" : query.getQuery();
        request("/rest/v2/" + configuration.getCatalog() + "/products/search?fields=FULL&query="
                + URLEncoder.encode(text, StandardCharsets.UTF_8), receiver, listener, body -> {
            JSONArray array = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("products");
            List<Product> products = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                products.add(product(array.getJSONObject(i)));
            }
            return new ProductSearchPage(products);
        });
    }

    public void getProduct(ResponseReceiver<Product> receiver, String requestId, QueryProduct query,
                           boolean useCache, String cacheKey, OnRequestListener listener) {
        request("/rest/v2/" + configuration.getCatalog() + "/products/" + URLEncoder.encode(query.getCode(), StandardCharsets.UTF_8),
                receiver, listener, body -> product(new JSONObject(new String(body, StandardCharsets.UTF_8))));
    }

    /** Fetches {backendUrl}{url} and shows it in imageView; a failed load leaves the view as it is. */
    public void loadImage(String url, String key, ImageView imageView, int width, int height, boolean useCache,
                          OnRequestListener listener, boolean fade) {
        listener.beforeRequest();
        REQUESTS.execute(() -> {
            Bitmap bitmap = null;
            try {
                byte[] bytes = fetch(url);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap loaded = bitmap;
            mainThread.post(() -> {
                listener.afterRequestBeforeResponse();
                if (loaded != null) {
                    imageView.setImageBitmap(loaded);
                }
                listener.afterRequest(loaded != null);
            });
        });
    }

    private <T> void request(String path, ResponseReceiver<T> receiver, OnRequestListener listener, Parser<T> parser) {
        listener.beforeRequest();
        REQUESTS.execute(() -> {
            T data = null;
            String error = null;
            try {
                data = parser.parse(fetch(path));
            } catch (Exception e) {
                error = e.toString();
            }
            T result = data;
            String failure = error;
            mainThread.post(() -> {
                listener.afterRequestBeforeResponse();
                if (failure == null) {
                    receiver.onResponse(new Response<>(result));
                } else {
                    receiver.onError(new Response<>(new ErrorList(failure)));
                }
                listener.afterRequest(failure == null);
            });
        });
    }

    private byte[] fetch(String path) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(configuration.getBackendUrl() + path).openConnection();
        if (socketFactory != null) {
            connection.setSSLSocketFactory(socketFactory);
        }
        if (hostnameVerifier != null) {
            connection.setHostnameVerifier(hostnameVerifier);
        }
        try {
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static Product product(JSONObject json) throws Exception {
        Product product = new Product();
        product.setCode(json.getString("code"));
        product.setName(json.optString("name"));
        product.setDescription(json.optString("description"));
        JSONArray images = json.optJSONArray("images");
        List<Image> list = new ArrayList<>();
        for (int i = 0; images != null && i < images.length(); i++) {
            list.add(new Image(images.getJSONObject(i).getString("format"), images.getJSONObject(i).getString("url")));
        }
        product.setImages(list);
        return product;
    }
}
