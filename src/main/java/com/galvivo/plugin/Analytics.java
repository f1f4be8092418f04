/*
 * Maps plugin calls onto the com.galvivo.Analytics singleton. Each method reads named fields from
 * a JSON parameters object and forwards them. Methods that report a value build a response with
 * HivePlugin.createResponse, add one key named after the method, and return it as a string. The
 * rest return an empty string.
 */
package com.galvivo.plugin;

import java.util.Currency;
import java.util.Locale;

import org.json.JSONObject;

public class Analytics {
    private ICallEngine callEngine;

    public Analytics(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    /**
     * If the put throws, the exception is swallowed and the response is still returned without the
     * count.
     */
    public String getRemainAnalyticsLogCount(String callbackId, JSONObject parameters) {
        int count = com.galvivo.Analytics.INSTANCE.getRemainAnalyticsLogCount();
        JSONObject response = HivePlugin.createResponse(null, parameters);
        try {
            response.put("getRemainAnalyticsLogCount", count);
        } catch (Exception e) {
        }
        return response.toString();
    }

    public String sendAdRevenueEvent(String callbackId, JSONObject parameters) {
        // The parameters must contain an analyticsAdRevenue object, because the reads below
        // dereference it without a null check. Missing string fields become empty strings, and a
        // missing revenue becomes 0.0.
        JSONObject analyticsAdRevenue = parameters.optJSONObject("analyticsAdRevenue");
        double revenue = analyticsAdRevenue.optDouble("revenue", 0.0);
        String adPlatform = analyticsAdRevenue.optString("adPlatform");
        String adUnitId = analyticsAdRevenue.optString("adUnitId");
        String adType = analyticsAdRevenue.optString("adType");
        String adPlacement = analyticsAdRevenue.optString("adPlacement");
        String currencyName = analyticsAdRevenue.optString("currency", "USD");
        com.galvivo.Analytics.AnalyticsAdRevenue revenueData = new com.galvivo.Analytics.AnalyticsAdRevenue();
        revenueData.setRevenue(revenue);
        revenueData.setAdPlatform(adPlatform);
        revenueData.setAdUnitId(adUnitId);
        revenueData.setAdType(adType);
        revenueData.setAdPlacement(adPlacement);
        // Falls back to the US currency when the given code is not valid
        Currency currency = Currency.getInstance(Locale.US);
        // Currency.getInstance only accepts a known ISO 4217 code and throws otherwise, so "EUR"
        // yields EUR while "XYZ" keeps USD.
        try {
            currency = Currency.getInstance(currencyName);
        } catch (Exception e) {
        }
        // The value forwarded is always a valid three-letter code taken from the Currency object.
        revenueData.setCurrency(currency.getCurrencyCode());
        com.galvivo.Analytics.INSTANCE.sendAdRevenueEvent(revenueData);
        // No response object is returned, so the caller receives no result for this event.
        return "";
    }

    public String sendAnalyticsLog(String callbackId, JSONObject parameters) {
        // logData is null when absent and is passed on as is. The returned boolean is echoed under
        // the key sendAnalyticsLog.
        JSONObject log = parameters.optJSONObject("logData");
        boolean check = com.galvivo.Analytics.INSTANCE.sendAnalyticsLog(log);
        JSONObject response = HivePlugin.createResponse(null, parameters);
        try {
            response.put("sendAnalyticsLog", check);
        } catch (Exception e) {
        }
        return response.toString();
    }

    public String sendEvent(String callbackId, JSONObject parameters) {
        // A missing eventName becomes an empty string, which is forwarded unchanged.
        String eventName = parameters.optString("eventName");
        com.galvivo.Analytics.INSTANCE.sendEvent(eventName);
        return "";
    }

    public String sendUserEntryFunnelsLogs(String callbackId, JSONObject parameters) {
        String funnelTrack = parameters.optString("funnelTrack");
        String optionTag = parameters.optString("optionTag");
        com.galvivo.Analytics.INSTANCE.sendUserEntryFunnelsLogs(funnelTrack, optionTag);
        return "";
    }

    public String setEnableTracker(String callbackId, JSONObject parameters) {
        // Enum.valueOf needs the exact constant name. A missing or unknown trackingType makes it
        // throw IllegalArgumentException out of this method.
        com.galvivo.Analytics.TrackingType type = com.galvivo.Analytics.TrackingType.valueOf(parameters.optString("trackingType"));
        // optBoolean yields false when isEnable is absent, so a missing flag disables the tracker.
        boolean value = parameters.optBoolean("isEnable");
        com.galvivo.Analytics.INSTANCE.setEnableTracker(type, value);
        return "";
    }

    public String setEnableTrackerWithName(String callbackId, JSONObject parameters) {
        // The name is forwarded as plain text with no enum conversion, so an unknown name does not
        // throw here.
        String nameToString = parameters.optString("name");
        boolean value = parameters.optBoolean("isEnable");
        com.galvivo.Analytics.INSTANCE.setEnableTrackerWithName(nameToString, value);
        return "";
    }
}
