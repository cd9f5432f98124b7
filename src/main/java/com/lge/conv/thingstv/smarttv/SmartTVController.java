/*
 * Turns remote-control actions for one TV into feature controls sent through
 * SmartTvServiceDelegate. setDevice unpacks the device's feature list into one field per feature
 * and resolves the enable entry for power. Most remote* methods then clone the stored feature, set
 * the wanted value on the copy and send it with the TV's device id; the asynchronous result is
 * only logged. Voice search works differently: setVoicePower changes the stored VoiceSearch
 * object, allows one request at a time, and depends on updates arriving through mServiceListener
 * (see registerServiceListener) to open, update or close the voice dialog. The remote* methods
 * read mTV's id, so a device must be set by setDevice or the three-argument constructor before
 * they are called.
 */
package com.lge.conv.thingstv.smarttv;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.database.entities.TVDevice;
import com.lge.conv.thingstv.dialog.ThinQDialog;
import com.lge.lms.things.ThingsFeature;

import java.util.List;

public class SmartTVController {

    private static final String TAG = SmartTVController.class.getSimpleName();

    public static final String KEY_DEVICE_ID = "key_device_id";

    private Context mContext;
    private SmartTvServiceDelegate mDelegate;

    /**
     * Feature fields are filled by setDevice. Each stays null when the device lacks that feature,
     * and the matching remote* method then sends nothing.
     */
    private DeviceFeature.ChannelUpDown mCH;
    private DeviceFeature.VolumeUpDown mVOL;
    private DeviceFeature.Power mPower;
    private DeviceFeature.ExternalInput mInput;
    private DeviceFeature.Mute mMute;
    private ThingsFeature.KeyControl mKey;
    private ThingsFeature.MouseControl mMouse;
    private ThingsFeature.VoiceSearch mVoice;
    private ThingsFeature.Mode mMode;
    private DeviceFeature.EnableFeature mEnable;
    /**
     * Entry from mEnable whose feature id equals mPower's id, resolved by getPowerEnable; null
     * when either feature is missing or no entry matches.
     */
    private DeviceFeature.EnableValue mPowerEnable;

    private Device mTV;

    private AlertDialog mAgreementDialog;
    private AlertDialog mVoiceDialog;
    private ThinQDialog.Builder builder;

    private boolean requestVoice = false;

    /**
     * No device or features are set here, so setDevice must run before any remote* call has an
     * effect.
     */
    public SmartTVController(Context context) {
        mContext = context;
        mDelegate = SmartTvServiceDelegate.getInstance(mContext);
    }

    /**
     * Only the key-control feature is supplied, so until setDevice is called remoteKeyEvent is the
     * only remote* method with a feature to send.
     */
    public SmartTVController(Context context, Device device, ThingsFeature.KeyControl key) {
        mContext = context;
        mDelegate = SmartTvServiceDelegate.getInstance(mContext);
        mTV = device;
        mKey = key;
    }

    public void setDevice(TVDevice tvDevice) {
        // A null model ends the call before the loop, and getPowerEnable is not run.
        mTV = (Device) tvDevice.modelJson();
        if (mTV == null) {
            return;
        }

        // Each feature goes to the field for its type. Expansion features are unwrapped to their
        // ThingsFeature and matched the same way. Types not listed are ignored, and a later
        // feature of the same type overwrites an earlier one.
        for (DeviceFeature.Feature feature : mTV.getFeatures()) {
            if (feature instanceof DeviceFeature.ExternalInput) {
                mInput = (DeviceFeature.ExternalInput) feature;
            } else if (feature instanceof DeviceFeature.Mute) {
                mMute = (DeviceFeature.Mute) feature;
            } else if (feature instanceof DeviceFeature.VolumeUpDown) {
                mVOL = (DeviceFeature.VolumeUpDown) feature;
            } else if (feature instanceof DeviceFeature.ChannelUpDown) {
                mCH = (DeviceFeature.ChannelUpDown) feature;
            } else if (feature instanceof DeviceFeature.Power) {
                mPower = (DeviceFeature.Power) feature;
            } else if (feature instanceof DeviceFeature.EnableFeature) {
                mEnable = (DeviceFeature.EnableFeature) feature;
            } else if (feature instanceof DeviceFeature.Expansion) {
                DeviceFeature.Expansion expFeature = (DeviceFeature.Expansion) feature;
                ThingsFeature.Feature tFeature = expFeature.getThingsFeature();
                if (tFeature instanceof ThingsFeature.KeyControl) {
                    mKey = (ThingsFeature.KeyControl) tFeature;
                } else if (tFeature instanceof ThingsFeature.MouseControl) {
                    mMouse = (ThingsFeature.MouseControl) tFeature;
                } else if (tFeature instanceof ThingsFeature.VoiceSearch) {
                    mVoice = (ThingsFeature.VoiceSearch) tFeature;
                } else if (tFeature instanceof ThingsFeature.Mode) {
                    mMode = (ThingsFeature.Mode) tFeature;
                }
            }
        }

        // Runs after the loop because it needs both mEnable and mPower from this device.
        getPowerEnable();
    }

    public String getDeviceId() {
        return mTV.getDeviceId();
    }

    public void remoteVolumeUp() {
        if (mVOL != null) {
            try {
                // The clone carries the request, so mVOL keeps the state the TV reported; only the
                // copy is marked "up" and sent.
                DeviceFeature.VolumeUpDown control = (DeviceFeature.VolumeUpDown) mVOL.clone();
                DeviceFeature.UpDownValue value = control.getValue();
                value.setUp();

                // The callback only logs; a failed control is not retried, and the UI is not told.
                mDelegate.control(mTV.getDeviceId(), control, new ThingsResultCallback() {
                    @Override
                    public void onThingsResult(boolean result, int reason) {
                        Log.d(TAG, "Volume Up Control result: " + result + ", reason: " + reason);
                    }
                });
            } catch (CloneNotSupportedException e) {
                // If cloning fails, nothing is sent.
                Log.e(TAG, "CloneNotSupportedException");
            }
        }
    }

    public void remoteVolumeDown() {
        if (mVOL != null) {
            try {
                // Same clone-and-send pattern as remoteVolumeUp, with the value set to down.
                DeviceFeature.VolumeUpDown control = (DeviceFeature.VolumeUpDown) mVOL.clone();
                DeviceFeature.UpDownValue value = control.getValue();
                value.setDown();

                mDelegate.control(mTV.getDeviceId(), control, new ThingsResultCallback() {
                    @Override
                    public void onThingsResult(boolean result, int reason) {
                        Log.d(TAG, "Volume Down Control result: " + result + ", reason: " + reason);
                    }
                });
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }
        }
    }

    public void remoteChannelUp() {
        if (mCH != null) {
            try {
                // Channel changes follow the volume pattern, using the stored ChannelUpDown
                // feature.
                DeviceFeature.ChannelUpDown control = (DeviceFeature.ChannelUpDown) mCH.clone();
                DeviceFeature.UpDownValue value = control.getValue();
                value.setUp();

                mDelegate.control(mTV.getDeviceId(), control, new ThingsResultCallback() {
                    @Override
                    public void onThingsResult(boolean result, int reason) {
                        Log.d(TAG, "Channel Up control result: " + result + ", reason: " + reason);
                    }
                });
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }
        }


    }

    public void remoteChannelDown() {
        if (mCH != null) {
            try {
                DeviceFeature.ChannelUpDown control = (DeviceFeature.ChannelUpDown) mCH.clone();
                DeviceFeature.UpDownValue value = control.getValue();
                value.setDown();

                mDelegate.control(mTV.getDeviceId(), control, new ThingsResultCallback() {
                    @Override
                    public void onThingsResult(boolean result, int reason) {
                        Log.d(TAG, "Channel Down control result: " + result + ", reason: " + reason);
                    }
                });
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }
        }
    }

    public void remotePowerStatusChange() {
        if (mPower != null) {
            // The toggle is skipped only when the TV is not ON and an enable entry exists that
            // reports power disabled. Example: reported OFF with enable false sends nothing;
            // reported OFF with no enable entry sends ON; reported ON always sends OFF.
            if ((mPower.getValue().getValue() != DeviceFeature.PowerValue.ON.getValue()) &&
                    (mPowerEnable != null && !mPowerEnable.isEnable())) {
                // Do nothing
            } else {
                try {
                    DeviceFeature.Power control = mPower.clone();
                    // The direction comes from the stored mPower value, not from the clone, which
                    // is only the carrier of the new value.
                    if (mPower.getValue().getValue() == DeviceFeature.PowerValue.ON.getValue()) {
                        control.setValue(DeviceFeature.PowerValue.OFF);
                    } else {
                        control.setValue(DeviceFeature.PowerValue.ON);
                    }
                    mDelegate.control(mTV.getDeviceId(), control, new ThingsResultCallback() {
                        @Override
                        public void onThingsResult(boolean result, int reason) {
                            Log.d(TAG, "thingsControl result: " + result + ", reason: " + reason);
                            // A device-not-found reason gets its own toast; other failures are
                            // only logged.
                            if (reason == DeviceInfo.CONTROL_REASON_DEVICE_NOT_FOUND) {
                                Toast.makeText(mContext, R.string.tv_device_not_found_when_power_on, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Shown right after sending, before any result, whenever the request is to
                    // turn the TV on, so both toasts can appear.
                    if (mPower.getValue().getValue() == DeviceFeature.PowerValue.OFF.getValue()) {
                        Toast.makeText(mContext, R.string.tv_waiting_until_power_on, Toast.LENGTH_SHORT).show();
                    }
                } catch (CloneNotSupportedException e) {
                    Log.e(TAG, "CloneNotSupportedException");
                }
            }
        }
    }

    /**
     * id is an index into the input list held by the feature. Example: list [a, b, c] with id 1
     * sends b. An id outside the list makes List.get throw, and only CloneNotSupportedException is
     * caught here.
     */
    public void remoteInputStatusChange(int id) {
        if (mInput != null) {
            try {
                DeviceFeature.ExternalInput control = (DeviceFeature.ExternalInput) mInput.clone();
                DeviceFeature.StringListValue value = control.getValue();
                List<String> inputList = value.getList();
                value.setValue(inputList.get(id));

                mDelegate.control(mTV.getDeviceId(), control, new ThingsResultCallback() {
                    @Override
                    public void onThingsResult(boolean result, int reason) {
                        Log.d(TAG, "Input Status Change result: " + result + ", reason: " + reason);
                    }
                });
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }
        }
    }

    public void remoteMuteStatusChange() {
        if (mMute != null) {
            try {
                DeviceFeature.Mute control = (DeviceFeature.Mute) mMute.clone();
                // Mute is toggled like power: a stored value equal to ON sends OFF, any other
                // value sends ON.
                if (mMute.getValue().getValue() == DeviceFeature.PowerValue.ON.getValue()) {
                    control.setValue(DeviceFeature.PowerValue.OFF);
                } else {
                    control.setValue(DeviceFeature.PowerValue.ON);
                }
                mDelegate.control(mTV.getDeviceId(), control, new ThingsResultCallback() {
                    @Override
                    public void onThingsResult(boolean result, int reason) {
                        Log.d(TAG, "thingsControl result: " + result + ", reason: " + reason);
                    }
                });
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }
        }
    }

    public void remoteKeyEvent(int keyCode) {
        if (mKey != null) {
            try {
                ThingsFeature.KeyControl control = mKey.clone();
                // keyCode is passed through unchanged; its meaning is set by the KeyControl
                // feature.
                control.setValue(keyCode);

                mDelegate.control(mTV.getDeviceId(), control, new ThingsResultCallback() {
                    @Override
                    public void onThingsResult(boolean result, int reason) {
                        Log.d(TAG, "remoteKeyEvent result: " + result + ", reason: " + reason);
                    }
                });
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }
        }
    }

    public void remoteTouchpadActionClick() {
        if (mMouse != null) {
            try {
                ThingsFeature.MouseControl control = mMouse.clone();
                ThingsFeature.MouseControlValue value = control.getValue();
                // The value taken from the clone is changed and then set back on the clone before
                // sending.
                value.setClick();
                control.setValue(value);

                mDelegate.control(mTV.getDeviceId(), control, new ThingsResultCallback() {
                    @Override
                    public void onThingsResult(boolean result, int reason) {
                        Log.d(TAG, "remoteTouchpadActionClick thingsControl result: " + result + ", reason: " + reason);
                    }
                });
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }
        }
    }

    public void remoteTouchpadActionMove(double x, double y) {
        if (mMouse != null) {
            try {
                ThingsFeature.MouseControl control = mMouse.clone();
                ThingsFeature.MouseControlValue value = control.getValue();
                // x and y go unchanged to setMove; their units are defined by MouseControlValue.
                value.setMove(x, y);
                control.setValue(value);

                mDelegate.control(mTV.getDeviceId(), control, new ThingsResultCallback() {
                    @Override
                    public void onThingsResult(boolean result, int reason) {
                        Log.d(TAG, "remoteTouchpadActionMove thingsControl result: " + result + ", reason: " + reason);
                    }
                });
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }
        }
    }

    public void remoteTouchpadActionScroll(double x, double y) {
        if (mMouse != null) {
            try {
                ThingsFeature.MouseControl control = mMouse.clone();
                ThingsFeature.MouseControlValue value = control.getValue();
                // Scroll uses the same clone-and-send steps as move, with setScroll.
                value.setScroll(x, y);
                control.setValue(value);

                mDelegate.control(mTV.getDeviceId(), control, new ThingsResultCallback() {
                    @Override
                    public void onThingsResult(boolean result, int reason) {
                        Log.d(TAG, "remoteTouchpadActionScroll thingsControl result: " + result + ", reason: " + reason);
                    }
                });
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }
        }
    }

    /**
     * Handles the button on the voice dialog. OFF requests voice on; any other current value
     * requests voice off.
     */
    View.OnClickListener voiceButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mVoice.getValue() == ThingsFeature.PowerValue.OFF) {
                setVoicePower(true);
            } else {
                setVoicePower(false);
            }
        }
    };

    ServiceListenerCallback mServiceListener = new ServiceListenerCallback() {
        @Override
        public void onDeviceFeatureUpdated(int serviceType, String deviceId, DeviceFeature.Feature feature) {
            super.onDeviceFeatureUpdated(serviceType, deviceId, feature);
            Log.e(TAG, "DeviceFeature = " + feature.getThingsFeature());
            // Only this TV's VoiceSearch updates are handled. The new object replaces mVoice and
            // ends the outstanding request.
            if (mTV != null && mTV.getDeviceId().equals(deviceId)
                    && feature.getThingsFeature() instanceof ThingsFeature.VoiceSearch) {
                mVoice = (ThingsFeature.VoiceSearch) feature.getThingsFeature();
                requestVoice = false;
                // ON updates the open dialog's message or opens the dialog. OFF closes an open
                // dialog when the stored power value is OFF, otherwise it resets the message.
                if (mVoice.getValue() == ThingsFeature.PowerValue.ON) {
                    if ((mVoiceDialog != null) && mVoiceDialog.isShowing()) {
                        builder.setMessage(R.string.tv_voice_recognition_guide2);
                    } else {
                        showVoiceDialog();
                    }
                } else if (mVoice.getValue() == ThingsFeature.PowerValue.OFF) {
                    if ((mVoiceDialog != null) && mVoiceDialog.isShowing()) {
                        if (mPower.getValue().getValue() == DeviceFeature.PowerValue.OFF.getValue())
                            dismissVoiceDialog();
                        else
                            builder.setMessage(R.string.tv_voice_recognition_guide);
                    }
                } else if ((mVoiceDialog != null) && mVoiceDialog.isShowing()) {
                    // For a value neither ON nor OFF with the dialog open, only reason codes 8 and
                    // 3 reset the message and show the failure toast; other reasons are ignored.
                    if ((mVoice.getReason() == 8) || (mVoice.getReason() == 3)) {
                        Log.e(TAG, "reason = " + mVoice.getReason());
                        if (builder != null) {
                            builder.setMessage(R.string.tv_voice_recognition_guide);
                            String str = mContext.getString(R.string.tv_voice_recognition_fail) + " " + mContext.getString(R.string.tv_voice_recognition_fail2);
                            Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    };

    private void getPowerEnable() {
        // Both early branches give the same result: without both features there is no power enable
        // entry.
        if ((mEnable != null) && (mPower == null)) {
            mPowerEnable = null;
            return;
        } else if ((mEnable == null) || (mPower == null)) {
            mPowerEnable = null;
            return;
        }

        // The first entry whose feature id matches mPower's id wins. Example: power id "p1" and
        // entries [x, p1] picks the second.
        for (DeviceFeature.EnableValue value : mEnable.getAvailableValues()) {
            if (value.getFeatureId().equals(mPower.getId())) {
                mPowerEnable = value;
                return;
            }
        }
        mPowerEnable = null;
    }

    public void setVoicePower(boolean status) {
        // requestVoice lets only one voice request be outstanding. It is cleared when a
        // VoiceSearch update arrives, the agreement dialog is dismissed or the TV refuses the
        // request for another reason. Calls made in between are dropped.
        if (!requestVoice) {
            requestVoice = true;
            // The reported value is saved before mVoice is changed, so the refusal branch can put
            // it back.
            final ThingsFeature.PowerValue reported = mVoice.getValue();
            // Unlike the other controls, the stored mVoice itself is changed and sent, so it shows
            // the requested value until an update arrives or the value is restored.
            mVoice.setValue(status ? ThingsFeature.PowerValue.ON : ThingsFeature.PowerValue.OFF);
            // A normal request goes without the terms flag; the agreement dialog resends the same
            // object with it set.
            mVoice.setShowTerm(false);
            mDelegate.control(mTV.getDeviceId(), mVoice, new ThingsResultCallback() {
                @Override
                public void onThingsResult(boolean result, int reason) {
                    Log.d(TAG, "VoiceSearch thingsControl result : " + result + ", reason : " + reason);
                    // The user has not yet agreed to the voice terms
                    if (reason == DeviceInfo.CONTROL_REASON_ACCESS_DENIED) {
                        // requestVoice stays set here and is cleared by the agreement dialog's
                        // dismiss listener.
                        showAgreementDialog();
                    } else if (!result) {
                        // No update follows a refused request: mVoice gets back the reported value
                        mVoice.setValue(reported);
                        requestVoice = false;
                    }
                }
            });
        }
    }

    /**
     * Needs builder and mVoiceDialog from showVoiceDialog; the voice is released before the dialog
     * closes.
     */
    private void dismissVoiceDialog() {
        builder.voiceRelease();
        mVoiceDialog.dismiss();
    }

    private void showAgreementDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.tv_textview_popup_body, null);

        TextView tv = (TextView) customView.findViewById(R.id.text);
        tv.setText(R.string.tv_agreement_dialog_body);

        // Agreement dialog for the voice terms; each of its buttons ends by dismissing it.
        mAgreementDialog = new ThinQDialog.Builder(mContext)
                .setTitle(R.string.tv_agreement_title)
                .setView(customView)
                .setPositiveButton(R.string.tv_dialog_yes, (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (mVoice != null) {
                            // mVoice still holds the value requested in setVoicePower, so the same
                            // request is resent with the terms flag set.
                            mVoice.setShowTerm(true);
                            mDelegate.control(mTV.getDeviceId(), mVoice, new ThingsResultCallback() {
                                @Override
                                public void onThingsResult(boolean result, int reason) {
                                    if (reason != DeviceInfo.CONTROL_REASON_SUCCESS) {
                                        Log.d(TAG, "Error reason: " + reason);
                                    }
                                }
                            });
                        }
                        // Dismissing runs the dismiss listener, which clears requestVoice without
                        // waiting for the resend's result.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.tv_dialog_no, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setOnDismissListener(dialog -> {
                    // Every way the dialog closes clears the gate so that a new voice request can
                    // be made.
                    requestVoice = false;
                })
                .create();

        mAgreementDialog.show();
    }

    private void showVoiceDialog() {
        // A new builder is made each time, and builder then points to the dialog most recently
        // shown.
        builder = new ThinQDialog.Builder(mContext);
        builder.setType("voice");
        builder.setClickListener(voiceButtonListener);
        builder.show();

        // The dialog comes from the builder only after show, and the dismiss listener is attached
        // to it then.
        mVoiceDialog = builder.getDialog();
        mVoiceDialog.setOnDismissListener(dialog -> {
            // Closing the dialog while voice is ON asks the TV to turn voice off and releases the
            // voice; that request is dropped if another is outstanding.
            if (mVoice.getValue() == ThingsFeature.PowerValue.ON) {
                setVoicePower(false);
                builder.voiceRelease();
            }
        });
    }

    public void registerServiceListener() {
        // The same listener object must be passed to removeServiceListener to unregister it.
        mDelegate.registerServiceListenerCallback(mServiceListener);
    }

    public void removeServiceListener() {
        mDelegate.removeServiceListenerCallback(mServiceListener);
    }
}
