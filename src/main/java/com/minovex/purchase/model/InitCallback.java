/*
 * Contract for the app's product catalogue, split into subscription and one-time SKU names.
 */
package com.minovex.purchase.model;

import java.util.List;

/**
 * Supplies the SKU names the app sells, read once by SkuManager at init. Either list may be null.
 */
public interface InitCallback {

    List<String> getSubscribeSkuList();

    List<String> getInAppSkuList();
}
