/*
 * Shows the transgate settings as a card-style preference list and keeps each switch in step with
 * a system setting. onCreate looks up the preferences by key and opens a private
 * shared-preferences file. onResume reads the system settings, sets each switch's checked and
 * visible state, and registers this fragment as the change and click listener. onPreferenceChange
 * writes a toggled value back to system settings, starts or stops the feature for the master
 * switch, shows or hides the dependent entries and sends a report of all switch states.
 * onPreferenceClick opens the matching screen for the service, try and laboratory entries.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.instruction.AnyDoorGuideActivity;
import com.hihonor.hntransgate.ui.settings.adapter.CardPreferenceAdapter;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.GrsUtils;
import com.hihonor.hntransgate.utils.HiViewReport;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.Statistics;
import com.hihonor.hntransgate.utils.TransGateStateManager;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnCardPreferenceGroupAdapter;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreference;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardSwitchPreference;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings fragment holding the transgate switches and entries
 */
public class ListPreferenceFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "ListPreferenceFragment";

    /**
     * Activity this fragment is attached to, captured in onCreate; every settings read and write
     * below goes through its content resolver.
     */
    private Context mContext;

    private HnCardSwitchPreference mSwitchPreference;

    private HnCardSwitchPreference mCircleSwitchPreference;

    private HnCardSwitchPreference mAutomaticRecognitionPreference;

    private HnCardPreference mCustomServicePreference;

    private HnCardPreference mTryDoorPreference;

    private HnCardPreference mPrivacyTextPreference;

    private HnCardPreference mOtherButtonPreference;

    private HnCardSwitchPreference mLongPressSwitchPreference;

    private HnCardPreference mLaboratoryPreference;

    /**
     * Holds the result of the last getSmartSwitchState call and starts as true; it decides whether
     * the dependent entries and the laboratory entry are visible.
     */
    private boolean mIsSupportAnyDoor = true;

    /**
     * Private preference file where turning the master switch off clears the experience flag.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Set only on oversea builds when the master switch changes; it is true when the global drag
     * setting equals 1.
     */
    private boolean mIsDragOpen;

    /**
     * While a dialog is on screen, showDialog shows this same one again instead of building
     * another.
     */
    private AlertDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // super.onCreate has already run onCreatePreferences, so the screen is inflated before
        // these lookups; a key missing from the XML gives null, which is why later code checks
        // each field.
        mSwitchPreference = findPreference("anydoor_switch");
        mCircleSwitchPreference = findPreference("door_circle_switch");
        mAutomaticRecognitionPreference = findPreference("automatic_recognize_graphics_and_text");
        mCustomServicePreference = findPreference("custom_service");
        mTryDoorPreference = findPreference("try_anydoor");
        mPrivacyTextPreference = findPreference("privacy_text");
        mOtherButtonPreference = findPreference("other_text");
        mLongPressSwitchPreference = findPreference("long_press_switch");
        mLaboratoryPreference = findPreference("laboratory_switch");
        // enhance_sf holds the experience flag that setSmartSwitchState clears.
        mSharedPreferences = getActivity().getSharedPreferences("enhance_sf", Context.MODE_PRIVATE);
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        // 去掉设置分割线
        setDivider(null);
        // Uses the card adapter when a context was captured; otherwise falls back to the library
        // group adapter, which takes no context.
        if (mContext != null) {
            return new CardPreferenceAdapter(mContext, preferenceScreen);
        } else {
            return new HnCardPreferenceGroupAdapter(preferenceScreen);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.layout.preference_anydoor);
    }

    @Override
    public HwRecyclerView onCreateRecyclerView(LayoutInflater inflater,
                                               ViewGroup parent, Bundle savedInstanceState) {
        HwRecyclerView recyclerView = (HwRecyclerView) inflater
                .inflate(R.layout.preference_recyclerview, parent, false);
        recyclerView.setLayoutManager(onCreateLayoutManager());
        // With no item animator, rows shown or hidden by the switches appear without animation.
        recyclerView.setItemAnimator(null);
        // Consuming every ACTION_MOVE keeps the list fixed; down and up events return false and
        // still reach the rows, so taps work.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //拦截滑动事件，列表不滚动
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        return recyclerView;
    }

    @Override
    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
        // Only Boolean values from switch preferences are handled; any other value type rejects
        // the change by returning false.
        boolean isChanged = false;
        if (newValue instanceof Boolean) {
            isChanged = (boolean) newValue;
        } else {
            return false;
        }
        switch (preference.getKey()) {
            case "anydoor_switch":
                // Returning false leaves the preference at its previous checked state.
                if (mContext == null) {
                    return false;
                }
                // On oversea builds, enabling the feature while the global drag setting is off
                // (default 0) opens a dialog pointing to drag settings; the switch still turns on.
                if (CommonUtils.isOverseaVersion()) {
                    mIsDragOpen = Settings.Global.getInt(mContext.getContentResolver(), "honor_drag_switch", 0) == 1;
                    if (!mIsDragOpen && isChanged) {
                        showDialog();
                    }
                }
                // Written before reportSwitchInfo so the report reads the new value.
                setSmartSwitchState(isChanged ? 1 : 0);
                Context applicationContext = getContext().getApplicationContext();
                // Turning on starts the feature and, when saved intents exist, reloads the
                // previously scanned source screens at once; turning off tears the feature down.
                if (isChanged) {
                    TransGateStateManager.initTransGate(applicationContext);
                    List<String> intentList = HispInfoManager.getIntentFromSp(mContext);
                    if (intentList != null && intentList.size() > 0) {
                        //加载历史扫描的源界面
                        HispInfoManager.updateHispByIntentListNow(mContext, intentList);
                    }
                } else {
                    TransGateStateManager.unInitTransGate(applicationContext);
                }
                // getSmartSwitchState also refreshes mIsSupportAnyDoor, which the laboratory check
                // further down relies on.
                reportSwitchInfo(getSmartSwitchState(), getMagicCircleSwitchState(),
                        getAutomaticRecognizeSwitchState(), getLongPressSwitchState(), getUseCount());
                if (mCustomServicePreference != null) {
                    mCustomServicePreference.setVisible(isChanged);
                }
                if (mTryDoorPreference != null) {
                    mTryDoorPreference.setVisible(isChanged);
                }
                // Dependent entries follow the new switch state, but the circle and recognition
                // entries only when magic circle is supported.
                if (mCircleSwitchPreference != null && CommonUtils.getSupportMagicCircle()) {
                    mCircleSwitchPreference.setVisible(isChanged);
                }
                if (mAutomaticRecognitionPreference != null && CommonUtils.getSupportMagicCircle()) {
                    mAutomaticRecognitionPreference.setVisible(isChanged);
                }

                // Matches onResume: when long press is unsupported but PC launcher mode is active,
                // the entry is shown unchecked and disabled.
                if (mLongPressSwitchPreference != null && CommonUtils.getSupportLongPressOpenDoor()) {
                    mLongPressSwitchPreference.setVisible(isChanged);
                } else if (mLongPressSwitchPreference != null && CommonUtils.isPcLauncherMode()) {
                    mLongPressSwitchPreference.setVisible(isChanged);
                    mLongPressSwitchPreference.setChecked(false);
                    mLongPressSwitchPreference.setEnabled(false);
                }
                if (mLaboratoryPreference != null) {
                    boolean isOversea = CommonUtils.isOverseaVersion();
                    // The laboratory entry needs the feature on, a non-oversea build and GIF drag
                    // support.
                    mLaboratoryPreference.setVisible(mIsSupportAnyDoor && !isOversea && CommonUtils.isSupportGifDrag());
                }
                Log.i(TAG, "onPreferenceChange: " + preference.getKey() + " " + (isChanged ? 1 : 0));
                break;
            case "automatic_recognize_graphics_and_text":
                if (mContext == null) {
                    return false;
                }
                Log.i(TAG, "onPreferenceChange: " + preference.getKey() + " " + (isChanged ? 1 : 0));
                setAutomaticRecognizeSwitchState(isChanged ? 1 : 0);
                reportSwitchInfo(getSmartSwitchState(), getMagicCircleSwitchState(),
                        getAutomaticRecognizeSwitchState(), getLongPressSwitchState(), getUseCount());
                break;
            case "door_circle_switch":
                if (mContext == null) {
                    return false;
                }
                Log.i(TAG, "onPreferenceChange: " + preference.getKey() + " " + (isChanged ? 1 : 0));
                setMagicCircleSwitchState(isChanged ? 1 : 0);
                reportSwitchInfo(getSmartSwitchState(), getMagicCircleSwitchState(),
                        getAutomaticRecognizeSwitchState(), getLongPressSwitchState(), getUseCount());
                break;
            case "long_press_switch":
                if (mContext == null) {
                    return false;
                }
                // The long-press value is saved only when magic circle is supported; otherwise the
                // report still goes out with the stored value.
                if (mLongPressSwitchPreference != null && CommonUtils.getSupportMagicCircle()) {
                    Log.i(TAG, "onPreferenceChange: " + preference.getKey() + " " + (isChanged ? 1 : 0));
                    setLongPressSwitchState(isChanged ? 1 : 0);
                }
                reportSwitchInfo(getSmartSwitchState(), getMagicCircleSwitchState(),
                        getAutomaticRecognizeSwitchState(), getLongPressSwitchState(), getUseCount());
                break;
            default:
                Log.w(TAG, "unknown key is clicked: " + preference.getKey());
                return false;
        }
        // Returning true lets the preference keep and show the new checked state.
        return true;
    }

    private boolean getSmartSwitchState() {
        // Any non-zero value counts as on; a missing setting reads as off.
        mIsSupportAnyDoor = Settings.System.getInt(mContext.getContentResolver(), "transgate_switch", 0) != 0;
        return mIsSupportAnyDoor;
    }

    private void setSmartSwitchState(int state) {
        Settings.System.putInt(mContext.getContentResolver(), "transgate_switch", state);
        // Turning off also clears experience_switch; turning on leaves it as it is.
        if (state == 0) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("experience_switch", false);
            editor.apply();
        }
    }

    private boolean getMagicCircleSwitchState() {
        // Defaults to on (1) when unset; only exactly 1 counts as on.
        return Settings.System.getInt(mContext.getContentResolver(), "transgate_circle_switch", 1) == 1;
    }

    private void setMagicCircleSwitchState(int state) {
        Settings.System.putInt(mContext.getContentResolver(), "transgate_circle_switch", state);
    }

    public boolean getAutomaticRecognizeSwitchState() {
        // Defaults to off (0) when unset.
        return Settings.System.getInt(mContext.getContentResolver(), "automatic_recognize_switch", 0) == 1;
    }

    private void setAutomaticRecognizeSwitchState(int state) {
        Settings.System.putInt(mContext.getContentResolver(), "automatic_recognize_switch", state);
    }

    private boolean getLongPressSwitchState() {
        // Defaults to on (1) when unset, like the circle switch.
        return Settings.System.getInt(mContext.getContentResolver(), "transgate_long_press_switch", 1) == 1;
    }

    private void setLongPressSwitchState(int state) {
        Settings.System.putInt(mContext.getContentResolver(), "transgate_long_press_switch", state);
    }

    /**
     * Returns 0 when the stored use count is missing or not an Integer.
     */
    private int getUseCount() {
        int defaultValue = 0;
        Object value = Statistics.getValueFromSp(mContext, defaultValue, "trans_gate_use_count");
        if (value instanceof Integer) {
            defaultValue = (int) value;
        }
        return defaultValue;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String tagName = "ListPreferenceFragment";
        // Replaced in every handled case; unknown keys return false before startActivity is
        // reached.
        Intent intent = new Intent();
        switch (preference.getKey()) {
            case "custom_service":
                Log.i(tagName, "KEY_CUSTOM_SERVICE: ");
                intent = new Intent(getActivity(), CustomServiceActivity.class);
                break;
            case "try_anydoor":
                Log.i(tagName, "KEY_ANY_DOOR_SWITCH: ");
                intent = new Intent(getActivity(), AnyDoorGuideActivity.class);
                // NEW_TASK launches the guide in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case "laboratory_switch":
                intent = new Intent(getActivity(), MagicPortalLaboratoryActivity.class);
                break;
            default:
                return false;
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Runs on every return to the screen, so the switches match the current system settings
        // each time.
        initText();
        if (mSwitchPreference != null) {
            mSwitchPreference.setOnPreferenceChangeListener(this);
            // Must run before the visibility checks below, because getSmartSwitchState refreshes
            // mIsSupportAnyDoor.
            mSwitchPreference.setChecked(getSmartSwitchState());
        }
        if (mCustomServicePreference != null) {
            mCustomServicePreference.setOnPreferenceClickListener(this);
            mCustomServicePreference.setVisible(mIsSupportAnyDoor);
        }
        if (mLaboratoryPreference != null) {
            boolean isOversea = CommonUtils.isOverseaVersion();
            mLaboratoryPreference.setVisible(mIsSupportAnyDoor && !isOversea && CommonUtils.isSupportGifDrag());
            mLaboratoryPreference.setOnPreferenceClickListener(this);
        }
        if (mCircleSwitchPreference != null) {
            if (CommonUtils.getSupportMagicCircle()) {
                mCircleSwitchPreference.setOnPreferenceChangeListener(this);
                mCircleSwitchPreference.setChecked(getMagicCircleSwitchState());
                mCircleSwitchPreference.setVisible(mIsSupportAnyDoor);
                Log.i(TAG, "mCircleSwitchPreference: onCreate " + getMagicCircleSwitchState());
                // Writes the read value back, so an unset circle setting is stored explicitly as
                // 1.
                setMagicCircleSwitchState(getMagicCircleSwitchState() ? 1 : 0);
            } else {
                // Without magic circle support, the circle switch is hidden, the service card type
                // is set to 0 and the circle setting is forced to 0.
                mCircleSwitchPreference.setVisible(false);
                if (mCustomServicePreference != null) {
                    mCustomServicePreference.setCardType(0);
                }
                setMagicCircleSwitchState(0);
            }
        }
        if (mLongPressSwitchPreference != null) {
            if (CommonUtils.getSupportLongPressOpenDoor()) {
                mLongPressSwitchPreference.setOnPreferenceChangeListener(this);
                mLongPressSwitchPreference.setChecked(getLongPressSwitchState());
                mLongPressSwitchPreference.setVisible(mIsSupportAnyDoor);
                Log.i(TAG, "mLongPressSwitchPreference: onCreate " + getLongPressSwitchState());
                // Writes the value back, so an unset long-press setting is stored as 1.
                setLongPressSwitchState(getLongPressSwitchState() ? 1 : 0);
            } else if (CommonUtils.isPcLauncherMode()) {
                mLongPressSwitchPreference.setVisible(mIsSupportAnyDoor);
                mLongPressSwitchPreference.setChecked(false);
                mLongPressSwitchPreference.setEnabled(false);
            } else {
                mLongPressSwitchPreference.setVisible(false);
            }
        }
        if (mAutomaticRecognitionPreference != null) {
            if (CommonUtils.getSupportMagicCircle()) {
                mAutomaticRecognitionPreference.setOnPreferenceChangeListener(this);
                mAutomaticRecognitionPreference.setChecked(getAutomaticRecognizeSwitchState());
                mAutomaticRecognitionPreference.setVisible(mIsSupportAnyDoor);
                Log.i(TAG, "mAutomaticRecognitionPreference: onCreate " + getAutomaticRecognizeSwitchState());
                // Writes the value back, so an unset recognition setting is stored as 0.
                setAutomaticRecognizeSwitchState(getAutomaticRecognizeSwitchState() ? 1 : 0);
            } else {
                mAutomaticRecognitionPreference.setVisible(false);
            }
        }
        if (mTryDoorPreference != null) {
            mTryDoorPreference.setOnPreferenceClickListener(this);
            mTryDoorPreference.setVisible(mIsSupportAnyDoor);
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 33948078);
        builder.setTitle(R.string.enable_drag_title);
        // The message text takes the app name as its format argument.
        builder.setMessage(String.format(getResources().getString(R.string.enable_drag_content),
                getResources().getString(R.string.app_name)));
        // The positive button opens the drag manager settings screen through an explicit
        // component.
        builder.setPositiveButton(R.string.go_to_enable, (dialog, which) -> {
            ComponentName com = new ComponentName("com.hihonor.hnmagicportal", "com.hihonor.hntransgate.ui.settings.ui.DragManagerSettingActivity");
            Intent intent = new Intent();
            intent.setComponent(com);
            mContext.startActivity(intent);
        });
        builder.setOnCancelListener(null);
        builder.setOnKeyListener(null);
        builder.setOnDismissListener(null);
        builder.setNegativeButton(R.string.drag_setting_cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        // A new dialog is built only when none exists or the old one is hidden; otherwise the
        // visible one is shown again with its existing buttons.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = builder.create();
        }
        // Touching outside does not close the dialog; the user has to pick a button or press back.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private void initText() {
        String privacyText = getString(R.string.setting_privacy_text_content);
        // Oversea builds pick a Europe or non-Europe privacy text by region; other builds keep the
        // default text.
        if (CommonUtils.isOverseaVersion()) {
            privacyText = GrsUtils.isEurope(mContext) ? getString(R.string.setting_privacy_text_europe)
                    : getString(R.string.setting_privacy_text_other);
        }
        mPrivacyTextPreference.setSummary(UiUtils.autoFormatText(getContext(), privacyText));
        // The try title has the app name inserted into its format string.
        String tryTitle = String.format(getString(R.string.preference_try), getString(R.string.app_name));
        if (mTryDoorPreference != null) {
            mTryDoorPreference.setTitle(tryTitle);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void reportSwitchInfo(boolean tranGate, boolean maigcDoor,
                                  boolean autoRecogize, boolean longPress, int useCount) {
        // Report order is master state, app version code, circle, recognition, long press, and
        // then the use count only until the reported flag is set.
        List<Object> infoList = new ArrayList<>();
        infoList.add(tranGate);
        boolean isReported = false;
        Object value = Statistics.getValueFromSp(mContext, isReported, "trans_gate_use_count_reported");
        if (value instanceof Boolean) {
            isReported = (boolean) value;
        }
        infoList.add(CommonUtils.getAppPackVersionCode());
        infoList.add(maigcDoor);
        infoList.add(autoRecogize);
        infoList.add(longPress);
        // The use count goes into every report until one is sent with the master switch off, which
        // sets the flag; for example, on sends the count, off sends the count and sets the flag,
        // and the next toggle sends five items.
        if (!isReported) {
            if (!tranGate) {
                Statistics.setValueFromSp(mContext, "trans_gate_use_count_reported", true);
            }
            infoList.add(useCount);
        }
        HiViewReport.reportData(mContext, 991330030, infoList);
    }
}
