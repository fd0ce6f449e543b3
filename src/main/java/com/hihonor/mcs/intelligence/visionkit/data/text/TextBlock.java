/*
 * A mutable holder of a block id and its paragraph list, the level between Text and Paragraph.
 */
package com.hihonor.mcs.intelligence.visionkit.data.text;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of text made of paragraphs.
 */
public class TextBlock {
    private int blockId;

    /**
     * Empty by default; setParagraphs replaces the list reference without copying it.
     */
    private List<Paragraph> paragraphs = new ArrayList<>();

    public int getBlockId() {
        return blockId;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public List<Paragraph> getParagraphs() {
        return paragraphs;
    }

    public void setParagraphs(List<Paragraph> paragraphs) {
        this.paragraphs = paragraphs;
    }
}
