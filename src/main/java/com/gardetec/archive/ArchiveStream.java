/*
 * Reads the same archive format as ArchiveFile, but from an app asset opened through App's
 * context, reusing ArchiveFile's header layout, decoding and byte readers. The constructor decodes
 * the table once. getData reopens the asset for every request, skips forward to the entry and
 * decodes it.
 */
package com.gardetec.archive;

import com.calvera.byzm.App;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ArchiveStream {
	/**
	 * Sentinel built with no asset name and no entry list.
	 */
	public static final ArchiveStream invalid = new ArchiveStream(); //INVALID
	
	String mFile;
	ArrayList<ArchiveEntry> mList;
	
	private ArchiveStream() {
	}
	
	public ArchiveStream(String f) throws IOException {
		mFile = f;
		mList = new ArrayList<ArchiveEntry>(100);
	
		InputStream is = null;
		DataInputStream dis = null;
			
		is = App.getContext().getAssets().open(f);
		dis = new DataInputStream(is);
		byte[] head = new byte[16];
		dis.readFully(head);
		
		byte[] array = new byte[ArchiveFile.getInt(head, 10)];
		dis.readFully(array);
		dis.close();
		is.close();
		
		ArchiveFile.decode(array);
		
        for (int off=0; off < array.length; ) {
            int len;
            String name;
            int pos;
            int size;

            len = ArchiveFile.getShort(array, off);
            off += 2;
            name = new String(array, off, len, "utf-8");
            off += len;

            pos = ArchiveFile.getInt(array, off);
            off += 4;
            size = ArchiveFile.getInt(array, off);
            off += 4;
            
            mList.add(new ArchiveEntry(name, pos, size));
        }
	}
	
	public int size() {
		return mList.size();
	}
	
	public ArchiveEntry getEntry(final String name) {
		for (ArchiveEntry entry : mList) {
			if (entry.mName.compareTo(name) == 0) {
				return entry;
			}
		}
		return null;
	}
	
	InputStream getInputStream(ArchiveEntry entry) throws IOException {
		byte[] array = getData(entry);
		if (array == null) {
			return null;
		} else {
			return new ByteArrayInputStream(array);
		}
	}
	
	public byte[] getData(String name) throws IOException {
		return getData(getEntry(name));
	}
	
	public byte[] getData(ArchiveEntry entry) throws IOException {
		if (entry == null) {
			return null;
		}
		
		// Rechecks the name against this archive's own table, returning null for a null or unknown
		// entry.
		entry = getEntry(entry.mName);
		if (entry == null) {
			return null;
		}
		
		InputStream is = App.getContext().getAssets().open(mFile);
		DataInputStream dis = new DataInputStream(is);
		
		long bytes = entry.mPos;
		// The asset is read sequentially rather than by seeking. Because skip may move fewer bytes
		// than asked, the remainder is retried until the entry's offset is reached.
		for (;;) {
			long skip = is.skip(bytes);
			bytes -= skip;
			if (bytes <= 0) {
				break;
			}
		}
		
		byte[] array = new byte[entry.mSize];
		dis.readFully(array);
		dis.close();
		is.close();
		ArchiveFile.decode(array);
		return array;
	}
    
	public void close() throws IOException {
	}
}
