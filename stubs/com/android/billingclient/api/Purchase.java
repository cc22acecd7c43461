// Stand-in for Google Play Billing (not served here): a purchase, as its JSON receipt from the store.
package com.android.billingclient.api;

public class Purchase {
    private final String originalJson;

    /**
     * Play Billing's constructor also takes a signature and parses this JSON; this stub stores it
     * unparsed.
     */
    public Purchase(String originalJson) {
        this.originalJson = originalJson;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
