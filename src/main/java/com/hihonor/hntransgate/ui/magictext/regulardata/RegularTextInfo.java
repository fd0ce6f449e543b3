/*
 * Carries one recognition result in one of two shapes picked by the constructor: a list of blocks,
 * or a flat list of lines. getLines() flattens the block form into one list of lines, while
 * getLineInfos() returns the flat form as stored. A string value and an entity result list sit
 * alongside either shape.
 */
package com.hihonor.hntransgate.ui.magictext.regulardata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegularTextInfo implements Serializable {
    private List<BlockInfo> blockInfos;
    private CopyOnWriteArrayList<Object> entityResult;
    private boolean isContainNluTime;
    private List<LineInfo> lineInfos;
    private String value;

    public RegularTextInfo(List blockInfos) {
        this.blockInfos = blockInfos;
    }

    /**
     * Stores a flat line list and leaves blockInfos null, so getLines() on an instance built this
     * way returns an empty list.
     */
    public RegularTextInfo(List lineInfos, boolean isLineList) {
        this.lineInfos = lineInfos;
    }

    public CopyOnWriteArrayList getEntityResult() {
        return this.entityResult;
    }

    public List getLineInfos() {
        return this.lineInfos;
    }

    /**
     * Returns a new list on each call, concatenating the lines of every block in block order and
     * skipping blocks whose line list is null; blocks holding two and three lines yield five
     * entries. The LineInfo objects themselves are shared, not copied.
     */
    public List getLines() {
        ArrayList arrayList = new ArrayList();
        if (this.blockInfos == null) {
            return arrayList;
        }
        for (BlockInfo blockInfo : this.blockInfos) {
            if (blockInfo.getLineList() != null) {
                arrayList.addAll(blockInfo.getLineList());
            }
        }
        return arrayList;
    }

    public String getValue() {
        return this.value;
    }

    public void setLineInfos(List lineInfos) {
        this.lineInfos = lineInfos;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
