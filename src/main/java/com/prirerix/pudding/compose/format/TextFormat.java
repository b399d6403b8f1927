/*
 * Holds every setting of the idiom text in plain fields that Gson maps to the JSON keys named in
 * their annotations. Each field starts with a usable default, so a new format already renders.
 * setFormat copies another format over this one, and the two setScheme overloads either only
 * record a scheme id or apply a whole scheme's colours, texture and frame at once.
 */
package com.prirerix.pudding.compose.format;

import android.text.Layout;

import com.google.gson.annotations.SerializedName;
import com.prirerix.pudding.scheme.dataset.SchemeEntry;

/**
 * Format of the idiom text: sizes in sp and dp, spacings in percent (100 = normal).
 */
public class TextFormat {

    /**
     * An id as used by FontManager; "default" matches its sans-serif entry.
     */
    @SerializedName("font")
    String mFont = "default";

    @SerializedName("text_size")
    int mTextSize = 18;

    @SerializedName("text_color")
    int mTextColor = 0xFF333333;

    @SerializedName("background_color")
    int mBackgroundColor = 0xFFFFFFFF;

    /**
     * Null means a plain background colour with no texture.
     */
    @SerializedName("background_texture")
    String mBackgroundTexture;

    /**
     * The horizontal and vertical paddings are kept apart, so the text can be indented differently
     * on each axis.
     */
    @SerializedName("padding_horizontal")
    int mPaddingHorizontal = 16;

    @SerializedName("padding_vertical")
    int mPaddingVertical = 16;

    /**
     * Gson stores the enum by its constant name, so renaming a constant breaks saved formats.
     */
    @SerializedName("alignment")
    Layout.Alignment mAlignment = Layout.Alignment.ALIGN_NORMAL;

    @SerializedName("line_spacing")
    int mLineSpacingMultiplier = 130;

    @SerializedName("letter_spacing")
    int mLetterSpacingMultiplier = 100;

    /**
     * "none" matches FrameManager's entry that draws no frame.
     */
    @SerializedName("frame")
    String mFrame = "none";

    /**
     * Null until a scheme is chosen; it is only a label, as the colours it set live in their own
     * fields.
     */
    @SerializedName("scheme")
    String mScheme;

    /**
     * Gson builds the object through this no-argument constructor, so a key missing from the JSON
     * keeps the default above.
     */
    public TextFormat() {
    }

    /**
     * Copies all twelve fields, so this object takes on the other's look while callers keep their
     * reference to it; a new field must be added here too. The strings and the enum are immutable,
     * so sharing them is harmless.
     */
    public void setFormat(TextFormat format) {
        mFont = format.mFont;
        mTextSize = format.mTextSize;
        mTextColor = format.mTextColor;
        mBackgroundColor = format.mBackgroundColor;
        mBackgroundTexture = format.mBackgroundTexture;
        mPaddingHorizontal = format.mPaddingHorizontal;
        mPaddingVertical = format.mPaddingVertical;
        mAlignment = format.mAlignment;
        mLineSpacingMultiplier = format.mLineSpacingMultiplier;
        mLetterSpacingMultiplier = format.mLetterSpacingMultiplier;
        mFrame = format.mFrame;
        mScheme = format.mScheme;
    }

    public String getFont() {
        return mFont;
    }

    public void setFont(String font) {
        mFont = font;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public String getBackgroundTexture() {
        return mBackgroundTexture;
    }

    public void setBackgroundTexture(String backgroundTexture) {
        mBackgroundTexture = backgroundTexture;
    }

    public int getPaddingHorizontal() {
        return mPaddingHorizontal;
    }

    public void setPaddingHorizontal(int paddingHorizontal) {
        mPaddingHorizontal = paddingHorizontal;
    }

    public int getPaddingVertical() {
        return mPaddingVertical;
    }

    public void setPaddingVertical(int paddingVertical) {
        mPaddingVertical = paddingVertical;
    }

    public Layout.Alignment getAlignment() {
        return mAlignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        mAlignment = alignment;
    }

    public int getLineSpacingMultiplier() {
        return mLineSpacingMultiplier;
    }

    public void setLineSpacingMultiplier(int lineSpacingMultiplier) {
        mLineSpacingMultiplier = lineSpacingMultiplier;
    }

    public int getLetterSpacingMultiplier() {
        return mLetterSpacingMultiplier;
    }

    public void setLetterSpacingMultiplier(int letterSpacingMultiplier) {
        mLetterSpacingMultiplier = letterSpacingMultiplier;
    }

    public String getFrame() {
        return mFrame;
    }

    public void setFrame(String frame) {
        mFrame = frame;
    }

    public String getScheme() {
        return mScheme;
    }

    /**
     * Records only the id; the colours, texture and frame stay as they are. Use the SchemeEntry
     * overload to apply them.
     */
    public void setScheme(String scheme) {
        mScheme = scheme;
    }

    /**
     * A scheme sets the text and background colours, the texture and the frame together.
     */
    public void setScheme(SchemeEntry entry) {
        // Font, size, paddings, alignment and spacings are left alone. The entry must not be null,
        // since its getters are called directly.
        mScheme = entry.getId();
        mTextColor = entry.getTextColor();
        mBackgroundColor = entry.getBackgroundColor();
        mBackgroundTexture = entry.getTexture();
        mFrame = entry.getFrame();
    }
}
