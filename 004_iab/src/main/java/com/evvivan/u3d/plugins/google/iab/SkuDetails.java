/*
 * Parses one SKU details JSON object into its product id, type, price, title and description, and
 * keeps the raw text for toString.
 */
package com.evvivan.u3d.plugins.google.iab;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

class SkuDetails implements Serializable {
	private static final long serialVersionUID = 3803081987530503609L;
	String description;
    String productId;
    String json;
    String price;
    String title;
    String type;

    public SkuDetails(String skuDetailsJson) throws JSONException {
        this.json = skuDetailsJson;
        // Malformed JSON throws JSONException here, so no half-filled object is built. Missing
        // keys become empty strings through optString rather than null.
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public String getProductId() {
        return this.productId;
    }

    public String getType() {
        return this.type;
    }

    public String getPrice() {
        return this.price;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + this.json;
    }
}
