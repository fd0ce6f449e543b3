/* Stand-in for the VoiceKit client SDK: the text translation client (language detection). */
package com.hihonor.intelligent.interfaces;

import android.os.Bundle;

import com.hihonor.intelligent.translate.request.DetectRequest;
import com.hihonor.intelligent.translate.result.DetectResult;

public interface TextTranslation {
    void detect(DetectRequest request, Bundle config, EventListener<DetectResult> listener);

    void destroy();
}
