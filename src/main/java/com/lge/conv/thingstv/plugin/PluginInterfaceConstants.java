/*
 * Collects the string keys that the plugin and its host application must agree on: broadcast
 * action names, intent extra keys, a preferences file name, and the class and method names that
 * PluginReceiver resolves by reflection to get the plugin context. Every member is a compile-time
 * constant, so code that uses one copies its text in at build time. Intent actions and extra keys
 * are matched by exact string comparison. Editing a value therefore breaks the link with any
 * sender or receiver still built with the old text.
 */
package com.lge.conv.thingstv.plugin;

public class PluginInterfaceConstants {
    public static final String NOTIFICATION_PREFERENCE_FILE_NAME = "com.lge.conv.thingstv.notification_id";
    public static final String FORWARD_ACTION = "forwardAction";
    /**
     * Most action names share one common prefix. ACTION_REMINDER_TV_START below is the exception:
     * it uses the plugin's own package prefix, so it must not be rebuilt from the shared prefix.
     */
    public static final String ACTION_INITIALIZE_PLUGIN_DEVICE = "com.misalor.nuts.action.INITIALIZE_PLUGIN_DEVICE";
    public static final String ACTION_REGISTER_PRODUCT = "com.misalor.nuts.action.REGISTER_PRODUCT";
    public static final String ACTION_UNREGISTER_PRODUCT = "com.misalor.nuts.action.UNREGISTER_PRODUCT";
    public static final String ACTION_UPDATE_PRODUCT_NICK_NAME = "com.misalor.nuts.action.UPDATE_PRODUCT_NICK_NAME";
    public static final String ACTION_RESPONSE_UNREGISTER_PRODUCT = "com.misalor.nuts.action.RESPONSE_UNREGISTER_PRODUCT";
    public static final String ACTION_RESPONSE_UPDATE_PRODUCT_NICK_NAME = "com.misalor.nuts.action.RESPONSE_UPDATE_PRODUCT_NICK_NAME";
    public static final String ACTION_BOOT_COMPLETED = "com.misalor.nuts.action.BOOT_COMPLETED";
    public static final String ACTION_UPDATE_TV_AUTO_CONNECT_SETTING = "com.misalor.nuts.action.UPDATE_TV_AUTO_CONNECT_SETTING";
    public static final String ACTION_REMINDER_START = "com.misalor.nuts.action.REMINDER_START";
    public static final String ACTION_REMINDER_TV_START = "com.lge.conv.thingstv.action.REMINDER_TV_START";
    public static final String ACTION_NOTIFY_CONTROLLER_SETTING_CHANGED = "com.misalor.nuts.action.NOTIFY_CONTROLLER_SETTING_CHANGED";
    public static final String ACTION_UPDATE_REGISTERED_PRODUCTS = "com.misalor.nuts.action.UPDATE_REGISTERED_PRODUCTS";
    public static final String ACTION_INITIALIZATION_COMPLETED = "com.misalor.nuts.action.INITIALIZATION_COMPLETED";
    public static final String ACTION_ONGOING_CONTROLLER_REGISTER_JOB_SCHEDULER = "com.misalor.nuts.action.REGISTER_ONGOING_CONTROLLER_JOB";
    public static final String ACTION_ONGOING_CONTROLLER_NOTIFICATION = "com.misalor.nuts.action.ONGOING_CONTROLLER_NOTIFICATION";
    public static final String ACTION_GET_AUTO_DISCOVERY_SETTING = "com.misalor.nuts.action.GET_AUTO_DISCOVERY_SETTING";
    public static final String ACTION_RESPONSE_GET_AUTO_DISCOVERY_SETTING = "com.misalor.nuts.action.RESPONSE_GET_AUTO_DISCOVERY_SETTING";
    public static final String ACTION_SET_AUTO_DISCOVERY_SETTING = "com.misalor.nuts.action.SET_AUTO_DISCOVERY_SETTING";
    public static final String ACTION_NOTIFY_LANGUAGE_CHANGED = "com.misalor.nuts.action.NOTIFY_LANGUAGE_CHANGED";
    public static final String EXTRA_ACTION_STOP = "stop";
    public static final String EXTRA_ACTION_CANCEL = "cancel";
    public static final String EXTRA_ACTION_NOTIFY = "notify";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_PLUGIN_PACKAGE_NAME = "pluginPackageName";
    /**
     * METHOD_GET_PLUGIN_CONTEXT and CLASS_STQAPPLICATION are resolved by reflection in
     * PluginReceiver.getPluginContext as a public static method taking (Context, String). If
     * either name stops resolving, that lookup throws and the receiver falls back to its own
     * context.
     */
    public static final String METHOD_GET_PLUGIN_CONTEXT = "getPluginContext";
    public static final String CLASS_STQAPPLICATION = "com.misalor.nuts.STQApplication";
    public static final String EXTRA_NICK_NAME = "nickName";
    public static final String EXTRA_CALLBACK_REASON = "callbackReason";
    public static final String EXTRA_CALLBACK_RESULT = "callbackResult";
    public static final String EXTRA_AUTO_DISCOVERY_VALUE = "autoDiscoveryValue";
    public static final String ACTION_STOP_FOREGROUND = "com.misalor.nuts.action.STOP_FOREGROUND";
    public static final String EXTRA_COUNTRY = "country";
    public static final String EXTRA_LANGUAGE = "language";
    public static final String EXTRA_PERMISSION_REQUESTS = "com.misalor.nuts.EXTRA_PERMISSION_REQUESTS";
    public static final String EXTRA_GRANTED_PERMISSIONS = "com.misalor.nuts.EXTRA_GRANTED_PERMISSIONS";
    public static final String EXTRA_DENIED_PERMISSIONS = "com.misalor.nuts.EXTRA_DENIED_PERMISSIONS";
    public static final String EXTRA_TARGET_ACTIVITY = "com.misalor.nuts.extra.EXTRA_TARGET_ACTIVITY";
    /**
     * DEVICE_ID and the notification keys below use snake_case, while most extras above use
     * camelCase, so senders must copy each key's exact spelling and case.
     */
    public static final String DEVICE_ID = "device_id";

    public static final String EXTRA_CONTROLLER_NOTIFICATION = "controller_notification";
    public static final String EXTRA_FOREGROUND_NOTIFICATION = "foreground_notification";
    public static final String EXTRA_FOREGROUND_NOTIFICATION_ID = "notification_id";
    public static final String EXTRA_FOREGROUND_NOTIFICATION_ACTION = "notification_action";
    public static final String EXTRA_FOREGROUND_NOTIFICATION_COUNT = "notification_count";

    public static final String EXTRA_IS_CONNECTING = "IsConnecting";
    public static final String EXTRA_TV_AUTO_CONNECT = "tvAutoConnect";
    /**
     * GET_AUTO_DISCOVERY is the only int here; every other constant is a String used as a name or
     * key.
     */
    public static final int GET_AUTO_DISCOVERY = 2;

    public static final String EXTRA_CONNECTION_STATUS = "connectionStatus";
    /**
     * Keys for connection, message code, service type, power and mute state. Each must match,
     * including case, the key that the reader of the intent looks up.
     */
    public static final String EXTRA_MSG_WHAT = "msgWhat";
    public static final String EXTRA_SERVICE_TYPE = "serviceType";
    public static final String EXTRA_POWER_STATUS = "powerStatus";
    public static final String EXTRA_MUTE_STATUS = "muteStatus";
}
