/*
 * Shows today's idiom together with a preview of tomorrow's, which is hidden behind a blurred
 * snapshot that fades over the day. Each onResume restyles the text views, reloads both entries
 * when the day has changed and renders the formatted idiom. It then registers a one-shot pre-draw
 * listener that calls updateBlur. updateBlur turns the hour from getBlur into a blur level, and
 * mBlur caches the last level so the bitmap is only rebuilt when that level changes. The two
 * buttons open the viewer or the editor for today's idiom id.
 */
package com.prirerix.dict;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.dataset.IdiomDetail;
import com.prirerix.dict.daily.dataset.DailyManager;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.compose.format.Format;
import com.prirerix.pudding.compose.format.TextFormat;
import com.prirerix.pudding.font.dataset.FontManager;
import com.prirerix.pudding.idiom.IdiomBuilder;
import com.prirerix.pudding.idiom.IdiomClickableSpan;
import com.prirerix.pudding.idiom.IdiomFormatUtils;
import com.prirerix.pudding.idiom.IdiomTabStopSpan;
import com.prirerix.pudding.snapshot.Snapshot;
import com.prirerix.pudding.utils.BlurUtils;
import com.prirerix.pudding.widget.PreviewLayout;

import java.util.Calendar;

public class DailyFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily, container, false);
    }

    PreviewLayout mPreviewLayout;
    TextView mIdiomView;
    TextView mNextView;
    TextView mNextIdiomView;
    ImageView mBlurView;
    View mViewBtn;
    View mComposeBtn;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPreviewLayout = view.findViewById(R.id.layout_preview);
        mIdiomView = view.findViewById(R.id.tv_idiom);
        mNextView = view.findViewById(R.id.tv_next);
        mNextIdiomView = view.findViewById(R.id.tv_next_idiom);
        mBlurView = view.findViewById(R.id.iv_blur);

        mViewBtn = view.findViewById(R.id.btn_view);
        mViewBtn.setOnClickListener(this);
        mComposeBtn = view.findViewById(R.id.btn_compose);
        mComposeBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    static final String TAG = "DailyFragment";
    static final int REQUEST_VIEW = 1003;
    static final int REQUEST_COMPOSE = 1004;
    IdiomDataset.IdiomEntry mDaily;
    IdiomDataset.IdiomEntry mNext;
    int mBlur = -1;

    /**
     * Removes itself on the first call, so the blur is computed once per onResume, after layout
     * and just before the next draw; returning true lets that frame draw.
     */
    ViewTreeObserver.OnPreDrawListener mBlurPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            ViewTreeObserver obs = mBlurView.getViewTreeObserver();
            obs.removeOnPreDrawListener(this);
            updateBlur();
            return true;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG, "onResume");

        final TextFormat paragraph = Format.getInstance().getParagraph();

        applyFormat(mNextView, paragraph);
        applyFormat(mNextIdiomView, paragraph);

        DailyManager manager = DailyManager.getInstance();
        int today = manager.peek();
        int tomorrow = manager.peekNext();
        // Both entries are reloaded only when nothing is cached or the day has rolled over, so
        // tomorrow's entry always belongs to the same day as mDaily.
        if (mDaily == null || mDaily.id != today) {
            mDaily = App.dataMgr().getIdiomDataset().obtain(today);
            mNext = App.dataMgr().getIdiomDataset().obtain(tomorrow);
            // 重置缓存
            mBlur = -1;
        }
        // Set on every resume, even when the entries were cached, because the blurred snapshot is
        // taken from this view.
        mNextIdiomView.setText(mNext.calvera);

        updateIdiom();

        // 更新毛玻璃状态
        ViewTreeObserver obs = mBlurView.getViewTreeObserver();
        obs.addOnPreDrawListener(mBlurPreDrawListener);
    }

    @Override
    public void onClick(View v) {
        if (v == mViewBtn) {
            // The single-element array holds only today's id, so the viewer gets a list of one
            // idiom.
            ComposeActivity.showForResult(this, REQUEST_VIEW, mDaily.id, new int[]{mDaily.id});
        } else if (v == mComposeBtn) {
            EditActivity.startForResult(this, REQUEST_COMPOSE, mDaily.id);
        }
    }

    void updateIdiom() {
        IdiomDetail detail = App.dataMgr().getIdiomDataset().getDetail(mDaily.id);
        FragmentActivity ctx = getActivity();

        final TextFormat paragraph = Format.getInstance().getParagraph();
        // The paragraph format is applied to the layout and view before the text is built, and
        // applyText runs after setText; the order of these calls must be kept.
        IdiomFormatUtils.applyFormat(ctx, paragraph, mPreviewLayout, mIdiomView, true);

        IdiomBuilder builder = getBuilder(true);
        CharSequence idiom = builder.build(detail);

        // 设置制表符
        if (idiom instanceof Spannable) {
            Spannable spanned = (Spannable) idiom;
            IdiomTabStopSpan tabStopSpan = new IdiomTabStopSpan(mIdiomView);
            // INCLUSIVE_INCLUSIVE stretches the tab-stop span over the whole text, including
            // characters added at either end.
            spanned.setSpan(tabStopSpan, 0, idiom.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            IdiomClickableSpan[] spans = spanned.getSpans(0, idiom.length(), IdiomClickableSpan.class);
            if (spans != null && spans.length > 0) {
                for (IdiomClickableSpan span : spans) {
                    span.setUnderline(false);
                }
            }
        }
        mIdiomView.setText(idiom);

        // 处理框内文字格式
        IdiomFormatUtils.applyText(ctx, paragraph, mIdiomView);
    }

    IdiomBuilder getBuilder(boolean isPreview) {
        FragmentActivity ctx = getActivity();
        return IdiomBuilder.create(ctx, false);
    }

    /**
     * The font name is resolved through FontManager and the text color is taken straight from the
     * format.
     */
    void applyFormat(TextView textView, TextFormat format) {
        // 字体
        String name = format.getFont();
        textView.setTypeface(FontManager.getInstance().getTypeface(name));
        // 前景色
        textView.setTextColor(format.getTextColor());
    }

    void updateBlur() {
        long current = System.currentTimeMillis();
        int blur = getBlur(current);
        // Level 0 shows the real text. Any other level shows the blurred image instead, and
        // INVISIBLE rather than GONE keeps the text view's space in the layout.
        if (blur == 0) {
            mNextIdiomView.setVisibility(View.VISIBLE);
            mBlurView.setVisibility(View.INVISIBLE);
        } else {
            mNextIdiomView.setVisibility(View.INVISIBLE);
            mBlurView.setVisibility(View.VISIBLE);
        }

        if (mBlur < 0 || mBlur != blur) {
            mBlur = blur;
            if (blur != 0) { // 渐变过程中
                DecelerateInterpolator dip = new DecelerateInterpolator();
                // The level is mapped to 0..1 and eased; with the default DecelerateInterpolator,
                // level 50 gives 1-(0.5)², which is 0.75, so the radius is 18.75, and level 100
                // gives 25.
                float radius = 25f * dip.getInterpolation(blur * 1f / 100);
                Bitmap snapshot = Snapshot.captureView(mNextIdiomView);
                Bitmap bitmap = BlurUtils.blur(getActivity(), snapshot, radius, true);
                mBlurView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Uses only the hour on the device clock, with integer division. At 14:00 the result is
     * 100-(6*100/12) = 50, at 19:00 it is 100-91 = 9, and from 20:00 on it is 0.
     */
    int getBlur(long current) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(current);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 20) { // 20：00之后
            return 0;
        } else if (hour >= 8) { // 12小时内逐步褪去
            return 100 - (hour - 8) * 100 / 12;
        } else { // 00 ~ 8:00
            return 100;
        }
    }
}
