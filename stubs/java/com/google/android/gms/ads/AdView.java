// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads), an ad service: a plain FrameLayout that never
// shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
  public AdView(Context context) { super(context); }

  public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

  public AdView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

  public void loadAd(AdRequest request) {}
}
