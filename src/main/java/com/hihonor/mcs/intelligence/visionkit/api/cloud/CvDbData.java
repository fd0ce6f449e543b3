package com.hihonor.mcs.intelligence.visionkit.api.cloud;

import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.FaceData;
import com.hihonor.mcs.intelligence.visionkit.data.text.Text;

import java.util.List;

/**
 * What the gallery already knows of an image: its OCR text and faces.
 */
public class CvDbData {
    private Text text;

    private List<FaceData> faceDataList;

    public Text getText() {
        return text;
    }

    public void setText(Text text) {
        this.text = text;
    }

    public List<FaceData> getFaceDataList() {
        return faceDataList;
    }

    public void setFaceDataList(List<FaceData> faceDataList) {
        this.faceDataList = faceDataList;
    }
}
