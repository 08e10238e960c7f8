/*
 * Stand-in for the commerce SDK (com.calvitro.mobile.lib.*), outside code that cannot be had here:
 * only the members that the app calls, written from its callers.
 */
package com.calvitro.mobile.lib.commerce;

/** The store's settings, set by Offliner.setContext. */
public class Configuration {
    private String backendUrl;
    private String catalogId;
    private String catalog;
    private String catalogVersionId;
    private String catalogAuthority;
    private String catalogIdMainCategory;

    public String getBackendUrl() {
        return backendUrl;
    }

    public void setBackendUrl(String backendUrl) {
        this.backendUrl = backendUrl;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public void setCatalogVersionId(String catalogVersionId) {
        this.catalogVersionId = catalogVersionId;
    }

    public void setCatalogAuthority(String catalogAuthority) {
        this.catalogAuthority = catalogAuthority;
    }

    public void setCatalogIdMainCategory(String catalogIdMainCategory) {
        this.catalogIdMainCategory = catalogIdMainCategory;
    }
}
