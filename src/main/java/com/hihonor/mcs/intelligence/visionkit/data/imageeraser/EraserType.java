package com.hihonor.mcs.intelligence.visionkit.data.imageeraser;

/**
 * Kind of erasing; the index is what the engine reads under "eraser_type".
 */
public enum EraserType {
    SMART(0),
    NORMAL(1),
    PASSER_BY_YOYO(2),
    PASSER_BY_GALLERY(3);

    private final int index;

    EraserType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
