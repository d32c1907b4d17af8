package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.peltafen.bushanoi.view.base.BaseActivity;

/**
 * Popup list that drops down under its anchor, as wide as the anchor. A touch outside it or Back
 * closes it.
 */
public class DropDownPopup {
  private final View anchor;
  private final PopupWindow popup;

  public DropDownPopup(View content, View anchor) {
    this.anchor = anchor;
    popup = new PopupWindow(content, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popup.setOutsideTouchable(true);
    // A background is what lets the window see outside touches on older platforms.
    popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }

  public void show(BaseActivity activity) {
    if (!activity.isFinishing()) {
      popup.showAsDropDown(anchor);
    }
  }

  public void dismiss() {
    popup.dismiss();
  }
}
