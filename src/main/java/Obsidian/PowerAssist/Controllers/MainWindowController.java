/*
 * Runs the main window: a five-tab navigation bar that switches between stacked content panes,
 * mode badges that follow the configured connection type, toast popups for UPS messages, and two
 * discovery overlays that write the UPSes the user picks back into the configuration. The SNMP
 * overlay moves from a range form, to a wait pane while a background thread asks the monitoring
 * server to scan, to a results table. The wireless overlay's panes and result list are set by
 * outside callers through the public setters. Both overlays share one observable device list, and
 * the Add buttons are enabled only while one or two rows are ticked. JavaFX properties that mirror
 * the SNMP form's controls carry the user's input to validation, the scan request and the saved
 * configuration.
 */
package Obsidian.PowerAssist.Controllers;

import Obsidian.PowerAssist.Configuration.Data.ConfigurationClient;
import Obsidian.PowerAssist.Configuration.Data.SnmpUpsConfigItem;
import Obsidian.PowerAssist.Configuration.Data.SnmpUpsesConfigItem;
import Obsidian.PowerAssist.Configuration.Data.SnmpV1V2ConnectionConfigItem;
import Obsidian.PowerAssist.Configuration.Data.SnmpV3ConnectionConfigItem;
import Obsidian.PowerAssist.Configuration.Data.SnmpVersionTypes;
import Obsidian.PowerAssist.Configuration.Data.Snmpv3AuthenticationTypes;
import Obsidian.PowerAssist.Configuration.Data.Snmpv3PrivacyTypes;
import Obsidian.PowerAssist.Data.UpsDataHelper;
import Obsidian.PowerAssist.Eventing.Messages.MessageNotification;
import Obsidian.PowerAssist.Localization.LocalizerHelper;
import Obsidian.PowerAssist.Logging.LoggingHelper;
import Obsidian.PowerAssist.Main;
import Obsidian.PowerAssist.RSA.UpsRsa;
import Obsidian.PowerAssist.Rest.Request.DiscoverSnmpUpsesRequest;
import Obsidian.PowerAssist.Rest.Response.DiscoverSnmpUps;
import Obsidian.PowerAssist.ViewItems.DiscoveredDeviceViewItem;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Side;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * Registers itself as a listener for UPS connection changes, UPS messages and configuration
 * changes, so these callbacks can arrive from threads other than the JavaFX thread; each one that
 * touches the scene hands its work to Platform.runLater or checks the thread first.
 */
public class MainWindowController implements Initializable, UpsDataHelper.UpsConnectionsChangedListener, UpsDataHelper.UpsMessageNotifyListener, ConfigurationClient.ConfigurationChangedListener {
    /**
     * Public fields are filled by FXMLLoader from matching fx:id values in the view, so renaming
     * one needs the same change in the FXML.
     */
    public AnchorPane mainWindow;
    public GridPane navigationGridPane;
    public AnchorPane homeViewStackPane;
    public AnchorPane homeMultipleViewStackPane;
    public AnchorPane aboutViewStackPane;
    public AnchorPane logsViewStackPane;
    public AnchorPane notificationSettingsViewStackPane;
    public AnchorPane scheduledShutdownViewStackPane;
    public AnchorPane settingsShutdownConditionsViewStackPane;
    public AnchorPane settingsUpsSettingsViewStackPane;
    public VBox btnHome;
    public VBox btnAbout;
    public VBox btnNotificationSettings;
    public VBox btnSettings;
    public VBox btnScheduledShutdown;
    public Text lblNavHome;
    public Text lblNavScheduledShutdown;
    public Text lblNavSettings;
    public Text lblNavNotificationSettings;
    public Text lblNavAbout;
    public Pane btnHomeSelected;
    public Pane btnScheduledShutdownSelected;
    public Pane btnSettingsSelected;
    public Pane btnNotificationSettingsSelected;
    public Pane btnAboutSelected;
    public HBox hboxUsbMode;
    public HBox hboxClientMode;
    public HBox hboxSnmpMode;
    public HBox hboxWirelessMode;
    public Label lblUsbMode;
    public Label lblClientMode;
    public Label lblSnmpMode;
    public Label lblWirelessMode;
    public AnchorPane WirelessDiscoveryAnchorPane;
    public Label lblScanningForWirelessDongles;
    public GridPane WirelessWaitGridPane;
    public GridPane WirelessSelectionGridPane;
    public Label lblWirelessSelectMessage;
    public Text btnCloseWirelessSelection;
    public TableView tblWirelessDiscovery;
    public TableColumn tblWirelessDiscoverySelected;
    public TableColumn tblWirelessDiscoveryIpAddress;
    public Button btnWirelessDiscoveryGridCancel;
    public Button btnWirelessDiscoveryGridAdd;
    /**
     * Single list behind both the wireless and the SNMP results tables; replacing its contents
     * refreshes whichever table is showing, and the Add-button rules count ticked rows here.
     */
    final ObservableList<DiscoveredDeviceViewItem> discoveredDevices = FXCollections.observableArrayList();
    public AnchorPane SnmpDiscoveryAnchorPane;
    public GridPane SnmpDiscoveryPage1GridPane;
    public Label lblSnmpNetworkRangeMessage;
    public Text btnCloseSnmpSelection;
    public Button btnSnmpDiscoveryGridStart;
    public Label lblFromIpAddress;
    public TextField txtFromIpAddress;
    public Label lblFromIpAddressError;
    public Label lblToIpAddress;
    public TextField txtToIpAddress;
    public Label lblToIpAddressError;
    public RadioButton radioSnmpDiscoveryV1V2;
    public RadioButton radioSnmpDiscoveryV3;
    public GridPane snmpDiscoverySettingsV1V2;
    public GridPane snmpDiscoverySettingsV3;
    public Label lblSnmpDiscoveryCommunityString;
    public PasswordField txtSnmpDiscoveryCommunityString;
    public Label lblSnmpDiscoveryUserName;
    public Label lblSnmpDiscoveryAuthenticationTypeSecret;
    public Label lblSnmpDiscoveryPrivacyTypeSecret;
    public PasswordField txtSnmpDiscoveryUserName;
    public ComboBox<String> cmbSnmpDiscoveryAuthenticationType;
    public PasswordField txtSnmpDiscoveryAuthenticationSecret;
    public ComboBox<String> cmbSnmpDiscoveryPrivacyType;
    public PasswordField txtSnmpDiscoveryPrivacySecret;
    public GridPane SnmpWaitGridPane;
    public GridPane SnmpSelectionGridPane;
    public Label lblSnmpSelectMessage;
    public Text btnCloseSnmpSelection2;
    public TableView tblSnmpDiscovery;
    public TableColumn tblSnmpDiscoverySelected;
    public TableColumn tblSnmpDiscoveryIpAddress;
    public TableColumn tblSnmpDiscoveryModel;
    public TableColumn tblSnmpDiscoverySerialNumber;
    public Button btnSnmpDiscoveryGridCancel;
    public Button btnSnmpDiscoveryGridAdd;
    public Label lblSnmpDiscoveryAuthenticationSecretError;
    public Label lblSnmpDiscoveryPrivacySecretError;

    /**
     * Publishes this instance through a static field on Main, so other code can reach the window
     * without holding a reference to it.
     */
    public MainWindowController() {
        Main.MainWindowController = this;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The UPS connection listener is registered before the view is bound, so a change that
        // arrives while initialize is still running is queued on the FX thread and only handled
        // after initialization finishes.
        UpsDataHelper.addUpsConnectionsChangedListener(this);
        // Bind must run before ApplyLocalization: selecting the first combo entries there fires
        // the listeners set up in Bind, and the combos' values are already linked to the backing
        // properties by then.
        Bind();
        UpsDataHelper.addUpsMessageNotifyListener(this);

        mainWindow.setStyle("-fx-border-color: black; -fx-background-color: white");

        ColumnConstraints columnConstraint = new ColumnConstraints();
        columnConstraint.setPercentWidth(20);
        // One shared constraint at 20 percent per column splits the bar evenly across the five
        // navigation buttons.
        navigationGridPane.getColumnConstraints().setAll(columnConstraint, columnConstraint, columnConstraint, columnConstraint, columnConstraint);

        btnHome.setOnMouseClicked(e->NavigateToPage(NavigationPages.Home));
        btnAbout.setOnMouseClicked(e->NavigateToPage(NavigationPages.About));
        btnNotificationSettings.setOnMouseClicked(e->NavigateToPage(NavigationPages.Notification));
        btnScheduledShutdown.setOnMouseClicked(e->NavigateToPage(NavigationPages.ScheduledShutdown));

        // Settings opens a context menu rather than a page, because it leads to two sub-pages that
        // both highlight the same Settings tab.
        ContextMenu contextMenu = new ContextMenu();
        MenuItem menuShutdownConditions = new MenuItem(LocalizerHelper.GetLocalizedString("Form1.SettingsMenu.ShutdownConditions"));
        menuShutdownConditions.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                NavigateToPage(NavigationPages.SettingsShutdownConditions);
            }
        });
        MenuItem menuUpsSettings = new MenuItem(LocalizerHelper.GetLocalizedString("Form1.SettingsMenu.UpsSettings"));
        menuUpsSettings.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                NavigateToPage(NavigationPages.SettingsUpsSettings);
            }
        });

        contextMenu.getItems().addAll(menuShutdownConditions, menuUpsSettings);
        // The menu appears under the Settings button, offset 2 pixels down.
        btnSettings.setOnMouseClicked(e -> contextMenu.show(btnSettings, Side.BOTTOM, 0, 2));

        // Closing restores the default pane state (overlay hidden, wait pane visible, selection
        // pane hidden), so the next time the overlay opens it starts on the wait screen.
        btnCloseWirelessSelection.setOnMouseClicked(e -> SetWirelessDiscoveryVisibility(false, true, false));
        btnCloseSnmpSelection2.setOnMouseClicked(e -> SetSnmpDiscoveryVisibility(false, true, false, false));

        ApplyLocalization();
        // Runs once to set the mode badges from the configuration as loaded, then registers so
        // later saves update them.
        configurationChanged();
        Main.configurationClient.addConfigurationChangedListener(this);

        // Home is the start page; NavigateToPage also decides between the single and multiple UPS
        // home views.
        NavigateToPage(NavigationPages.Home);
    }

    /**
     * Wires the discovery tables and the SNMP form to their backing properties and validation
     * listeners. Every input listener ends in RefreshSnmpDiscoveryStartButton, so the Start
     * button's state always follows the last edit.
     */
    private void Bind()
    {
        tblWirelessDiscoveryIpAddress.setCellValueFactory(new PropertyValueFactory<DiscoveredDeviceViewItem, String>("ipAddress"));
        // PropertyValueFactory finds the property through the view item's naming convention for
        // "isSelected"; the checkbox cell edits that property in place, which fires the per-item
        // listeners added in SetDiscoveredItems.
        tblWirelessDiscoverySelected.setCellValueFactory(new PropertyValueFactory<DiscoveredDeviceViewItem, Boolean>("isSelected"));
        tblWirelessDiscoverySelected.setCellFactory(new Callback<TableColumn<DiscoveredDeviceViewItem, Boolean>, TableCell<DiscoveredDeviceViewItem, Boolean>>() {
            @Override public TableCell<DiscoveredDeviceViewItem, Boolean> call( TableColumn<DiscoveredDeviceViewItem, Boolean> param) {
                return new CheckBoxTableCell<DiscoveredDeviceViewItem, Boolean>();}
        });
        // Both tables get the same list; only one overlay is visible at a time.
        tblWirelessDiscovery.setItems(discoveredDevices);

        tblSnmpDiscoveryModel.setCellValueFactory(new PropertyValueFactory<DiscoveredDeviceViewItem, String>("model"));
        tblSnmpDiscoverySerialNumber.setCellValueFactory(new PropertyValueFactory<DiscoveredDeviceViewItem, String>("serialNumber"));
        tblSnmpDiscoveryIpAddress.setCellValueFactory(new PropertyValueFactory<DiscoveredDeviceViewItem, String>("ipAddress"));
        tblSnmpDiscoverySelected.setCellValueFactory(new PropertyValueFactory<DiscoveredDeviceViewItem, Boolean>("isSelected"));
        tblSnmpDiscoverySelected.setCellFactory(new Callback<TableColumn<DiscoveredDeviceViewItem, Boolean>, TableCell<DiscoveredDeviceViewItem, Boolean>>() {
            @Override public TableCell<DiscoveredDeviceViewItem, Boolean> call( TableColumn<DiscoveredDeviceViewItem, Boolean> param) {
            return new CheckBoxTableCell<DiscoveredDeviceViewItem, Boolean>();}
        });
        tblSnmpDiscovery.setItems(discoveredDevices);

        btnWirelessDiscoveryGridAdd.setOnMouseClicked(e -> AddWirelessDiscoveredSelectedUpses());
        btnSnmpDiscoveryGridAdd.setOnMouseClicked(e -> AddSnmpDiscoveredSelectedUpses());
        btnWirelessDiscoveryGridCancel.setOnMouseClicked(e -> SetWirelessDiscoveryVisibility(false, true, false));
        btnSnmpDiscoveryGridCancel.setOnMouseClicked(e -> SetSnmpDiscoveryVisibility(false, true, false, false));
        btnCloseSnmpSelection.setOnMouseClicked(e -> SetSnmpDiscoveryVisibility(false, true, false, false));

        // Checks the From address on every keystroke and writes a localized error or an empty
        // string into its error label. RefreshSnmpDiscoveryStartButton later reads that label, so
        // the text doubles as the validity flag.
        txtFromIpAddress.textProperty().addListener((observable, oldValue, newValue) -> {
            if (IpAddressIsValid(txtFromIpAddress.getText()))
                lblFromIpAddressError.setText("");
            else
                lblFromIpAddressError.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.InvalidIpAddress"));

            RefreshSnmpDiscoveryStartButton();
            // Runs after the validation above; CopyStartToEnd rewrites the To field, which fires
            // the To listener and validates that field too.
            CopyStartToEnd();
        });

        txtToIpAddress.textProperty().addListener((observable, oldValue, newValue) -> {
            if (IpAddressIsValid(txtToIpAddress.getText()))
                lblToIpAddressError.setText("");
            else
                lblToIpAddressError.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.InvalidIpAddress"));

            RefreshSnmpDiscoveryStartButton();
        });

        // Set to true before binding because bindBidirectional first copies the property's value
        // into the radio button, so V1/V2 starts selected and the V1/V2 settings grid shows.
        snmpDiscoveryV1V2.setValue(true);
        radioSnmpDiscoveryV1V2.selectedProperty().bindBidirectional(snmpDiscoveryV1V2Property());
        // Each radio listener shows its own settings grid and hides the other, so only the fields
        // for the active SNMP version are visible.
        radioSnmpDiscoveryV1V2.selectedProperty().addListener((observable, oldValue, newValue) -> {
            snmpDiscoverySettingsV1V2.setVisible(newValue);
            snmpDiscoverySettingsV3.setVisible(newValue == false);
            RefreshSnmpDiscoveryStartButton();
        });

        radioSnmpDiscoveryV3.selectedProperty().bindBidirectional(snmpDiscoveryV3Property());
        radioSnmpDiscoveryV3.selectedProperty().addListener((observable, oldValue, newValue) -> {
            snmpDiscoverySettingsV1V2.setVisible(newValue == false);
            snmpDiscoverySettingsV3.setVisible(newValue);
            RefreshSnmpDiscoveryStartButton();
        });

        txtSnmpDiscoveryCommunityString.textProperty().bindBidirectional(snmpDiscoveryCommunityStringProperty());
        txtSnmpDiscoveryCommunityString.textProperty().addListener((observable, oldValue, newValue) -> RefreshSnmpDiscoveryStartButton());

        // The combo value is a localized display string; RefreshSnmpDiscoveryStartButton compares
        // it with localized enum texts, while the saved configuration uses the combo's selected
        // index instead.
        cmbSnmpDiscoveryAuthenticationType.valueProperty().bindBidirectional(snmpDiscoveryAuthenticationTypeProperty());
        cmbSnmpDiscoveryAuthenticationType.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> RefreshSnmpDiscoveryStartButton());

        cmbSnmpDiscoveryPrivacyType.valueProperty().bindBidirectional(snmpDiscoveryPrivacyTypeProperty());
        cmbSnmpDiscoveryPrivacyType.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> RefreshSnmpDiscoveryStartButton());

        txtSnmpDiscoveryUserName.textProperty().bindBidirectional(snmpDiscoveryUserNameProperty());
        txtSnmpDiscoveryUserName.textProperty().addListener((observable, oldValue, newValue) -> RefreshSnmpDiscoveryStartButton());

        txtSnmpDiscoveryAuthenticationSecret.textProperty().bindBidirectional(snmpDiscoveryAuthenticationSecretProperty());
        // Shows a minimum-length message below 8 characters; the Start button itself only checks
        // that the secret is not blank. For example "abc" shows the message, yet Start can still
        // be enabled.
        txtSnmpDiscoveryAuthenticationSecret.textProperty().addListener((observable, oldValue, newValue) -> {
            lblSnmpDiscoveryAuthenticationSecretError.setText(
                    (txtSnmpDiscoveryAuthenticationSecret.getText().length() < 8)?
                            LocalizerHelper.GetLocalizedString("Errors.MinimumLength").replace("{length}", "8"):"");

            RefreshSnmpDiscoveryStartButton();
        });

        txtSnmpDiscoveryPrivacySecret.textProperty().bindBidirectional(snmpDiscoveryPrivacySecretProperty());
        txtSnmpDiscoveryPrivacySecret.textProperty().addListener((observable, oldValue, newValue) -> {
            lblSnmpDiscoveryPrivacySecretError.setText(
                    (txtSnmpDiscoveryPrivacySecret.getText().length() < 8)?
                            LocalizerHelper.GetLocalizedString("Errors.MinimumLength").replace("{length}", "8"):"");

            RefreshSnmpDiscoveryStartButton();
        });

        // Starting the scan is wired here; the button is enabled or disabled only by
        // RefreshSnmpDiscoveryStartButton.
        btnSnmpDiscoveryGridStart.setOnMouseClicked(e -> StartSnmpScan());
    }

    /**
     * Sets every visible label from LocalizerHelper keys and fills the SNMPv3 combos. The combo
     * item order matters: the selected index is later passed to Snmpv3AuthenticationTypes.forValue
     * and Snmpv3PrivacyTypes.forValue.
     */
    private void ApplyLocalization() {
        lblNavHome.setText(LocalizerHelper.GetLocalizedString("Resources.Navigation.Home"));
        lblNavScheduledShutdown.setText(LocalizerHelper.GetLocalizedString("Resources.Navigation.ScheduledShutdown"));
        lblNavSettings.setText(LocalizerHelper.GetLocalizedString("Resources.Navigation.Settings"));
        lblNavNotificationSettings.setText(LocalizerHelper.GetLocalizedString("Resources.Navigation.Notification"));
        lblNavAbout.setText(LocalizerHelper.GetLocalizedString("Resources.Navigation.About"));
        lblUsbMode.setText(LocalizerHelper.GetLocalizedString("Form1.lblMode.UsbMode"));
        lblClientMode.setText(LocalizerHelper.GetLocalizedString("Form1.lblMode.ClientMode"));
        lblSnmpMode.setText(LocalizerHelper.GetLocalizedString("Form1.lblMode.SNMPMode"));
        lblWirelessMode.setText(LocalizerHelper.GetLocalizedString("Form1.lblMode.WirelessMode"));
        lblScanningForWirelessDongles.setText(LocalizerHelper.GetLocalizedString("Home.ScanningWireless"));
        lblWirelessSelectMessage.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.antiAliasingLabel4.Text"));
        tblWirelessDiscoveryIpAddress.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.columnIpAddress.Text"));
        btnWirelessDiscoveryGridCancel.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.btnCancel.Text"));
        btnWirelessDiscoveryGridAdd.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.btnAdd.Text"));

        lblSnmpNetworkRangeMessage.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.antiAliasingLabel1.Text"));
        btnSnmpDiscoveryGridStart.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.btnStartScan.Text"));
        lblFromIpAddress.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.antiAliasingLabel2.Text"));
        lblToIpAddress.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.antiAliasingLabel3.Text"));
        radioSnmpDiscoveryV1V2.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.SnmpV1V2.Text"));
        radioSnmpDiscoveryV3.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.SnmpV3.Text"));
        lblSnmpDiscoveryCommunityString.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.antiAliasingLabel7.Text"));
        lblSnmpDiscoveryUserName.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.SnmpV3.UserName.Text"));
        lblSnmpDiscoveryAuthenticationTypeSecret.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.SnmpV3.AuthenticationTypeSecret.Text"));
        lblSnmpDiscoveryPrivacyTypeSecret.setText(LocalizerHelper.GetLocalizedString("SettingsUpsSettings.SnmpV3.PrivacyTypeSecret.Text"));

        cmbSnmpDiscoveryAuthenticationType.setItems(SettingsUpsSettingsController.getAuthenticationTypes());
        // Selecting index 0 also writes that entry's text into the bound backing property, so the
        // type values are never null before the user touches the combo.
        cmbSnmpDiscoveryAuthenticationType.getSelectionModel().select(0);
        cmbSnmpDiscoveryPrivacyType.setItems(SettingsUpsSettingsController.getPrivacyTypes());
        cmbSnmpDiscoveryPrivacyType.getSelectionModel().select(0);

        lblSnmpSelectMessage.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.antiAliasingLabel4.Text"));
        btnSnmpDiscoveryGridCancel.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.btnCancel.Text"));
        btnSnmpDiscoveryGridAdd.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.btnAdd.Text"));
        tblSnmpDiscoveryIpAddress.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.columnIpAddress.Text"));
        tblSnmpDiscoveryModel.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.columnUpsModel.Text"));
        tblSnmpDiscoverySerialNumber.setText(LocalizerHelper.GetLocalizedString("SnmpDiscoveryForm.columnSerialNumber.Text"));
    }

    @Override
    public void upsConnectionsChanged() {
        if (!Platform.isFxApplicationThread()) { Platform.runLater(this::upsConnectionsChanged); return; } // UpsDataHelper calls from the MQTT thread
        // Re-navigates only while Home is the active tab, so the single or multiple home view
        // follows the new UPS count without moving the user off another page.
        if (btnHomeSelected.isVisible()) {
            NavigateToPage(NavigationPages.Home);
        }
    }

    /**
     * Mouse handler for the window's minimize control; Main performs the minimize.
     */
    public void MinimizeClicked(MouseEvent mouseEvent) {
        Main.Minimize();
    }

    public void CloseClicked(MouseEvent mouseEvent) {
        // Stops UpsDataHelper's eventing before System.exit(0) ends the JVM, so its listeners are
        // stopped while the process is still running.
        UpsDataHelper.ShutdownEventing();
        System.exit(0);
    }

    @Override
    public void configurationChanged() {
        // Deferred with runLater because configuration saves can notify from any thread. Each
        // badge compares the configured connection type with one constant from
        // SettingsUpsSettingsController, so only the badge whose constant matches is shown.
        Platform.runLater(() -> {
            hboxUsbMode.setVisible(Main.configurationClient.getConfiguration().getServerConnection().getConnectionType().equals(SettingsUpsSettingsController.FromUsb));
            hboxClientMode.setVisible(Main.configurationClient.getConfiguration().getServerConnection().getConnectionType().equals(SettingsUpsSettingsController.FromClient));
            hboxSnmpMode.setVisible(Main.configurationClient.getConfiguration().getServerConnection().getConnectionType().equals(SettingsUpsSettingsController.FromSnmp));
            hboxWirelessMode.setVisible(Main.configurationClient.getConfiguration().getServerConnection().getConnectionType().equals(SettingsUpsSettingsController.FromWireless));
        });
    }

    /**
     * Pages that NavigateToPage can show; Logs has no navigation button wired in this controller,
     * so it is reached only by calling NavigateToPage directly.
     */
    public enum NavigationPages
    {
        Home,
        ScheduledShutdown,
        SettingsShutdownConditions,
        SettingsUpsSettings,
        Notification,
        About,
        Logs
    }

    /**
     * Every page pane and every tab highlight is set on each call, so exactly the panes for the
     * chosen page end up visible, whatever was shown before. Both settings sub-pages light the
     * single Settings tab.
     */
    public void NavigateToPage(NavigationPages selectedPage)
    {
        btnHomeSelected.setVisible(selectedPage == NavigationPages.Home);
        btnScheduledShutdownSelected.setVisible(selectedPage == NavigationPages.ScheduledShutdown);
        btnSettingsSelected.setVisible(selectedPage == NavigationPages.SettingsShutdownConditions || selectedPage == NavigationPages.SettingsUpsSettings);
        btnNotificationSettingsSelected.setVisible(selectedPage == NavigationPages.Notification);
        btnAboutSelected.setVisible(selectedPage == NavigationPages.About);

        if (selectedPage == NavigationPages.Home) {
            // getIsMultipleUpses picks which home view shows; for example, with two UPSes the
            // multiple view is visible and the single view hidden.
            Boolean showMultiple = UpsDataHelper.getIsMultipleUpses();
            homeViewStackPane.setVisible(!showMultiple);
            homeMultipleViewStackPane.setVisible(showMultiple);
        } else {
            homeViewStackPane.setVisible(false);
            homeMultipleViewStackPane.setVisible(false);
        }
        aboutViewStackPane.setVisible(selectedPage == NavigationPages.About);
        logsViewStackPane.setVisible(selectedPage == NavigationPages.Logs);
        notificationSettingsViewStackPane.setVisible(selectedPage == NavigationPages.Notification);
        scheduledShutdownViewStackPane.setVisible(selectedPage == NavigationPages.ScheduledShutdown);
        settingsShutdownConditionsViewStackPane.setVisible(selectedPage == NavigationPages.SettingsShutdownConditions);
        settingsUpsSettingsViewStackPane.setVisible(selectedPage == NavigationPages.SettingsUpsSettings);
    }

    /**
     * The inner panes are set before the outer anchor pane, so the overlay appears already on the
     * requested sub-pane.
     */
    public void SetWirelessDiscoveryVisibility(boolean newMainValue, boolean newWaitScreenValue, boolean newSelectionScreenValue)
    {
        WirelessWaitGridPane.setVisible(newWaitScreenValue);
        WirelessSelectionGridPane.setVisible(newSelectionScreenValue);
        WirelessDiscoveryAnchorPane.setVisible(newMainValue);
    }

    /**
     * Each incoming item gets a listener on its isSelected property so that ticking or unticking a
     * row re-evaluates the Add buttons. The shared list is then cleared and refilled, which
     * replaces whatever the previous scan showed.
     */
    public void SetDiscoveredItems(List<DiscoveredDeviceViewItem> discoveredDevicesItems)
    {
        for (DiscoveredDeviceViewItem d : discoveredDevicesItems) {
            d.isSelected.addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        RefreshDiscoveryButtons();
                }
            });
        }
        discoveredDevices.clear();
        discoveredDevices.addAll(discoveredDevicesItems);
        // Runs once after the list is filled, because adding listeners alone does not fire them
        // and the buttons must reflect the new, possibly pre-ticked, rows.
        RefreshDiscoveryButtons();
    }

    /**
     * Deferred to the FX thread, since it can be reached from a checkbox edit or from a caller off
     * that thread. Both Add buttons use one rule: enabled only for 1 or 2 ticked rows. For example
     * 0 ticked disables them, 2 enables them, 3 disables them again.
     */
    private void RefreshDiscoveryButtons() {
        Platform.runLater(() -> {
            long selectedItemCount = discoveredDevices.stream().filter(rec -> rec.getIsSelected()).count();

            btnWirelessDiscoveryGridAdd.setDisable(selectedItemCount < 1 || selectedItemCount > 2);
            btnSnmpDiscoveryGridAdd.setDisable(selectedItemCount < 1 || selectedItemCount > 2);
        });
    }

    /**
     * Collects the addresses of ticked rows in table order and stores them as the wireless host
     * names, replacing any earlier list, then saves the configuration.
     */
    private void AddWirelessDiscoveredSelectedUpses() {
        String[] selectedIpAddresses = discoveredDevices.stream()
                .filter(rec -> rec.getIsSelected())
                .map(DiscoveredDeviceViewItem::getIpAddress)
                .toArray(String[]::new);

        Main.configurationClient.getConfiguration().getServerConnection().getWirelessConnection().getHostNames().setHostNames(selectedIpAddresses);
        Main.configurationClient.Save();
        // Returns the overlay to its default hidden state once the selection is saved.
        SetWirelessDiscoveryVisibility(false, true, false);
    }

    /**
     * Builds one SNMP UPS entry per ticked row, at most two, using the shared discovery
     * credentials, and stores them as the configured SNMP UPS set, replacing the previous set. It
     * relies on the Add button being enabled only with one or two ticks, so index 0 exists.
     */
    private void AddSnmpDiscoveredSelectedUpses() {
        String[] selectedIpAddresses = discoveredDevices.stream()
                .filter(rec -> rec.getIsSelected())
                .map(DiscoveredDeviceViewItem::getIpAddress)
                .toArray(String[]::new);

        //ups1
        ArrayList<SnmpUpsConfigItem> upses = new ArrayList<SnmpUpsConfigItem>();
        SnmpUpsConfigItem ups1 = new SnmpUpsConfigItem();
        // Port 161 is the standard SNMP agent port; every entry created here uses it.
        ups1.setPort(161);
        ups1.setHostName(selectedIpAddresses[0]);

        // Only the fields for the chosen SNMP version are filled. Credentials pass through
        // UpsRsa.Encrypt before they are stored, and each enum type comes from the combo's
        // selected index, not its text.
        if (snmpDiscoveryV1V2.getValue()) {
            ups1.setSnmpVersion(SnmpVersionTypes.V1V2);
            ups1.getV1V2Connection().setPublicCommunityString(UpsRsa.Encrypt(snmpDiscoveryCommunityString.getValue()));
        } else {
            ups1.setSnmpVersion(SnmpVersionTypes.V3);
            ups1.getV3Connection().setUserName(UpsRsa.Encrypt(snmpDiscoveryUserName.getValue()));
            ups1.getV3Connection().setAuthenticationType(Snmpv3AuthenticationTypes.forValue(cmbSnmpDiscoveryAuthenticationType.getSelectionModel().getSelectedIndex()));
            ups1.getV3Connection().setAuthenticationSecret(UpsRsa.Encrypt(snmpDiscoveryAuthenticationSecret.getValue()));
            ups1.getV3Connection().setPrivacySecret(UpsRsa.Encrypt(snmpDiscoveryPrivacySecret.getValue()));
            ups1.getV3Connection().setPrivacyType(Snmpv3PrivacyTypes.forValue(cmbSnmpDiscoveryPrivacyType.getSelectionModel().getSelectedIndex()));
        }

        upses.add(ups1);

        //ups2
        if (selectedIpAddresses.length > 1) {
            SnmpUpsConfigItem ups2 = new SnmpUpsConfigItem();
            ups2.setPort(161);
            ups2.setHostName(selectedIpAddresses[1]);

            if (snmpDiscoveryV1V2.getValue()) {
                ups2.setSnmpVersion(SnmpVersionTypes.V1V2);
                ups2.getV1V2Connection().setPublicCommunityString(UpsRsa.Encrypt(snmpDiscoveryCommunityString.getValue()));
            } else {
                ups2.setSnmpVersion(SnmpVersionTypes.V3);
                ups2.getV3Connection().setUserName(UpsRsa.Encrypt(snmpDiscoveryUserName.getValue()));
                ups2.getV3Connection().setAuthenticationType(Snmpv3AuthenticationTypes.forValue(cmbSnmpDiscoveryAuthenticationType.getSelectionModel().getSelectedIndex()));
                ups2.getV3Connection().setAuthenticationSecret(UpsRsa.Encrypt(snmpDiscoveryAuthenticationSecret.getValue()));
                ups2.getV3Connection().setPrivacySecret(UpsRsa.Encrypt(snmpDiscoveryPrivacySecret.getValue()));
                ups2.getV3Connection().setPrivacyType(Snmpv3PrivacyTypes.forValue(cmbSnmpDiscoveryPrivacyType.getSelectionModel().getSelectedIndex()));
            }

            upses.add(ups2);
        }

        SnmpUpsesConfigItem snmpUpsesConfigItem = new SnmpUpsesConfigItem();
        snmpUpsesConfigItem.setSnmpUps(upses.toArray(SnmpUpsConfigItem[]::new));
        // The new set replaces the SNMP UPS list on the configuration object before Save writes
        // it.
        Main.configurationClient.getConfiguration().getServerConnection().getSnmpConnection().setSnmpUpses(snmpUpsesConfigItem);

        Main.configurationClient.Save();
        SetSnmpDiscoveryVisibility(false, true, false, false);
    }

    /**
     * Parameters in order: overlay, range form, wait pane, results pane. The form call is (false,
     * true, false, false): overlay hidden with the range form ready for the next time it opens.
     */
    public void SetSnmpDiscoveryVisibility(boolean newMainValue, boolean newPage1Value, boolean newStatusPageValue, boolean newSelectionPageValue)
    {
        SnmpDiscoveryAnchorPane.setVisible(newMainValue);
        SnmpDiscoveryPage1GridPane.setVisible(newPage1Value);
        SnmpWaitGridPane.setVisible(newStatusPageValue);
        SnmpSelectionGridPane.setVisible(newSelectionPageValue);

        // Re-checks the Start button on every pane change, so reopening the range form shows a
        // button state that matches the current input.
        RefreshSnmpDiscoveryStartButton();
    }

    /**
     * Deferred to the FX thread; the checks run in order and the first failing one disables Start
     * and returns. Both IP fields must be non-empty and their error labels empty. V1/V2 then needs
     * a non-blank community string; V3 needs a user name, plus an authentication secret unless the
     * auth type text equals the localized text for authentication entry 1, plus a privacy secret
     * unless the privacy type text equals the localized text for privacy entry 1.
     */
    private void RefreshSnmpDiscoveryStartButton() {
        Platform.runLater(() -> {
            // Empty error-label text means the listener in Bind accepted that address, so these
            // label checks stand in for re-running the regex.
            if (!"".equals(lblFromIpAddressError.getText()) || !"".equals(lblToIpAddressError.getText()) || "".equals(txtFromIpAddress.getText()) || "".equals(txtToIpAddress.getText())) {
                btnSnmpDiscoveryGridStart.setDisable(true);
                return;
            }

            if (snmpDiscoveryV1V2.getValue()) {
                btnSnmpDiscoveryGridStart.setDisable(IsStringNullOrEmpty(snmpDiscoveryCommunityString.getValue()));
            } else {
                if (IsStringNullOrEmpty(snmpDiscoveryUserName.getValue())) {
                    btnSnmpDiscoveryGridStart.setDisable(true);
                    return;
                }

                // Objects.equals tolerates a null combo value; null never equals the localized
                // text, so a secret would then be required.
                if (!Objects.equals(snmpDiscoveryAuthenticationType.getValue(), LocalizerHelper.GetLocalizedString("Enums.Snmpv3AuthenticationTypes.1")) && IsStringNullOrEmpty(snmpDiscoveryAuthenticationSecret.getValue())) {
                    btnSnmpDiscoveryGridStart.setDisable(true);
                    return;
                }

                if (!Objects.equals(snmpDiscoveryPrivacyType.getValue(), LocalizerHelper.GetLocalizedString("Enums.Snmpv3PrivacyTypes.1")) && IsStringNullOrEmpty(snmpDiscoveryPrivacySecret.getValue())) {
                    btnSnmpDiscoveryGridStart.setDisable(true);
                    return;
                }

                btnSnmpDiscoveryGridStart.setDisable(false);
            }
        });
    }

    /**
     * Treats null, "" and whitespace-only text such as "   " as empty.
     */
    private boolean IsStringNullOrEmpty(String value)
    {
        if (value == null)
            return true;

        return value.trim().isEmpty();
    }

    private final String ipAddressIsValidRegex = "^((25[0-5]|(2[0-4]|1\\d|[1-9]|)\\d)\\.?\\b){4}$";
    private boolean IpAddressIsValid(String ip)
    {
        Pattern pattern = Pattern.compile(ipAddressIsValidRegex);
        Matcher matcher = pattern.matcher(ip);
        return matcher.matches();
    }

    private void CopyStartToEnd() {
        try {
            // A null From text resets both fields to empty and stops here, leaving nothing to
            // copy.
            if (txtFromIpAddress.getText() == null)
            {
                txtFromIpAddress.setText("");
                txtToIpAddress.setText("");
                return;
            }
            long periodCount = txtFromIpAddress.getText().chars().filter(ch -> ch == '.').count();
            if (periodCount < 3) {
                txtToIpAddress.setText(txtFromIpAddress.getText());
            } else {
                int firstPeriodIndex = txtFromIpAddress.getText().indexOf('.');
                int secondPeriodIndex = txtFromIpAddress.getText().indexOf('.', firstPeriodIndex + 1);
                int thirdPeriodIndex = txtFromIpAddress.getText().indexOf('.', secondPeriodIndex + 1);
                txtToIpAddress.setText(txtFromIpAddress.getText().substring(0, thirdPeriodIndex + 1));
            }
        } catch (Exception e) {
            txtToIpAddress.setText(txtFromIpAddress.getText());
        }
    }

    /**
     * Shows the wait pane first, then scans on a new thread so the UI stays responsive while the
     * monitoring server probes the range. Each result and failure path returns to the FX thread
     * through runLater before it changes panes.
     */
    private void StartSnmpScan() {
        Platform.runLater(() -> SetSnmpDiscoveryVisibility(true, false, true, false));

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    DiscoverSnmpUpsesRequest request = new DiscoverSnmpUpsesRequest();
                    request.BeginIpAddress = txtFromIpAddress.getText();
                    request.EndIpAddress = txtToIpAddress.getText();
                    // The request carries the version plus both the V1/V2 and the V3 credential
                    // blocks, filled with the form values as entered and not passed through
                    // UpsRsa.Encrypt. The version field tells the receiver which block applies.
                    request.SnmpConfiguration = new SnmpUpsConfigItem();
                    if (snmpDiscoveryV1V2.getValue())
                        request.SnmpConfiguration.setSnmpVersion(SnmpVersionTypes.V1V2);
                    else
                        request.SnmpConfiguration.setSnmpVersion(SnmpVersionTypes.V3);
                    request.SnmpConfiguration.setV1V2Connection(new SnmpV1V2ConnectionConfigItem());
                    request.SnmpConfiguration.getV1V2Connection().setPublicCommunityString(snmpDiscoveryCommunityString.getValue());
                    request.SnmpConfiguration.setV3Connection(new SnmpV3ConnectionConfigItem());
                    request.SnmpConfiguration.getV3Connection().setPrivacySecret(snmpDiscoveryPrivacySecret.getValue());
                    request.SnmpConfiguration.getV3Connection().setAuthenticationSecret(snmpDiscoveryAuthenticationSecret.getValue());
                    request.SnmpConfiguration.getV3Connection().setPrivacyType(Snmpv3PrivacyTypes.forValue(cmbSnmpDiscoveryPrivacyType.getSelectionModel().getSelectedIndex()));
                    request.SnmpConfiguration.getV3Connection().setAuthenticationType(Snmpv3AuthenticationTypes.forValue(cmbSnmpDiscoveryAuthenticationType.getSelectionModel().getSelectedIndex()));
                    request.SnmpConfiguration.getV3Connection().setUserName(snmpDiscoveryUserName.getValue());

                    List<DiscoverSnmpUps> response = Main.getMonitoringServerClient()
                            .DiscoverSnmpUpses(request);

                    // An empty result sends the user back to the range form rather than to an
                    // empty results table.
                    if (response.isEmpty()) {
                        Platform.runLater(() -> SetSnmpDiscoveryVisibility(false, true, false, false));
                    } else {
                        Platform.runLater(() -> {
                            // Results become view items with address, model and serial number, and
                            // go through SetDiscoveredItems so their tick listeners and the
                            // Add-button state are set before the results pane shows.
                            SetDiscoveredItems(response.stream()
                                    .map(device -> new DiscoveredDeviceViewItem(device.ipAddress, device.model, device.serialNumber))
                                    .collect(Collectors.toList()));
                            SetSnmpDiscoveryVisibility(true, false, false, true);
                        });
                    }
                } catch (Exception exc) {
                    // Any failure during the request is logged, then the range form is shown again
                    // so the user can retry.
                    LoggingHelper.LogException(exc);
                    Platform.runLater(() -> SetSnmpDiscoveryVisibility(false, true, false, false));
                }
            }
        };

        t.start();
    }

    /**
     * Backing properties for the SNMP discovery form, bound both ways to its controls in Bind.
     * RefreshSnmpDiscoveryStartButton, StartSnmpScan and AddSnmpDiscoveredSelectedUpses read these
     * rather than the controls.
     */
    private final BooleanProperty snmpDiscoveryV1V2 = new SimpleBooleanProperty(); public BooleanProperty snmpDiscoveryV1V2Property() { return snmpDiscoveryV1V2; }
    private final BooleanProperty snmpDiscoveryV3 = new SimpleBooleanProperty(); public BooleanProperty snmpDiscoveryV3Property() { return snmpDiscoveryV3; }
    private final StringProperty snmpDiscoveryCommunityString = new SimpleStringProperty(); public StringProperty snmpDiscoveryCommunityStringProperty() { return snmpDiscoveryCommunityString; }
    private final StringProperty snmpUps1AuthenticationType = new SimpleStringProperty(); public StringProperty snmpUps1AuthenticationTypeProperty() { return snmpUps1AuthenticationType; }
    private final StringProperty snmpDiscoveryUserName = new SimpleStringProperty(); public StringProperty snmpDiscoveryUserNameProperty() { return snmpDiscoveryUserName; }
    private final StringProperty snmpDiscoveryAuthenticationType = new SimpleStringProperty(); public StringProperty snmpDiscoveryAuthenticationTypeProperty() { return snmpDiscoveryAuthenticationType; }
    private final StringProperty snmpDiscoveryAuthenticationSecret = new SimpleStringProperty(); public StringProperty snmpDiscoveryAuthenticationSecretProperty() { return snmpDiscoveryAuthenticationSecret; }
    private final StringProperty snmpDiscoveryPrivacyType = new SimpleStringProperty(); public StringProperty snmpDiscoveryPrivacyTypeProperty() { return snmpDiscoveryPrivacyType; }
    private final StringProperty snmpDiscoveryPrivacySecret = new SimpleStringProperty(); public StringProperty snmpDiscoveryPrivacySecretProperty() { return snmpDiscoveryPrivacySecret; }

    /**
     * Loads a fresh Popup.fxml view for each toast and passes the level, title and message to its
     * controller. The popup hides itself on focus loss or Escape, and autoFix keeps it on screen.
     * On an IOException the stack trace is printed and null is returned.
     */
    public Popup createPopup(MessageNotification.NotificationLevel level, final String title, final String message) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/Popup.fxml"));
            Parent root = loader.load();
            PopupController controller = loader.getController();
            controller.SetParameters(level, title, message);
            Popup popup = new Popup();
            popup.setAutoFix(true);
            popup.setAutoHide(true);
            popup.setHideOnEscape(true);
            popup.getContent().add(root);
            popup.setWidth(250);
            return popup;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Toast lifetime in milliseconds: 8000 means each toast is hidden after 8 seconds unless
     * autoHide or Escape closes it sooner.
     */
    private static int TOAST_TIMEOUT = 8000;
    @Override
    public void upsMessageNotify(MessageNotification.NotificationLevel level, final String title, final String message)
    {
        // Everything runs on the FX thread because UPS messages can arrive from other threads.
        Platform.runLater(() -> {
            final Popup popup = createPopup(level, title, message);
            // Positioned in the shown handler because the popup's laid-out width is only known
            // once it is shown. It is centered across the primary screen 30 pixels from the top:
            // on a 1920-wide screen with a 250-wide popup, X is 960 - 125 = 835.
            popup.setOnShown(e -> {
                popup.setX(Screen.getPrimary().getVisualBounds().getWidth() / 2 - popup.getWidth() / 2);
                popup.setY(30);
            });
            popup.show(Main.Stage);
            // A one-frame Timeline hides the popup after TOAST_TIMEOUT without blocking the FX
            // thread; several toasts can be visible at once, each with its own timer.
            new Timeline(new KeyFrame(Duration.millis(TOAST_TIMEOUT), ae -> popup.hide())).play();
        });
    }
}
