/*
 * Describes one paragraph: its id, text, angle, center point, outline points and the lines it
 * contains. clone() returns an independent copy by copying each Point and calling LineInfo.clone()
 * on every line, and toString() lists the per-line block id, paragraph id, center and points.
 */
package com.hihonor.hntransgate.ui.magictext.regulardata;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class ParagraphInfo {
    private float mAngle = 0.0f;
    /**
     * Initialised to (0, 0) so that clone() has a Point to copy even if setCenterPoint was never
     * called.
     */
    private Point mCenterPoint = new Point(0, 0);
    private List mLineList;
    private int mParagraphId;
    private String mParagraphText;
    private List mPoints;

    /**
     * Both mPoints and mLineList are iterated directly, so they must be set before cloning; text
     * and id are copied as values, the center through the Point copy constructor.
     */
    protected ParagraphInfo clone() {
        ParagraphInfo paragraphInfo = new ParagraphInfo();
        paragraphInfo.mAngle = this.mAngle;
        paragraphInfo.mParagraphId = this.mParagraphId;
        paragraphInfo.mParagraphText = this.mParagraphText;
        paragraphInfo.mCenterPoint = new Point(this.mCenterPoint);
        ArrayList arrayList = new ArrayList();
        for (Point point : (List<Point>) this.mPoints) {
            arrayList.add(new Point(point));
        }
        paragraphInfo.mPoints = arrayList;
        ArrayList arrayList2 = new ArrayList();
        for (LineInfo lineInfo : (List<LineInfo>) this.mLineList) {
            arrayList2.add(lineInfo.clone());
        }
        paragraphInfo.mLineList = arrayList2;
        return paragraphInfo;
    }

    public List getLineList() {
        return this.mLineList;
    }

    public void setAngle(float angle) {
        this.mAngle = angle;
    }

    public void setCenterPoint(Point centerPoint) {
        this.mCenterPoint = centerPoint;
    }

    public void setLineList(List lineList) {
        this.mLineList = lineList;
    }

    public void setParagraphId(int paragraphId) {
        this.mParagraphId = paragraphId;
    }

    public void setParagraphText(String paragraphText) {
        this.mParagraphText = paragraphText;
    }

    public void setPoints(List points) {
        this.mPoints = points;
    }

    /**
     * Text and angle are not included; each line adds its ids, center and points followed by a
     * comma, and a null line list adds nothing.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ParagraphInfo{");
        sb.append("mPoints=");
        sb.append(this.mPoints);
        sb.append(",mParagraphId=");
        sb.append(this.mParagraphId);
        if (this.mLineList != null) {
            for (int i = 0; i < this.mLineList.size(); i++) {
                sb.append(",blockId=");
                sb.append(((LineInfo) this.mLineList.get(i)).getBlockId());
                sb.append(",paragraphId=");
                sb.append(((LineInfo) this.mLineList.get(i)).getParagraphId());
                sb.append(",lineCenterPoint=");
                sb.append(((LineInfo) this.mLineList.get(i)).getCenterPoint());
                sb.append(",linepoints=");
                sb.append(((LineInfo) this.mLineList.get(i)).getPoints());
                sb.append(",");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
