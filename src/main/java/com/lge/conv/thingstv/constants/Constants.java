/*
 * Holds toolbar layout values and turns integer type codes into content URIs. The URIs point at a
 * provider whose authority comes from the running app's package name, so each app that includes
 * this code resolves its own provider.
 */
package com.lge.conv.thingstv.constants;

import android.content.Context;
import android.net.Uri;

public class Constants {
    private static final String TAG = Constants.class.getSimpleName();

    public static final int TOOLBAR_CONTENT_INSET_START = 13;
    public static final int TOOLBAR_MARGIN_END = 14;

    public static final int TOOLBAR_ELEVATION = 3;

    /**
     * These are the type codes that getUri accepts, numbered 0 to 9 with no gaps; any other value
     * makes getUri return null.
     */
    public static final int TYPE_REMINDER_URI = 0;
    public static final int TYPE_USER_ACCOUNT_URI = 1;
    public static final int TYPE_USER_URI = 2;
    public static final int TYPE_LAST_USER_URI = 3;
    public static final int TYPE_LOCALE_URI = 4;
    public static final int TYPE_NATIVE_COMMON_URI = 5;
    public static final int TYPE_NATIVE_COMMONS_URI = 6;
    public static final int TYPE_PRODUCT = 7;
    public static final int TYPE_PRODUCTS = 8;
    public static final int TYPE_PRODUCTS_BY_ALIAS = 9;

    /***
     * get uri
     *
     * @param context Context
     * @param type    uri type
     * @return Uri     uri, or null for an unknown type
     */
    public static Uri getUri(Context context, int type) {
        Uri result = null;

        // The authority is rebuilt on every call from the application's package, so a package
        // named pkg gives pkg.provider.thinq.
        String PROVIDER_AUTHORITY = context.getApplicationContext().getPackageName() + ".provider.thinq";

        switch (type) {
            case TYPE_REMINDER_URI:
                result = Uri.parse("content://" + PROVIDER_AUTHORITY + "/reminder");
                break;
            case TYPE_USER_ACCOUNT_URI:
                result = Uri.parse("content://" + PROVIDER_AUTHORITY + "/user_account");
                break;
            case TYPE_USER_URI:
                result = Uri.parse("content://" + PROVIDER_AUTHORITY + "/user");
                break;
            case TYPE_LAST_USER_URI:
                result = Uri.parse("content://" + PROVIDER_AUTHORITY + "/last_user");
                break;
            case TYPE_LOCALE_URI:
                result = Uri.parse("content://" + PROVIDER_AUTHORITY + "/locale");
                break;
            case TYPE_NATIVE_COMMON_URI:
                result = Uri.parse("content://" + PROVIDER_AUTHORITY + "/nativeCommon");
                break;
            case TYPE_NATIVE_COMMONS_URI:
                result = Uri.parse("content://" + PROVIDER_AUTHORITY + "/nativeCommons");
                break;
            case TYPE_PRODUCT:
                result = Uri.parse("content://" + PROVIDER_AUTHORITY + "/product");
                break;
            case TYPE_PRODUCTS:
                result = Uri.parse("content://" + PROVIDER_AUTHORITY + "/products");
                break;
            case TYPE_PRODUCTS_BY_ALIAS:
                result = Uri.parse("content://" + PROVIDER_AUTHORITY + "/products_by_alias");
                break;
            // An unknown code leaves result null, so callers must check for null before passing
            // the Uri on.
            default:
                break;
        }

        return result;
    }
}
