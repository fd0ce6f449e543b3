package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import com.hihonor.mcs.intelligence.visionkit.data.text.Text;

import java.util.List;

/**
 * A {@link MultimodalResult} with faces merged with the device's, OCR lines parsed into a text and
 * the text's language.
 */
public class MultimodalResultParsed {
    private Scene scenes;

    private List<Entity> entities;

    private List<ObjectEntity> objects;

    private CloudFace face;

    private Text ocrTexts;

    private String language;

    public MultimodalResultParsed(MultimodalResult result) {
        scenes = result.getScenes();
        entities = result.getEntities();
        objects = result.getObjects();
    }

    public void setFace(CloudFace face) {
        this.face = face;
    }

    public void setOcrTexts(Text ocrTexts) {
        this.ocrTexts = ocrTexts;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
