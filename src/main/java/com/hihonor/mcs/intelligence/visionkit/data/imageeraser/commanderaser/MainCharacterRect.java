package com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser;

import android.graphics.Rect;
import android.os.Bundle;

/**
 * Where a main character stands in the image to erase.
 */
public class MainCharacterRect {
    private Rect rect = new Rect();

    public MainCharacterRect() {
    }

    public MainCharacterRect(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }

    /**
     * Reads the rect from the bundle into this object, which it returns.
     */
    public MainCharacterRect fromBundle(Bundle bundle) {
        Rect value = bundle.getParcelable("main_character_rect");
        rect = value == null ? new Rect() : value;
        return this;
    }

    public Bundle converToBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("main_character_rect", rect);
        return bundle;
    }
}
