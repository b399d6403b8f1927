/*
 * Test screen that shows a RecyclerView and fills it with ten local horizontal ad views through
 * GDTRecyclerHelper. AdAdapter implements GDTAdapter: addADView splices views into mData, where
 * any View element is an ad row, and removeADView drops a closed one. onDestroy destroys the
 * helper so it stops delivering.
 */
package com.prirerix.dict.test;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.byzm.R;
import com.prirerix.dict.gdt.GDTAdapter;
import com.prirerix.dict.gdt.GDTConstants;
import com.prirerix.dict.gdt.GDTRecyclerHelper;

import java.util.ArrayList;
import java.util.List;

public class TestAdActivity extends AppCompatActivity {

    /**
     * Rows are told apart by the element's class in mData: View elements are ads, and anything
     * else is data.
     */
    static final int TYPE_DATA = 0;
    static final int TYPE_AD = 1;

    RecyclerView mRecyclerView;
    AdAdapter mAdapter;

    GDTRecyclerHelper mAdHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_ad);

        mRecyclerView = findViewById(R.id.recycler_list_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        AdAdapter adapter = new AdAdapter();
        mRecyclerView.setAdapter(adapter);
        mAdapter = adapter;

        mAdHelper = new GDTRecyclerHelper(this, GDTConstants.ExpressHorizontal, 10);
        // This runs before the posted load, so the views arrive later through updateAD.
        mAdHelper.attach(mAdapter);

    }


    @Override
    protected void onDestroy() {
        mAdHelper.destroy();
        super.onDestroy();
    }

    private class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GDTAdapter {

        ArrayList<Object> mData = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same item layout and ADHolder, whatever its type; only ad rows
            // get content in onBindViewHolder.
            View itemView = getLayoutInflater().inflate(R.layout.layout_gdt_list_item, parent, false);
            return new ADHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            ADHolder advertHolder = (ADHolder) holder;
            // Ad rows hold their ad view; the card is cleared and the view put in.
            if(TYPE_AD == type) {
                if(advertHolder.container.getChildCount() > 0) {
                    advertHolder.container.removeAllViews();
                }
                GDTRecyclerHelper.bind(advertHolder.container, (View) mData.get(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return mData.get(position) instanceof View ? TYPE_AD : TYPE_DATA;
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public void addADView(GDTRecyclerHelper helper, List<View> list) {
            // Ads go at index 3 and then at every 8th slot (7 rows between), clamped to the
            // current end. Example: with 20 rows and 3 views, they land at 3, 11 and 19; with an
            // empty list, each one is appended at the end.
            int pos = 3;
            for(int i=0; i<list.size(); i++) {
                if(pos > getItemCount()) {
                    pos = getItemCount();
                }
                View view = list.get(i);
                mData.add(pos, view);

                // mAdapter is this same adapter instance, so the insertion is announced on the
                // list being shown.
                mAdapter.notifyItemInserted(pos);
                pos += 7+1;
            }
        }

        @Override
        public void removeADView(GDTRecyclerHelper helper, View view) {
            // Matches by identity, since the helper passes back the same view it delivered; an
            // unknown view is ignored.
            int position = indexOf(view);
            if(position < 0) {
                return;
            }
            mData.remove(position);
            mAdapter.notifyItemRemoved(position);
        }

        int indexOf(View view) {
            int count = mData.size();
            for(int i=0; i<count; i++) {
                if(mData.get(i) == view) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Holds the card that an ad view is bound into.
     */
    private class ADHolder extends RecyclerView.ViewHolder {

        CardView container;

        public ADHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.card_idiom);
        }
    }
}
