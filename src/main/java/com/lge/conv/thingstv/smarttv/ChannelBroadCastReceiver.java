/*
 * Handles a channel-change broadcast for one TV. It registers a listener with the shared
 * SmartTvServiceDelegate and reads the target device and channel ids from the intent. It then
 * drives the TV step by step: power on, switch to the live-TV external input, and finally set the
 * channel. Each step either runs at once from the device's current features in control() or waits
 * for a later feature update, and the main-thread handler checks the input again before choosing
 * between changeExternalInput() and controlChannel(). Failures and the final channel step end the
 * flow through removeCallback().
 */
package com.lge.conv.thingstv.smarttv;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lge.conv.thingstv.plugin.PluginReceiver;
import com.lge.lms.things.ThingsFeature;

import java.util.List;

public class ChannelBroadCastReceiver extends PluginReceiver{

    private final static String TAG = ChannelBroadCastReceiver.class.getSimpleName();

    /**
     * Fields below hold the latest Channel, Power, ExternalInput and EnableFeature seen, written
     * both by control()'s scan of the device and by the listener, so whichever source ran last
     * wins.
     */
    private Context mContext;
    private SmartTvServiceDelegate mSmartTvService;
    private ServiceListenerCallback mServiceListener;

    private Device mTv;
    private String mDeviceId;
    private String mChannelId;
    private ThingsFeature.Channel mControlCh;
    private ThingsFeature.Power mPower;
    private DeviceFeature.ExternalInput mInput;

    private DeviceFeature.EnableFeature mEnableFeature;
    /**
     * The EnableValue whose feature id equals mPower's id; it stays null until both mPower and
     * mEnableFeature are known, and power-on is only attempted when it is non-null and enabled.
     */
    private DeviceFeature.EnableValue mPowerEnable;

    private final static int MSG_UPDATE_FEATURE = 1000;

    /**
     * Runs on the main looper, so the input check and the control calls it triggers happen on the
     * main thread whichever thread delivered the update.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            // Compares the input list entry at mExternalIndex with the input's current value.
            // Equal means the TV already shows the live input, so the channel is set; otherwise
            // the input is switched first.
            case MSG_UPDATE_FEATURE:{
                if(mInput != null){
                    String liveInputValue = mInput.getValue().getList().get(mExternalIndex);
                    String currentInputValue = mInput.getValue().getValue();

                    if(liveInputValue.equals(currentInputValue)){
                        controlChannel();
                    }else{
                        changeExternalInput(mExternalIndex);
                    }
                }
                break;
            }
            }
        }
    };

    /**
     * Index of the live-TV entry in the input list. It stays 0 until an entry matches, and when
     * several entries match, the last one wins because the scan never stops early.
     */
    private int mExternalIndex;
    @Override
    public void onReceiveIntent(Context context, Intent intent) {

        this.mContext = context;
        // Only this action starts the flow; a null intent or any other action is ignored and no
        // listener is registered.
        String action = "com.lge.conv.thingstv.action.CHANNEL_CHANGE";

        if(intent != null && action.equals(intent.getAction())){

            mSmartTvService = SmartTvServiceDelegate.getInstance(mContext);

            // Updates are filtered by mTv's device id, so any update that arrives before mTv is
            // looked up below is dropped because mTv is still null.
            mServiceListener = new ServiceListenerCallback() {

                @Override
                public void onDeviceFeatureUpdated(int serviceType, String deviceId, final DeviceFeature.Feature deviceFeature) {
                    if(mTv != null && mTv.getDeviceId().equals(deviceId)){

                        if(deviceFeature.getThingsFeature() instanceof ThingsFeature.Channel){
                            mControlCh = (ThingsFeature.Channel)deviceFeature.getThingsFeature();
                        }

                        if(deviceFeature.getThingsFeature() instanceof ThingsFeature.Power){
                            mPower = (ThingsFeature.Power)deviceFeature.getThingsFeature();
                            // Power and EnableFeature updates can arrive in either order, so each
                            // branch looks up mPowerEnable once both are known.
                            if(mEnableFeature != null){
                                for(DeviceFeature.EnableValue enableValue: mEnableFeature.getAvailableValues()){
                                    if(enableValue.getFeatureId().equals(mPower.getId())){
                                        mPowerEnable = enableValue;
                                        break;
                                    }
                                }
                            }
                            // Only an on TV continues the flow. Any pending check is dropped first
                            // so just one stays queued. Any other value ends the flow.
                            if(mPower.getValue().getValue() == ThingsFeature.PowerValue.ON.getValue()){
                                if(mHandler.hasMessages(MSG_UPDATE_FEATURE)){
                                    mHandler.removeMessages(MSG_UPDATE_FEATURE);
                                }
                                mHandler.sendEmptyMessage(MSG_UPDATE_FEATURE);
                            }else{
                                removeCallback();
                            }
                        }

                        // EnableFeature is tested on the feature object itself, while the other
                        // three kinds are tested on its ThingsFeature.
                        if(deviceFeature instanceof DeviceFeature.EnableFeature){
                            mEnableFeature = (DeviceFeature.EnableFeature)deviceFeature;
                            if(mPower != null){
                                for(DeviceFeature.EnableValue enableValue: mEnableFeature.getAvailableValues()){
                                    if(enableValue.getFeatureId().equals(mPower.getId())){
                                        mPowerEnable = enableValue;
                                        break;
                                    }
                                }
                            }
                        }
                        // A new input update re-derives the live index, then replaces any pending
                        // check. If the live input is already current, the channel step is delayed
                        // by 1000 ms; otherwise the switch is queued at once.
                        if(deviceFeature.getThingsFeature() instanceof ThingsFeature.ExternalInput){
                            mInput = (DeviceFeature.ExternalInput) deviceFeature;
                            List<String> externalInputList = mInput.getValue().getList();
                            if(externalInputList != null){
                                // Pick the input that stands for live TV
                                for(int i=0;i<externalInputList.size();i++){
                                    if(externalInputList.get(i).contains("현재") || externalInputList.get(i).contains("Live"))
                                        mExternalIndex = i;
                                }
                            }

                            if(mHandler.hasMessages(MSG_UPDATE_FEATURE)){
                                mHandler.removeMessages(MSG_UPDATE_FEATURE);
                            }
                            // With no input list there is no live input to switch to, so the flow
                            // ends.
                            if(externalInputList == null){
                                removeCallback();
                                return;
                            }
                            String liveInputValue = mInput.getValue().getList().get(mExternalIndex);
                            String currentInputValue = mInput.getValue().getValue();
                            if(liveInputValue.equals(currentInputValue)){
                                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_FEATURE, 1000);
                            }else{
                                mHandler.sendEmptyMessage(MSG_UPDATE_FEATURE);
                            }
                        }
                    }
                }
            };
            // The listener is registered before control() sends any command, so the Power or
            // ExternalInput update caused by that command can reach it.
            mSmartTvService.registerServiceListenerCallback(mServiceListener);
            
            mDeviceId = intent.getStringExtra("device_id");
            // The channel id is later matched against the ids of the delegate's channel values in
            // controlChannel().
            mChannelId = intent.getStringExtra("detail_channel_id");
            
            mTv = mSmartTvService.getDevice(mDeviceId);
            Log.d(TAG, "Channel id: " + mChannelId);
            control();
        }
    }

    /**
     * Scans the device's current feature list once, keeping the same four features the listener
     * tracks, then picks the first step. For example, a TV that is on and whose current input
     * equals the live entry goes straight to controlChannel(). A missing device or missing Power
     * feature ends the flow at once.
     */
    private void control(){
        if(mTv != null){
            List<DeviceFeature.Feature> featureList = mTv.getFeatures();
            for(DeviceFeature.Feature feature : featureList){

                if(feature.getThingsFeature() instanceof ThingsFeature.Channel){
                    mControlCh = (ThingsFeature.Channel)feature.getThingsFeature();
                    continue;
                }
                if(feature.getThingsFeature() instanceof ThingsFeature.Power){
                    Log.d(TAG, "power feature");
                    mPower = (ThingsFeature.Power)feature.getThingsFeature();
                    if(mEnableFeature != null){
                        for(DeviceFeature.EnableValue enableValue: mEnableFeature.getAvailableValues()){
                            if(enableValue.getFeatureId().equals(mPower.getId())){
                                mPowerEnable = enableValue;
                                break;
                            }
                        }
                    }
                    continue;
                }
                if(feature.getThingsFeature() instanceof ThingsFeature.ExternalInput){
                    mInput = (DeviceFeature.ExternalInput) feature;
                    continue;
                }
                if(feature instanceof DeviceFeature.EnableFeature){
                    mEnableFeature = (DeviceFeature.EnableFeature)feature;
                    if(mPower != null){
                        for(DeviceFeature.EnableValue enableValue: mEnableFeature.getAvailableValues()){
                            if(enableValue.getFeatureId().equals(mPower.getId())){
                                mPowerEnable = enableValue;
                                break;
                            }
                        }
                    }
                }
            }

            // Same live-input search as in the listener, with each entry logged.
            if(mInput != null){
                List<String> externalInputList = mInput.getValue().getList();
                if(externalInputList != null){
                    for(int i=0;i<externalInputList.size();i++){
                        Log.d(TAG, "ExternalInput: " + i + ", " + externalInputList.get(i));
                        if(externalInputList.get(i).contains("현재") || externalInputList.get(i).contains("Live"))
                            mExternalIndex = i;
                    }
                }
            }

            if(mPower != null){
                // Power-on is sent only when the TV is off and its matching EnableValue is
                // enabled. On success the flow continues from the Power update in the listener.
                if(mPower.getValue().getValue() == ThingsFeature.PowerValue.OFF.getValue() && mPowerEnable != null && mPowerEnable.isEnable()){
                    try {
                        // ON is set on a clone instead of on mPower, so mPower keeps the state
                        // last reported by the device.
                        ThingsFeature.Power controlPower = mPower.clone();
                        if(mPower.getValue().getValue() == ThingsFeature.PowerValue.OFF.getValue()){
                            Log.d(TAG, "power off");
                            controlPower.setValue(ThingsFeature.PowerValue.ON);
                            mSmartTvService.control(mTv.getDeviceId(), controlPower, new ThingsResultCallback() {
                                @Override
                                public void onThingsResult(boolean result, int reason) {
                                    Log.d(TAG, "TV On : " + result + ", reason: " + reason);
                                    // Only failure is handled here; on success the flow waits for
                                    // the listener to see the Power value turn ON.
                                    if(result == false){
                                        removeCallback();
                                    }
                                }
                            });
                        }
                    } catch (CloneNotSupportedException e) {
                        Log.e(TAG, "CloneNotSupportedException");
                        removeCallback();
                    }
                }else if(mPower.getValue().getValue() == ThingsFeature.PowerValue.ON.getValue()){
                    Log.d(TAG, "power on");
                    // Unlike the handler, this path calls changeExternalInput when mInput is null,
                    // and that method then ends the flow.
                    if(mInput != null && mInput.getValue().getList().get(mExternalIndex).equals(mInput.getValue().getValue()))
                        controlChannel();
                    else
                        changeExternalInput(mExternalIndex);
                }else{
                    // Off and not to be woken, or an unknown power value: the flow ends.
                    removeCallback();
                }
            }else{
                removeCallback();
            }
        }else{
            removeCallback();
        }
    }

    /**
     * Sends a cloned ExternalInput whose value is set to the list entry at externalIndex. Success
     * is not acted on here: the listener receives the resulting ExternalInput update, finds the
     * live input current, and schedules the channel step 1000 ms later. A failed result or a
     * failed clone ends the flow.
     */
    private void changeExternalInput(final int externalIndex){

        if(mInput != null){
            try {
                DeviceFeature.ExternalInput controlInput = (DeviceFeature.ExternalInput)mInput.clone();
                DeviceFeature.StringListValue inputListValue = controlInput.getValue();
                List<String> list = inputListValue.getList();
                inputListValue.setValue(list.get(externalIndex));
                mSmartTvService.control(mTv.getDeviceId(), controlInput, new ThingsResultCallback() {
                    @Override
                    public void onThingsResult(boolean result, int reason) {
                        if(result == false){
                            removeCallback();
                        }
                    }
                });
            } catch (CloneNotSupportedException e) {
                removeCallback();
                e.printStackTrace();
            }
        }else{
            removeCallback();
        }
    }

    /**
     * Finds the channel value whose id equals mChannelId among the delegate's list for this device
     * and sets it on mControlCh before sending. If no id matches, mControlCh is sent with whatever
     * value it already had.
     */
    private void controlChannel(){
        if(mTv != null){
            if(mControlCh != null){
                List<ThingsFeature.ChannelValue> channels = mSmartTvService.getChannelValueList(mDeviceId);
                for(int i=0;i<channels.size();i++){
                    if(mChannelId.equals(channels.get(i).getId())){
                        mControlCh.setValue(channels.get(i));
                        break;
                    }
                }
            }
            mSmartTvService.control(mTv.getDeviceId(), mControlCh, new ThingsResultCallback() {

                @Override
                public void onThingsResult(boolean result, int reason) {
                    Log.d(TAG, "Change channel : " + result + ", reason: " + reason);
                }
            });
        }
        // Runs right after the channel command is sent, without waiting for its result, which
        // makes this the last step of the flow.
        removeCallback();
    }

    /**
     * Ends the flow by unregistering the listener from the delegate and clearing the field.
     */
    private void removeCallback(){
        Log.d(TAG, "remove service callback!!!");
        mSmartTvService.removeServiceListenerCallback(mServiceListener);
        mServiceListener = null;
    }
}
