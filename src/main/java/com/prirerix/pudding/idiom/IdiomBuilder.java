/*
 * Turns one IdiomDetail into a single styled CharSequence for display. build() caches the first
 * body, its sense and its first pronunciation in fields. It then walks the hint list in order and,
 * for each hint that exist() accepts, appends one section: a label from appendLabel/getLabel, a
 * body from getContent or appendRelated, and a blank line. Clickable spans mark the title, related
 * idioms and the 《》-quoted names that findKeyword finds, while highlight bolds each occurrence of
 * the idiom's title. mText, mDetail, mKeywordList and the cached parts are shared mutable fields,
 * so an instance builds one text at a time.
 */
package com.prirerix.pudding.idiom;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.calvera.byzm.App;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.IdiomDetail;
import com.gardetec.dict.dataset.StoryDataset;
import com.prirerix.dict.compose.dataset.ComposeEntity;
import com.prirerix.dict.compose.dataset.ComposeManager;
import com.prirerix.dict.compose.dataset.MemoEntity;
import com.prirerix.dict.compose.dataset.MemoManager;
import com.prirerix.pudding.idiom.dataset.HintManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdiomBuilder {

    /**
     * Section identifiers. The order of the hint list, not these values, decides where each
     * section appears. Values outside 11..27 pass exist() but match no case in appendHint, so they
     * add nothing.
     */
    public static final int HINT_NAME = 11;
    public static final int HINT_PINYIN = 12;
    public static final int HINT_DEF = 13;
    public static final int HINT_DISCR = 14;
    public static final int HINT_SRC = 15;
    public static final int HINT_USAGE = 16;
    public static final int HINT_CONJ = 17;
    public static final int HINT_NOTE = 18;
    public static final int HINT_EXAMPLE = 19;
    public static final int HINT_SAME = 20;
    public static final int HINT_SYN = 21;
    public static final int HINT_ANT = 22;
    public static final int HINT_ALSO = 23;
    public static final int HINT_REF = 24;
    public static final int HINT_STORY = 25;
    public static final int HINT_COMPOSE = 26;
    public static final int HINT_MEMO = 27;

    /**
     * Copies the array into a new list in the same order. Duplicates are kept, so a hint repeated
     * in the array writes its section twice.
     */
    public static IdiomBuilder create(Activity ctx, int[] hints) {
        List<Integer> hintList = new ArrayList<Integer>();
        for (int hint : hints) {
            hintList.add(hint);
        }
        return new IdiomBuilder(ctx, hintList);
    }

    /**
     * Takes the section order from HintManager; visibleOnly is passed through unchanged.
     */
    public static IdiomBuilder create(Activity ctx, boolean visibleOnly) {
        List<Integer> hintList = HintManager.getInstance().getHintList(visibleOnly);
        return new IdiomBuilder(ctx, hintList);
    }

    /**
     * The list is stored by reference, so later changes to it affect later build() calls.
     */
    public static IdiomBuilder create(Activity ctx, List<Integer> hintList) {
        return new IdiomBuilder(ctx, hintList);
    }

    protected IdiomBuilder(Activity ctx, List<Integer> hintList) {
        this.mContext = ctx;
        mHintList = hintList;
        // Numbered items take their marker with mPrefix.charAt(i), so this string must be at least
        // as long as any list that is numbered.
        mPrefix = ctx.getString(R.string.detail_prefix);
        mKeywordList = new ArrayList<Point>();
        // Compiled once and reused by findKeyword for every content line.
        mPattern = Pattern.compile(KEY_REGEX);
    }

    /**
     * Starts a new builder on each call, so the returned text is not touched by later builds.
     * idiom must be non-null and have at least one body and one pronunciation, because they are
     * indexed before exist() runs its null check.
     */
    public CharSequence build(IdiomDetail idiom) {
        mText = new SpannableStringBuilder();
        mDetail = idiom;
        mBody = mDetail.getBody()[0];
        mSense = mBody.getSense();
        mPron = mBody.getPron()[0];

        // Sections appear in hint-list order, and each one ends with its own blank line, which the
        // loop below trims from the end.
        for (int item : mHintList) {
            appendHint(item);
        }

        // 去除结尾多余换行符
        while (mText.length() > 0 && mText.charAt(mText.length() - 1) == '\n') {
            mText.delete(mText.length() - 1, mText.length());
        }

        return mText;
    }

    /**
     * Runs only after exist() confirms the data is present, so the writers can assume non-empty
     * arrays. All sense sections are numbered. Discrimination, source and example pass the title
     * as link, so the title is bolded and 《》 names become clickable; definition, usage,
     * conjunction and note get plain text.
     */
    void appendHint(int hint) {

        if (!exist(mDetail, hint)) {
            return;
        }

        switch (hint) {
            case HINT_NAME:
                appendTitle(mText, hint);
                break;

            case HINT_PINYIN:
                appendPinYin(mText, hint);
                break;

            case HINT_DEF:
                String[] def = mSense.getDef();
                appendContent(mText, hint, def, false, true, null);
                break;

            case HINT_DISCR:
                String[] discr = mSense.getDiscr();
                appendContent(mText, hint, discr, false, true, mDetail.getTitle());
                break;

            case HINT_SRC:
                String[] src = mSense.getSrc();
                appendContent(mText, hint, src, false, true, mDetail.getTitle());
                break;

            case HINT_USAGE:
                String[] usage = mSense.getUsage();
                appendContent(mText, hint, usage, false, true, null);
                break;

            case HINT_CONJ:
                String[] conj = mSense.getConj();
                appendContent(mText, hint, conj, false,true, null);
                break;

            case HINT_NOTE:
                String[] note = mSense.getNote();
                appendContent(mText, hint, note, false,true, null);
                break;

            case HINT_EXAMPLE:
                String[] example = mSense.getExample();
                appendContent(mText, hint, example, false,true, mDetail.getTitle());
                break;

            // Same, synonym and antonym entries are IdiomRelate objects reduced to their def
            // strings, whereas also-entries are already strings.
            case HINT_SAME: {
                String[] same = getStringArray(mSense.getSame());
                appendRelated(mText, hint, same);
            }
            break;

            case HINT_SYN: {
                String[] syn = getStringArray(mSense.getSyn());
                appendRelated(mText, hint, syn);
            }
            break;

            case HINT_ANT: {
                String[] ant = getStringArray(mSense.getAnt());
                appendRelated(mText, hint, ant);
            }
            break;

            case HINT_ALSO: {
                String[] also = mSense.getAlso();
                appendRelated(mText, hint, also);
            }
            break;

            // The single equivalent title is wrapped in a one-element array so it renders like the
            // other related lists, with the first marker.
            case HINT_REF: {
                String[] ref = new String[] { mDetail.getEqu()};
                appendRelated(mText, hint, ref);
            }
            break;

            case HINT_STORY: {
                appendStory(mText, hint, mDetail.getTitle());
            }
            break;

            case HINT_COMPOSE: {
                appendCompose(mText, hint, mDetail.getTitle());
            }
            break;

            case HINT_MEMO: {
                appendMemo(mText, hint, mDetail.getTitle());
            }
            break;

            default:
            break;
        }

    }

    /**
     * Writes the title centered, bold and 1.2 times larger as a browse link on its own line, then
     * a centered separator image on the next line.
     */
    void appendTitle(SpannableStringBuilder text, int hint) {
        IdiomDetail detail = mDetail;
        String title = detail.getTitle();

        // Titles of LIMIT (9) or more characters are broken at each full-width comma; e.g. a
        // 10-character title with a comma at index 4 becomes two lines of 4 and 5 characters.
        if (title.length() >= LIMIT) {
            title = getTabText(title, SEPARATOR, false);
        }

        SpannableString spanText = new SpannableString(title);
        int length = spanText.length();
        spanText.setSpan(new RelativeSizeSpan(1.2f), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The click tag keeps the full unsplit title even when the visible text was broken into
        // lines.
        spanText.setSpan(new IdiomClickableSpan(IdiomClickableSpan.ACTION_BROWSE, detail.getTitle(), false, false), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(spanText);
        text.append('\n');

        // 更换成分隔线
        Drawable drawable = mContext.getDrawable(R.drawable.ic_title_separator);
        int width = drawable.getMinimumWidth();
        int height = drawable.getMinimumHeight();
        // Bounds are set before the ImageSpan is built; the image is drawn at twice its intrinsic
        // width.
        drawable.setBounds(0, 0, width * 2, height);

        int start = text.length();
        text.append("\uFFFC");
        text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), start, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append('\n');
    }

    /**
     * Writes the pinyin under its label, followed by a blank line.
     */
    void appendPinYin(SpannableStringBuilder text, int hint) {
        appendLabel(text, hint);
        String pinYin = mPron.getPinYin();

        // For titles that appendTitle splits (9+ characters), the pinyin is split at full-width
        // commas the same way, with each piece tab-indented; shorter titles get one leading tab.
        if (mDetail.getTitle().length() >= LIMIT) {
            pinYin = getTabText(pinYin, SEPARATOR, true);
        } else {
            pinYin = '\t' + pinYin;
        }

        SpannableString spanText = new SpannableString(pinYin);
        text.append(spanText);
        text.append('\n');
        text.append('\n');
    }

    /**
     * Appends the compose text as an unnumbered section, then covers only the body range returned
     * by appendContent (not the label or trailing newlines) with a background span tagged
     * "compose".
     */
    void appendCompose(SpannableStringBuilder text, int hint, String link) {
        String[] composeList = ComposeManager.getInstance().obtain(mDetail.getId()).toArray();
        int[] occur = appendContent(text, hint, composeList, false,false, link);

        IdiomBackgroundSpan backgroundSpan = new IdiomBackgroundSpan();
        backgroundSpan.setTag("compose");
        Drawable bg = mContext.getDrawable(R.drawable.shape_compose_bg);
        backgroundSpan.setDrawable(bg);
        // The span is set after the two separator newlines were appended, so they stay outside it.
        text.setSpan(backgroundSpan, occur[0], occur[1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * Reads the story by idiom id from the app's story dataset and bolds the title wherever it
     * appears in the story.
     */
    void appendStory(SpannableStringBuilder text, int hint, String link) {
        IdiomDetail detail = mDetail;
        StoryDataset dataset = App.dataMgr().getStoryDataset();
        StoryDataset.StoryDetail sd = dataset.getDetail(detail.getId());
        // exist() checks only the dataset index, so a missing detail or empty story still has to
        // leave the text untouched here.
        if (sd == null) {
            return;
        }

        String story = sd.getStory();
        if (TextUtils.isEmpty(story)) {
            return;
        }

        // 增加标题
        if (mHintList.size() > 2) {
            appendLabel(text, hint);
        } else {
            text.append('\n');
        }

        // 生成内容
        if(TextUtils.isEmpty(link)) {
            text.append(story);
        } else {
            // Only the title is bolded here; unlike getContent, 《》 names in a story are not turned
            // into links.
            SpannableString spanText = new SpannableString(story);
            CharSequence cs = highlight(spanText, story, link);
            text.append(cs);
        }

        text.append('\n');
        text.append('\n');
    }

    /**
     * Works like appendCompose but with memo text and the tag "memo", on the same background
     * drawable. Only compose is exempt from the label rule in appendContent, so the memo label is
     * always written.
     */
    void appendMemo(SpannableStringBuilder text, int hint, String link) {
        String[] memoList = MemoManager.getInstance().obtain(mDetail.getId()).toArray();
        int[] occur = appendContent(text, hint, memoList, false,false, link);

        IdiomBackgroundSpan backgroundSpan = new IdiomBackgroundSpan();
        backgroundSpan.setTag("memo");

        Drawable bg = mContext.getDrawable(R.drawable.shape_compose_bg);
        backgroundSpan.setDrawable(bg);
        text.setSpan(backgroundSpan, occur[0], occur[1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * Writes the label, the body and a blank line, and returns {start, end} of the body alone so
     * callers can span exactly the content. tab, number and link are forwarded to getContent.
     */
    int[] appendContent(SpannableStringBuilder text, int hint, String[] content, boolean tab, boolean number, String link) {

        if (hint == HINT_COMPOSE) {
            // As for the story, the compose label is dropped when two sections or fewer are listed.
            if (mHintList.size() > 2) {
                appendLabel(text, hint);
            } else {
                text.append('\n');
            }
        } else {
            appendLabel(text, hint);
        }

        int[] occur = new int[2];
        CharSequence cs = getContent(content, tab, number, link);
        // Taken after the label is appended, so the range starts at the body.
        occur[0] = text.length();
        text.append(cs);
        occur[1] = text.length();
        // 用于分割段落
        text.append('\n');
        text.append('\n');
        return occur;
    }

    /**
     * Lists each related idiom on its own line as marker, tab, then an ACTION_IDIOM link tagged
     * with that idiom's text; item i uses mPrefix.charAt(i).
     */
    void appendRelated(SpannableStringBuilder text, int hint, String[] content) {

        appendLabel(text, hint);

        SpannableStringBuilder block = new SpannableStringBuilder();
        int i = 0;
        while(i < content.length) {
            block.append(mPrefix.charAt(i));
            block.append('\t');
            SpannableString link = new SpannableString(content[i]);
            int length = link.length();
            link.setSpan(new IdiomClickableSpan(IdiomClickableSpan.ACTION_IDIOM,content[i]), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            block.append(link);
            block.append('\n');

            i++;
        }

        // Drops the last line's newline so that the two appended below leave exactly one blank
        // line, as in the other sections.
        if (block.length() > 0) {
            block.delete(block.length() - 1, block.length());
        }

        text.append(block);
        text.append('\n');
        text.append('\n');
    }

    /**
     * Formats the section name through the label_fmt_3 resource and puts it on its own line.
     */
    void appendLabel(SpannableStringBuilder text, int hint) {
        String label = getLabel(hint);
        text.append(mContext.getString(R.string.label_fmt_3, label));
        text.append('\n');
    }

    /**
     * Maps a hint to its string resource. 0 means no label, which covers HINT_NAME and unknown
     * values.
     */
    String getLabel(int hint) {
        int resId = 0;
        switch (hint) {
            case HINT_PINYIN:
                resId = R.string.idiom_hint_pinyin;
                break;

            case HINT_DEF:
                resId = R.string.idiom_hint_def;
                break;

            case HINT_DISCR:
                resId = R.string.idiom_hint_discr;
                break;

            case HINT_SRC:
                resId = R.string.idiom_hint_src;
                break;

            case HINT_USAGE:
                resId = R.string.idiom_hint_usage;
                break;

            case HINT_CONJ:
                resId = R.string.idiom_hint_conj;
                break;

            case HINT_NOTE:
                resId = R.string.idiom_hint_note;
                break;

            case HINT_EXAMPLE:
                resId = R.string.idiom_hint_example;
                break;

            case HINT_SAME:
                resId = R.string.idiom_hint_same;
                break;

            case HINT_SYN:
                resId = R.string.idiom_hint_syn;
                break;

            case HINT_ANT:
                resId = R.string.idiom_hint_ant;
                break;

            case HINT_ALSO:
                resId = R.string.idiom_hint_also;
                break;

            case HINT_REF:
                resId = R.string.idiom_hint_ref;
                break;

            case HINT_STORY:
                resId = R.string.idiom_hint_story;
                break;

            case HINT_COMPOSE:
                resId = R.string.idiom_hint_compose;
                break;

            case HINT_MEMO:
                resId = R.string.idiom_hint_memo;
                break;

            case HINT_NAME:
            default:
                break;
        }

        // Returns an empty string instead of looking up resource id 0.
        if (resId == 0) {
            return "";
        }

        return mContext.getString(resId);
    }

    /**
     * content must hold at least one item. With several items, each goes on its own line as
     * optional marker, tab, text, and the last newline is trimmed; e.g. ["a","b"] with number
     * gives marker0, tab, a, newline, marker1, tab, b. tab matters only for a single item.
     */
    CharSequence getContent(String[] content, boolean tab, boolean number, String link) {
        SpannableStringBuilder block = new SpannableStringBuilder();

        if (content.length > 1) {

            int i = 0;
            while (i < content.length) {

                // Markers follow item position, so the first item always gets mPrefix.charAt(0).
                if (number) {
                    block.append(mPrefix.charAt(i));
                }

                block.append('\t');
                block.append(getContent(content[i], link));
                block.append('\n');

                i++;
            }

            if (block.length() > 0) {
                block.delete(block.length() - 1, block.length());
            }
        } else {
            // A single item is never numbered; it gets marker 0 only when tab is set, then a tab.
            if (tab) {
                block.append(mPrefix.charAt(0));
            }
            block.append('\t');
            block.append(getContent(content[0], link));
        }

        return block;
    }

    /**
     * Without a link, the plain string is returned. Otherwise each range from findKeyword becomes
     * an underlined, non-bold browse link tagged with that substring, and then highlight bolds
     * every occurrence of link.
     */
    CharSequence getContent(String content, String link) {
        if (TextUtils.isEmpty(link)) {
            return content;
        }

        SpannableString text = new SpannableString(content);
        // The list is shared across calls and cleared first, so ranges from an earlier line never
        // apply to this one.
        mKeywordList.clear();
        findKeyword(mKeywordList, content);
        for (Point point : mKeywordList) {
            int start = point.x;
            int end = point.y;
            // Empty ranges, e.g. from an empty 《》 or two adjacent dots, would give zero-length
            // spans, so they are skipped.
            if (start == end) {
                continue;
            }

            String tag = content.substring(start, end);
            IdiomClickableSpan span = new IdiomClickableSpan(IdiomClickableSpan.ACTION_BROWSE, tag);
            span.setBold(false);
            span.setUnderline(true);
            text.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return highlight(text, content, link);
    }

    /**
     * Full-width comma at which long titles and their pinyin are broken into lines.
     */
    static final char SEPARATOR = '，';

    /**
     * Splits at separator into one line per piece, each tab-prefixed when tab is set; e.g.
     * ("ab，cd", '，', true) gives "\tab\n\tcd". A separator that is absent or only at index 0
     * leaves the string whole (tab-prefixed when tab).
     */
    static String getTabText(String content, char separator, boolean tab) {
        if (content.indexOf(separator) <= 0) {
            if (!tab) {
                return content;
            }

            return '\t' + content;
        }

        String[] array = content.split(String.valueOf(separator));
        // split drops trailing empty strings, so "ab，" yields one piece and also comes back whole.
        if (array == null || array.length <= 1) {
            if (!tab) {
                return content;
            }

            return '\t' + content;
        }

        StringBuilder sb = new StringBuilder();

        for (String item : array) {
            if (tab) {
                sb.append('\t');
            }
            sb.append(item);
            sb.append('\n');
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Group 1 captures the text between a pair of 《》 marks; the reluctant .*? keeps each pair
     * separate when a line quotes several works.
     */
    static final String KEY_REGEX = "《(.*?)》";

    /**
     * Bolds every non-overlapping occurrence of keyword in text, resuming each search at the end
     * of the previous match; e.g. "aa" in "aaaa" marks 0-2 and 2-4. Indices found in text are
     * applied to spanString, so both must hold the same characters.
     */
    public static SpannableString highlight(SpannableString spanString, String text, String keyword) {
        // An empty keyword returns here, which also keeps the loop below from matching at the same
        // index forever.
        if (TextUtils.isEmpty(keyword)) {
            return spanString;
        }

        if (text.indexOf(keyword) < 0) {
            return spanString;
        }

        int start;
        int end;
        int startIndex = 0;
        while ((start = text.indexOf(keyword, startIndex)) >= 0) {
            end = start + keyword.length();
            spanString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex = end;
        }

        return spanString;
    }

    /**
     * 基于《》分隔关联词
     */
    static final char KEY_DOT = '·';
    Activity mContext;
    /**
     * mText through mSense are reset by each build() and read by the append methods, so they are
     * meaningful only during a build.
     */
    SpannableStringBuilder mText;
    Pattern mPattern;
    String mPrefix;
    IdiomDetail mDetail;
    IdiomDetail.IdiomBody mBody;
    IdiomDetail.IdiomPron mPron;
    IdiomDetail.IdiomSense mSense;
    List<Integer> mHintList;
    /**
     * Scratch list of (start, end) ranges held as Point x and y; findKeyword fills it and
     * getContent reads it.
     */
    ArrayList<Point> mKeywordList;
    /**
     * Titles at least this long (9 characters) are broken at commas by appendTitle and
     * appendPinYin.
     */
    static final int LIMIT = 9;

    /**
     * For each 《》 pair in text, appends the enclosed name split at each · into parts. It then
     * appends the up to five characters just before 《 that follow the previous · or the start of
     * text. E.g. "x·ab《c·d》" yields c (5,6), d (7,8), then ab (2,4).
     */
    void findKeyword(ArrayList<Point> outList, String text) {

        final Matcher m = mPattern.matcher(text);
        while (m.find()) {
            int start = m.start(1);
            int end = m.end(1);
            int from = start;
            int pos = start;
            while ((pos = text.indexOf(KEY_DOT, pos)) >= 0) {
                // A dot past the closing mark belongs to later text, so the current part ends at
                // the closing mark.
                if (pos > end) {
                    outList.add(new Point(from, end));
                    break;
                } else {
                    outList.add(new Point(from, pos));
                    // 继续查找下一位置
                    pos += 1;
                    // 更换起始点
                    from = pos;
                }

            }
            // Reached only when no dot remains anywhere after the last part; after the break
            // above, pos is non-negative and this is skipped.
            if (pos < 0) {
                outList.add(new Point(from, end));
            }

            // 《》之前以·分隔的短名（限5个字以内）
            int pos2 = start - 1;
            pos2 = text.lastIndexOf(KEY_DOT, pos2);
            // lastIndexOf gives -1 when no dot precedes, so the increment makes the start of text
            // the lower bound.
            pos2++;
            int len = start - 1 - pos2;
            // len is 0 when a dot sits right before 《 or 《 opens the text. Names over five
            // characters are ignored.
            if (len > 0 && len <= 5) {
                outList.add(new Point(pos2, start - 1));
            }
        }
    }

    /**
     * Returns a new list each call with the default order from name through reference; story,
     * compose and memo are left out.
     */
    static ArrayList<Integer> createOrderList() {
        ArrayList<Integer> list = new ArrayList<Integer>();

        list.add(HINT_NAME);
        list.add(HINT_PINYIN);

        list.add(HINT_DEF);
        list.add(HINT_DISCR);
        list.add(HINT_SRC);
        list.add(HINT_USAGE);
        list.add(HINT_CONJ);
        list.add(HINT_NOTE);
        list.add(HINT_EXAMPLE);

        list.add(HINT_SAME);
        list.add(HINT_SYN);
        list.add(HINT_ANT);
        list.add(HINT_ALSO);

        list.add(HINT_REF);

        return list;
    }

    /**
     * Keeps the order of relates, which must be non-null; exist() checks this before appendHint
     * calls here.
     */
    static String[] getStringArray(IdiomDetail.IdiomRelate[] relates) {
        String[] array = new String[relates.length];
        for (int i = 0; i < relates.length; i++) {
            array[i] = relates[i].getDef();
        }
        return array;
    }

    /**
     * Reports whether a hint has data to show: a non-null, non-empty sense array, an entry in the
     * story index, or compose or memo text that is non-blank after trim. Name, pinyin and unknown
     * hints always pass, and a null detail fails every hint.
     */
    public static boolean exist(IdiomDetail detail, int hint) {
        if (detail == null) {
            return false;
        }

        // Only the first body is inspected, matching what build() renders.
        IdiomDetail.IdiomBody body = detail.getBody()[0];
        IdiomDetail.IdiomSense sense = body.getSense();
        IdiomDetail.IdiomPron pron = body.getPron()[0];

        switch (hint) {
            case HINT_DEF:
                if (sense == null || sense.getDef() == null || sense.getDef().length <= 0) {
                    return false;
                }
                break;

            case HINT_DISCR:
                if (sense == null || sense.getDiscr() == null || sense.getDiscr().length <= 0) {
                    return false;
                }
                break;

            case HINT_SRC:
                if (sense == null || sense.getSrc() == null || sense.getSrc().length <= 0) {
                    return false;
                }
                break;

            case HINT_USAGE:
                if (sense == null || sense.getUsage() == null || sense.getUsage().length <= 0) {
                    return false;
                }
                break;

            case HINT_CONJ:
                if (sense == null || sense.getConj()== null || sense.getConj().length <= 0) {
                    return false;
                }
                break;

            case HINT_NOTE:
                if (sense == null || sense.getNote() == null || sense.getNote().length <= 0) {
                    return false;
                }
                break;

            case HINT_EXAMPLE:
                if (sense == null || sense.getExample() == null || sense.getExample().length <= 0) {
                    return false;
                }
                break;

            case HINT_SAME:
                if (sense == null || sense.getSame() == null || sense.getSame().length <= 0) {
                    return false;
                }
                break;

            case HINT_SYN:
                if (sense == null || sense.getSyn() == null || sense.getSyn().length <= 0) {
                    return false;
                }
                break;

            case HINT_ANT:
                if (sense == null || sense.getAnt() == null || sense.getAnt().length <= 0) {
                    return false;
                }
                break;

            case HINT_ALSO:
                if (sense == null || sense.getAlso() == null || sense.getAlso().length <= 0) {
                    return false;
                }
                break;

            // A reference section is reported only for a detail with no sense and a non-empty
            // equivalent.
            case HINT_REF:
                if (sense != null || TextUtils.isEmpty(detail.getEqu())) {
                    return false;
                }
                break;

            case HINT_STORY:
                // Only the story index is consulted; appendStory still returns early when the
                // entry has no story text.
                StoryDataset dataset = App.dataMgr().getStoryDataset();
                if (dataset.index(detail.getId()) < 0) {
                    return false;
                }
                break;

            case HINT_COMPOSE: {
                ComposeEntity entity = ComposeManager.getInstance().obtain(detail.getId());
                if (entity == null) {
                    return false;
                }

                String content = entity.getText();
                if (TextUtils.isEmpty(content)) {
                    return false;
                }

                // Whitespace-only text counts as absent, so it adds no empty section.
                content = content.trim();
                if (TextUtils.isEmpty(content)) {
                    return false;
                }
            }
            break;

            case HINT_MEMO: {
                MemoEntity entity = MemoManager.getInstance().obtain(detail.getId());
                if (entity == null) {
                    return false;
                }

                String content = entity.getText();
                if (TextUtils.isEmpty(content)) {
                    return false;
                }

                content = content.trim();
                if (TextUtils.isEmpty(content)) {
                    return false;
                }
            }
            break;

            case HINT_NAME:
            case HINT_PINYIN:
            default:
            break;
        }

        return true;
    }

}
