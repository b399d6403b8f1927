/*
 * Shows a row of share targets for a recommendation message, and falls back to a single share
 * button when no target is installed. onViewCreated binds the row and the button.
 * onActivityCreated then builds the target list from installed ACTION_SEND activities, inflates
 * one icon per target and shows the button only when that list is empty. Both click paths call
 * createActionIntent, which writes a bundled QR image to storage through exportFile, attaches it
 * with the recommendation text and copies that text to the clipboard. The button opens the system
 * chooser, while an icon sends the same intent straight to its resolved activity.
 */
package com.prirerix.dict.bulletin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import club.mitator.utils.ClipboardUtils;
import club.mitator.utils.PackageUtils;
import club.mitator.utils.UriUtils;

import com.calvera.byzm.R;
import com.gardetec.dict.utils.AssetUtil;
import com.prirerix.pudding.dataset.FileStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

// 推荐
public class RecommendBulletinFragment extends Fragment
        implements View.OnClickListener {

    /**
     * Set in onViewCreated; onActivityCreated and onClick read them, so the view must exist before
     * either runs.
     */
    LinearLayout mActionLayout;
    View mActionBtn;
    /**
     * Targets found on this device, in display order; each icon's tag is one of these items.
     */
    ArrayList<ActionItem> mActionList;

    /**
     * 创建 {@link RecommendBulletinFragment} 时使用的默认
     * 构造函数
     */
    public RecommendBulletinFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend_bulletin,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionLayout = view.findViewById(R.id.action_layout);
        mActionBtn = view.findViewById(R.id.btn_action);
        mActionBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActionList = createActionArray();
        inflateAction(mActionLayout, mActionList);
        // Example: if none of the four named activities is installed, the list is empty,
        // inflateAction hides the row, and this generic button becomes the only way to share.
        mActionBtn.setVisibility(mActionList.isEmpty()
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();

        // The button is matched by identity first; any other view that reaches here is an icon
        // whose tag inflateAction set to its ActionItem.
        if (v == mActionBtn) {
            Intent intent = createActionIntent(getActivity());
            Intent chooserIntent = Intent.createChooser(intent,
                    getString(R.string.bulletin_recommend_chooser));
            // Failures to start the chooser are dropped, so a tap that finds no handler does
            // nothing.
            try {
                startActivity(chooserIntent);
            } catch (Exception ignored) {

            }
        }
        else if (tag instanceof ActionItem) {
            actionBy((ActionItem) tag);
        }

    }

    /**
     * Sends the share intent to one target explicitly, taking the component from the item's
     * ResolveInfo so the chooser is skipped. The item must carry a non-null ResolveInfo, which
     * holds for every item built by createActionArray.
     */
    void actionBy(ActionItem item) {
        Context context = getActivity();

        ResolveInfo ri = item.mResolveInfo;
        Intent intent = createActionIntent(getActivity());

        String packageName = ri.activityInfo.packageName;
        String activityName = ri.activityInfo.name;
        ComponentName cn = new ComponentName(packageName, activityName);
        intent.setComponent(cn);

        // If the target activity cannot be started, the exception is swallowed and nothing is
        // shown.
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {

        }

    }


    /**
     * Builds a new ACTION_SEND intent on every call; as side effects it rewrites the image file
     * and overwrites the clipboard text.
     */
    public static Intent createActionIntent(Context context) {
        File photoFile = exportFile(context);

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_SEND);
        // Lets the receiving app read the image URI that is placed in EXTRA_STREAM below.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        boolean hasFile = (photoFile != null);

        // When exportFile returns null the intent becomes text only: the type changes to
        // text/plain and no stream is attached.
        if (!hasFile) {
            intent.setType("text/plain");
        }

        String content = context.getString(R.string.bulletin_recommend_text);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // 文本内容到剪切板
        ClipboardUtils.setText(context, content);

        if (!hasFile) {
            return intent;
        }

        // The stream extra is cleared before the single image URI is set, so only one stream value
        // remains.
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND)) {
            intent.removeExtra(Intent.EXTRA_STREAM);
            Uri uri = UriUtils.fromFile(context, photoFile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE)) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            Uri uri = UriUtils.fromFile(context, photoFile);
            uris.add(uri);
            intent.removeExtra(Intent.EXTRA_STREAM);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        return intent;
    }

    /**
     * Appends one inflated item view per target in list order, without clearing existing children;
     * a null or empty list hides the whole row instead.
     */
    void inflateAction(LinearLayout layout, List<ActionItem> list) {
        if (list == null || list.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }

        PackageManager packageManager = getActivity().getPackageManager();
        LayoutInflater inflater = getLayoutInflater();

        for (ActionItem ai : list) {
            View itemView = inflater.inflate(R.layout.layout_recommend_action_item, layout, false);
            ImageView iv = itemView.findViewById(R.id.iv_weibo);
            TextView tv = itemView.findViewById(R.id.tv_name);

            // 图标
            iv.setImageDrawable(ai.mResolveInfo.loadIcon(packageManager));
            // Only the icon is clickable, and its tag carries the ActionItem that onClick reads
            // back.
            iv.setOnClickListener(this);
            iv.setTag(ai);
            // 标题
            tv.setText(ai.mResolveInfo.loadLabel(packageManager));

            layout.addView(itemView);
        }

    }

    /**
     * Builds targets from four fixed package and activity pairs, keeping only those that resolve
     * on this device.
     */
    ArrayList<ActionItem> createActionList() {
        ArrayList<ActionItem> itemList = new ArrayList<>();
        // 微信
        itemList.add(new ActionItem("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        // 微信-朋友圈
        itemList.add(new ActionItem("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        // QQ-JumpActivity
        itemList.add(new ActionItem("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        // 新浪微博
        itemList.add(new ActionItem("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"));

        FragmentActivity activity = getActivity();
        // Walks backwards so that removing index i does not shift items still to be visited; for
        // example, removing index 3 leaves indices 0 to 2 in place.
        for (int size = itemList.size(), i = size - 1; i >= 0; i--) {
            ActionItem item = itemList.get(i);
            if (!item.resolve(activity)) {
                itemList.remove(i);
            }
        }

        return itemList;
    }

    /**
     * Finds every activity that accepts ACTION_SEND of any type, keeps those whose class name is
     * one of four fixed names, and orders them as that name list does. Returns an empty list when
     * the query yields null or nothing.
     */
    ArrayList<ActionItem> createActionArray() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_SEND);
        List<ResolveInfo> resolveInfoList = PackageUtils.queryActivities(
                getActivity(), intent
        );

        if (resolveInfoList == null || resolveInfoList.isEmpty()) {
            return new ArrayList<>();
        }

        final ArrayList<String> nameList = new ArrayList<>();
        // 微信
        nameList.add("com.tencent.mm.ui.tools.ShareImgUI");
        // 微信-朋友圈
        nameList.add("com.tencent.mm.ui.tools.ShareToTimeLineUI");
        // QQ-JumpActivity
        nameList.add("com.tencent.mobileqq.activity.JumpActivity");
        // 新浪微博
        nameList.add("com.sina.weibo.composerinde.ComposerDispatchActivity");

        ArrayList<ActionItem> itemList = new ArrayList<>();
        for (ResolveInfo ri : resolveInfoList) {
            String name = ri.activityInfo.name;
            if (!nameList.contains(name)) {
                continue;
            }

            ActionItem item = new ActionItem(
                    ri.activityInfo.packageName,
                    name,
                    ri
            );
            itemList.add(item);
        }

        // Returns the difference of positions in nameList, so an item at position 2 against one at
        // 0 gives 2 and sorts after it. Every kept name is in the list, so no position is -1, and
        // Collections.sort is stable, so items with equal names keep their query order.
        Collections.sort(itemList, new Comparator<ActionItem>() {
            @Override
            public int compare(ActionItem o1, ActionItem o2) {
                int i1 = nameList.indexOf(o1.mActivityName);
                int i2 = nameList.indexOf(o2.mActivityName);
                return (i1 - i2);
            }
        });

        return itemList;
    }

    /**
     * Copies the bundled image asset to the file from FileStorage.getRecommendPicture, overwriting
     * its contents, and returns that file. Returns null when the asset cannot be read or the write
     * throws IOException.
     */
    public static final File exportFile(Context context) {

        byte[] photoData = AssetUtil.readAssetToByteArray(context, "recommend/recommend_qrcode.jpg");
        if (photoData == null) {
            return null;
        }

        // 本地图片
        File photoFile = FileStorage.getRecommendPicture();
        try {
            FileUtils.writeByteArrayToFile(photoFile, photoData, false);
        } catch (IOException ignored) {
            photoFile = null;
        }

        return photoFile;
    }

    /**
     * Pairs a package and activity name with the ResolveInfo that describes them. The two-argument
     * form starts unresolved and needs resolve() before its icon, label or component is used.
     */
    private class ActionItem {

        String mPackageName, mActivityName;
        ResolveInfo mResolveInfo;

        ActionItem(String packageName, String activityName) {
            super();
            mPackageName = packageName;
            mActivityName = activityName;
            mResolveInfo = null;
        }

        ActionItem(String packageName, String activityName, ResolveInfo ri) {
            super();
            mPackageName = packageName;
            mActivityName = activityName;
            mResolveInfo = ri;
        }

        /**
         * 转换 {@link ResolveInfo}
         *
         * @param context
         * @return 成功返回: true
         */
        boolean resolve(Context context) {
            // Items that already hold a ResolveInfo, such as those built from query results, skip
            // the lookup.
            if (mResolveInfo != null) {
                return true;
            }

            Intent intent = new Intent();
            intent.setClassName(mPackageName, mActivityName);
            PackageManager packageManager = context.getPackageManager();
            // The explicit class name limits matches to that component. If it is not installed the
            // list is empty, the item stays unresolved and the method returns false; otherwise the
            // first entry is kept.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            if (list != null && !list.isEmpty()) {
                mResolveInfo = list.get(0);
            }

            return (mResolveInfo != null);
        }
    }


}
