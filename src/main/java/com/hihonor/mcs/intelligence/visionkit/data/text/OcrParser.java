/*
 * Turns an array of cloud OCR lines into a single Text tree: one block, one paragraph, and one
 * TextLine for each kept line. Each line holds a single TextElement carrying the whole line text
 * and its corners. The paragraph corners are the axis-aligned box around every kept corner.
 */
package com.hihonor.mcs.intelligence.visionkit.data.text;

import android.graphics.Point;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds a {@link Text} from cloud OCR lines. Each line is "x1,y1,x2,y2,x3,y3,x4,y4,text": the four
 * corners in the uploaded image, then the text, which may itself hold commas. Corners are
 * multiplied by the upload scale to give original image coordinates. All lines go into one block
 * and one paragraph; malformed lines are skipped.
 */
public class OcrParser {
    private static final String TAG = "OcrParser";

    private static final int CORNER_VALUES = 8;

    private final float scale;

    public OcrParser(float scale) {
        this.scale = scale;
    }

    public Text parseOcrResult(String[] ocrTexts) {
        List<TextLine> lines = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<Point> allCorners = new ArrayList<>();
        for (String ocrText : ocrTexts) {
            // The split limit of nine keeps commas inside the text: for "1,2,3,4,5,6,7,8,a,b" the
            // ninth part is "a,b". A null line becomes an empty array and is skipped.
            String[] parts = ocrText == null ? new String[0] : ocrText.split(",", CORNER_VALUES + 1);
            if (parts.length != CORNER_VALUES + 1) {
                VisionLog.warn(TAG, "skip malformed ocr line");
                continue;
            }
            Point[] corners = new Point[CORNER_VALUES / 2];
            try {
                for (int i = 0; i < corners.length; i++) {
                    // Corners are read as x,y pairs and cast to int after scaling, which truncates
                    // toward zero: with scale 2.5 a value of 3 gives 7.
                    corners[i] = new Point((int) (Integer.parseInt(parts[2 * i].trim()) * scale),
                        (int) (Integer.parseInt(parts[2 * i + 1].trim()) * scale));
                }
            } catch (NumberFormatException e) {
                VisionLog.warn(TAG, "skip ocr line with bad corners");
                continue;
            }
            TextLine line = new TextLine();
            line.setValue(parts[CORNER_VALUES]);
            line.setCornerPoints(corners);
            line.setElements(new ArrayList<>(Collections.singletonList(new TextElement(parts[CORNER_VALUES], corners))));
            lines.add(line);
            values.add(parts[CORNER_VALUES]);
            Collections.addAll(allCorners, corners);
        }
        Text text = new Text();
        // When no line was kept, the Text keeps its default empty value and empty block list.
        if (lines.isEmpty()) {
            return text;
        }
        Paragraph paragraph = new Paragraph();
        paragraph.setTextLines(lines);
        paragraph.setCornerPoints(bounds(allCorners));
        TextBlock block = new TextBlock();
        block.setParagraphs(new ArrayList<>(Collections.singletonList(paragraph)));
        text.setBlocks(new ArrayList<>(Collections.singletonList(block)));
        // Line texts are joined with newlines in input order, and skipped lines are left out.
        text.setValue(String.join("\n", values));
        return text;
    }

    private static Point[] bounds(List<Point> points) {
        // Starting from the int extremes lets the first point set all four edges. The list is
        // never empty here, since each kept line adds four corners.
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (Point point : points) {
            left = Math.min(left, point.x);
            top = Math.min(top, point.y);
            right = Math.max(right, point.x);
            bottom = Math.max(bottom, point.y);
        }
        // The corners come out as top-left, top-right, bottom-right, bottom-left: points (5,9) and
        // (1,3) give (1,3), (5,3), (5,9), (1,9).
        return new Point[] {new Point(left, top), new Point(right, top), new Point(right, bottom),
            new Point(left, bottom)};
    }
}
