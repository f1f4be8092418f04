package com.galvivo.core.configuration

/**
 * Hive support language
 */
enum class HiveLanguage(val value: String) {
    /**
     * Arabian language
     */
    LanguageAR("ar"),

    /**
     * German language
     */
    LanguageDE("de"),

    /**
     * English language
     */
    LanguageEN("en"),

    /**
     * Spanish language
     */
    LanguageES("es"),

    /**
     * French language
     */
    LanguageFR("fr"),

    /**
     * Indonesian language
     */
    LanguageIN("in"),

    /**
     * Italian language
     */
    LanguageIT("it"),

    /**
     * Japanese language
     */
    LanguageJA("ja"),

    /**
     * Korean language
     */
    LanguageKO("ko"),

    /**
     * Portuguese language
     */
    LanguagePT("pt"),

    /**
     * Russian language
     */
    LanguageRU("ru"),

    /**
     * Thai language
     */
    LanguageTH("th"),

    /**
     * Tagalog language
     */
    LanguageTL("tl"),

    /**
     * Turkish language
     */
    LanguageTR("tr"),

    /**
     * Vietnamese language
     */
    LanguageVI("vi"),

    /**
     * Simplified Chinese language
     */
    LanguageZHS("zh-hans"),

    /**
     * Traditional Chinese language
     */
    LanguageZHT("zh-hant");

    companion object {
        /**
         * Exact, case-sensitive match on value, so "EN" or "zh-Hans" falls back to LanguageEN
         * instead of throwing. Indonesian matches only "in"; "id" also yields English.
         */
        fun getEnum(value: String): HiveLanguage {
            for (supportLanguage in values()) {
                if (supportLanguage.value == value) {
                    return supportLanguage
                }
            }
            return LanguageEN
        }
    }
}
