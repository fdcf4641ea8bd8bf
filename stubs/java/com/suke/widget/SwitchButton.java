// Stand-in for com.suke.widget.SwitchButton (SwitchButton library): a plain View holding a checked state; a click toggles it.
package com.suke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing, unlike the library's SwitchButton, which paints a switch; here only the checked
 * state and the click toggle exist.
 */
public class SwitchButton extends View {
  public interface OnCheckedChangeListener {
    void onCheckedChanged(SwitchButton view, boolean isChecked);
  }

  private boolean checked;
  private OnCheckedChangeListener listener;

  public SwitchButton(Context context) { this(context, null); }

  public SwitchButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setClickable(true);
  }

  public boolean isChecked() { return checked; }

  public void setChecked(boolean checked) {
    if (this.checked == checked) return;
    this.checked = checked;
    if (listener != null) listener.onCheckedChanged(this, checked);
  }

  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) { this.listener = listener; }

  @Override
  public boolean performClick() {
    setChecked(!checked);
    return super.performClick();
  }
}
