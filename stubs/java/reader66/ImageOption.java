// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader66;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLEnumOption;
import org.geometerplus.zlibrary.text.view.i0;

/** Image options: c tone images to the theme, a_3 fitting, b_3 what a tap on an image does. */
public final class ImageOption {
    public enum ImageAction { doNothing, openImageView }

    public final ZLBooleanOption c = new ZLBooleanOption("Options", "ImageColorAdjust", true);
    public final ZLEnumOption<i0.a> a_3 = new ZLEnumOption<>("Options", "FitImagesToScreen", i0.a.covers);
    public final ZLEnumOption<ImageAction> b_3 = new ZLEnumOption<>("Options", "ImageTappingAction", ImageAction.openImageView);
}
