/*
 * Reads an archive file whose 16-byte header gives, in bytes 10 to 13, the length of an XOR-coded
 * entry table that follows it. The constructor reads and decodes that table once and keeps the
 * entries in memory. getData reopens the file on each request, seeks to the entry's offset and
 * decodes just that entry's bytes.
 */
package com.gardetec.archive;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class ArchiveFile {
	/**
	 * Sentinel built with no file and no entry list.
	 */
	public static final ArchiveFile invalid = new ArchiveFile(); //INVALID
	
	File mFile;
	ArrayList<ArchiveEntry> mList;
	
	private ArchiveFile() {
	}
	
	public ArchiveFile(File f) throws IOException {
		mFile = f;
		mList = new ArrayList<ArchiveEntry>(100);
		
		FileInputStream fis = null;
		DataInputStream dis = null;
		
		fis = new FileInputStream(f);
		dis = new DataInputStream(fis);
		byte[] head = new byte[16];
		byte[] array;
		try {
			dis.readFully(head);
			
			array = new byte[getInt(head, 10)];
			dis.readFully(array);
		} finally {
			dis.close();
			fis.close();
		}
		
		decode(array);
		
        // Each record holds a little-endian 2-byte name length, the UTF-8 name, a 4-byte offset
        // and a 4-byte size. A 5-byte name therefore makes a 15-byte record.
        for (int off=0; off < array.length; ) {
            int len;
            String name;
            int pos;
            int size;

            len = getShort(array, off);
            off += 2;
            name = new String(array, off, len, "utf-8");
            off += len;

            pos = getInt(array, off);
            off += 4;
            size = getInt(array, off);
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

		// Looks the name up again so that only this archive's offset and size are used. Null comes
		// back for a null entry, an unknown name or a missing file.
		entry = getEntry(entry.mName);
		if (entry == null) {
			return null;
		}

		if (!mFile.exists()) {
			return null;
		}

		RandomAccessFile raf = new RandomAccessFile(mFile, "r");
		byte[] array;
		try {
			raf.seek(entry.mPos);
			array = new byte[entry.mSize];
			raf.readFully(array);
		} finally {
			raf.close();
		}
		decode(array);
		return array;
	}
    
	public void close() throws IOException {
	}
	
	//////////////////////////////////////////////////////////////////
	
	public static final int getShort(byte[] buffer, int off) {
        // Masking removes the sign extension of Java's signed bytes; the bytes 0x34, 0x12 give
        // 0x1234.
        int b0 = ((buffer[off+1] <<  8) & 0x0000FF00);
        int b1 = ((buffer[off+0] <<  0) & 0x000000FF);
        return b0 | b1;
    }
	
	public static final int getInt(byte[] buffer, int off) {
        int b0 = ((buffer[off+3] << 24) & 0xFF000000);
        int b1 = ((buffer[off+2] << 16) & 0x00FF0000);
        int b2 = ((buffer[off+1] <<  8) & 0x0000FF00);
        int b3 = ((buffer[off+0] <<  0) & 0x000000FF);
        return b0 | b1 | b2 | b3;
    }
	
	public static final void encode(byte[] array) {
		decode(array);
	}
	
	public static final void decode(byte[] array) {
		// XOR key of the archive format (placeholder)
		byte[] key = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		// The key index starts at the array length modulo the key length: for 25 bytes and an
		// 11-byte key, byte 0 uses key[3]. A buffer therefore decodes correctly only as the same
		// whole block it was coded as. XOR applied twice restores the data, so encode simply calls
		// decode.
		int len = array.length, off = len % key.length;
		for (int i=0; i < len; i++) {
			array[i] = (byte) (array[i] ^ key[(i + off) % key.length]);
		}
	}
}
