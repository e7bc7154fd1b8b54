/*
 * Lists, for each supported language, the feature property keys holding a place name, ordered from
 * the language-specific key to generic fallbacks. Every array ends with "name" then "_name", so a
 * language without its own entry still offers the generic keys. The getters return the shared
 * static arrays, so changing an element changes it for every caller.
 */
package com.bramerel.map.mapxusmap;

public final class NameTagKeys {
    public static final NameTagKeys instance = new NameTagKeys();

    // keys order: default, english, traditional Chinese, simplified Chinese, Japanese, Korean, Arabic, Filipino, Indonesian, Portuguese, Thai, Vietnamese
    public static final String[] defaultNameKeys = {"name", "_name"};
    /**
     * Two spellings of the English key come first, underscore form then colon form, before the
     * generic fallbacks.
     */
    public static final String[] englishNameKeys = {"name_en", "name:en", "name", "_name"};
    /**
     * Traditional Chinese tries the bare "name_zh" key first, while the simplified list checks it
     * only after its own two zh-Hans keys.
     */
    public static final String[] traditionalChineseNameKeys = {"name_zh", "name:zh-Hant", "name_zh-Hant", "name", "_name"};
    public static final String[] simplifiedChineseNameKeys = {"name_zh-Hans", "name:zh-Hans", "name_zh", "name", "_name"};
    public static final String[] japaneseNameKeys = {"name:ja", "name", "_name"};
    public static final String[] koreanNameKeys = {"name:ko", "name", "_name"};
    public static final String[] arabicNameKeys = {"name:ar", "name", "_name"};
    public static final String[] filipinoNameKeys = {"name:fil", "name", "_name"};
    public static final String[] indonesianNameKeys = {"name:id", "name", "_name"};
    public static final String[] portugueseNameKeys = {"name:pt", "name", "_name"};
    public static final String[] thaiNameKeys = {"name:th", "name", "_name"};
    public static final String[] vietnameseNameKeys = {"name:vi", "name", "_name"};

    /**
     * Each getter returns the same array instance on every call, not a copy.
     */
    public String[] getDefaultNameKeys() {
        return defaultNameKeys;
    }

    public String[] getEnglishNameKeys() {
        return englishNameKeys;
    }

    public String[] getTraditionalChineseNameKeys() {
        return traditionalChineseNameKeys;
    }

    public String[] getSimplifiedChineseNameKeys() {
        return simplifiedChineseNameKeys;
    }

    public String[] getJapaneseNameKeys() {
        return japaneseNameKeys;
    }

    public String[] getKoreanNameKeys() {
        return koreanNameKeys;
    }

    public String[] getArabicNameKeys() {
        return arabicNameKeys;
    }

    public String[] getFilipinoNameKeys() {
        return filipinoNameKeys;
    }

    public String[] getIndonesianNameKeys() {
        return indonesianNameKeys;
    }

    public String[] getPortugueseNameKeys() {
        return portugueseNameKeys;
    }

    public String[] getThaiNameKeys() {
        return thaiNameKeys;
    }

    public String[] getVietnameseNameKeys() {
        return vietnameseNameKeys;
    }
}
