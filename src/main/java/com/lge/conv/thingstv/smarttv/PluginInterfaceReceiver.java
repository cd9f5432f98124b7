/*
 * Routes the actions a plugin host broadcasts to the smart TV service delegate. Each case reads
 * its extras and then makes one delegate call. Six of the eleven actions first check that
 * pluginPackageName names this plugin, and most also require the delegate to be connected.
 * Register, unregister and rename finish in a ThingsResultCallback. Unregister and rename reply
 * with a broadcast limited to this app's package, and the auto discovery query replies only while
 * connected.
 */
package com.lge.conv.thingstv.smarttv;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lge.conv.thingstv.plugin.PluginReceiver;
import com.lge.conv.thingstv.utils.PreferenceUtils;

public class PluginInterfaceReceiver extends PluginReceiver {
    private static final String TAG = PluginInterfaceReceiver.class.getSimpleName();

    /**
     * The base receiver passes every intent here. An action that matches no case falls through the
     * switch and has no effect, because there is no default branch.
     */
    @Override
    public void onReceiveIntent(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d(TAG, "PluginInterfaceReceiver onReceive!! action = " + action);

        // The delegate comes from the application context, not the receiver's context, so the
        // callbacks below can keep using it after this call returns. All cases share its
        // connection state.
        SmartTvServiceDelegate TVService = SmartTvServiceDelegate.getInstance(context.getApplicationContext());
        // These extras are read once for all cases and can be null when an action does not carry
        // them. productId and productName are final because the anonymous callbacks capture them.
        String packageName = intent.getStringExtra("pluginPackageName");
        final String productId = intent.getStringExtra("productId");
        final String productName = intent.getStringExtra("nickName");

        switch (action) {
            case "com.misalor.nuts.action.INITIALIZE_PLUGIN_DEVICE":
                String newLang = intent.getStringExtra("language");
                String newCountry = intent.getStringExtra("country");

                if ("com.lge.conv.thingstv".equals(packageName)) {
                    int connectStatus = TVService.getClientStatus();
                    // It connects only when the client is neither connected nor connecting, so a
                    // repeated initialize broadcast during a connection attempt does not start a
                    // second one. Language and country are passed on as received, even when null.
                    if (connectStatus != ApiClientHandler.CLIENT_CONNECTED && connectStatus != ApiClientHandler.CLIENT_CONNECTING) {
                        TVService.connectService(newLang, newCountry);
                    }
                }

                break;
            case "com.misalor.nuts.action.REGISTER_PRODUCT":
                // A missing serviceType reads as -1. isSmartTv is true only when the value equals
                // TV_SERVICE_TYPE, and it is computed here so the callback can capture it.
                final int serviceType = intent.getIntExtra("serviceType", -1);
                final boolean isSmartTv = serviceType == SmartTvServiceDelegate.TV_SERVICE_TYPE;

                if ("com.lge.conv.thingstv".equals(packageName)) {
                    if (TVService.isConnected()) {
                        // Registration is asynchronous. On success a TV is saved locally with its
                        // nickname, while any other device is only logged. A failed result sends
                        // no reply, unlike unregister.
                        TVService.registerDevice(productId, new ThingsResultCallback() {
                            @Override
                            public void onThingsResult(boolean result, int reason) {
                                if (result) {
                                    if (isSmartTv) {
                                        TVService.insertTVData(productId, productName);
                                    } else {
                                        Log.d(TAG, "Connect a seamless device");
                                    }
                                }
                            }
                        });
                    } else {
                        // Nothing is broadcast back on this path, so the sender gets no answer.
                        Log.e(TAG, "ACTION_REGISTER_PRODUCT : smart tv service is not connected!");
                    }
                }

                break;
            case "com.misalor.nuts.action.UNREGISTER_PRODUCT":
                if ("com.lge.conv.thingstv".equals(packageName)) {
                    // The reply has its own response action and is limited to this app's package.
                    // It is sent on success, on failure, and with callbackResult false when the
                    // service is not connected.
                    final Intent resultIntent = new Intent("com.misalor.nuts.action.RESPONSE_UNREGISTER_PRODUCT");
                    resultIntent.setPackage(context.getPackageName());
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    resultIntent.putExtra("pluginPackageName", "com.lge.conv.thingstv");

                    if (TVService.isConnected()) {
                        // removeTVData is called before the reply is sent. The same resultIntent,
                        // built outside the callback, carries the outcome.
                        TVService.unregisterDevice(productId, new ThingsResultCallback() {
                            @Override
                            public void onThingsResult(boolean result, int reason) {
                                Log.i(TAG, "ACTION_UNREGISTER_PRODUCT : onThingsResult() result = " + result);
                                if (result) {
                                    TVService.removeTVData(productId);
                                }

                                resultIntent.putExtra("callbackResult", result);
                                context.sendBroadcast(resultIntent);
                            }
                        });
                    } else {
                        Log.e(TAG, "ACTION_UNREGISTER_PRODUCT : smart tv service is not connected!");
                        resultIntent.putExtra("callbackResult", false);
                        context.sendBroadcast(resultIntent);
                    }
                }

                break;
            case "com.misalor.nuts.action.NOTIFY_LANGUAGE_CHANGED":

                // No package check is made here, so a language change from any plugin reaches the
                // delegate. When the delegate is not connected, the action is ignored without a
                // log.
                if (TVService.isConnected()) {
                    TVService.notifyLanguageChanged();
                }

                break;
            case "com.misalor.nuts.action.NOTIFY_CONTROLLER_SETTING_CHANGED":
                if ("com.lge.conv.thingstv".equals(packageName)) {
                    if (TVService.isConnected()) {
                        TVService.notifyControllerSettingChanged();
                    }
                }

                break;
            case "com.misalor.nuts.action.UPDATE_TV_AUTO_CONNECT_SETTING":
                // A missing extra counts as auto-connect on. The setting is dropped, with only an
                // error log, when the delegate is not connected.
                boolean autoConnectOn = intent.getBooleanExtra("tvAutoConnect", true);
                if (TVService.isConnected()) {
                    TVService.updateNetworkSetting(autoConnectOn);
                } else {
                    Log.e(TAG, "ACTION_UPDATE_TV_AUTO_CONNECT_SETTING : smart tv service is not connected!");
                }

                break;
            case "com.misalor.nuts.action.GET_AUTO_DISCOVERY_SETTING":
                // A missing msgWhat defaults to 2. The value is echoed unchanged in the reply.
                final int msgWhat = intent.getIntExtra("msgWhat", 2);

                // No reply is sent when the delegate is not connected.
                if (TVService.isConnected()) {
                    boolean result = TVService.isRegistrationNotificationFlagOn();
                    Intent responseSettingIntent = new Intent();
                    responseSettingIntent.setAction("com.misalor.nuts.action.RESPONSE_GET_AUTO_DISCOVERY_SETTING");
                    responseSettingIntent.setPackage(context.getPackageName());
                    responseSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    responseSettingIntent.putExtra("pluginPackageName", "com.lge.conv.thingstv");
                    responseSettingIntent.putExtra("autoDiscoveryValue", result);
                    responseSettingIntent.putExtra("msgWhat", msgWhat);

                    context.sendBroadcast(responseSettingIntent);
                }

                break;
            case "com.misalor.nuts.action.SET_AUTO_DISCOVERY_SETTING":
                // A missing value means auto discovery on. It is ignored silently while
                // disconnected.
                boolean autoDiscoveryOn = intent.getBooleanExtra("autoDiscoveryValue", true);
                if (TVService.isConnected()) {
                    TVService.setRegistrationNotificationFlag(autoDiscoveryOn);
                }

                break;
            case "com.misalor.nuts.action.UPDATE_PRODUCT_NICK_NAME":
                if ("com.lge.conv.thingstv".equals(packageName)) {
                    // A reply is always broadcast. When the service is not connected,
                    // callbackResult is false and callbackReason is CONTROL_REASON_UNKNOWN.
                    final Intent resultIntent = new Intent("com.misalor.nuts.action.RESPONSE_UPDATE_PRODUCT_NICK_NAME");
                    resultIntent.setPackage(context.getPackageName());
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    resultIntent.putExtra("pluginPackageName", "com.lge.conv.thingstv");

                    if (TVService.isConnected()) {
                        // On success, the stored TV row is written again with the new nickname, so
                        // the local name follows the rename. The delegate's reason code is passed
                        // through in the reply.
                        TVService.renameDevice(productId, productName,
                                new ThingsResultCallback() {
                                    @Override
                                    public void onThingsResult(boolean result, int reason) {
                                        Log.i(TAG, "ACTION_UPDATE_PRODUCT_NICK_NAME : onThingsResult result = " + result);
                                        if (result) {
                                            TVService.insertTVData(productId, productName);
                                        }
                                        resultIntent.putExtra("callbackResult", result);
                                        resultIntent.putExtra("callbackReason", reason);
                                        context.sendBroadcast(resultIntent);
                                    }
                                });
                    } else {
                        Log.e(TAG, "ACTION_UPDATE_PRODUCT_NICK_NAME : smart tv service is not connected!");
                        resultIntent.putExtra("callbackResult", false);
                        resultIntent.putExtra("callbackReason", DeviceInfo.CONTROL_REASON_UNKNOWN);
                        context.sendBroadcast(resultIntent);
                    }
                }

                break;
            case "com.misalor.nuts.action.UPDATE_REGISTERED_PRODUCTS":

                // The product DAO is refreshed first, whether or not the delegate is connected.
                TVService.updateProductDao();

                PreferenceUtils preference = new PreferenceUtils(context);

                if (preference.getData("todo_controller_update", false)) {
                    Log.e(TAG, "receive ACTION_MY_PACKAGE_REPLACED");
                    preference.putData("todo_controller_update", false);
                    TVService.notifyControllerSettingChanged();
                }

                break;
            case "com.misalor.nuts.action.STOP_FOREGROUND":
                // The foreground service is stopped only for this plugin and only while the
                // delegate is connected.
                if ("com.lge.conv.thingstv".equals(packageName)) {
                    if (TVService.isConnected()) {
                        TVService.stopForegroundService();
                    }
                }

                break;
        }
    }
}
