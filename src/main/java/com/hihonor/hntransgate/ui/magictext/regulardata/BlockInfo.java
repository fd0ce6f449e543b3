/*
 * Holds one recognized text block: its id, type, angles, outline points, center point, and the
 * lines and paragraphs inside it. The setters store the caller's lists and Point by reference, so
 * later changes by the caller show up in the block. clone() builds an independent copy by calling
 * LineInfo.clone() and ParagraphInfo.clone() for each child and copying every Point, while
 * toString() walks the lines to produce a debug string.
 */
package com.hihonor.hntransgate.ui.magictext.regulardata;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class BlockInfo {
    private float mAngle;
    private float mAverageAngle;
    private String mBlockId;
    private int mBlockType;
    private Point mCenterPoint;
    private List mLineList;
    private List mParagraphList;
    private List mPoints;

    /**
     * The block type and angles start at zero and the center at (0, 0), but the three lists stay
     * null until their setters run, and clone() iterates all three without a null check, so they
     * must be set before cloning.
     */
    public BlockInfo() {
        this.mBlockType = 0;
        this.mCenterPoint = new Point(0, 0);
        this.mAverageAngle = 0.0f;
        this.mAngle = 0.0f;
    }

    /**
     * Copies scalar fields directly, then rebuilds each list element by element, so moving a point
     * in the copy does not move the original; the id string is shared, which is harmless because
     * strings are immutable.
     */
    public BlockInfo clone() {
        BlockInfo blockInfo = new BlockInfo();
        blockInfo.mBlockId = this.mBlockId;
        blockInfo.mBlockType = this.mBlockType;
        blockInfo.mAngle = this.mAngle;
        blockInfo.mAverageAngle = this.mAverageAngle;
        ArrayList arrayList = new ArrayList();
        // Each line is copied through LineInfo.clone(), which carries only points, text, ids and
        // words, so per-line layout state such as angle, direction and line id starts at its
        // defaults in the copy.
        for (LineInfo lineInfo : (List<LineInfo>) this.mLineList) {
            arrayList.add(lineInfo.clone());
        }
        blockInfo.mLineList = arrayList;
        ArrayList arrayList2 = new ArrayList();
        for (ParagraphInfo paragraphInfo : (List<ParagraphInfo>) this.mParagraphList) {
            arrayList2.add(paragraphInfo.clone());
        }
        blockInfo.mParagraphList = arrayList2;
        ArrayList arrayList3 = new ArrayList();
        for (Point point : (List<Point>) this.mPoints) {
            arrayList3.add(new Point(point));
        }
        blockInfo.mPoints = arrayList3;
        // The center is copied with the Point copy constructor rather than assigned, because Point
        // is mutable and sharing it would tie the two blocks together.
        blockInfo.mCenterPoint = new Point(this.mCenterPoint);
        return blockInfo;
    }

    public List getLineList() {
        return this.mLineList;
    }

    public void setAngle(float angle) {
        this.mAngle = angle;
    }

    public void setAverageAngle(float averageAngle) {
        this.mAverageAngle = averageAngle;
    }

    public void setBlockId(String blockId) {
        this.mBlockId = blockId;
    }

    /**
     * Stores the given Point itself, not a copy, so the caller must not reuse that instance for
     * another block.
     */
    public void setCenterPoint(Point centerPoint) {
        this.mCenterPoint = centerPoint;
    }

    public void setLineList(List lineList) {
        this.mLineList = lineList;
    }

    public void setParagraphList(List paragraphList) {
        this.mParagraphList = paragraphList;
    }

    public void setPoints(List points) {
        this.mPoints = points;
    }

    /**
     * For each line it appends block id, paragraph id, center and points, each group followed by a
     * comma, then delegates paragraphs to ParagraphInfo.toString(); a null line or paragraph list
     * is simply left out.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BlockInfo{");
        sb.append("mPoints=");
        sb.append(this.mPoints);
        sb.append(",mBlockId=");
        sb.append(this.mBlockId);
        sb.append(",mBlockType=");
        sb.append(this.mBlockType);
        sb.append("mCenterPoint=");
        sb.append(this.mCenterPoint);
        if (this.mLineList != null) {
            int i = 0;
            while (i < this.mLineList.size()) {
                ((LineInfo) this.mLineList.get(i)).getPoints();
                sb.append(",blockId=");
                sb.append(((LineInfo) this.mLineList.get(i)).getBlockId());
                sb.append(",paragraphId=");
                sb.append(((LineInfo) this.mLineList.get(i)).getParagraphId());
                sb.append(",lineCenterPoint=");
                sb.append(((LineInfo) this.mLineList.get(i)).getCenterPoint());
                sb.append(",linepoints=");
                sb.append(((LineInfo) this.mLineList.get(i)).getPoints());
                sb.append(",");
                i++;
            }
        }
        if (this.mParagraphList != null) {
            sb.append("mParagraphList=");
            sb.append(this.mParagraphList);
        }
        sb.append('}');
        return sb.toString();
    }
}
