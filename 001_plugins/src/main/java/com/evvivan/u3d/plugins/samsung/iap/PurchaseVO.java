/*
 * Parses one purchase record from a JSON string into an OwnedProduct with extra purchase fields,
 * and keeps the raw JSON as purchaseData. Every field is filled in the constructor. purchaseDate
 * has no setter, so its value is fixed there.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.text.format.DateFormat;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseVO extends OwnedProduct
{
    private String verifyUrl;
    String getVerifyUrl()
    {
        return verifyUrl;
    }
    void setVerifyUrl(String value)
    {
        verifyUrl = value;
    }

    private String paymentId;
    String getPaymentId()
    {
        return paymentId;
    }
    void setPaymentId(String value)
    {
        paymentId = value;
    }

    private String formattedDate;
    String getFormattedDate()
    {
        return formattedDate;
    }
    void setFormattedDate(String value)
    {
        formattedDate = value;
    }

    private long purchaseDate;
    long getPurchaseDate()
    {
        return purchaseDate;
    }
    private String purchaseId;
    String getPurchaseId()
    {
        return purchaseId;
    }
    void setPurchaseId(String value)
    {
        purchaseId = value;
    }

    private String purchaseData;
    String getPurchaseData()
    {
        return purchaseData;
    }
    void setPurchaseData(String value)
    {
        purchaseData = value;
    }

    /**
     * Every key is read with getString, which throws JSONException if the key is absent. That
     * exception is caught, so the object is still built: fields read before the missing key are
     * set and the rest are left unset.
     */
    PurchaseVO(String jsonString)
    {
        super();
        try
        {
            Log.i("PurchaseVO", jsonString);
            JSONObject json = new JSONObject(jsonString);
            // purchaseData is assigned before any key is read, so it holds the input even when
            // parsing stops early.
            purchaseData = jsonString;
            paymentId = json.getString("mPaymentId");
            purchaseId = json.getString("mPurchaseId");
            setItemId(json.getString("mItemId"));
            setItemName(json.getString("mItemName"));
            // The price arrives as a string. Non-numeric text throws NumberFormatException, which
            // the JSONException catch below does not handle, so the exception leaves the
            // constructor.
            setItemPrice(Double.valueOf(Double.parseDouble(json.getString("mItemPrice"))));
            setItemPriceString(json.getString("mItemPriceString"));
            setCurrencyUnit(json.getString("mCurrencyUnit"));
            setItemDesc(json.getString("mItemDesc"));
            setItemImageUrl(json.getString("mItemImageUrl"));
            setItemDownloadUrl(json.getString("mItemDownloadUrl"));
            setReserved1(json.getString("mReserved1"));
            setReserved2(json.getString("mReserved2"));
            setVerifyUrl(json.getString("mVerifyUrl"));
            // The date is epoch milliseconds stored as a string. The format renders it in the
            // device's time zone with a 12-hour hour field, so 13:05 shows as 01:05.
            purchaseDate = Long.parseLong(json.getString("mPurchaseDate"));
            formattedDate = DateFormat.format("yyyy.MM.dd hh:mm:ss", purchaseDate).toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
