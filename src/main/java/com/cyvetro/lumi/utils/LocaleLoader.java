/*
 * Holds the app's chosen language in a lazily created shared instance that starts as English. A
 * caller picks a value with setLocale, often found from a language code through Locales.getLocale,
 * then calls setup to make it the default locale and apply it to a Resources configuration, so
 * that later resource lookups use it.
 */
package com.cyvetro.lumi.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * LocaleLoader
 *
 *
 */
public class LocaleLoader {

    private static LocaleLoader instance = null;
    public static LocaleLoader getInstance() {
        if (instance == null) {
            instance = new LocaleLoader(Locales.EN);
        }
        return instance;
    }

    public enum Locales {
        /**
         * alias is the code getLocale(String) looks up. Enum names do not always match it, e.g. JP
         * has "ja".
         */
        EN(Locale.ENGLISH,"en"),
        FR(Locale.FRENCH,"fr"),
        /**
         * Where no built-in constant is used, the locale is built from a language and a country
         * code.
         */
        ES(new Locale("es", "ES"),"es"),
        DE(Locale.GERMAN,"de"),
        JP(Locale.JAPANESE,"ja"),
        SV(new Locale("sv", "SV"),"sv"),
        IT(Locale.ITALIAN,"it"),
        ZH(Locale.SIMPLIFIED_CHINESE,"zh"),
        NL(new Locale("nl", "NL"),"nl"),
        FI(new Locale("fi", "FI"),"fi"),
        NB(new Locale("nb", "NB"),"nb"),
        DA(new Locale("da", "DA"),"da");

        public final String alias;
        public final Locale locale;

        Locales(Locale loc, String alias){
            locale = loc;
            this.alias = alias;
        }

        /**
         * The match is exact and case-sensitive. Unknown codes return null, and passing that to
         * setLocale makes getAlias and setup throw.
         */
        public static Locales getLocale(String alias){

            for (Locales loc : Locales.values()) {
                if(loc.alias.equals(alias))
                    return loc;
            }

            return null;
        }
    }

    /**
     * Never null after construction, since the constructor sets English; it can become null only
     * through setLocale.
     */
    private Locales selectedLocale;

    private LocaleLoader(Locales locale) {
        setLocale(locale);
    }

    public void setLocale(Locales locale) {
        selectedLocale = locale;
    }

    public Locales getLocale() {
        return selectedLocale;
    }

    public String getAlias() {
        return selectedLocale.alias;
    }

    public void setup(Resources res, Context context){
        // Locale.setDefault changes the process-wide default, so formatting elsewhere follows the
        // chosen language as well.
        Locale.setDefault(selectedLocale.locale);
        Configuration conf = res.getConfiguration();
        conf.locale = selectedLocale.locale;

        // updateConfiguration pushes the changed locale into res; resources resolved afterwards
        // use it.
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

}
