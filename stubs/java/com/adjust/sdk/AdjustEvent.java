// Stand-in for the Adjust SDK's AdjustEvent: written from this app's calls; the real SDK is not served.
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;
    private double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public double getRevenue() {
        return revenue;
    }
}
