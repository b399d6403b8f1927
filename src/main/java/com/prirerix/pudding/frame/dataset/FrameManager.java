package com.prirerix.pudding.frame.dataset;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.calvera.byzm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames of the format panel, by id; "none" is the frame that draws nothing.
 */
public class FrameManager {

    private static FrameManager sInstance;

    public static final FrameManager instance() {
        if (sInstance == null) {
            sInstance = new FrameManager();
        }
        return sInstance;
    }

    /**
     * Frame colour: three tenths of the text colour over the background, so the frame stays behind
     * the text.
     */
    public static int getColor(int textColor, int backgroundColor) {
        // 30/70 mix per channel with integer division, e.g. black text on white: (0*3 + 255*7) /
        // 10 = 178. Alpha is dropped; the result is always opaque.
        int r = (Color.red(textColor) * 3 + Color.red(backgroundColor) * 7) / 10;
        int g = (Color.green(textColor) * 3 + Color.green(backgroundColor) * 7) / 10;
        int b = (Color.blue(textColor) * 3 + Color.blue(backgroundColor) * 7) / 10;
        return Color.rgb(r, g, b);
    }

    ArrayList<FrameEntry> mList = new ArrayList<>();

    private FrameManager() {
        // "none" has no drawable but keeps 16 dp insets, the same as TextFormat's default
        // paddings.
        mList.add(new FrameEntry("none", R.string.frame_none, 0,
                new FrameEntry.Insets(16, 16, 16, 16), new FrameEntry.Insets(0, 0, 0, 0)));
        // The frame sits 12 dp in from the edge and the text 28 dp in, leaving 16 dp between them.
        mList.add(new FrameEntry("panel", R.string.frame_panel, R.drawable.frame_panel,
                new FrameEntry.Insets(28, 28, 28, 28), new FrameEntry.Insets(12, 12, 12, 12)));
        mList.add(new FrameEntry("ring", R.string.frame_ring, R.drawable.frame_ring,
                new FrameEntry.Insets(40, 40, 40, 40), new FrameEntry.Insets(6, 6, 6, 6)));
    }

    public List<FrameEntry> getList() {
        return mList;
    }

    /**
     * Null for an unknown id.
     */
    public FrameEntry obtain(String id) {
        for (FrameEntry entry : mList) {
            if (entry.getId().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * 0 when there is no frame to draw.
     */
    public int getResid(FrameEntry entry) {
        // An unknown id gives a null entry and thus 0, the same as "none".
        return entry == null ? 0 : entry.mResid;
    }

    public ColorFilter getPorterDuff(int color) {
        // SRC_IN keeps the drawable's shape and alpha but replaces its colour, e.g. with the one
        // from getColor.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
