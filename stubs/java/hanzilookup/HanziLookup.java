/*
 * Stand-in for the HanziLookup handwriting recogniser (not served by any registry). A full
 * recogniser would outgrow its callers, so this one ranks the characters it is given by how close
 * their stroke count is to the number of strokes drawn.
 */
package hanzilookup;

import hanzilookup.data.StrokesMatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

public class HanziLookup {

    private final LinkedHashMap<Character, Integer> mStrokeCounts = new LinkedHashMap<>();
    private StrokesMatcher mLastMatcher;

    /**
     * Reads the stroke data: one character per line, a tab, then its stroke count.
     */
    public HanziLookup(InputStream strokeData) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(strokeData, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] fields = line.split("\t");
            if (fields.length < 2 || fields[0].length() != 1) continue;
            try {
                mStrokeCounts.put(fields[0].charAt(0), Integer.parseInt(fields[1].trim()));
            } catch (NumberFormatException e) {
                // a line without a count is skipped
            }
        }
    }

    /**
     * Starts a match for the strokes drawn so far; it becomes the last matcher.
     */
    public StrokesMatcher match(int strokeCount, int limit) {
        mLastMatcher = new StrokesMatcher(mStrokeCounts, strokeCount, limit);
        return mLastMatcher;
    }

    public StrokesMatcher getLastMatcher() {
        return mLastMatcher;
    }
}
