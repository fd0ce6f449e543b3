package com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser;

import java.util.ArrayList;

/**
 * What a command points at: how many main characters (-1 = none recognised), where they are, and
 * their mask.
 */
public class IntentInfo {
    public int mainCharacterNum;

    public ArrayList<MainCharacterRect> mainCharacterRectList;

    private byte[] humanMask;

    public IntentInfo() {
        this(-1, new ArrayList<>());
    }

    public IntentInfo(int mainCharacterNum, ArrayList<MainCharacterRect> mainCharacterRectList) {
        this(mainCharacterNum, mainCharacterRectList, null);
    }

    public IntentInfo(int mainCharacterNum, ArrayList<MainCharacterRect> mainCharacterRectList, byte[] humanMask) {
        this.mainCharacterNum = mainCharacterNum;
        this.mainCharacterRectList = mainCharacterRectList;
        this.humanMask = humanMask;
    }

    /**
     * Valid when no character was recognised (-1), or the list holds exactly the counted rects.
     */
    public static boolean isValid(IntentInfo intentInfo) {
        return intentInfo != null && (intentInfo.mainCharacterNum == -1 || (intentInfo.mainCharacterRectList != null
            && intentInfo.mainCharacterRectList.size() == intentInfo.mainCharacterNum));
    }

    public int getMainCharacterNum() {
        return mainCharacterNum;
    }

    public byte[] getHumanMask() {
        return humanMask;
    }
}
