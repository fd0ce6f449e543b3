/*
 * Holds one recognized word and its outline points; isEmpty treats a word with fewer than four
 * points as empty, and clone() copies the non-null points into a new word.
 */
package com.hihonor.hntransgate.ui.magictext.regulardata;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class WordInfo {
    private List points;
    private String word;

    public WordInfo(List points, String word) {
        this.points = points;
        this.word = word;
    }

    /**
     * A non-null word must have a non-null point list here; three points count as empty, four as
     * not.
     */
    public static boolean isEmpty(WordInfo wordInfo) {
        return wordInfo == null || wordInfo.points.size() < 4;
    }

    /**
     * Null points are skipped, so a word with four points, one of them null, clones to three
     * points and then counts as empty.
     */
    protected WordInfo clone() {
        ArrayList arrayList = new ArrayList();
        for (Point aPoint : (List<Point>) this.points) {
            if (aPoint != null) {
                arrayList.add(new Point(aPoint));
            }
        }
        return new WordInfo(arrayList, this.word);
    }

    public List<Point> getPoints() {
        return this.points;
    }

    public String getWord() {
        return this.word;
    }
}
