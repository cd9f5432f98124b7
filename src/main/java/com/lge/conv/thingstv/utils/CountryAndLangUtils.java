/*
 * Static helpers for locale strings: they swap separators, cut a tag down to its language, look up
 * a flag drawable by country code, and pull the initial consonants out of Hangul text.
 */
package com.lge.conv.thingstv.utils;

import android.content.Context;

import java.util.Locale;

public class CountryAndLangUtils {
    public static final String PREF_NOTI_TOAST = "countryLangDescription";

    public static String modifyLanguageCode(String languageCode) {
        return languageCode.replace('_', '-');
    }

    public static String getChosung(String title) {
        String[] chosungList = {"ㄱ", "ㄲ", "ㄴ", "ㄷ", "ㄸ", "ㄹ", "ㅁ", "ㅂ", "ㅃ", "ㅅ", "ㅆ", "ㅇ", "ㅈ", "ㅉ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ"};
        StringBuilder resultBuffer = new StringBuilder();

        for (char character : title.toCharArray()){
            if (character >= 0xAC00 && character <= 0xD7A3) {
                // Taking away the remainder and then dividing by 28 and by 21 equals offset / 588.
                // For '한' (0xD55C) the offset is 10588, which gives index 18, ㅎ.
                int cho = ((character - 0xAC00) - (character - 0xAC00) % 28) / 28 / 21;
                resultBuffer.append(chosungList[cho]);
            }
        }

        return resultBuffer.toString();
    }

    public static int getCountryFlagImgId(Context context, String countryCode) {
        // Locale.US keeps the lowercasing independent of the device locale, and getIdentifier
        // returns 0 when no drawable has that name.
        String flagImgName = String.format("home_select_img_%s", countryCode.toLowerCase(Locale.US));
        return context.getResources().getIdentifier(flagImgName, "drawable",  context.getPackageName());
    }

    public static String toLangOnly(String lang) {
        // 'en_US' gives 'en', and a string with no separator comes back whole; when both
        // separators appear, the later one wins.
        int indexOfSep = Math.max(lang.indexOf("-"), lang.indexOf("_"));
        if (indexOfSep == -1) indexOfSep = lang.length();
        return lang.substring(0,  indexOfSep);
    }
}
