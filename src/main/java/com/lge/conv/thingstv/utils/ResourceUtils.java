package com.lge.conv.thingstv.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ResourceUtils {

    public static Drawable getDrawable(Context context, int resource) {
        // Context.getDrawable exists from API 21 on. Earlier versions need the Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resource);
        } else {
            return context.getResources().getDrawable(resource);
        }
    }

    /**
     * 리소스의 문자열로부터 리소스 ID를 얻어옵니다.
     *
     * @param applicationContext 값을 찾을 리소스에 접근한 Context
     * @param name 찾고자 하는 리소스의 이름
     * @param defType 리소스 유형(string, layout, drawable 등등)
     */
    public static int getResourceId(Context applicationContext, String name, String defType) {
        // Searches only this app's package. Returns 0 when nothing matches both name and type.
        return applicationContext.getResources().getIdentifier(name, defType, applicationContext.getPackageName());
    }
}
