/*
 * Ties a language label to its Locale and the languageHttp string.
 */
package com.tb.library_base.bean;

import java.util.Locale;

public class LanguageBean {
    public String language;
    public String languageHttp;
    public Locale locale;

    /**
     * The argument order differs from the field order: locale comes second and languageHttp last.
     */
    public LanguageBean(String language, Locale locale, String languageHttp) {
        this.language = language;
        this.locale = locale;
        this.languageHttp = languageHttp;
    }
}
