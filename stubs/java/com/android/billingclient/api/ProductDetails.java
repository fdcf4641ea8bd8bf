// Stand-in for com.android.billingclient.api.ProductDetails (Google Play Billing): every product costs $4.99.
package com.android.billingclient.api;

public final class ProductDetails {
  private final String productId;

  ProductDetails(String productId) { this.productId = productId; }

  public String getProductId() { return productId; }

  /**
   * Never null here, whereas the library returns null for subscription products.
   */
  public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return new OneTimePurchaseOfferDetails(); }

  public static final class OneTimePurchaseOfferDetails {
    private OneTimePurchaseOfferDetails() {}

    public String getFormattedPrice() { return "$4.99"; }
  }
}
