/*
 * Loads the XML configuration from a folder chosen by operating system, writing a default file
 * when none exists, and reloads it whenever the file changes on disk. The constructor loads the
 * file, starts a daemon timer that ticks every 500 ms, then starts a thread that watches the
 * config folder. The watcher thread only stamps the time of the latest event on the config file.
 * The timer reloads once two seconds have passed since that stamp, then notifies every registered
 * listener on the timer thread. The cached ConfigurationData, the change stamp and the
 * serialization flag are shared between the caller, watcher and timer threads.
 */
package Obsidian.PowerAssist.Configuration.Data;

import Obsidian.PowerAssist.Logging.LoggingHelper;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ConfigurationClient implements Closeable {

    /**
     * Called by throwConfigurationChanged, which the file reload runs on the timer thread rather
     * than the UI thread.
     */
    @FunctionalInterface
    public interface ConfigurationChangedListener {

        void configurationChanged();
    }

    public static final String LogsFolderName = "logs";
    /**
     * The true argument makes the timer thread a daemon, so the timer alone does not keep the JVM
     * running; close cancels it.
     */
    private final Timer timer = new Timer(true);
    /**
     * Kept in registration order; a listener added twice is notified twice.
     */
    private List<ConfigurationChangedListener> listeners = new ArrayList<ConfigurationChangedListener>();
    /**
     * ReInitializeConfiguration clears and refills this while holding the same lock as
     * getConfiguration, so that getter never hands out null.
     */
    private ConfigurationData configuration;

    public void addConfigurationChangedListener(ConfigurationChangedListener toAdd) {
        listeners.add(toAdd);
    }

    /**
     * Listeners run one after another on the calling thread; an exception from one skips the rest,
     * and inside the timer task such an exception ends the Timer thread, so no later reloads run.
     */
    public void throwConfigurationChanged() {
        for (ConfigurationChangedListener l : listeners) {
            l.configurationChanged();
        }
    }

    /**
     * Returns the live cached object rather than a copy, so changes made through its setters are
     * exactly what Save writes.
     */
    public final synchronized ConfigurationData getConfiguration() {
        if (configuration == null) {
            InitializeConfiguration();
        }
        return configuration;
    }

    /**
     * The write raises watcher events on the file, so about two seconds later the timer reloads it
     * and notifies the listeners.
     */
    public final synchronized void Save() {
        SerializeConfigToFile(configuration, GetConfigurationFilePath());
    }

    /**
     * @throws java.io.IOException if the config folder cannot be watched
     */
    public ConfigurationClient() throws IOException {
        // Loading comes first, so a default file created here is written before the watcher starts
        // and does not trigger a reload.
        InitializeConfiguration();

        /*The file watcher only records when the config file last changed, since a single save
          can raise several events. The timer reloads the config once those events have settled.
          If the file is deleted while the app is running, the reload recreates it with defaults.*/
        timer.schedule(
                new TimerTask() {
            @Override
            public void run() {
                // Runs 500 ms after construction and every 500 ms after that; it does nothing
                // until the watcher has stamped a change.
                RefreshConfigurationFromFileOnTimer();
            }
        },
                500, 500);

        // An IOException from setting up the watch propagates out of the constructor.
        StartWatchingConfigFile();
    }

    private synchronized void ReInitializeConfiguration() {
        configuration = null;
        InitializeConfiguration();
    }

    /**
     * Not synchronized itself; getConfiguration and ReInitializeConfiguration hold the lock when
     * they call it. A missing file is replaced with defaults on disk, while an unreadable file
     * yields defaults in memory only and stays unchanged on disk.
     */
    private void InitializeConfiguration() {
        Path configFilePath = GetConfigurationFilePath();    // The file path as a Path type
        if (new File(configFilePath.toString()).isFile()) {
            configuration = DeserializeConfigFromFile(configFilePath);
        } else {
            // Create a default configuration if none exists.
            configuration = new ConfigurationData();
            // If this runs during a reload after the file was deleted, the new file raises a
            // create event and causes one more reload two seconds later.
            SerializeConfigToFile(configuration, configFilePath);
        }
    }

    private void SerializeConfigToFile(ConfigurationData configurationData, Path configFilePath) {
        try {

            // A write requested while a read or write has set the flag is skipped without notice.
            if (_serializationInProgress) {
                return;
            }
            _serializationInProgress = true;

            File file = new File(configFilePath.toString());
            // A new JAXBContext is built on every call.
            JAXBContext jaxbContext = JAXBContext.newInstance(ConfigurationData.class);
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

            // output pretty printed
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

            jaxbMarshaller.marshal(configurationData, file);

        } catch (JAXBException e) {
            LoggingHelper.LogException(e);
        } catch (Exception e) {
            LoggingHelper.LogException(e);
        } finally {
            _serializationInProgress = false;
        }
    }
    /*Guards against overlapping reads and writes of the config file,
    since the watcher thread may trigger a reload while the file is being written*/
    boolean _serializationInProgress = false;
    private static final String ConfigurationFileName = "PowerAssist-config.xml";

    /**
     * Any read or parse failure is logged and answered with a fresh default object, leaving the
     * file on disk as it was.
     */
    private ConfigurationData DeserializeConfigFromFile(Path configFilePath) {
        try {

            // Set before reading so that a Save during the read is skipped.
            _serializationInProgress = true;

            // Bytes are decoded with the platform's default charset.
            String contents = new String(Files.readAllBytes(Paths.get(configFilePath.toString())));
            // Drops anything before the first '<', such as a byte-order mark; with no '<' at all,
            // indexOf gives -1, max turns it into 0, and the whole text is kept and then fails to
            // parse.
            contents = contents.substring(Math.max(contents.indexOf("<"), 0));

            JAXBContext jaxbContext = JAXBContext.newInstance(ConfigurationData.class);

            StringReader reader = new StringReader(contents);
            // Reject DTDs and external entities in the config file
            XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(reader);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            // The outer element must be ConfigurationData; elements that are absent keep the
            // constructor defaults.
            return (ConfigurationData) jaxbUnmarshaller.unmarshal(xmlReader);
        } catch (JAXBException | IOException | XMLStreamException e) {
            LoggingHelper.LogException(e);
            return new ConfigurationData();
        } finally {
            _serializationInProgress = false;
        }

    }

    /**
     * Recomputed on every call, and GetConfigFolder may create folders as a side effect.
     */
    private Path GetConfigurationFilePath() {
        File configFolder = GetConfigFolder();

        return Paths.get(configFolder.getPath()).resolve(ConfigurationClient.ConfigurationFileName);
    }



    /**
     * Needs the ProgramData environment variable on Windows, because a null first argument to
     * Paths.get throws NullPointerException. The logs subfolder is created only when the main
     * folder itself is missing.
     */
    public static File GetConfigFolder() {


        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            String localDataDirectory = System.getenv("ProgramData");
            File configFolder = new File(Paths.get(localDataDirectory, "ExampleVendor", "PowerAssist").toString());

            if (!configFolder.exists()) {
                ConfigurationClient.InitializeConfigFolderPath(configFolder);
            }

            return configFolder;
        } else {
            File configFolder = new File(Paths.get("/home", "shared", "ExampleVendor", "PowerAssist").toString());

            if (configFolder.exists()) {
                return configFolder;

            } else {
                ConfigurationClient.InitializeConfigFolderPath(configFolder);
            }
            return configFolder;
        }

    }

    /**
     * mkdirs also creates missing parents, and nothing happens for a folder that already exists.
     */
    private static void InitializeConfigFolderPath(File configFolder) {
        CreateFolder(configFolder.getPath());

        CreateFolder(Paths.get(configFolder.getPath()).resolve(LogsFolderName).toString());
    }

    private static void CreateFolder(String fullPath) {
        File newFolder = new File(fullPath);
        newFolder.mkdirs();


        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            return;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> WatchEvent<T> cast(WatchEvent<?> event) {
        return (WatchEvent<T>) event;
    }

    /**
     * Register the given directory with the WatchService
     */
    private void register(Path dir) throws IOException {
        // A WatchService watches directories rather than files, so events for every entry in the
        // folder arrive, including the logs subfolder, and processEvents filters them.
        WatchKey key = dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
        keys.put(key, dir);
    }

    private WatchService watcher;
    /**
     * Maps each watch key to its directory so that the relative names in events can be resolved to
     * full paths.
     */
    private Map<WatchKey, Path> keys;

    private void StartWatchingConfigFile() throws IOException {
        this.watcher = FileSystems.getDefault().newWatchService();
        this.keys = new HashMap<WatchKey, Path>();

        Path filePath = ConfigurationClient.GetConfigFolder().toPath();
        register(filePath);

        /*Start a second thread to listen for config file changes*/
        Runnable r = new Runnable() {
            public void run() {
                processEvents();
            }
        };
        // The thread takes its daemon status from the creating thread, so when built from main it
        // keeps the JVM alive until it ends or System.exit is called.
        new Thread(r).start();
    }

    /**
     * Loops until interrupted, until close, or until no watched directory is left; closing the
     * watch service makes a blocked take throw ClosedWatchServiceException, which ends the thread.
     */
    void processEvents() {
        for (;;) {

            WatchKey key;
            try {
                key = watcher.take();
            } catch (InterruptedException x) {
                return;
            }

            if (closing) {
                return;
            }

            Path dir = keys.get(key);
            if (dir == null) {
                System.err.println("WatchKey not recognized!!");
                continue;
            }

            for (WatchEvent<?> event : key.pollEvents()) {
                WatchEvent.Kind kind = event.kind();

                if (kind == StandardWatchEventKinds.OVERFLOW) {
                    continue;
                }
                // Context for directory entry event is the file name of entry
                WatchEvent<Path> ev = cast(event);
                Path name = ev.context();
                Path child = dir.resolve(name);

                if (child.equals(GetConfigurationFilePath())) {
                    // Only the time is recorded; each new event pushes the timer's reload two more
                    // seconds back.
                    lastConfigFileWriteDate = LocalTime.now();
                }
            }
            // reset key and remove from set if directory no longer accessible
            boolean valid = key.reset();
            if (!valid) {
                keys.remove(key);

                // all directories are inaccessible
                if (keys.isEmpty()) {
                    break;
                }
            }
        }
    }
    /**
     * Written by the watcher thread and read and cleared by the timer thread; null means no reload
     * is pending.
     */
    private LocalTime lastConfigFileWriteDate = null;

    private void RefreshConfigurationFromFileOnTimer() {
        if (lastConfigFileWriteDate == null) {
            return;
        }

        /*Ensure 2 seconds have elapsed since the last change event so that the
          several events raised by a single save are handled as one reload*/

        if (lastConfigFileWriteDate.plusSeconds(2).isAfter(LocalTime.now())) {
            return;
        }

        System.out.println("Config file changed and timer elapsed, refreshing");

        // Cleared before reloading so that an event arriving during the reload sets a new stamp
        // and causes another reload instead of being lost.
        lastConfigFileWriteDate = null;
        ReInitializeConfiguration();
        // Listeners are called after ReInitializeConfiguration has released the lock.
        this.throwConfigurationChanged();
    }

    private Boolean closing = false;

    @Override
    public void close() throws IOException {
        // The watcher thread checks this only after take returns a key.
        closing = true;
        timer.cancel();
        watcher.close();
    }

    /**
     * Builds the path of the logs subfolder without creating it, though GetConfigFolder may create
     * folders.
     */
    public String getLoggingPath() {
        return Paths.get(ConfigurationClient.GetConfigFolder().toString(), ConfigurationClient.LogsFolderName).toString();
    }
    
    /**
     * Creates the folder under the system temp directory on every call, but only returns the log
     * file's path without creating the file.
     */
    public String getUILogFilePath(){
        //Get location of Temp folder
        String temp = System.getProperty("java.io.tmpdir");
        //Build folder path and create it
        String folderPath = Paths.get(temp,"ExampleVendor","PowerAssist","logs").toString();
        CreateFolder(folderPath);
        
        //Build file path
        String filePath = Paths.get(folderPath,"UI_Diagnostics.log").toString();
        return filePath;
    }
}
