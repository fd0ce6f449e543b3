/* Stand-in for the VoiceKit client SDK: the answer of language detection. */
package com.hihonor.intelligent.translate.result;

/**
 * Immutable holder of a detection's code, message and language, fixed at construction.
 */
public class DetectResult {
    private final String code;

    private final String message;

    private final String language;

    public DetectResult(String code, String message, String language) {
        this.code = code;
        this.message = message;
        this.language = language;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguage() {
        return language;
    }
}
