/*
 * Shows a list of entries read from the bundled JSON asset "app/app_ds.json", each row with a
 * name, a description and an icon that PackageUtils looks up by the entry id. onViewCreated sets
 * up the RecyclerView and its divider. onActivityCreated loads the dataset into mList, which the
 * adapter reads by position, and then attaches the adapter. A tap on a row goes to
 * AdUtils.download or AdvertActivity, depending on AdUtils.supportWhatsNote(). A tap on the icon
 * passes the entry id to PackageUtils.start.
 */
package com.prirerix.dict;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.mitator.ad.AdUtils;
import club.mitator.utils.GsonUtils;
import club.mitator.utils.PackageUtils;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.google.gson.annotations.SerializedName;
import com.prirerix.pudding.divider.LeadingMarginDividerItemDecoration;
import com.prirerix.pudding.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class AppRecommendFragment extends Fragment {

    RecyclerView mRecyclerView;

    /**
     * The adapter reads this list, so it must be assigned before the adapter is set; getItemCount
     * would throw on a null list.
     */
    List<GeneralEntry> mList;
    GeneralAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_recommend, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.recycler_list_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // 8dp is converted to pixels and used as the divider's leading margin.
        int divider = (int) WindowUtils.dp2px(8);
        Drawable drawable = getActivity().getDrawable(R.drawable.shape_divider);
        LeadingMarginDividerItemDecoration decoration = new LeadingMarginDividerItemDecoration(getActivity());
        decoration.setDrawable(drawable);
        decoration.setMargin(divider);
        decoration.setTop(false);
        mRecyclerView.addItemDecoration(decoration);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mList is filled before setAdapter because attaching the adapter can lead to getItemCount
        // reading mList.
        GeneralDataset dataset = getDataset();
        mList = dataset.mList;
        mAdapter = new GeneralAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * When readAssets returns null, an empty dataset is returned instead, so callers always
     * receive an object.
     */
    static GeneralDataset getDataset() {
        GeneralDataset dataset = GsonUtils.readAssets(App.getContext(), "app/app_ds.json", GeneralDataset.class);
        return dataset == null ? new GeneralDataset() : dataset;
    }

    private static class GeneralDataset {

        /**
         * This default gives the fallback dataset from getDataset an empty list, so the adapter
         * reports zero rows.
         */
        @SerializedName("list")
        List<GeneralEntry> mList = new ArrayList<>();
    }

    /**
     * Each field is mapped from the JSON key in its annotation; mId is used both to look up the
     * icon and to launch through PackageUtils.
     */
    private static class GeneralEntry {

        @SerializedName("id")
        String mId;

        @SerializedName("name")
        String mName;

        @SerializedName("desc")
        String mDesc;

        @SerializedName("uri")
        String mUri;
    }

    private class GeneralAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.layout_app_recommend_list_item, parent, false);
            return new GeneralHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((GeneralHolder) holder).bind(position, mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    private class GeneralHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mNameView;
        TextView mDescView;
        ImageView mIconView;

        GeneralEntry mEntry;

        public GeneralHolder(View itemView) {
            super(itemView);

            mNameView = itemView.findViewById(R.id.tv_name);
            mDescView = itemView.findViewById(R.id.tv_desc);
            mIconView = itemView.findViewById(R.id.iv_icon);

            mIconView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * The entry is kept in mEntry so onClick can use the id of the row that was last bound to
         * this holder.
         */
        void bind(int position, GeneralEntry item) {
            mEntry = item;

            mNameView.setText(mEntry.mName);
            mDescView.setText(mEntry.mDesc);

            Drawable drawable = PackageUtils.getIcon(getActivity(), mEntry.mId);
            // The icon is GONE when getIcon returns null, so that row shows text only. The
            // visibility just set then decides whether the drawable is applied.
            mIconView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
            if (mIconView.getVisibility() == View.VISIBLE) {
                mIconView.setImageDrawable(drawable);
            }
        }

        @Override
        public void onClick(View v) {
            // The icon has its own listener, so a tap on it runs the icon branch; taps elsewhere
            // on the row run the itemView branch.
            if (v == itemView) {
                if (AdUtils.supportWhatsNote()) {
                    AdUtils.download(getActivity());
                } else {
                    AdvertActivity.start(getActivity());
                }
            } else if (v == mIconView) {
                PackageUtils.start(getActivity(), mEntry.mId);
            }
        }
    }
}
