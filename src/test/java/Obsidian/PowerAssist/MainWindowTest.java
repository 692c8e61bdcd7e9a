/*
 * Drives one running program through its main window, with the service fed from the state file.
 * @BeforeAll starts the program with one UPS on AC power. Each test then rewrites the state, often
 * through ShowHomeWith, and uses WaitFor until the labels, panels, pop-ups or settings file
 * change. All tests share the one window and its settings file, so many of them begin by writing
 * the state they read. The pop-up test also publishes directly to the eventing MQTT port.
 */
package Obsidian.PowerAssist;

import static Obsidian.PowerAssist.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Obsidian.PowerAssist.Controllers.MainWindowController;
import Obsidian.PowerAssist.Eventing.PowerAssistEventClient;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

import javafx.embed.swing.SwingFXUtils;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Popup;
import javafx.stage.StageStyle;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The window, Home with one and two UPSes, maintenance mode, Logs, pop-ups, About, settings sync. */
public class MainWindowTest {

    /**
     * The controller of the window the program opened, kept so tests can reach its buttons and
     * page panes.
     */
    static MainWindowController Window;
    /**
     * One event-log entry and one data-log entry in the JSON form the state file takes; the Logs
     * test files them under UPS id A.
     */
    static final String EventLog = "{\"severity\":\"Warning\",\"message\":\"UPS on battery power.\",\"timeStamp\":\"2026-12-10T10:02:15\"}";
    static final String DataLog = "{\"reading\":\"120\",\"readingType\":\"Output voltage\",\"unitType\":\"V\","
            + "\"initialReadingTimestamp\":\"2026-12-10T09:30:00\",\"latestReadingTimestamp\":\"2026-12-10T09:35:00\"}";

    @BeforeAll
    static void Start() throws Exception {
        StartProgram(State(Ups("A", "UPS-1500", true)));
        Window = Main.MainWindowController;
    }

    /**
     * Reads the text of a Label or a Text on the FX thread; any other node type fails with
     * ClassCastException.
     */
    static String TextOf(Node page, String id) throws Exception {
        Node node = Find(page, id);
        return OnFx(() -> node instanceof Label ? ((Label) node).getText() : ((Text) node).getText());
    }

    /**
     * Writes the new state and then shows the Home page; callers wait for the values, because they
     * arrive after the click.
     */
    static void ShowHomeWith(String state) throws Exception {
        WriteState(state);
        Click(Window.btnHome);
    }

    @Test
    public void windowOpensWithModeLabelDragsAndMinimises() throws Exception {
        // The window is undecorated, so moving and minimising go through the program's own
        // handlers, which are tested below.
        assertEquals(StageStyle.UNDECORATED, Main.Stage.getStyle());
        assertEquals("Power Assist", Main.Stage.getTitle());
        assertEquals(9, Main.Stage.getIcons().size());
        // The default settings are USB mode, so only the USB mode box is shown.
        assertTrue(OnFx(() -> Window.hboxUsbMode.isVisible() && !Window.hboxSnmpMode.isVisible() && !Window.hboxClientMode.isVisible()));
        assertEquals("USB mode", OnFx(() -> Window.lblUsbMode.getText()));

        double x = OnFx(() -> Main.Stage.getX());
        double y = OnFx(() -> Main.Stage.getY());
        Node root = OnFx(() -> Main.Stage.getScene().getRoot());
        // A press at (10,10) followed by a drag to (60,40) moves the mouse 50 pixels right on
        // screen, so the stage must move from x to x + 50.
        OnFx(() -> Event.fireEvent(root, new MouseEvent(MouseEvent.MOUSE_PRESSED, 10, 10, x + 10, y + 10, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null)));
        OnFx(() -> Event.fireEvent(root, new MouseEvent(MouseEvent.MOUSE_DRAGGED, 60, 40, x + 60, y + 40, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null)));
        assertEquals(x + 50, OnFx(() -> Main.Stage.getX()));

        Click(Find(root, "btnMinimize"));
        assertTrue(OnFx(() -> Main.Stage.isIconified()));
        // Restores the window so the later tests in this class find it shown.
        OnFx(() -> Main.Stage.setIconified(false));
    }

    @Test
    public void homeShowsTheUpsDataOrUnableToCommunicate() throws Exception {
        ShowHomeWith(State(Ups("A", "UPS-1500", true)));
        Node home = Window.homeViewStackPane;
        // Waits for the model label first, because it fills only once data arrives; the other
        // labels are read after it.
        WaitFor(() -> "UPS-1500".equals(((Label) home.lookup("#lblModelValue")).getText()));
        assertEquals("SN-A", TextOf(home, "lblSerialNumberValue"));
        assertEquals("Normal", TextOf(home, "lblUpsStatusValue"));
        assertEquals("Fully charged", TextOf(home, "lblBatteryStatusValue"));
        assertEquals("AC power", TextOf(home, "lblPowerSourceValue"));
        assertEquals("87%", TextOf(home, "lblBatteryChargeValue"));
        // runTimeToEmptyInSeconds is 1500 in the state, which is 25 minutes, shown as 25.
        assertEquals("25", TextOf(home, "lblBatteryRemainingValue"));
        // The single output voltage of 120.0 is shown as 120 V, with no decimals.
        assertEquals("120 V", TextOf(home, "lblOutputVoltageValue"));
        assertEquals("23%", TextOf(home, "lblLoadValue"));
        assertTrue(OnFx(() -> home.lookup("#txtUpsStatusNormal").isVisible() && !home.lookup("#lblUnableToConnect").isVisible()));

        // With acPresent false, Ups sets outputSource 1 and discharging; Home must show Battery
        // and the critical status text.
        ShowHomeWith(State(Ups("A", "UPS-1500", false)));
        WaitFor(() -> "Battery".equals(((Label) home.lookup("#lblPowerSourceValue")).getText()));
        assertTrue(OnFx(() -> home.lookup("#txtUpsStatusCritical").isVisible()));

        // A state with no UPS leaves Home showing the unable-to-connect label.
        ShowHomeWith(State());
        WaitFor(() -> home.lookup("#lblUnableToConnect").isVisible());
    }

    @Test
    public void homeSwitchesToTwoPanelsAndBack() throws Exception {
        // Two UPSes switch Home to the multiple-UPS pane and hide the single one; each UPS gets
        // its own model label.
        ShowHomeWith(State(Ups("A", "UPS-1500", true), Ups("B", "UPS-3000", true)));
        WaitFor(() -> Window.homeMultipleViewStackPane.isVisible() && !Window.homeViewStackPane.isVisible());
        Node multiple = Window.homeMultipleViewStackPane;
        WaitFor(() -> "UPS-3000".equals(((Label) multiple.lookup("#lblUps2ModelName")).getText()));
        assertEquals("UPS-1500", TextOf(multiple, "lblUps1ModelName"));

        // Going back to one UPS brings the single pane back.
        ShowHomeWith(State(Ups("A", "UPS-1500", true)));
        WaitFor(() -> Window.homeViewStackPane.isVisible() && !Window.homeMultipleViewStackPane.isVisible());
    }

    @Test
    public void maintenanceModeToggleIsSaved() throws Exception {
        ShowHomeWith(State(Ups("A", "UPS-1500", true)));
        Node home = Window.homeViewStackPane;
        // Clicking the disabled pane turns maintenance mode on; the setting is saved to the file,
        // and the enabled pane then shows.
        Click(Find(home, "paneMaintenanceModeDisabled"));
        WaitFor(() -> Config().contains("<MaintenanceModeActive>true</MaintenanceModeActive>"));
        assertTrue(OnFx(() -> home.lookup("#paneMaintenanceModeEnabled").isVisible()));

        Click(Find(home, "paneMaintenanceModeEnabled"));
        WaitFor(() -> Config().contains("<MaintenanceModeActive>false</MaintenanceModeActive>"));
    }

    @Test
    public void logsShowEventAndDataLogsAndSaveRetention() throws Exception {
        // The logs are keyed by UPS id A, which matches the UPS in the state.
        ShowHomeWith(StateWithLogs("{\"A\":[" + EventLog + "]}", "{\"A\":[" + DataLog + "]}", Ups("A", "UPS-1500", true)));
        Node home = Window.homeViewStackPane;
        // Waits until Home shows the Logs link before clicking it.
        WaitFor(() -> home.lookup("#hboxLogs").isVisible());
        Click(Find(home, "hboxLogs"));
        Node logs = Window.logsViewStackPane;
        TableView<?> eventLog = Find(logs, "tblEventLog");
        TableView<?> dataLog = Find(logs, "tblDataLog");
        WaitFor(() -> logs.isVisible() && eventLog.isVisible() && eventLog.getItems().size() == 1);

        // The second entries are written after the tables show the first ones. The event table
        // must pick up its new entry with no refresh, while the data table below needs the Refresh
        // button.
        WriteState(StateWithLogs("{\"A\":[" + EventLog + "," + EventLog + "]}", "{\"A\":[" + DataLog + "," + DataLog + "]}", Ups("A", "UPS-1500", true)));
        WaitFor(() -> eventLog.getItems().size() == 2);

        ComboBox<String> logType = Find(logs, "cmbLogType");
        // Index 1 of the log type box selects the data log, which hides the event table.
        OnFx(() -> logType.getSelectionModel().select(1));
        WaitFor(() -> dataLog.isVisible() && !eventLog.isVisible() && dataLog.getItems().size() == 1);
        Button refresh = Find(logs, "btnRefresh");
        OnFx(() -> refresh.fire());
        WaitFor(() -> dataLog.getItems().size() == 2);

        Spinner<Integer> daysToRetain = Find(logs, "spinDaysToRetain");
        // Setting the spinner's value is enough to save NumberOfDaysToRetain.
        OnFx(() -> daysToRetain.getValueFactory().setValue(45));
        WaitFor(() -> Config().contains("<NumberOfDaysToRetain>45</NumberOfDaysToRetain>"));
    }

    /**
     * Collects every FX window that is a Popup and is showing, read on the FX thread.
     */
    static List<Popup> ShownPopups() throws Exception {
        return OnFx(() -> javafx.stage.Window.getWindows().stream().filter(w -> w instanceof Popup && w.isShowing()).map(w -> (Popup) w).toList());
    }

    @Test
    public void notificationsShowAToastByLevelThatHides() throws Exception {
        ShowHomeWith(State(Ups("A", "UPS-1500", true)));
        WaitFor(() -> "AC power".equals(((Label) Window.homeViewStackPane.lookup("#lblPowerSourceValue")).getText()));
        // Hides any pop-ups left by earlier state changes, so the counts below start at zero.
        for (Popup popup : ShownPopups()) {
            OnFx(popup::hide);
        }
        // Connects straight to the eventing broker, on the port taken from the loaded settings.
        MqttClient sender = new MqttClient("tcp://localhost:" + Main.configurationClient.getConfiguration().getServerConnection().getMonitoringServiceEventingEpaPort(),
                MqttClient.generateClientId(), new MemoryPersistence());
        sender.connect();
        // The later pop-ups show that eventing kept running after this bad payload.
        sender.publish(PowerAssistEventClient.Topic_MessageNotification, new MqttMessage("not a notification".getBytes()));   // must not end the eventing
        sender.disconnect();
        sender.close();

        // Going on battery must bring up exactly one pop-up, styled as a warning.
        WriteState(State(Ups("A", "UPS-1500", false)));
        WaitFor(() -> ShownPopups().size() == 1);
        Node warning = ShownPopups().get(0).getContent().get(0);
        assertTrue(OnFx(() -> warning.lookup("#headerBar").getStyleClass().contains("PopupHeaderWarning")));
        assertTrue(OnFx(() -> warning.lookup("#txtWarning").isVisible()));
        // The close button must hide the pop-up at once.
        Click(Find(warning, "btnClosePopup"));
        WaitFor(() -> ShownPopups().isEmpty());

        // Returning to AC power brings up an information pop-up, which must hide itself within 8.5
        // seconds without a click.
        WriteState(State(Ups("A", "UPS-1500", true)));
        WaitFor(() -> ShownPopups().size() == 1);
        Node information = ShownPopups().get(0).getContent().get(0);
        assertTrue(OnFx(() -> information.lookup("#headerBar").getStyleClass().contains("PopupHeaderInfo")));
        Thread.sleep(8500);
        assertTrue(ShownPopups().isEmpty());
    }

    @Test
    public void aboutShowsVersionsAndTheQrCodeOfThisMachine() throws Exception {
        Click(Window.btnAbout);
        Node about = Window.aboutViewStackPane;
        assertTrue(OnFx(() -> about.isVisible()));
        assertEquals("Build 1.0.0.1", TextOf(about, "lblBuildVersion"));
        assertEquals("Power Assist 1.0.0", TextOf(about, "lblVertivVersion"));

        // The QR image is converted to a BufferedImage and decoded. Its text must carry the
        // service's port 8210 and this machine's host name as JSON fields, the way QrCodeData
        // holds them.
        ImageView qrCode = Find(about, "imgQrCode");
        String pairing = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(
                SwingFXUtils.fromFXImage(OnFx(qrCode::getImage), null))))).getText();
        assertTrue(pairing.contains("\"port\":8210"));
        assertTrue(pairing.contains("\"hostName\":\"" + java.net.InetAddress.getLocalHost().getHostName() + "\""));
    }

    @Test
    public void settingsChangedOutsideTheProgramShowUp() throws Exception {
        ShowHomeWith(State(Ups("A", "UPS-1500", true)));
        // Waits until the file holds the default maintenance value, so the edit below has a line
        // to replace.
        WaitFor(() -> Config().contains("<MaintenanceModeActive>false</MaintenanceModeActive>"));
        String settings = Config();
        // Editing the file from outside switches the connection type to SNMP and turns maintenance
        // mode on; the window must show both changes.
        java.nio.file.Files.writeString(ConfigFile, settings.replace("<ConnectionType>FromUsb</ConnectionType>", "<ConnectionType>FromSnmp</ConnectionType>")
                .replace("<MaintenanceModeActive>false</MaintenanceModeActive>", "<MaintenanceModeActive>true</MaintenanceModeActive>"));
        WaitFor(() -> Window.hboxSnmpMode.isVisible() && !Window.hboxUsbMode.isVisible()
                && Window.homeViewStackPane.lookup("#paneMaintenanceModeEnabled").isVisible());
        // After 3 seconds the original settings are written back, and the window must return to
        // USB mode.
        Thread.sleep(3000);
        java.nio.file.Files.writeString(ConfigFile, settings);
        WaitFor(() -> Window.hboxUsbMode.isVisible());
    }
}
