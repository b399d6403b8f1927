/*
 * Keeps one shared paragraph format persisted as JSON in the file from FileStorage.getFormat.
 * getInstance builds it once through create, which parses the file with Gson or falls back to a
 * fresh default. save writes the object back to that file for the next create to read.
 */
package com.prirerix.pudding.compose.format;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.prirerix.pudding.dataset.BaseEntry;
import com.prirerix.pudding.dataset.FileStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Format extends BaseEntry{

    private static Format sInstance;

    public final static Format getInstance(){
        // The first call reads from disk; later calls return the same object, even if the file
        // changes afterwards.
        if(sInstance == null){
            sInstance = create("");
        }
        return sInstance;
    }

    @SerializedName(value = "paragraph")
    TextFormat mParagraphFmt;

    Format(String name) {
        super(name);
        mParagraphFmt = new TextFormat();
    }

    public void setFormat(Format format){
        // Either side may lack a paragraph format, for example when it was read from JSON without
        // a paragraph key; in that case nothing is copied.
        if(mParagraphFmt != null && format.mParagraphFmt != null)
            mParagraphFmt.setFormat(format.mParagraphFmt);
    }

    public TextFormat getParagraph() {
        return mParagraphFmt;
    }

    public void save(){
        File file = FileStorage.getFormat();
        try{
            file.delete();

            file.createNewFile();

            // The writer uses UTF-8 to match the reader in create, and closing it at the end of
            // the block flushes the JSON to the file.
            try (FileOutputStream os = new FileOutputStream(file);
                 OutputStreamWriter writer = new OutputStreamWriter(os, "utf-8")) {
                new Gson().toJson(this, writer);
            }

        }catch (Exception e){
            // Write errors are only printed; callers are not told that the save failed.
            e.printStackTrace();
        }
    }

    static final Format create(String name){
        Format setting = null;

        File file = FileStorage.getFormat();
        if(!file.exists()){
            return new Format(name);
        }

        // Missing-file and parse errors both end in the same default: an exception here is
        // swallowed and leaves setting null.
        try(FileInputStream is = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(is, "utf-8")){
            Gson gson = new GsonBuilder().create();
            setting = gson.fromJson(reader, Format.class);

        }catch (Exception e){
        }

        // Gson also yields null for an empty file, so that case gets a new default Format too.
        if(setting == null) {
            return new Format(name);
        } else {
            return setting;
        }
    }
}
