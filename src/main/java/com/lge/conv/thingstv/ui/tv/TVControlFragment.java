/*
 * Drives a TV remote-control screen: it lays out the button rows, wires each button to a
 * SmartTVController call, and keeps button state and visibility in step with the TV's reported
 * state. onCreateView inflates the views, creates and registers the controller, sets the click
 * handlers, then subscribes to the host activity's product stream. Each non-null emission copies
 * state flags into fields, gives the device to the controller, and reapplies row weights and
 * enable state. The enable, disable and A+ methods all read those shared flag fields, so they show
 * whatever the last emission set. Most taps also log a "select_content" analytics event with the
 * button's item id.
 */
package com.lge.conv.thingstv.ui.tv;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.bluetooth.BluetoothAdapterHelper;
import com.lge.conv.thingstv.database.entities.TVDevice;
import com.lge.conv.thingstv.database.entities.stateData.TVStateData;
import com.lge.conv.thingstv.dialog.ThinQDialog;
import com.lge.conv.thingstv.epg.EPGTimeTableActivity;
import com.lge.conv.thingstv.magiclink.MagicLinkMainActivity;
import com.lge.conv.thingstv.smarttv.SmartTVController;
import com.lge.conv.thingstv.ui.base.OnSingleClickListener;
import com.lge.conv.thingstv.utils.ResourceUtils;
import com.lge.conv.thingstv.utils.UFirebaseUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TVControlFragment extends Fragment {

    private static final String TAG = TVControlFragment.class.getSimpleName();

    /**
     * View references looked up in onCreateView; the status methods null-check each one before
     * using it.
     */
    ImageView mInput;
    ImageView mPower;
    ImageView mSetting;
    ImageView mVol;
    ImageView mVolUp;
    ImageView mVolDown;
    ImageView mMute;
    ImageView mEPG;
    ImageView mHome;
    ImageView mMagicLink;
    ImageView mVoiceSearch;
    ImageView mAplusMode;
    ImageView mCh;
    ImageView mChUp;
    ImageView mChDown;
    LinearLayout mControlStart;
    LinearLayout mControlEnd;
    LinearLayout mControlCenter;
    FrameLayout mVolumeLayout;
    FrameLayout mChannelLayout;

    LinearLayout mRemoteControl;

    /**
     * Context of the inflated view, used for resources, dialogs, toasts, analytics and starting
     * activities.
     */
    Context mContext;
    SmartTVController mController;
    /**
     * The flags below are rewritten by each product emission and read later by the click handlers,
     * layout and enable/disable methods; until the first emission they all hold false.
     */
    boolean mPowerOn = false;
    boolean mMuteOn = false;
    boolean mEpgEnable;
    boolean mButtonEnable;
    boolean mEndEnable;
    boolean mCenterEnable;
    boolean mPowerButtonEnable;
    boolean mMagicLinkEnable;
    boolean mVoiceEnable;
    boolean mAplusModeEnable;
    /**
     * Last value passed to setAplusEnableStatus, starting at 0. If A+ is enabled before any call,
     * setEnableStatus passes 0, which matches no branch there and leaves every button disabled.
     */
    int mAplusModeValue;
    /**
     * Latest state snapshot from the product stream; the input button reads its input list and
     * current input at tap time.
     */
    TVStateData mState;
    /**
     * Set by setProductId and sent as the device id extra to the EPG and MagicLink screens; it
     * stays null until that call.
     */
    String mProductId;
    /**
     * Mute description last chosen by the accessibility delegate.
     */
    String mMuteDescription;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Subscription to the host's product stream, created in onCreateView and disposed in
     * onDestroyView.
     */
    private Disposable dpTVRemote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerServiceListener and the product subscription in onCreateView. Each
        // created view registers and subscribes once, and unregisters and disposes once.
        mController.removeServiceListener();
        dpTVRemote.dispose();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.tv_remote_control, container, false);
        mContext = view.getContext();
        // A new controller is created for each view; registering here pairs with
        // removeServiceListener in onDestroyView.
        mController = new SmartTVController(mContext);
        mController.registerServiceListener();
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mRemoteControl = view.findViewById(R.id.remote_control);
        mInput = view.findViewById(R.id.tv_remote_input);
        mPower = view.findViewById(R.id.tv_remote_power);
        mSetting = view.findViewById(R.id.tv_remote_setting);
        mVol = view.findViewById(R.id.tv_remote_volume_image_view);
        mVolUp = view.findViewById(R.id.tv_remote_volume_up);
        mVolDown = view.findViewById(R.id.tv_remote_volume_down);
        mMute = view.findViewById(R.id.tv_remote_mute);
        mEPG = view.findViewById(R.id.tv_remote_epg);
        mHome = view.findViewById(R.id.tv_remote_home);
        mMagicLink = view.findViewById(R.id.tv_remote_magiclink);
        mVoiceSearch = view.findViewById(R.id.tv_remote_voicesearch);
        mAplusMode = view.findViewById(R.id.tv_remote_aplus);

        mCh = view.findViewById(R.id.tv_remote_channel_image_view);
        mChUp = view.findViewById(R.id.tv_remote_ch_up);
        mChDown = view.findViewById(R.id.tv_remote_ch_down);

        mControlStart = view.findViewById(R.id.tv_remote_button_start);
        mControlEnd = view.findViewById(R.id.tv_remote_button_end);
        mControlCenter = view.findViewById(R.id.tv_remote_button_center);

        mVolumeLayout = view.findViewById(R.id.tv_remote_volume_layout);
        mChannelLayout = view.findViewById(R.id.tv_remote_channel_layout);

        // Runs before any emission, so on first creation both row flags are false and the start
        // row gets weight 0.42.
        setCenterLayout(mControlStart);
        // Listeners are set once, but they read the fields when tapped, so they always act on the
        // latest state.
        setButtonController();

        // The host activity must be a TVRemoteActivity, or this cast throws. Null emissions are
        // ignored and leave the previous state in place.
        dpTVRemote = ((TVRemoteActivity)getActivity()).getViewModel().getProduct().subscribe(tv -> {
            if(tv != null) {
                Log.e(TAG, "tv device info is updated!");
                mState = tv.stateData();
                mController.setDevice(tv);
                mPowerOn = tv.stateData().powerStatus();
                mMuteOn = tv.stateData().muteStatus();
                mEpgEnable = tv.stateData().channelEnable();
                mMagicLinkEnable = tv.stateData().magicLinkEnable();
                mVoiceEnable = tv.stateData().voiceEnable();
                mCenterEnable = mVoiceEnable;
                mAplusModeEnable = tv.stateData().aplusModeEnable();
                // The end row is shown when either EPG or MagicLink is available.
                mEndEnable = mEpgEnable || mMagicLinkEnable;
                // The power button works only while connected, and then when the TV is on or its
                // power-enable status allows turning it on. Example: connected, off, power-enable
                // true gives enabled; disconnected gives false whatever the power state.
                mPowerButtonEnable = (tv.stateData().state() == TVStateData.TV_STATE.CONNECTED) ?
                        (mPowerOn || tv.stateData().powerEnableStatus()) : false;
                // The other buttons need both a connected state and power on. A connected TV that
                // is off gives false.
                mButtonEnable = (tv.stateData().state() != TVStateData.TV_STATE.CONNECTED || !mPowerOn) ? false : true;

                // Reapplied after the flags change so the row weights follow the new end and
                // center visibility before the buttons are updated.
                setCenterLayout(mControlStart);
                setEnableStatus();
            }
        });
        if(!dpTVRemote.isDisposed()) {
            Log.d(TAG, "TVRemote ViewModel is not disposed.");
        }

        // Keeps the mute button's spoken description in sync with the current mute state
        mMute.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                // On accessibility focus, the description is rebuilt from mMuteOn before super
                // runs, so the event carries the current text. When muted it uses the mute-off
                // string; otherwise the mute-on string.
                if(event.getAction() == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                    mMuteDescription = mContext.getString(mMuteOn ?
                            R.string.tv_accessibility_tv_mute_off : R.string.tv_accessibility_tv_mute_on);
                    mMute.setContentDescription(mMuteDescription);
                }
                super.onInitializeAccessibilityEvent(host, event);
            }

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                // The same refresh on hover entry, so touch exploration also announces the current
                // mute state.
                if(eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
                    mMuteDescription = mContext.getString(mMuteOn ?
                            R.string.tv_accessibility_tv_mute_off : R.string.tv_accessibility_tv_mute_on);
                    mMute.setContentDescription(mMuteDescription);
                }
                super.sendAccessibilityEvent(host, eventType);
            }
        });
        return view;
    }

    /**
     * Must be called before an EPG or MagicLink tap; otherwise those screens receive a null device
     * id.
     */
    public void setProductId(String id) {
        mProductId = id;
    }

    private void setButtonController() {
        // Shows a single-choice dialog of the TV's inputs with the current input preselected.
        // indexOf gives -1 when the current input is not in the list, so nothing is checked.
        // Picking an item sends its index to the controller and closes the dialog. A null list
        // shows no dialog.
        mInput.setOnClickListener(v -> {
            List<String> inputList = mState.inputList();
            if (inputList != null) {
                ThinQDialog.Builder builder = new ThinQDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.tv_external_input));
                CharSequence[] items = inputList.toArray(new CharSequence[inputList.size()]);
                int index = inputList.indexOf(mState.inputStatus());
                builder.setSingleChoiceItems(items, index, (dialog, which) -> {
                    mController.remoteInputStatusChange(which);
                    dialog.dismiss();
                });
                // The negative button only dismisses the dialog; it sends nothing to the TV.
                builder.setNegativeButton(R.string.tv_cancel, (dialogInterface, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialogInterface.dismiss();
                            break;
                    }
                });
                builder.setOnDismissListener(dialog -> {

                });
                builder.show();
            }
            // Logged on every tap, whether or not the dialog appeared.
            HashMap<String, String> mapFirebase = new HashMap<>();
            mapFirebase.put("content_type", "tv_button");
            mapFirebase.put("item_id", "input");
            UFirebaseUtils.with(mContext.getApplicationContext()).forLogEvent("select_content", mapFirebase);
        });

        mPower.setOnClickListener(v -> {
            // A power command goes out only when the TV is on or Bluetooth is enabled; otherwise a
            // toast is shown and nothing is sent. With A+ enabled a raw key code is sent instead
            // of the normal power toggle.
            if (mPowerOn || BluetoothAdapterHelper.isBluetoothEnable()) {
                if (mAplusModeEnable) {
                    Log.e(TAG, "Aplus TV Power Keycode sent");
                    // A+ mode power key code
                    mController.remoteKeyEvent(1100010);
                } else {
                    mController.remotePowerStatusChange();
                }
            } else {
                Toast.makeText(mContext, R.string.tv_network_toast_guide, Toast.LENGTH_SHORT).show();
            }
            HashMap<String, String> mapFirebase = new HashMap<>();
            mapFirebase.put("content_type", "tv_button");
            mapFirebase.put("item_id", "power");
            UFirebaseUtils.with(mContext.getApplicationContext()).forLogEvent("select_content", mapFirebase);
        });

        mSetting.setOnClickListener(v -> {
            // Settings and home send standard Android key codes through the controller.
            mController.remoteKeyEvent(KeyEvent.KEYCODE_SETTINGS);
            HashMap<String, String> mapFirebase = new HashMap<>();
            mapFirebase.put("content_type", "tv_button");
            mapFirebase.put("item_id", "setting");
            UFirebaseUtils.with(mContext.getApplicationContext()).forLogEvent("select_content", mapFirebase);
        });

        mMute.setOnClickListener(v -> {
            mController.remoteMuteStatusChange();
            HashMap<String, String> mapFirebase = new HashMap<>();
            mapFirebase.put("content_type", "tv_button");
            mapFirebase.put("item_id", "mute");
            UFirebaseUtils.with(mContext.getApplicationContext()).forLogEvent("select_content", mapFirebase);
        });

        mHome.setOnClickListener(v -> {
            mController.remoteKeyEvent(KeyEvent.KEYCODE_HOME);
            HashMap<String, String> mapFirebase = new HashMap<>();
            mapFirebase.put("content_type", "tv_button");
            mapFirebase.put("item_id", "home");
            UFirebaseUtils.with(mContext.getApplicationContext()).forLogEvent("select_content", mapFirebase);
        });

        mEPG.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Both launches use an explicit class with a package set. The EPG screen gets the
                // id under "device_id" and MagicLink under "deviceId", so each key must match what
                // that activity reads.
                Intent intent = new Intent(mContext, EPGTimeTableActivity.class);
                intent.setPackage("com.lge.conv.thingstv.epg");
                intent.putExtra("device_id", mProductId);
                mContext.startActivity(intent);
                HashMap<String, String> mapFirebase = new HashMap<>();
                mapFirebase.put("content_type", "tv_button");
                mapFirebase.put("item_id", "epg");
                UFirebaseUtils.with(mContext.getApplicationContext()).forLogEvent("select_content", mapFirebase);
            }
        });

        mMagicLink.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                Intent intent = new Intent(mContext, MagicLinkMainActivity.class);
                intent.setPackage("com.lge.conv.thingstv.magiclink");
                intent.putExtra("deviceId", mProductId);
                mContext.startActivity(intent);
                HashMap<String, String> mapFirebase = new HashMap<>();
                mapFirebase.put("content_type", "tv_button");
                mapFirebase.put("item_id", "magicLink");
                UFirebaseUtils.with(mContext.getApplicationContext()).forLogEvent("select_content", mapFirebase);
            }
        });

        mVoiceSearch.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Without RECORD_AUDIO, the code starts an external activity by explicit class
                // name, passes the permission in a string-list extra, and uses request code 0.
                // That branch does not call setVoicePower, so voice turns on only when the
                // permission is already granted at tap time.
                int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.RECORD_AUDIO);
                if( permissionCheck != PackageManager.PERMISSION_GRANTED ) {
                    // Ask the host app to request the microphone permission on our behalf
                    ArrayList<String> optionalRequests = new ArrayList<>();
                    optionalRequests.add(Manifest.permission.RECORD_AUDIO);
                    Intent intent = new Intent();
                    intent.setClassName("com.misalor.nuts", "com.misalor.nuts.plugin.permission.PermissionRequestActivity");
                    intent.putStringArrayListExtra("com.misalor.nuts.EXTRA_PERMISSION_REQUESTS", optionalRequests);
                    startActivityForResult(intent, 0);
                } else {
                	mController.setVoicePower(true);
                }
                HashMap<String, String> mapFirebase = new HashMap<>();
                mapFirebase.put("content_type", "tv_button");
                mapFirebase.put("item_id", "voice");
                UFirebaseUtils.with(mContext.getApplicationContext()).forLogEvent("select_content", mapFirebase);
            }
        });

        // A+ mode toggle key code
        mAplusMode.setOnClickListener(v -> {
            mController.remoteKeyEvent(1100009);
        });

        // Volume and channel buttons call the controller directly and, unlike the buttons above,
        // log no analytics event.
        mVolUp.setOnClickListener(v -> {
            mController.remoteVolumeUp();

        });

        mVolDown.setOnClickListener(v -> {
            mController.remoteVolumeDown();

        });

        mChUp.setOnClickListener(v -> {
            mController.remoteChannelUp();

        });

        mChDown.setOnClickListener(v -> {
            mController.remoteChannelDown();
        });
    }

    /**
     * Stores the mode value, disables every button through setDisableStatus, then re-enables a
     * subset by value. 21702 restores power, mute, home, volume and A+. 21701 restores only power
     * and A+. 21703 restores EPG and then runs setEnableStatus. Any other value leaves everything
     * disabled.
     */
    public void setAplusEnableStatus(int aplusMode){
        mAplusModeValue = aplusMode;
        setDisableStatus();

        // The value must be stored before the 21703 branch calls setEnableStatus. That call then
        // sees 21703 and takes its full path instead of calling back here without end.
        if(aplusMode == 21702) {
            if (mPower != null) {
                // Power shows the on or off image and takes the enable state computed from the
                // last emission.
                mPower.setImageDrawable(ResourceUtils.getDrawable(mContext,
                        mPowerOn ? R.drawable.tv_power_on_btn : R.drawable.tv_power_off_btn));
                mPower.setEnabled(mPowerButtonEnable);
                // The description is the opposite of the current state: a TV that is on gets the
                // power-off status string.
                String description = mContext.getString(mPowerOn ? R.string.tv_power_button_status_off :
                        R.string.tv_power_button_status_on);
                mPower.setContentDescription(description);
            }
            if (mMute != null) {
                // In this branch the mute state is shown by the image drawable, picked from
                // mMuteOn.
                mMute.setImageDrawable(ResourceUtils.getDrawable(mContext,
                        (mMuteOn) ? R.drawable.tv_btn_mute_on : R.drawable.tv_btn_mute_off));
                mMute.setEnabled(mButtonEnable);
            }
            if (mHome != null) {
                mHome.setEnabled(mButtonEnable);
            }
            if (mVolumeLayout != null) {
                mVolumeLayout.setEnabled(mButtonEnable);
            }
            if (mVol != null) {
                mVol.setEnabled(mButtonEnable);
            }
            if (mVolUp != null) {
                mVolUp.setEnabled(mButtonEnable);
            }
            if (mVolDown != null) {
                mVolDown.setEnabled(mButtonEnable);
            }
            if (mAplusMode != null) {
                mAplusMode.setEnabled(mButtonEnable);
            }
        } else if (aplusMode == 21701) {
            if (mPower != null) {
                mPower.setImageDrawable(ResourceUtils.getDrawable(mContext,
                        mPowerOn ? R.drawable.tv_power_on_btn : R.drawable.tv_power_off_btn));
                mPower.setEnabled(mPowerButtonEnable);
                String description = mContext.getString(mPowerOn ? R.string.tv_power_button_status_off :
                        R.string.tv_power_button_status_on);
                mPower.setContentDescription(description);
            }
            if (mAplusMode != null) {
                mAplusMode.setEnabled(mButtonEnable);
            }
        } else if (aplusMode == 21703) {
            if (mEPG != null) {
                mEPG.setEnabled(mEpgEnable);
            }
            setEnableStatus();
        }

    }

    /**
     * Disables every interactive button, but still sets the visibility of the end row, EPG,
     * MagicLink, A+ and center row from the flags, so the layout matches what the TV offers even
     * when nothing can be tapped. Voice search visibility is left as it is.
     */
    public void setDisableStatus() {
        if (mPower != null) {
            mPower.setEnabled(false);
        }
        if (mMute != null) {
            // The mute background is reset to the unmuted ripple whatever mMuteOn holds.
            mMute.setBackground(ResourceUtils.getDrawable(mContext,
                    R.drawable.tv_circle_ripple_mute_off));
            mMute.setEnabled(false);
        }
        if (mControlEnd != null) {
            mControlEnd.setVisibility(mEndEnable ? View.VISIBLE : View.GONE);
        }
        if (mEPG != null) {
            mEPG.setVisibility(mEpgEnable ? View.VISIBLE : View.GONE);
        }
        if (mMagicLink != null) {
            mMagicLink.setVisibility(mMagicLinkEnable ? View.VISIBLE : View.GONE);
        }
        if (mAplusMode != null) {
            mAplusMode.setVisibility(mAplusModeEnable ? View.VISIBLE : View.GONE);
        }
        if (mInput != null) {
            mInput.setEnabled(false);
        }
        if (mSetting != null) {
            mSetting.setEnabled(false);
        }
        if (mHome != null) {
            mHome.setEnabled(false);
        }
        if (mMagicLink != null) {
            mMagicLink.setEnabled(false);
        }
        if (mVolumeLayout != null) {
            mVolumeLayout.setEnabled(false);
        }
        if (mVol != null) {
            mVol.setEnabled(false);
        }
        if (mVolUp != null) {
            mVolUp.setEnabled(false);
        }
        if (mVolDown != null) {
            mVolDown.setEnabled(false);
        }
        if (mChannelLayout != null) {
            mChannelLayout.setEnabled(false);
        }
        if (mCh != null) {
            mCh.setEnabled(false);
        }
        if (mChUp != null) {
            mChUp.setEnabled(false);
        }
        if (mChDown != null) {
            mChDown.setEnabled(false);
        }
        if (mAplusMode != null) {
            mAplusMode.setEnabled(false);
        }
        if (mEPG != null) {
            mEPG.setEnabled(false);
        }
        if (mControlCenter != null) {
            mControlCenter.setVisibility(mCenterEnable ? View.VISIBLE : View.GONE);
        }
        if (mVoiceSearch != null) {
            mVoiceSearch.setEnabled(false);
        }
    }

    /**
     * With A+ enabled and a stored value other than 21703, control passes to setAplusEnableStatus.
     * Otherwise all buttons are enabled or shown from the flags.
     */
    public void setEnableStatus() {
        if (mAplusModeEnable && mAplusModeValue != 21703) {
            setAplusEnableStatus(mAplusModeValue);
        } else {
            if (mPower != null) {
                mPower.setImageDrawable(ResourceUtils.getDrawable(mContext,
                        mPowerOn ? R.drawable.tv_power_on_btn : R.drawable.tv_power_off_btn));
                // Power uses its own enable flag, which can be true while the TV is off, so the TV
                // can still be turned on when every other button is disabled.
                mPower.setEnabled(mPowerButtonEnable);
                String description = mContext.getString(mPowerOn ? R.string.tv_power_button_status_off :
                        R.string.tv_power_button_status_on);
                mPower.setContentDescription(description);
            }
            if (mMute != null) {
                // The mute state is shown here through the background ripple, chosen from mMuteOn.
                mMute.setBackground(ResourceUtils.getDrawable(mContext,
                        (mMuteOn) ? R.drawable.tv_circle_ripple_mute_on : R.drawable.tv_circle_ripple_mute_off));
                mMute.setEnabled(mButtonEnable);
            }
            if (mControlEnd != null) {
                mControlEnd.setVisibility(mEndEnable ? View.VISIBLE : View.GONE);
            }
            if (mEPG != null) {
                mEPG.setVisibility(mEpgEnable ? View.VISIBLE : View.GONE);
            }
            if (mMagicLink != null) {
                mMagicLink.setVisibility(mMagicLinkEnable ? View.VISIBLE : View.GONE);
            }
            if (mAplusMode != null) {
                mAplusMode.setVisibility(mAplusModeEnable ? View.VISIBLE : View.GONE);
            }
            if (mInput != null) {
                mInput.setEnabled(mButtonEnable);
            }
            if (mSetting != null) {
                mSetting.setEnabled(mButtonEnable);
            }
            if (mHome != null) {
                mHome.setEnabled(mButtonEnable);
            }
            if (mMagicLink != null) {
                mMagicLink.setEnabled(mButtonEnable);
            }
            // Voice search visibility and enable state are updated only when the center row
            // exists, because that block sits inside the center-row check.
            if (mControlCenter != null) {
                mControlCenter.setVisibility(mCenterEnable ? View.VISIBLE : View.GONE);
                if (mVoiceSearch != null) {
                    mVoiceSearch.setVisibility(mVoiceEnable ? View.VISIBLE : View.GONE);
                    mVoiceSearch.setEnabled(mButtonEnable);
                }
            }
            if (mVolumeLayout != null) {
                mVolumeLayout.setEnabled(mButtonEnable);
            }
            if (mVol != null) {
                mVol.setEnabled(mButtonEnable);
            }
            if (mVolUp != null) {
                mVolUp.setEnabled(mButtonEnable);
            }
            if (mVolDown != null) {
                mVolDown.setEnabled(mButtonEnable);
            }
            if (mChannelLayout != null) {
                mChannelLayout.setEnabled(mButtonEnable);
            }
            if (mCh != null) {
                mCh.setEnabled(mButtonEnable);
            }
            if (mChUp != null) {
                mChUp.setEnabled(mButtonEnable);
            }
            if (mChDown != null) {
                mChDown.setEnabled(mButtonEnable);
            }
            if (mAplusMode != null) {
                mAplusMode.setEnabled(mButtonEnable);
            }
        }
    }

    /**
     * The row weight is 0.42 split evenly across the visible rows, with the start row always
     * counted. No optional row gives 0.42, both give 0.42/3 = 0.14, and one gives 0.42/2 = 0.21. A
     * null view is skipped.
     */
    public void setCenterLayout(View view) {
        float layoutHeight;
        if(view != null) {
            if(!mEndEnable && !mCenterEnable) {
                layoutHeight = 0.42f;
                setLayoutWeight(view, layoutHeight);
            } else if(mCenterEnable && mEndEnable) {
                layoutHeight = 0.14f;
                setLayoutWeight(view, layoutHeight);
            } else {
                layoutHeight = 0.21f;
                setLayoutWeight(view, layoutHeight);
            }
        }
    }

    /**
     * Skipped unless the fragment is attached, since getResources needs a host. The params have
     * zero width, a fixed height from the dimension resource, and the given weight, so in a
     * LinearLayout parent the weight sets the width.
     */
    private void setLayoutWeight(View view, float Weight) {
        if(isAdded()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    (int) getResources().getDimension(R.dimen.tv_remote_control_vert_button_height));
            params.weight = Weight;
            view.setLayoutParams(params);
            // The same params object is applied to the given view and to the center and end rows,
            // so all three share one weight and height.
            mControlCenter.setLayoutParams(params);
            mControlEnd.setLayoutParams(params);
        }
    }
}
