package com.belnezo.spoz.billing;

/**
 * 此列舉類別定義交易所有的狀態.
 */
public enum PurchaseState {
    /**
     * Declaration order fixes ordinal(); reordering constants changes those values.
     */
    PurchasedSuccessfully,     // 成功訂閱
    Canceled,                  // 取消
    Refunded,                   // 退訂
    SubscriptionExpired         // 訂閱期限過期
}
