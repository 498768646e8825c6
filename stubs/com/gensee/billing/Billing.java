// Stand-in for the payment client (web pay and tips): every order is answered unpaid; only a
// test's own call to setPaidForTest may make it answer paid.
package com.gensee.billing;

import org.json.JSONException;
import org.json.JSONObject;

public final class Billing {
    private static volatile boolean paid;

    private Billing() {
    }

    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /** Answers an order with {"paid":false,"order":...}. */
    public static String pay(String order) {
        JSONObject resp = new JSONObject();
        try {
            resp.put("paid", paid);
            resp.put("order", order == null ? "" : order);
        } catch (JSONException e) {
            return "{\"paid\":false}";
        }
        return resp.toString();
    }
}
