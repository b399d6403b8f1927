/*
 * Stand-in for HanziLookup's StrokesMatcher (see hanzilookup.HanziLookup): one match of the strokes
 * drawn against the known characters, by stroke count.
 */
package hanzilookup.data;

import java.util.ArrayList;
import java.util.Map;

public class StrokesMatcher {

    private final Map<Character, Integer> mStrokeCounts;
    private final int mStrokeCount;
    private final int mLimit;

    public StrokesMatcher(Map<Character, Integer> strokeCounts, int strokeCount, int limit) {
        mStrokeCounts = strokeCounts;
        mStrokeCount = strokeCount;
        mLimit = limit;
    }

    /**
     * The characters with exactly the drawn count, then, while they are fewer than the limit, those
     * one stroke off; in the order of the stroke data.
     */
    public Character[] doMatching() {
        ArrayList<Character> result = new ArrayList<>();
        for (int diff = 0; diff <= 1 && (diff == 0 || result.size() < mLimit); diff++) {
            for (Map.Entry<Character, Integer> entry : mStrokeCounts.entrySet()) {
                if (Math.abs(entry.getValue() - mStrokeCount) == diff) {
                    result.add(entry.getKey());
                }
            }
        }
        return result.toArray(new Character[0]);
    }
}
