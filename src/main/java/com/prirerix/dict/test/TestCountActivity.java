/*
 * Test screen that groups every entry of the app's idiom dataset by the length of its calvera
 * text, logs the group sizes under the tag AA, and writes the groups as JSON to count_ds.json in
 * external storage. onCreate creates the SparseArray before test fills it through put and
 * getCount. toDataset and toEntry then turn each group into an entry whose condition is the length
 * and whose array holds the entry ids.
 */
package com.prirerix.dict.test;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;

import club.mitator.utils.GsonUtils;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.IdiomDataset;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;

public class TestCountActivity extends AppCompatActivity {

    SparseArray<ArrayList<IdiomDataset.IdiomEntry>> mArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_count);

        // 23 is only an initial capacity; more keys grow the array.
        mArray = new SparseArray<>(23);

        test();
    }

    void test() {
        IdiomDataset dataset = App.dataMgr().getIdiomDataset();
        int count = dataset.size();
        for(int i=0; i<count; i++) {
            IdiomDataset.IdiomEntry entry = dataset.get(i);
            put(entry);
        }

        Log.w("AA", "count = " + count);
        Log.w("AA", "size = " + mArray.size());

        // SparseArray keeps its keys in ascending order, so groups are logged and written from the
        // shortest length up.
        for(int i=0; i<mArray.size(); i++) {
            String s = "" + mArray.keyAt(i);
            Log.w("AA", s+" = "+mArray.valueAt(i).size());
        }

        GsonUtils.write(toDataset(), new File(Environment.getExternalStorageDirectory(), "count_ds.json"));
    }

    Dataset toDataset() {
        Dataset dataset = new Dataset();
        dataset.mList = new ArrayList<>(mArray.size());
        for(int i=0; i<mArray.size(); i++) {
            Entry entry = toEntry(mArray.keyAt(i), mArray.valueAt(i));
            dataset.mList.add(entry);
        }
        return dataset;
    }

    Entry toEntry(int count, ArrayList<IdiomDataset.IdiomEntry> list) {
        int[] array = new int[list.size()];
        for(int i=0; i<array.length; i++) {
            array[i] = list.get(i).id;
        }
        Entry entry = new Entry();
        entry.mCondition = new ArrayList<>();
        entry.mCondition.add(""+count);
        entry.mArray = array;
        return entry;
    }

    void put(IdiomDataset.IdiomEntry entry) {
        int count = getCount(entry);
        ArrayList<IdiomDataset.IdiomEntry> list = mArray.get(count);
        if(list == null) {
            // Each new group starts with room for 8000 entries, so the list seldom has to grow.
            list = new ArrayList<>(8000);
            mArray.put(count, list);
        }
        list.add(entry);
    }

    /**
     * Length of calvera, minus one if it contains the fullwidth comma: a 9-character text with one
     * such comma counts as 8, and more commas still subtract only one.
     */
    int getCount(IdiomDataset.IdiomEntry entry) {
        String s = entry.calvera;
        int count = s.length();
        if(s.indexOf("，") >= 0) {
            count--;
        }
        return count;
    }

    private class Dataset {

        @SerializedName("grouplist")
        ArrayList<Entry> mList;

    }

    private class Entry {

        @SerializedName("array")
        int[] mArray;

        @SerializedName("condition")
        ArrayList<String> mCondition;
    }
}
