/*
 * FrameLayout holding a listener field that the click handlers from AdUtils.createLocal read. The
 * shorter constructors pass null attributes and zero styles down to the four-argument one.
 */
package club.mitator.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	OnAdEventListener onAdEventListener;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public AdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setOnAdEventListener(OnAdEventListener onAdEventListener) {
		this.onAdEventListener = onAdEventListener;
	}

	/**
	 * onClick is for taps on the ad body and onClose for its close button.
	 */
	public interface OnAdEventListener {

		void onClick(AdView view);

		void onClose(AdView view);

	}

}
