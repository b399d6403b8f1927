/*
 * Share panel for the idiom being edited in EditActivity. It shows a row of icons for the
 * allow-listed share targets installed on the device, and showMore opens a dialog for copy,
 * save-to-gallery and further targets. Each action first runs check(), which validates the editor,
 * ensures storage permission, saves the entry and records it in ShareManager. The image actions
 * build an off-screen idiom layout and render it to a JPEG named after the entry id. Target shares
 * pass text and file to ShareFragment.sendShare, while the gallery action writes the file through
 * MediaStoreUtils.
 */
package com.prirerix.dict.edit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import club.mitator.utils.ClipboardUtils;
import club.mitator.utils.PackageUtils;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.IdiomDetail;
import com.google.android.material.snackbar.Snackbar;
import com.prirerix.dict.EditActivity;
import com.prirerix.pudding.compose.ShareActionDialogFragment;
import com.prirerix.pudding.compose.ShareFragment;
import com.prirerix.pudding.compose.format.Format;
import com.prirerix.pudding.compose.format.TextFormat;
import com.prirerix.pudding.dataset.FileStorage;
import com.prirerix.pudding.idiom.IdiomBuilder;
import com.prirerix.pudding.idiom.IdiomClickableSpan;
import com.prirerix.pudding.idiom.IdiomFormatUtils;
import com.prirerix.pudding.idiom.IdiomTabStopSpan;
import com.prirerix.pudding.permission.PermissionHelper;
import com.prirerix.pudding.share.dataset.ShareManager;
import com.prirerix.pudding.snapshot.Snapshot;
import com.prirerix.pudding.utils.MediaStoreUtils;
import com.prirerix.pudding.utils.WindowUtils;
import com.prirerix.pudding.widget.PreviewLayout;

import java.io.File;
import java.util.ArrayList;

public class ShareEditFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only when the host is an EditActivity; while it is null, check() returns false and every
     * action stops.
     */
    EditActivity mContext;

    LinearLayout mActionLayout;
    /**
     * Resolved targets shown as icons; null until onActivityCreated runs, and isEmpty counts null
     * as empty.
     */
    ArrayList<ResolveInfo> mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionLayout = view.findViewById(R.id.action_layout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // action list
        mList = createActionList();
        PackageManager pm = getActivity().getPackageManager();
        LayoutInflater inflater = getLayoutInflater();
        for (ResolveInfo action : mList) {
            // Inflated with attachToRoot false so the call returns the item itself, which the
            // ImageView cast needs, while still using the parent's layout params. The view is then
            // added explicitly.
            ImageView itemView = (ImageView) inflater.inflate(R.layout.layout_edit_share_item, mActionLayout, false);
            itemView.setOnClickListener(this);
            // The tag carries the ResolveInfo, and onClick reads it back, so no index mapping is
            // kept.
            itemView.setTag(action);
            itemView.setImageDrawable(action.loadIcon(pm));
            mActionLayout.addView(itemView);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof EditActivity) {
            mContext = ((EditActivity) context);
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof ResolveInfo) {
            ResolveInfo action = (ResolveInfo) tag;
            startShare(action);
        }
    }

    public void showMore() {
        // The child fragment manager ties the dialog to this fragment instead of the activity.
        FragmentManager fm = getChildFragmentManager();
        ShareActionDialogFragment dialog = new ShareActionDialogFragment();
        dialog.setOnShareActionListener(mShareActionListener);
        dialog.show(fm, "share_action");
    }

    ShareActionDialogFragment.OnShareActionListener mShareActionListener = new ShareActionDialogFragment.OnShareActionListener() {
        @Override
        public void onAction(ShareActionDialogFragment dialog, int action) {
            // Only the copy and gallery codes are handled; any other int code does nothing.
            switch (action) {
                case ShareActionDialogFragment.ACTION_COPY:
                    startCopy();
                    break;

                case ShareActionDialogFragment.ACTION_GALLERY:
                    startGallery();
                    break;
            }
        }

        @Override
        public void onAction(ShareActionDialogFragment dialog, ResolveInfo action) {
            startShare(action);
        }
    };

    public boolean isEmpty() {
        return mList == null || mList.isEmpty();
    }

    void startShare(ResolveInfo action) {
        // check() saves the entry and records it as shared before any image is made, so those side
        // effects happen even if the share itself later fails.
        boolean result = check();
        if (!result)
            return;

        requestShare(action);
    }

    void startCopy() {
        boolean result = check();
        if (!result)
            return;

        // copy-clipboard
        String message = mContext.getText();
        // Copies only the editor's raw text, without the hashtag header and footer that getText
        // builds for target shares.
        ClipboardUtils.setText(getActivity(), message);

        // msg
        message = getString(R.string.share_copy_clipboard);
        Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
    }

    void startGallery() {
        boolean result = check();
        if (!result)
            return;

        // Width and height stay 0 only when the snapshot failed, and then the method returns
        // before using them.
        int width = 0;
        int height = 0;
        File share = getFile();
        int quality = 80;
        View layout = getIdiomLayout();
        // The bitmap is needed only for its size, so it is recycled right after. A null result
        // counts as failure and ends the gallery save.
        Bitmap screenshot = ShareFragment.saveSnapshot(getActivity(), layout, share, quality);
        if (screenshot == null) {
            share = null;
        } else {
            width = screenshot.getWidth();
            height = screenshot.getHeight();
            screenshot.recycle();
        }

        if (share == null)
            return;

        String title = mContext.getEntry().calvera;
        // An empty idiom name falls back to the app name as the media title.
        title = TextUtils.isEmpty(title) ? getString(R.string.app_name) : title;
        // A null result from the media store write ends the method silently, with no snackbar.
        final File temp = MediaStoreUtils.write(getActivity(), title, width, height, share);
        if (temp != null) {
            String message = getString(R.string.share_slogan_msg_fmt, getString(R.string.app_name));
            Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);

            String actionTitle = getString(R.string.share_slogan_action_view);
            snackbar.setAction(actionTitle, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // temp is final so the anonymous listener can capture it; tapping the action
                    // opens the saved image.
                    ShareFragment.requestViewFile(view.getContext(), temp);
                }
            });

            snackbar.show();
        }
    }

    //===================================

    ArrayList<ResolveInfo> createActionList() {
        // allows
        String packageName, className;
        // Each pair names a package and one specific activity in it; one package contributes two
        // pairs, for four candidates in all.
        ArrayList<Pair<String, String>> allows = new ArrayList<>();

        // "com.sina.weibo"
        packageName = "com.sina.weibo";
        className = "com.sina.weibo.composerinde.ComposerDispatchActivity";
        allows.add(new Pair<>(packageName, className));

        // WeChat "com.tencent.mm"
        packageName = "com.tencent.mm";
        className = "com.tencent.mm.ui.tools.ShareToTimeLineUI"; // 分享到朋友圈
        allows.add(new Pair<>(packageName, className));
        className = "com.tencent.mm.ui.tools.ShareImgUI"; // 发送给朋友
        allows.add(new Pair<>(packageName, className));

        // QQ "com.tencent.mobileqq"
        packageName = "com.tencent.mobileqq";
        className = "com.tencent.mobileqq.activity.JumpActivity";
        allows.add(new Pair<>(packageName, className));

        // check
        ArrayList<ResolveInfo> list = new ArrayList<>();
        Context context = getActivity();
        int count = allows.size();
        for (int i = 0; i < count; i++) {
            Pair<String, String> pair = allows.get(i);
            // Pairs that do not resolve, because that app or activity is absent, are skipped. The
            // result keeps allow-list order and may be empty.
            ResolveInfo action = PackageUtils.resolve(context, pair.first, pair.second);
            if (action != null) {
                list.add(action);
            }
        }
        return list;
    }

    void requestShare(ResolveInfo action) {
        // Target shares always get the indented text, ending in a full-width space.
        String text = getText(true);
        File share = getFile();
        int quality = 80;
        View layout = getIdiomLayout();
        Bitmap screenshot = ShareFragment.saveSnapshot(getActivity(), layout, share, quality);
        // When the snapshot fails, the file argument becomes null and only the text is handed to
        // sendShare.
        if (screenshot == null) {
            share = null;
        } else {
            screenshot.recycle();
        }

        ShareFragment.sendShare(getActivity(), action, text, share);
    }

    File getFile() {
        File parent = FileStorage.getPictureDir();
        // Zero-padded to five digits, so id 42 gives IC_00042.jpg. Each entry reuses one file, and
        // a later save replaces it.
        String fileName = String.format("IC_%1$05d.jpg", mContext.getEntry().id);
        return new File(parent, fileName);
    }

    /**
     * 获取分享文本段落
     *
     * @param indent 是否在末尾追加全角空格
     */
    String getText(boolean indent) {
        StringBuilder sb = new StringBuilder(280);
        // Title
        String topic = getString(R.string.edit_idiom_share_everyday_topic);
        sb.append(String.format("#%1$s#", topic));
        // A full-width space separates the two hashtags.
        sb.append('　');
        // idiom
        sb.append(String.format("#%1$s#", mContext.getEntry().calvera));
        // end title
        sb.append('\n');
        sb.append('\n');
        // text
        sb.append(mContext.getText());
        // end text
        sb.append('\n');
        sb.append('\n');
        sb.append('\n');
        // footer
        sb.append(getString(R.string.edit_idiom_share_link));
        sb.append('\n');
        sb.append("http://www.sharepage.example/p/idiom.html");
        sb.append('\n');
        if (indent)
            sb.append('　');
        return sb.toString();
    }

    Bitmap getBitmap() {
        View view = getIdiomLayout();
        return Snapshot.capture(view);
    }

    View getIdiomLayout() {
        Context ctx = getActivity();

        // The full detail is loaded by the edited entry's id; both the content and the footer read
        // from it.
        IdiomDetail detail = App.dataMgr().getIdiomDataset().getDetail(mContext.getEntry().id);

        /*
         * 详情布局
         */

        Format format = Format.getInstance();

        TextFormat paragraph = format.getParagraph();
        // A vertical root holds one content TextView, and applyFormat styles both with the shared
        // paragraph format.
        PreviewLayout rootView = new PreviewLayout(ctx);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView contentView = new TextView(getActivity());
        LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(contentView, contentLP);
        // apply format
        IdiomFormatUtils.applyFormat(ctx, paragraph, rootView, contentView, true);

        /*
         * 成语内容
         */

        int[] mask = new int[]{IdiomBuilder.HINT_NAME, IdiomBuilder.HINT_PINYIN, IdiomBuilder.HINT_COMPOSE};
        // The mask limits the built text to the name, pinyin and compose sections.
        IdiomBuilder builder = IdiomBuilder.create(getActivity(), mask);
        CharSequence text = builder.build(detail);
        if (text instanceof Spannable) {
            Spannable sp = (Spannable) text;
            // The tab-stop span covers the whole text, and clickable idiom spans lose their
            // underline so links draw as plain text in the image.
            sp.setSpan(new IdiomTabStopSpan(contentView), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            IdiomClickableSpan[] spans = sp.getSpans(0, text.length(), IdiomClickableSpan.class);
            if (spans != null && spans.length > 0) {
                for (IdiomClickableSpan span : spans) {
                    span.setUnderline(false);
                }
            }
        }
        contentView.setText(text);
        IdiomFormatUtils.applyText(ctx, paragraph, contentView);

        /*
         * 底部
         */

        View footer = ShareFragment.addFooter(getActivity(), rootView, detail, R.string.share_edit_by_fmt);
        // The footer takes the detail and a format string, then gets the author and the number
        // filled in.
        ShareFragment.updateAuthor(getActivity(), footer, false);
        ShareFragment.updateNum(getActivity(), footer, detail);

        /*
         * 排版
         */

        int w = WindowUtils.getDisplayWidth();
        // Integer math gives a 16:9 minimum height: a 1080 px wide display gives a 1920 px
        // minimum.
        int h = w * 16 / 9;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(lp);
        rootView.setMinimumHeight(h);

        // w and h are reused as measure specs. The width is exact and the height unspecified, so
        // long content can grow past the minimum height.
        w = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rootView.measure(w, h);
        // The view is never attached to a window, so this explicit measure and layout gives it the
        // bounds a snapshot needs.
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
        return rootView;
    }

    //==============================

    public boolean check() {
        // Steps run from cheapest to costliest, and saving and recording happen only after every
        // gate passes.
        if (mContext == null)
            return false;

        // 检查:为空
        if (mContext.checkEmpty())
            return false;

        // 检查：不合法
        if (!mContext.checkValid())
            return false;

        // load-permission
        if (!checkPermission())
            return false;

        // 操作：保存
        mContext.save(false);

        // 操作：加入分享记录
        ShareManager.getInstance().put(mContext.getEntry().id);
        // The entry id is added to the share history, which is then persisted.
        ShareManager.getInstance().save();

        return true;
    }

    boolean checkPermission() {
        // 检查权限
        Context context = getActivity();
        // An already granted permission returns at once, and the share goes ahead.
        boolean allow = PermissionHelper.check(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (allow)
            return allow;

        PermissionHelper permissionHelper = new PermissionHelper(getActivity(), "share");
        permissionHelper.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionHelper.setRequestMessage(R.string.edit_idiom_share_request_permission);
        permissionHelper.setDeniedMessage(R.string.edit_idiom_share_denied_permission);
        // With no listener, granting the permission does not resume the share, so the user must
        // start the action again.
        permissionHelper.setOnPermissionListener(null);
        permissionHelper.check();
        // Always false here, because the permission request is still pending.
        return allow;
    }

}
