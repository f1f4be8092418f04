/*
 * Exposes in-app purchase operations to a game engine by turning engine calls (a method name, a
 * target object name and JSON parameters) into calls on com.galvivo.IAP.INSTANCE. executeNative is
 * the entry point: it dispatches by name on the recent activity's UI thread. Each operation
 * registers a callback that builds a response from the api result and the original parameters,
 * adds operation-specific fields, and sends the JSON text to targetObject through the shared
 * callEngine. No state is shared between calls besides that sink.
 */
package com.galvivo.plugin;

import android.util.Log;

import com.galvivo.HiveActivity;
import com.galvivo.IAP.IAPProduct;
import com.galvivo.IAP.IAPReceipt;
import com.galvivo.IAP.IAPType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges engine calls to com.galvivo.IAP. Every public method returns "" at once and delivers its
 * result later as a JSON string sent to targetObject through callEngine.
 */
public class IAP {
    /**
     * Sink for every asynchronous result; each callback passes the original targetObject and the
     * serialized JSON to it.
     */
    private ICallEngine callEngine;
    public IAP(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    /**
     * Converts a product to JSON with six fields; a null product yields an empty object. A failure
     * while adding a field is swallowed, so the object keeps only the fields already added.
     */
    private JSONObject IAPProductToJson(IAPProduct product) {
        JSONObject json = new JSONObject();
        if (product != null) {
            try {
                json.put("gamePid", product.getGamePid());
                json.put("marketPid", product.getMarketPid());
                json.put("currency", product.getCurrency());
                json.put("price", product.getPrice());
                json.put("displayPrice", product.getDisplayPrice());
                json.put("originalJson", product.getOriginalJson());
            } catch (Exception ignored) { }
        }
        return json;
    }

    /**
     * Entry point for engine calls; it returns "" without waiting for the dispatched operation to
     * run or deliver its result.
     */
    public String executeNative(String method, String targetObject, JSONObject jsonParam) {
        if((boolean)HiveActivity.INSTANCE.isActivityInitialized()==false){

            String LOG_TAG = "Plugin";

            // With no initialized activity nothing is dispatched, so targetObject never receives a
            // callback for this call.
            Log.e(LOG_TAG, "HiveActivity.getRecentActivity() == null");
            com.galvivo.Logger.INSTANCE.i(LOG_TAG, "HiveActivity.getRecentActivity() == null");
            return "";
        }

        // The named operation starts on the UI thread. If the caller is already on it,
        // runOnUiThread runs it at once, otherwise it is queued.
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A method name matching none of these branches does nothing, and no response is
                // sent.
                if ("initialize".equals(method)) {
                    initialize(targetObject, jsonParam);
                }
                else if ("getShopInfo".equals(method)) {
                    getShopInfo(targetObject, jsonParam);
                }
                else if ("purchaseReceipt".equals(method)) {
                    purchaseReceipt(targetObject, jsonParam);
                }
                else if ("restoreReceipt".equals(method)) {
                    restoreReceipt(targetObject, jsonParam);
                }
                else if ("showMarketSelection".equals(method)) {
                    showMarketSelection(targetObject, jsonParam);
                }
                else if ("getBalanceInfo".equals(method)) {
                    getBalanceInfo(targetObject, jsonParam);
                }
                else if ("showCharge".equals(method)) {
                    showCharge(targetObject, jsonParam);
                }
            }
        });
        return "";
    }

    public String getBalanceInfo(String targetObject, JSONObject jsonParam) {
        com.galvivo.IAP.INSTANCE.getBalanceInfo((api, balance) -> {
            // The response reuses jsonParam so the engine can match it to its request. balance is
            // added after it.
            JSONObject json = HivePlugin.createResponse(api, jsonParam);
            try { json.put("balance", balance); } catch (JSONException e) { }
            String resultJsonString = json.toString();
            callEngine.callEngine(targetObject, resultJsonString);
        });
        return "";
    }

    public String getShopInfo(String targetObject, JSONObject jsonParam) {
        // optString gives "" when "locationCode" is absent, so the lookup still runs with an empty
        // code.
        String locationCode = jsonParam.optString("locationCode");

        com.galvivo.IAP.INSTANCE.getShopInfo(locationCode, (api, iapShop, balance) -> {
            JSONObject json = HivePlugin.createResponse(api, jsonParam);
            try {
                // When no shop comes back, the response has no "iapShop" key at all, but "balance"
                // is still added.
                if (iapShop != null) {
                    JSONObject iapShopJson = new JSONObject();
                    iapShopJson.put("locationCode", iapShop.getLocationCode());
                    iapShopJson.put("shopId", iapShop.getShopId());
                    iapShopJson.put("shopType", iapShop.getShopType());
                    iapShopJson.put("badgeExist", iapShop.getBadgeExist());
                    iapShopJson.put("badgeImageUrl", iapShop.getBadgeImageUrl());
                    iapShopJson.put("originalJson", iapShop.getOriginalJson());

                    JSONArray productArrayJson = new JSONArray();
                    // Product order in "productList" follows getProductList, and null products
                    // become empty objects.
                    for (IAPProduct ent : iapShop.getProductList()) {
                        JSONObject entJson = IAPProductToJson(ent);
                        productArrayJson.put(entJson);
                    }
                    iapShopJson.put("productList", productArrayJson);
                    json.put("iapShop", iapShopJson);
                }

                // This shares the try with the shop fields, so a JSONException while building the
                // shop also leaves "balance" out.
                json.put("balance", balance);
            } catch (JSONException ignored) { }

            String resultJsonString = json.toString();
            callEngine.callEngine(targetObject, resultJsonString);
        });

        return "";
    }


    public String initialize(String targetObject, JSONObject jsonParam) {
        // The supported IAP types are reported as enum names. For example, a list of two types
        // becomes a two-string array.
        com.galvivo.IAP.INSTANCE.initialize((api, iapTypeList) -> {
            JSONObject json = HivePlugin.createResponse(api, jsonParam);
            JSONArray array = new JSONArray();
            // A null list still produces an empty "iapTypeList" array rather than omitting the
            // key.
            if (iapTypeList != null) {
                for (IAPType ent : iapTypeList) {
                    array.put(ent.name());
                }
            }
            try { json.put("iapTypeList", array); } catch (JSONException ignored) { }
            String resultJsonString = json.toString();
            callEngine.callEngine(targetObject, resultJsonString);
        });

        return "";
    }

    public String purchaseReceipt(String targetObject, JSONObject jsonParam) {
        String pid = jsonParam.optString("pid");
        String additionalInfo = jsonParam.optString("additionalInfo");

        // Missing "pid" or "additionalInfo" parameters are passed on as "".
        com.galvivo.IAP.INSTANCE.purchase(pid, additionalInfo, (api, receipt) -> {
            JSONObject json = HivePlugin.createResponse(api, jsonParam);
            try {
                JSONObject receiptJson = new JSONObject();
                // With no receipt the "iapReceipt" key is omitted. The product inside is
                // serialized by IAPProductToJson, so a null product shows as {}.
                if (receipt != null) {
                    receiptJson.put("product", IAPProductToJson(receipt.getProduct()));
                    receiptJson.put("iapTransactionId", receipt.getIapTransactionId());
                    receiptJson.put("additionalInfo", receipt.getAdditionalInfo());
                    json.put("iapReceipt", receiptJson);
                }
            } catch (JSONException ignored) { }

            String resultJsonString = json.toString();
            callEngine.callEngine(targetObject, resultJsonString);
        });

        return "";
    }


    public String restoreReceipt(String targetObject, JSONObject jsonParam) {
        com.galvivo.IAP.INSTANCE.restoreReceipt((api, receiptList) -> {
            JSONObject json = HivePlugin.createResponse(api, jsonParam);
            // A null list omits "receiptList", whereas an empty list sends an empty array.
            if (receiptList != null) {
                try {
                    JSONArray array = new JSONArray();

                    for (IAPReceipt ent : receiptList) {
                        JSONObject entJson = new JSONObject();
                        // Null receipts still add an empty object, so the array length always
                        // equals the list size. For example, three receipts with one null give
                        // three entries, one of them {}.
                        if (ent != null) {
                            entJson.put("product", IAPProductToJson(ent.getProduct()));
                            entJson.put("iapTransactionId", ent.getIapTransactionId());
                            entJson.put("additionalInfo", ent.getAdditionalInfo());
                        }

                        array.put(entJson);
                    }

                    json.put("receiptList", array);
                } catch (JSONException ignored) { }
            }
            String resultJsonString = json.toString();
            callEngine.callEngine(targetObject, resultJsonString);
        });

        return "";
    }


    public String showCharge(String targetObject, JSONObject jsonParam) {
        // Works like getBalanceInfo: the balance reported after the charge screen is added under
        // "balance".
        com.galvivo.IAP.INSTANCE.showCharge((api, balance) -> {
            JSONObject json = HivePlugin.createResponse(api, jsonParam);
            try { json.put("balance", balance); } catch (JSONException ignored) { }
            String resultJsonString = json.toString();
            callEngine.callEngine(targetObject, resultJsonString);
        });
        return "";
    }


    public String showMarketSelection(String targetObject, JSONObject jsonParam) {
        // Builds the same "iapTypeList" shape as initialize, with a null list giving an empty
        // array.
        com.galvivo.IAP.INSTANCE.showMarketSelection((api, iapTypeList) -> {
            JSONObject json = HivePlugin.createResponse(api, jsonParam);

            JSONArray array = new JSONArray();
            if (iapTypeList != null) {

                for (IAPType ent : iapTypeList) {
                    array.put(ent.name());
                }
            }
            try { json.put("iapTypeList", array); } catch (JSONException ignored) { }
            String resultJsonString = json.toString();
            callEngine.callEngine(targetObject, resultJsonString);
        });
        return "";
    }

}
