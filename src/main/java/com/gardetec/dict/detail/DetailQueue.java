/*
 * Keeps an ordered list of detail ids with a cursor, used for previous and next navigation. A
 * shared instance grows as ids are added, or a queue can wrap an existing id array with the cursor
 * placed on a given id. Navigation treats ids that are 0 or negative as gaps and skips them. The
 * peek methods (getPreId, getNextId) and the move methods (pre, next) use the same skipping rule.
 */
package com.gardetec.dict.detail;

public class DetailQueue {
    static DetailQueue sInstance;

    /**
     * Lazily creates one shared queue. Its contents persist until clear is called.
     */
    public static DetailQueue instance() {
        if (sInstance == null) {
            sInstance = new DetailQueue();
        }
        return sInstance;
    }

    /**
     * Starts with room for 30720 ids, and ensureSize grows the buffer beyond that.
     */
    private DetailQueue() {
        mArray = new int[30 * 1024];
        mPosition = 0;
        mSize = 0;
    }

    /**
     * Uses the caller's array as the buffer and does not copy it. The cursor goes to the first
     * element equal to id, or to 0 when none matches.
     */
    public DetailQueue(int id, int [] array) {
        mArray = array;
        mSize = array.length;
        mPosition = 0;
        for (int i=0; i<mSize; i++) {
            if (id == array[i]) {
                mPosition = i;
                break;
            }
        }
    }

    public int indexOf(int id) {
        for (int i=0; i<mSize; i++) {
            if (mArray[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns -1 when the cursor is at or past size, for example on an empty or cleared queue.
     */
    public int current() {
        return mPosition < mSize ? mArray[mPosition] : -1;
    }

    public int getPreId() {
        if (preable()) {
            for (int i = mPosition - 1; i >= 0; i--) {
                if (mArray[i] > 0) {
                    return mArray[i];
                }
            }
        }
        return -1;
    }

    public int getNextId() {
        if (nextable()) {
            for (int i = mPosition + 1; i < mSize; i++) {
                if (mArray[i] > 0) {
                    return mArray[i];
                }
            }
        }
        return -1;
    }

    /**
     * Moves back to the nearest positive id. For ids [5,0,-1,8] at position 3, it steps past -1
     * and 0 and stops at 5. When no positive id lies behind the cursor, the cursor does not move.
     */
    public int pre() {
        if (preable()) {
            while (mPosition > 0) {
                --mPosition;
                if (mArray[mPosition] > 0)
                    break;
            }
        }
        return current();
    }

    /**
     * Mirror of pre. preable and nextable guarantee a positive id exists ahead, so the loop always
     * stops on it.
     */
    public int next() {
        if (nextable()) {
            while (mPosition + 1 < mSize) {
                ++mPosition;
                if (mArray[mPosition] > 0)
                    break;
            }
        }
        return current();
    }

    public boolean preable() {
        for (int i=mPosition - 1; i >= 0; i--) {
            if (mArray[i] > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean nextable() {
        for (int i=mPosition + 1; i < mSize; i++) {
            if (mArray[i] > 0) {
                return true;
            }
        }
        return false;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Expects 0 <= position. A value at or beyond size makes current return -1, while a negative
     * value makes current index out of bounds.
     */
    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int[] getArray() {
        return mArray;
    }

    public int size() {
        return mSize;
    }

    /**
     * Only resets the counters. The buffer keeps its old length and values, but they are ignored
     * because every scan stops at mSize.
     */
    public void clear() {
        mSize = 0;
        mPosition = 0;
    }

    public void add(int id) {
        this.ensureSize(1);
        mArray[this.mSize] = id;
        mSize++;
    }

    public void add(int[] ids) {
        this.ensureSize(ids.length);
        System.arraycopy(ids, 0, mArray, mSize, ids.length);
        mSize += ids.length;
    }

    /**
     * Grows to the required length plus 1024 spare slots. A full 30720-slot buffer receiving one
     * id becomes 31745 long, and all old slots are copied.
     */
    void ensureSize(int size) {
        if (this.mSize + size > mArray.length) {
            int[] arr = new int[this.mSize + size + 1024];
            System.arraycopy(mArray, 0, arr, 0, mArray.length);
            this.mArray = arr;
        }
    }

    int[] mArray;
    int mPosition;
    int mSize;
}
