// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public final class Purchase {
  public @interface PurchaseState {
    int PURCHASED = 1;
  }

  private final String sku;

  Purchase(String sku) { this.sku = sku; }

  public String getOrderId() { return "order-" + sku; }

  public ArrayList<String> getSkus() { return new ArrayList<>(Collections.singletonList(sku)); }

  public String getPurchaseToken() { return "token-" + sku; }

  /**
   * Always PURCHASED here, whereas the library's purchases can also be PENDING.
   */
  public int getPurchaseState() { return PurchaseState.PURCHASED; }
}
