package Obsidian.PowerAssist;

import static org.junit.jupiter.api.Assertions.fail;

import Obsidian.PowerAssist.Stubs.MonitoringServiceStandIn;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 Starts the monitoring-service stand-in and the program as PowerAssistMain does, on default settings,
 and drives the window from a test.
*/
public final class AppTestSupport {

    /**
     * The program reads and writes this same settings file, so every test here changes it on the
     * machine.
     */
    public static final Path ConfigFile = Paths.get("/home/shared/ExampleVendor/PowerAssist/PowerAssist-config.xml");
    public static Path StateFile;
    public static MonitoringServiceStandIn StandIn;
    private static boolean SettingsKept;

    /** Starts the stand-in on default settings and the given state; the settings file as it was before is put back when this JVM exits. */
    public static void StartStandIn(String stateJson) throws Exception {
        // The first copy is taken only once per JVM, so later calls, which delete or overwrite the
        // file, cannot replace what gets put back at exit.
        if (!SettingsKept) {
            SettingsKept = true;
            // null means no file existed, and the shutdown hook then deletes the file instead of
            // restoring it.
            byte[] before = Files.exists(ConfigFile) ? Files.readAllBytes(ConfigFile) : null;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    if (before == null) {
                        Files.deleteIfExists(ConfigFile);
                    } else {
                        Files.write(ConfigFile, before);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }));
        }
        // Removed on every call so the program starts on its defaults unless StartProgram writes
        // settings afterwards.
        Files.deleteIfExists(ConfigFile);
        // A new temporary file on each call; StateFile always names the latest one.
        StateFile = Files.createTempFile("power-assist-state", ".json");
        Files.writeString(StateFile, stateJson);
        StandIn = MonitoringServiceStandIn.start(StateFile);
    }

    public static void StartProgram(String stateJson) throws Exception {
        StartProgram(stateJson, null);
    }

    /** As StartProgram, with these settings saved before the program starts (null: defaults). */
    public static void StartProgram(String stateJson, String settingsXml) throws Exception {
        StartStandIn(stateJson);
        if (settingsXml != null) {
            Files.writeString(ConfigFile, settingsXml);
        }
        LaunchProgram();
    }

    /** Starts the program as PowerAssistMain does and waits for its window. */
    public static void LaunchProgram() throws Exception {
        // A daemon thread, so a program thread still running never keeps the JVM alive once the
        // tests end.
        Thread program = new Thread(() -> PowerAssistMain.main(new String[0]));
        program.setDaemon(true);
        program.start();
        // Main.Stage is read before it exists, which is why WaitFor runs its condition off the FX
        // thread while Stage is null.
        WaitFor(() -> Main.Stage != null && Main.Stage.isShowing() && Main.MainWindowController != null);
    }

    /** The state file's content: the UPSes as JSON objects, the rest of the stand-in's input left empty. */
    public static String State(String... upses) {
        return StateWithLogs("{}", "{}", upses);
    }

    public static String StateWithLogs(String eventLogs, String dataLogs, String... upses) {
        // wirelessHosts and snmpUpses are always empty arrays.
        return "{\"upses\":[" + String.join(",", upses) + "],\"eventLogs\":" + eventLogs + ",\"dataLogs\":" + dataLogs
                + ",\"wirelessHosts\":[],\"snmpUpses\":[]}";
    }

    public static String Ups(String id, String model, boolean acPresent) {
        // acPresent true gives outputSource 0 and fully charged; false gives outputSource 1 and
        // discharging. The 1500 s runtime appears on Home as "25".
        return "{\"upsUniqueIdentifier\":\"" + id + "\",\"modelNumber\":\"" + model + "\",\"serialNumber\":\"SN-" + id + "\","
                + "\"status\":{\"outputSource\":" + (acPresent ? 0 : 1) + ",\"isAcPresent\":" + acPresent + ",\"isUpsOn\":true,"
                + "\"fullyCharged\":" + acPresent + ",\"isDischarging\":" + !acPresent + ",\"isCharging\":false,"
                + "\"remainingCapacityInPercent\":87,\"runTimeToEmptyInSeconds\":1500,\"percentLoad\":23,"
                + "\"outputVoltages\":{\"voltages\":[120.0]}}}";
    }

    public static void WriteState(String stateJson) throws Exception {
        Files.writeString(StateFile, stateJson);
    }

    public static <T> T OnFx(Callable<T> work) throws Exception {
        // On the FX thread the work runs directly. Posting it and waiting would deadlock, because
        // the queued task cannot run until this call returns.
        if (Platform.isFxApplicationThread()) {
            return work.call();
        }
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        // After 20 s a TimeoutException ends the test instead of hanging it.
        return task.get(20, TimeUnit.SECONDS);
    }

    public static void OnFx(Runnable work) throws Exception {
        OnFx(() -> { work.run(); return null; });
    }

    public static void WaitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s, checked every 100 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Platform.runLater cannot be used before the FX toolkit starts, so until the stage
            // exists the condition runs on the calling thread.
            if (Main.Stage == null ? condition.call() : OnFx(condition)) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting");
    }

    @SuppressWarnings("unchecked")
    public static <T extends Node> T Find(Node parent, String id) throws Exception {
        // lookup gives null when no node has the id. The unchecked cast fails only where the
        // caller assigns the result.
        return (T) OnFx(() -> parent.lookup("#" + id));
    }

    /** A mouse click on the node, as a user's click reaches its handlers. */
    public static void Click(Node node) throws Exception {
        // One primary-button click, synthesized, with stillSincePress true. Event.fireEvent sends
        // it through the node's whole dispatch chain, parents' filters and handlers included.
        OnFx(() -> Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, true, null)));
    }

    public static String Config() throws Exception {
        return Files.readString(ConfigFile);
    }

    /** Starts the program as StartProgram does, on settings that name the culture (OverrideCultureName). */
    public static void StartProgramInCulture(String stateJson, String cultureName) throws Exception {
        // The culture name goes into the XML as given, unescaped.
        StartProgram(stateJson, "<ConfigurationData><OverrideCultureName>" + cultureName + "</OverrideCultureName></ConfigurationData>");
    }
}
