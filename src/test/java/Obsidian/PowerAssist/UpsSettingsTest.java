/*
 * Drives the running program's UPS settings page through its JavaFX controls and checks both what
 * the page shows and what the program writes to its configuration file. Start launches the program
 * once with JSON listing two wireless hosts and three SNMP UPSes for the monitoring service to
 * answer from, plus a saved configuration naming one wireless host, then opens the UPS settings
 * page from the settings menu. All tests share that one window, its settings and the service, so
 * they run in @Order sequence rather than declaration order, and later tests rely on what earlier
 * ones left. For example, test 5 runs its SNMP discovery after the wireless discovery of test 4,
 * and test 9 stops the service last. The small helpers find a control by id under Root and read or
 * change it through OnFx.
 */
package Obsidian.PowerAssist;

import static Obsidian.PowerAssist.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import Obsidian.PowerAssist.Controllers.MainWindowController;
import Obsidian.PowerAssist.RSA.UpsRsa;
import Obsidian.PowerAssist.ViewItems.DiscoveredDeviceViewItem;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Labeled;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextInputControl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** UPS settings (connection type, client, wireless, SNMP) with the discovery overlays, and the rules they rest on. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class UpsSettingsTest {

    static MainWindowController Window;
    static Node Root;
    /**
     * The exact texts the Test connection status labels show; the tests compare with equals, so
     * any change to these texts in the program breaks them.
     */
    static final String Good = "Connection successful", Bad = "Connection failed";

    static String Snmp(String ip, int port) {
        return "{\"ipAddress\":\"" + ip + "\",\"model\":\"UPS-" + port + "\",\"port\":" + port + ",\"communityString\":\"public\"}";
    }

    @BeforeAll
    static void Start() throws Exception {
        StartProgram("{\"wirelessHosts\":[\"ups-w1\",\"ups-w2\"],\"snmpUpses\":["
                + Snmp("10.0.0.21", 161) + "," + Snmp("10.0.0.22", 1161) + "," + Snmp("10.0.1.5", 161) + "]}",
                "<ConfigurationData><ServerConnection><WirelessConnection><HostNames><string>ups-saved</string>"
                + "</HostNames></WirelessConnection></ServerConnection></ConfigurationData>");
        Window = Main.MainWindowController;
        Root = Window.mainWindow;
        Click(Window.btnSettings);
        // The settings button opens a ContextMenu, which is a window of its own, so it is looked
        // up among all open windows; get() throws if no menu opened, failing the whole class at
        // setup.
        ContextMenu menu = OnFx(() -> (ContextMenu) javafx.stage.Window.getWindows().stream().filter(w -> w instanceof ContextMenu).findFirst().get());
        // Item 1 is the UPS settings entry; the menu is hidden in the same call so that it does
        // not stay open over the page.
        OnFx(() -> { menu.getItems().get(1).fire(); menu.hide(); });
        assertTrue(OnFx(() -> Window.settingsUpsSettingsViewStackPane.isVisible() && Window.btnSettingsSelected.isVisible()));
    }

    /** Waits until the program has saved and reloaded its last change, so that a reload cannot undo the next one. */
    @BeforeEach
    void SettingsSettled() throws Exception {
        // Loops until the file is at least 4 seconds old: a file written 1.5 s ago costs about 25
        // sleeps of 100 ms. The file must exist, or getLastModifiedTime throws and the test fails.
        while (System.currentTimeMillis() - Files.getLastModifiedTime(ConfigFile).toMillis() < 4000) {
            Thread.sleep(100);
        }
    }

    static void Fire(String id) throws Exception {
        ButtonBase button = Find(Root, id);
        OnFx(button::fire);
    }

    static void Type(String id, String text) throws Exception {
        TextInputControl field = Find(Root, id);
        OnFx(() -> field.setText(text));
    }

    /**
     * Labels and buttons are Labeled; any other node is cast to TextInputControl, so an id of some
     * other control type throws ClassCastException.
     */
    static String Text(String id) throws Exception {
        Node node = Find(Root, id);
        return OnFx(() -> node instanceof Labeled ? ((Labeled) node).getText() : ((TextInputControl) node).getText());
    }

    static void Select(String id, int index) throws Exception {
        ComboBox<?> box = Find(Root, id);
        OnFx(() -> box.getSelectionModel().select(index));
    }

    /**
     * isDisabled is also true when an ancestor is disabled, so this reports what a user could use;
     * an unknown id makes lookup return null and throws.
     */
    static boolean Disabled(String id) throws Exception {
        return OnFx(() -> Root.lookup("#" + id).isDisabled());
    }

    @Test
    @Order(2)
    public void connectionTypeIsSavedAndTheModeLabelFollows() throws Exception {
        // Each row holds the radio button id, the ConnectionType value expected in the file and
        // the one mode box that must then be visible.
        for (String[] mode : new String[][] {{"radioClient", "FromServer", "hboxClientMode"}, {"radioSnmp", "FromSnmp", "hboxSnmpMode"},
                {"radioWireless", "FromWireless", "hboxWirelessMode"}, {"radioUsb", "FromUsb", "hboxUsbMode"}}) {
            Fire(mode[0]);
            // Counting the visible mode boxes as exactly one proves that the previous mode's box
            // was hidden as well.
            WaitFor(() -> Config().contains("<ConnectionType>" + mode[1] + "</ConnectionType>") && Root.lookup("#" + mode[2]).isVisible()
                    && Stream.of(Window.hboxUsbMode, Window.hboxClientMode, Window.hboxSnmpMode, Window.hboxWirelessMode).filter(Node::isVisible).count() == 1);
        }
    }

    @Test
    @Order(3)
    public void clientModeTestsTheMasterAndSavesShutdownIfOffline() throws Exception {
        // Port 0 takes a free loopback port; a listening socket completes TCP connects even though
        // accept is never called, which is all a test connection needs.
        try (ServerSocket master = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The port is set on the configuration object, not typed into a field; the WaitFor
            // below then checks that it reached the file together with the typed host name.
            OnFx(() -> Main.configurationClient.getConfiguration().getServerConnection().getClientConnection().setRemoteServerPort(master.getLocalPort()));
            Fire("radioClient");
            Type("txtClientHostName", "localhost");
            WaitFor(() -> Config().contains("<RemoteServerHostName>localhost</RemoteServerHostName>")
                    && Config().contains("<RemoteServerPort>" + master.getLocalPort() + "</RemoteServerPort>"));
            Fire("btnClientTestConnection");
            // Must pass while the socket is still open; leaving the try block closes it for the
            // failing test further down.
            WaitFor(() -> Good.equals(Text("lblClientTestStatus")));
        }
        // Firing toggles the box, so this assumes it starts unchecked, as the expected true in the
        // file requires.
        Fire("chkClientShutdownIfServerOffline");
        Spinner<Integer> seconds = Find(Root, "spinClientRemotePowerAssistOfflineMaxTimeInSeconds");
        OnFx(() -> seconds.getValueFactory().setValue(120));
        // The seconds row is expected to be visible only while the shutdown option is on.
        WaitFor(() -> Config().contains("<ShutdownIfRemotePowerAssistIsOffline>true<") && Config().contains("<RemotePowerAssistOfflineMaxTimeInSeconds>120<")
                && Root.lookup("#hboxClientRemotePowerAssistOfflineMaxTimeInSeconds").isVisible());

        Fire("btnClientTestConnection");   // the master's port is closed now
        WaitFor(() -> Bad.equals(Text("lblClientTestStatus")) && Disabled("chkClientShutdownIfServerOffline"));
    }

    @Test
    @Order(4)
    public void wirelessHostsAreTestedDiscoveredAndAdded() throws Exception {
        assertEquals("ups-saved", Text("txtWirelessUps1HostName"));   // saved before the program started
        assertTrue(Config().contains("<string>ups-saved</string>"));

        Fire("radioWireless");
        Type("txtWirelessUps1HostName", "ups-w1");
        Type("txtWirelessUps2HostName", "ups-x9");
        // ups-w1 is a known wireless host and ups-x9 is not, which gives one good and one failed
        // test below; the Test button is waited for until it is enabled.
        WaitFor(() -> Config().contains("<string>ups-x9</string>") && !Disabled("btnWirelessUps2Test"));
        Fire("btnWirelessUps1Test");
        Fire("btnWirelessUps2Test");
        WaitFor(() -> Good.equals(Text("lblWirelessUps1TestStatus")) && Bad.equals(Text("lblWirelessUps2TestStatus")));

        Fire("btnWirelessDiscover");
        // Discovery returns both hosts of the JSON, ups-w1 and ups-w2, in that order.
        WaitFor(() -> Window.WirelessSelectionGridPane.isVisible() && Window.tblWirelessDiscovery.getItems().size() == 2);
        OnFx(() -> ((DiscoveredDeviceViewItem) Window.tblWirelessDiscovery.getItems().get(1)).setIsSelected(true));
        WaitFor(() -> !Window.btnWirelessDiscoveryGridAdd.isDisabled());
        Click(Window.btnWirelessDiscoveryGridAdd);
        // Adding a single selected host puts it in the first slot and clears the second, replacing
        // both typed names.
        WaitFor(() -> !Window.WirelessDiscoveryAnchorPane.isVisible() && Config().contains("<string>ups-w2</string>")
                && "ups-w2".equals(Text("txtWirelessUps1HostName")) && "".equals(Text("txtWirelessUps2HostName")));
        assertFalse(Disabled("btnClientTestConnection"));   // the client Test connection still works after a wireless discovery
    }

    @Test
    @Order(5)
    public void snmpUpsesAreSetTestedDiscoveredAndAdded() throws Exception {
        Fire("radioSnmp");
        Type("txtSnmpUps1HostName", "10.0.0.22");   // the stand-in has it on port 1161, not 161
        Type("txtSnmpUps2HostName", "10.0.0.22");
        Fire("radioSnmpUps2V3");
        Spinner<Integer> port = Find(Root, "spinSnmpUps2Portv3");
        Spinner<Integer> timeout = Find(Root, "spinSnmpTimeout");
        OnFx(() -> { port.getValueFactory().setValue(1161); timeout.getValueFactory().setValue(2500); });
        Type("txtSnmpUps2UserName", "admin");
        // Index 3 in each list is the choice the WaitFor below expects to be saved, Sha256 for
        // authentication and Aes for privacy.
        Select("cmbSnmpUps2AuthenticationType", 3);
        Type("txtSnmpUps2AuthenticationSecret", "auth-secret");
        Select("cmbSnmpUps2PrivacyType", 3);
        Type("txtSnmpUps2PrivacySecret", "privacy-secret");
        WaitFor(() -> Config().contains("<SnmpVersion>V3</SnmpVersion>") && Config().contains("<Port>1161</Port>")
                && Config().contains("<AuthenticationType>Sha256</AuthenticationType>") && Config().contains("<PrivacyType>Aes</PrivacyType>")
                && Config().contains("<SnmpTimeoutMilliseconds>2500<"));
        Fire("btnSnmpUps1Test");
        Fire("btnSnmpUps2Test");
        WaitFor(() -> Bad.equals(Text("lblSnmpUps1TestStatus")) && Good.equals(Text("lblSnmpUps2TestStatus")));

        Fire("btnSnmpDiscover");
        Type("txtFromIpAddress", "10.0.0.1");
        Type("txtToIpAddress", "10.0.0.254");
        Type("txtSnmpDiscoveryCommunityString", "public");
        WaitFor(() -> Window.SnmpDiscoveryPage1GridPane.isVisible() && !Window.btnSnmpDiscoveryGridStart.isDisabled());
        Click(Window.btnSnmpDiscoveryGridStart);
        WaitFor(() -> Window.SnmpSelectionGridPane.isVisible() && Window.tblSnmpDiscovery.getItems().size() == 2);   // 10.0.1.5 is out of range
        assertEquals("UPS-161", OnFx(() -> Window.tblSnmpDiscoveryModel.getCellData(0)));   // also after a wireless discovery
        // Both rows are selected; two is the most that Add accepts, as test 8 shows.
        OnFx(() -> Window.tblSnmpDiscovery.getItems().forEach(item -> ((DiscoveredDeviceViewItem) item).setIsSelected(true)));
        WaitFor(() -> !Window.btnSnmpDiscoveryGridAdd.isDisabled());
        Click(Window.btnSnmpDiscoveryGridAdd);
        WaitFor(() -> !Window.SnmpDiscoveryAnchorPane.isVisible() && "10.0.0.21".equals(Text("txtSnmpUps1HostName"))
                && "10.0.0.22".equals(Text("txtSnmpUps2HostName")) && "public".equals(Text("txtSnmpUps2CommunityString"))
                && Root.lookup("#snmpUps2SettingsV1V2").isVisible() && Config().contains("<HostName>10.0.0.21</HostName>"));
    }

    @Test
    @Order(1)
    public void ipRangeIsCheckedAndFromIsCopiedToTo() throws Exception {
        String invalid = "Invalid IP address";
        for (String[] range : new String[][] {{"10.0.0.1", "10.0.0.", "", invalid}, {"10.0", "10.0", invalid, invalid},
                {"256.1.1.1", "256.1.1.", invalid, invalid}}) {
            Type("txtFromIpAddress", range[0]);
            assertEquals(List.of(range[1], range[2], range[3]), List.of(Text("txtToIpAddress"), Text("lblFromIpAddressError"), Text("lblToIpAddressError")));
        }
        Type("txtToIpAddress", "10.0.0.254");
        assertEquals("", Text("lblToIpAddressError"));
    }

    @Test
    @Order(6)
    public void secretsAreSavedEncryptedAndShownDecrypted() throws Exception {
        // The value must reach the file only in encrypted form; SavedCommunity finds it by
        // decrypting each saved string.
        Type("txtSnmpUps1CommunityString", "first-secret");
        WaitFor(() -> SavedCommunity("first-secret") != null);
        assertFalse(Config().contains("first-secret"));

        // Rewrites the file behind the program's back with another encrypted value; the field must
        // then show the decrypted text, so the program has to notice the change and reload.
        Files.writeString(ConfigFile, Config().replace(SavedCommunity("first-secret"), UpsRsa.Encrypt("second-secret")));
        WaitFor(() -> "second-secret".equals(Text("txtSnmpUps1CommunityString")));
    }

    /**
     * Scans every non-empty PublicCommunityString element, decrypts each with UpsRsa.Decrypt and
     * returns the first saved text whose plain form equals plain, or null when none does.
     */
    static String SavedCommunity(String plain) throws Exception {
        Matcher saved = Pattern.compile(">([^<>]+)</PublicCommunityString>").matcher(Config());
        while (saved.find()) {
            if (plain.equals(UpsRsa.Decrypt(saved.group(1)))) {
                return saved.group(1);
            }
        }
        return null;
    }

    @Test
    @Order(7)
    public void secretsShorterThanEightCharactersShowTheMinimumLengthError() throws Exception {
        // Ids are built from each name, e.g. txtSnmpUps1AuthenticationSecret and
        // lblSnmpUps1AuthenticationSecretError; 7 characters must show the error and 8 must clear
        // it.
        for (String secret : List.of("SnmpUps1Authentication", "SnmpUps1Privacy", "SnmpUps2Authentication", "SnmpUps2Privacy",
                "SnmpDiscoveryAuthentication", "SnmpDiscoveryPrivacy")) {
            Type("txt" + secret + "Secret", "1234567");
            assertEquals("Must be at least 8 characters", Text("lbl" + secret + "SecretError"));
            Type("txt" + secret + "Secret", "12345678");
            assertEquals("", Text("lbl" + secret + "SecretError"));
        }
    }

    @Test
    @Order(8)
    public void startScanAndAddAreEnabledOnlyWhenReady() throws Exception {
        // Clears values left by earlier tests, so each condition for Start is checked from empty
        // fields.
        for (String field : List.of("txtSnmpDiscoveryCommunityString", "txtSnmpDiscoveryUserName", "txtSnmpDiscoveryAuthenticationSecret", "txtSnmpDiscoveryPrivacySecret")) {
            Type(field, "");
        }
        Fire("radioSnmpDiscoveryV1V2");
        Type("txtFromIpAddress", "10.0.0.1");
        assertTrue(Disabled("btnSnmpDiscoveryGridStart"));   // To is "10.0.0."
        Type("txtToIpAddress", "10.0.0.9");
        assertTrue(Disabled("btnSnmpDiscoveryGridStart"));   // no community string
        Type("txtSnmpDiscoveryCommunityString", "public");
        assertFalse(Disabled("btnSnmpDiscoveryGridStart"));
        Fire("radioSnmpDiscoveryV3");
        assertTrue(Disabled("btnSnmpDiscoveryGridStart"));   // no user name
        Type("txtSnmpDiscoveryUserName", "admin");
        assertFalse(Disabled("btnSnmpDiscoveryGridStart"));
        Select("cmbSnmpDiscoveryAuthenticationType", 1);
        assertTrue(Disabled("btnSnmpDiscoveryGridStart"));   // MD5 without its secret
        Type("txtSnmpDiscoveryAuthenticationSecret", "auth-secret");
        Select("cmbSnmpDiscoveryPrivacyType", 1);
        assertTrue(Disabled("btnSnmpDiscoveryGridStart"));   // DES without its secret
        Type("txtSnmpDiscoveryPrivacySecret", "privacy-secret");
        assertFalse(Disabled("btnSnmpDiscoveryGridStart"));

        // The same three items are used to check both the SNMP and the wireless Add button below.
        List<DiscoveredDeviceViewItem> found = List.of(new DiscoveredDeviceViewItem("a"), new DiscoveredDeviceViewItem("b"), new DiscoveredDeviceViewItem("c"));
        OnFx(() -> Window.SetDiscoveredItems(found));
        // Each pass selects one more item: 0 selected keeps Add disabled, 1 or 2 enable it, 3
        // disables it again, matching the two UPS slots.
        for (int selected = 0; selected <= 3; selected++) {
            if (selected > 0) {
                DiscoveredDeviceViewItem item = found.get(selected - 1);
                OnFx(() -> item.setIsSelected(true));
            }
            boolean disabled = selected < 1 || selected > 2;
            assertEquals(List.of(disabled, disabled), List.of(Disabled("btnSnmpDiscoveryGridAdd"), Disabled("btnWirelessDiscoveryGridAdd")));
        }
    }

    @Test
    @Order(9)
    public void testAndDiscoveryComeBackWhenTheServiceCannotBeReached() throws Exception {
        // With the service gone, a test must end as failed and re-enable its button, and discovery
        // must close both its overlay and its wait pane instead of staying open.
        StandIn.stop();
        Fire("radioClient");
        Fire("btnClientTestConnection");
        WaitFor(() -> Bad.equals(Text("lblClientTestStatus")) && !Disabled("btnClientTestConnection"));

        Fire("btnSnmpDiscover");
        Type("txtFromIpAddress", "10.0.0.1");
        Type("txtToIpAddress", "10.0.0.254");
        Type("txtSnmpDiscoveryCommunityString", "public");
        WaitFor(() -> !Window.btnSnmpDiscoveryGridStart.isDisabled());
        Click(Window.btnSnmpDiscoveryGridStart);
        WaitFor(() -> !Window.SnmpDiscoveryAnchorPane.isVisible() && !Window.SnmpWaitGridPane.isVisible());
    }
}
