/*
 * Shows a preview card of one idiom, styled with the current paragraph format and given a footer
 * with the author, date, app name and a share number, and turns that preview into a JPEG for
 * sharing. Arguments set through setArguments are read in onActivityCreated, which loads the idiom
 * and builds the preview and footer. A tap on the share button opens ShareActionDialogFragment,
 * whose callbacks reach executeAction. That method renders the preview on an IO thread through
 * PictureTask and stores the file and its size in mTargetFile, mTargetWidth and mTargetHeight. It
 * then runs execute on the main thread to send the picture to another app or save it to the
 * gallery, and the stored file is reused until the author changes.
 */
package com.prirerix.pudding.compose;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import club.mitator.utils.ClipboardUtils;
import club.mitator.utils.PackageUtils;
import club.mitator.utils.UriUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.IdiomDetail;
import com.google.android.material.snackbar.Snackbar;
import com.prirerix.pudding.AuthorActivity;
import com.prirerix.pudding.compose.format.Format;
import com.prirerix.pudding.compose.format.TextFormat;
import com.prirerix.pudding.dataset.FileStorage;
import com.prirerix.pudding.font.dataset.FontManager;
import com.prirerix.pudding.idiom.IdiomBuilder;
import com.prirerix.pudding.idiom.IdiomClickableSpan;
import com.prirerix.pudding.idiom.IdiomFormatUtils;
import com.prirerix.pudding.idiom.IdiomTabStopSpan;
import com.prirerix.pudding.idiom.PlainBuilder;
import com.prirerix.pudding.permission.PermissionHelper;
import com.prirerix.pudding.setting.Setting;
import com.prirerix.pudding.share.dataset.ShareManager;
import com.prirerix.pudding.snapshot.Snapshot;
import com.prirerix.pudding.utils.MediaStoreUtils;
import com.prirerix.pudding.utils.WindowUtils;
import com.prirerix.pudding.widget.PreviewLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShareFragment extends Fragment
        implements Toolbar.OnMenuItemClickListener, View.OnClickListener,
        ShareActionDialogFragment.OnShareActionListener {

    /**
     * Request code passed to AuthorActivity; onActivityResult matches it to refresh the footer.
     */
    static final int REQUEST_AUTHOR = 0x1001;

    IdiomDetail mDetail;
    /**
     * Hint positions read from the arguments; when non-empty they take precedence over
     * mConsiderVisible in getBuilder.
     */
    int[] mHintArray;
    boolean mConsiderVisible;

    /**
     * Ratio applied to the real screen height for mMinHeight: a 2000 px tall screen gives 1620.
     */
    float mScale = 0.81f;
    int mMinHeight;

    View mContentLayout;
    CardView mCardView;
    View mShareBtn;

    PreviewLayout mPreviewLayout;
    TextView mIdiomView;
    View mFooterView;
    ImageView mPortraitView;
    TextView mAuthorView;

    /**
     * Last rendered picture, set by PictureTask; null means the next action must render again,
     * which onActivityResult also forces.
     */
    File mTargetFile;
    /**
     * Pixel size of the rendered bitmap, handed to MediaStoreUtils.write when saving to the
     * gallery.
     */
    int mTargetWidth;
    int mTargetHeight;

    /**
     * Each overload replaces the whole argument bundle, so a fragment carries either a hint array
     * or the visibility flag, not both; this one leaves considerVisible unset, which
     * onActivityCreated reads as true.
     */
    public void setArguments(int id, int[] hintArray) {
        Bundle args = new Bundle();
        args.putInt("idiomId", id);
        args.putIntArray("hintArray", hintArray);
        super.setArguments(args);
    }

    /**
     * Stores the flag instead of a hint array, so getBuilder falls back to the flag-based
     * builders.
     */
    public void setArguments(int id, boolean considerVisible) {
        Bundle args = new Bundle();
        args.putInt("idiomId", id);
        args.putBoolean("considerVisible", considerVisible);
        super.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_share);
        toolbar.setOnMenuItemClickListener(this);

        mContentLayout = view.findViewById(R.id.scroll_content);
        mCardView = view.findViewById(R.id.preview_card);
        mPreviewLayout = view.findViewById(R.id.layout_preview);
        mIdiomView = view.findViewById(R.id.tv_idiom);
        mShareBtn = view.findViewById(R.id.card_share);
        mShareBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // One of the setArguments overloads must have run before this; missing keys default to
        // considerVisible true and idiom id 1.
        Bundle args = getArguments();
        mConsiderVisible = args.getBoolean("considerVisible", true);
        mHintArray = args.getIntArray("hintArray");
        int idiomId = args.getInt("idiomId", 1);
        mDetail = App.dataMgr().getIdiomDataset().getDetail(idiomId);

        int width = WindowUtils.getDisplayWidth();
        int height = WindowUtils.getRealHeight(getActivity());
        // The width cancels out, so the result is the scale times the real height, for example
        // 0.81 × 2000 = 1620.
        mMinHeight = (int) (mScale * width * height / width);

        Activity activity = getActivity();
        TextFormat format = Format.getInstance().getParagraph();
        IdiomFormatUtils.applyFormat(activity, format, mPreviewLayout, mIdiomView, true);

        boolean styled = true;
        // The styled builder gives the spanned text shown in the preview; plain text from
        // getBuilder(false) is used only for the clipboard and share extras.
        CharSequence text = getBuilder(styled).build(mDetail);
        if (text instanceof Spannable) {
            Spannable s = (Spannable) text;
            IdiomTabStopSpan spaceSpan = new IdiomTabStopSpan(mIdiomView);
            // One tab-stop span, bound to mIdiomView, covers the whole text.
            s.setSpan(spaceSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // Underlines of clickable idiom spans are turned off, so the preview, which later
            // becomes the shared picture, shows no link underlines.
            IdiomClickableSpan[] spans = s.getSpans(0, text.length(), IdiomClickableSpan.class);
            if (spans != null && spans.length > 0) {
                for (IdiomClickableSpan span : spans) {
                    span.setUnderline(false);
                }
            }
        }
        mIdiomView.setText(text);
        IdiomFormatUtils.applyText(activity, format, mIdiomView);

        // The footer is appended inside the preview layout, so it is part of the captured picture;
        // author and share number are filled in right after, with the portrait loaded through
        // Glide.
        View footerLayout = addFooter(getActivity(), mPreviewLayout, mDetail, R.string.share_send_by_fmt);
        ShareFragment.updateAuthor(getActivity(), footerLayout, true);
        ShareFragment.updateNum(getActivity(), footerLayout, mDetail);

        mFooterView = footerLayout;
        // Portrait and author views may be absent from the layout, so listeners are attached only
        // when found; both open the author screen.
        mPortraitView = footerLayout.findViewById(R.id.iv_portrait);
        if (mPortraitView != null) {
            mPortraitView.setOnClickListener(this);
        }
        mAuthorView = footerLayout.findViewById(R.id.tv_author);
        if (mAuthorView != null) {
            mAuthorView.setOnClickListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for this request, cancelled or not, also re-reads the author and portrait
        // from settings and storage.
        if (requestCode == REQUEST_AUTHOR) {
            mTargetFile = null; // 选择作者，如果已经生成的图片不含个性签名，则需要重新生成
            ShareFragment.updateAuthor(getActivity(), mFooterView, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mShareBtn) {
            showActionDialog();
        } else if (v == mPortraitView) {
            showAuthor();
        } else if (v == mAuthorView) {
            showAuthor();
        }
    }

    @Override
    public void onAction(ShareActionDialogFragment fragment, int action) {
        // Copying puts plain text on the clipboard and needs no picture; every other action goes
        // through executeAction.
        if (action == ShareActionDialogFragment.ACTION_COPY) {
            // The plain builder is used so the clipboard gets text without spans.
            String content = getBuilder(false).build(mDetail).toString();
            ClipboardUtils.setText(getActivity(), content);
            String message = getString(R.string.share_copy_clipboard);
            Snackbar.make(mShareBtn, message, Snackbar.LENGTH_SHORT).show();
        } else {
            executeAction(action, null);
        }
    }

    @Override
    public void onAction(ShareActionDialogFragment fragment, ResolveInfo info) {
        // A chosen target app arrives with action -1; execute tells the cases apart by resolveInfo
        // being non-null.
        executeAction(-1, info);
    }

    /**
     * 获取一个成语织字器
     */
    IdiomBuilder getBuilder(boolean styled) {
        // A non-empty hint array selects the hint-based builders, otherwise the visibility flag
        // does; styled picks IdiomBuilder for spanned display text, and unstyled picks
        // PlainBuilder for plain text.
        if (mHintArray != null && mHintArray.length != 0) {
            return styled ? IdiomBuilder.create(getActivity(), mHintArray) : PlainBuilder.create(getActivity(), mHintArray);
        } else {
            return styled ? IdiomBuilder.create(getActivity(), mConsiderVisible) : PlainBuilder.create(getActivity(), mConsiderVisible);
        }
    }

    /**
     * 添加底部信息
     */
    public static View addFooter(Activity activity, ViewGroup parent, IdiomDetail detail, int resId) {
        // Font and text colour come from the global paragraph format, so the footer matches the
        // idiom text.
        String fontName = Format.getInstance().getParagraph().getFont();
        Typeface typeface = FontManager.getInstance().getTypeface(fontName);
        int color = Format.getInstance().getParagraph().getTextColor();

        View footerLayout = activity.getLayoutInflater().inflate(R.layout.layout_share_footer, parent, false);

        // Divider lines use the text colour darkened to 70% at half alpha: a text colour of (200,
        // 100, 50) gives (140, 70, 35) with alpha 0x80.
        int lineColor = Color.argb(0x80, (int) (Color.red(color) * 0.7), (int) (Color.green(color) * 0.7), (int) (Color.blue(color) * 0.7));
        footerLayout.findViewById(R.id.line_left).setBackgroundColor(lineColor);
        footerLayout.findViewById(R.id.line_right).setBackgroundColor(lineColor);

        ImageView portraitView = footerLayout.findViewById(R.id.iv_portrait);
        TextView dateView = footerLayout.findViewById(R.id.tv_date);
        TextView authorView = footerLayout.findViewById(R.id.tv_author);
        ImageView sloganView = footerLayout.findViewById(R.id.iv_weibo);
        TextView nameView = footerLayout.findViewById(R.id.tv_name);
        TextView numView = footerLayout.findViewById(R.id.tv_num);

        dateView.setTextColor(color);
        authorView.setTextColor(color);
        nameView.setTextColor(color);
        numView.setTextColor(color);

        Date now = new Date();
        dateView.setTypeface(typeface);
        // The date is taken when the footer is built, written as four-digit year, month and day
        // joined by dots.
        dateView.setText(new SimpleDateFormat("yyyy.MM.dd").format(now));

        String author = Setting.instance().getAuthor();
        authorView.setTypeface(typeface);
        // An empty or null author shows the author_none string; updateAuthor repeats this rule
        // when the author changes.
        authorView.setText(TextUtils.isEmpty(author) ? activity.getString(R.string.author_none) : author);

        sloganView.setImageResource(R.drawable.icon);

        // The app name is drawn in the text colour brightened by dividing each channel by 0.7 and
        // capping at 255: (200, 100, 50) becomes (255, 142, 71).
        int nameColor = Color.rgb(Math.min((int) (Color.red(color) / 0.7), 255), Math.min((int) (Color.green(color) / 0.7), 255), Math.min((int) (Color.blue(color) / 0.7), 255));
        String appName = activity.getString(com.qq.e.R.string.app_name);
        String message = activity.getString(resId, appName);
        SpannableString ss = new SpannableString(message);
        // resId is a format string whose argument is the app name; the bold coloured spans cover
        // the first place that name appears in the result.
        int start = message.indexOf(appName);
        int end = start + appName.length();
        ss.setSpan(new ForegroundColorSpan(nameColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameView.setTypeface(typeface);
        nameView.setText(ss);

        Drawable numBackground = numView.getBackground();
        if (numBackground != null) {
            int backgroundColor = Color.rgb((int) (Color.red(color) * 0.7), (int) (Color.green(color) * 0.7), (int) (Color.blue(color) * 0.7));
            // Masking with 0x20FFFFFF keeps the darkened RGB and cuts the alpha from 0xFF to 0x20,
            // giving the number badge a faint tint; SRC_IN paints that colour inside the
            // background's shape.
            int bgColor = backgroundColor & 0x20FFFFFF;
            numBackground.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        }

        if (footerLayout != null) {
            // The footer is both added to parent and returned, so callers can look up its child
            // views.
            parent.addView(footerLayout);
        }
        return footerLayout;
    }

    /**
     * 更新版权信息
     */
    public static void updateAuthor(Activity activity, View footerView, boolean glide) {
        // A null footer, as before one has been built, makes this a no-op.
        if (footerView == null) {
            return;
        }

        TextView authorView = footerView.findViewById(R.id.tv_author);
        ImageView portraitView = footerView.findViewById(R.id.iv_portrait);
        if (authorView != null) {
            String author = Setting.instance().getAuthor();
            authorView.setText(TextUtils.isEmpty(author) ? activity.getString(R.string.author_none) : author);
        }
        if (portraitView != null) {
            // With no portrait file the view keeps whatever image it already has.
            File portraitFile = FileStorage.getPortrait();
            if (portraitFile.exists()) {
                if (glide) {
                    // Both caches are skipped so a portrait rewritten at the same path is read
                    // fresh; the crop makes it a circle.
                    RequestOptions options = RequestOptions.circleCropTransform().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                    Glide.with(activity).load(Uri.fromFile(portraitFile)).apply(options).into(portraitView);
                } else {
                    // Without Glide the file is decoded synchronously on the calling thread into a
                    // circular drawable; a null result leaves the view unchanged.
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), portraitFile.getAbsolutePath());
                    if (drawable != null) {
                        drawable.setCircular(true);
                        portraitView.setImageDrawable(drawable);
                    }
                }
            }
        }
    }

    /**
     * 增加标识
     */
    public static void updateNum(Activity activity, View footerLayout, IdiomDetail detail) {
        if (footerLayout == null) {
            return;
        }

        TextView numView = footerLayout.findViewById(R.id.tv_num);
        if (numView != null) {
            // The count comes from ShareManager for this idiom id, the store that executeAction
            // increments; below 100 it is zero-padded to three digits, so 7 shows as NO.007 and
            // 123 as NO.123.
            int num = ShareManager.getInstance().getNum(detail.getId());
            String text;
            if (num < 100) {
                text = String.format("NO.%1$03d", num);
            } else {
                text = String.format("NO.%1$d", num);
            }
            numView.setText(text);
        }
    }

    void executeAction(int action, ResolveInfo resolveInfo) {
        // A picture from an earlier action is reused; no new capture is made and the share count
        // is not incremented again.
        if (mTargetFile != null) {
            execute(action, resolveInfo);
            return;
        }

        // Each new render counts as one share of this idiom, and the count is saved before the
        // capture starts.
        ShareManager.getInstance().put(mDetail.getId());
        ShareManager.getInstance().save();

        ShareAction shareAction = new ShareAction(action, resolveInfo);
        // PictureTask captures and writes the picture on an IO thread; the result is delivered on
        // the main thread, where execute starts activities and shows UI.
        Observable.create(new PictureTask(getActivity(), shareAction)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<ShareAction>() {
                    @Override
                    public void accept(ShareAction shareAction) throws Exception {
                        execute(shareAction.mAction, shareAction.mResolveInfo);
                    }
                });
    }

    void execute(int action, ResolveInfo resolveInfo) {
        // A failed capture leaves mTargetFile null, so nothing happens.
        File targetFile = mTargetFile;
        if (targetFile == null) {
            return;
        }

        // A target app takes priority; without one, only the gallery action is handled here and
        // other action codes do nothing.
        if (resolveInfo != null) {
            String content = getBuilder(false).build(mDetail).toString();
            sendShare(getActivity(), resolveInfo, content, targetFile);
        } else if (action == ShareActionDialogFragment.ACTION_GALLERY) {
            requestSaveToGallery();
        }
    }

    void requestSaveToGallery() {
        // Saves at once when write access is already granted; otherwise PermissionHelper asks,
        // showing the request and denial messages, and saving happens only from the granted
        // callback.
        if (PermissionHelper.check(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveToGallery();
        } else {
            PermissionHelper helper = new PermissionHelper(getActivity(), "save_to_gallery");
            helper.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            helper.setRequestMessage(R.string.save_to_gallery_request_permission);
            helper.setDeniedMessage(R.string.save_to_gallery_denied_permission);
            helper.setOnPermissionListener(new PermissionHelper.OnPermissionListener() {
                @Override
                public void onPermissionGranted(PermissionHelper helper, String permission) {
                    saveToGallery();
                }
            });
            helper.check();
        }
    }

    void saveToGallery() {
        FragmentActivity activity = getActivity();
        String title = mDetail.getTitle();
        // The title names the gallery entry, with the app name used for an empty title; the size
        // is the one recorded by PictureTask.
        final File file = MediaStoreUtils.write(
                activity,
                TextUtils.isEmpty(title) ? getString(com.qq.e.R.string.app_name) : title,
                mTargetWidth,
                mTargetHeight,
                mTargetFile);

        // A null result means nothing was written and no message is shown; otherwise the
        // snackbar's action opens the saved file in a viewer.
        if (file != null) {
            String message = getString(R.string.share_slogan_msg_fmt, getString(com.qq.e.R.string.app_name));
            Snackbar snackbar = Snackbar.make(mShareBtn, message, Snackbar.LENGTH_LONG);
            snackbar.setAction(getString(R.string.share_slogan_action_view), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestViewFile(v.getContext(), file);
                }
            });
            snackbar.show();
        }
    }

    public static void sendShare(Activity activity, ResolveInfo resolveInfo, String content, File targetFile) {
        Intent intent = new Intent();
        // Without a file, or when the chosen app does not handle an image, the intent falls back
        // to text/plain and carries only the text.
        boolean hasImage = targetFile != null;

        // The image type is set first so PackageUtils.checkSupport can test the chosen app against
        // an image intent.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!hasImage) {
            intent.setType("text/plain");
        } else {
            hasImage = PackageUtils.checkSupport(activity, resolveInfo, intent);
            if (!hasImage) {
                intent.setType("text/plain");
            }
        }

        // The intent goes straight to the chosen activity, so resolveInfo must be non-null.
        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));

        if (!TextUtils.isEmpty(content)) {
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }

        if (hasImage) {
            // A single send gets one URI from UriUtils and SEND_MULTIPLE gets a one-element list;
            // any earlier stream extra is removed first.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND)) {
                intent.removeExtra(Intent.EXTRA_STREAM);
                intent.putExtra(Intent.EXTRA_STREAM, UriUtils.fromFile(activity, targetFile));
            }
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE)) {
                ArrayList<Uri> imageUris = new ArrayList<>();
                imageUris.add(UriUtils.fromFile(activity, targetFile));
                intent.removeExtra(Intent.EXTRA_STREAM);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            }
        }
        // If the target activity cannot be started, the exception is dropped and nothing is shown.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void requestViewFile(Context context, File file) {
        Intent intent = new Intent();

        // NO_HISTORY keeps the viewer out of the back stack once left, and the read grant lets it
        // open the URI from UriUtils.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        intent.setFlags(flags);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri uri = UriUtils.fromFile(context, file);
        intent.setDataAndType(uri, "image/*");

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showActionDialog() {
        // The dialog uses the child fragment manager and this fragment as listener, so both
        // onAction overloads come back here.
        FragmentManager fragmentManager = getChildFragmentManager();

        ShareActionDialogFragment fragment = new ShareActionDialogFragment();
        fragment.setOnShareActionListener(this);
        fragment.show(fragmentManager, "share_action");
    }

    File getFile(IdiomDetail detail) {
        File fDir = FileStorage.getPictureDir();
        // The name depends only on the idiom id, so sharing the same idiom again overwrites one
        // file in the picture directory.
        return new File(fDir, getName(detail));
    }

    String getName(IdiomDetail detail) {
        // Id 42 becomes Idiom_00042.jpg; ids longer than five digits are written in full.
        return String.format("Idiom_%1$05d.jpg", detail.getId());
    }

    /**
     * Returns the captured bitmap, which the caller must recycle, or null when capture or writing
     * fails, in which case it is already recycled.
     */
    public static Bitmap saveSnapshot(Activity activity, View view, File targetFile, int quality) {
        Bitmap shot = Snapshot.capture(view);
        if (shot == null) {
            return null;
        }

        // Quality starts at no less than 60 and drops by 3 for each screen-height page beyond 12,
        // with a floor of 20: a shot 20 screens tall gets 60 − 24 = 36, and one 30 screens tall
        // would reach 6 and is raised to 20.
        if (quality < 60) {
            quality = 60;
        }

        int pageHeight = WindowUtils.getRealHeight(activity);
        // Integer division counts whole screen heights, so a shot 12.9 screens tall counts as 12
        // and keeps the starting quality.
        int pageCount = shot.getHeight() / pageHeight;
        if (pageCount > 12) {
            quality -= ((pageCount - 12) * 3);
        }

        try {
            if (quality < 20) {
                quality = 20;
            }
            // Any old file is deleted before writing; try-with-resources closes the stream even
            // when compression throws.
            targetFile.delete();
            targetFile.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                shot.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            shot.recycle();
            shot = null;
        }

        return shot;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The author menu item opens the same screen as tapping the footer; false is returned for
        // every item.
        if (item.getItemId() == R.id.menu_author) {
            showAuthor();
        }
        return false;
    }

    void showAuthor() {
        // The current author is handed over, and onActivityResult refreshes the footer on
        // REQUEST_AUTHOR.
        AuthorActivity.startForResult(this, REQUEST_AUTHOR, Setting.instance().getAuthor());
    }

    /**
     * 将View保存为图片，执行动作
     */
    private class PictureTask implements ObservableOnSubscribe<ShareAction> {

        Activity mContext;
        ShareAction mAction;

        PictureTask(Activity context, ShareAction action) {
            mContext = context;
            mAction = action;
        }

        /**
         * Runs on the IO scheduler and writes mTargetFile and the size fields that execute later
         * reads on the main thread; the bitmap is recycled once its size is recorded, since only
         * the file is used afterwards. The action is emitted even when capture fails, and execute
         * then finds mTargetFile null and does nothing.
         */
        @Override
        public void subscribe(ObservableEmitter<ShareAction> emitter) {
            File targetFile = getFile(mDetail);
            // The preview layout, footer included, is captured with a starting quality of 60.
            Bitmap bitmap = saveSnapshot(mContext, mPreviewLayout, targetFile, 60);
            if (bitmap != null) {
                mTargetFile = targetFile;
                mTargetWidth = bitmap.getWidth();
                mTargetHeight = bitmap.getHeight();
                bitmap.recycle();
            }

            emitter.onNext(mAction);
            emitter.onComplete();
        }
    }

    /**
     * Carries the action code and target app from executeAction through the Observable, so the
     * subscriber can call execute with what the dialog delivered.
     */
    private class ShareAction {
        int mAction;
        ResolveInfo mResolveInfo;

        ShareAction(int action, ResolveInfo resolveInfo) {
            mAction = action;
            mResolveInfo = resolveInfo;
        }
    }
}
