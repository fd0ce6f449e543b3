/*
 * Backs the expand business preference screen with two on/off settings stored in Settings.System:
 * the expand switch and the smart service autorun switch, each shown with an explanatory text
 * card. onCreate loads the stored values into the switches. onPreferenceChange writes a tapped
 * value back as 1 or 0, and onResume re-reads the values so changes made elsewhere appear when the
 * screen returns. The autorun pair is shown and writable only when CommonUtils.isSupportUiAgent is
 * true. Cards are drawn by CardPreferenceAdapter in an HwRecyclerView with no dividers and no item
 * animation.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.adapter.CardPreferenceAdapter;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.Statistics;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnCardPreferenceGroupAdapter;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreference;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardSwitchPreference;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

/**
 * Expand Business Settings
 */
public class ExpandPreferenceFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener {
    private static final String TAG = "ExpandPreferenceFragment";
    /**
     * The two switch keys serve both as preference keys and as Settings.System names; the two text
     * keys are only used to find preferences.
     */
    private static final String SMART_SERVICE_AUTORUN_SWITCH = "smart_service_autorun_switch";
    private static final String SMART_SERVICE_AUTORUN_TEXT = "smart_service_autorun_text";
    private static final String EXPAND_SWITCH = "expand_switch";
    private static final String EXPAND_TEXT = "expand_text";

    private HnCardSwitchPreference mSwitchPreference;
    private HnCardPreference mPrivacyTextPreference;
    private HnCardSwitchPreference mAutorunPreference;
    private HnCardPreference mAutorunTextPreference;
    /**
     * Activity context set in onCreate; every setting read and write here and the card adapter use
     * it.
     */
    private Context mContext;

    /**
     * A missing setting defaults to 1, so autorun reads as on until it is written; any nonzero
     * value counts as on.
     */
    private boolean getAutorunSwitchState() {
        return Settings.System.getInt(mContext.getContentResolver(),
                SMART_SERVICE_AUTORUN_SWITCH, 1) != 0;
    }

    /**
     * Same rule for the expand switch: an absent value reads as on, a stored 0 gives false, and a
     * stored 2 gives true.
     */
    private boolean getSmartSwitchState() {
        return Settings.System.getInt(mContext.getContentResolver(), EXPAND_SWITCH, 1) != 0;
    }

    /**
     * Each of the two autorun preferences may be absent, so each is null-checked. Both are hidden
     * when the UI agent is not supported.
     */
    private void initSmartServiceAutoRunPreference() {
        mAutorunPreference = findPreference(SMART_SERVICE_AUTORUN_SWITCH);
        if (mAutorunPreference != null) {
            mAutorunPreference.setOnPreferenceChangeListener(this);
            mAutorunPreference.setChecked(getAutorunSwitchState());
            mAutorunPreference.setVisible(CommonUtils.isSupportUiAgent(mContext));
        }

        mAutorunTextPreference = findPreference(SMART_SERVICE_AUTORUN_TEXT);
        if (mAutorunTextPreference != null) {
            String autorunText = getString(R.string.expand_business_smart_service_autorun_text);
            // The summary is built by UiUtils.getAddressSpanString from the autorun text with an
            // argument of 0.
            mAutorunTextPreference.setSummary(UiUtils.getAddressSpanString(
                    mContext, autorunText, 0));
            mAutorunTextPreference.setVisible(CommonUtils.isSupportUiAgent(mContext));
        }
    }

    private void initText() {
        String textContent = getString(R.string.expand_business_preference_text);
        mPrivacyTextPreference.setSummary(UiUtils.getBoldAndBlueString(mContext, textContent));
    }

    private void setAutorunSwitchState(int state) {
        Settings.System.putInt(mContext.getContentResolver(), SMART_SERVICE_AUTORUN_SWITCH, state);
    }

    /**
     * Turning the switch off (state 0) also stores the current time in milliseconds as
     * last_show_time through Statistics, before the setting is written.
     */
    private void setSmartSwitchState(int state) {
        if (state == 0){
            Statistics.setValueFromSp(mContext, "last_show_time", System.currentTimeMillis());
        }
        Settings.System.putInt(mContext.getContentResolver(), EXPAND_SWITCH, state);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the preference tree through onCreatePreferences, so the
        // findPreference calls below only work after it.
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mSwitchPreference = (HnCardSwitchPreference) findPreference(EXPAND_SWITCH);
        mPrivacyTextPreference = (HnCardPreference) findPreference(EXPAND_TEXT);
        initText();
        if (mSwitchPreference != null) {
            mSwitchPreference.setOnPreferenceChangeListener(this);
            mSwitchPreference.setChecked(getSmartSwitchState());
        }
        if (mPrivacyTextPreference != null) {
            mPrivacyTextPreference.setVisible(true);
        }

        initSmartServiceAutoRunPreference();
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        // The list is drawn without dividers. mContext is set in onCreate, which runs before the
        // list is built, so normally CardPreferenceAdapter is chosen; the plain group adapter
        // covers a null context.
        setDivider(null);
        if (mContext != null) {
            return new CardPreferenceAdapter(mContext, preferenceScreen);
        }
        return new HnCardPreferenceGroupAdapter(preferenceScreen);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.layout.preference_expand_business);
    }

    @Override
    public HwRecyclerView onCreateRecyclerView(LayoutInflater layoutInflater,
                                               ViewGroup viewGroup, Bundle bundle) {
        // Inflates the fragment's own HwRecyclerView layout instead of the default list, then
        // gives it the default layout manager and no item animator.
        HwRecyclerView recyclerView = (HwRecyclerView) layoutInflater.inflate(R.layout.
                preference_recyclerview, viewGroup, false);
        RecyclerView.LayoutManager layoutManager = onCreateLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        return recyclerView;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, Object newValue) {
        // Only Boolean values from the switches are handled; returning false rejects the change,
        // so the switch keeps its previous state.
        if (!(newValue instanceof Boolean)) {
            return false;
        }
        // true maps to 1 and false to 0, the values stored in Settings.System.
        int switchIndex = (Boolean) newValue ? 1 : 0;
        switch (preference.getKey()) {
            case SMART_SERVICE_AUTORUN_SWITCH:
                // Without UI agent support the autorun change breaks out to the unknown-key log
                // and is rejected.
                if (CommonUtils.isSupportUiAgent(mContext)) {
                    Log.w(TAG, "autorun_switch is clicked: " +
                            preference.getKey() + " " + switchIndex);
                    setAutorunSwitchState(switchIndex);
                    return true;
                }
                break;
            case EXPAND_SWITCH:
                Log.w(TAG, "expand_switch is clicked: " +
                        preference.getKey() + " " + switchIndex);
                setSmartSwitchState(switchIndex);
                return true;
            default:
                break;
        }

        Log.w(TAG, "unknown key is clicked: " + preference.getKey());
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSwitchPreference != null) {
            mSwitchPreference.setChecked(getSmartSwitchState());
        }
        // Autorun is re-read only where the UI agent is supported, which is also when it is
        // visible.
        if (CommonUtils.isSupportUiAgent(mContext) && mAutorunPreference != null) {
            mAutorunPreference.setChecked(getAutorunSwitchState());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
