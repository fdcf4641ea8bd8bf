// Stand-in for io.gresse.hugo.vumeterlibrary.VuMeterView (VuMeter library): a plain View, no bars drawn.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VuMeterView extends View {
  public VuMeterView(Context context) { super(context); }

  public VuMeterView(Context context, AttributeSet attrs) { super(context, attrs); }
}
