/*
 * Backs the laboratory preference screen with two drag switches. GIF drag is stored as an integer
 * in Settings.Global, and live photo drag is read and written through CommonUtils. onCreate fills
 * each switch and its text card, and hides the live photo pair when
 * CommonUtils.isSupportLivePhotoDrag is false. onPreferenceChange stores a tapped value, and a GIF
 * change also sends a HiViewReport event that carries the transgate switch state and the new
 * value. Cards are drawn by CardPreferenceAdapter without dividers.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.adapter.CardPreferenceAdapter;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.HiViewReport;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnCardPreferenceGroupAdapter;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreference;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardSwitchPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Laboratory Page preference Fragment.
 */
public class LaboratoryPreferenceFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener {
    private static final String TAG = "LaboratoryPreferenceFragment";
    /**
     * Used both as a preference key and as the Settings.Global name.
     */
    private static final String GIF_DRAG_SWITCH = "gif_drag_switch";
    private static final String LABORATORY_TEXT = "laboratory_text";
    private static final String LIVE_PHOTO_DRAG_SWITCH = "live_photo_drag_switch";
    private static final String LIVE_PHOTO_LABORATORY_TEXT = "live_photo_laboratory_text";
    private static final String SMART_SWITCH_KEY = "transgate_switch";

    /**
     * Gif drag switch state
     */
    private boolean getGifDragSwitchState() {
        // Without an attached activity there is no content resolver, so the switch reads as off.
        if (getActivity() == null) {
            return false;
        }
        // Only exactly 1 counts as on. A missing setting defaults to 0, and a stored 2 also reads
        // as off.
        return Settings.Global.getInt(getActivity().getContentResolver(),
                GIF_DRAG_SWITCH, 0) == 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate inflates the preferences through onCreatePreferences, so the lookups
        // below depend on it coming first.
        super.onCreate(savedInstanceState);
        HnCardSwitchPreference gifSwitchPreference = (HnCardSwitchPreference) findPreference(
                GIF_DRAG_SWITCH);
        HnCardPreference switchTextPreference = (HnCardPreference) findPreference(
                LABORATORY_TEXT);
        // The GIF switch is set up only when both the switch and its text card exist; if either is
        // missing, neither is configured.
        if (switchTextPreference != null && gifSwitchPreference != null) {
            gifSwitchPreference.setOnPreferenceChangeListener(this);
            gifSwitchPreference.setChecked(getGifDragSwitchState());
            String gifText = getString(R.string.prefercence_gif_text_drag);
            switchTextPreference.setSummary(UiUtils
                    .autoFormatText(getActivity(), gifText));
        }

        // The live photo switch and its text card are handled independently, each null-checked,
        // and both are hidden where live photo drag is unsupported.
        HnCardSwitchPreference livePhotoSwitchPreference = (HnCardSwitchPreference) findPreference(
            LIVE_PHOTO_DRAG_SWITCH);
        if (livePhotoSwitchPreference != null) {
            livePhotoSwitchPreference.setOnPreferenceChangeListener(this);
            livePhotoSwitchPreference.setChecked(CommonUtils.isMotionSwitchEnabled(getContext(),
                    LIVE_PHOTO_DRAG_SWITCH));
            livePhotoSwitchPreference.setVisible(CommonUtils.isSupportLivePhotoDrag());
        }
        HnCardPreference liveSwitchTextPreference = (HnCardPreference) findPreference(
            LIVE_PHOTO_LABORATORY_TEXT);
        if (liveSwitchTextPreference != null) {
            String livePhotoBubbleText = getString(R.string.prefercence_live_photo_text_drag);
            liveSwitchTextPreference.setSummary(UiUtils
                .autoFormatText(getActivity(), livePhotoBubbleText));
            liveSwitchTextPreference.setVisible(CommonUtils.isSupportLivePhotoDrag());
        }
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        // The list is drawn without dividers, and the card adapter is used whenever an activity is
        // attached.
        setDivider(null);
        if (getActivity() != null) {
            return new CardPreferenceAdapter(getActivity(), preferenceScreen);
        }
        return new HnCardPreferenceGroupAdapter(preferenceScreen);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.layout.preferences_laboratory);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is taken as the switch's Boolean; true becomes 1 and false 0.
        int switchValue = (boolean) newValue ? 1 : 0;
        String switchName = preference.getKey();
        Log.d(TAG, "onPreferenceChange: switchName = " + switchName + ", switchValue = " + switchValue);
        switch (switchName) {
            case LIVE_PHOTO_DRAG_SWITCH:
                // On unsupported devices the change is still accepted by returning true, but
                // nothing is stored.
                if (CommonUtils.isSupportLivePhotoDrag()) {
                    CommonUtils.setLivePhotoSwitchEnabled(getContext(), switchValue != 0);
                }
                return true;
            case GIF_DRAG_SWITCH:
                Settings.Global.putInt(getActivity()
                                .getContentResolver(), GIF_DRAG_SWITCH,
                        switchValue);
                // Reports only after the setting is written, passing the new state as a boolean.
                reportSwitchState(switchValue != 0);
                return true;
            default:
                Log.w(TAG, "unknown switchName is clicked: " + switchName);
        }
        // An unknown key falls through the default branch and the change is rejected.
        return false;
    }

    /**
     * Builds the report arguments in a fixed order: whether the transgate_switch System setting is
     * nonzero (a missing value counts as 0, so false), a fixed numeric code, then the new GIF
     * switch state. The list is sent to HiViewReport under a fixed event number.
     */
    private void reportSwitchState(boolean switchValue) {
        List<Object> args = new ArrayList<>();
        int switchState = Settings.System.getInt(getActivity().getContentResolver(),
                SMART_SWITCH_KEY, 0);
        args.add(switchState != 0);
        args.add(162606303);
        args.add(switchValue);

        HiViewReport.reportData(getActivity(), 991330064, args);
    }
}
