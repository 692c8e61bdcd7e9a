/*
 * Starts the program with OverrideCultureName set to de-DE and opens the scheduled-shutdown page.
 * Row 0 must be Monday and row 6 Sunday, and the hour box must offer 24 hours with no AM/PM link.
 * The test then changes row 0's hour and enables row 6, and checks that the settings file stores
 * those changes under Monday and Sunday. This shows that rows map to days through the locale, not
 * by position.
 */
package Obsidian.PowerAssist;

import static Obsidian.PowerAssist.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Scheduled shutdown in de-DE (OverrideCultureName): the rows follow the week from Monday, and the clock has 24 hours. */
public class ScheduledShutdownMondayFirstTest {

    @BeforeAll
    static void Start() throws Exception {
        StartProgramInCulture(State(Ups("A", "UPS-1500", true)), "de-DE");
    }

    @Test
    public void rowsStartOnMondayAndHoursAreSavedAsShown() throws Exception {
        Click(Main.MainWindowController.btnScheduledShutdown);
        Node page = Main.MainWindowController.scheduledShutdownViewStackPane;
        // Rows count from the locale's first day, so row 0 is Montag here, while the file names
        // the days Sunday through Saturday.
        assertEquals("Montag", OnFx(((Text) Find(page, "lblDay0"))::getText));
        assertEquals("Sonntag", OnFx(((Text) Find(page, "lblDay6"))::getText));
        ComboBox<Integer> hours = Find(page, "cmbDay0Hours");
        assertEquals(24, OnFx(() -> hours.getItems().size()));
        // A day with no saved time shows hour 0.
        assertEquals(0, OnFx(hours::getValue));
        assertFalse(OnFx(((Text) Find(page, "lnkDay0AmPm"))::isVisible));

        OnFx(() -> hours.getSelectionModel().select(Integer.valueOf(12)));
        Click(Find(page, "paneDay6Disabled"));
        // SettingsPagesTest.Day cuts out one day's block of the file, so each check sees only that
        // day.
        WaitFor(() -> SettingsPagesTest.Day(Config(), "Monday").contains("<Hours>12<")
                && SettingsPagesTest.Day(Config(), "Sunday").contains("<Enabled>true<")
                && SettingsPagesTest.Day(Config(), "Saturday").contains("<Enabled>false<"));
    }
}
