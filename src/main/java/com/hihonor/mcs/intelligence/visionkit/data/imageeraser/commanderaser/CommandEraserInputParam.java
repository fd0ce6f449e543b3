/*
 * Carries the parameters of a command eraser request and moves them across an Android Bundle under
 * fixed string keys. fromBundle and toBundle use the same keys, so values written by toBundle read
 * back unchanged, except that null main-character rects are dropped on the way out. The
 * main-character count and rect list go under top-level keys, not a nested bundle. fromBundle
 * fills missing keys with Bundle defaults instead of failing, so isValid is the check to run after
 * it.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserType;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;

public class CommandEraserInputParam {
    /**
     * Shared key prefix; IS_NEED_ANIMATION appends to it, giving
     * "command_eraser_input_param_is_need_animation".
     */
    public static final String ERASER_INPUT_PARAM = "command_eraser_input_param";

    /**
     * The only Bundle key kept as a constant; the other keys are literals inside fromBundle and
     * toBundle.
     */
    public static final String IS_NEED_ANIMATION = ERASER_INPUT_PARAM + "_is_need_animation";

    private static final String TAG = "CommandEraserInputParam";

    /**
     * eraser类型
     */
    public EraserType eraserType;

    /**
     * 是否需要动画
     */
    public boolean isNeedAnimation;

    /**
     * 请求标识
     */
    public String sessionId;

    /**
     * 安全类型
     */
    public int imageSecType;

    /**
     * sex标签置信度
     */
    public float sexConfidence;

    /**
     * 意图相关信息
     */
    public IntentInfo intentInfo;

    /**
     * Used only by fromBundle, which replaces this default IntentInfo at the end, so on that path
     * intentInfo is never null.
     */
    private CommandEraserInputParam() {
        intentInfo = new IntentInfo();
    }

    /**
     * Stores the arguments as given with no checks; call isValid before relying on them.
     */
    public CommandEraserInputParam(EraserType eraserType, boolean isNeedAnimation, String sessionId, int imageSecType,
        float sexConfidence, IntentInfo intentInfo) {
        this.eraserType = eraserType;
        this.isNeedAnimation = isNeedAnimation;
        this.sessionId = sessionId;
        this.imageSecType = imageSecType;
        this.sexConfidence = sexConfidence;
        this.intentInfo = intentInfo;
    }

    /**
     * 从Bundle转为CommandEraserInputParam
     *
     * @param bundle bundle
     * @return CommandEraserInputParam if bundle uncorrect return null
     */
    public static CommandEraserInputParam fromBundle(Bundle bundle) {
        // A null bundle is logged and yields null rather than an empty param.
        if (bundle == null) {
            VisionLog.error(TAG, "from bundle error");
            return null;
        }
        CommandEraserInputParam commandEraserInputParam = new CommandEraserInputParam();

        // Missing keys come back as Bundle defaults: a null eraser type and session id, a false
        // animation flag, a security type of 0 and a confidence of 0.0; isValid later rejects the
        // null cases.
        commandEraserInputParam.setEraserType((EraserType) bundle.getSerializable("eraser_type"));
        commandEraserInputParam.setNeedAnimation(bundle.getBoolean(CommandEraserInputParam.IS_NEED_ANIMATION));
        commandEraserInputParam.setSessionId(bundle.getString("clientSessionId"));
        commandEraserInputParam.setImageSecType(bundle.getInt("eraser_image_sec_type"));
        commandEraserInputParam.setSexConfidence(bundle.getFloat("eraser_sex_label_rate"));

        // The list is built even when the key is absent, so the resulting IntentInfo always holds
        // a list, possibly empty.
        ArrayList<MainCharacterRect> mainCharacterRectList = new ArrayList<>();
        ArrayList<Bundle> mainCharacterRectBundle = bundle.getParcelableArrayList("main_character_rect_list");
        if (mainCharacterRectBundle != null) {
            mainCharacterRectBundle.forEach(indexBundle -> {
                // Null entries are logged and skipped, so three bundles with one null yield two
                // rects, while main_character_num is read separately and is not adjusted.
                if (indexBundle != null) {
                    mainCharacterRectList.add(new MainCharacterRect().fromBundle(indexBundle));
                } else {
                    VisionLog.error(TAG, "main character rect bundle is null");
                }
            });
        }

        // A missing main_character_num reads as 0.
        IntentInfo intentInfo = new IntentInfo(bundle.getInt("main_character_num"), mainCharacterRectList);
        commandEraserInputParam.setIntentInfo(intentInfo);

        return commandEraserInputParam;
    }

    /**
     * 判断输入是否正确
     *
     * @param commandEraserInputParam commandEraserInputParam
     * @return true 正确，false 错误
     */
    public static boolean isValid(CommandEraserInputParam commandEraserInputParam) {
        // Logs before checking, including for null input, through the private toString.
        VisionLog.debug(TAG, CommandEraserInputParam.toString(commandEraserInputParam));
        // The null check on the param comes first so the field reads after it are guarded;
        // IntentInfo's own rules decide the rest.
        return commandEraserInputParam != null && commandEraserInputParam.eraserType != null && commandEraserInputParam.sessionId != null
            && IntentInfo.isValid(commandEraserInputParam.intentInfo);
    }

    /**
     * 从CommandEraserInputParam转为Bundle
     *
     * @param commandEraserInputParam commandEraserInputParam
     * @return Bundle if commandEraserInputParam uncorrect return null
     */
    public static Bundle toBundle(CommandEraserInputParam commandEraserInputParam) {
        // A null param yields null instead of an empty Bundle.
        if (commandEraserInputParam == null) {
            VisionLog.error(TAG, "to bundle error");
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("eraser_type", commandEraserInputParam.eraserType);
        bundle.putBoolean(CommandEraserInputParam.IS_NEED_ANIMATION, commandEraserInputParam.isNeedAnimation);
        bundle.putString("clientSessionId", commandEraserInputParam.sessionId);
        bundle.putInt("eraser_image_sec_type", commandEraserInputParam.imageSecType);
        bundle.putFloat("eraser_sex_label_rate", commandEraserInputParam.sexConfidence);

        bundle.putInt("main_character_num", commandEraserInputParam.intentInfo.mainCharacterNum);
        ArrayList<Bundle> mainCharacterRectBundle = new ArrayList<>();
        ArrayList<MainCharacterRect> mainCharacterRectList = commandEraserInputParam.intentInfo.mainCharacterRectList;
        if (mainCharacterRectList != null) {
            // Null rects are skipped, so the written list can be shorter than the original while
            // main_character_num is written unchanged.
            mainCharacterRectList.forEach(mainCharacterRect -> {
                if (mainCharacterRect != null) {
                    mainCharacterRectBundle.add(mainCharacterRect.converToBundle());
                }
            });
        }
        // The list key is always written, empty when there are no rects, so fromBundle sees an
        // empty list rather than a missing one.
        bundle.putParcelableArrayList("main_character_rect_list", mainCharacterRectBundle);
        return bundle;
    }

    /**
     * Builds the debug string for isValid; intentInfo appears only as its main-character count, or
     * -1 when intentInfo is null, and null input prints as an empty brace pair.
     */
    private static String toString(CommandEraserInputParam commandEraserInputParam) {
        if (commandEraserInputParam == null) {
            return "CommandEraserInputParam{}";
        }
        int mainCharacterNum = commandEraserInputParam.intentInfo == null ? -1 : commandEraserInputParam.intentInfo.mainCharacterNum;
        return "CommandEraserInputParam{" + "eraserType=" + commandEraserInputParam.eraserType + ", isNeedAnimation="
            + commandEraserInputParam.isNeedAnimation + ", sessionId='" + commandEraserInputParam.sessionId + '\'' + ", imageSecType="
            + commandEraserInputParam.imageSecType + ", sexConfidence=" + commandEraserInputParam.sexConfidence + ", intentInfo=" + mainCharacterNum
            + '}';
    }

    public EraserType getEraserType() {
        return eraserType;
    }

    public int getImageSecType() {
        return imageSecType;
    }

    public IntentInfo getIntentInfo() {
        return intentInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public float getSexConfidence() {
        return sexConfidence;
    }

    public boolean isNeedAnimation() {
        return isNeedAnimation;
    }

    public void setEraserType(EraserType eraserType) {
        this.eraserType = eraserType;
    }

    public void setImageSecType(int imageSecType) {
        this.imageSecType = imageSecType;
    }

    public void setIntentInfo(IntentInfo intentInfo) {
        this.intentInfo = intentInfo;
    }

    public void setNeedAnimation(boolean isNeedAnimation) {
        this.isNeedAnimation = isNeedAnimation;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSexConfidence(float sexConfidence) {
        this.sexConfidence = sexConfidence;
    }
}
