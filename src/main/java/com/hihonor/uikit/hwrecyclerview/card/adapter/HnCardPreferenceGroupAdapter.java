/*
 * Binds preference rows as the base adapter does, then gives each row whose preference implements
 * HnPreferenceCardCallBack a card background with a ripple, shaped by the card type that
 * preference reports. Other rows keep what the base binding set. The card-layout queries read the
 * card type and divider paddings from the same preference. Card paddings and inset offsets are
 * fixed at 0, and no decoration draws the cards.
 */
package com.hihonor.uikit.hwrecyclerview.card.adapter;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnPreferenceCardCallBack;

/**
 * Preference adapter that draws card preferences as cards: each row of a card preference gets a
 * background that is the whole card, its head, a middle piece or its tail, as the preference's
 * card type says.
 */
public class HnCardPreferenceGroupAdapter extends PreferenceGroupAdapter implements HnCardTypeCallBack {
    private static final int CARD_WHOLE = 0;

    private static final int CARD_HEAD = 1;

    /**
     * There is no constant for the middle type 2. A middle piece matches neither corner test
     * below, so all its corners are square.
     */
    private static final int CARD_TAIL = 3;

    private static final int NO_CARD = 4;

    public HnCardPreferenceGroupAdapter(PreferenceGroup preferenceGroup) {
        super(preferenceGroup);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        // This runs first so the card background replaces whatever the base binding set.
        super.onBindViewHolder(holder, position);
        if (getItem(position) instanceof HnPreferenceCardCallBack) {
            drawCardBackground(holder.itemView, getCardType(position));
        }
    }

    @Override
    public int getCardType(int position) {
        Preference preference = getItem(position);
        if (preference instanceof HnPreferenceCardCallBack) {
            return ((HnPreferenceCardCallBack) preference).getCardType();
        }
        // A row whose preference isn't a card preference reports 4, no card.
        return NO_CARD;
    }

    @Override
    public boolean isApplyCardEffectByDecoration() {
        return false;
    }

    @Override
    public int getDividerPaddingStart(int position) {
        Preference preference = getItem(position);
        // Non-card rows get -1, the value card preferences use for the default padding.
        return preference instanceof HnPreferenceCardCallBack
                ? ((HnPreferenceCardCallBack) preference).getDividerPaddingStart() : -1;
    }

    @Override
    public int getDividerPaddingEnd(int position) {
        Preference preference = getItem(position);
        return preference instanceof HnPreferenceCardCallBack
                ? ((HnPreferenceCardCallBack) preference).getDividerPaddingEnd() : -1;
    }

    @Override
    public int getCardPaddingStart(int position) {
        return 0;
    }

    @Override
    public int getCardPaddingEnd(int position) {
        return 0;
    }

    @Override
    public int getInsetStartOffset() {
        return 0;
    }

    @Override
    public int getInsetEndOffset() {
        return 0;
    }

    private static void drawCardBackground(View itemView, int cardType) {
        // A card preference that reports type 4 loses its background entirely.
        if (cardType == NO_CARD) {
            itemView.setBackground(null);
            return;
        }
        Resources resources = itemView.getResources();
        float radius = resources.getDimension(R.dimen.magic_corner_radius_large);
        // A whole card rounds both top and bottom, a head only the top, and a tail only the
        // bottom. With a 16 px radius, a head gets radii {16,16,16,16,0,0,0,0}.
        float top = cardType == CARD_WHOLE || cardType == CARD_HEAD ? radius : 0f;
        float bottom = cardType == CARD_WHOLE || cardType == CARD_TAIL ? radius : 0f;
        GradientDrawable card = new GradientDrawable();
        card.setColor(resources.getColor(R.color.magic_color_bg_cardview, null));
        // Radii come in x/y pairs going clockwise from the top-left, so the first four values
        // round the top corners and the last four the bottom ones.
        card.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        ColorStateList pressed = ColorStateList.valueOf(resources.getColor(R.color.magic_clickeffic_default_color, null));
        // The card serves as both content and mask, so the pressed ripple stays inside the rounded
        // card shape.
        itemView.setBackground(new RippleDrawable(pressed, card, card));
    }
}
