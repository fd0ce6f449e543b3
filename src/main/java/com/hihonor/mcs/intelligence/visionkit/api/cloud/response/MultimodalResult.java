package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import java.util.List;

/**
 * What the cloud understood of an image: scenes, entities, objects, faces and OCR lines.
 */
public class MultimodalResult {
    private Scene scenes;

    private List<Entity> entities;

    private List<ObjectEntity> objects;

    private CloudFace face;

    private List<String> ocrTexts;

    public Scene getScenes() {
        return scenes;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public List<ObjectEntity> getObjects() {
        return objects;
    }

    public CloudFace getFace() {
        return face;
    }

    public List<String> getOcrTexts() {
        return ocrTexts;
    }
}
