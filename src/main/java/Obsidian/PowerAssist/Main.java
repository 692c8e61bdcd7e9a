/*
 * Starts the desktop UI. main loads the configuration and exits with status 1 if that fails. It
 * then creates the monitoring client, initialises the data helper and logging from the
 * configuration, and hands control to JavaFX with a preloader. start builds a borderless window
 * from FXML with drag-to-move, icons and a stylesheet. Closing the window stops eventing and ends
 * the process, and static fields give other classes access to the stage and the shared clients.
 */
package Obsidian.PowerAssist;

import Obsidian.PowerAssist.Configuration.Data.ConfigurationClient;
import Obsidian.PowerAssist.Controllers.LogsController;
import Obsidian.PowerAssist.Controllers.MainWindowController;
import Obsidian.PowerAssist.Controllers.NotificationSettingsController;
import Obsidian.PowerAssist.Data.UpsDataHelper;
import Obsidian.PowerAssist.Localization.LocalizerHelper;
import Obsidian.PowerAssist.Logging.LoggingHelper;
import Obsidian.PowerAssist.Rest.MonitoringServerClient;

import com.sun.javafx.application.LauncherImpl;

import java.io.IOException;

import javafx.application.Application;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class Main extends Application {

    /*Public Properties*/
    public static Stage Stage;
    /**
     * Set once in InitializeConfiguration, before anything else in main reads it.
     */
    public static ConfigurationClient configurationClient;
    public static NotificationSettingsController NotificationSettingsController;
    public static LogsController LogsController;
    public static MainWindowController MainWindowController;
    /**
     * Set true only after the configuration, monitoring client, data helper and logging are all
     * set up, just before JavaFX is launched.
     */
    public static boolean Initialized = false;

    public static MonitoringServerClient getMonitoringServerClient() {
        return _monitoringServerClient;
    }

    /*Private Properties*/
    private static MonitoringServerClient _monitoringServerClient;

    /**
     * Position of the mouse press inside the scene, kept so the drag handler can hold that point
     * under the cursor.
     */
    private double xOffset = 0;
    private double yOffset = 0;

    @Override
    public void start(Stage primaryStage) throws Exception {
        /*JFXPanel is used to initialize the JavaFX toolkit*/
        JFXPanel fxPanel = new JFXPanel();

        // Stored statically so Minimize and other classes can reach the window.
        Main.Stage = primaryStage;

        /*Make the host services available through the stage properties*/
        Main.Stage.getProperties().put("hostServices", this.getHostServices());

        /*Undecorated window; dragging is handled by the mouse handlers below*/
        primaryStage.initStyle(StageStyle.UNDECORATED);
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/MainWindow.fxml"));
        Parent root = loader.load();

        // Stops UpsDataHelper eventing and then exits the JVM, which also ends the config watcher
        // thread.
        primaryStage.setOnCloseRequest((WindowEvent req) -> {
            UpsDataHelper.ShutdownEventing();
            System.exit(0);
        });

        /*Support drag to move the window */
        root.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Example: a press at scene point (100, 20) then a drag to screen point (600, 420)
                // moves the window to (500, 400).
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                primaryStage.setX(event.getScreenX() - xOffset);
                primaryStage.setY(event.getScreenY() - yOffset);
            }
        });

        /*Provide ICONs in various sizes for the title bar and taskbar*/
        primaryStage.getIcons().add(new Image(this.getClass().getResourceAsStream("/USBShutdown16.png")));
        // Several sizes are supplied so the platform can pick the best fit for the title bar and
        // taskbar.
        primaryStage.getIcons().add(new Image(this.getClass().getResourceAsStream("/USBShutdown24.png")));
        primaryStage.getIcons().add(new Image(this.getClass().getResourceAsStream("/USBShutdown32.png")));
        primaryStage.getIcons().add(new Image(this.getClass().getResourceAsStream("/USBShutdown40.png")));
        primaryStage.getIcons().add(new Image(this.getClass().getResourceAsStream("/USBShutdown48.png")));
        primaryStage.getIcons().add(new Image(this.getClass().getResourceAsStream("/USBShutdown64.png")));
        primaryStage.getIcons().add(new Image(this.getClass().getResourceAsStream("/USBShutdown96.png")));
        primaryStage.getIcons().add(new Image(this.getClass().getResourceAsStream("/USBShutdown128.png")));
        primaryStage.getIcons().add(new Image(this.getClass().getResourceAsStream("/USBShutdown256.png")));
        // Opens at 960 by 710 pixels.
        Scene scene = new Scene(root, 960, 710);
        scene.getStylesheets().add("/styles.css");
        primaryStage.setScene(scene);
        primaryStage.setTitle("Power Assist");
        primaryStage.show();
    }

    public static void main(String[] args) {
        // Runs first because the monitoring client, the data helper and the log settings all read
        // from configurationClient.
        InitializeConfiguration();

        MonitoringServerClient.TrustAllCerts();
        _monitoringServerClient = new MonitoringServerClient(configurationClient);

        UpsDataHelper.Initialize(configurationClient, _monitoringServerClient);
        // Logging is set up only after the configuration and the clients exist; the size limit is
        // narrowed to int.
        LoggingHelper.setup(configurationClient.getUILogFilePath(), (int) configurationClient.getConfiguration().getLogs().getDiagnosticLogFile().getMaxFileSizeInBytes(), configurationClient.getConfiguration().getLogs().getDiagnosticLogFile().getRetainedFileCountLimit());
        LoggingHelper.LogInfo("UI Starting");
        Main.Initialized = true;
        // Starts the JavaFX runtime with PowerAssistPreLoader as the preloader, which leads to
        // start being called on a new Main instance; it returns only when the application exits.
        LauncherImpl.launchApplication(Main.class, PowerAssistPreLoader.class, args);
    }

    private static void InitializeConfiguration() {
        try {
            Main.configurationClient = new ConfigurationClient();
            // The override is applied only when the configuration names a culture; otherwise the
            // default stays.
            if (Main.configurationClient.getConfiguration().getOverrideCultureName() != null) {
                LocalizerHelper.OverrideCultureName(Main.configurationClient.getConfiguration().getOverrideCultureName());
            }
        } catch (IOException e) {
            LoggingHelper.LogException(e);
            // Exits with status 1, so nothing after the failed load in main runs.
            System.exit(1);
        }
    }
    
    
    /**
     * Requires start to have set Stage; calling it earlier throws NullPointerException.
     */
    public static void Minimize(){
         Main.Stage.setIconified(true);
    }

}
