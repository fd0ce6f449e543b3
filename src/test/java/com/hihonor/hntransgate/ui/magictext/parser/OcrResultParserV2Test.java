/*
 * Tests that the OCR parser turns a recognised text tree into per-line records with their words
 * and the joined text, and that it drops badly placed lines and words. The helper text() builds a
 * synthetic tree of one block and one paragraph, with one line for each string and each word laid
 * out from its length, so every coordinate can be predicted. Each test passes such a tree,
 * sometimes altered, to text2RegularTextInfo and checks the lines, line ids, words and value it
 * returns.
 */
package com.hihonor.hntransgate.ui.magictext.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;

import com.hihonor.hntransgate.ui.magictext.regulardata.LineInfo;
import com.hihonor.hntransgate.ui.magictext.regulardata.RegularTextInfo;
import com.hihonor.mcs.intelligence.visionkit.data.text.Paragraph;
import com.hihonor.mcs.intelligence.visionkit.data.text.Text;
import com.hihonor.mcs.intelligence.visionkit.data.text.TextBlock;
import com.hihonor.mcs.intelligence.visionkit.data.text.TextElement;
import com.hihonor.mcs.intelligence.visionkit.data.text.TextLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OcrResultParserV2Test {
    /** A recognised text: one block, one paragraph, one line per string, words split at spaces, 40 px high lines. */
    public static Text text(int left, int top, String... lines) {
        List<TextLine> textLines = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            // Lines start 60 px apart but are 40 px high, leaving a 20 px gap; with top 200 the
            // lines sit at y 200..240, 260..300 and 320..360.
            int y = top + i * 60;
            List<TextElement> words = new ArrayList<>();
            int x = left;
            for (String word : lines[i].split(" ")) {
                // Each character counts as 20 px, so "hello" starting at x 100 spans 100..200 and
                // the next word starts at 220.
                int w = word.length() * 20;
                words.add(new TextElement(word, box(x, y, x + w, y + 40)));
                x += w + 20;
            }
            TextLine line = new TextLine();
            line.setValue(lines[i]);
            // By now x has moved past the trailing 20 px gap, so it is pulled back; for "hello
            // world" the words span 100..200 and 220..320, x ends at 340, and the line's right
            // edge is 320.
            line.setCornerPoints(box(left, y, x - 20, y + 40));
            line.setElements(words);
            textLines.add(line);
            // Lines are appended with no separator, which is why the joined value reads "hello
            // worldmagic portal".
            value.append(lines[i]);
        }
        Paragraph paragraph = new Paragraph();
        // The paragraph is a fixed 400 px wide, whatever the widths of its words.
        paragraph.setCornerPoints(box(left, top, left + 400, top + lines.length * 60));
        paragraph.setTextLines(textLines);
        TextBlock block = new TextBlock();
        block.setParagraphs(new ArrayList<>(Arrays.asList(paragraph)));
        Text text = new Text();
        text.setValue(value.toString());
        text.setBlocks(new ArrayList<>(Arrays.asList(block)));
        return text;
    }

    /**
     * Corners run top-left, top-right, bottom-right, bottom-left.
     */
    private static Point[] box(int left, int top, int right, int bottom) {
        return new Point[] {new Point(left, top), new Point(right, top), new Point(right, bottom),
            new Point(left, bottom)};
    }

    @Test
    public void twoRecognisedLinesBecomeTwoLinesWithTheirWords() {
        RegularTextInfo info = new OcrResultParserV2().text2RegularTextInfo(text(100, 200, "hello world", "magic portal"));

        List<LineInfo> lines = info.getLineInfos();
        assertEquals(2, lines.size());
        assertEquals("hello world", lines.get(0).getText());
        assertEquals(0, lines.get(0).getLineId());
        // "hello world" splits at its single space into exactly two words.
        assertEquals(2, lines.get(0).getWords().size());
        assertEquals("world", lines.get(0).getWords().get(1).getWord());
        assertEquals("magic portal", lines.get(1).getText());
        assertEquals(1, lines.get(1).getLineId());
        assertEquals("hello worldmagic portal", info.getValue());
    }

    @Test
    public void linesAndWordsWithoutValidCornersOrTextAreLeftOut() {
        Text text = text(100, 200, "skipped", "kept line", "last");
        List<TextLine> lines = text.getBlocks().get(0).getParagraphs().get(0).getTextLines();
        // a corner at 0,0 marks a line the engine did not place
        lines.get(0).setCornerPoints(new Point[] {new Point(0, 0), new Point(10, 0), new Point(10, 10),
            new Point(0, 10)});
        // The first word of "kept line" is swapped for one with empty text but a valid box at its
        // own position, so only "line" should survive.
        lines.get(1).getElements().set(0, new TextElement("", box(100, 260, 180, 300)));
        // The only word of "last" gets a single corner instead of four, so the word is dropped
        // while the line itself stays.
        lines.get(2).getElements().set(0, new TextElement("last", new Point[] {new Point(1, 1)}));

        RegularTextInfo info = new OcrResultParserV2().text2RegularTextInfo(text);

        List<LineInfo> kept = info.getLineInfos();
        // Only the line cornered at 0,0 is removed, so two of the three lines remain.
        assertEquals(2, kept.size());
        // The first kept line gets id 0 even though it was the second source line, so ids count
        // kept lines rather than source positions.
        assertEquals(0, kept.get(0).getLineId());
        assertEquals(1, kept.get(0).getWords().size());
        assertEquals("line", kept.get(0).getWords().get(0).getWord());
        // A line whose words are all rejected is still kept, just with an empty word list.
        assertEquals(0, kept.get(1).getWords().size());
        // A Text with no blocks set yields null rather than an empty result.
        assertNull(new OcrResultParserV2().text2RegularTextInfo(new Text()));
    }
}
