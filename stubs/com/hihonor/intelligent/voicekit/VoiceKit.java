/*
 * Stand-in for the VoiceKit client SDK (a cloud speech and translation service, not rebuilt): init succeeds, and its
 * text translation detects a language only from the writing system of the text (Han "zh", kana "ja", Hangul "ko"),
 * else "und" (undetermined).
 */
package com.hihonor.intelligent.voicekit;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.TextTranslation;
import com.hihonor.intelligent.translate.request.DetectRequest;
import com.hihonor.intelligent.translate.result.DetectResult;

public class VoiceKit {
    private static final VoiceKit INSTANCE = new VoiceKit();

    public static VoiceKit getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Bundle params, InitListener listener) {
        listener.onResult(0, "success");
    }

    public TextTranslation createTextTranslation(Bundle params) {
        return new TextTranslation() {
            @Override
            public void detect(DetectRequest request, Bundle config, EventListener<DetectResult> listener) {
                listener.onEvent(new DetectResult("0", "success", detectScript(request.getText())));
            }

            @Override
            public void destroy() {
            }
        };
    }

    private static String detectScript(String text) {
        String language = "und";
        for (int i = 0; text != null && i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.codePointAt(i));
            if (script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA) {
                return "ja";
            } else if (script == Character.UnicodeScript.HANGUL) {
                return "ko";
            } else if (script == Character.UnicodeScript.HAN) {
                language = "zh";
            }
        }
        return language;
    }

    public interface InitListener {
        void onResult(int code, String msg);
    }
}
