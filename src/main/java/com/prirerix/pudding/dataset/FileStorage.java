/*
 * Resolves the app's storage locations to File objects under Android's app-specific external files
 * directories, using a fixed name for each dataset, setting and image. Each top-level directory
 * getter tries getExternalFilesDir with a type name. If that directory does not exist, it rebuilds
 * the path under the root external files directory and creates it. File getters only build paths:
 * some create parent folders, but none create the files themselves.
 */
package com.prirerix.pudding.dataset;

import com.calvera.byzm.App;

import java.io.File;

public class FileStorage {
    /**
     * Directory type names passed to getExternalFilesDir, and file names placed inside those
     * directories.
     */
    private static final String STORAGE_NAME = "Pudding";
    private static final String STORAGE_FILES = "files";
    private static final String FONT_FOLDER = "font";
    private static final String COMPOSE_DB = "compose_db.sqlite";
    private static final String FONT_DATASET = "font_ds.json";
    private static final String SHARE_DATASET = "share_ds.json";
    private static final String HINT_DATASET = "hint_ds.json";
    private static final String SETTING = "setting.json";
    private static final String PORTRAIT = "portrait.jpg";
    private static final String LATEST_VERSION ="latest_version.json";
    private static final String FORMAT = "format.json";

    private static final String UPGRADE_NAME = "Upgrade";
    private static final String PICTURE_NAME = "Pictures";
    private static final String RECOMMEND_PIC = "recommend_pic.jpg";

    private static final String SCAN_FOLDER = "Scan";
    private static final String SCAN_TYPEFACE = "typeface_ds.json";//SCAN_FOLDER

    /**
     * Font files go in font/files under the storage dir, for example Pudding/font/files/name; the
     * folders are created here, but the file is not.
     */
    public static final File getFont(String filename){
        File parent = getStorageDir();
        File font = new File(parent, FONT_FOLDER);

        File files = new File(font, STORAGE_FILES);
        files.mkdirs();
        return new File(files, filename);
    }

    public static final File getFontDataset(){
        File parent = getStorageDir();
        File font = new File(parent, FONT_FOLDER);
        // The dataset sits beside the files folder, directly in Pudding/font.
        font.mkdirs();
        return new File(font, FONT_DATASET);
    }

    /**
     * Unlike the font getters, this adds no folder beyond what getStorageDir ensures.
     */
    public static final File getHintDataset(){
        File parent = getStorageDir();
        return new File(parent, HINT_DATASET);
    }

    public static final File getShareDataset(){
        File parent = getStorageDir();
        return new File(parent, SHARE_DATASET);
    }

    public static final File getComposeDatabase(){
        File parent = getStorageDir();
        return new File(parent, COMPOSE_DB);
    }

    public static final File getPortrait(){
        File parent = getStorageDir();
        return new File(parent, PORTRAIT);
    }

    public static final File getSetting(){
        File parent = getStorageDir();
        return new File(parent, SETTING);
    }

    public static final File getLatestVersion(){
        File parent = getStorageDir();
        return new File(parent, LATEST_VERSION);
    }

    public static final File getFormat(){
        File parent = getStorageDir();
        return new File(parent, FORMAT);
    }

    public static final File getStorageDir(){
        App app = App.getInstance();
        // getExternalFilesDir normally creates the typed directory. The exists check covers the
        // case where it did not, and the fallback builds root/Pudding and creates it with mkdirs.
        File parent = app.getExternalFilesDir(STORAGE_NAME);
        if(!parent.exists()){
            parent = app.getExternalFilesDir(null);
            parent = new File(parent, STORAGE_NAME);
            parent.mkdirs();
        }
        return parent;
    }

    public static final File getRecommendPicture(){
        // Uses the portrait file name, but in the picture directory, so it is a different file
        // from the one getPortrait returns.
        File parent = getPictureDir();
        return new File(parent, PORTRAIT);
    }

    public static final File getUpgradeDir(){
        App app = App.getInstance();
        // Same lookup and fallback as getStorageDir, for the Upgrade directory.
        File parent = app.getExternalFilesDir(UPGRADE_NAME);
        if(!parent.exists()){
            parent = app.getExternalFilesDir(null);
            parent = new File(parent, UPGRADE_NAME);
            parent.mkdirs();
        }
        return parent;
    }

    public static final File getPictureDir(){
        App app = App.getInstance();
        // Same pattern for the Pictures directory.
        File parent = app.getExternalFilesDir(PICTURE_NAME);
        if(!parent.exists()){
            parent = app.getExternalFilesDir(null);
            parent = new File(parent, PICTURE_NAME);
            parent.mkdirs();
        }
        return parent;
    }

    public static final File getScanDir(){
        App app = App.getInstance();
        // Same pattern for the Scan directory.
        File parent = app.getExternalFilesDir(SCAN_FOLDER);
        if(!parent.exists()){
            parent = app.getExternalFilesDir(null);
            parent = new File(parent, SCAN_FOLDER);
            parent.mkdirs();
        }
        return parent;
    }

    public static final File getScanTypefaceDataset(){
        File parent = getScanDir();
        // Calls mkdirs again; this does nothing when the folder already exists.
        parent.mkdirs();
        return new File(parent, SCAN_TYPEFACE);
    }
}
