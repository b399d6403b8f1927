/*
 * Builds a daily idiom list in two stages on external storage. execute reads candidate keys from
 * sccs_dict.txt and resolves them through the app's idiom dataset. It drops entries whose detail
 * carries fewer than half of seven hint kinds, then writes id/name pairs to everyday_ds.json.
 * export reads that file back, shuffles the ids into an EverydayStone and writes
 * everyday_stone.json, so execute's output must exist before export runs. onCreate triggers only
 * export.
 */
package com.prirerix.dict.test;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import club.mitator.utils.GsonUtils;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.dataset.IdiomDetail;
import com.prirerix.pudding.idiom.IdiomBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FileUtils;

public class TestEverydayActivity extends AppCompatActivity {

    /**
     * Filled lazily by getFilterArray with the seven hint ids that accepted counts against.
     */
    int[] mFilterArray;
    List<String> mKeys;
    List<IdiomDataset.IdiomEntry> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_everyday);

        export();
    }

    void export() {
        // Input is the file execute writes; its list order is the ids' order before shuffling.
        EverydayDataset data = GsonUtils.read(new File(Environment.getExternalStorageDirectory(), "everyday_ds.json"), EverydayDataset.class);
        File file = new File(Environment.getExternalStorageDirectory(), "everyday_stone.json");
        GsonUtils.write(toStone(data), file);
        Log.w("AA", "complete");
    }

    /**
     * Copies every entry id into an array, then runs three passes that each swap every position
     * with a random index, so the stored order differs from the dataset's.
     */
    EverydayStone toStone(EverydayDataset data) {
        EverydayStone stone = new EverydayStone();
        stone.milestone = "2018.8.28";
        stone.array = new int[data.list.size()];
        for (int i = 0; i < stone.array.length; i++) {
            stone.array[i] = data.list.get(i).id;
        }
        // Seeded with the current time, so each export produces a different order.
        Random r = new Random(System.currentTimeMillis());
        for (int i = 0; i < 3; i++) {
            final int count = stone.array.length;
            int temp;
            for (int j = 0; j < count; j++) {
                int index = r.nextInt(count);
                temp = stone.array[j];
                stone.array[j] = stone.array[index];
                stone.array[index] = temp;
            }
        }
        return stone;
    }

    /**
     * Logs counts at each stage: keys read, entries resolved, and entries left after filtering
     * against the total number of keys.
     */
    void execute() {
        Log.w("AA", "Begin");
        mKeys = readKeys();
        Log.w("AA", "Keys = " + mKeys.size());
        mList = readList(mKeys);
        Log.w("AA", "List = " + mList.size());
        filter(mList);
        Log.w("AA", mList.size() + " / " + mKeys.size());

        File file = new File(Environment.getExternalStorageDirectory(), "everyday_ds.json");
        GsonUtils.write(toDataset(mList), file);
        Log.w("AA", "complete");
    }

    List<String> readKeys() {
        File file = new File(Environment.getExternalStorageDirectory(), "sccs_dict.txt");
        try {
            // Each line of the file becomes one key.
            return FileUtils.readLines(file, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On a read failure the empty list makes readList return early, and the written dataset is
        // then empty.
        return new ArrayList<>();
    }

    List<IdiomDataset.IdiomEntry> readList(List<String> keys) {
        if (keys.isEmpty()) {
            return new ArrayList<>();
        }
        IdiomDataset ds = App.dataMgr().getIdiomDataset();
        List<IdiomDataset.IdiomEntry> list = new ArrayList<>(keys.size());
        IdiomDataset.IdiomEntry entry;
        for (String key : keys) {
            // Keys the dataset cannot resolve give null and are skipped, so the list can be
            // shorter than the keys.
            entry = ds.obtain(key);
            if (entry != null) {
                list.add(entry);
            }
        }
        return list;
    }

    void filter(List<IdiomDataset.IdiomEntry> list) {
        final IdiomDataset ds = App.dataMgr().getIdiomDataset();
        IdiomDetail detail;
        // Walks backwards so removing index i never shifts an entry that is still to be checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            IdiomDataset.IdiomEntry entry = list.get(i);
            detail = ds.getDetail(entry.id);
            if (!accepted(detail)) {
                list.remove(i);
            }
        }
    }

    boolean accepted(IdiomDetail detail) {
        int[] array = getFilterArray();
        int count = 0;
        for (int id : array) {
            if (IdiomBuilder.exist(detail, id)) {
                count++;
            }
        }
        // Integer division: with seven hint ids the bar is 7 / 2 = 3, so a detail with three of
        // the hints passes and one with two is removed.
        return (count >= (array.length / 2));
    }

    int[] getFilterArray() {
        if (mFilterArray != null) {
            return mFilterArray;
        }
        mFilterArray = new int[]{IdiomBuilder.HINT_DEF, IdiomBuilder.HINT_DISCR, IdiomBuilder.HINT_SRC, IdiomBuilder.HINT_USAGE,
                IdiomBuilder.HINT_CONJ, IdiomBuilder.HINT_NOTE, IdiomBuilder.HINT_EXAMPLE};
        return mFilterArray;
    }

    EverydayDataset toDataset(List<IdiomDataset.IdiomEntry> list) {
        EverydayDataset ds = new EverydayDataset();
        ds.list = new ArrayList<>(list.size());
        for (IdiomDataset.IdiomEntry entry : list) {
            EverydayEntry ee = new EverydayEntry(entry);
            ds.list.add(ee);
        }
        return ds;
    }

    private class EverydayDataset {
        ArrayList<EverydayEntry> list;
    }

    private class EverydayEntry {
        int id;
        String name;

        EverydayEntry(IdiomDataset.IdiomEntry entry) {
            this.id = entry.id;
            // The name is taken from the entry's calvera field.
            this.name = entry.calvera;
        }
    }

    private class EverydayStone {
        String milestone;
        int[] array;
    }
}
