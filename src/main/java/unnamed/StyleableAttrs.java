/*
 * Re-exports attribute arrays of the generated R.styleable through several nested holder classes,
 * so view code can read its typed attributes through these names. Each field refers to the same
 * array object as its R.styleable counterpart.
 */
package unnamed;

import com.peltafen.bushanoi.R;

/**
 * Attribute arrays of the custom views (res/values/attrs.xml), under the names their callers use.
 * Values are read by index, in the order the declare-styleables list them.
 */
public final class StyleableAttrs {

  /**
   * Private constructor; only the static holder fields are read.
   */
  private StyleableAttrs() {
  }

  public static final class Styleable {
    public static final int[] PagerSlidingTabStrip = R.styleable.PagerSlidingTabStrip;
    public static final int[] ImageEditTextLayout = R.styleable.ImageEditTextLayout;
    public static final int[] ExtendedRadio = R.styleable.ExtendedRadio;
    public static final int[] ExtendedGroupRadio = R.styleable.ExtendedGroupRadio;
    public static final int[] FooterButton = R.styleable.FooterButton;
    public static final int[] HeaderButton = R.styleable.HeaderButton;
    public static final int[] IconButton = R.styleable.IconButton;
  }

  /**
   * This lower-case holder's PagerSlidingTabStrip is the same array as
   * Styleable.PagerSlidingTabStrip, so either name reads the same attributes.
   */
  public static final class styleable {
    public static final int[] PagerSlidingTabStrip = R.styleable.PagerSlidingTabStrip;
    public static final int[] RegistryEditText = R.styleable.RegistryEditText;
    public static final int[] RowItemList = R.styleable.RowItemList;
  }

  public static final class styleables {
    public static final int[] LookupOptionLayout = R.styleable.LookupOptionLayout;
  }

  public static final class Attrs {
    public static final int[] ErrorView = R.styleable.ErrorView;
    public static final int[] ExtendedCheckbox = R.styleable.ExtendedCheckbox;
  }
}
