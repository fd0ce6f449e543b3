/*
 * Checks how KnuckleRingProcess classifies what lies inside a circled region, given the circle
 * rectangle, picture boxes, recognised text lines and a recognition mode flag. lines runs OCR
 * output through OcrResultParserV2 and turns each line's corner points into a box. The tests then
 * read the two word flags and the result rectangle.
 */
package com.hihonor.hntransgate.serviceload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.hihonor.hntransgate.ui.magictext.parser.OcrResultParserV2;
import com.hihonor.hntransgate.ui.magictext.parser.OcrResultParserV2Test;
import com.hihonor.hntransgate.ui.magictext.regulardata.LineInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KnuckleRingProcessTest {
    /** The lines of a recognised text as the portal hands them on: each line's box, text and info. */
    private static List<CVTextResult> lines(int left, int top, String... texts) {
        List<CVTextResult> results = new ArrayList<>();
        List<LineInfo> infos = new OcrResultParserV2().text2RegularTextInfo(OcrResultParserV2Test.text(left, top, texts))
                .getLineInfos();
        for (LineInfo line : infos) {
            // Points 0 and 2 are used as the top-left and bottom-right corners, so the box spans
            // both.
            Rect box = new Rect(line.getPoints().get(0).x, line.getPoints().get(0).y, line.getPoints().get(2).x,
                    line.getPoints().get(2).y);
            results.add(new CVTextResult(box, line.getText(), line));
        }
        return results;
    }

    @Test
    public void textFillingTheCircleIsTakenAsTextOnlyWithAutoRecognition() {
        Rect circle = new Rect(100, 100, 400, 260);
        List<CVTextResult> text = lines(110, 110, "hello world", "magic portal");

        // The fourth argument is 1 here and 0 below; with 1 the text is both found and matched as
        // words, with 0 it is found but not matched and the result stays the circle itself.
        KnuckleRingProcess auto = new KnuckleRingProcess(circle, Collections.emptyList(), text, 1, null);
        assertTrue(auto.mHasWord);
        assertTrue(auto.mIsMatchWord);

        KnuckleRingProcess manual = new KnuckleRingProcess(circle, Collections.emptyList(), text, 0, null);
        assertTrue(manual.mHasWord);
        assertFalse(manual.mIsMatchWord);
        assertEquals(circle, manual.getResultRect());
    }

    @Test
    public void aPictureLargerThanTheWordsIsTakenAsPictureAndWidensTheResult() {
        Rect circle = new Rect(100, 100, 700, 700);
        // a picture mostly inside the circle, spilling out at the bottom
        List<CVResult> pictures = Collections.singletonList(new CVResult(new Rect(120, 300, 680, 760)));
        List<CVTextResult> text = lines(120, 120, "caption");

        KnuckleRingProcess process = new KnuckleRingProcess(circle, pictures, text, 1, null);

        assertTrue(process.mHasWord);
        assertFalse(process.mIsMatchWord);
        // The result is the union of circle and picture: left 100, top 100, right max(700, 680) =
        // 700, bottom max(700, 760) = 760.
        assertEquals(new Rect(100, 100, 700, 760), process.getResultRect());

        // A circle at 800 to 900 touches neither the picture nor the text, so no word is found and
        // the circle is returned unchanged.
        KnuckleRingProcess nothing = new KnuckleRingProcess(new Rect(800, 800, 900, 900), pictures, text, 1, null);
        assertFalse(nothing.mHasWord);
        assertEquals(new Rect(800, 800, 900, 900), nothing.getResultRect());
    }
}
