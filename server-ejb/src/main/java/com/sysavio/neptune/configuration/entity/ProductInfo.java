/*
 * Holds product title and version from a property map, plus a license flag and a server time
 * display pattern that callers set after construction.
 */
package com.sysavio.neptune.configuration.entity;

import java.util.HashMap;
import java.util.Map;

public class ProductInfo implements IProductInfo {

    static public final String APPLICATION_TITLE_KEY = "product.title";
    static public final String APPLICATION_VERSION = "product.version";
    private Map<String, String> info = null;

    /**
     * Stays null until setLicenseValid is called, so isLicenseValid can return null.
     */
    private Boolean isLicenseValid;
    private String serverTimeDisplayPattern;

    /**
     * computeIfAbsent stores "" when the title is absent or mapped to null, so getProductTitle
     * never returns null. This writes into the caller's map, which must therefore accept writes.
     * The version is not defaulted and can be null.
     */
    public ProductInfo(Map<String, String> productInfo) {
        this.info = productInfo;
        this.info.computeIfAbsent(APPLICATION_TITLE_KEY, v -> "");
    }

    public ProductInfo() {
        this.info = new HashMap<String, String>();
        this.info.put(APPLICATION_TITLE_KEY, "");
        this.info.put(APPLICATION_VERSION, "");
    }

    public String getProductVersion() {
        return this.info.get(APPLICATION_VERSION);
    }

    public String getProductTitle() {
        return this.info.get(APPLICATION_TITLE_KEY);
    }

    public String getServerTimeDisplayPattern() {
        return serverTimeDisplayPattern;
    }

    public Boolean isLicenseValid() {
        return isLicenseValid;
    }

    public void setLicenseValid(Boolean isLicensevalid) {
        this.isLicenseValid = isLicensevalid;
    }

    public void setServerTimeDisplayPattern(String serverTimeDisplayPattern) {
        this.serverTimeDisplayPattern = serverTimeDisplayPattern;
    }

}
