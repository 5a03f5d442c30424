/*
 * Item kinds; LicenseManager handles Product, Asset, App, Channel and Feature and rejects the
 * rest.
 */
package com.lormeno.twintv.data2.handlers;

public enum ItemType {
    Asset,
    Channel,
    Feature,
    App,
    Product,
    Event,
    Skin,
    Package,
    Coupon
}
