/*
 * Checks the string table and the culture override. The first test scans every .java file under
 * src/main/java for literal keys passed to GetLocalizedString or GetLocalizedStringNamedParms and
 * collects each key whose lookup falls back to the key itself, along with the numbered SNMPv3 enum
 * keys. The second test switches OverrideCultureName between de-DE and en-US and reads the
 * calendar's first day, the day names and the clock form after each switch. OverrideCultureName
 * changes static state, so en-US, set last, stays in force for the rest of the JVM.
 */
package Obsidian.PowerAssist.Localization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Obsidian.PowerAssist.Controllers.ScheduledShutdownController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every text comes from the one English string table; OverrideCultureName sets the locale. */
public class LocalizerHelperTest {

    @Test
    public void everyKeyTheCodeUsesHasAnEnglishText() throws IOException {
        // The pattern captures the first argument only when it is a quoted literal followed by a
        // comma or a closing parenthesis. For example, GetLocalizedString("Errors.MinimumLength")
        // yields Errors.MinimumLength. Keys held in variables or built by concatenation are not
        // matched.
        Pattern call = Pattern.compile("GetLocalizedString(?:NamedParms)?\\(\\s*\"([^\"]+)\"\\s*[,)]");
        List<String> missing = new ArrayList<>();
        try (Stream<Path> sources = Files.walk(Paths.get("src/main/java"))) {
            for (Path source : (Iterable<Path>) sources.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher matcher = call.matcher(Files.readString(source));
                while (matcher.find()) {
                    // GetLocalizedString returns the key itself when the bundle has no entry for
                    // it, so a result equal to the key marks a missing text.
                    if (LocalizerHelper.GetLocalizedString(matcher.group(1)).equals(matcher.group(1))) {
                        missing.add(matcher.group(1));
                    }
                }
            }
        }
        // Keys 1 to 6 of both SNMPv3 enums, such as Enums.Snmpv3AuthenticationTypes.3, are listed
        // here by number because the scan above finds only literal keys.
        for (int ct = 1; ct <= 6; ct++) {
            for (String key : List.of("Enums.Snmpv3AuthenticationTypes." + ct, "Enums.Snmpv3PrivacyTypes." + ct)) {
                if (LocalizerHelper.GetLocalizedString(key).equals(key)) {
                    missing.add(key);
                }
            }
        }
        // Comparing with an empty list makes a failure print every missing key at once.
        assertEquals(List.of(), missing);
        // The text must carry a {length} placeholder; replacing it with 8 must give the whole
        // sentence.
        assertEquals("Must be at least 8 characters", LocalizerHelper.GetLocalizedString("Errors.MinimumLength").replace("{length}", "8"));
        assertEquals("UPS 02", LocalizerHelper.GetLocalizedStringNamedParms("ViewModelResources.UpsData.DisplayName", "upsIndex", "02"));
    }

    @Test
    public void cultureOverrideSetsDayNamesFirstDayAndClock() {
        // de-DE gives a week from Monday, German day names and the 24-hour clock that
        // ScheduledShutdownController derives from the locale.
        LocalizerHelper.OverrideCultureName("de-DE");
        assertEquals(Calendar.MONDAY, LocalizerHelper.currentCalendar.getFirstDayOfWeek());
        assertEquals("Montag", DateFormatSymbols.getInstance(LocalizerHelper.getCurrentLocale()).getWeekdays()[Calendar.MONDAY]);
        assertTrue(ScheduledShutdownController.is24HourLocale());

        // Switching back checks that each call replaces the calendar rather than only the first
        // one.
        LocalizerHelper.OverrideCultureName("en-US");
        assertEquals(Calendar.SUNDAY, LocalizerHelper.currentCalendar.getFirstDayOfWeek());
        assertEquals("Monday", DateFormatSymbols.getInstance(LocalizerHelper.getCurrentLocale()).getWeekdays()[Calendar.MONDAY]);
        assertFalse(ScheduledShutdownController.is24HourLocale());
    }
}
