/*
 * Backs a JavaFX settings screen for e-mail alerts. It copies the stored e-mail configuration into
 * JavaFX properties, binds those properties to the screen's controls, and after each edit writes
 * the control values back to the configuration and saves it half a second later. Reloads arrive
 * through configurationChanged, which moves onto the FX thread, refills the properties and the
 * sorted recipient list, then refreshes enabled states, the standard-port label and the validation
 * messages. Recipients are added and removed by rewriting the stored address array and saving. A
 * test e-mail is sent on a background thread from the saved configuration, and the outcome is
 * reported back on the FX thread.
 */
package Obsidian.PowerAssist.Controllers;

import Obsidian.PowerAssist.Configuration.Data.ConfigurationClient;
import Obsidian.PowerAssist.Configuration.Data.EmailConfigItem;
import Obsidian.PowerAssist.Configuration.Data.EmailServerConfiguration;
import Obsidian.PowerAssist.Configuration.Data.SmtpConnectionType;
import Obsidian.PowerAssist.Controls.ListViewEmailRecipientCell;
import Obsidian.PowerAssist.Localization.LocalizerHelper;
import Obsidian.PowerAssist.Logging.LoggingHelper;
import Obsidian.PowerAssist.Main;
import Obsidian.PowerAssist.RSA.UpsRsa;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import java.util.stream.Stream;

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
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;
import javafx.util.Callback;
import javafx.util.Duration;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Implements Initializable so FXMLLoader calls initialize after injecting the controls, and
 * ConfigurationChangedListener so reloads of the stored configuration reach configurationChanged.
 */
public class NotificationSettingsController implements Initializable, ConfigurationClient.ConfigurationChangedListener {

    /**
     * FXMLLoader fills these public fields by matching their names to fx:id values in the loaded
     * FXML. They are null until injection, so nothing that touches them may run before initialize.
     */
    public Text lblNotificationSettings;
    public Text lblEmailServerSettings;
    public Text lblNotificationConditions;
    public Label lblSmtpServer;
    public Label lblConnection;
    public Label lblPort;
    public Label lblStandardPortNumber;
    public RadioButton radioTLS;
    public RadioButton radioSSL;
    public RadioButton radioNone;
    public RadioButton radioUseStandardPort;
    public RadioButton radioUseCustomPort;
    public Spinner<Integer> spinCustomPort;
    public TextField txtSmtpServer;
    public Label lblSenderName;
    public Label lblSenderEmail;
    public Label lblSenderEmailError;
    public Label lblUseAuthentication;
    public Label lblAccount;
    public Label lblPassword;
    public TextField txtSenderName;
    public TextField txtSenderEmail;
    public AnchorPane paneUseAuthenticationEnabled;
    public AnchorPane paneUseAuthenticationDisabled;
    public TextField txtAccount;
    public PasswordField txtPassword;
    public Button btnSendTestEmail;
    public Label lblSendTestEmailStatus;
    public CheckBox chkUpsOnBattery;
    public CheckBox chkLowBattery;
    public CheckBox chkShutdownBegins;
    public Label lblDelayEmailSeconds;
    public Label lblWait;
    public Label lblEmailRecipients;
    public Label lblAddEmailAddresses;
    public ComboBox<Integer> cmbDelayEmailSeconds;
    public TextField txtNewEmailAddress;
    public Label lblNewEmailAddressError;
    public Text btnAddNewEmailAddress;

    public ListView<String> listViewEmailRecipients;

    /**
     * Publishes this instance through a static field of Main as soon as FXMLLoader constructs it.
     * This happens before the controls are injected, so anything reaching the instance there
     * before initialize sees null controls.
     */
    public NotificationSettingsController() {
        Main.NotificationSettingsController = this;
    }

    /**
     * Holds the recipient addresses shown by listViewEmailRecipients and counted by
     * RefreshEnabledDisabled. Every change made to it in this class is posted with
     * Platform.runLater, so it happens on the FX thread the ListView renders from.
     */
    ObservableList emailRecipientsList = FXCollections.observableArrayList();

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Loads the stored values into the properties before Bind, so Bind's bidirectional
        // bindings copy them into the controls before any change listener exists. In the reverse
        // order the initial load would fire ItemChanged and schedule saves.
        configurationChanged();
        Bind();

        // Registers only after Bind, so a reload cannot arrive while the controls are still
        // unbound.
        Main.configurationClient.addConfigurationChangedListener(this);
        Localize();
        // Both refreshes post their work with Platform.runLater, so it runs after the current
        // initialization has returned.
        RefreshEnabledDisabled();
        RefreshStandardSmtpPort();

    }

    /**
     * Ties each control to its property in both directions and adds a listener that calls
     * ItemChanged. A user edit therefore reaches the property and schedules a save. When
     * configurationChanged later writes a property with a different value, the control updates and
     * the same listener schedules a save as well.
     */
    private void Bind(){
        //SMTP Server
        txtSmtpServer.textProperty().bindBidirectional(smtpServerProperty());
        // Text listeners fire on every keystroke, and each ItemChanged call gets its own
        // half-second timeline, so typing "smtp" schedules four saves.
        txtSmtpServer.textProperty().addListener((observable, oldValue, newValue) -> ItemChanged());
        //Sender Name
        txtSenderName.textProperty().bindBidirectional(senderNameProperty());
        txtSenderName.textProperty().addListener((observable, oldValue, newValue) -> ItemChanged());
        //Sender Email Address
        txtSenderEmail.textProperty().bindBidirectional(senderEmailAddressProperty());
        txtSenderEmail.textProperty().addListener((observable, oldValue, newValue) -> ItemChanged());
        //Account
        txtAccount.textProperty().bindBidirectional(accountProperty());
        txtAccount.textProperty().addListener((observable, oldValue, newValue) -> ItemChanged());
        //Password
        txtPassword.textProperty().bindBidirectional(passwordProperty());
        txtPassword.textProperty().addListener((observable, oldValue, newValue) -> ItemChanged());
        //Use None
        radioNone.selectedProperty().bindBidirectional(useNoneProperty());
        // Radio listeners act only when a button becomes selected. Switching from SSL to TLS
        // deselects one button and selects another, and this guard turns that into one save
        // instead of two.
        radioNone.selectedProperty().addListener((observable, oldValue, newValue) -> { if (newValue) ItemChanged(); });
        //Use SSL
        radioSSL.selectedProperty().bindBidirectional(useSslProperty());
        radioSSL.selectedProperty().addListener((observable, oldValue, newValue) -> { if (newValue) ItemChanged(); });
        //Use TLS
        radioTLS.selectedProperty().bindBidirectional(useTlsProperty());
        radioTLS.selectedProperty().addListener((observable, oldValue, newValue) -> { if (newValue) ItemChanged(); });
        //Use Standard Port
        radioUseStandardPort.selectedProperty().bindBidirectional(useStandardPortProperty());
        radioUseStandardPort.selectedProperty().addListener((observable, oldValue, newValue) -> { if (newValue) ItemChanged(); });
        //Use Custom Port
        radioUseCustomPort.selectedProperty().bindBidirectional(useCustomPortProperty());
        radioUseCustomPort.selectedProperty().addListener((observable, oldValue, newValue) -> { if (newValue) ItemChanged(); });
        //User Authentication panes
        paneUseAuthenticationEnabled.visibleProperty().bind(useAuthenticationProperty());
        paneUseAuthenticationDisabled.visibleProperty().bind(useAuthenticationProperty().not());

        //Check Boxes
        //Low Battery
        chkLowBattery.selectedProperty().bindBidirectional(lowBatteryProperty());
        chkLowBattery.selectedProperty().addListener((observable, oldValue, newValue) -> ItemChanged());
        //Shutdown Begins
        chkShutdownBegins.selectedProperty().bindBidirectional(shutdownBeginsProperty());
        chkShutdownBegins.selectedProperty().addListener((observable, oldValue, newValue) -> ItemChanged());
        //UPS on Battery
        chkUpsOnBattery.selectedProperty().bindBidirectional(upsOnBatteryProperty());
        chkUpsOnBattery.selectedProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        //Delay Email Seconds
        cmbDelayEmailSeconds.valueProperty().bindBidirectional(delayEmailSecondsPropertyObject);
        cmbDelayEmailSeconds.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        //Custom port property
        spinCustomPort.getValueFactory().valueProperty().bindBidirectional(customPortValuePropertyObject);
        spinCustomPort.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        //Email Recipients
        listViewEmailRecipients.setItems(emailRecipientsList);
        // Draws every row with a ListViewEmailRecipientCell instead of the default cell.
        listViewEmailRecipients.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
            @Override public ListCell<String> call(ListView<String> listView) {
                return new ListViewEmailRecipientCell();
            }
        });


        // JavaFX delivers no mouse clicks to this node while ValidateInput keeps it disabled, and
        // the handler also checks the error label itself.
        btnAddNewEmailAddress.setOnMouseClicked(e -> btnAddNewEmailAddress_Click());

        //Validate the user input
        txtNewEmailAddress.textProperty().addListener((observable, oldValue, newValue) -> {
            ValidateInput();
        });
    }

    /**
     * Fills the captions from the localization helper by resource key and supplies the delay
     * choices, so the delay combo box has no items until initialize calls this.
     */
    private void Localize(){
        lblNotificationSettings.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.antiAliasingLabel1.Text"));
        lblEmailServerSettings.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.antiAliasingLabel2.Text"));
        lblNotificationConditions.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.antiAliasingLabel11.Text"));
        lblSmtpServer.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.antiAliasingLabel3.Text"));
        lblConnection.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.antiAliasingLabel4.Text"));
        lblSenderName.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.antiAliasingLabel6.Text"));
        lblSenderEmail.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.antiAliasingLabel7.Text"));
        lblPassword.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.lblPassword.Text"));
        lblAccount.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.lblAccount.Text"));
        lblUseAuthentication.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.antiAliasingLabel8.Text"));
        radioTLS.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.radioTls.Text"));
        radioSSL.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.radioSsl.Text"));
        radioNone.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.radioNone.Text"));
        lblPort.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.antiAliasingLabel5.Text"));
        radioUseStandardPort.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.radioUseStandardPort.Text"));
        radioUseCustomPort.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.radioUseCustomPort.Text"));
        btnSendTestEmail.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.btnSendTestEmail.Text"));
        chkUpsOnBattery.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.chkUPSOnBattery.Text"));
        chkLowBattery.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.chkLowBattery.Text"));
        chkShutdownBegins.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.chkShutdownBegins.Text"));
        lblWait.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.lblWait.Text"));
        lblEmailRecipients.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.antiAliasingLabel12.Text"));
        lblAddEmailAddresses.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.antiAliasingLabel13.Text"));
        lblDelayEmailSeconds.setText(LocalizerHelper.GetLocalizedString("Notificationsettings.lblSeconds.Text"));
        cmbDelayEmailSeconds.setItems(getDelaySecondList());
    }

    /**
     * Builds the delay choices 0, 5, 10 and so on up to 300 seconds, 61 entries in all.
     */
    private ObservableList<Integer> getDelaySecondList(){
        ArrayList<Integer> retval = new ArrayList<>();
        for (int ct = 0; ct <= 300; ct+=5){
            retval.add(ct);
        }
        return FXCollections.observableArrayList(retval);
    }

    @Override
    public void configurationChanged(){
        // Re-posts itself to the FX thread when called from another thread, because the properties
        // below are bound to controls, and JavaFX controls may only be changed on that thread.
        if (!Platform.isFxApplicationThread()) { Platform.runLater(this::configurationChanged); return; } // the settings reload calls from its timer thread
        smtpServerProperty().setValue(Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().getSmtpServer());
        senderEmailAddressProperty().setValue(Main.configurationClient.getConfiguration().getEmail().getSenderEmail());
        senderNameProperty().setValue(Main.configurationClient.getConfiguration().getEmail().getSenderName());
        accountProperty().setValue(Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().getAuthenticationAccount());
        // The stored password passes through UpsRsa.Decrypt on its way into the field; ItemChanged
        // passes the field text through UpsRsa.Encrypt on its way back.
        passwordProperty().setValue(UpsRsa.Decrypt(Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().getAuthenticationPassword()));
        // Each radio property is true only for its own connection type, so a stored SSL sets
        // useSsl to true and useNone and useTls to false.
        useNoneProperty().setValue(Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().getSmtpConnectionType() == SmtpConnectionType.None);
        useSslProperty().setValue(Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().getSmtpConnectionType() == SmtpConnectionType.SSL);
        useTlsProperty().setValue(Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().getSmtpConnectionType() == SmtpConnectionType.TLS);
        // Writes the standard-port and custom-port flags as opposites, keeping their two radio
        // buttons in agreement.
        useStandardPortProperty().setValue(Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().getUseStandardSmtpPort());
        useCustomPortProperty().setValue(!Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().getUseStandardSmtpPort());
        delayEmailSecondsProperty().setValue(Main.configurationClient.getConfiguration().getEmail().getDelayInSecondsBeforeSendingEmail());
        useAuthenticationProperty().setValue(Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().getUseAuthentication());
        lowBatteryProperty().setValue(Main.configurationClient.getConfiguration().getEmail().getEnableEmailAlertLowBattery());
        shutdownBeginsProperty().setValue(Main.configurationClient.getConfiguration().getEmail().getEnableEmailAlertShutdownBegins());
        upsOnBatteryProperty().setValue(Main.configurationClient.getConfiguration().getEmail().getEnableEmailAlertUpsOnBattery());
        // Writes the IntegerProperty directly; the spinner sees the value through
        // customPortValuePropertyObject.
        customPortValue.setValue(Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().getPort());
        //Show Email Recipients
        Platform.runLater(new Runnable() {
            @Override
            public void run(){
                emailRecipientsList.clear();
                String[] emailAddresses = Stream.of(Main.configurationClient.getConfiguration().getEmail().getEmailRecipients().getEmailAddresses()).sorted().toArray(String[]::new);
                for (int ct = 0; ct < emailAddresses.length; ct++){
                    emailRecipientsList.add(emailAddresses[ct]);
                }
            }
        });
        RefreshEnabledDisabled();
        RefreshStandardSmtpPort();
        // Runs inline, unlike the two refreshes above, so the error labels update before this
        // method returns.
        ValidateInput();
    }

    // Saves the settings after a half-second delay
    private void ItemChanged(){
        // Each call builds a fresh one-shot timeline whose single key frame copies every control
        // value into the shared configuration object and saves it. Calls in quick succession each
        // get their own timeline, and each one later saves the whole screen as it stands at that
        // moment.
        KeyFrame kf1 = new KeyFrame(Duration.seconds(0.5),e ->
        {
            Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().setSmtpServer(txtSmtpServer.getText());
            Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().setAuthenticationAccount(txtAccount.getText());
            Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().setAuthenticationPassword(UpsRsa.Encrypt(txtPassword.getText()));
            Main.configurationClient.getConfiguration().getEmail().setSenderEmail(txtSenderEmail.getText());
            Main.configurationClient.getConfiguration().getEmail().setSenderName(txtSenderName.getText());

            // Starts from no encryption on port 25, and changes both values together for TLS (587)
            // or SSL (465). If neither TLS nor SSL is selected, the None values stand.
            SmtpConnectionType smtpConnectionType = SmtpConnectionType.None;
            int standardPort = StandardSmtpPortNone;

            if (radioTLS.isSelected()){
                smtpConnectionType = SmtpConnectionType.TLS;
                standardPort = StandardSmtpPortTls;
            } else if (radioSSL.isSelected()) {
                smtpConnectionType = SmtpConnectionType.SSL;
                standardPort = StandardSmtpPortSsl;
            }
            Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().setSmtpConnectionType(smtpConnectionType);
            Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().setUseStandardSmtpPort(radioUseStandardPort.isSelected());
            Main.configurationClient.getConfiguration().getEmail().setDelayInSecondsBeforeSendingEmail(cmbDelayEmailSeconds.getValue());
            Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().setUseAuthentication(useAuthenticationProperty().getValue());
            Main.configurationClient.getConfiguration().getEmail().setEnableEmailAlertLowBattery(chkLowBattery.isSelected());
            Main.configurationClient.getConfiguration().getEmail().setEnableEmailAlertShutdownBegins(chkShutdownBegins.isSelected());
            Main.configurationClient.getConfiguration().getEmail().setEnableEmailAlertUpsOnBattery(chkUpsOnBattery.isSelected());
            // Which port is stored depends on the port choice. With SSL and the standard port
            // selected, 465 is stored; with a custom port, the spinner value is stored whatever
            // the connection type.
            if (radioUseCustomPort.isSelected()) {
                Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().setPort(spinCustomPort.getValue());
            } else {
                Main.configurationClient.getConfiguration().getEmail().getServerConfiguration().setPort(standardPort);
            }
            // Saves before the refreshes, so the port label, enabled states and errors reflect
            // what was just written. Key frame handlers run on the FX thread, so reading the
            // controls here is allowed.
            Main.configurationClient.Save();
            RefreshStandardSmtpPort();
            RefreshEnabledDisabled();
            ValidateInput();
        });

        Timeline timeline = new Timeline(kf1);
        // Starts the timeline from a posted task, so the half second counts from when the FX
        // thread runs that task.
        Platform.runLater(timeline::play);
    }

    /**
     * Standard SMTP ports per connection type. They are used both for the label and for the port
     * stored when the standard-port radio is selected.
     */
    private final int StandardSmtpPortTls = 587;
    private final int StandardSmtpPortSsl = 465;
    private final int StandardSmtpPortNone = 25;

    /**
     * Shows the standard port for the selected connection radio. If none of the three is selected,
     * the label keeps its previous text.
     */
    private void RefreshStandardSmtpPort(){
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (radioTLS.isSelected()) {
                    lblStandardPortNumber.setText(Integer.toString(StandardSmtpPortTls));
                }
                if (radioSSL.isSelected()) {
                    lblStandardPortNumber.setText(Integer.toString(StandardSmtpPortSsl));
                }
                if (radioNone.isSelected()) {
                    lblStandardPortNumber.setText(Integer.toString(StandardSmtpPortNone));
                }
            }
        });
    }

    /**
     * Recomputes enabled states on the FX thread. The port spinner is usable only when the custom
     * port is chosen, and the account and password controls only when authentication is on.
     */
    private void RefreshEnabledDisabled(){
        Platform.runLater(() -> {
            spinCustomPort.setDisable(radioUseStandardPort.isSelected());
            lblAccount.setDisable(!useAuthenticationProperty().getValue());
            lblPassword.setDisable(!useAuthenticationProperty().getValue());
            txtAccount.setDisable(!useAuthenticationProperty().getValue());
            txtPassword.setDisable(!useAuthenticationProperty().getValue());

            // The test button needs a non-empty server, a sender name, a valid sender address and
            // at least one recipient. For example, with every field filled but an empty recipient
            // list, the button stays disabled.
            boolean btnIsEnabled = smtpServerProperty().getValue() != null && smtpServerProperty().getValue().length() > 0
                    && senderNameProperty().getValue() != null  && senderNameProperty().getValue().length() > 0
                    && senderEmailAddressProperty().getValue() != null && senderEmailAddressProperty().getValue().length() > 0
                    && emailAddressIsValid(senderEmailAddressProperty().getValue())
                    && emailRecipientsList.size() > 0;

            // With authentication on, a non-empty account and password are required as well.
            if (useAuthenticationProperty().getValue()){
                btnIsEnabled = btnIsEnabled && accountProperty().getValue() != null
                        && accountProperty().getValue().length() > 0
                        && passwordProperty().getValue() != null
                        && passwordProperty().getValue().length() > 0;
            }
            btnSendTestEmail.setDisable(!btnIsEnabled);
        });
    }

    /**
     * Mouse handler that flips useAuthentication, which makes the bound panes swap visibility.
     * Bind adds no change listener to this property, so the save has to be requested here
     * explicitly.
     */
    public void ToggleUseAuthentication(MouseEvent mouseEvent) {
        useAuthenticationProperty().setValue(!useAuthenticationProperty().getValue());
        ItemChanged();
    }

    /**
     * Sets or clears the two error labels. Empty fields count as valid, so a blank sender or new
     * address shows no error, but the add button stays disabled while the new address is empty or
     * has an error.
     */
    private void ValidateInput(){
        //Validate the email address fields
        String senderEmailError = "";
        if (!emailAddressIsValid(txtSenderEmail.getText())) {
            senderEmailError = LocalizerHelper.GetLocalizedString("ViewModelResources.NotificationSettings.SenderEmailAddress.Invalid");
        }
        lblSenderEmailError.setText(senderEmailError);

        String newEmailAddressError = "";
        if (!emailAddressIsValid(txtNewEmailAddress.getText())) {
            newEmailAddressError = LocalizerHelper.GetLocalizedString("ViewModelResources.NotificationSettings.NewEmailAddress.Invalid");
        }
        lblNewEmailAddressError.setText(newEmailAddressError);

        btnAddNewEmailAddress.setDisable(txtNewEmailAddress.getText().length() == 0 || (newEmailAddressError.length() > 0));
    }

    /**
     * Backing properties that mirror the stored settings; Bind links them to the controls and
     * configurationChanged writes them.
     */
    private final StringProperty smtpServer = new SimpleStringProperty();
    public StringProperty smtpServerProperty(){return smtpServer;}

    private final BooleanProperty useTls = new SimpleBooleanProperty();
    public BooleanProperty useTlsProperty(){return useTls;}

    private final BooleanProperty useSsl = new SimpleBooleanProperty();
    public BooleanProperty useSslProperty(){return useSsl;}

    private final BooleanProperty useNone = new SimpleBooleanProperty();
    public BooleanProperty useNoneProperty(){return useNone;}

    private final BooleanProperty useStandardPort = new SimpleBooleanProperty();
    public BooleanProperty useStandardPortProperty(){return useStandardPort;}

    private final BooleanProperty useCustomPort = new SimpleBooleanProperty();
    public BooleanProperty useCustomPortProperty(){return useCustomPort;}

    private final IntegerProperty customPortValue = new SimpleIntegerProperty();
    public IntegerProperty customPortValueProperty(){return customPortValue;}
    /**
     * asObject supplies the ObjectProperty<Integer> that the spinner's value factory needs. JavaFX
     * bidirectional bindings hold their properties weakly, so this wrapper is kept in a field to
     * stay reachable; a wrapper created inline in Bind could be garbage-collected and the binding
     * would stop.
     */
    private ObjectProperty<Integer> customPortValuePropertyObject = customPortValueProperty().asObject();

    private final StringProperty senderName = new SimpleStringProperty();
    public StringProperty senderNameProperty(){return senderName;}

    private final StringProperty senderEmailAddress = new SimpleStringProperty();
    public StringProperty senderEmailAddressProperty(){return senderEmailAddress;}

    private final StringProperty account = new SimpleStringProperty();
    public StringProperty accountProperty(){return account;}

    private final BooleanProperty useAuthentication = new SimpleBooleanProperty();
    public BooleanProperty useAuthenticationProperty(){return useAuthentication;}

    private final BooleanProperty upsOnBattery = new SimpleBooleanProperty();
    public BooleanProperty upsOnBatteryProperty(){return upsOnBattery;}

    private final BooleanProperty lowBattery = new SimpleBooleanProperty();
    public BooleanProperty lowBatteryProperty(){return lowBattery;}

    private final BooleanProperty shutdownBegins = new SimpleBooleanProperty();
    public BooleanProperty shutdownBeginsProperty(){return shutdownBegins;}

    private final IntegerProperty delayEmailSeconds = new SimpleIntegerProperty();
    public IntegerProperty delayEmailSecondsProperty(){return delayEmailSeconds;}
    /**
     * Uses the same field-held wrapper for the combo box, for the same reason.
     */
    private ObjectProperty<Integer> delayEmailSecondsPropertyObject = delayEmailSecondsProperty().asObject();

    private final StringProperty password = new SimpleStringProperty();
    public StringProperty passwordProperty(){return password;}

    public static boolean emailAddressIsValid(String email)
    {
        if (email == null || email.length() == 0){
            return true;
        }
        String emailRegex = "^[a-zA-Z0-9_+&*-]+(?:\\." +
                "[a-zA-Z0-9_+&*-]+)*@" +
                "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                "A-Z]{2,7}$";

        Pattern pat = Pattern.compile(emailRegex);
        if (email == null)
            return false;
        return pat.matcher(email).matches();
    }

    /**
     * Removes one address from both the shown list and the stored array, then saves. The list
     * change is posted to the FX thread, while the stored array is rebuilt and saved at once on
     * the calling thread.
     */
    public void RemoveEmailAddress(String emailAddress){
        Platform.runLater(new Runnable() {
            @Override
            public void run(){
                emailRecipientsList.remove(emailAddress);
            }
        });

        List<String> newEmailRecipients = new ArrayList<String>();
        String[] emailAddresses = Main.configurationClient.getConfiguration().getEmail().getEmailRecipients().getEmailAddresses();
        for (int ct = 0; ct < emailAddresses.length; ct++){
            if (emailAddresses[ct] != emailAddress) {
                newEmailRecipients.add(emailAddresses[ct]);
            }
        }
        Main.configurationClient.getConfiguration().getEmail().getEmailRecipients().setEmailAddresses(newEmailRecipients.toArray(new String[0]));
        Main.configurationClient.Save();
    }

    /**
     * Returns early while the error label shows text. Otherwise it copies the stored array into
     * one a slot longer, puts the typed address last, saves, clears the field and reloads through
     * configurationChanged, which refills the list sorted. For example, with two stored addresses
     * the new one goes into index 2.
     */
    @FXML
    private void btnAddNewEmailAddress_Click() {
        if (lblNewEmailAddressError.getText().length() > 0){
            return;
        }
        String[] originalEmailAddresses = Main.configurationClient.getConfiguration().getEmail().getEmailRecipients().getEmailAddresses();
        String[] newEmailAddresses = new String[originalEmailAddresses.length + 1];
        for (int ct = 0; ct < originalEmailAddresses.length; ct++){
            newEmailAddresses[ct] = originalEmailAddresses[ct];
        }
        newEmailAddresses[newEmailAddresses.length - 1] = txtNewEmailAddress.getText();
        Main.configurationClient.getConfiguration().getEmail().getEmailRecipients().setEmailAddresses(newEmailAddresses);
        Main.configurationClient.Save();
        // Clearing the field fires its text listener, so ValidateInput runs and disables the add
        // button again.
        txtNewEmailAddress.setText("");
        configurationChanged();
    }

    /**
     * Shows the sending status at once, then sends on a new thread so the SMTP exchange does not
     * block the FX thread. Success and failure are reported back through Platform.runLater, since
     * controls may only be changed on that thread, and failures are also logged.
     */
    public void btnSendTestEmail_Click(ActionEvent actionEvent) {
        lblSendTestEmailStatus.setText(LocalizerHelper.GetLocalizedString("ViewModelResources.NotificationSettings.TestEmail.Sending"));
        new Thread(() -> {
            try {
                // Builds the message from the saved configuration object, so edits made before
                // ItemChanged's half-second timeline has run are not yet included.
                SendTestEmail(Main.configurationClient.getConfiguration().getEmail());
                Platform.runLater(() -> lblSendTestEmailStatus.setText(LocalizerHelper.GetLocalizedString("ViewModelResources.NotificationSettings.TestEmail.Sent")));
            } catch (Exception exc) {
                LoggingHelper.LogException(exc);
                Platform.runLater(() -> showTestEmailFailure(exc));
            }
        }).start();
    }

    // Sends the test e-mail to every recipient with the saved server settings
    private static void SendTestEmail(EmailConfigItem email) throws Exception {
        // Maps the connection type onto JavaMail properties. SSL sets mail.smtp.ssl.enable, so the
        // connection is encrypted from the start. TLS enables STARTTLS and makes it required, so
        // the send fails if the server does not offer it. None leaves both off.
        EmailServerConfiguration server = email.getServerConfiguration();
        Properties properties = new Properties();
        properties.put("mail.smtp.host", server.getSmtpServer());
        properties.put("mail.smtp.port", Integer.toString(server.getPort()));
        properties.put("mail.smtp.auth", Boolean.toString(server.getUseAuthentication()));
        properties.put("mail.smtp.ssl.enable", Boolean.toString(server.getSmtpConnectionType() == SmtpConnectionType.SSL));
        properties.put("mail.smtp.starttls.enable", Boolean.toString(server.getSmtpConnectionType() == SmtpConnectionType.TLS));
        properties.put("mail.smtp.starttls.required", Boolean.toString(server.getSmtpConnectionType() == SmtpConnectionType.TLS));
        // Puts all recipients into one message as To addresses, so each recipient sees the others.
        // Address-parsing errors and SMTP failures propagate as exceptions to
        // btnSendTestEmail_Click.
        MimeMessage message = new MimeMessage(Session.getInstance(properties));
        message.setFrom(new InternetAddress(email.getSenderEmail(), email.getSenderName()));
        for (String recipient : email.getEmailRecipients().getEmailAddresses()) {
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
        }
        message.setSubject(LocalizerHelper.GetLocalizedString("ViewModelResources.NotificationSettings.TestEmail.Subject"));
        message.setText(LocalizerHelper.GetLocalizedString("ViewModelResources.NotificationSettings.TestEmail.Body"));
        // With authentication on, the account and the decrypted password go straight to
        // Transport.send, which connects with them; otherwise the message is sent without logging
        // in.
        if (server.getUseAuthentication()) {
            Transport.send(message, server.getAuthenticationAccount(), UpsRsa.Decrypt(server.getAuthenticationPassword()));
        } else {
            Transport.send(message);
        }
    }

    /**
     * Appends the exception message directly after the localized failure text; the caller posts
     * this to the FX thread.
     */
    private void showTestEmailFailure(Exception exc){
        lblSendTestEmailStatus.setText(LocalizerHelper.GetLocalizedString("ViewModelResources.NotificationSettings.TestEmail.Failed") + exc.getMessage());
    }

}
