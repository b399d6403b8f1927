package com.prirerix.pudding.array;

import java.util.Arrays;

/**
 * Growable list of ints.
 */
public class IntArray {

    int[] mValues;
    int mSize;

    public IntArray(int capacity) {
        // At least 1 so that doubling in add always grows; 0 * 2 would stay 0.
        mValues = new int[Math.max(capacity, 1)];
        mSize = 0;
    }

    /**
     * Copies the values, so later changes to either side stay apart.
     */
    public IntArray(int[] values) {
        // Length at least 1 for the same reason, even when values is empty.
        mValues = Arrays.copyOf(values, Math.max(values.length, 1));
        mSize = values.length;
    }

    public int size() {
        return mSize;
    }

    public boolean isEmpty() {
        return mSize == 0;
    }

    public int get(int index) {
        if (index < 0 || index >= mSize) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return mValues[index];
    }

    public void add(int value) {
        add(mSize, value);
    }

    /**
     * Inserts before index; later values move up one place.
     */
    public void add(int index, int value) {
        if (index < 0 || index > mSize) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // Full: double the capacity first, e.g. 4 to 8.
        if (mSize == mValues.length) {
            mValues = Arrays.copyOf(mValues, mSize * 2);
        }
        // Moves index..size-1 up one place; for index == size nothing moves, which is an append.
        System.arraycopy(mValues, index, mValues, index + 1, mSize - index);
        mValues[index] = value;
        mSize++;
    }

    /**
     * Returns the index of the first equal value, or -1.
     */
    public int indexOf(int value) {
        for (int i = 0; i < mSize; i++) {
            if (mValues[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes by index and returns the removed value.
     */
    public int remove(int index) {
        // get checks the bounds before anything is moved.
        int value = get(index);
        System.arraycopy(mValues, index + 1, mValues, index, mSize - index - 1);
        mSize--;
        return value;
    }

    public int[] toArray() {
        return Arrays.copyOf(mValues, mSize);
    }
}
