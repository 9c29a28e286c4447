package app.model;

/**
 * A purchase as stored (Gson JSON) in KEY_SUBSCRIBE_PURCHASE: Play Billing fields, or the Amazon
 * receipt fields receiptId, productType and purchaseDate.
 */
public class PurchaseModel {
    public String orderId;
    public String packageName;
    public String productId;
    public String sku;
    public long purchaseTime;
    public int purchaseState;
    public String purchaseToken;
    public boolean acknowledged;
    public boolean autoRenewing;
    public String receiptId;
    public String productType;
    public String purchaseDate;
}
