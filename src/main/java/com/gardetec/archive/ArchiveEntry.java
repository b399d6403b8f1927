/*
 * Holds one archive entry's name, byte offset and length; the name-only constructor sets both
 * numbers to -1.
 */
package com.gardetec.archive;

public class ArchiveEntry {
	String mName;
	int mPos;
	int mSize;
	
	public ArchiveEntry(String name) {
		mName = name;
		mPos = -1;
		mSize = -1;
	}
	public ArchiveEntry(String name, int position, int size) {
		mName = name;
		mPos = position;
		mSize = size;
	}
	public long getSize() {
		return mSize;
	}
}
