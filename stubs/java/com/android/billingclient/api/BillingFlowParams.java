// Stand-in for com.android.billingclient.api.BillingFlowParams (Google Play Billing).
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
  final List<ProductDetailsParams> productDetailsParamsList;

  private BillingFlowParams(List<ProductDetailsParams> list) { productDetailsParamsList = list; }

  public static Builder newBuilder() { return new Builder(); }

  public static final class Builder {
    private List<ProductDetailsParams> list;

    private Builder() {}

    public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
      this.list = list;
      return this;
    }

    /**
     * A null or empty list is accepted here, whereas the library's build throws
     * IllegalArgumentException when no product details are given.
     */
    public BillingFlowParams build() { return new BillingFlowParams(list); }
  }

  public static final class ProductDetailsParams {
    final ProductDetails productDetails;

    private ProductDetailsParams(ProductDetails productDetails) { this.productDetails = productDetails; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
      private ProductDetails productDetails;

      private Builder() {}

      public Builder setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
        return this;
      }

      public ProductDetailsParams build() { return new ProductDetailsParams(productDetails); }
    }
  }
}
