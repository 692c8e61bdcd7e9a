/*
 * Keeps the shutdown-conditions settings page and the shared configuration in step in both
 * directions. Configuration values are copied into JavaFX properties, and those properties are
 * bidirectionally bound to the page's radio buttons, spinners, check box and text field. Any user
 * change fires ItemChanged, which writes the control state back into the configuration half a
 * second later and saves it. Configuration reloads arrive through configurationChanged, which also
 * asks the monitoring server whether several UPS units are present and whether the script file can
 * be used. initialize relies on the FXML controls already being injected, because it reads and
 * binds them directly.
 */
package Obsidian.PowerAssist.Controllers;

import Obsidian.PowerAssist.Configuration.Data.ConfigurationClient;
import Obsidian.PowerAssist.Configuration.Data.ShutdownType;
import Obsidian.PowerAssist.Localization.LocalizerHelper;
import Obsidian.PowerAssist.Logging.LoggingHelper;
import Obsidian.PowerAssist.Main;
import Obsidian.PowerAssist.Rest.MonitoringServerClient;
import Obsidian.PowerAssist.Rest.Response.ShutdownConfigResponse;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.util.Duration;

public class SettingsShutdownConditionsController implements Initializable, ConfigurationClient.ConfigurationChangedListener {
    /**
     * The FXML loader fills these public fields by matching their names. Bind and Localize
     * dereference every one of them, so each needs a matching element.
     */
    public Text lblTitleShutdownConditions;
    public Text lblShutdownConditions;
    public Label lblWhenOnBattery;
    public Label lblBatteryTimeRemainingMin;
    public Label lblBatteryCapacityPercent;
    public Label lblAfterXMinutesMin;
    public RadioButton radioBatteryTimeRemaining;
    public RadioButton radioBatteryCapacity;
    public RadioButton radioAfter;
    public RadioButton radioImmediately;
    public Spinner<Integer> spinBatteryTimeRemaining;
    public Spinner<Integer> spinBatteryCapacity;
    public Spinner<Integer> spinAfterXMinutes;
    public Label lblTip;
    public Label lblTipText;
    public Label lblScriptedShutdownFileNameErrorMessage;
    public TextField txtScriptedShutdownFileName;
    public CheckBox chkEnableScriptedShutdown;
    /**
     * A Text node rather than a Button; Bind gives it a mouse-click handler so that it works as
     * one.
     */
    public Text btnPickFile;
    public Text lblMultipleUpsShutdown;
    public RadioButton radioShutdownIfAnyUpsLosesPower;
    public RadioButton radioShutdownIfAllUpsLosesPower;

    /**
     * Copies the stored shutdown settings into the page's properties. initialize calls it once
     * before Bind, so the controls pick up these values when they are bound. On later calls the
     * bound controls change as well, and their listeners queue ItemChanged, so a reload also leads
     * to a delayed save of the same values.
     */
    @Override
    public void configurationChanged() {
        if (!Platform.isFxApplicationThread()) { Platform.runLater(this::configurationChanged); return; } // the settings reload calls from its timer thread
        // At most one of the four mode flags comes out true, because each one compares the same
        // stored type against a different constant.
        afterProperty().setValue(Main.configurationClient.getConfiguration().getShutdown().getShutdownType() == ShutdownType.AfterXMinutes);
        batteryCapacityProperty().setValue(Main.configurationClient.getConfiguration().getShutdown().getShutdownType() == ShutdownType.BatteryCapacity);
        batteryTimeRemainingProperty().setValue(Main.configurationClient.getConfiguration().getShutdown().getShutdownType() == ShutdownType.BatteryTimeRemaining);
        immediatelyProperty().setValue(Main.configurationClient.getConfiguration().getShutdown().getShutdownType() == ShutdownType.Immediately);

        // The configuration stores only the 'all' flag. The 'any' flag is its negation here and is
        // never written back, so after a reload the two radios always hold opposite values.
        shutdownIfAllUpsLosesPowerProperty().setValue(Main.configurationClient.getConfiguration().getShutdown().getShutdownIfAllUpsLosesPower());
        shutdownIfAnyUpsLosesPowerProperty().setValue(!Main.configurationClient.getConfiguration().getShutdown().getShutdownIfAllUpsLosesPower());

        try{
            // The multi-UPS choice is enabled only when the server's response has its
            // multipleUpses flag set.
            ShutdownConfigResponse shutdownConfigResponse = Main.getMonitoringServerClient().ShutdownConfig();
            radioShutdownIfAnyUpsLosesPower.setDisable(!shutdownConfigResponse.multipleUpses);
            radioShutdownIfAllUpsLosesPower.setDisable(!shutdownConfigResponse.multipleUpses);
        }catch(IOException e){
            LoggingHelper.LogException(e);
            // If the server call fails, both radios are disabled rather than left as they were.
            radioShutdownIfAnyUpsLosesPower.setDisable(true);
            radioShutdownIfAllUpsLosesPower.setDisable(true);
        }

        afterXMinutesValueProperty().setValue(Main.configurationClient.getConfiguration().getShutdown().getAfterXMinutes());
        batteryCapacityValueProperty().setValue(Main.configurationClient.getConfiguration().getShutdown().getBatteryCapacityPercent());
        batteryTimeRemainingValueProperty().setValue(Main.configurationClient.getConfiguration().getShutdown().getBatteryTimeRemainingMinutes());

        enableScriptedShutdownProperty().setValue(Main.configurationClient.getConfiguration().getShutdown().getEnableScriptedShutdown());
        scriptedShutdownFileNameProperty().setValue(Main.configurationClient.getConfiguration().getShutdown().getScriptedShutdownFilePath());
        // Refreshes the error label for the file path that was just loaded.
        ValidateScriptedShutdownFileName();
    }

    /**
     * The order matters: values are loaded before Bind, and on binding each control property takes
     * its partner's value, so the controls start out showing the configuration. Localize runs last
     * and only sets display texts.
     */
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        configurationChanged();
        Bind();
        Main.configurationClient.addConfigurationChangedListener(this);
        Localize();
    }
    /**
     * Each radio listener reacts only when its radio becomes selected, so a radio being deselected
     * triggers nothing. The spinners, the check box and the text field react to every change, so
     * typing a path calls ItemChanged once per keystroke.
     */
    private void Bind(){

        radioAfter.selectedProperty().bindBidirectional(afterProperty());
        radioAfter.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue){
                ItemChanged();
            }
        });
        radioBatteryCapacity.selectedProperty().bindBidirectional(batteryCapacityProperty());
        radioBatteryCapacity.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue){
                ItemChanged();
            }
        });
        radioBatteryTimeRemaining.selectedProperty().bindBidirectional(batteryTimeRemainingProperty());
        radioBatteryTimeRemaining.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue){
                ItemChanged();
            }
        });
        radioImmediately.selectedProperty().bindBidirectional(immediatelyProperty());
        radioImmediately.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue){
                ItemChanged();
            }
        });

        radioShutdownIfAllUpsLosesPower.selectedProperty().bindBidirectional(shutdownIfAllUpsLosesPowerProperty());
        radioShutdownIfAllUpsLosesPower.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue){
                ItemChanged();
            }
        });
        radioShutdownIfAnyUpsLosesPower.selectedProperty().bindBidirectional(shutdownIfAnyUpsLosesPowerProperty());
        radioShutdownIfAnyUpsLosesPower.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue){
                ItemChanged();
            }
        });

        // Spinner values are ObjectProperty<Integer>, so they bind to the asObject wrappers
        // instead of the IntegerProperty fields themselves.
        spinAfterXMinutes.getValueFactory().valueProperty().bindBidirectional(afterXMinutesValuePropertyObject);
        spinAfterXMinutes.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> ItemChanged());
        spinBatteryCapacity.getValueFactory().valueProperty().bindBidirectional(batteryCapacityValuePropertyObject);
        spinBatteryCapacity.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> ItemChanged());
        spinBatteryTimeRemaining.getValueFactory().valueProperty().bindBidirectional(batteryTimeRemainingValuePropertyObject);
        spinBatteryTimeRemaining.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        chkEnableScriptedShutdown.selectedProperty().bindBidirectional(enableScriptedShutdownProperty());
        chkEnableScriptedShutdown.selectedProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        txtScriptedShutdownFileName.textProperty().bindBidirectional(scriptedShutdownFileNameProperty());
        txtScriptedShutdownFileName.textProperty().addListener((observable, oldValue, newValue) -> ItemChanged());
        // Bound so that the messages set by ValidateScriptedShutdownFileName appear in the label;
        // nothing in this class edits the label directly.
        lblScriptedShutdownFileNameErrorMessage.textProperty().bindBidirectional(scriptedShutdownFileNameErrorMessageProperty());

        btnPickFile.setOnMouseClicked(e->{
            FileChooser fileChooser = new FileChooser();
            // showOpenDialog blocks until the dialog closes and returns null on cancel, which
            // leaves the path unchanged.
            File selectedFile = fileChooser.showOpenDialog(btnPickFile.getScene().getWindow());
            if (selectedFile != null){
                // Setting the property updates the text field through the binding, and the field's
                // text listener then calls ItemChanged to save the new path.
                scriptedShutdownFileName.setValue(selectedFile.getAbsolutePath());
            }
        });



    }

    /**
     * Replaces the controls' texts with strings looked up by resource key. The title and the
     * section heading use the same key, so they show the same text.
     */
    private void Localize(){

        lblTitleShutdownConditions.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.antiAliasingLabel1.Text"));
        lblShutdownConditions.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.antiAliasingLabel1.Text"));
        lblWhenOnBattery.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.antiAliasingLabel3.Text"));
        lblBatteryTimeRemainingMin.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.antiAliasingLabel5.Text"));
        lblBatteryCapacityPercent.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.antiAliasingLabel7.Text"));
        lblAfterXMinutesMin.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.antiAliasingLabel9.Text"));
        radioBatteryTimeRemaining.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.antiAliasingLabel4.Text"));
        radioBatteryCapacity.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.antiAliasingLabel6.Text"));
        radioAfter.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.antiAliasingLabel8.Text"));
        radioImmediately.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.radioImmediately.Text"));
        lblTip.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.antiAliasingLabel10.Text"));
        lblTipText.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.lblTip1.Text"));
        chkEnableScriptedShutdown.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.chkEnableScriptedShutdown.Text"));
        lblMultipleUpsShutdown.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.antiAliasingLabel11.Text"));
        radioShutdownIfAllUpsLosesPower.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.radioAllUpsLosesPower.Text"));
        radioShutdownIfAnyUpsLosesPower.setText(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.radioAnyUpsLosesPower.Text"));

    }

    // Writes the current UI state to the configuration after a short delay and saves it
    private void ItemChanged(){
        // Each call builds its own one-shot Timeline, so several quick changes each produce a
        // separate write and Save half a second after that change. Each write uses the control
        // values at the moment its timer fires, not at the moment of the call.
        KeyFrame kf1 = new KeyFrame(
                Duration.seconds(0.5),
                e -> {
                    // The mode is taken from the first selected radio in the order After, battery
                    // capacity, battery time remaining. If none of those three is selected, it
                    // falls back to Immediately, both when radioImmediately is on and when no
                    // radio is selected at all.
                    ShutdownType newShutdownType = ShutdownType.AfterXMinutes;
                    if (radioAfter.selectedProperty().getValue()){
                        newShutdownType = ShutdownType.AfterXMinutes;
                    }
                    else if(radioBatteryCapacity.selectedProperty().getValue()){
                        newShutdownType = ShutdownType.BatteryCapacity;
                    }
                    else if(radioBatteryTimeRemaining.selectedProperty().getValue()){
                        newShutdownType = ShutdownType.BatteryTimeRemaining;
                    }
                    else{
                        newShutdownType = ShutdownType.Immediately;
                    }
                    Main.configurationClient.getConfiguration().getShutdown().setShutdownType(newShutdownType);

                    // Only the 'all' flag is saved; choosing the 'any' radio is stored as this
                    // flag being false.
                    Main.configurationClient.getConfiguration().getShutdown().setShutdownIfAllUpsLosesPower(shutdownIfAllUpsLosesPower.getValue());
                    // Spinner values are read straight from the controls; through the bindings
                    // they equal the value properties.
                    Main.configurationClient.getConfiguration().getShutdown().setBatteryCapacityPercent(spinBatteryCapacity.getValue());
                    Main.configurationClient.getConfiguration().getShutdown().setBatteryTimeRemainingMinutes(spinBatteryTimeRemaining.getValue());
                    Main.configurationClient.getConfiguration().getShutdown().setAfterXMinutes(spinAfterXMinutes.getValue());
                    Main.configurationClient.getConfiguration().getShutdown().setEnableScriptedShutdown(enableScriptedShutdown.getValue());
                    Main.configurationClient.getConfiguration().getShutdown().setScriptedShutdownFilePath(scriptedShutdownFileName.getValue());

                    // Validation runs before Save but does not stop it, so a path that has an
                    // error message is still stored.
                    ValidateScriptedShutdownFileName();

                    Main.configurationClient.Save();
                }
        );
        Timeline timeline = new Timeline(kf1);
        // play is posted to the FX thread, so the key-frame handler, which touches controls and
        // the configuration, also runs there.
        Platform.runLater(timeline::play);
    }

    /**
     * Sets the error-message property that the label shows. If scripting is disabled, the message
     * is cleared. A null or blank path gets the file-required text without contacting the server.
     * Only a non-blank path is sent to the monitoring server to be checked. Any exception,
     * including one from the server call, is logged and leaves the previous message in place.
     */
    private void ValidateScriptedShutdownFileName(){
        try {
            if (!enableScriptedShutdown.getValue()) {
                scriptedShutdownFileNameErrorMessageProperty().setValue("");
                return;
            }
            // A path made only of spaces trims to nothing and counts as missing.
            if ((scriptedShutdownFileName.getValue() == null || scriptedShutdownFileName.getValue().trim().isEmpty()) && enableScriptedShutdown.getValue()) {
                scriptedShutdownFileNameErrorMessageProperty().setValue(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.ScriptedShutdown.FileRequired"));
                return;
            }

            MonitoringServerClient.FileAccessValidationTypes fileAccessValidationType = Main.getMonitoringServerClient().ValidateFile(scriptedShutdownFileName.getValue());
            // Maps each validation result to its localized message; FileOk clears the message.
            switch (fileAccessValidationType) {
                case FileOk:
                    scriptedShutdownFileNameErrorMessageProperty().setValue("");
                    break;
                case FileCannotBeRead:
                    scriptedShutdownFileNameErrorMessageProperty().setValue(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.ScriptedShutdown.FileCannotBeRead"));
                    break;
                case FileNotFound:
                    scriptedShutdownFileNameErrorMessageProperty().setValue(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.ScriptedShutdown.FileNotFound"));
                    break;
                case FileRequired:
                    scriptedShutdownFileNameErrorMessageProperty().setValue(LocalizerHelper.GetLocalizedString("SettingsShutdownConditions.ScriptedShutdown.FileRequired"));
                    break;
            }
        }catch(Exception exc){
            LoggingHelper.LogException(exc);
        }
    }

    /**
     * Backing properties for the page: the controls bind to them in Bind, configurationChanged
     * writes them, and ItemChanged reads several of them back.
     */
    private final BooleanProperty after = new SimpleBooleanProperty();
    public BooleanProperty afterProperty(){
        return after;
    }

    private final BooleanProperty batteryCapacity = new SimpleBooleanProperty();
    public BooleanProperty batteryCapacityProperty(){
        return batteryCapacity;
    }

    private final BooleanProperty batteryTimeRemaining = new SimpleBooleanProperty();
    public BooleanProperty batteryTimeRemainingProperty(){
        return batteryTimeRemaining;
    }

    private final BooleanProperty immediately = new SimpleBooleanProperty();
    public BooleanProperty immediatelyProperty(){
        return immediately;
    }

    private final BooleanProperty shutdownIfAllUpsLosesPower = new SimpleBooleanProperty();
    public BooleanProperty shutdownIfAllUpsLosesPowerProperty(){
        return shutdownIfAllUpsLosesPower;
    }

    private final BooleanProperty shutdownIfAnyUpsLosesPower = new SimpleBooleanProperty();
    public BooleanProperty shutdownIfAnyUpsLosesPowerProperty(){
        return shutdownIfAnyUpsLosesPower;
    }

    private final IntegerProperty afterXMinutesValue = new SimpleIntegerProperty();
    public IntegerProperty afterXMinutesValueProperty(){
        return afterXMinutesValue;
    }
    /**
     * asObject returns an ObjectProperty<Integer> kept in sync with the IntegerProperty. It is
     * held in a field because JavaFX bidirectional bindings keep only weak references, so an
     * unreferenced wrapper could be garbage-collected and the spinner would stop syncing. The
     * field must stay declared after afterXMinutesValue, because field initializers run in order
     * and an earlier position would call asObject on null.
     */
    private ObjectProperty<Integer> afterXMinutesValuePropertyObject = afterXMinutesValueProperty().asObject();

    private final IntegerProperty batteryCapacityValue = new SimpleIntegerProperty();
    public IntegerProperty batteryCapacityValueProperty(){
        return batteryCapacityValue;
    }
    /**
     * Held in a field, and declared after its IntegerProperty, for the same reasons as
     * afterXMinutesValuePropertyObject.
     */
    private ObjectProperty<Integer> batteryCapacityValuePropertyObject = batteryCapacityValueProperty().asObject();

    private final IntegerProperty batteryTimeRemainingValue = new SimpleIntegerProperty();
    public IntegerProperty batteryTimeRemainingValueProperty(){
        return batteryTimeRemainingValue;
    }
    /**
     * Held in a field, and declared after its IntegerProperty, for the same reasons as
     * afterXMinutesValuePropertyObject.
     */
    private ObjectProperty<Integer> batteryTimeRemainingValuePropertyObject = batteryTimeRemainingValueProperty().asObject();

    private final BooleanProperty enableScriptedShutdown = new SimpleBooleanProperty();
    public BooleanProperty enableScriptedShutdownProperty(){
        return enableScriptedShutdown;
    }

    /**
     * Holds the script path. ValidateScriptedShutdownFileName treats a null value the same as a
     * blank path.
     */
    private final SimpleStringProperty scriptedShutdownFileName = new SimpleStringProperty();
    public SimpleStringProperty scriptedShutdownFileNameProperty(){
        return scriptedShutdownFileName;
    }

    /**
     * Text shown in the error label under the path field; it is set to an empty string when there
     * is nothing to report.
     */
    private final SimpleStringProperty scriptedShutdownFileNameErrorMessage = new SimpleStringProperty();
    public SimpleStringProperty scriptedShutdownFileNameErrorMessageProperty(){
        return scriptedShutdownFileNameErrorMessage;
    }

}
