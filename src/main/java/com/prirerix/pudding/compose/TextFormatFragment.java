/*
 * Two-level format panel. When mGroup is -1 the list shows one row per group name. A group row has
 * a null event and holds its index as value, so tapping it calls showGroup, which rebuilds the
 * list with that group's choices. Tapping a choice posts its event on EventBus and rebinds every
 * row. The check mark is set by comparing each choice's value with getValue for the open group on
 * Format's paragraph format, so both sides must produce equal objects of the same type.
 */
package com.prirerix.pudding.compose;

import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.byzm.R;
import com.prirerix.pudding.background.dataset.BackgroundEntry;
import com.prirerix.pudding.background.dataset.BackgroundManager;
import com.prirerix.pudding.compose.event.FormatAlignmentEvent;
import com.prirerix.pudding.compose.event.FormatBackgroundEvent;
import com.prirerix.pudding.compose.event.FormatColorEvent;
import com.prirerix.pudding.compose.event.FormatCompleteEvent;
import com.prirerix.pudding.compose.event.FormatFontEvent;
import com.prirerix.pudding.compose.event.FormatFrameEvent;
import com.prirerix.pudding.compose.event.FormatPaddingEvent;
import com.prirerix.pudding.compose.event.FormatSchemeEvent;
import com.prirerix.pudding.compose.event.FormatSpacingEvent;
import com.prirerix.pudding.compose.event.FormatTextSizeEvent;
import com.prirerix.pudding.compose.format.Format;
import com.prirerix.pudding.compose.format.TextFormat;
import com.prirerix.pudding.font.dataset.FontEntry;
import com.prirerix.pudding.font.dataset.FontManager;
import com.prirerix.pudding.frame.dataset.FrameEntry;
import com.prirerix.pudding.frame.dataset.FrameManager;
import com.prirerix.pudding.scheme.dataset.SchemeDataset;
import com.prirerix.pudding.scheme.dataset.SchemeEntry;
import com.prirerix.pudding.widget.FormatTitleBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The text format panel: a list of groups (font, size, colour, ...); a group lists its choices,
 * and a tap on one posts its Format*Event for the page to apply.
 */
public class TextFormatFragment extends Fragment {

    /**
     * Group rows use the position in R.array.format_groups as their value, so the i-th name opens
     * case i below. The array order must follow these numbers.
     */
    static final int GROUP_FONT = 0;
    static final int GROUP_SIZE = 1;
    static final int GROUP_COLOR = 2;
    static final int GROUP_BACKGROUND = 3;
    static final int GROUP_PADDING = 4;
    static final int GROUP_ALIGNMENT = 5;
    static final int GROUP_LINE_SPACING = 6;
    static final int GROUP_LETTER_SPACING = 7;
    static final int GROUP_FRAME = 8;
    static final int GROUP_SCHEME = 9;

    /**
     * Each size is boxed to an Integer value, so its check shows only when getValue returns an
     * Integer equal to it.
     */
    static final int[] TEXT_SIZES = {14, 16, 18, 20, 22, 24, 28};
    /**
     * Names come from format_color_names by the same index, so that array needs at least as many
     * entries as COLORS.
     */
    static final int[] COLORS = {0xFF333333, 0xFF000000, 0xFF5D4037, 0xFF1A3A5C, 0xFFC0392B, 0xFFEEEEEE};
    /**
     * Each pair is {vertical, horizontal}. The first number is passed as top and is compared with
     * getPaddingVertical.
     */
    static final int[][] PADDINGS = {{8, 8}, {16, 16}, {24, 32}};
    static final Layout.Alignment[] ALIGNMENTS = {Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER,
            Layout.Alignment.ALIGN_OPPOSITE};
    /**
     * Percent values. A line-spacing choice posts (spacing, 0) and a letter-spacing choice posts
     * (0, spacing).
     */
    static final int[] LINE_SPACINGS = {100, 130, 160, 200};
    static final int[] LETTER_SPACINGS = {100, 110, 120, 140};

    FormatTitleBar mTitleBar;
    RecyclerView mRecyclerView;

    Unbinder mUnbinder;
    FormatAdapter mAdapter;
    /**
     * The group shown, -1 for the list of groups.
     */
    int mGroup = -1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_format, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The unbinder is kept so that onDestroyView can release the view references.
        mUnbinder = ButterKnife.bind(this, view);

        mTitleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroup(-1);
            }
        });
        mTitleBar.setOnDoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FormatCompleteEvent());
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FormatAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // mGroup outlives the view, so a rebuilt view reopens the group that was shown before.
        showGroup(mGroup);
    }

    @Override
    public void onDestroyView() {
        mUnbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Inside a group back returns to the list of groups.
     */
    public boolean onBackPressed() {
        // At the group list this returns false, which lets the host close the sheet.
        if (mGroup >= 0) {
            showGroup(-1);
            return true;
        }
        return false;
    }

    void showGroup(int group) {
        mGroup = group;
        String[] groups = getResources().getStringArray(R.array.format_groups);
        // A negative group shows the panel title, and any other value indexes the group names.
        mTitleBar.setTitle(group < 0 ? getString(R.string.format_title) : groups[group]);
        mTitleBar.setBackVisible(group >= 0);

        List<Option> list = new ArrayList<>();
        if (group < 0) {
            for (int i = 0; i < groups.length; i++) {
                // Color 0 hides the swatch, and the null event marks the row as a group to open.
                list.add(new Option(groups[i], 0, i, null));
            }
        } else {
            list = createOptions(group);
        }
        // The list is replaced whole, so no old rows remain after switching groups.
        mAdapter.setList(list);
    }

    List<Option> createOptions(int group) {
        List<Option> list = new ArrayList<>();
        switch (group) {
            case GROUP_FONT:
                for (FontEntry entry : FontManager.getInstance().getList()) {
                    list.add(new Option(getString(entry.getName()), 0, entry.getId(), new FormatFontEvent(entry)));
                }
                break;
            case GROUP_SIZE:
                // Example: 18 gives the label from format_size_fmt, the value Integer 18 and
                // FormatTextSizeEvent(18).
                for (int size : TEXT_SIZES) {
                    list.add(new Option(getString(R.string.format_size_fmt, size), 0, size, new FormatTextSizeEvent(size)));
                }
                break;
            case GROUP_COLOR: {
                String[] names = getResources().getStringArray(R.array.format_color_names);
                for (int i = 0; i < COLORS.length; i++) {
                    list.add(new Option(names[i], COLORS[i], COLORS[i], new FormatColorEvent(COLORS[i])));
                }
            }
            break;
            case GROUP_BACKGROUND:
                for (BackgroundEntry entry : BackgroundManager.instance().getList()) {
                    // The value joins the signed decimal colour and the texture id. White
                    // 0xFFFFFFFF with no texture gives "-1:null", and getValue builds the same
                    // string, so a match needs both the colour and the texture to agree.
                    list.add(new Option(getString(entry.getName()), entry.getBackgroundColor(),
                            entry.getBackgroundColor() + ":" + entry.getId(),
                            new FormatBackgroundEvent(entry.getTextColor(), entry.getBackgroundColor(), entry.getId())));
                }
                break;
            case GROUP_PADDING: {
                String[] names = getResources().getStringArray(R.array.format_padding_names);
                for (int i = 0; i < PADDINGS.length; i++) {
                    int top = PADDINGS[i][0];
                    int left = PADDINGS[i][1];
                    // Example: {24, 32} gives value "24:32", which matches a format with vertical
                    // padding 24 and horizontal padding 32.
                    list.add(new Option(names[i], 0, top + ":" + left, new FormatPaddingEvent(top, left)));
                }
            }
            break;
            case GROUP_ALIGNMENT: {
                String[] names = getResources().getStringArray(R.array.format_alignment_names);
                for (int i = 0; i < ALIGNMENTS.length; i++) {
                    list.add(new Option(names[i], 0, ALIGNMENTS[i], new FormatAlignmentEvent(ALIGNMENTS[i])));
                }
            }
            break;
            case GROUP_LINE_SPACING:
                for (int spacing : LINE_SPACINGS) {
                    list.add(new Option(getString(R.string.format_percent_fmt, spacing), 0, spacing,
                            new FormatSpacingEvent(spacing, 0)));
                }
                break;
            case GROUP_LETTER_SPACING:
                for (int spacing : LETTER_SPACINGS) {
                    list.add(new Option(getString(R.string.format_percent_fmt, spacing), 0, spacing,
                            new FormatSpacingEvent(0, spacing)));
                }
                break;
            case GROUP_FRAME:
                for (FrameEntry entry : FrameManager.instance().getList()) {
                    list.add(new Option(getString(entry.getName()), 0, entry.getId(), new FormatFrameEvent(entry.getId())));
                }
                break;
            case GROUP_SCHEME:
                // createSchemes builds a new dataset on every call, so the entries are not shared
                // between calls.
                for (SchemeEntry entry : createSchemes().getList()) {
                    list.add(new Option(getString(entry.getName()), entry.getBackgroundColor(), entry.getId(),
                            new FormatSchemeEvent(entry)));
                }
                break;
        }
        return list;
    }

    /**
     * The value of the group in the format, compared with each choice's value to mark the one in
     * use.
     */
    static Object getValue(int group, TextFormat format) {
        // Each case returns the field that the options of the same group use as their value. A
        // string case has to be built the same way as its option string.
        switch (group) {
            case GROUP_FONT:
                return format.getFont();
            case GROUP_SIZE:
                return format.getTextSize();
            case GROUP_COLOR:
                return format.getTextColor();
            case GROUP_BACKGROUND:
                return format.getBackgroundColor() + ":" + format.getBackgroundTexture();
            case GROUP_PADDING:
                return format.getPaddingVertical() + ":" + format.getPaddingHorizontal();
            case GROUP_ALIGNMENT:
                return format.getAlignment();
            case GROUP_LINE_SPACING:
                return format.getLineSpacingMultiplier();
            case GROUP_LETTER_SPACING:
                return format.getLetterSpacingMultiplier();
            case GROUP_FRAME:
                return format.getFrame();
            case GROUP_SCHEME:
                return format.getScheme();
        }
        // Group -1 ends here, but bind calls this only for rows that carry an event, and those
        // exist only inside a group.
        return null;
    }

    static SchemeDataset createSchemes() {
        SchemeDataset dataset = new SchemeDataset();
        // Three built-in schemes; the two that list no texture pass null for it.
        dataset.add(new SchemeEntry("classic", R.string.scheme_classic, 0xFF333333, 0xFFFFFFFF, null, "none"));
        dataset.add(new SchemeEntry("scroll", R.string.scheme_scroll, 0xFF3E2723, 0xFFF5EBD8, "xuan", "panel"));
        dataset.add(new SchemeEntry("night", R.string.scheme_night, 0xFFEEEEEE, 0xFF263238, null, "ring"));
        return dataset;
    }

    /**
     * One row of the panel: a group, or a choice inside a group.
     */
    static class Option {
        String mName;
        int mColor;
        Object mValue;
        Object mEvent;

        /**
         * @param color swatch colour, 0 for none
         * @param event posted on a tap; null for a group, which a tap opens
         */
        Option(String name, int color, Object value, Object event) {
            mName = name;
            mColor = color;
            mValue = value;
            mEvent = event;
        }
    }

    class FormatAdapter extends RecyclerView.Adapter<OptionHolder> {

        List<Option> mList = new ArrayList<>();

        void setList(List<Option> list) {
            // Takes the caller's list as it is and redraws every row.
            mList = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.layout_format_item, parent, false);
            return new OptionHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
            holder.bind(mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View mColorView;
        TextView mNameView;
        TextView mCheckView;
        Option mOption;

        OptionHolder(View view) {
            super(view);
            mColorView = view.findViewById(R.id.iv_color);
            mNameView = view.findViewById(R.id.tv_name);
            mCheckView = view.findViewById(R.id.tv_check);
            view.setOnClickListener(this);
        }

        void bind(Option option) {
            mOption = option;
            mNameView.setText(option.mName);
            // Colour 0 is treated as no swatch, so a fully transparent colour cannot be shown as
            // one.
            mColorView.setVisibility(option.mColor != 0 ? View.VISIBLE : View.GONE);
            mColorView.setBackgroundColor(option.mColor);

            // A group row always shows the open label instead of a check mark.
            if (option.mEvent == null) {
                mCheckView.setText(R.string.format_open);
                mCheckView.setVisibility(View.VISIBLE);
            } else {
                TextFormat format = Format.getInstance().getParagraph();
                // Objects.equals lets a null value match a null field in the format.
                boolean selected = Objects.equals(option.mValue, getValue(mGroup, format));
                mCheckView.setText(R.string.format_selected);
                // INVISIBLE rather than GONE keeps the space for the check mark, so names stay
                // aligned.
                mCheckView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (mOption.mEvent == null) {
                // A group row's value is its group index as an Integer.
                showGroup((Integer) mOption.mValue);
            } else {
                EventBus.getDefault().post(mOption.mEvent);
                // Rebinds every row so each one reads the paragraph format again and the check
                // mark can move to the new choice.
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
