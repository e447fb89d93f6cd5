// Stand-in for Play Billing's SkuDetailsResponseListener: not the real SDK; the callback for a product query.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
