/*
 * Stores an ordered list of entries, serialized under the list key, while itself being an entry
 * with a null id. Entries are found by position or by id. obtain matches ids ignoring case, but
 * indexOf needs an exact match: with id "Abc" stored, obtain("abc") finds it while indexOf("abc")
 * returns -1.
 */
package com.prirerix.pudding.dataset;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BaseDataset<T extends BaseEntry> extends BaseEntry {
    @SerializedName(value = "list")
    protected ArrayList<T> mList = new ArrayList<>();

    public BaseDataset() {
        super(null);
    }

    public T get(int index){
        return mList.get(index);
    }

    public List<T> getList(){
        return mList;
    }

    public void add(T entry){
        mList.add(entry);
    }

    public void add(int index, T entry){
        // An index past the end appends instead of throwing; a negative index still throws.
        if(index > mList.size()){
            mList.add(entry);
        } else {
            mList.add(index,entry);
        }
    }

    public int size(){
        return mList.size();
    }

    public boolean remove(T entry){
        return mList.remove(entry);
    }

    public boolean isEmpty(){
        return mList.isEmpty();
    }

    public T obtain(String id){
        for(T entry : mList){
            if(entry.mId.equalsIgnoreCase(id))
                return entry;
        }
        return null;
    }

    public int indexOf(String id) {
        int size = mList.size();
        for(int i=0; i<size; i++){
            T entry = mList.get(i);
            if(entry.getId().equals(id))
                return i;
        }
        return -1;
    }
}
