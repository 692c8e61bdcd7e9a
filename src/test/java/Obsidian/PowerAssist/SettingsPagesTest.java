/*
 * Drives the settings pages of one program started in en-US, where the week starts on Sunday and
 * the clock has 12 hours. Each test changes controls on a page and waits for the settings file to
 * hold the values. Several tests then edit the file from outside and wait for the controls to show
 * the reloaded values. The three notification tests carry @Order, so they run first and in
 * sequence: the second and third reuse the server, sender and recipients the first saves. Quiet
 * runs after every test, so a delayed save from one test cannot land in the next.
 */
package Obsidian.PowerAssist;

import static Obsidian.PowerAssist.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Obsidian.PowerAssist.Controllers.MainWindowController;
import Obsidian.PowerAssist.Controllers.NotificationSettingsController;
import Obsidian.PowerAssist.RSA.UpsRsa;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The settings pages in en-US (week from Sunday, 12-hour clock): scheduled shutdown, shutdown conditions, notification settings, test e-mail. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class SettingsPagesTest {

    static MainWindowController Window;

    @BeforeAll
    static void Start() throws Exception {
        StartProgramInCulture(State(Ups("A", "UPS-1500", true)), "en-US");
        Window = Main.MainWindowController;
    }

    /** Waits out the settings reload that follows each save (2 s later) and the saves that reload sets off on the pages. */
    @AfterEach
    void Quiet() throws Exception {
        // The loop ends only after a whole 4-second wait in which the file's modified time did not
        // change, so each further save restarts the wait.
        FileTime saved;
        do {
            saved = Files.getLastModifiedTime(ConfigFile);
            Thread.sleep(4000);
        } while (!saved.equals(Files.getLastModifiedTime(ConfigFile)));
    }

    /** The day's block of the settings file. */
    static String Day(String config, String day) {
        // The trailing '<' makes the match cover the whole day name. The block runs from that
        // day's DayOfWeek element to the end of its DayOfWeekScheduleConfigItem. A day that is
        // absent gives "".
        int start = config.indexOf("<DayOfWeek>" + day + "<");
        return start < 0 ? "" : config.substring(start, config.indexOf("</DayOfWeekScheduleConfigItem>", start));
    }

    /** The text the control shows on screen. */
    static String Shown(Node control) {
        // Joins the skin's Text nodes, so it reads what is drawn rather than the control's value;
        // for example, the button cell of an hour box.
        return control.lookupAll(".text").stream().map(text -> ((Text) text).getText()).collect(Collectors.joining());
    }

    static Node ShowShutdownConditions() throws Exception {
        // The Settings button opens a context menu; firing its first item opens the shutdown
        // conditions page, and the menu is then hidden.
        Click(Window.btnSettings);
        OnFx(() -> javafx.stage.Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing())
                .map(w -> (ContextMenu) w).toList().forEach(menu -> { menu.getItems().get(0).fire(); menu.hide(); }));
        return Window.settingsShutdownConditionsViewStackPane;
    }

    static Node ShowNotificationSettings() throws Exception {
        Click(Window.btnNotificationSettings);
        return Window.notificationSettingsViewStackPane;
    }

    @Test
    public void scheduledShutdownIsSavedAndShownAgainWhenTheSettingsLoad() throws Exception {
        Click(Window.btnScheduledShutdown);
        Node page = Window.scheduledShutdownViewStackPane;
        ComboBox<Integer> hours = Find(page, "cmbDay1Hours");
        ComboBox<String> minutes = Find(page, "cmbDay1Minutes");
        CheckBox weekly = Find(page, "chkDay1WeeklyEnabled");
        Text amPm = Find(page, "lnkDay1AmPm");
        // In en-US row 0 is Sunday, so row 1 is Monday.
        assertEquals("Monday", OnFx(((Text) Find(page, "lblDay1"))::getText));

        // Clicking the disabled pane enables the day.
        Click(Find(page, "paneDay1Disabled"));
        OnFx(() -> { weekly.setSelected(true); hours.getSelectionModel().select(Integer.valueOf(9)); minutes.getSelectionModel().select("30"); });
        // Picking 9 and 30 and then clicking the AM/PM link moves the time to PM, which is saved
        // on the 24-hour clock as 9 + 12 = 21.
        Click(amPm);
        WaitFor(() -> Day(Config(), "Monday").matches("(?s).*<Enabled>true</Enabled>\\s*<RepeatEnabled>true</RepeatEnabled>\\s*<Hours>21</Hours>\\s*<Minutes>30<.*"));
        assertEquals("PM", OnFx(amPm::getText));

        // Waits out the saves and the reload above, so the edit below is not overwritten.
        Quiet();
        System.gc();
        // Only Monday's block changes, from 21 to 8; the page must show 8 AM, with the minutes and
        // the weekly box as they were saved.
        Files.writeString(ConfigFile, Config().replace(Day(Config(), "Monday"), Day(Config(), "Monday").replace("<Hours>21<", "<Hours>8<")));
        WaitFor(() -> "8".equals(Shown(hours)) && "AM".equals(amPm.getText()) && "30".equals(minutes.getValue()) && weekly.isSelected());
    }

    @Test
    public void twelveHourClockShowsMidnightAndNoonAsTwelveAndAmPmMovesTwelveHours() throws Exception {
        Click(Window.btnScheduledShutdown);
        Node page = Window.scheduledShutdownViewStackPane;
        ComboBox<Integer> hours = Find(page, "cmbDay2Hours");
        Text amPm = Find(page, "lnkDay2AmPm");
        // The 12-hour box lists 12 first, standing for the hour after midnight or after noon,
        // followed by 1 to 11.
        assertEquals(List.of(12, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11), OnFx(() -> List.copyOf(hours.getItems())));
        // A day with no saved time is hour 0, which shows as 12 AM.
        assertTrue(OnFx(() -> hours.getValue() == 12 && "AM".equals(amPm.getText())));

        Locale system = Locale.getDefault();
        // For the click below only, the JVM default locale is changed: the AM/PM text must still
        // come from the settings' en-US, and the default is restored in finally.
        Locale.setDefault(Locale.KOREA);   // a system locale other than the settings' en-US: the designator still follows the settings
        try {
            Click(amPm);
            // 12 AM plus 12 hours is 12 PM, stored as 12.
            WaitFor(() -> Day(Config(), "Tuesday").contains("<Hours>12<") && "PM".equals(amPm.getText()));
        } finally {
            Locale.setDefault(system);
        }
        // 1 PM is stored as 13.
        OnFx(() -> hours.getSelectionModel().select(Integer.valueOf(1)));
        WaitFor(() -> Day(Config(), "Tuesday").contains("<Hours>13<"));
        // Switching back to AM moves 13 down to 1.
        Click(amPm);
        WaitFor(() -> Day(Config(), "Tuesday").contains("<Hours>1<") && "AM".equals(amPm.getText()));
        // 12 AM is midnight, stored as 0.
        OnFx(() -> hours.getSelectionModel().select(Integer.valueOf(12)));
        WaitFor(() -> Day(Config(), "Tuesday").contains("<Hours>0<"));
    }

    @Test
    public void shutdownConditionsAreSavedAndAnyOrAllNeedsSeveralUpses() throws Exception {
        Node page = ShowShutdownConditions();
        RadioButton any = Find(page, "radioShutdownIfAnyUpsLosesPower");
        RadioButton all = Find(page, "radioShutdownIfAllUpsLosesPower");
        // With only one UPS, the any-UPS and all-UPS choices are disabled.
        assertTrue(OnFx(() -> page.isVisible() && any.isDisabled() && all.isDisabled()));

        WriteState(State(Ups("A", "UPS-1500", true), Ups("B", "UPS-3000", true)));
        // Waits until the service reports more than one UPS before the page can enable those
        // choices.
        WaitFor(() -> Main.getMonitoringServerClient().ShutdownConfig().multipleUpses);
        // Choosing battery capacity with 35 percent must save both the type and the percentage.
        OnFx(() -> { ((RadioButton) page.lookup("#radioBatteryCapacity")).fire(); ((Spinner<Integer>) page.lookup("#spinBatteryCapacity")).getValueFactory().setValue(35); });
        WaitFor(() -> Config().contains("<ShutdownType>BatteryCapacity<") && Config().contains("<BatteryCapacityPercent>35<"));
        WaitFor(() -> !any.isDisabled() && !all.isDisabled());
        OnFx(all::fire);
        WaitFor(() -> Config().contains("<ShutdownIfAllUpsLosesPower>true<"));
    }

    @Test
    public void scriptedShutdownFileIsCheckedByTheService() throws Exception {
        Node page = ShowShutdownConditions();
        // The path typed here is checked, and errors are shown in the label below.
        TextField file = Find(page, "txtScriptedShutdownFileName");
        Label error = Find(page, "lblScriptedShutdownFileNameErrorMessage");
        Path script = Files.writeString(Files.createTempFile("shutdown", ".sh"), "echo");
        OnFx(() -> { file.setText(""); ((CheckBox) page.lookup("#chkEnableScriptedShutdown")).setSelected(true); });
        // Enabling scripted shutdown with an empty path gives the required-file message.
        WaitFor(() -> "A script file is required".equals(error.getText()));
        // Each path in turn: a name that does not exist, a folder, which cannot be read as a
        // script, and the real script, which clears the message.
        for (String[] pathAndError : new String[][] {{script + ".missing", "The script file was not found"},
                {script.getParent().toString(), "The script file cannot be read"}, {script.toString(), ""}}) {
            OnFx(() -> file.setText(pathAndError[0]));
            WaitFor(() -> pathAndError[1].equals(error.getText()));
        }
        WaitFor(() -> Config().contains("<ScriptedShutdownFilePath>" + script + "<") && Config().contains("<EnableScriptedShutdown>true<"));
        // Changing the saved path in the file to one that does not exist must bring the not-found
        // message back after the reload.
        Files.writeString(ConfigFile, Config().replace(script + "<", script + ".gone<"));
        WaitFor(() -> "The script file was not found".equals(Shown(error)));
    }

    @Test
    @Order(1)
    public void notificationSettingsAreSavedWithRecipientsAddedAndRemoved() throws Exception {
        Node page = ShowNotificationSettings();
        TextField sender = Find(page, "txtSenderEmail");
        TextField newAddress = Find(page, "txtNewEmailAddress");
        Text add = Find(page, "btnAddNewEmailAddress");
        Spinner<Integer> port = Find(page, "spinCustomPort");
        ComboBox<Integer> delay = Find(page, "cmbDelayEmailSeconds");
        // Sets the server, TLS, custom port 2600, the sender, the on-battery alert, a 15-second
        // delay and an incomplete recipient in a single FX task.
        OnFx(() -> {
            ((TextField) page.lookup("#txtSmtpServer")).setText("127.0.0.1");
            ((RadioButton) page.lookup("#radioTLS")).fire();
            ((RadioButton) page.lookup("#radioUseCustomPort")).fire();
            port.getValueFactory().setValue(2600);
            ((TextField) page.lookup("#txtSenderName")).setText("UPS Box");
            sender.setText("ups@box");
            ((CheckBox) page.lookup("#chkUpsOnBattery")).fire();
            delay.getSelectionModel().select(Integer.valueOf(15));
            newAddress.setText("admin@");
        });
        // admin@ fails the address check for both the sender and the new recipient, and the add
        // link stays disabled.
        WaitFor(() -> "Invalid e-mail address".equals(((Label) page.lookup("#lblSenderEmailError")).getText())
                && "Invalid e-mail address".equals(((Label) page.lookup("#lblNewEmailAddressError")).getText()) && add.isDisabled());
        OnFx(() -> sender.setText("ups@box.example.com"));
        // Turns authentication on; the account and password are filled in next.
        Click(Find(page, "paneUseAuthenticationDisabled"));
        OnFx(() -> { ((TextField) page.lookup("#txtAccount")).setText("mailer"); ((TextField) page.lookup("#txtPassword")).setText("s3cret"); });
        WaitFor(() -> Config().contains("<AuthenticationAccount>mailer<") && Config().contains("<SenderEmail>ups@box.example.com<"));
        // Adds three recipients one at a time through the add link.
        for (String address : List.of("admin@example.com", "ops@example.com", "old@example.com")) {
            OnFx(() -> newAddress.setText(address));
            Click(add);
        }

        String config = Config();
        for (String saved : List.of("<SmtpServer>127.0.0.1<", "<SmtpConnectionType>TLS<", "<UseStandardSmtpPort>false<", "<Port>2600<",
                "<SenderName>UPS Box<", "<UseAuthentication>true<", "<EnableEmailAlertUpsOnBattery>true<", "<DelayInSecondsBeforeSendingEmail>15<",
                "<string>admin@example.com<", "<string>ops@example.com<", "<string>old@example.com<")) {
            assertTrue(config.contains(saved), saved);
        }
        // The password is stored encrypted; the text between its tags must decrypt to what was
        // typed.
        String password = config.split("<AuthenticationPassword>")[1].split("<")[0];
        assertNotEquals("s3cret", password);
        assertEquals("s3cret", UpsRsa.Decrypt(password));

        Callable<Optional<Node>> oldCell = () -> page.lookupAll(".list-cell").stream().filter(cell -> "old@example.com".equals(((ListCell<?>) cell).getItem())).findFirst();
        WaitFor(() -> oldCell.call().isPresent());
        // The remove button inside that cell must delete only that address from the file.
        Click(Find(OnFx(oldCell).get(), "btnRemoveEmailAddress"));
        WaitFor(() -> !Config().contains("old@example.com") && Config().contains("ops@example.com") && oldCell.call().isEmpty());

        Quiet();
        System.gc();
        // Changes the port and the delay in the file; after the reload the spinner must show 2700
        // and the delay box 30.
        Files.writeString(ConfigFile, Config().replace("<Port>2600<", "<Port>2700<").replace("<DelayInSecondsBeforeSendingEmail>15<", "<DelayInSecondsBeforeSendingEmail>30<"));
        WaitFor(() -> port.getValue() == 2700 && "30".equals(Shown(delay)));
    }

    @Test
    @Order(2)
    public void sendTestEmailIsEnabledOnlyWhenTheSettingsAreComplete() throws Exception {
        Node page = ShowNotificationSettings();
        Button send = Find(page, "btnSendTestEmail");
        // The settings saved by the first ordered test make the form complete, so the send button
        // starts enabled.
        WaitFor(() -> !send.isDisabled());
        // Each field in turn is made invalid and then restored: an empty server, an empty sender
        // name, an incomplete sender address and an empty one. Send must disable and then enable
        // again each time.
        for (String[] fieldAndValue : new String[][] {{"txtSmtpServer", ""}, {"txtSenderName", ""}, {"txtSenderEmail", "ups@box"}, {"txtSenderEmail", ""}}) {
            TextField field = Find(page, fieldAndValue[0]);
            String good = OnFx(() -> field.getText());
            OnFx(() -> field.setText(fieldAndValue[1]));
            WaitFor(() -> send.isDisabled());
            OnFx(() -> field.setText(good));
            WaitFor(() -> !send.isDisabled());
        }
        TextField password = Find(page, "txtPassword");
        OnFx(() -> password.setText(""));
        WaitFor(() -> send.isDisabled());
        Click(Find(page, "paneUseAuthenticationEnabled")); // without authentication no password is needed
        WaitFor(() -> !send.isDisabled());
        // Turns authentication back on and restores the password.
        Click(Find(page, "paneUseAuthenticationDisabled"));
        OnFx(() -> password.setText("s3cret"));
        WaitFor(() -> !send.isDisabled() && Config().contains("<UseAuthentication>true<"));
    }

    @Test
    @Order(3)
    public void testEmailGoesToEveryRecipientOrShowsTheFailure() throws Exception {
        Node page = ShowNotificationSettings();
        Button send = Find(page, "btnSendTestEmail");
        Label status = Find(page, "lblSendTestEmailStatus");
        // A GreenMail SMTP server on its test port, with a user whose account name and password
        // match the saved ones.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
        smtp.setUser("mailer@example.com", "mailer", "s3cret");
        smtp.start();
        // Sets no encryption and GreenMail's port, so the test mail goes to this server.
        OnFx(() -> { ((RadioButton) page.lookup("#radioNone")).fire(); ((Spinner<Integer>) page.lookup("#spinCustomPort")).getValueFactory().setValue(smtp.getSmtp().getPort()); });
        WaitFor(() -> Config().contains("<SmtpConnectionType>None<") && Config().contains("<Port>" + smtp.getSmtp().getPort() + "<") && !send.isDisabled());

        // The status shows the sending text as soon as send is fired, in the same FX task.
        assertEquals("Sending test e-mail...", OnFx(() -> { send.fire(); return status.getText(); }));
        WaitFor(() -> "Test e-mail sent".equals(status.getText()));
        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(2, received.length);
        assertEquals("Power Assist test e-mail", received[0].getSubject());
        assertEquals("UPS Box <ups@box.example.com>", received[0].getFrom()[0].toString());
        assertEquals("[admin@example.com, ops@example.com]", Arrays.toString(received[0].getAllRecipients()));

        // With the server stopped, the send must fail and the status must show the connection
        // error.
        smtp.stop();
        OnFx(send::fire);
        WaitFor(() -> status.getText().startsWith("Test e-mail failed: Couldn't connect to host"));
    }

    @Test
    public void emailAddressCheck() {
        // The check accepts an empty address.
        assertTrue(NotificationSettingsController.emailAddressIsValid(""));
        assertTrue(NotificationSettingsController.emailAddressIsValid("first.last+ups@mail.example.co.uk"));
        // Rejected addresses: no domain, a domain with no dot, a one-letter top-level part, and a
        // space in the local part.
        for (String bad : List.of("admin@", "admin@example", "admin@example.c", "ad min@example.com")) {
            assertFalse(NotificationSettingsController.emailAddressIsValid(bad), bad);
        }
    }
}
