package com.hihonor.mcs.intelligence.visionkit.data.text;

/**
 * The gallery's stored "magic text" of an image (JSON); its OCR part holds the text.
 */
public class MagicTextData {
    private OcrData ocrData;

    public OcrData getOcrData() {
        return ocrData;
    }

    /**
     * OCR part of the magic text.
     */
    public static class OcrData {
        private Text text;

        public Text getText() {
            return text;
        }
    }
}
