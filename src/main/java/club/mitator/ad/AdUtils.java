/*
 * Builds a clickable ad view. createLocal picks one of three layouts by type, inflates it into an
 * AppAdView and wraps that in an AdView. Taps on the whole view, and on a close button if the
 * layout has one, go to the listener stored on that AdView. download opens a fixed web address
 * through startBrowser.
 */
package club.mitator.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import club.mitator.ad.app.AppAdView;

public class AdUtils {

	public static final int TYPE_BANNER = 1;
	public static final int TYPE_LARGE = 2;
	public static final int TYPE_PICTURE = 3;

	private static final String TARGET = "http://notes.example/download";

	public static boolean supportWhatsNote() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	public static final void download(Context context) {
		startBrowser(context, Uri.parse(TARGET));
	}

	/**
	 * Returns false instead of throwing when the activity cannot be started; NEW_TASK lets a
	 * non-activity context start it.
	 */
	static final boolean startBrowser(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, null);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(intent);

			return true;

		} catch (Exception e) {
			return false;
		}
	}

	public static final View createLocal(Context context, int type, AdView.OnAdEventListener listener) {
		View appView = createApp(context, type);

		AdView adView = new AdView(context);
		adView.setOnAdEventListener(listener);
		adView.addView(appView);

		// The listener field is read at click time, so a later setOnAdEventListener takes effect
		// and a null listener makes the tap do nothing.
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adView.onAdEventListener != null) {
					adView.onAdEventListener.onClick(adView);
				}
			}
		});

		final View closeButton = adView.findViewById(R.id.btn_close);
		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adView.onAdEventListener != null) {
						adView.onAdEventListener.onClose(adView);
					}
				}
			});
		}

		return adView;
	}

	private static final View createApp(Context context, int type) {
		AppAdView appView = new AppAdView(context);

		int layoutResId;
		// Any other type, such as 0 or 4, gets the banner layout.
		switch (type) {
			case TYPE_LARGE:
				layoutResId = R.layout.ad_layout_app_large;
				break;
			case TYPE_PICTURE:
				layoutResId = R.layout.ad_layout_app_picture;
				break;
			case TYPE_BANNER:
			default:
				layoutResId = R.layout.ad_layout_app_banner;
		}

		if (layoutResId == 0) {
			layoutResId = R.layout.ad_layout_app_banner;
		}

		LayoutInflater.from(context).inflate(layoutResId, appView, true);

		return appView;
	}

}
