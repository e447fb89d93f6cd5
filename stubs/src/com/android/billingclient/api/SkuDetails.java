// Stand-in for Play Billing's SkuDetails: not the real SDK; empty, since the stand-in billing client never offers a product.
package com.android.billingclient.api;

/**
 * Unlike Play Billing, which has a JSON constructor and getters such as getSku, this class has
 * neither.
 */
public class SkuDetails {
}
