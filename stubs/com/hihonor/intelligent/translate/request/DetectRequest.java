/* Stand-in for the VoiceKit client SDK: a language detection request. */
package com.hihonor.intelligent.translate.request;

public class DetectRequest {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
