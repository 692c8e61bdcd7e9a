package Obsidian.PowerAssist.Localization;

import java.util.Calendar;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 Gives the texts of the English string table (Strings.properties) and the locale used for
 day names, the first day of the week and the 12/24-hour clock.
*/
public class LocalizerHelper {

    private static final ResourceBundle _strings = ResourceBundle.getBundle("Strings", Locale.ROOT);
    private static Locale _currentLocale = Locale.getDefault(Locale.Category.FORMAT);

    public static Calendar currentCalendar = Calendar.getInstance(_currentLocale);

    public static Locale getCurrentLocale() {
        return _currentLocale;
    }

    /**
     Uses the culture named in the settings (such as en-GB or de-DE) instead of the system's.
    */
    public static void OverrideCultureName(String cultureName) {
        if (cultureName.trim().isEmpty()) {
            return;
        }
        _currentLocale = Locale.forLanguageTag(cultureName.trim().replace('_', '-'));
        currentCalendar = Calendar.getInstance(_currentLocale);
    }

    public static String GetLocalizedString(String key) {
        try {
            return _strings.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     Returns the text with its {parameterName} placeholder replaced by value.
    */
    public static String GetLocalizedStringNamedParms(String key, String parameterName, String value) {
        return GetLocalizedString(key).replace("{" + parameterName + "}", value);
    }
}
