/*
 * Shows a two-item popup menu for a chosen picture and hands off to either a detail screen or a
 * slideshow. show() packs a title, the chosen id and the full id list into extras, and onCreate
 * reads them back into fields and opens the menu at once. The menu's dismiss listener finishes the
 * activity, so the activity lives only while the menu is up. onStop tears the menu down and
 * finishes the activity when it leaves the screen without finishing.
 */
package com.calvera.byzm;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.gardetec.dialog.popup.PopupMenuDialog;
import com.gardetec.dict.detail.DetailQueue;
import com.prirerix.dict.MainActivity;
import com.prirerix.pudding.ComposeActivity;

import java.util.ArrayList;

public class WallpaperActivity extends BaseActivity {
    WallpaperActivity mContext;

    String mTitle;
    int mId;
    int[] mArray;
    PopupMenuDialog mDialog;

    /**
     * Starts a new task and clears any existing one for this activity, so the menu screen becomes
     * the task's root. The extra keys used here must match those read in onCreate.
     */
    public static void show(Context context, String title, int id, int[] array) {
        Intent intent = new Intent(context, WallpaperActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("array", array);
        context.startActivity(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        mId = intent.getIntExtra("id", -1);
        mArray = intent.getIntArrayExtra("array");
        showMenu();
    }

    protected void onStop() {
        super.onStop();

        // Runs when the activity is stopped without finishing. The listeners are detached before
        // dismiss so the dismiss callback does not also run, and the activity is finished here
        // directly.
        if (!isFinishing()) {
            if (mDialog != null)  {
                mDialog.setOnDismissListener(null);
                mDialog.setOnCancelListener(null);
                mDialog.dismiss();
                mDialog = null;
            }
            finish();
        }
    }

    void showMenu() {
        PopupMenuDialog dialog = PopupMenuDialog.create(this);

        ArrayList<PopupMenuDialog.PopupMenuItem> items = new ArrayList<PopupMenuDialog.PopupMenuItem>();
        items.add(new PopupMenuDialog.PopupMenuItem(1001, getString(R.string.btn_view_detail)));
        items.add(new PopupMenuDialog.PopupMenuItem(1002, getString(R.string.btn_slide_view)));

        dialog.setCancel(getString(R.string.btn_cancel));
        dialog.setMenu(mTitle, "", items, new PopupMenuDialog.OnPopupMenuListener() {
            public void onPopupMenuClick(PopupMenuDialog.PopupMenuItem item) {
                int id = item.id;
                if (id == 1001) {
                    showDetail();
                } else if (id == 1002) {
                    startSlide();
                } else if (id == 1003) {
                    launchDict();
                }
            }
            public void onCancel() {
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
                mContext.finish();
            }
        });
        dialog.show();
        // Kept so onStop can dismiss the menu with its listeners removed.
        mDialog = dialog;
    }

    void showDetail() {
        DetailQueue queue = DetailQueue.instance();
        // Clears the shared queue, then loads the whole id list in order and points the queue at
        // the chosen id, or at 0 when indexOf gives a negative result. For mArray {7, 9, 12} and
        // mId 9, the position is 1.
        queue.clear();
        for (int id : mArray) {
            queue.add(id);
        }
        int posi = queue.indexOf(mId);
        queue.setPosition(posi < 0 ? 0 : posi);
        ComposeActivity.show(this, mId, true, null, -1, -1);
    }

    void startSlide() {
        Intent intent = new Intent(this, SlideActivity.class);
        // With the flags cleared, the slideshow opens in this task above the menu activity. It
        // receives the whole list, with the chosen id as last_id.
        intent.setFlags(0);
        intent.putExtra("array", mArray);
        intent.putExtra("last_id", mId);
        intent.putExtra("override", false);
        startActivity(intent);
    }

    void launchDict() {
        String pkg = getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkg);
        // Opens the app's main screen as a launcher would, bringing an existing task forward. Any
        // exception from starting it is swallowed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(new ComponentName(pkg, MainActivity.class.getName()));
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void startApplication() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
