// Stand-in for io.alterac.blurkit.BlurLayout (BlurKit): a plain FrameLayout that draws no blur.
package io.alterac.blurkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BlurLayout extends FrameLayout {
  public BlurLayout(Context context) { super(context); }

  public BlurLayout(Context context, AttributeSet attrs) { super(context, attrs); }

  public void startBlur() {}

  public void pauseBlur() {}
}
