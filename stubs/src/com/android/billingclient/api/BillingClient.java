// Stand-in for Play Billing's BillingClient: not the real SDK; nothing is offered or bought, every query answers OK with no products.
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
    }

    private BillingClient() {
    }

    /**
     * The context is ignored and no connection is set up, unlike the real client.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Answers on the caller's thread, before returning. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        listener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
    }

    public static class Builder {
        private Builder() {
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
