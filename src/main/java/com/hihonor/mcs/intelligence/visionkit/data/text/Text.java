package com.hihonor.mcs.intelligence.visionkit.data.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Text recognised in an image: the whole value and its blocks.
 */
public class Text {
    private String value = "";

    private List<TextBlock> blocks = new ArrayList<>();

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<TextBlock> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<TextBlock> blocks) {
        this.blocks = blocks;
    }
}
