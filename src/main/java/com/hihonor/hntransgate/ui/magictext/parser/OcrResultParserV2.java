/*
 * Converts a vision-kit Text result into a RegularTextInfo tree of blocks, paragraphs and lines.
 * It walks blocks, then paragraphs, then lines, in the order the OCR returned them. Null or empty
 * items at each level are dropped, and a paragraph or block is dropped when nothing below it
 * survives. One StringBuilder and one list collect the text and LineInfo of every kept line,
 * giving a flat text and line list next to the tree. The static lineId counter, reset at the start
 * of each conversion, numbers kept lines across the whole text.
 */
package com.hihonor.hntransgate.ui.magictext.parser;

import android.text.TextUtils;

import com.hihonor.hntransgate.ui.magictext.regulardata.BlockInfo;
import com.hihonor.hntransgate.ui.magictext.regulardata.LineInfo;
import com.hihonor.hntransgate.ui.magictext.regulardata.ParagraphInfo;
import com.hihonor.hntransgate.ui.magictext.regulardata.RegularTextInfo;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.mcs.intelligence.visionkit.data.text.Paragraph;
import com.hihonor.mcs.intelligence.visionkit.data.text.Text;
import com.hihonor.mcs.intelligence.visionkit.data.text.TextBlock;
import com.hihonor.mcs.intelligence.visionkit.data.text.TextLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * OcrResultParserV2
 *
 */
public class OcrResultParserV2 extends OcrResultParser {

    /**
     * Shared by all instances; holds the next id to assign and is reset to 0 by
     * text2RegularTextInfo.
     */
    private static int lineId = 0;

    public RegularTextInfo text2RegularTextInfo(Text text) {
        // true 此时处于异常状态
        boolean isNoBlocksOrNoText = text == null
                || TextUtils.isEmpty(text.getValue())
                || text.getBlocks() == null
                || text.getBlocks().isEmpty();
        // Returns null for missing input; a non-null result can still hold an empty block list if
        // every block is filtered out.
        if (isNoBlocksOrNoText) {
            return null;
        }
        Log.i("OcrResultParserV2", "text2RegularTextInfo start");
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList lineList = new ArrayList(text.getBlocks().size());
        // Resetting here makes ids start at 0 for each text; three kept lines spread over two
        // blocks get ids 0, 1, 2.
        lineId = 0;
        List block = getBlocks(text, stringBuilder, lineList);
        RegularTextInfo regularTextInfo = new RegularTextInfo(block);
        regularTextInfo.setValue(stringBuilder.toString());
        regularTextInfo.setLineInfos(lineList);
        return regularTextInfo;
    }

    private static List getBlocks(Text text, StringBuilder stringBuilder, List lineInfoList) {
        List<BlockInfo> blockInfoList = new ArrayList(text.getBlocks().size());
        for (TextBlock textBlock : text.getBlocks()) {
            // A block with no kept paragraphs is also skipped below, so no BlockInfo is ever
            // empty.
            if (textBlock == null || textBlock.getParagraphs() == null || textBlock.getParagraphs().isEmpty()) {
                continue;
            }
            List paragraphs = getParagraphs(textBlock, stringBuilder, lineInfoList);
            if (paragraphs.isEmpty()) {
                continue;
            }
            BlockInfo blockInfo = new BlockInfo();
            // The block id is stored as its String form.
            blockInfo.setBlockId(String.valueOf(textBlock.getBlockId()));
            updateBlockWithParagraphs(blockInfo, paragraphs);
            blockInfoList.add(blockInfo);
        }
        Log.e("OcrResultParserV2", "blocks size = " + blockInfoList.size());
        return blockInfoList;
    }

    private static List getLines(Paragraph paragraph, StringBuilder stringBuilder, List lineInfoList) {
        List<LineInfo> lineInfos = new ArrayList(paragraph.getTextLines().size());
        for (TextLine textLine : paragraph.getTextLines()) {
            // A line with no elements is dropped, but one whose elements all fail validation is
            // kept with an empty word list.
            if (textLine == null || TextUtils.isEmpty(textLine.getValue()) || textLine.getElements() == null) {
                continue;
            }
            if (!isPointsValid(textLine.getCornerPoints())) {
                continue;
            }
            List wordInfoList = getValidWordInfoList(textLine.getElements());
            LineInfo lineInfo = createLineInfo(
                    Arrays.asList(textLine.getCornerPoints()),
                    textLine,
                    textLine.getBlockId(),
                    textLine.getParagraphId(),
                    wordInfoList);
            // Incremented only for kept lines, so skipped lines leave no gaps in the numbering.
            lineInfo.setLineId(lineId++);
            lineInfo.setDirection(textLine.getDirection());
            lineInfos.add(lineInfo);
            // Added to both the paragraph's own list and the shared flat list; the text goes into
            // the shared builder with no separator.
            lineInfoList.add(lineInfo);
            stringBuilder.append(lineInfo.getText());
        }
        return lineInfos;
    }

    private static List getParagraphs(TextBlock textBlock, StringBuilder stringBuilder, List lineInfoList) {
        List ret = new ArrayList(textBlock.getParagraphs().size());
        for (Paragraph paragraph : textBlock.getParagraphs()) {
            // The paragraph id comes from the OCR paragraph, while the id of each line inside
            // comes from the line itself.
            if (paragraph == null || paragraph.getTextLines() == null || paragraph.getTextLines().isEmpty()) {
                continue;
            }
            List lineList = getLines(paragraph, stringBuilder, lineInfoList);
            if (lineList.isEmpty()) {
                continue;
            }
            ParagraphInfo paragraphInfo = new ParagraphInfo();
            paragraphInfo.setParagraphId(paragraph.getParagraphId());
            updateParagraphWithLines(paragraphInfo, lineList);
            // When valid, the OCR paragraph corners replace the merged box from updateParagraphWithLines.
            // The angle and center set there still come from the merged lines.
            if (isPointsValid(paragraph.getCornerPoints())) {
                paragraphInfo.setPoints(Arrays.asList(paragraph.getCornerPoints()));
            }
            ret.add(paragraphInfo);
        }
        return ret;
    }
}
