// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing): a store that connects, prices every product asked for and
// answers unpaid (the purchase flow ends USER_CANCELED, no owned purchases). Only a test may set storeAnswer.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
  public @interface BillingResponseCode {
    int OK = 0;
    int USER_CANCELED = 1;
    int ITEM_ALREADY_OWNED = 7;
  }

  public @interface ProductType {
    String INAPP = "inapp";
  }

  /** Code the purchase flow answers with; OK buys the products of the flow. Tests only. */
  public static volatile int storeAnswer = BillingResponseCode.USER_CANCELED;

  private final Handler main = new Handler(Looper.getMainLooper());
  private final PurchasesUpdatedListener listener;
  private volatile boolean ready;

  private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

  /**
   * The context is ignored here, unlike the library, whose builder keeps it for connecting to
   * Google Play.
   */
  public static Builder newBuilder(Context context) { return new Builder(); }

  public static final class Builder {
    private PurchasesUpdatedListener listener;

    private Builder() {}

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

    public BillingClient build() { return new BillingClient(listener); }
  }

  private static BillingResult result(int code) { return new BillingResult(code, ""); }

  /**
   * Setup always answers OK here and onBillingServiceDisconnected is never called, whereas the
   * library reports codes such as BILLING_UNAVAILABLE.
   */
  public void startConnection(BillingClientStateListener stateListener) {
    main.post(() -> {
      ready = true;
      stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    });
  }

  public boolean isReady() { return ready; }

  public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
    List<ProductDetails> details = new ArrayList<>();
    for (QueryProductDetailsParams.Product p : params.productList) details.add(new ProductDetails(p.productId));
    main.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK), new QueryProductDetailsResult(details)));
  }

  /**
   * Returns OK even before startConnection, whereas the library answers SERVICE_DISCONNECTED when
   * the client isn't ready.
   */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    int code = storeAnswer;
    List<Purchase> purchases = null;
    if (code == BillingResponseCode.OK) {
      purchases = new ArrayList<>();
      for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
        purchases.add(new Purchase(p.productDetails.getProductId()));
      }
    }
    List<Purchase> answer = purchases;
    main.post(() -> listener.onPurchasesUpdated(result(code), answer));
    return result(BillingResponseCode.OK);
  }

  public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
    main.post(() -> l.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken));
  }

  public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
    main.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>()));
  }
}
