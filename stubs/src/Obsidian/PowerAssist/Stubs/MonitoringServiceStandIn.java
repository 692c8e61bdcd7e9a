/*
 * STAND-IN for the UPS monitoring service.
 *
 * The real service talks to UPS devices (USB, SNMP, wireless, a master server) and commands the
 * machine (shutdowns), so it is not rebuilt here. This plain stand-in answers the program's REST calls
 * and publishes its MQTT events from a JSON state file that a user writes: nothing it answers is
 * canned, and it never contacts a device or any address named in the state file (its one outgoing
 * connection is PingServer's, to the master server named in the settings file).
 *
 *   start, from the project folder:
 *   mvn -B -q -DskipTests test-compile exec:java -Dexec.args=stubs/example-state.json
 *   in tests: MonitoringServiceStandIn.start(Path) ... stop()
 *
 * State file (re-read whenever it changes; field names are those of the project's classes):
 * {
 *   "about":         "free text, not used",
 *   "upses":         [ UpsDeviceInformation, each with its "status" {...}; "lastConnectedTimeStamp"
 *                      as "2026-12-10T09:30:00" (read as UTC) or epoch milliseconds ],
 *   "eventLogs":     { "<upsUniqueIdentifier>": [ EventLogItem {"severity" (Informational, Warning or Critical),"message","timeStamp":"2026-12-10T09:30:00"} ] },
 *   "dataLogs":      { "<upsUniqueIdentifier>": [ DataLogItem {"reading","readingType","unitType",
 *                      "initialReadingTimestamp","latestReadingTimestamp"} ] },
 *   "wirelessHosts": [ "host name", ... ],
 *   "snmpUpses":     [ {"ipAddress","model","serialNumber","port","communityString","userName"} ]
 * }
 *
 * Ports, polling interval, shutdown settings and the PingServer target come from the shared settings
 * file (/home/shared/ExampleVendor/PowerAssist/PowerAssist-config.xml), re-read when it changes.
 */
package Obsidian.PowerAssist.Stubs;

import Obsidian.PowerAssist.Configuration.Data.*;
import Obsidian.PowerAssist.Eventing.Messages.*;
import Obsidian.PowerAssist.Eventing.PowerAssistEventClient;
import Obsidian.PowerAssist.QRCode.QrCodeData;
import Obsidian.PowerAssist.Rest.MonitoringServerClient.FileAccessValidationTypes;
import Obsidian.PowerAssist.Rest.Request.DiscoverSnmpUpsesRequest;
import Obsidian.PowerAssist.Rest.Response.*;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.bind.JAXBContext;
import javax.xml.stream.XMLInputFactory;

public class MonitoringServiceStandIn {
    /** One SNMP UPS of the state file: where it stands and which credentials it answers to. */
    public static class SnmpUps {
        public String ipAddress;
        public String model;
        public String serialNumber;
        public int port = 161;
        public String communityString;
        public String userName;
    }

    /** The state file as read. */
    public static class State {
        public String about;   // free text for the reader of the file, not used
        public List<UpsDeviceInformation> upses = new ArrayList<>();
        public Map<String, List<EventLogItem>> eventLogs = new HashMap<>();
        public Map<String, List<DataLogItem>> dataLogs = new HashMap<>();
        public List<String> wirelessHosts = new ArrayList<>();
        public List<SnmpUps> snmpUpses = new ArrayList<>();
    }

    private static final String ApiPath = "/api/PowerAssist";
    private static final String ClientId = "MonitoringServiceStandIn";
    private static final String SettingsFileName = "PowerAssist-config.xml";
    private static final char[] KeyStorePassword = "standin".toCharArray();

    // Reads like the program's own mapper (default settings, fails on unknown properties).
    private final ObjectMapper _reader = new ObjectMapper();
    // Writes public fields only: the response classes are public-field classes, and a getter such as
    // Status.getOutputSource() would otherwise write "outputSource" as a name the program cannot read.
    private final ObjectMapper _writer = new ObjectMapper()
        .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
        .setVisibility(PropertyAccessor.FIELD, Visibility.PUBLIC_ONLY);

    private final Path _stateFile;
    private volatile State _state = new State();
    private String _stateFileStamp;
    private ConfigurationData _settings;
    private String _settingsFileStamp;
    private final Object _settingsLock = new Object();
    private JAXBContext _settingsContext;
    private int _restPort;
    private long _lastInformationNotifyNanos;

    private Path _tempFolder;
    private Server _broker;
    private HttpsServer _https;
    private ExecutorService _httpExecutor;
    private ScheduledExecutorService _poller;
    private boolean _stopped;

    private MonitoringServiceStandIn(Path stateFile) {
        _stateFile = stateFile.toAbsolutePath();
    }

    /** Starts the broker, the HTTPS server and the state file watcher; returns when all are ready. */
    public static MonitoringServiceStandIn start(Path stateFile) throws Exception {
        MonitoringServiceStandIn standIn = new MonitoringServiceStandIn(stateFile);
        try {
            standIn.Start();
        } catch (Exception e) {
            standIn.stop();
            throw e;
        }
        return standIn;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: MonitoringServiceStandIn <state.json>");
            System.exit(2);
        }
        MonitoringServiceStandIn standIn = start(Paths.get(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        Thread.currentThread().join();
    }

    private void Start() throws Exception {
        _settingsContext = JAXBContext.newInstance(ConfigurationData.class);
        ConfigurationData settings = Settings();
        _restPort = settings.getServerConnection().getMonitoringServiceRestEpaPort();
        int eventingPort = settings.getServerConnection().getMonitoringServiceEventingEpaPort();
        _tempFolder = Files.createTempDirectory("powerassist-standin-");

        _state = ReadState();   // a bad state file at start is an error for the caller

        Properties brokerProperties = new Properties();
        brokerProperties.setProperty(BrokerConstants.PORT_PROPERTY_NAME, String.valueOf(eventingPort));
        brokerProperties.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        brokerProperties.setProperty(BrokerConstants.ALLOW_ZERO_BYTE_CLIENT_ID_PROPERTY_NAME, "true");   // as mosquitto_sub connects
        if (!org.apache.log4j.Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            org.apache.log4j.BasicConfigurator.configure();   // the broker logs through log4j: show its warnings only
            org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.WARN);
        }
        _broker = new Server();
        _broker.startServer(new MemoryConfig(brokerProperties));

        _https = HttpsServer.create(new InetSocketAddress(_restPort), 0);
        _https.setHttpsConfigurator(new HttpsConfigurator(MakeSslContext()));
        _https.createContext(ApiPath, this::Handle);
        _httpExecutor = Executors.newCachedThreadPool();
        _https.setExecutor(_httpExecutor);
        _https.start();

        Log("REST on https://localhost:" + _restPort + ApiPath + ", MQTT on tcp://localhost:" + eventingPort
            + ", state from " + _stateFile);
        PublishInformation();
        _poller = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "stand-in poller");
            thread.setDaemon(true);
            return thread;
        });
        _poller.scheduleWithFixedDelay(this::Poll, 500, 500, TimeUnit.MILLISECONDS);
    }

    /** Stops everything and frees both ports. */
    public synchronized void stop() {
        if (_stopped) return;
        _stopped = true;
        if (_poller != null) _poller.shutdownNow();
        if (_https != null) _https.stop(0);
        if (_httpExecutor != null) _httpExecutor.shutdownNow();
        if (_broker != null) _broker.stopServer();
        if (_tempFolder != null) {
            try (Stream<Path> paths = Files.walk(_tempFolder)) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (IOException e) {
                Log("could not remove " + _tempFolder + ": " + e);
            }
        }
        Log("stopped");
    }

    ///////////////////////////////////////////////////////
    // State file, settings file and events

    private State ReadState() throws IOException {
        _stateFileStamp = FileStamp(_stateFile);   // taken first, so a write during the read is seen next time
        State state = _reader.readValue(_stateFile.toFile(), State.class);
        if (state.upses == null) state.upses = new ArrayList<>();
        if (state.eventLogs == null) state.eventLogs = new HashMap<>();
        if (state.dataLogs == null) state.dataLogs = new HashMap<>();
        if (state.wirelessHosts == null) state.wirelessHosts = new ArrayList<>();
        if (state.snmpUpses == null) state.snmpUpses = new ArrayList<>();
        Log("read " + state.upses.size() + " UPS(es) from " + _stateFile);
        return state;
    }

    private static String FileStamp(Path file) {
        try {
            return Files.getLastModifiedTime(file) + "/" + Files.size(file);
        } catch (IOException e) {
            return "missing";
        }
    }

    /** The shared settings, re-read when the file changed; the last good ones (or defaults) otherwise. */
    private ConfigurationData Settings() {
        Path file = ConfigurationClient.GetConfigFolder().toPath().resolve(SettingsFileName);
        String stamp = FileStamp(file);
        synchronized (_settingsLock) {
            if (_settings != null && stamp.equals(_settingsFileStamp)) return _settings;
            _settingsFileStamp = stamp;
            try {
                // Read as ConfigurationClient reads it: from the first '<', without DTDs.
                String contents = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                contents = contents.substring(Math.max(contents.indexOf("<"), 0));
                XMLInputFactory factory = XMLInputFactory.newFactory();
                factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                _settings = (ConfigurationData)_settingsContext.createUnmarshaller()
                    .unmarshal(factory.createXMLStreamReader(new StringReader(contents)));
            } catch (Exception e) {
                Log("settings file " + file + " not read (" + e + "), using " + (_settings == null ? "defaults" : "the last read"));
            }
            if (_settings == null) _settings = new ConfigurationData();
            return _settings;
        }
    }

    private void Poll() {
        try {
            if (!FileStamp(_stateFile).equals(_stateFileStamp)) {
                Reload();
            }
            long intervalNanos = TimeUnit.SECONDS.toNanos(Math.max(1, Settings().getUpsPolling().getStatusPollingIntervalInSeconds()));
            if (System.nanoTime() - _lastInformationNotifyNanos >= intervalNanos) {
                PublishInformation();
            }
        } catch (Throwable t) {
            Log("poll failed: " + t);
        }
    }

    private void Reload() {
        State previous = _state;
        State next;
        try {
            next = ReadState();
        } catch (IOException e) {
            Log("state file not read, keeping the previous state: " + e.getMessage());
            return;
        }
        _state = next;

        for (UpsDeviceInformation ups : next.upses) {
            Boolean wasOnAc = AcPresent(previous.upses.stream()
                .filter(old -> Objects.equals(old.upsUniqueIdentifier, ups.upsUniqueIdentifier)).findFirst().orElse(null));
            Boolean isOnAc = AcPresent(ups);
            if (wasOnAc != null && isOnAc != null && !wasOnAc.equals(isOnAc)) {
                PublishAcChange(ups, isOnAc);
            }
        }
        if (!_writer.valueToTree(previous.eventLogs).equals(_writer.valueToTree(next.eventLogs))) {
            Publish(PowerAssistEventClient.Topic_UpsEventLogUpdate, new PowerAssistBaseEvent());
        }
        if (previous.upses.isEmpty() != next.upses.isEmpty()) {
            UpsConnectionStatusNotify notify = new UpsConnectionStatusNotify();
            notify.NotificationType = (next.upses.isEmpty() ? MessageNotificationType.UnableToConnectToUps
                                                            : MessageNotificationType.UpsConnectionEstablished).getValue();
            Publish(PowerAssistEventClient.Topic_UpsConnectionStatusNotify, notify);
        }
        PublishInformation();
    }

    private static Boolean AcPresent(UpsDeviceInformation ups) {
        return ups == null || ups.status == null ? null : ups.status.isAcPresent;
    }

    private void PublishAcChange(UpsDeviceInformation ups, boolean isOnAc) {
        String name = ups.name != null && !ups.name.isBlank() ? ups.name
                    : ups.modelNumber != null ? ups.modelNumber : "The UPS";
        if (ups.serialNumber != null && !ups.serialNumber.isBlank()) name += " (" + ups.serialNumber + ")";

        MessageNotification message = new MessageNotification();
        if (isOnAc) {
            message.MessageNotificationType = MessageNotificationType.AcPowerRestored.getValue();
            message.Level = MessageNotification.NotificationLevel.Information.getValue();
            message.Title = "AC power restored";
            message.Message = name + " is back on AC power.";
        } else {
            message.MessageNotificationType = MessageNotificationType.OnBatteryPower.getValue();
            message.Level = MessageNotification.NotificationLevel.Warning.getValue();
            message.Title = "UPS on battery power";
            message.Message = name + " has lost AC power and is running on its battery.";
        }
        Publish(PowerAssistEventClient.Topic_MessageNotification, message);
    }

    private void PublishInformation() {
        _lastInformationNotifyNanos = System.nanoTime();
        Publish(PowerAssistEventClient.Topic_UpsInformationNotify, new UpsInformationNotify());
    }

    private synchronized void Publish(String topic, PowerAssistBaseEvent event) {
        if (_stopped) return;
        event.ThrowerClientId = ClientId;
        event.EventName = topic.substring(topic.indexOf('/') + 1);
        try {
            byte[] payload = _writer.writeValueAsBytes(event);
            _broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.copiedBuffer(payload)).build(), ClientId);
            if (!(event instanceof UpsInformationNotify)) Log("published " + topic + " " + new String(payload, StandardCharsets.UTF_8));
        } catch (JsonProcessingException e) {
            Log("could not publish " + topic + ": " + e);
        }
    }

    ///////////////////////////////////////////////////////
    // REST

    private SSLContext MakeSslContext() throws Exception {
        Path keyStoreFile = _tempFolder.resolve("stand-in.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
            "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
            "-keystore", keyStoreFile.toString(), "-storepass", new String(KeyStorePassword), "-noprompt")
            .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, KeyStorePassword);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KeyStorePassword);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void Handle(HttpExchange exchange) throws IOException {
        try {
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(ApiPath.length());
            Map<String, String> query = Query(exchange.getRequestURI().getRawQuery());
            State state = _state;
            Object answer;
            try {
                answer = switch (route) {
                    case "GET ", "GET /" -> state.upses;
                    case "GET /EventLog" -> state.eventLogs.getOrDefault(query.getOrDefault("upsUniqueIdentifier", ""), List.of());
                    case "GET /DataLog" -> state.dataLogs.getOrDefault(query.getOrDefault("upsUniqueIdentifier", ""), List.of());
                    case "GET /ShutdownConfig" -> ShutdownConfig(state);
                    case "GET /ValidateFile" -> ValidateFile(query.get("filePathToValidate"));
                    case "GET /PingServer" -> PingServer();
                    case "GET /DiscoverWirelessUpses" -> state.wirelessHosts;
                    case "POST /TestWirelessConnection" -> TestWirelessConnection(state, exchange);
                    case "POST /DiscoverSnmpUpses" -> DiscoverSnmpUpses(state,
                        _reader.readValue(exchange.getRequestBody(), DiscoverSnmpUpsesRequest.class));
                    case "POST /TestSnmpConnection" -> TestSnmpConnection(state,
                        _reader.readValue(exchange.getRequestBody(), SnmpUpsConfigItem.class));
                    case "GET /QrCode" -> QrCode();
                    default -> null;
                };
            } catch (JsonProcessingException | IllegalArgumentException e) {
                Send(exchange, 400, "bad request: " + e.getMessage());
                return;
            }
            if (answer == null) {
                Send(exchange, 404, "no such call: " + route);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                byte[] body = _writer.writeValueAsBytes(answer);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        } catch (Exception e) {
            Log("request " + exchange.getRequestURI() + " failed: " + e);
            Send(exchange, 500, e.toString());
        } finally {
            exchange.close();
        }
    }

    private static void Send(HttpExchange exchange, int code, String text) {
        try {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
        } catch (IOException e) {
            // the headers were already sent or the caller went away: nothing more to tell it
        }
    }

    private static Map<String, String> Query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private ShutdownConfigResponse ShutdownConfig(State state) {
        ShutdownConfigItem item = Settings().getShutdown();
        ShutdownConfig config = new ShutdownConfig();
        config.maintenanceModeActive = item.getMaintenanceModeActive();
        config.enableScriptedShutdown = item.getEnableScriptedShutdown();
        config.scriptedShutdownFilePath = item.getScriptedShutdownFilePath();
        config.shutdownType = item.getShutdownType() == null ? 0 : item.getShutdownType().getValue();
        config.batteryTimeRemainingMinutes = item.getBatteryTimeRemainingMinutes();
        config.batteryCapacityPercent = item.getBatteryCapacityPercent();
        config.afterXMinutes = item.getAfterXMinutes();
        config.shutdownIfAllUpsLosesPower = item.getShutdownIfAllUpsLosesPower();

        ShutdownConfigResponse response = new ShutdownConfigResponse();
        response.multipleUpses = state.upses.size() > 1;
        response.shutdownConfig = config;
        return response;
    }

    private static FileAccessValidationTypes ValidateFile(String pathText) {
        if (pathText == null || pathText.isBlank()) return FileAccessValidationTypes.FileRequired;
        Path path;
        try {
            path = Paths.get(pathText);
        } catch (InvalidPathException e) {
            return FileAccessValidationTypes.FileNotFound;
        }
        if (!Files.exists(path)) return FileAccessValidationTypes.FileNotFound;
        if (Files.isDirectory(path) || !Files.isReadable(path)) return FileAccessValidationTypes.FileCannotBeRead;
        return FileAccessValidationTypes.FileOk;
    }

    /** A real TCP connect to the master server named in the settings, within NetworkTimeoutSeconds. */
    private Boolean PingServer() {
        ConfigurationData settings = Settings();
        ClientConnectionConfigItem client = settings.getServerConnection().getClientConnection();
        String host = client == null ? null : client.getRemoteServerHostName();
        if (host == null || host.isBlank()) return false;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host.trim(), client.getRemoteServerPort()),
                           (int)TimeUnit.SECONDS.toMillis(Math.max(1, settings.getServerConnection().getNetworkTimeoutSeconds())));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private Boolean TestWirelessConnection(State state, HttpExchange exchange) throws IOException {
        String hostName = _reader.readTree(exchange.getRequestBody()).path("HostName").asText("").trim();
        return state.wirelessHosts.stream().anyMatch(host -> host != null && host.trim().equalsIgnoreCase(hostName));
    }

    private static List<DiscoverSnmpUps> DiscoverSnmpUpses(State state, DiscoverSnmpUpsesRequest request) {
        long begin = Ipv4(request.BeginIpAddress);
        long end = Ipv4(request.EndIpAddress);
        SnmpUpsConfigItem credentials = request.SnmpConfiguration != null ? request.SnmpConfiguration : SnmpUpsConfigItem.getDefault();
        boolean v3 = credentials.getSnmpVersion() == SnmpVersionTypes.V3;
        String wanted = v3 ? (credentials.getV3Connection() == null ? null : credentials.getV3Connection().getUserName())
                           : (credentials.getV1V2Connection() == null ? null : credentials.getV1V2Connection().getPublicCommunityString());

        List<DiscoverSnmpUps> found = new ArrayList<>();
        for (SnmpUps ups : state.snmpUpses) {
            long address;
            try {
                address = Ipv4(ups.ipAddress);
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (address < begin || address > end || !Objects.equals(wanted, v3 ? ups.userName : ups.communityString)) continue;
            DiscoverSnmpUps discovered = new DiscoverSnmpUps();
            discovered.ipAddress = ups.ipAddress;
            discovered.model = ups.model;
            discovered.serialNumber = ups.serialNumber;
            found.add(discovered);
        }
        return found;
    }

    private static long Ipv4(String text) {
        String[] parts = text == null ? new String[0] : text.trim().split("\\.", -1);
        if (parts.length != 4) throw new IllegalArgumentException("not an IPv4 address: " + text);
        long value = 0;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) throw new IllegalArgumentException("not an IPv4 address: " + text);
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }

    private static Boolean TestSnmpConnection(State state, SnmpUpsConfigItem item) {
        String host = item.getHostName() == null ? "" : item.getHostName().trim();
        return state.snmpUpses.stream().anyMatch(ups -> ups.ipAddress != null && ups.ipAddress.trim().equalsIgnoreCase(host) && ups.port == item.getPort());
    }

    private QrCodeData QrCode() throws IOException {
        QrCodeData data = new QrCodeData();
        try {
            data.hostName = InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            data.hostName = "localhost";
        }
        data.ipAddresses = new ArrayList<>();
        for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!face.isUp() || face.isLoopback()) continue;
            for (InetAddress address : Collections.list(face.getInetAddresses())) {
                if (address instanceof Inet4Address) data.ipAddresses.add(address.getHostAddress());
            }
        }
        data.port = _restPort;
        return data;
    }

    private static void Log(String text) {
        System.out.println("[monitoring service stand-in] " + text);
    }
}
