/*
 * A full-screen dialog with up to three cascading LoopView pickers for choosing a path through a
 * GroupDataset catalog tree. start() passes the group type and a condition, which is one name per
 * level. onActivityCreated reads them, sets the title and calls setCatalog, which drops the
 * pickers that lie beyond the dataset depth and fills the rest along the condition path.
 * onItemSelect refills the deeper pickers when a level changes. Confirm writes the chosen names
 * back into mCondition and reports EVENT_CONFIRM; cancel or a tap on the root view reports
 * EVENT_CANCEL.
 */
package com.prirerix.dict;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bruce.pickerview.LoopListener;
import com.bruce.pickerview.LoopView;
import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.GroupDataset;
import com.gardetec.dict.dataset.GroupDataset.GroupType;

import java.util.ArrayList;
import java.util.List;

public class CatalogDialogFragment extends AppCompatDialogFragment implements View.OnClickListener, LoopListener {

    /**
     * Event codes passed to OnCatalogListener.onCatalogEvent.
     */
    public static final int EVENT_CANCEL = 0x1001;
    public static final int EVENT_CONFIRM = 0x1002;

    View mActionView;
    TextView mTitleView;
    View mCancelView;
    View mConfirmView;
    /**
     * Index i here matches index i in mList and catalog level i. setCatalog removes only trailing
     * pickers, so this alignment still holds after trimming.
     */
    ArrayList<LoopView> mPickerView;
    OnCatalogListener mOnCatalogListener;

    ArrayList<String> mCondition;
    GroupDataset.GroupType mType;
    GroupDataset.GroupCatalog mCatalog;
    ArrayList<ArrayList<String>> mList;

    /**
     * The listener is stored only in the field, not in the arguments, which is why every call to
     * it in onClick is null-checked.
     */
    public static final void start(@NonNull FragmentManager fm, GroupDataset.GroupType type, ArrayList<String> condition, OnCatalogListener listener) {
        CatalogDialogFragment fragment = new CatalogDialogFragment();
        fragment.mOnCatalogListener = listener;

        Bundle arguments = new Bundle();
        arguments.putString("type", type.name());
        arguments.putStringArrayList("condition", condition);
        fragment.setArguments(arguments);

        fragment.show(fm, "catalog");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog_Activity_Dim);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_catalog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taps that reach the root view are handled as a cancel in onClick.
        view.setOnClickListener(this);

        mActionView = view.findViewById(R.id.action_sheet_actionView);
        mTitleView = view.findViewById(R.id.tv_title);
        mCancelView = view.findViewById(R.id.tv_cancel);
        mCancelView.setOnClickListener(this);
        mConfirmView = view.findViewById(R.id.tv_confirm);
        mConfirmView.setOnClickListener(this);

        mPickerView = new ArrayList<>();
        mPickerView.add(view.findViewById(R.id.picker_1));
        mPickerView.add(view.findViewById(R.id.picker_2));
        mPickerView.add(view.findViewById(R.id.picker_3));

        mList = new ArrayList<>();

        for (LoopView item : mPickerView) {
            item.setNotLoop();

            // Each picker gets its own backing list, which setCatalog and onItemSelect clear and
            // refill. The 53 is only an initial capacity.
            ArrayList<String> list = new ArrayList<>(53);
            mList.add(list);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        // Stretches the dialog window to fill the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Bundle arguments = getArguments();

        String text = arguments.getString("type");
        // A missing or empty type falls back to Category; valueOf throws on a name that is not in
        // GroupType.
        text = TextUtils.isEmpty(text) ? GroupType.Category.name() : text;
        mType = GroupDataset.GroupType.valueOf(text);

        ArrayList<String> condition = arguments.getStringArrayList("condition");
        // The condition is copied so that filling mCondition on confirm leaves the caller's list
        // untouched; a null list from the arguments would throw here.
        mCondition = new ArrayList<>(condition);

        // Stroke gets the stroke title and Category and Count override it with their own titles;
        // Pinyin and any other type keep the pinyin title.
        int resId = mType == GroupType.Stroke ? R.string.title_select_stroke : R.string.title_select_pinyin;
        resId = mType == GroupType.Category ? R.string.title_select_category : resId;
        resId = mType == GroupType.Count ? R.string.title_select_count : resId;
        mTitleView.setText(resId);

        if (mType == GroupType.Stroke) {
            // The stroke font is applied only to the first picker; init() later evens out the row
            // heights across all pickers.
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/stroke.ttf");
            mPickerView.get(0).setTypeface(typeface);
        }

        GroupDataset dataset = App.dataMgr().getGroupDataset(mType);
        setCatalog(dataset.getCatalog(), dataset.getDepth(), mCondition);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        if (v == getView()) {
            dismiss();

            if (mOnCatalogListener != null) {
                mOnCatalogListener.onCatalogEvent(this, EVENT_CANCEL);
            }
        } else if (v == mCancelView) {
            dismiss();

            if (mOnCatalogListener != null) {
                mOnCatalogListener.onCatalogEvent(this, EVENT_CANCEL);
            }
        } else if (v == mConfirmView) {
            // The selection is collected before the listener runs, so getResult() called from
            // onCatalogEvent returns the new names.
            getResult(mCondition);

            dismiss();

            if (mOnCatalogListener != null) {
                mOnCatalogListener.onCatalogEvent(this, EVENT_CONFIRM);
            }
        }
    }

    @Override
    public void onItemSelect(LoopView loopView, int position) {
        // Walks from the root through each picker's current selection down to the changed row, to
        // find the node whose children belong to the next picker. The position argument is
        // replaced by each picker's getSelectedItem(). An out-of-range selection sets node to
        // null, so the deeper pickers end up empty. Example: row 0 is set to index 2, so node
        // becomes catalog.mList[2]. Picker 1 then lists that node's children and picker 2 lists
        // the children of its first child, each at position 0.
        int row = mPickerView.indexOf(loopView);
        GroupDataset.GroupCatalog node = mCatalog;
        for (int i = 0; i <= row; i += 1) {
            LoopView current = mPickerView.get(i);
            position = current.getSelectedItem();
            if (position < 0 || position >= node.mList.size()) {
                node = null;
                break;
            }

            node = node.mList.get(position);
        }

        for (int i = row + 1; i < mPickerView.size(); i += 1) {
            LoopView item = mPickerView.get(i);
            ArrayList<String> list = mList.get(i);
            list.clear();

            if (node != null) {
                for (GroupDataset.GroupCatalog entry : node.mList) {
                    list.add(entry.mName);
                }
            }

            item.setArrayList(list);
            item.setInitPosition(0);

            if (node != null) {
                node = node.mList.get(0);
            }
        }
    }

    /**
     * Sets the root, trims the pickers to depth (for example, depth 1 leaves only picker 0) and
     * equalizes font heights. It then restores the condition path, and listeners are attached
     * last.
     */
    public void setCatalog(GroupDataset.GroupCatalog catalog, int depth, List<String> condition) {
        mCatalog = catalog;

        mPickerView.get(1).setVisibility(depth >= 2 ? View.VISIBLE : View.GONE);
        mPickerView.get(2).setVisibility(depth >= 3 ? View.VISIBLE : View.GONE);
        // The loop goes backwards so that removing an entry does not shift the indexes that are
        // still to be visited.
        for (int i = mPickerView.size() - 1; i >= 0; i -= 1) {
            if (mPickerView.get(i).getVisibility() != View.VISIBLE) {
                mPickerView.remove(i);
            }
        }

        init();

        GroupDataset.GroupCatalog node = catalog;
        // row becomes the smallest of the condition size, the picker count and depth; only that
        // many levels are restored.
        int row = condition.size();
        if (row > mPickerView.size()) {
            row = mPickerView.size();
        }

        if (row > depth) {
            row = depth;
        }

        // start stays negative when every condition matched a catalog entry
        int start = row == 0 ? 0 : -1;
        for (int i = 0; i < row; i += 1) {
            // A null result means the name is not among this node's children. Filling then
            // restarts from level i along the first children.
            GroupDataset.GroupCatalog temp = node.get(condition.get(i));
            if (temp == null) {
                start = i;
                break;
            }

            int position = node.mList.indexOf(temp);
            ArrayList<String> list = mList.get(i);
            list.clear();
            for (GroupDataset.GroupCatalog entry : node.mList) {
                list.add(entry.mName);
            }

            LoopView view = mPickerView.get(i);
            view.setArrayList(list);
            view.setInitPosition(position);

            node = node.mList.get(position);
        }

        if (start < 0) {
            if (row < mPickerView.size()) {
                ArrayList<String> list = mList.get(row);
                list.clear();

                if (node != null) {
                    for (GroupDataset.GroupCatalog entry : node.mList) {
                        list.add(entry.mName);
                    }
                }

                LoopView view = mPickerView.get(row);
                view.setArrayList(list);
                // After a fully matched condition, the next level opens at its last entry rather
                // than its first.
                view.setInitPosition(list.size() - 1);
            }

            for (int i = row + 1; i < depth; i++) {
                if (i >= mPickerView.size()) {
                    break;
                }

                ArrayList<String> list = mList.get(i);
                list.clear();

                LoopView view = mPickerView.get(i);
                view.setArrayList(list);
                view.setInitPosition(0);
            }
        } else {
            for (int i = start; i < depth; i++) {
                if (i >= mPickerView.size()) {
                    break;
                }

                ArrayList<String> list = mList.get(i);
                list.clear();

                if (node != null) {
                    for (GroupDataset.GroupCatalog entry : node.mList) {
                        list.add(entry.mName);
                    }
                }

                LoopView view = mPickerView.get(i);
                view.setArrayList(list);
                view.setInitPosition(0);

                node = node == null ? null : node.mList.get(0);
            }
        }

        for (LoopView view : mPickerView) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setListener(this);
            }
        }
    }

    /**
     * Returns the same list that confirm fills. Until confirm, it holds the copy of the starting
     * condition.
     */
    public ArrayList<String> getResult() {
        return mCondition;
    }

    /**
     * Clears the list and appends the selected name for each picker, stopping at the first hidden
     * picker. Levels after the first also stop at an out-of-range selection, so the result can be
     * shorter than the number of pickers.
     */
    void getResult(ArrayList<String> condition) {
        condition.clear();

        for (int i = 0; i < mPickerView.size(); i += 1) {
            LoopView view = mPickerView.get(i);
            if (view.getVisibility() != View.VISIBLE) {
                break;
            }

            List<String> list = mList.get(i);
            int pos = view.getSelectedItem();

            if (i == 0) {
                condition.add(list.get(pos));
            } else {
                if (pos < 0 || pos >= list.size()) {
                    break;
                }

                condition.add(list.get(pos));
            }
        }
    }

    /**
     * Measures each picker's font height using its own typeface and text size, then applies the
     * largest height to every picker. This keeps rows the same height when picker 0 uses the
     * stroke font.
     */
    void init() {
        Paint paint = new Paint();
        int max = -1;
        for (LoopView view : mPickerView) {
            paint.setTypeface(view.getTypeface());
            paint.setTextSize(view.getTextSize());
            int height = LoopView.getFontHeight(paint);

            if (height > max) {
                max = height;
            }
        }

        for (LoopView view : mPickerView) {
            view.setFontHeight(max);
        }
    }

    /**
     * Callback that receives EVENT_CANCEL or EVENT_CONFIRM together with the dialog that raised
     * it.
     */
    public interface OnCatalogListener {

        void onCatalogEvent(CatalogDialogFragment fragment, int event);
    }
}
