package com.garbelix.wrapper.sdk.payment.bean;

import com.android.billingclient.api.Purchase;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for gpc payment client purchase.
 */
public class GPCPaymentClientPurchase {
    private static final String TAG = "GPCPaymentClientPurchase";
    private String developerPayload;
    private boolean isAcknowledged;
    private String itemType;
    private String orderId;
    private String originalJson;
    private String packageName;
    private String purchaseDate;
    private String purchaseId;
    private long purchaseTime;
    private String purchaseToken;
    private String signature;
    private String sku;
    /**
     * Starts as an empty list. The Play and Xiaomi constructors replace it with the list the
     * library returns, and setSkus accepts null, so callers must still handle null.
     */
    private List<String> skus = new ArrayList<>();
    private int state;
    private String token;
    private boolean isAutoRenewing;
    private boolean isConsumable;

    public GPCPaymentClientPurchase() {

    }

    /**
     * Copies every field except skus, isConsumable, purchaseDate and purchaseId. The copy keeps
     * the defaults for those: an empty list, false, null and null.
     */
    public GPCPaymentClientPurchase(GPCPaymentClientPurchase other) throws JSONException {
        itemType = other.itemType;

        originalJson = other.getOriginalJson();
        orderId = other.getOrderId();
        packageName = other.getPackageName();
        sku = other.getSku();
        purchaseTime = other.getPurchaseTime();
        developerPayload = other.getDeveloperPayload();
        token = other.getToken();
        isAutoRenewing = other.isAutoRenewing();
        signature = other.getSignature();
        state = other.getState();
        isAcknowledged = other.isAcknowledged();
        purchaseToken = other.getPurchaseToken();
    }

    /**
     * Sets no packageName, token, purchaseToken, signature or state. State stays 0, which is not
     * Play's PENDING value, so isPending() is false, and isAcknowledged stays false.
     */
    public GPCPaymentClientPurchase(OwnedProductVo purchase) throws JSONException {
        itemType = purchase.getType();
        isConsumable = purchase.getIsConsumable();

        originalJson = purchase.getJsonString();
        sku = purchase.getItemId();
        purchaseDate = purchase.getPurchaseDate();
        developerPayload = purchase.getPassThroughParam();
        purchaseId = purchase.getPurchaseId();
        orderId = purchase.getPaymentId();
    }

    /**
     * Same field mapping as the OwnedProductVo constructor, with the same unset fields.
     */
    public GPCPaymentClientPurchase(PurchaseVo purchase) throws JSONException {
        itemType = purchase.getType();
        isConsumable = purchase.getIsConsumable();

        originalJson = purchase.getJsonString();
        sku = purchase.getItemId();
        purchaseDate = purchase.getPurchaseDate();
        developerPayload = purchase.getPassThroughParam();
        purchaseId = purchase.getPurchaseId();
        orderId = purchase.getPaymentId();
    }

    public GPCPaymentClientPurchase(String itemType, Purchase purchase)
            throws JSONException {
        this.itemType = itemType;

        originalJson = purchase.getOriginalJson();
        orderId = purchase.getOrderId();
        packageName = purchase.getPackageName();
        // sku takes the first product only. A null or empty product list leaves sku null.
        if (purchase.getProducts() != null && purchase.getProducts().size() > 0) {
            sku = purchase.getProducts().get(0);
            LogUtils.i(TAG, "set sku: " + sku);
        }
        skus = purchase.getProducts();
        purchaseTime = purchase.getPurchaseTime();
        developerPayload = purchase.getDeveloperPayload();
        // The Play token goes only into token. purchaseToken stays null for this source.
        token = purchase.getPurchaseToken();
        isAutoRenewing = purchase.isAutoRenewing();
        signature = purchase.getSignature();
        state = purchase.getPurchaseState();
        isAcknowledged = purchase.isAcknowledged();
    }

    /**
     * Sets no originalJson, developerPayload or isAutoRenewing, so toString prints "null" for the
     * JSON part. Both token fields receive the same value.
     */
    public GPCPaymentClientPurchase(String itemType, com.xiaomi.billingclient.api.Purchase purchase) throws JSONException {
        this.itemType = itemType;

        orderId = purchase.getOrderId();
        purchaseToken = purchase.getPurchaseToken();
        packageName = purchase.getPackageName();
        if (purchase.getSkus() != null && purchase.getSkus().size() > 0) {
            sku = purchase.getSkus().get(0);
            LogUtils.i(TAG, "set sku: " + sku);
        }
        skus = purchase.getSkus();
        try {
            // The Xiaomi purchase time arrives as a string. If it is null or not numeric, the
            // error is logged and purchaseTime stays 0.
            purchaseTime = Long.parseLong(purchase.getPurchaseTime());
        } catch (Exception e) {
            LogUtils.e(TAG, "xiao mi SkuDetails priceAmountMicros", e);
        }
        token = purchase.getPurchaseToken();
        signature = purchase.getSignature();
        state = purchase.getPurchaseState();
        isAcknowledged = purchase.isAcknowledged();
    }

    /**
     * A purchase from the in-app billing v3 helper; its type, JSON and signature are kept, so
     * createIabHelperPurchase can give it back.
     */
    public GPCPaymentClientPurchase(com.android.trivialdrives.util.Purchase purchase) {
        itemType = purchase.getItemType();
        isConsumable = "inapp".equals(itemType);
        originalJson = purchase.getOriginalJson();
        orderId = purchase.getOrderId();
        packageName = purchase.getPackageName();
        sku = purchase.getSku();
        purchaseTime = purchase.getPurchaseTime();
        developerPayload = purchase.getDeveloperPayload();
        token = purchase.getToken();
        isAutoRenewing = purchase.isAutoRenewing();
        signature = purchase.getSignature();
        state = purchase.getPurchaseState();
    }

    /**
     * A purchase from Huawei's IAP 3 purchase screen, read like the JSON constructor below.
     */
    public GPCPaymentClientPurchase(String priceType, com.huawei.hms.support.api.iap.BuyResultInfo info) {
        this(priceType, info.getInAppPurchaseData(), info.getInAppDataSignature());
    }

    /**
     * The purchase as the in-app billing v3 helper takes it, or null when its JSON can't be read.
     */
    public com.android.trivialdrives.util.Purchase createIabHelperPurchase() {
        try {
            return new com.android.trivialdrives.util.Purchase(itemType, originalJson, signature);
        } catch (Exception e) {
            LogUtils.e(TAG, "createIabHelperPurchase", e);
            return null;
        }
    }

    /**
     * Instantiates a new GPC payment client purchase.
     *
     * @param itemType type
     * @param originalJson json
     * @param signature signature
     */
    public GPCPaymentClientPurchase(String itemType, String originalJson, String signature) {
        this.itemType = itemType;
        // Consumable only when the type is exactly "inapp"; any other value, including null, gives
        // false.
        isConsumable = "inapp".equals(itemType);
        this.originalJson = originalJson;
        this.signature = signature;
        try {
            // If the JSON cannot be parsed, every parsed field keeps its Java default (null, 0 or
            // false). A parsed object with missing keys instead gets "", 0 or false from the
            // helpers below.
            JSONObject json = new JSONObject(this.originalJson);
            // The order id is read from the "payOrderId" key, not "orderId".
            orderId = getStringValue(json, "payOrderId");
            packageName = getStringValue(json, "packageName");
            sku = getStringValue(json, "productId");
            purchaseTime = getLongValue(json, "purchaseTime");
            developerPayload = getStringValue(json, "developerPayload");
            token = getStringValue(json, "purchaseToken");
            isAutoRenewing = getBooleanValue(json, "autoRenewing");
            state = getIntValue(json, "purchaseState");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        // Set to true whether or not parsing succeeded.
        isAcknowledged = true;
    }

    /**
     * Each helper logs and returns a default instead of throwing. A missing or mistyped key
     * therefore does not stop the remaining fields from being read.
     */
    private boolean getBooleanValue(JSONObject json, String key) {
        boolean value = false;
        try {
            value = json.getBoolean(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return value;
    }

    private int getIntValue(JSONObject json, String key) {
        int value = 0;
        try {
            value = json.getInt(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return value;
    }

    private long getLongValue(JSONObject json, String key) {
        long value = 0;
        try {
            value = json.getLong(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return value;
    }

    private String getStringValue(JSONObject json, String key) {
        String value = "";
        try {
            value = json.getString(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return value;
    }

    /**
     * Gets developer payload.
     *
     * @return developer payload.
     */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Gets item type.
     *
     * @return item type.
     */
    public String getItemType() {
        return itemType;
    }

    /**
     * Gets order id.
     *
     * @return order id.
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Gets original json.
     *
     * @return original json.
     */
    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * Gets package name.
     *
     * @return package name.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Gets purchase date.
     *
     * @return purchase date.
     */
    public String getPurchaseDate() {
        return purchaseDate;
    }

    /**
     * Gets purchase id.
     *
     * @return purchase id.
     */
    public String getPurchaseId() {
        return purchaseId;
    }

    /**
     * Gets purchase time.
     *
     * @return purchase time.
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Gets purchase token.
     *
     * @return purchase token.
     */
    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Gets signature.
     *
     * @return signature.
     */
    public String getSignature() {
        return signature;
    }

    /**
     * Gets sku.
     *
     * @return sku.
     */
    public String getSku() {
        return sku;
    }

    /**
     * Gets skus.
     *
     * @return skus.
     */
    public List<String> getSkus() {
        // Returns the stored list itself, which may be null, after logging each entry.
        if (skus != null) {
            for (String sku : skus) {
                LogUtils.d(TAG, "getSkus-sku:" + sku);
            }
        }
        return skus;
    }

    /**
     * Gets state.
     *
     * @return state.
     */
    public int getState() {
        return state;
    }

    /**
     * Gets token.
     *
     * @return token.
     */
    public String getToken() {
        return token;
    }

    /**
     * Is acknowledged.
     *
     * @return true if the purchase is acknowledged. Otherwise, return false.
     */
    public boolean isAcknowledged() {
        return isAcknowledged;
    }

    /**
     * Is auto renewing.
     *
     * @return true if the state is auto renewing. Otherwise, return false.
     */
    public boolean isAutoRenewing() {
        return isAutoRenewing;
    }

    /**
     * Is consumable.
     *
     * @return true if the state is consumable. Otherwise, return false.
     */
    public boolean isConsumable() {
        return isConsumable;
    }

    /**
     * Is pending.
     *
     * @return true if the state is pending. Otherwise, return false.
     */
    public boolean isPending() {
        // Compares against the Play Billing PENDING constant whatever store filled state. An unset
        // state of 0 is never pending.
        return state == Purchase.PurchaseState.PENDING;
    }

    /**
     * Sets consumable.
     *
     * @param consumable consumable.
     */
    public void setConsumable(boolean consumable) {
        isConsumable = consumable;
    }

    /**
     * Sets developer payload.
     *
     * @param developerPayload developer payload.
     */
    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    /**
     * Sets is acknowledged.
     *
     * @param acknowledged acknowledged.
     */
    public void setIsAcknowledged(boolean acknowledged) {
        isAcknowledged = acknowledged;
    }

    /**
     * Sets is auto renewing.
     *
     * @param autoRenewing auto renewing.
     */
    public void setIsAutoRenewing(boolean autoRenewing) {
        isAutoRenewing = autoRenewing;
    }

    /**
     * Sets item type.
     *
     * @param itemType item type.
     */
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    /**
     * Sets order id.
     *
     * @param orderId order id.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Sets original json.
     *
     * @param originalJson original json.
     */
    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    /**
     * Sets package name.
     *
     * @param packageName package name.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Sets purchase date.
     *
     * @param purchaseDate purchase date.
     */
    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    /**
     * Sets purchase id.
     *
     * @param purchaseId purchase id.
     */
    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    /**
     * Sets purchase time.
     *
     * @param purchaseTime purchase time.
     */
    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    /**
     * Sets purchase token.
     *
     * @param purchaseToken purchase token.
     */
    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /**
     * Sets signature.
     *
     * @param signature signature.
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Sets sku.
     *
     * @param sku sku.
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Sets skus.
     *
     * @param skus skus.
     */
    public void setSkus(List<String> skus) {
        if (skus != null) {
            for (String sku : skus) {
                LogUtils.d(TAG, "setSkus-sku:" + sku);
            }
        }
        this.skus = skus;
    }

    /**
     * Sets state.
     *
     * @param state state.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Sets token.
     *
     * @param token token.
     */
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Prints only the type and raw JSON. originalJson is null for Xiaomi purchases and may be
        // null for the Samsung value objects.
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
