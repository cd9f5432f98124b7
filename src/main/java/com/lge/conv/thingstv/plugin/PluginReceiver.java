/*
 * Filters incoming broadcasts so that subclasses handle them only in the application's main
 * process, the one whose process name equals the package name. It hands them a context obtained
 * from the host application by reflection, or the receiver's own context if that lookup fails.
 */
package com.lge.conv.thingstv.plugin;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

public abstract class PluginReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : manager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    String currentProcName = appProcess.processName;
                    if (context.getPackageName().equals(currentProcName)) {
                        onReceiveIntent(getPluginContext(context), intent);
                    }
                    // The loop stops at the entry for this pid whether or not its name matched, so
                    // a broadcast delivered to a secondary process is dropped without being
                    // handled.
                    return;
                }
            }
        }
    }

    public abstract void onReceiveIntent(Context context, Intent intent);

    /**
     * Calls a static method on the host class with the context and the package string. Any
     * reflection failure, including a missing class or method, is printed and the original context
     * is used instead.
     */
    private Context getPluginContext(Context context) {
        Context pluginContext = null;
        try {
            Class<?> clazz = Class.forName(PluginInterfaceConstants.CLASS_STQAPPLICATION);
            Class[] methodParamClass = {Context.class, String.class};
            Object[] methodParamObject = {context, "com.lge.conv.thingstv"};
            Method m = clazz.getMethod(PluginInterfaceConstants.METHOD_GET_PLUGIN_CONTEXT, methodParamClass);
            pluginContext = (Context) m.invoke(null, methodParamObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (pluginContext != null ? pluginContext : context);
    }
}
