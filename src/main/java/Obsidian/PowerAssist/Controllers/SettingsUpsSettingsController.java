/*
 * Backs the UPS connection settings page by copying the stored server-connection configuration
 * into JavaFX properties, binding those properties to the page's controls, and writing edits back
 * and saving them. Loading runs from configurationChanged to the properties and then to the
 * controls. Editing runs from a control listener to ItemChanged, then to a 0.5 s Timeline that
 * copies every property into Main.configurationClient's configuration, calls Save and refreshes
 * visibility. initialize fills the properties before Bind attaches any listener, so loading the
 * page does not itself schedule a save. It also registers this object as a configuration listener,
 * so later changes repopulate the page. Test and discovery buttons run their network calls on new
 * threads and post results back with Platform.runLater.
 */
package Obsidian.PowerAssist.Controllers;

import Obsidian.PowerAssist.Configuration.Data.ConfigurationClient;
import Obsidian.PowerAssist.Configuration.Data.SnmpUpsConfigItem;
import Obsidian.PowerAssist.Configuration.Data.SnmpVersionTypes;
import Obsidian.PowerAssist.Configuration.Data.Snmpv3AuthenticationTypes;
import Obsidian.PowerAssist.Configuration.Data.Snmpv3PrivacyTypes;
import Obsidian.PowerAssist.Localization.LocalizerHelper;
import Obsidian.PowerAssist.Logging.LoggingHelper;
import Obsidian.PowerAssist.Main;
import Obsidian.PowerAssist.RSA.UpsRsa;
import Obsidian.PowerAssist.ViewItems.DiscoveredDeviceViewItem;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Duration;

/**
 * Acts both as the Initializable controller of the page and as a ConfigurationChangedListener, so
 * configurationChanged runs once from initialize and again each time the configuration client
 * reports a change.
 */
public class SettingsUpsSettingsController implements Initializable, ConfigurationClient.ConfigurationChangedListener {
    /**
     * These are the values stored as the configuration's connection type: configurationChanged
     * compares against them and ItemChanged writes them. The client mode's stored string is
     * "FromServer", so a configuration must hold that exact text for the client radio to be
     * selected.
     */
    public static final String
            FromUsb = "FromUsb",
            FromClient = "FromServer",
            FromSnmp = "FromSnmp",
            FromWireless = "FromWireless";

    /**
     * None of the controls below is created in this class. They must already be assigned when
     * initialize runs, because configurationChanged, Bind and Localize dereference them at once.
     * Being public, they can be injected by an FXMLLoader through a matching fx:id.
     */
    public Text lblUpsSettings;
    public Text lblCommunicatingToRemoteUps;
    public Label lblHowConnect;

    public RadioButton radioUsb;
    public RadioButton radioClient;
    public RadioButton radioSnmp;
    public RadioButton radioWireless;

    public HBox usbSettings;
    public Label lblUsbTip;
    public Label lblUsbTipText;

    public VBox clientSettings;
    public Label lblClientGetData;
    public Label lblClientHostName;
    public TextField txtClientHostName;
    public Button btnClientTestConnection;
    public Label lblClientRequired;
    public Label lblClientTestStatus;
    public CheckBox chkClientShutdownIfServerOffline;
    public Label lblClientSeconds;
    /**
     * Bound through the Integer wrapper of clientRemotePowerAssistOfflineMaxTimeInSeconds. The
     * HBox that holds it is visible only while the stored shutdown-if-remote-offline flag is true,
     * and a failed client connection test disables it.
     */
    public Spinner<Integer> spinClientRemotePowerAssistOfflineMaxTimeInSeconds;
    public HBox hboxClientRemotePowerAssistOfflineMaxTimeInSeconds;

    public GridPane wirelessSettings;
    public Label lblWirelessCommunicate;
    public Button btnWirelessDiscover;
    public Label lblWirelessUps1;
    public Label lblWirelessUps2;
    public Label lblWirelessUps1HostName;
    public Label lblWirelessUps2HostName;
    public TextField txtWirelessUps1HostName;
    public TextField txtWirelessUps2HostName;
    public Button btnWirelessUps1Test;
    public Button btnWirelessUps2Test;
    public Label lblWirelessUps1TestStatus;
    public Label lblWirelessUps2TestStatus;

    public ScrollPane snmpSettings;
    public Label lblSnmpCommunicate;
    public Button btnSnmpDiscover;
    public Label lblSnmpUps1;
    public Label lblSnmpUps1HostName;
    public Button btnSnmpUps1Test;
    public Label lblSnmpUps1TestStatus;
    public RadioButton radioSnmpUps1V1V2;
    public RadioButton radioSnmpUps1V3;

    /**
     * RefreshEnableDisableVisible shows the V1V2 grid when UPS 1's stored version equals V1V2 and
     * the V3 grid when it equals V3. At most one of the pair is visible, and a version matching
     * neither hides both.
     */
    public GridPane snmpUps1SettingsV1V2, snmpUps1SettingsV3;
    public TextField txtSnmpUps1HostName;
    public Label lblSnmpUps1CommunityString;
    public Label lblSnmpUps1Port;
    public Spinner<Integer> spinSnmpUps1Port;
    public PasswordField txtSnmpUps1CommunityString;

    public Label lblSnmpUps1UserName;
    public PasswordField txtSnmpUps1UserName;
    public Label lblSnmpUps1Portv3;
    public Spinner<Integer> spinSnmpUps1Portv3;
    public Label lblSnmpUps1AuthenticationTypeSecret;
    public Label lblSnmpUps1PrivacyTypeSecret;
    /**
     * Localize fills this combo with six localized names. ItemChanged stores the selected index,
     * not the text.
     */
    public ComboBox<String> cmbSnmpUps1AuthenticationType;
    public TextField txtSnmpUps1AuthenticationSecret;
    public ComboBox<String> cmbSnmpUps1PrivacyType;
    public TextField txtSnmpUps1PrivacySecret;
    /**
     * RefreshEnableDisableVisible gives this row a preferred height of 80 when UPS 1 uses V1V2 and
     * 180 in every other case.
     */
    public RowConstraints rowSnmpUps1Authentication;
    /**
     * The secret-field listeners in Bind set this label to a localized minimum-length message
     * while the secret has fewer than 8 characters, and clear it otherwise.
     */
    public Label lblSnmpUps1AuthenticationSecretError;
    public Label lblSnmpUps1PrivacySecretError;

    public Label lblSnmpUps2;
    public Label lblSnmpUps2HostName;
    public Button btnSnmpUps2Test;
    public Label lblSnmpUps2TestStatus;
    public RadioButton radioSnmpUps2V1V2;
    public RadioButton radioSnmpUps2V3;

    public GridPane snmpUps2SettingsV1V2, snmpUps2SettingsV3;
    public TextField txtSnmpUps2HostName;
    public Label lblSnmpUps2CommunityString;
    public Label lblSnmpUps2Port;
    public Spinner<Integer> spinSnmpUps2Port;
    public PasswordField txtSnmpUps2CommunityString;

    public Label lblSnmpUps2UserName;
    public PasswordField txtSnmpUps2UserName;
    public Label lblSnmpUps2Portv3;
    public Spinner<Integer> spinSnmpUps2Portv3;
    public Label lblSnmpUps2AuthenticationTypeSecret;
    public Label lblSnmpUps2PrivacyTypeSecret;
    public ComboBox<String> cmbSnmpUps2AuthenticationType;
    public TextField txtSnmpUps2AuthenticationSecret;
    public ComboBox<String> cmbSnmpUps2PrivacyType;
    public TextField txtSnmpUps2PrivacySecret;
    public RowConstraints rowSnmpUps2Authentication;
    public Label lblSnmpUps2AuthenticationSecretError;
    public Label lblSnmpUps2PrivacySecretError;

    /**
     * The timeout is kept in milliseconds, and the spinner's value goes straight to
     * setSnmpTimeoutMilliseconds with no conversion.
     */
    public Label lblSnmpTimeout;
    public Spinner<Integer> spinSnmpTimeout;
    public Label lblSnmpTimeoutMilliseconds;

    /**
     * Copies the current configuration into the page's properties and controls. The controls are
     * bound only after the first call, so later calls from the configuration listener also fire
     * the control listeners for each value that actually changes, and each such change schedules
     * an ItemChanged write.
     */
    @Override
    public void configurationChanged() {
        // Runs first so that the SNMP array holds two entries before the fixed reads of index 0
        // and 1 further down.
        PrepopulateSnmpUpses();

        // Each flag is true only when the stored type equals its constant. A stored value matching
        // none of the four leaves every flag false, and RefreshSettingsPanes then hides every
        // settings pane.
        usbProperty().setValue(Main.configurationClient.getConfiguration().getServerConnection().getConnectionType().equals(FromUsb));
        clientProperty().setValue(Main.configurationClient.getConfiguration().getServerConnection().getConnectionType().equals(FromClient));
        snmpProperty().setValue(Main.configurationClient.getConfiguration().getServerConnection().getConnectionType().equals(FromSnmp));
        wirelessProperty().setValue(Main.configurationClient.getConfiguration().getServerConnection().getConnectionType().equals(FromWireless));

        // Both version flags of a UPS come from one stored value, so at most one of them is true.
        // On the way back, ItemChanged writes V1V2 only when the V1V2 flag is true and writes V3
        // in every other case.
        snmpUps1V1V2Property().setValue(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[0].getSnmpVersion().equals(SnmpVersionTypes.V1V2));
        snmpUps1V3Property().setValue(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[0].getSnmpVersion().equals(SnmpVersionTypes.V3));
        snmpUps2V1V2Property().setValue(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[1].getSnmpVersion().equals(SnmpVersionTypes.V1V2));
        snmpUps2V3Property().setValue(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[1].getSnmpVersion().equals(SnmpVersionTypes.V3));

        // The client host name, shutdown flag and offline time are copied from the client
        // connection section without conversion.
        clientHostNameProperty().setValue(Main.configurationClient.getConfiguration().getServerConnection().getClientConnection().getRemoteServerHostName());
        shutdownIfServerOfflineProperty().setValue(Main.configurationClient.getConfiguration().getServerConnection().getClientConnection().getShutdownIfRemotePowerAssistIsOffline());
        clientRemotePowerAssistOfflineMaxTimeInSecondsProperty().setValue(Main.configurationClient.getConfiguration().getServerConnection().getClientConnection().getRemotePowerAssistOfflineMaxTimeInSeconds());

        // The checkbox and the offline-time HBox are also set directly. During initialize this
        // code runs before Bind, so the property set above has not yet reached the checkbox.
        chkClientShutdownIfServerOffline.setSelected(Main.configurationClient.getConfiguration().getServerConnection().getClientConnection().getShutdownIfRemotePowerAssistIsOffline());
        hboxClientRemotePowerAssistOfflineMaxTimeInSeconds.setVisible(Main.configurationClient.getConfiguration().getServerConnection().getClientConnection().getShutdownIfRemotePowerAssistIsOffline());

        // The stored list may hold any number of names, and only the first two are shown. Example:
        // ["ups-a"] puts "ups-a" in UPS 1 and an empty string in UPS 2, and an empty array clears
        // both.
        String[] wirelessHostNames = Main.configurationClient.getConfiguration().getServerConnection().getWirelessConnection().getHostNames().getHostNames();
        wirelessUps1HostNameProperty().setValue(wirelessHostNames.length >= 1 ? wirelessHostNames[0] : "");
        wirelessUps2HostNameProperty().setValue(wirelessHostNames.length >= 2 ? wirelessHostNames[1] : "");

        // Indexes 0 and 1 of this array are read below. The PrepopulateSnmpUpses call at the top
        // of this method is what supplies the two entries.
        SnmpUpsConfigItem[] snmpHosts = Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps();
        snmpUps1HostNameProperty().setValue(snmpHosts.length >= 1 ? snmpHosts[0].getHostName() : "");
        // Credentials are stored encrypted. UpsRsa.Decrypt turns them back into the text shown in
        // the fields, and ItemChanged encrypts them again on every write.
        snmpUps1CommunityStringProperty().setValue(snmpHosts.length >= 1 ? UpsRsa.Decrypt(snmpHosts[0].getV1V2Connection().getPublicCommunityString()) : "");
        // Both the V1V2 and V3 port spinners start from the same stored port, with 161 used when
        // the array is empty. ItemChanged writes back only the spinner of the selected version.
        snmpUps1PortProperty().setValue(snmpHosts.length >= 1 ? snmpHosts[0].getPort() : 161);
        snmpUps1Portv3Property().setValue(snmpHosts.length >= 1 ? snmpHosts[0].getPort() : 161);

        snmpUps1UserNameProperty().setValue(snmpHosts.length >= 1 ? UpsRsa.Decrypt(snmpHosts[0].getV3Connection().getUserName()) : "");
        snmpUps1AuthenticationSecretProperty().setValue(UpsRsa.Decrypt(snmpHosts[0].getV3Connection().getAuthenticationSecret()));
        snmpUps1PrivacySecretProperty().setValue(UpsRsa.Decrypt(snmpHosts[0].getV3Connection().getPrivacySecret()));

        snmpUps2HostNameProperty().setValue(snmpHosts.length >= 1 ? snmpHosts[1].getHostName() : "");
        snmpUps2CommunityStringProperty().setValue(snmpHosts.length >= 1 ? UpsRsa.Decrypt(snmpHosts[1].getV1V2Connection().getPublicCommunityString()) : "");
        snmpUps2PortProperty().setValue(snmpHosts.length >= 1 ? snmpHosts[1].getPort() : 161);
        snmpUps2Portv3Property().setValue(snmpHosts.length >= 1 ? snmpHosts[1].getPort() : 161);

        snmpUps2UserNameProperty().setValue(snmpHosts.length >= 1 ? UpsRsa.Decrypt(snmpHosts[1].getV3Connection().getUserName()) : "");
        snmpUps2AuthenticationSecretProperty().setValue(UpsRsa.Decrypt(snmpHosts[1].getV3Connection().getAuthenticationSecret()));
        snmpUps2PrivacySecretProperty().setValue(UpsRsa.Decrypt(snmpHosts[1].getV3Connection().getPrivacySecret()));

        // Copied as-is into the spinner's property; there is no unit conversion.
        snmpTimeoutProperty().setValue(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpTimeoutMilliseconds());

        // The combos are matched by localized text built from the enum's getValue(); for example,
        // value 2 selects the text of key "Enums.Snmpv3AuthenticationTypes.2". Deferring to the FX
        // queue means that, when called from initialize, the selection happens after Localize has
        // filled the item lists. The text is then found among the items and gets a selected index.
        Platform.runLater(() -> {
            cmbSnmpUps1AuthenticationType.getSelectionModel().select(LocalizerHelper.GetLocalizedString("Enums.Snmpv3AuthenticationTypes." + snmpHosts[0].getV3Connection().getAuthenticationType().getValue()));
            cmbSnmpUps1PrivacyType.getSelectionModel().select(LocalizerHelper.GetLocalizedString("Enums.Snmpv3PrivacyTypes." + snmpHosts[0].getV3Connection().getPrivacyType().getValue()));

            cmbSnmpUps2AuthenticationType.getSelectionModel().select(LocalizerHelper.GetLocalizedString("Enums.Snmpv3AuthenticationTypes." + snmpHosts[1].getV3Connection().getAuthenticationType().getValue()));
            cmbSnmpUps2PrivacyType.getSelectionModel().select(LocalizerHelper.GetLocalizedString("Enums.Snmpv3PrivacyTypes." + snmpHosts[1].getV3Connection().getPrivacyType().getValue()));
        });

        // RefreshEnableDisableVisible reads the configuration rather than the properties, and its
        // work is queued. RefreshSettingsPanes reads the four connection flags just set and
        // applies them immediately.
        RefreshEnableDisableVisible();
        RefreshSettingsPanes();
    }

    /**
     * The order matters. configurationChanged fills the properties before Bind attaches listeners,
     * so loading the page schedules no save. Bind then copies those values into the controls. The
     * configuration listener is registered only afterwards, and Localize runs last.
     */
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        configurationChanged();

        Bind();

        Main.configurationClient.addConfigurationChangedListener(this);

        Localize();
    }

    /**
     * Links each control to its property in both directions and attaches a change listener that
     * calls ItemChanged. bindBidirectional first copies the property's value into the control, and
     * that is how the values loaded by configurationChanged reach the page.
     */
    private void Bind() {
        radioUsb.selectedProperty().bindBidirectional(usbProperty());
        // Radio listeners act only when a button becomes selected, and a button turning off
        // schedules nothing. When the selection moves from one button to another, only the newly
        // selected one triggers a write.
        radioUsb.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue)
                ItemChanged();
        });

        radioClient.selectedProperty().bindBidirectional(clientProperty());
        radioClient.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue)
                ItemChanged();
        });

        radioSnmp.selectedProperty().bindBidirectional(snmpProperty());
        radioSnmp.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue)
                ItemChanged();
        });

        radioWireless.selectedProperty().bindBidirectional(wirelessProperty());
        radioWireless.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue)
                ItemChanged();
        });

        // The version radios of each UPS follow the same rule. ItemChanged later derives the
        // stored version from the V1V2 flag alone.
        radioSnmpUps1V1V2.selectedProperty().bindBidirectional(snmpUps1V1V2Property());
        radioSnmpUps1V1V2.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue)
                ItemChanged();
        });

        radioSnmpUps1V3.selectedProperty().bindBidirectional(snmpUps1V3Property());
        radioSnmpUps1V3.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue)
                ItemChanged();
        });

        radioSnmpUps2V1V2.selectedProperty().bindBidirectional(snmpUps2V1V2Property());
        radioSnmpUps2V1V2.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue)
                ItemChanged();
        });

        radioSnmpUps2V3.selectedProperty().bindBidirectional(snmpUps2V3Property());
        radioSnmpUps2V3.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue)
                ItemChanged();
        });

        // Text listeners fire on every change of the text, so each keystroke schedules its own
        // delayed write.
        txtClientHostName.textProperty().bindBidirectional(clientHostNameProperty());
        txtClientHostName.textProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        chkClientShutdownIfServerOffline.selectedProperty().bindBidirectional(shutdownIfServerOfflineProperty());
        chkClientShutdownIfServerOffline.selectedProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        txtSnmpUps1HostName.textProperty().bindBidirectional(snmpUps1HostNameProperty());
        txtSnmpUps1HostName.textProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        txtSnmpUps1CommunityString.textProperty().bindBidirectional(snmpUps1CommunityStringProperty());
        txtSnmpUps1CommunityString.textProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        // Spinner values are ObjectProperty<Integer> while the backing fields are IntegerProperty,
        // so each spinner is bound to the field's asObject() wrapper. The spinner's value factory
        // must already exist when Bind runs. The wrapper is held in a field because JavaFX
        // bidirectional bindings keep only weak references, and an unreferenced wrapper could be
        // collected, cutting the link.
        spinSnmpUps1Port.getValueFactory().valueProperty().bindBidirectional(snmpUps1PortPropertyObject);
        spinSnmpUps1Port.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        txtSnmpUps1UserName.textProperty().bindBidirectional(snmpUps1UserNameProperty());
        txtSnmpUps1UserName.textProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        spinSnmpUps1Portv3.getValueFactory().valueProperty().bindBidirectional(snmpUps1Portv3PropertyObject);
        spinSnmpUps1Portv3.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        // The check reads the field's current text. "abc" (3 characters) shows the
        // "Errors.MinimumLength" message with {length} replaced by 8, while "abcdefgh" (8
        // characters) clears it. The message is display only: ItemChanged runs in both cases, so a
        // short secret is still written.
        txtSnmpUps1AuthenticationSecret.textProperty().bindBidirectional(snmpUps1AuthenticationSecretProperty());
        txtSnmpUps1AuthenticationSecret.textProperty().addListener((observable, oldValue, newValue) -> {
            lblSnmpUps1AuthenticationSecretError.setText(txtSnmpUps1AuthenticationSecret.getText().length() < 8 ? LocalizerHelper.GetLocalizedString("Errors.MinimumLength").replace("{length}", "8") : "");
            ItemChanged();
        });

        txtSnmpUps1PrivacySecret.textProperty().bindBidirectional(snmpUps1PrivacySecretProperty());
        txtSnmpUps1PrivacySecret.textProperty().addListener((observable, oldValue, newValue) -> {
            lblSnmpUps1PrivacySecretError.setText(txtSnmpUps1PrivacySecret.getText().length() < 8 ? LocalizerHelper.GetLocalizedString("Errors.MinimumLength").replace("{length}", "8") : "");
            ItemChanged();
        });

        // The combo's value is bound to a string property, but the write path listens to the
        // selection model. ItemChanged uses the selected index rather than that string.
        cmbSnmpUps1AuthenticationType.valueProperty().bindBidirectional(snmpUps1AuthenticationTypeProperty());
        cmbSnmpUps1AuthenticationType.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        cmbSnmpUps1PrivacyType.valueProperty().bindBidirectional(snmpUps1PrivacyTypeProperty());
        cmbSnmpUps1PrivacyType.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        txtSnmpUps2HostName.textProperty().bindBidirectional(snmpUps2HostNameProperty());
        txtSnmpUps2HostName.textProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        txtSnmpUps2CommunityString.textProperty().bindBidirectional(snmpUps2CommunityStringProperty());
        txtSnmpUps2CommunityString.textProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        spinSnmpUps2Port.getValueFactory().valueProperty().bindBidirectional(snmpUps2PortPropertyObject);
        spinSnmpUps2Port.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        txtSnmpUps2UserName.textProperty().bindBidirectional(snmpUps2UserNameProperty());
        txtSnmpUps2UserName.textProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        spinSnmpUps2Portv3.getValueFactory().valueProperty().bindBidirectional(snmpUps2Portv3PropertyObject);
        spinSnmpUps2Portv3.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        txtSnmpUps2AuthenticationSecret.textProperty().bindBidirectional(snmpUps2AuthenticationSecretProperty());
        txtSnmpUps2AuthenticationSecret.textProperty().addListener((observable, oldValue, newValue) -> {
            lblSnmpUps2AuthenticationSecretError.setText(txtSnmpUps2AuthenticationSecret.getText().length() < 8 ? LocalizerHelper.GetLocalizedString("Errors.MinimumLength").replace("{length}", "8") : "");
            ItemChanged();
        });

        txtSnmpUps2PrivacySecret.textProperty().bindBidirectional(snmpUps2PrivacySecretProperty());
        txtSnmpUps2PrivacySecret.textProperty().addListener((observable, oldValue, newValue) -> {
            lblSnmpUps2PrivacySecretError.setText(txtSnmpUps2PrivacySecret.getText().length() < 8 ? LocalizerHelper.GetLocalizedString("Errors.MinimumLength").replace("{length}", "8") : "");
            ItemChanged();
        });

        cmbSnmpUps2AuthenticationType.valueProperty().bindBidirectional(snmpUps2AuthenticationTypeProperty());
        cmbSnmpUps2AuthenticationType.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        cmbSnmpUps2PrivacyType.valueProperty().bindBidirectional(snmpUps2PrivacyTypeProperty());
        cmbSnmpUps2PrivacyType.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        // The offline-time and timeout spinners use the same wrapper binding as the port spinners.
        spinClientRemotePowerAssistOfflineMaxTimeInSeconds.getValueFactory().valueProperty().bindBidirectional(clientRemotePowerAssistOfflineMaxTimeInSecondsPropertyObject);
        spinClientRemotePowerAssistOfflineMaxTimeInSeconds.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        spinSnmpTimeout.getValueFactory().valueProperty().bindBidirectional(snmpTimeoutPropertyObject);
        spinSnmpTimeout.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        txtWirelessUps1HostName.textProperty().bindBidirectional(wirelessUps1HostNameProperty());
        txtWirelessUps1HostName.textProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        txtWirelessUps2HostName.textProperty().bindBidirectional(wirelessUps2HostNameProperty());
        txtWirelessUps2HostName.textProperty().addListener((observable, oldValue, newValue) -> ItemChanged());
    }

    // Writes the UI state back to the configuration and saves it after a short delay
    private void ItemChanged() {
        // Half a second after this call, the handler copies every property into the in-memory
        // configuration. Each call builds a separate Timeline, so three quick edits give three
        // handlers. Each handler reads the property values current when it fires, and each one
        // calls Save.
        KeyFrame kf1 = new KeyFrame(Duration.seconds(.5), e -> {
            // The flags are checked in the fixed order USB, client, SNMP, wireless, and the first
            // true one wins. When none is true, the stored connection type is left unchanged.
            if(usb.getValue())
                Main.configurationClient.getConfiguration().getServerConnection().setConnectionType(FromUsb);
            else if (client.getValue())
                Main.configurationClient.getConfiguration().getServerConnection().setConnectionType(FromClient);
            else if (snmp.getValue())
                Main.configurationClient.getConfiguration().getServerConnection().setConnectionType(FromSnmp);
            else if (wireless.getValue())
                Main.configurationClient.getConfiguration().getServerConnection().setConnectionType(FromWireless);

            // The client flag and host name are written as they stand; a null host name is not
            // replaced here, unlike the wireless names below.
            Main.configurationClient.getConfiguration().getServerConnection().getClientConnection().setShutdownIfRemotePowerAssistIsOffline(shutdownIfServerOfflineProperty().getValue());
            Main.configurationClient.getConfiguration().getServerConnection().getClientConnection().setRemoteServerHostName(clientHostNameProperty().getValue());

            // Always writes exactly two host names and turns null into an empty string. Example:
            // UPS 1 "ups-a" with UPS 2 unset gives ["ups-a", ""]. After a save from this page the
            // stored array has length 2, whatever its length was when loaded.
            ArrayList<String> wirelessHostNames = new ArrayList<>();
            wirelessHostNames.add(wirelessUps1HostName.getValue() == null ? "" : wirelessUps1HostName.getValue());
            wirelessHostNames.add(wirelessUps2HostName.getValue() == null ? "" : wirelessUps2HostName.getValue());
            Main.configurationClient.getConfiguration().getServerConnection().getWirelessConnection().getHostNames().setHostNames(wirelessHostNames.toArray(String[]::new));

            // Makes sure two SNMP entries exist before indexes 0 and 1 are written to.
            PrepopulateSnmpUpses();

            // UPS 1 is rebuilt from the properties: the host name, then the version (V1V2 when its
            // flag is true, V3 otherwise), then the port of that version.
            SnmpUpsConfigItem snmpUps1 = Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[0];
            snmpUps1.setHostName(snmpUps1HostName.getValue());
            snmpUps1.setSnmpVersion(snmpUps1V1V2.getValue() ? SnmpVersionTypes.V1V2 : SnmpVersionTypes.V3);
            // Only the spinner matching the chosen version is stored. With V3 selected and a V3
            // port of 1161, 1161 is saved and the V1V2 spinner's value is ignored.
            if(snmpUps1.getSnmpVersion() == SnmpVersionTypes.V1V2)
                snmpUps1.setPort(snmpUps1Port.getValue());
            else
                snmpUps1.setPort(snmpUps1Portv3.getValue());
            // Both the V1V2 and V3 credentials are encrypted and stored on every write, whichever
            // version is active. The set for the inactive version is therefore kept as well.
            snmpUps1.getV1V2Connection().setPublicCommunityString(UpsRsa.Encrypt(snmpUps1CommunityString.getValue()));
            snmpUps1.getV3Connection().setUserName(UpsRsa.Encrypt(snmpUps1UserName.getValue()));
            snmpUps1.getV3Connection().setPrivacySecret(UpsRsa.Encrypt(snmpUps1PrivacySecret.getValue()));
            snmpUps1.getV3Connection().setAuthenticationSecret(UpsRsa.Encrypt(snmpUps1AuthenticationSecret.getValue()));
            // The stored types come from the selected index passed to forValue. An index of -1,
            // meaning nothing is selected, leaves the stored type as it was.
            if(cmbSnmpUps1PrivacyType.getSelectionModel().getSelectedIndex() >= 0)
                snmpUps1.getV3Connection().setPrivacyType(Snmpv3PrivacyTypes.forValue(cmbSnmpUps1PrivacyType.getSelectionModel().getSelectedIndex()));
            if(cmbSnmpUps1AuthenticationType.getSelectionModel().getSelectedIndex() >= 0)
                snmpUps1.getV3Connection().setAuthenticationType(Snmpv3AuthenticationTypes.forValue(cmbSnmpUps1AuthenticationType.getSelectionModel().getSelectedIndex()));

            // UPS 2 goes through the same steps as UPS 1, on index 1.
            SnmpUpsConfigItem snmpUps2 = Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[1];
            snmpUps2.setHostName(snmpUps2HostName.getValue());
            snmpUps2.setSnmpVersion(snmpUps2V1V2.getValue() ? SnmpVersionTypes.V1V2 : SnmpVersionTypes.V3);
            if(snmpUps2.getSnmpVersion() == SnmpVersionTypes.V1V2)
                snmpUps2.setPort(snmpUps2Port.getValue());
            else
                snmpUps2.setPort(snmpUps2Portv3.getValue());
            snmpUps2.getV1V2Connection().setPublicCommunityString(UpsRsa.Encrypt(snmpUps2CommunityString.getValue()));
            snmpUps2.getV3Connection().setUserName(UpsRsa.Encrypt(snmpUps2UserName.getValue()));
            snmpUps2.getV3Connection().setPrivacySecret(UpsRsa.Encrypt(snmpUps2PrivacySecret.getValue()));
            snmpUps2.getV3Connection().setAuthenticationSecret(UpsRsa.Encrypt(snmpUps2AuthenticationSecret.getValue()));
            if(cmbSnmpUps2PrivacyType.getSelectionModel().getSelectedIndex() >= 0)
                snmpUps2.getV3Connection().setPrivacyType(Snmpv3PrivacyTypes.forValue(cmbSnmpUps2PrivacyType.getSelectionModel().getSelectedIndex()));
            if(cmbSnmpUps2AuthenticationType.getSelectionModel().getSelectedIndex() >= 0)
                snmpUps2.getV3Connection().setAuthenticationType(Snmpv3AuthenticationTypes.forValue(cmbSnmpUps2AuthenticationType.getSelectionModel().getSelectedIndex()));

            // The offline time and SNMP timeout are copied unchanged from their integer
            // properties.
            Main.configurationClient.getConfiguration().getServerConnection().getClientConnection().setRemotePowerAssistOfflineMaxTimeInSeconds(clientRemotePowerAssistOfflineMaxTimeInSeconds.getValue());
            Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().setSnmpTimeoutMilliseconds(snmpTimeout.getValue());

            // Save runs only after every field has been copied. The refreshes that follow read the
            // configuration just updated, which is why they come after the writes.
            Main.configurationClient.Save();
            RefreshEnableDisableVisible();
            // Shows the offline-time HBox according to the flag just stored from the checkbox
            // property.
            hboxClientRemotePowerAssistOfflineMaxTimeInSeconds.setVisible(Main.configurationClient.getConfiguration().getServerConnection().getClientConnection().getShutdownIfRemotePowerAssistIsOffline());
            RefreshSettingsPanes();
        });
        // The timeline has a single key frame and no cycle count set, so it fires its handler
        // once.
        Timeline timeline = new Timeline(kf1);
        // play is posted to the FX application thread instead of being called directly. The key
        // frame handler runs on that thread, which is where its control updates take place.
        Platform.runLater(timeline::play);
    }

    /**
     * Sets enabled, visible and size states from the stored configuration instead of from the
     * properties, so the page reflects what was last written. All of the work is queued on the FX
     * thread.
     */
    private void RefreshEnableDisableVisible() {
        Platform.runLater(() -> {
            // A wireless test button stays disabled until its host name is non-empty; both null
            // and "" disable it.
            btnWirelessUps1Test.setDisable(wirelessUps1HostName.getValue() == null || wirelessUps1HostName.getValue().isEmpty());
            btnWirelessUps2Test.setDisable(wirelessUps2HostName.getValue() == null || wirelessUps2HostName.getValue().isEmpty());

            snmpUps1SettingsV1V2.setVisible(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[0].getSnmpVersion().equals(SnmpVersionTypes.V1V2));
            snmpUps1SettingsV3.setVisible(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[0].getSnmpVersion().equals(SnmpVersionTypes.V3));
            // A secret field is disabled when its stored type is None. For example, authentication
            // type None disables the authentication secret field, while the privacy secret stays
            // editable as long as its own type is not None.
            txtSnmpUps1PrivacySecret.setDisable(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[0].getV3Connection().getPrivacyType() == Snmpv3PrivacyTypes.None);
            txtSnmpUps1AuthenticationSecret.setDisable(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[0].getV3Connection().getAuthenticationType() == Snmpv3AuthenticationTypes.None);
            // The row is 80 high when UPS 1 uses V1V2 and 180 for every other version.
            rowSnmpUps1Authentication.setPrefHeight(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[0].getSnmpVersion() == SnmpVersionTypes.V1V2 ? 80 : 180);

            snmpUps2SettingsV1V2.setVisible(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[1].getSnmpVersion().equals(SnmpVersionTypes.V1V2));
            snmpUps2SettingsV3.setVisible(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[1].getSnmpVersion().equals(SnmpVersionTypes.V3));
            txtSnmpUps2PrivacySecret.setDisable(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[1].getV3Connection().getPrivacyType() == Snmpv3PrivacyTypes.None);
            txtSnmpUps2AuthenticationSecret.setDisable(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[1].getV3Connection().getAuthenticationType() == Snmpv3AuthenticationTypes.None);
            rowSnmpUps2Authentication.setPrefHeight(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[1].getSnmpVersion() == SnmpVersionTypes.V1V2 ? 80 : 180);
        });
    }
    /**
     * Forces the stored SNMP array to exactly two entries and keeps existing ones by position.
     * Examples: an empty array becomes two defaults; one entry becomes that entry plus a default;
     * three entries keep the first two and drop the third. An array of exactly two is returned
     * untouched, with no write.
     */
    private void PrepopulateSnmpUpses() {
        SnmpUpsConfigItem[] configSnmpUpses = Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps();
        if(configSnmpUpses.length == 2) { return; }

        SnmpUpsConfigItem[] newSnmpUpses = new SnmpUpsConfigItem[2];
        newSnmpUpses[0] = (configSnmpUpses.length >= 1 ? configSnmpUpses[0] : SnmpUpsConfigItem.getDefault());
        newSnmpUpses[1] = (configSnmpUpses.length >= 2 ? configSnmpUpses[1] : SnmpUpsConfigItem.getDefault());

        Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().setSnmpUps(newSnmpUpses);
    }

    /**
     * Sets every visible text from localized resources and fills the four SNMPv3 combos. It runs
     * last in initialize.
     */
    private void Localize() {
        lblUpsSettings.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel1.Text"));
        lblCommunicatingToRemoteUps.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel11.Text"));
        lblHowConnect.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel3.Text"));

        radioUsb.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.radioUsb.Text"));
        radioClient.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.radioClient.Text"));
        radioSnmp.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.radioSnmp.Text"));
        radioWireless.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.radioWireless.Text"));

        // The USB tip header reuses a key from the SettingsShutdownConditions section of the
        // resources.
        lblUsbTip.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.antiAliasingLabel10.Text"));
        lblUsbTipText.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.lblTipUsbMode.Text"));

        lblClientGetData.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel2.Text"));
        lblClientHostName.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel12.Text"));
        btnClientTestConnection.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.btnTestConnection.Text"));
        lblClientRequired.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel18.Text"));
        chkClientShutdownIfServerOffline.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.chkShutdownIfMasterIsOffline.Text"));
        lblClientSeconds.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel13.Text"));

        lblWirelessCommunicate.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.Wireless.Title.Text"));
        btnWirelessDiscover.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.btnDiscoverUps.Text"));
        lblWirelessUps1.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel6.Text"));
        lblWirelessUps2.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel20.Text"));
        // Several controls share one key. Every host-name label uses antiAliasingLabel5, and all
        // four test buttons use btnTestSnmpUps1, so they show the same text.
        lblWirelessUps1HostName.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel5.Text"));
        lblWirelessUps2HostName.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel5.Text"));
        btnWirelessUps1Test.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.btnTestSnmpUps1.Text"));
        btnWirelessUps2Test.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.btnTestSnmpUps1.Text"));

        lblSnmpCommunicate.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel4.Text"));
        btnSnmpDiscover.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.btnDiscoverUps.Text"));
        lblSnmpUps1.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel6.Text"));
        lblSnmpUps1HostName.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel5.Text"));
        btnSnmpUps1Test.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.btnTestSnmpUps1.Text"));
        radioSnmpUps1V1V2.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.SnmpV1V2.Text"));
        radioSnmpUps1V3.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.SnmpV3.Text"));
        lblSnmpUps1CommunityString.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel7.Text"));
        lblSnmpUps1Port.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel8.Text"));

        lblSnmpUps1UserName.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.SnmpV3.UserName.Text"));
        lblSnmpUps1Portv3.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel8.Text"));
        lblSnmpUps1AuthenticationTypeSecret.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.SnmpV3.AuthenticationTypeSecret.Text"));
        lblSnmpUps1PrivacyTypeSecret.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.SnmpV3.PrivacyTypeSecret.Text"));
        // Each call to getAuthenticationTypes or getPrivacyTypes builds a new list, so the two UPS
        // combos never share an item list. The items are set here, after configurationChanged has
        // run, which is why the selection there is deferred.
        cmbSnmpUps1AuthenticationType.setItems(getAuthenticationTypes());
        cmbSnmpUps1PrivacyType.setItems(getPrivacyTypes());

        lblSnmpUps2.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel20.Text"));
        lblSnmpUps2HostName.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel5.Text"));
        btnSnmpUps2Test.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.btnTestSnmpUps1.Text"));
        radioSnmpUps2V1V2.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.SnmpV1V2.Text"));
        radioSnmpUps2V3.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.SnmpV3.Text"));
        lblSnmpUps2CommunityString.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel7.Text"));
        lblSnmpUps2Port.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel8.Text"));

        lblSnmpUps2UserName.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.SnmpV3.UserName.Text"));
        lblSnmpUps2Portv3.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel8.Text"));
        lblSnmpUps2AuthenticationTypeSecret.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.SnmpV3.AuthenticationTypeSecret.Text"));
        lblSnmpUps2PrivacyTypeSecret.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.SnmpV3.PrivacyTypeSecret.Text"));
        cmbSnmpUps2AuthenticationType.setItems(getAuthenticationTypes());
        cmbSnmpUps2PrivacyType.setItems(getPrivacyTypes());

        lblSnmpTimeout.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel22.Text"));
        lblSnmpTimeoutMilliseconds.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel23.Text"));
    }

    /**
     * Builds six localized names from keys 1 through 6, so list index i holds the text for key i +
     * 1 (index 0 is key 1). ItemChanged passes that index to forValue unchanged.
     */
    public static ObservableList<String> getAuthenticationTypes() {
        ArrayList<String> retval = new ArrayList<String>();
        for (int ct = 1; ct <= 6; ct++)
            retval.add(LocalizerHelper.GetLocalizedString("Enums.Snmpv3AuthenticationTypes." + ct));

        return FXCollections.observableArrayList(retval);
    }
    /**
     * Same construction as getAuthenticationTypes, using the privacy-type keys 1 through 6 in
     * order.
     */
    public static ObservableList<String> getPrivacyTypes() {
        ArrayList<String> retval = new ArrayList<String>();
        for (int ct = 1; ct <= 6; ct++)
            retval.add(LocalizerHelper.GetLocalizedString("Enums.Snmpv3PrivacyTypes." + ct));

        return FXCollections.observableArrayList(retval);
    }
    /**
     * Shows only the pane whose connection flag is true; with every flag false, all four panes are
     * hidden. Unlike RefreshEnableDisableVisible, it is not queued and changes visibility at once.
     */
    private void RefreshSettingsPanes() {
        usbSettings.setVisible(usbProperty().getValue());
        clientSettings.setVisible(clientProperty().getValue());
        snmpSettings.setVisible(snmpProperty().getValue());
        wirelessSettings.setVisible(wirelessProperty().getValue());
    }

    /**
     * Page state lives in these properties: Bind binds the controls to them, configurationChanged
     * writes them and ItemChanged reads them.
     */
    private final BooleanProperty usb = new SimpleBooleanProperty();
    public BooleanProperty usbProperty() { return this.usb; }

    private final BooleanProperty client = new SimpleBooleanProperty();
    public BooleanProperty clientProperty() { return this.client; }

    private final BooleanProperty snmp = new SimpleBooleanProperty();
    public BooleanProperty snmpProperty() { return this.snmp; }

    private final BooleanProperty wireless = new SimpleBooleanProperty();
    public BooleanProperty wirelessProperty() { return this.wireless; }

    private final StringProperty clientHostName = new SimpleStringProperty();
    public StringProperty clientHostNameProperty() { return this.clientHostName; }

    private final BooleanProperty shutdownIfServerOffline = new SimpleBooleanProperty();
    public BooleanProperty shutdownIfServerOfflineProperty() { return this.shutdownIfServerOffline; }

    private final IntegerProperty clientRemotePowerAssistOfflineMaxTimeInSeconds = new SimpleIntegerProperty();
    public IntegerProperty clientRemotePowerAssistOfflineMaxTimeInSecondsProperty() { return this.clientRemotePowerAssistOfflineMaxTimeInSeconds; }

    /**
     * Must stay declared after the IntegerProperty it wraps. Field initializers run in textual
     * order, and calling asObject() before that field is assigned would throw a
     * NullPointerException. The same holds for every PropertyObject field below.
     */
    private ObjectProperty<Integer> clientRemotePowerAssistOfflineMaxTimeInSecondsPropertyObject = clientRemotePowerAssistOfflineMaxTimeInSecondsProperty().asObject();

    private final StringProperty wirelessUps1HostName = new SimpleStringProperty();
    public StringProperty wirelessUps1HostNameProperty() { return this.wirelessUps1HostName; }

    private final StringProperty wirelessUps2HostName = new SimpleStringProperty();
    public StringProperty wirelessUps2HostNameProperty() { return this.wirelessUps2HostName; }

    private final StringProperty snmpUps1HostName = new SimpleStringProperty();
    public StringProperty snmpUps1HostNameProperty() { return this.snmpUps1HostName; }

    private final BooleanProperty snmpUps1V1V2 = new SimpleBooleanProperty();
    public BooleanProperty snmpUps1V1V2Property() { return this.snmpUps1V1V2; }

    private final BooleanProperty snmpUps1V3 = new SimpleBooleanProperty();
    public BooleanProperty snmpUps1V3Property() { return this.snmpUps1V3; }

    private final IntegerProperty snmpUps1Port = new SimpleIntegerProperty();
    public IntegerProperty snmpUps1PortProperty() { return this.snmpUps1Port; }

    private ObjectProperty<Integer> snmpUps1PortPropertyObject = snmpUps1PortProperty().asObject();

    private final StringProperty snmpUps1CommunityString = new SimpleStringProperty();
    public StringProperty snmpUps1CommunityStringProperty() { return this.snmpUps1CommunityString; }

    private final IntegerProperty snmpUps1Portv3 = new SimpleIntegerProperty();
    public IntegerProperty snmpUps1Portv3Property() { return this.snmpUps1Portv3; }

    private ObjectProperty<Integer> snmpUps1Portv3PropertyObject = snmpUps1Portv3Property().asObject();

    private final StringProperty snmpUps1UserName = new SimpleStringProperty();
    public StringProperty snmpUps1UserNameProperty() { return this.snmpUps1UserName; }

    /**
     * Holds the combo's displayed, localized text rather than an enum value.
     */
    private final StringProperty snmpUps1AuthenticationType = new SimpleStringProperty();
    public StringProperty snmpUps1AuthenticationTypeProperty() { return this.snmpUps1AuthenticationType; }

    private final StringProperty snmpUps1AuthenticationSecret = new SimpleStringProperty();
    public StringProperty snmpUps1AuthenticationSecretProperty() { return this.snmpUps1AuthenticationSecret; }

    private final StringProperty snmpUps1PrivacyType = new SimpleStringProperty();
    public StringProperty snmpUps1PrivacyTypeProperty() { return this.snmpUps1PrivacyType; }

    private final StringProperty snmpUps1PrivacySecret = new SimpleStringProperty();
    public StringProperty snmpUps1PrivacySecretProperty() { return this.snmpUps1PrivacySecret; }


    private final StringProperty snmpUps2HostName = new SimpleStringProperty();
    public StringProperty snmpUps2HostNameProperty() { return this.snmpUps2HostName; }

    private final BooleanProperty snmpUps2V1V2 = new SimpleBooleanProperty();
    public BooleanProperty snmpUps2V1V2Property() { return this.snmpUps2V1V2; }

    private final BooleanProperty snmpUps2V3 = new SimpleBooleanProperty();
    public BooleanProperty snmpUps2V3Property() { return this.snmpUps2V3; }

    private final IntegerProperty snmpUps2Port = new SimpleIntegerProperty();
    public IntegerProperty snmpUps2PortProperty() { return this.snmpUps2Port; }

    private ObjectProperty<Integer> snmpUps2PortPropertyObject = snmpUps2PortProperty().asObject();

    private final StringProperty snmpUps2CommunityString = new SimpleStringProperty();
    public StringProperty snmpUps2CommunityStringProperty() { return this.snmpUps2CommunityString; }


    private final IntegerProperty snmpUps2Portv3 = new SimpleIntegerProperty();
    public IntegerProperty snmpUps2Portv3Property() { return this.snmpUps2Portv3; }

    private ObjectProperty<Integer> snmpUps2Portv3PropertyObject = snmpUps2Portv3Property().asObject();

    private final StringProperty snmpUps2UserName = new SimpleStringProperty();
    public StringProperty snmpUps2UserNameProperty() { return this.snmpUps2UserName; }

    private final StringProperty snmpUps2AuthenticationType = new SimpleStringProperty();
    public StringProperty snmpUps2AuthenticationTypeProperty() { return this.snmpUps2AuthenticationType; }

    private final StringProperty snmpUps2AuthenticationSecret = new SimpleStringProperty();
    public StringProperty snmpUps2AuthenticationSecretProperty() { return this.snmpUps2AuthenticationSecret; }

    private final StringProperty snmpUps2PrivacyType = new SimpleStringProperty();
    public StringProperty snmpUps2PrivacyTypeProperty() { return this.snmpUps2PrivacyType; }

    private final StringProperty snmpUps2PrivacySecret = new SimpleStringProperty();
    public StringProperty snmpUps2PrivacySecretProperty() { return this.snmpUps2PrivacySecret; }


    private final IntegerProperty snmpTimeout = new SimpleIntegerProperty();
    public IntegerProperty snmpTimeoutProperty() { return this.snmpTimeout; }

    private ObjectProperty<Integer> snmpTimeoutPropertyObject = snmpTimeoutProperty().asObject();


    /**
     * Disables the button and then pings on a new thread so the FX thread is not blocked. No host
     * name from this page is passed to PingServer. The result sets the status text and decides
     * whether the shutdown-if-offline controls can be used.
     */
    public void btnClientTestConnection_Click(ActionEvent actionEvent) {
        Platform.runLater(() -> btnClientTestConnection.setDisable(true));
        new Thread() {
            @Override
            public void run() {
                try {
                    // Every control update below is posted back with Platform.runLater, because
                    // this code runs on the worker thread.
                    boolean response = Main.getMonitoringServerClient().PingServer();
                    Platform.runLater(() -> {
                        lblClientTestStatus.setText(response ? LocalizerHelper.GetLocalizedString("Settings.lblTestConnectionResult.Good") : LocalizerHelper.GetLocalizedString("Settings.lblTestConnectionResult.Bad"));
                        // A failed ping disables the shutdown-if-offline checkbox and its
                        // offline-time HBox, and a successful one enables them.
                        chkClientShutdownIfServerOffline.setDisable(!response);
                        hboxClientRemotePowerAssistOfflineMaxTimeInSeconds.setDisable(!response);
                        btnClientTestConnection.setDisable(false);

                        // A separate thread waits 3 seconds and then clears the status text on the
                        // FX thread. An interrupted sleep is printed, and the text is cleared
                        // anyway.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Platform.runLater(() -> lblClientTestStatus.setText(""));
                            }
                        }.start();
                    });
                } catch(Exception exc) {
                    // On any exception the page shows the failure text, disables the
                    // shutdown-if-offline controls as a failed ping would, re-enables the button
                    // and logs the exception.
                    Platform.runLater(() -> {
                        lblClientTestStatus.setText(LocalizerHelper.GetLocalizedString("Settings.lblTestConnectionResult.Bad"));
                        chkClientShutdownIfServerOffline.setDisable(true);
                        hboxClientRemotePowerAssistOfflineMaxTimeInSeconds.setDisable(true);
                        btnClientTestConnection.setDisable(false);
                    });
                    LoggingHelper.LogException(exc);
                }
            }
        }.start();
    }

    /**
     * Shows the discovery view with the arguments (true, true, false) before the search starts.
     * DoWirelessDiscovery updates the view when the results arrive.
     */
    public void btnWirelessDiscover_Click(ActionEvent actionEvent) {
        Main.MainWindowController.SetWirelessDiscoveryVisibility(true, true, false);

        DoWirelessDiscovery();
    }

    /**
     * Runs the search on a new thread and posts the outcome to the main window controller on the
     * FX thread.
     */
    private void DoWirelessDiscovery() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Blocks this worker thread until the monitoring client returns the discovered
                    // addresses.
                    List<String> response = Main.getMonitoringServerClient().DiscoverWirelessUpses();
                    Platform.runLater(() -> {
                        // Items are replaced only when something was found, and each address
                        // becomes one DiscoveredDeviceViewItem. With three addresses, three items
                        // are set and the view receives (true, false, true). With none, the items
                        // are left as they were and the view receives (false, false, false).
                        if(!response.isEmpty())
                            Main.MainWindowController.SetDiscoveredItems(response.stream().map(ip -> new DiscoveredDeviceViewItem(ip)).collect(Collectors.toList()));
                        Main.MainWindowController.SetWirelessDiscoveryVisibility(!response.isEmpty(), false, !response.isEmpty());
                    });
                } catch(Exception exc) {
                    // On failure the exception is logged and the view receives (false, true,
                    // false).
                    LoggingHelper.LogException(exc);
                    Platform.runLater(() -> Main.MainWindowController.SetWirelessDiscoveryVisibility(false, true, false));
                }
            }
        }.start();
    }

    /**
     * Same pattern as the client test: the button is disabled, the test runs on a worker thread,
     * and the status text shows for 3 seconds before it is cleared.
     */
    public void btnWirelessUps1Test_Click(ActionEvent actionEvent) {
        Platform.runLater(() -> btnWirelessUps1Test.setDisable(true));
        new Thread() {
            @Override
            public void run() {
                try {
                    // Passes the current UPS 1 host-name property. TestWirelessConnection already
                    // turns exceptions from the monitoring client into false, so the catch below
                    // handles only failures outside that call.
                    boolean result = TestWirelessConnection(wirelessUps1HostName.getValue());
                    Platform.runLater(() -> {
                        lblWirelessUps1TestStatus.setText(result ? LocalizerHelper.GetLocalizedString("Settings.lblTestConnectionResult.Good") : LocalizerHelper.GetLocalizedString("Settings.lblTestConnectionResult.Bad"));
                        btnWirelessUps1Test.setDisable(false);

                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Platform.runLater(() -> lblWirelessUps1TestStatus.setText(""));
                            }
                        }.start();
                    });
                } catch(Exception exc) {
                    Platform.runLater(() -> lblWirelessUps1TestStatus.setText(LocalizerHelper.GetLocalizedString("Settings.lblTestConnectionResult.Bad")));
                    LoggingHelper.LogException(exc);
                }
            }
        }.start();
    }

    /**
     * Mirrors the UPS 1 wireless test for the second host name and its own button and status
     * label.
     */
    public void btnWirelessUps2Test_Click(ActionEvent actionEvent) {
        Platform.runLater(() -> btnWirelessUps2Test.setDisable(true));
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean result = TestWirelessConnection(wirelessUps2HostName.getValue());
                    Platform.runLater(() -> {
                        lblWirelessUps2TestStatus.setText(result ? LocalizerHelper.GetLocalizedString("Settings.lblTestConnectionResult.Good") : LocalizerHelper.GetLocalizedString("Settings.lblTestConnectionResult.Bad"));
                        btnWirelessUps2Test.setDisable(false);

                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Platform.runLater(() -> lblWirelessUps2TestStatus.setText(""));
                            }
                        }.start();
                    });
                } catch(Exception exc) {
                    Platform.runLater(() -> lblWirelessUps2TestStatus.setText(LocalizerHelper.GetLocalizedString("Settings.lblTestConnectionResult.Bad")));
                    LoggingHelper.LogException(exc);
                }
            }
        }.start();
    }

    /**
     * Only asks the main window to show its SNMP discovery view with (true, true, false, false);
     * no search is started from this class.
     */
    public void btnSnmpDiscover_Click(ActionEvent actionEvent) {
        Main.MainWindowController.SetSnmpDiscoveryVisibility(true, true, false, false);
    }

    /**
     * Follows the same pattern as the wireless tests, but the value tested is an SNMP
     * configuration entry.
     */
    public void btnSnmpUps1Test_Click(ActionEvent actionEvent) {
        Platform.runLater(() -> btnSnmpUps1Test.setDisable(true));
        new Thread() {
            @Override
            public void run() {
                try {
                    // Tests the stored configuration entry, not the page properties. Edits made
                    // less than half a second ago, before ItemChanged's timeline has fired, are
                    // not yet part of the test.
                    boolean result = TestSnmpConnection(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[0]);
                    Platform.runLater(() -> {
                        lblSnmpUps1TestStatus.setText(result ? LocalizerHelper.GetLocalizedString("Settings.lblTestConnectionResult.Good") : LocalizerHelper.GetLocalizedString("Settings.lblTestConnectionResult.Bad"));
                        btnSnmpUps1Test.setDisable(false);

                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Platform.runLater(() -> lblSnmpUps1TestStatus.setText(""));
                            }
                        }.start();
                    });
                } catch(Exception exc) {
                    Platform.runLater(() -> lblSnmpUps1TestStatus.setText(LocalizerHelper.GetLocalizedString("Settings.lblTestConnectionResult.Bad")));
                    LoggingHelper.LogException(exc);
                }
            }
        }.start();
    }

    /**
     * Mirrors the UPS 1 SNMP test for configuration entry 1.
     */
    public void btnSnmpUps2Test_Click(ActionEvent actionEvent) {
        Platform.runLater(() -> btnSnmpUps2Test.setDisable(true));
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean result = TestSnmpConnection(Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().getSnmpUpses().getSnmpUps()[1]);
                    Platform.runLater(() -> {
                        lblSnmpUps2TestStatus.setText(result ? LocalizerHelper.GetLocalizedString("Settings.lblTestConnectionResult.Good") : LocalizerHelper.GetLocalizedString("Settings.lblTestConnectionResult.Bad"));
                        btnSnmpUps2Test.setDisable(false);

                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Platform.runLater(() -> lblSnmpUps2TestStatus.setText(""));
                            }
                        }.start();
                    });
                } catch(Exception exc) {
                    Platform.runLater(() -> lblSnmpUps2TestStatus.setText(LocalizerHelper.GetLocalizedString("Settings.lblTestConnectionResult.Bad")));
                    LoggingHelper.LogException(exc);
                }
            }
        }.start();
    }

    /**
     * Returns the monitoring client's verdict for the host name, or logs and returns false when
     * that call throws.
     */
    private boolean TestWirelessConnection(String hostName) {
        try {
            return Main.getMonitoringServerClient().TestWirelessConnection(hostName);
        }
        catch(Exception exc) {
            LoggingHelper.LogException(exc);
            return false;
        }
    }

    /**
     * Passes the whole configuration entry, including its encrypted credentials, to the monitoring
     * client, and returns false after logging when that call throws.
     */
    private boolean TestSnmpConnection(SnmpUpsConfigItem item) {
        try {
            return Main.getMonitoringServerClient().TestSnmpConnection(item);
        }
        catch(Exception exc) {
            LoggingHelper.LogException(exc);
            return false;
        }
    }
}
