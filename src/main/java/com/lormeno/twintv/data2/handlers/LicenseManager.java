/*
 * Decides whether an item may be played, using a ContentCache that maps item or product ids to
 * Boolean license flags filled from the IM service through IViewHandler. checkLicense first loads
 * the flags its mode needs. That is either one subscriber-wide list from fetchLicenses or per-id
 * requests made by fetchItemLicense through checkItemLicense. getLicenseStatus then turns the
 * cached flags into ok or noLicense. When checkLicense may not fetch and data is missing, it
 * returns null; resolveLicense then reruns the check with fetching allowed on a LicenseTask and
 * waits for it. setMode must run before any check, since it creates the cache.
 */
package com.lormeno.twintv.data2.handlers;

import android.util.Log;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.ContentItem3;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.model.Bundle2;
import com.lormeno.twintv.data2.model.Product;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.util.ContentCache;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public final class LicenseManager {
    /**
     * One of the LicenseMode constants; an unknown value makes checkLicense return null.
     */
    private int mode;
    private ContentCache cache;
    final IViewHandler viewHandler;
    private Object lock;
    /**
     * Start time in ms of the last subscriber-list request; setMode zeroes it, so the next
     * fetching call sends a request.
     */
    private Long lastFetchTime;
    /**
     * Window in ms in which fetchLicenses sends nothing; it comes from the response code, or from
     * defaultTtl when that code is zero or the request fails.
     */
    private int cacheTtl;
    private int defaultTtl;

    public LicenseManager(IViewHandler iViewHandler) {
        this.viewHandler = iViewHandler;
        this.lock = new Object();
        this.lastFetchTime = Long.valueOf(0);
        this.cacheTtl = 0;
        this.defaultTtl = 3600000;
    }

    /**
     * Fetches the subscriber list if the window has run out, whatever the mode, then returns the
     * cache's full set.
     */
    public final Set getCachedKeys() {
        fetchLicenses(true);
        return this.cache.getAll();
    }

    /**
     * Tries a check without network first. Only a null result makes the caller block on a
     * LicenseTask that may fetch; if that task is interrupted or fails, the result stays
     * noLicense.
     */
    EntitlementResult resolveLicense(Object obj, ItemType itemType) {
        EntitlementResult checkLicense = checkLicense(obj, itemType, false);
        if (checkLicense == null) {
            checkLicense = EntitlementResult.noLicense;
            try {
                checkLicense = (EntitlementResult) new LicenseTask(this, obj, itemType).execute((Object[]) null).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e2) {
                e2.printStackTrace();
            }
        }
        return checkLicense;
    }

    /**
     * The flag z allows network requests; with z false the method reads only cached data and
     * returns null when something it needs is missing.
     */
    final EntitlementResult checkLicense(Object obj, ItemType itemType, boolean z) {
        IViewHandler.checkHotWorld(this.viewHandler);
        EntitlementResult entitlementResult;
        switch (this.mode) {
            case LicenseMode.NONE:
                entitlementResult = EntitlementResult.ok;
                break;
            case LicenseMode.SUBSCRIBER:
                // fetchLicenses(false) returns false without looking at the cache, so a
                // non-fetching check in this mode always yields null and goes through LicenseTask.
                entitlementResult = fetchLicenses(z) ? getLicenseStatus(obj, itemType) : null;
                break;
            case LicenseMode.SUBSCRIBER_LIST:
                entitlementResult = fetchLicenses(z) ? getLicenseStatus(obj, itemType) : null;
                break;
            case LicenseMode.PER_ITEM:
                // Loads the flag only for the item's own id, not for its products.
                entitlementResult = checkItemLicense(obj, itemType, z) ? getLicenseStatus(obj, itemType) : null;
                break;
            case LicenseMode.PER_PRODUCT: {
                // Every product behind the item must have a known license state
                boolean z2;
                // Products and Assets use the subscriber list, while Apps, Channels and Features
                // check each attached product by id. Because && short-circuits, once one product
                // is uncached the remaining ones are neither checked nor fetched; with z true,
                // checkItemLicense always returns true, so every product is fetched.
                switch (itemType) {
                    case Product:
                    case Asset:
                        z2 = fetchLicenses(z);
                        break;
                    case App:
                        z2 = true;
                        for (Product product : (List<Product>) ((ContentItem3) obj).getAttachments()) {
                            z2 = z2 && checkItemLicense(product, ItemType.Product, z);
                        }
                        break;
                    case Channel:
                        z2 = true;
                        for (Product product : (List<Product>) ((Channel) obj).getProducts()) {
                            z2 = z2 && checkItemLicense(product, ItemType.Product, z);
                        }
                        break;
                    case Feature: {
                        // A Feature holds Bundle2 items, and the products of each one are checked.
                        Iterator iterator = ((Bundle2) obj).getItems().iterator();
                        z2 = true;
                        while (iterator.hasNext()) {
                            for (Product product : (List<Product>) ((Bundle2) iterator.next()).getProducts()) {
                                z2 = z2 && checkItemLicense(product, ItemType.Product, z);
                            }
                        }
                        break;
                    }
                    default:
                        // Any other type, such as Event or Coupon, throws here.
                        throw new RuntimeException();
                }
                // Example: a Channel with p1 cached and p2 missing, with z false, gives true for
                // p1 and false for p2, so the result is null.
                entitlementResult = z2 ? getLicenseStatus(obj, itemType) : null;
                break;
            }
            default:
                entitlementResult = null;
                break;
        }
        return entitlementResult;
    }

    /**
     * Unlike BookmarkManager.setMode, this keeps cacheTtl; the zeroed start time still makes the
     * next fetching call send a request.
     */
    public final void setMode(int i) {
        this.cache = new ContentCache();
        this.mode = i;
        this.lastFetchTime = Long.valueOf(0);
    }

    public final void reset() {
        setMode(this.mode);
    }

    /**
     * Takes the id from a ContentItem2 or a Bundle2, and null otherwise. Returns true when the id
     * is cached or was just fetched, even if that fetch failed, because fetchItemLicense caches a
     * false flag on failure.
     */
    private synchronized boolean checkItemLicense(Object obj, ItemType itemType, boolean z) {
        boolean z2;
        String id;
        if (obj instanceof ContentItem2) {
            id = ((ContentItem2) obj).getId();
        } else {
            id = null;
        }
        if (obj instanceof Bundle2) {
            id = ((Bundle2) obj).getId();
        }
        if (this.cache.containsKey(id)) {
            z2 = true;
        } else if (z) {
            fetchItemLicense(id, itemType);
            z2 = true;
        } else {
            z2 = false;
        }
        return z2;
    }

    /**
     * A missing flag counts as unlicensed. Products and Assets read their own id, and an Asset is
     * also licensed through any of its products; Channels, Features and Apps need at least one
     * licensed product.
     */
    private EntitlementResult getLicenseStatus(Object obj, ItemType itemType) {
        EntitlementResult entitlementResult = null;
        Boolean valueOf = Boolean.valueOf(false);
        switch (itemType) {
            case Product:
                Boolean bool = (Boolean) this.cache.get(((Product) obj).getId());
                if (bool == null) {
                    valueOf = false;
                } else {
                    valueOf = bool;
                }
                if (valueOf.booleanValue()) {
                    entitlementResult = EntitlementResult.ok;
                } else {
                    entitlementResult = EntitlementResult.noLicense;
                }
                return entitlementResult;
            case Channel:
                if (anyLicensed(((Channel) obj).getProducts())) {
                    entitlementResult = EntitlementResult.ok;
                } else {
                    entitlementResult = EntitlementResult.noLicense;
                }
                return entitlementResult;
            case Asset:
                Boolean bool2 = (Boolean) this.cache.get(((Asset) obj).getId());
                if (bool2 == null) {
                    valueOf = false;
                } else {
                    valueOf = bool2;
                }
                if (valueOf.booleanValue() || anyLicensed(((Asset) obj).getProducts())) {
                    entitlementResult = EntitlementResult.ok;
                } else {
                    entitlementResult = EntitlementResult.noLicense;
                }
                return entitlementResult;
            case Feature:
                boolean z = false;
                // Stops at the first bundle that has a licensed product; a Feature with no bundles
                // stays noLicense.
                for (Bundle2 bundle : (List<Bundle2>) ((Bundle2) obj).getItems()) {
                    z = anyLicensed(bundle.getProducts());
                    if (z) {
                        break;
                    }
                }
                if (z) {
                    entitlementResult = EntitlementResult.ok;
                } else {
                    entitlementResult = EntitlementResult.noLicense;
                }
                return entitlementResult;
            case App:
                if (anyLicensed(((ContentItem3) obj).getAttachments())) {
                    entitlementResult = EntitlementResult.ok;
                } else {
                    entitlementResult = EntitlementResult.noLicense;
                }
                return entitlementResult;
            default:
                return EntitlementResult.noLicense;
        }
    }

    /**
     * True when any non-null product in the list has a true flag; after the first match the cache
     * is no longer read. An empty list, or one holding only nulls, gives false.
     */
    private boolean anyLicensed(List list) {
        boolean booleanValue = false;
        for (Product product : (List<Product>) list) {
            if (product != null) {
                if (!booleanValue) {
                    Boolean bool = (Boolean) this.cache.get(product.getId());
                    if (bool == null) {
                        bool = false;
                    }
                    if (!bool.booleanValue()) {
                        continue;
                    }
                }
                booleanValue = true;
            }
        }
        return booleanValue;
    }

    /**
     * With z false it returns false and sends nothing; with z true it returns true whether it
     * fetched, skipped inside the window or failed.
     */
    private synchronized boolean fetchLicenses(boolean z) {
        boolean z2;
        synchronized (this.lock) {
            z2 = false;
            if (z) {
                if (System.currentTimeMillis() - this.lastFetchTime.longValue() > ((long) this.cacheTtl)) {
                    // Set before the request, so even a failed request holds back retries until
                    // the window passes.
                    this.lastFetchTime = Long.valueOf(System.currentTimeMillis());
                    try {
                        String connectionType;
                        int i;
                        String str;
                        String str2;
                        String imRootOperator = IViewHandler.getIMRootOperator(Preferences.getString("iview.im_root_http", null), "License");
                        // The connection type string is chosen from AppHelper's mobile and Wi-Fi
                        // checks, and it is sent only when geo blocking is on.
                        if (AppHelper.isMobileConnected()) {
                            connectionType = "Web";
                        } else {
                            if (AppHelper.isWifiConnected()) {
                                str2 = "WiFi";
                            } else {
                                str2 = "Mobile";
                            }
                            connectionType = str2;
                        }
                        int parseInt;
                        ImProperties imProperties;
                        String property;
                        StringBuilder append = new StringBuilder().append(imRootOperator).append("?ACTION=getLicensesOfSubscriber");
                        // The client IP is sent only when geo blocking is on and an address is
                        // known; the connection type needs only geo blocking.
                        if (!this.viewHandler.geoBlockingEnabled || this.viewHandler.clientIpAddress == null) {
                            str2 = "";
                        } else {
                            str2 = "&currentLocationIpAddress=" + this.viewHandler.clientIpAddress;
                        }
                        StringBuilder append2 = append.append(str2);
                        if (this.viewHandler.geoBlockingEnabled) {
                            str = "&currentLocationConnectionType=" + connectionType;
                        } else {
                            str = "";
                        }
                        String signRequest = IViewHandler.appendHotCatalogParams(append2.append(str).append("&CONTENT_READ_KEY=").append(this.viewHandler.contentReadKey).toString());
                        ImResponse parseImResponse = IViewHandler.sendRequest(this.viewHandler, signRequest);
                        // The response code becomes both the fetch window and the lifetime of each
                        // entry; a non-numeric code throws into the catch and caches nothing.
                        parseInt = Integer.parseInt(parseImResponse.resultCode);
                        if (parseInt == 0) {
                            parseInt = this.defaultTtl;
                        }
                        this.cacheTtl = parseInt;
                        i = 0;
                        while (i < parseImResponse.items.size()) {
                            imProperties = (ImProperties) parseImResponse.items.get(i);
                            connectionType = imProperties.attributes.getProperty("productId");
                            // An entry is keyed by the trimmed productId, or by the trimmed id
                            // when productId is missing or blank; a missing id throws and ends the
                            // loop.
                            if (connectionType == null || connectionType.trim().length() <= 0) {
                                property = imProperties.attributes.getProperty("id");
                                this.cache.put(property.trim(), Boolean.valueOf(true), parseInt);
                            } else {
                                this.cache.put(connectionType.trim(), Boolean.valueOf(true), parseInt);
                            }
                            i++;
                        }
                    } catch (Exception e) {
                        this.cacheTtl = this.defaultTtl;
                        e.printStackTrace();
                    }
                }
                z2 = true;
            }
        }
        return z2;
    }

    /**
     * Queries the license for one id and caches a flag in every outcome: true when the response
     * lists any item, false when it lists none or the request fails. The return value tells
     * whether items came back, and checkItemLicense ignores it.
     */
    private boolean fetchItemLicense(String str, ItemType itemType) {
        boolean z = false;
        try {
            String imRootOperator = IViewHandler.getIMRootOperator(Preferences.getString("iview.im_root_http", null), "License");
            // Products are queried by productId and everything else by itemId; the item type is
            // sent as its enum name.
            String idParam = itemType == ItemType.Product ? "productId" : "itemId";
            String connectionType = AppHelper.isMobileConnected() ? "Web" : AppHelper.isWifiConnected() ? "WiFi" : "Mobile";
            String signRequest = IViewHandler.appendHotCatalogParams(new StringBuilder().append(imRootOperator)
                    .append("?ACTION=getLicensesForItem&").append(idParam).append("=").append(str).append("&itemType=")
                    .append(itemType)
                    .append(this.viewHandler.geoBlockingEnabled && this.viewHandler.clientIpAddress != null ? "&currentLocationIpAddress=" + this.viewHandler.clientIpAddress : "")
                    .append(this.viewHandler.geoBlockingEnabled ? "&currentLocationConnectionType=" + connectionType : "")
                    .append("&CONTENT_READ_KEY=").append(this.viewHandler.contentReadKey).toString());
            ImResponse parseImResponse = IViewHandler.sendRequest(this.viewHandler, signRequest);
            int parseInt = Integer.parseInt(parseImResponse.resultCode);
            if (parseInt == 0) {
                parseInt = this.defaultTtl;
            }
            z = false;
            for (int i = 0; i < parseImResponse.items.size(); i++) {
                z = true;
                ((ImProperties) parseImResponse.items.get(i)).attributes.getProperty("productId");
                // Every listed item stores the same true flag under the queried id, so the loop
                // leaves a single entry.
                this.cache.put(str, Boolean.valueOf(true), parseInt);
            }
            if (parseImResponse.items.size() == 0) {
                this.cache.put(str, Boolean.valueOf(false), parseInt);
            }
        } catch (HandlerException e) {
            // Unknown item: cache "no rights" for a period that grows on each retry
            int i2 = this.cache.getRemainingTtl(str);
            // The steps are: no entry (-1) gives 1 minute; time left under 5, 10 or 30 minutes is
            // raised to that step; 30 minutes or more keeps the time left. Example: a retry with
            // 200000 ms left caches false for 300000 ms.
            if (i2 == -1) {
                i2 = 60000;
            } else if (i2 < 300000) {
                i2 = 300000;
            } else if (i2 < 600000) {
                i2 = 600000;
            } else if (i2 < 1800000) {
                i2 = 1800000;
            }
            this.cache.put(str, Boolean.valueOf(false), i2);
            Log.w("TWINTV", "Item doesn't exist in IM --> caching no rights for [" + str + "] for [" + i2 + "] milliseconds");
            e.printStackTrace();
        } catch (Exception e2) {
            // Any other failure, such as a non-numeric code, caches no rights for five minutes.
            this.cache.put(str, Boolean.valueOf(false), 300000);
            e2.printStackTrace();
        }
        return z;
    }
}
