/*
 * Asks Google Play Billing for the details of one in-app product and passes the reply to a
 * caller's listener. The constructor builds the BillingClient from the given Context.
 * querySkuDetails then builds a request that lists only that product id, typed as an in-app item,
 * and relays the response code and detail list unchanged through an inner listener.
 */
package com.welsatro.loadsheddingnotifier;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper
{
    private final Context context;
    /**
     * The only product id this helper asks about; querySkuDetails always sends a one-element list
     * holding it.
     */
    private final static String sku = "com.welsatro.loadsheddingnotifier.adfree";
    private boolean queried = false;
    private BillingClient billingClient;

    public void querySkuDetails(final SkuDetailsResponseListener listener)
    {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");

        // The anonymous listener only relays the callback, and the reply comes back
        // asynchronously, so callers must read results in their listener rather than after
        // querySkuDetails returns.
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList)
            {
                listener.onSkuDetailsResponse(responseCode, skuDetailsList);
            }
        });

    }

    public BillingHelper(Context context)
    {
        this.context = context;
        billingClient = BillingClient.newBuilder(context).build();
    }

    public void onConnected()
    {
    }
}
