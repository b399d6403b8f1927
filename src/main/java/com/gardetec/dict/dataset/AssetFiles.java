/*
 * Copies bundled asset files into the document folder when they are absent, or when the bundled
 * version stamp is newer than the one recorded on disk. The caller calls update repeatedly, and
 * each call runs at most one step chosen by a counter. loadVersion runs first and fills both stamp
 * maps. The export steps compare the maps and record new stamps in the file map, and exportVersion
 * finally writes the file map back as version.json. After 100 calls isDone becomes true and
 * further calls do nothing.
 */
package com.gardetec.dict.dataset;

import android.content.res.AssetManager;

import com.calvera.byzm.App;
import com.gardetec.dict.utils.AssetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetFiles {
    private boolean mIsDone = false;

    private int mStepIndex = 0;

    /**
     * Version stamps read from the bundled version.json, keyed by data set name.
     */
    private HashMap<String, Long> mAssetMap;

    /**
     * Version stamps read from the copy of version.json in the document folder; export steps
     * overwrite entries here after a successful copy, and exportVersion saves the map.
     */
    private HashMap<String, Long> mFileMap;


    static String assetVersion = "version.json";


    public boolean isDone() {
        return mIsDone;
    }

    public void update() {
        if(mIsDone) {
            return;
        }
        // Only the listed step numbers do work; other counts just advance, so the steps are spread
        // over many calls, e.g. loading happens on the first call and saving on the 99th.
        switch (mStepIndex) {
            case 0:
                loadVersion();
                break;
            case 9:
                exportIdioms();
                break;
            case 13:
                exportPron();
                break;
            case 17:
                exportStory();
                break;


            case 98:
                exportVersion();
                break;
        }
        ++mStepIndex;
        if(mStepIndex >= 100) {
            mIsDone = true;
        }
    }


    public AssetFiles() {
        mAssetMap = new HashMap<String, Long>();
        mFileMap = new HashMap<String, Long>();
    }


    /**
     * Both sources use the layout {"versions": {name: number}}; a missing file, unreadable text or
     * a missing "versions" object leaves the matching map empty or partly filled.
     */
    void loadVersion() {
        byte[] assetBytes, fileBytes;
        assetBytes = AssetUtil.readAssetToByteArray(App.getContext(), assetVersion);
        if(assetBytes != null) {
            try {
                String text = new String(assetBytes, "utf-8");
                JSONObject json = new JSONObject(text);
                json = json.optJSONObject("versions");
                if(json != null) {
                    Iterator<String> iterator = json.keys();
                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        long value = json.optLong(key);
                        mAssetMap.put(key, value);
                    }
                }
            } catch (UnsupportedEncodingException e) {
            } catch (JSONException e) {
            }
        }
        File file = new File(App.dataAccessor().getDocumentPath(), assetVersion);
        if(file.exists()) {
            try {
                fileBytes = FileUtils.readFileToByteArray(file);
                String text = new String(fileBytes, "utf-8");
                JSONObject json = new JSONObject(text);
                json = json.optJSONObject("versions");
                if(json != null) {
                    Iterator<String> iterator = json.keys();
                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        long value = json.optLong(key);
                        mFileMap.put(key, value);
                    }
                }
            } catch (IOException e) {
            } catch (JSONException e) {
            }
        }
    }


    void exportIdioms() {
        // Absent stamps become -1, so an asset with a stamp beats a file with none, e.g. asset
        // stamp 3 against a missing file stamp of -1 triggers a copy.
        long assetTime = mAssetMap.get("idioms") == null ? -1 : mAssetMap.get("idioms");
        long fileTime = mFileMap.get("idioms") == null ? -1 : mFileMap.get("idioms");
        // A missing target file is copied whatever the stamps say; the stamp is recorded only if
        // the copy succeeded, so a failed copy is tried again on the next run.
        if(!isAssetExist("idioms_detail.zip")) {
            if(exportAsset("idioms_detail.zip", "idioms_detail.zip")) {
                mFileMap.put("idioms", assetTime);
            }
            return;
        }
        if(assetTime > fileTime) {
            if(exportAsset("idioms_detail.zip", "idioms_detail.zip")) {
                mFileMap.put("idioms", assetTime);
            }
            return;
        }
    }

    void exportPron() {
    }

    void exportStory() {
    }


    /**
     * Writes only what mFileMap holds, so entries loaded from disk but never re-exported keep
     * their old stamps.
     */
    void exportVersion() {
        JSONObject versions = new JSONObject();
        Iterator<String> iterator = mFileMap.keySet().iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            try {
                versions.put(key, mFileMap.get(key).longValue());
            } catch (JSONException e) {
            }
        }
        File file = new File(App.dataAccessor().getDocumentPath(), assetVersion);
        try {
            JSONObject json = new JSONObject();
            json.put("versions", versions);
            FileUtils.writeByteArrayToFile(file, json.toString().getBytes("utf-8"));
        } catch (JSONException e) {
        } catch (IOException e) {
        }
    }


    public static boolean isAssetExist(String asset) {
        File e = new File(App.dataMgr().accessor().getDocumentPath(), asset);
        return e.exists();
    }

    /**
     * Streams the asset into the document folder under dest, replacing any existing file, and
     * returns true only when the whole copy finished without an IOException.
     */
    public static boolean exportAsset(String src, String dest) {
        boolean isOk = false;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            AssetManager mgr = App.getContext().getAssets();
            input = mgr.open(src);
            if(input != null) {
                File temp = new File(App.dataMgr().accessor().getDocumentPath(), dest);
                temp.getParentFile().mkdirs();
                temp.delete();
                temp.createNewFile();
                output = new FileOutputStream(temp);
                byte[] buffer=new byte[1024];
                int len;
                while((len = input.read(buffer)) >= 0) {
                    output.write(buffer, 0, len);
                }
                isOk = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if(output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
        return isOk;
    }

}
