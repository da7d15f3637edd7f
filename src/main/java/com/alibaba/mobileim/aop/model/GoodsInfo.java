/*
 * Holds a product's name, current price, original price, freight and image, all set once in the
 * constructor since there are no setters. getGoodsInfo turns the four text fields into a
 * JSONObject, while the Bitmap stays out of the JSON and is only reachable through getImage.
 */
package com.alibaba.mobileim.aop.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 商品信息实体对象
 */

public class GoodsInfo {
    private static final String NAME = "name";
    /**
     * Note the keys: the current price goes under pricingAsString and the original price under
     * priceAsString.
     */
    private static final String CURRENT_PRICE = "pricingAsString";
    private static final String ORIGINAL_PRICE = "priceAsString";
    private static final String FREIGHT = "postFeeAsString";
    private Bitmap mImage;
    private String mName;
    private String mCurrentPrice;
    private String mOriginalPrice;
    private String mFreight;

    public GoodsInfo(String name, String currentPrice, String originalPrice, String freight, Bitmap image) {
        mName = name;
        mCurrentPrice = currentPrice;
        mOriginalPrice = originalPrice;
        mFreight = freight;
        mImage = image;
    }

    /**
     * Builds a new object on every call; a null or empty field is left out rather than written as
     * empty, so with all four fields empty the result is {}.
     */
    public JSONObject getGoodsInfo() {
        JSONObject goodsInfo = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mName)) {
                goodsInfo.put(NAME,mName);
            }
            if(!TextUtils.isEmpty(mCurrentPrice)){
                goodsInfo.put(CURRENT_PRICE, mCurrentPrice);
            }
            if(!TextUtils.isEmpty(mOriginalPrice)){
                goodsInfo.put(ORIGINAL_PRICE, mOriginalPrice);
            }
            if(!TextUtils.isEmpty(mFreight)){
                goodsInfo.put(FREIGHT, mFreight);
            }
        }catch (JSONException exception){
            // The exception is only logged, and whatever was put before it is still returned.
            WxLog.e("GoodsInfo", exception.toString());
        }
        return goodsInfo;
    }

    public Bitmap getImage() {
        return mImage;
    }

}
