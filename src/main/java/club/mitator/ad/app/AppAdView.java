package club.mitator.ad.app;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds one of the house-ad layouts (ad_layout_app_banner, _large or _picture).
 */
public class AppAdView extends FrameLayout {

	/**
	 * Creates an empty frame; this constructor adds no child.
	 */
	public AppAdView(Context context) {
		super(context);
	}

}
