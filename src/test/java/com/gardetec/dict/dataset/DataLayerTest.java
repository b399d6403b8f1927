/*
 * Tests the data layer as App.dataMgr() and App.dataAccessor() give it, running against the real
 * bundled assets. The tests look up idioms by id, by Hanzi and by pinyin, and they read details,
 * stories and grouped catalogs. They also save the user datasets, reset the manager and read them
 * back, and check that legacy favourites move over and that a Traditional Chinese locale switches
 * the text. The reset in the manager is what makes each later getter read from the files again.
 */
package com.gardetec.dict.dataset;

import static org.junit.Assert.*;

import com.calvera.byzm.App;
import com.gardetec.pre7.favorite.FavoriteManager;
import com.gardetec.pre7.favorite.FavoriteTransfer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The data layer as App wires it: the bundled assets and the user files.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Maps entries to their calvera text and keeps their order, so the query assertions check the
     * order of the results as well as which idioms match.
     */
    static List<String> texts(List<IdiomDataset.IdiomEntry> list) {
        String[] out = new String[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i).calvera;
        }
        return Arrays.asList(out);
    }

    @Test
    public void idiomListIsQueriedByHanziAndTonelessPinyin() throws Exception {
        IdiomDataset ds = App.dataMgr().getIdiomDataset();
        assertEquals("守株待兔", ds.obtain(4).calvera);
        // A Hanzi query matches the character anywhere in an idiom, so 墨守成规, with 守 second, is
        // found too.
        assertEquals(Arrays.asList("守株待兔", "守口如瓶", "墨守成规"), texts(ds.queryByHanzi("守")));
        // A pinyin query matches from the start of the idiom, so 墨守成规 is left out of the "shou"
        // results.
        assertEquals(Arrays.asList("守株待兔", "守口如瓶"), texts(ds.queryByPy("shou")));
        // a prefix of the whole toneless pinyin, not of any syllable
        assertEquals(Arrays.asList("一心一意"), texts(ds.queryByPy("yixinyi")));
        // "zhu" starts the second syllable of 守株待兔, not the idiom, so nothing matches.
        assertTrue(ds.queryByPy("zhu").isEmpty());
        // An empty query returns no idioms rather than all of them.
        assertTrue(ds.queryByHanzi("").isEmpty());
        // a list given no list to overlay stands alone
        ds = IdiomDataset.create(new JSONObject("{\"idiomlist\": [\"4#守株待兔#shǒu zhū dài tù\"]}"), null);
        assertEquals("守株待兔", ds.obtain(4).calvera);
    }

    @Test
    public void detailAndStoryComeOutOfTheArchives() {
        IdiomDetail detail = App.dataMgr().getIdiomDataset().getDetail(5);
        assertEquals("画蛇添足", detail.getTitle());
        // Body, pronunciation and definition are arrays; the first of each holds the main reading,
        // with tone marks kept.
        assertEquals("huà shé tiān zú", detail.getBody()[0].getPron()[0].getPinYin());
        assertTrue(detail.getBody()[0].getSense().getDef()[0].startsWith("画蛇时给蛇添上脚"));

        StoryDataset stories = App.dataMgr().getStoryDataset();
        // index gives a non-negative position for an id that has a story and -1 for an id that has
        // none.
        assertTrue(stories.index(4) >= 0);
        assertTrue(stories.getDetail(4).getStory().contains("树桩"));
        assertEquals(-1, stories.index(1));
    }

    @Test
    public void groupDatasetGivesItsCatalog() {
        GroupDataset stroke = App.dataMgr().getGroupDataset(GroupDataset.GroupType.Stroke);
        // A stroke catalog has three levels, and getCondition gives an idiom's path through them;
        // for id 4 that is the first stroke, the stroke count and the character itself.
        assertEquals(3, stroke.getDepth());
        GroupDataset.GroupCatalog first = stroke.getCatalog().get("丶");
        assertNotNull(first.get("6画").get("守"));
        assertEquals(Arrays.asList("丶", "6画", "守"), stroke.getCondition(4));

        // a short path is padded to the depth; "其他" is left out of the names
        GroupDataset category = App.dataMgr().getGroupDataset(GroupDataset.GroupType.Category);
        // Id 14 has a two-level path whose entries are the same name.
        assertEquals(Arrays.asList("历史", "历史"), category.getCondition(14));
        assertTrue(category.getCategory(42).isEmpty());
        assertEquals(Arrays.asList("寓言", "动物"), category.getCategory(4));
    }

    @Test
    public void userFilesSurviveASaveAndAReload() {
        DataManager mgr = App.dataMgr();
        // Fills each of the four user datasets with one entry; the blank history gets id 1 with a
        // best of 100.
        mgr.getFavoriteDataset().put(4, "守株待兔");
        mgr.getHistoryDataset().put(5, "画蛇添足");
        mgr.getBrowseDataset().put(6);
        mgr.getBlankHistoryset().put(1, 100);
        DataAccessor accessor = App.dataAccessor();
        // Each user dataset is written to its file through the accessor, with null as the
        // argument.
        accessor.saveFavorite(null);
        accessor.saveHistory(null);
        accessor.saveBrowse(null);
        accessor.saveBlankHistory(null);

        // After reset, the getters below read the datasets back from the files written above.
        mgr.reset();
        assertEquals("守株待兔", mgr.getFavoriteDataset().obtain(4).calvera);
        assertEquals("画蛇添足", mgr.getHistoryDataset().obtain(5).calvera);
        assertEquals(1, mgr.getBrowseDataset().getHistoryCount());
        assertEquals(100, mgr.getBlankHistoryset().obtain(1).getBest());
    }

    @Test
    public void legacyFavoritesMoveToTheNewStoreOnce() {
        // An entry put into the legacy favourite store is carried over by FavoriteTransfer.exec;
        // after the reset, id 10 is the only favourite read back.
        new FavoriteManager(App.getContext()).insert(10, "狐假虎威", "hú jiǎ hǔ wēi");
        FavoriteTransfer.exec();
        App.dataMgr().reset();
        assertArrayEquals(new int[]{10}, App.dataMgr().getFavoriteDataset().getArray());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void traditionalLocaleGivesTraditionalText() {
        // The zh-rTW qualifier makes the lists, the details and the stories come out in
        // Traditional Chinese, while the pinyin stays the same.
        IdiomDataset ds = App.dataMgr().getIdiomDataset();
        assertEquals("畫蛇添足", ds.obtain(5).calvera);
        assertEquals("huà shé tiān zú", ds.obtain(5).pinyin);
        assertEquals("畫蛇添足", ds.getDetail(5).getTitle());
        assertTrue(App.dataMgr().getStoryDataset().getDetail(5).getStory().contains("門客"));
    }
}
