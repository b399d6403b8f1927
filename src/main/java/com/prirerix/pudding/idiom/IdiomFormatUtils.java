/*
 * Applies a TextFormat's look to a preview. The public applyFormat sets the container's padding
 * and background, installs a tinted frame, then styles the TextView. Padding goes to the container
 * when isFixed is true and to the TextView otherwise. applyText separately recolours image and
 * background spans found in the view's current text, so only spans present when it runs are
 * tinted.
 */
package com.prirerix.pudding.idiom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.prirerix.pudding.background.dataset.BackgroundManager;
import com.prirerix.pudding.compose.format.TextFormat;
import com.prirerix.pudding.drawable.FrameDrawable;
import com.prirerix.pudding.font.dataset.FontManager;
import com.prirerix.pudding.frame.dataset.FrameEntry;
import com.prirerix.pudding.frame.dataset.FrameManager;
import com.prirerix.pudding.utils.WindowUtils;
import com.prirerix.pudding.widget.PreviewLayout;

public class IdiomFormatUtils {

    public static final void applyFormat(Context context
            , TextFormat textFormat
            , PreviewLayout previewLayout
            , TextView textView
            , boolean isFixed) {
        applyBackground(context, previewLayout, textFormat, isFixed);
        applyFrame(context, previewLayout, textFormat);
        // The negation sends padding to exactly one of the two views: with isFixed true,
        // previewLayout gets the padding and the TextView's padding is reset to zero.
        applyFormat(context, textView, textFormat, !isFixed);
    }

    /**
     * Returns without change when the text is not Spanned. Otherwise it tints every ImageSpan a
     * darker, translucent version of the text colour. It then attaches each IdiomBackgroundSpan to
     * this view and tints it with the full text colour.
     */
    public static final void applyText(Context context, TextFormat textFormat, TextView textView) {
        CharSequence text = textView.getText();
        if (!(text instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) text;
        ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        if ((spans != null) && (spans.length != 0)){
            // Masking with 0x40FFFFFF keeps the darkened RGB but forces alpha to 0x40, so image
            // spans are drawn at about a quarter opacity.
            // Darker: each channel of the text colour times 0.7.
            int textColor = textFormat.getTextColor();
            // For a text colour of rgb(200,100,50) this gives rgb(140,70,35) with alpha 0x40.
            int color = Color.rgb((int) (Color.red(textColor) * 0.7), (int) (Color.green(textColor) * 0.7),
                    (int) (Color.blue(textColor) * 0.7)) & 0x40FFFFFF;
            for (ImageSpan span : spans) {
                Drawable d = span.getDrawable();
                // SRC_IN keeps each drawable's shape and replaces its pixels with this colour.
                d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

        IdiomBackgroundSpan[] backgroundSpans = spanned.getSpans(0, spanned.length(), IdiomBackgroundSpan.class);
        if ((backgroundSpans != null) && (backgroundSpans.length != 0)) {
            int color = textFormat.getTextColor();
            for (IdiomBackgroundSpan span : backgroundSpans) {
                // The view is set even when the drawable is missing or the tint below is skipped.
                span.setView(textView);

                Drawable d = span.getDrawable();
                // Tinting happens only from API level 25 (N_MR1) upward; on older versions the
                // drawables keep their own colours.
                if ((d == null) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)) {
                    continue;
                }
                DrawableCompat.setTint(d, color);
                DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Copies font, size, colour, spacing, padding and alignment from the format onto the TextView.
     * Padding is applied only when isFixed is true and is reset to zero otherwise.
     */
    static void applyFormat(Context context
            , TextView textView
            , TextFormat textFormat
            , boolean isFixed) {
        String fontName = textFormat.getFont();
        Typeface typeface = FontManager.getInstance().getTypeface(fontName);
        textView.setTypeface(typeface);

        // size in sp.
        float textSize = textFormat.getTextSize();
        textView.setTextSize(textSize);

        int textColor = textFormat.getTextColor();
        textView.setTextColor(textColor);
        int highlightColor = BackgroundManager.getHighlight(textColor);
        textView.setHighlightColor(highlightColor);

        // Line spacing is stored as a percentage: 150 becomes a multiplier of 1.5, with no extra
        // spacing added.
        float lineSpacingMultiplier = 1f * textFormat.getLineSpacingMultiplier() / 100.0f;
        textView.setLineSpacing(0f, lineSpacingMultiplier);

        float letterSpacingMultiplier = textFormat.getLetterSpacingMultiplier();
        // Letter spacing is a percentage where 100 means none, and the view takes the result in
        // ems: 120 gives 0.2 em and 80 gives -0.2 em.
        float spacing = (letterSpacingMultiplier - 100.0f) * 1.0f / 100.0f;
        textView.setLetterSpacing(spacing);

        // Padding values are in dp, converted to pixels and truncated. The horizontal value is
        // used on both sides and the vertical value at top and bottom.
        int left = 0, top = 0, right = 0, bottom = 0;
        if (isFixed) {
            left = (int) WindowUtils.dp2px(textFormat.getPaddingHorizontal());
            top = (int) WindowUtils.dp2px(textFormat.getPaddingVertical());
            right = (int) WindowUtils.dp2px(textFormat.getPaddingHorizontal());
            bottom = (int) WindowUtils.dp2px(textFormat.getPaddingVertical());
        }
        textView.setPadding(left, top, right, bottom);

        Layout.Alignment alignment = textFormat.getAlignment();
        // Centre stays centre, anything else starts at the text start.
        int centerOrStart = (alignment == Layout.Alignment.ALIGN_CENTER ?
                View.TEXT_ALIGNMENT_CENTER : View.TEXT_ALIGNMENT_TEXT_START);
        // Opposite overrides the choice above and gives TEXT_END. This also decides whether
        // IdiomTabStopSpan indents, since it does so only for TEXT_START.
        int textAlignment = (alignment == Layout.Alignment.ALIGN_OPPOSITE ?
                View.TEXT_ALIGNMENT_TEXT_END : centerOrStart);
        textView.setTextAlignment(textAlignment);
    }

    /**
     * Pads the container when isFixed is true and sets its background colour. It then replaces
     * that colour with a texture drawable when the format names a texture that resolves to a
     * resource.
     */
    static void applyBackground(Context context
            , PreviewLayout previewLayout
            , TextFormat textFormat
            , boolean isFixed) {
        int left = 0, top = 0, right = 0, bottom = 0;
        if (isFixed) {
            left = (int) WindowUtils.dp2px(textFormat.getPaddingHorizontal());
            top = (int) WindowUtils.dp2px(textFormat.getPaddingVertical());
            right = (int) WindowUtils.dp2px(textFormat.getPaddingHorizontal());
            bottom = (int) WindowUtils.dp2px(textFormat.getPaddingVertical());
        }
        previewLayout.setPadding(left, top, right, bottom);

        previewLayout.setBackgroundColor(BackgroundManager.getBackground(textFormat.getBackgroundColor()));

        String texture = textFormat.getBackgroundTexture();
        int res = 0;
        if (!TextUtils.isEmpty(texture)) {
            res = BackgroundManager.instance().getResid(texture);
        }
        // An empty texture name or a getResid result of 0 leaves the plain colour set above in
        // place.
        if (res != 0) {
            previewLayout.setBackground(context.getResources().getDrawable(res, null));
        }
    }

    /**
     * Looks up the format's frame and clears the frame drawable when the frame has no resource.
     * Otherwise it loads the drawable, colours it from both the text and background colours, and
     * inserts it with the frame's margins converted from dp to pixels.
     */
    static void applyFrame(Context context
            , PreviewLayout previewLayout
            , TextFormat textFormat) {
        FrameDrawable frameDrawable = previewLayout.getFrameDrawable();
        String frameId = textFormat.getFrame();
        FrameEntry frame = FrameManager.instance().obtain(frameId);
        int backdropRes = FrameManager.instance().getResid(frame);
        if (backdropRes == 0) {
            // Setting null here removes any frame left from an earlier format.
            frameDrawable.setDrawable(null);
            return;
        }

        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(backdropRes, null);

        // The filter colour is derived from the text colour together with the resolved background
        // colour, so a change to either one changes the frame.
        int color = FrameManager.getColor(textFormat.getTextColor()
                , BackgroundManager.getBackground(textFormat.getBackgroundColor()));
        drawable.setColorFilter(FrameManager.instance().getPorterDuff(color));

        FrameEntry.Insets margin = frame.getMargin();
        int top = (int) WindowUtils.dp2px(margin.mTop);
        // Left and right margins are passed as start and end.
        int start = (int) WindowUtils.dp2px(margin.mLeft);
        int end = (int) WindowUtils.dp2px(margin.mRight);
        int bottom = (int) WindowUtils.dp2px(margin.mBottom);
        frameDrawable.setDrawable(drawable, start, top, end, bottom);
    }
}
