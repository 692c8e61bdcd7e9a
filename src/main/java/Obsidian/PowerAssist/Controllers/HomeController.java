/*
 * Drives the single-UPS home page. Bind ties labels and status icons to the first UPS data model
 * so they update on their own, Localize fills the captions, and the logs box jumps to that UPS's
 * log. A maintenance-mode property mirrors the saved shutdown setting: configurationChanged copies
 * it in from the configuration client, while ToggleMaintenanceMode flips it and schedules a save
 * half a second later. The two maintenance panes are bound to that property, so exactly one of
 * them is visible at a time.
 */
package Obsidian.PowerAssist.Controllers;

import Obsidian.PowerAssist.Configuration.Data.ConfigurationClient;
import Obsidian.PowerAssist.Localization.LocalizerHelper;
import Obsidian.PowerAssist.Main;

import static Obsidian.PowerAssist.Data.UpsDataHelper.UpsData1;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;
import javafx.util.Duration;

public class HomeController implements Initializable, ConfigurationClient.ConfigurationChangedListener {

    public Text lblHome;

    public Label lblUnableToConnect;
    public Label lblPowerSource;
    public Label lblPowerSourceValue;
    public Label lblBatteryCharge;
    public Label lblBatteryChargeValue;
    public Label lblBatteryRemaining;
    public Label lblBatteryRemainingValue;
    public Label lblBatteryRemainingMinutes;
    public Label lblModel;
    public Label lblModelValue;
    public Label lblSerialNumber;
    public Label lblSerialNumberValue;

    public Text lnkLogs;
    public HBox hboxLogs;
    public Label lblUpsStatus;
    public Label lblBatteryStatus;
    public Label lblOutputVoltage;
    public Label lblLoad;
    public Label lblUpsStatusValue;
    public Label lblBatteryStatusValue;
    public Label lblOutputVoltageValue;
    public Label lblLoadValue;
    public Text txtUpsStatusCritical;
    public Text txtUpsStatusWarning;
    public Text txtUpsStatusNormal;
    public Text txtBatteryStatusCritical;
    public Text txtBatteryStatusNormal;

    public Label lblMaintenanceMode;
    public Pane paneMaintenanceModeEnabled;
    public Pane paneMaintenanceModeDisabled;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // Bindings are set before the listener is registered, so the panes already follow the
        // property when a configuration notification first writes it.
        Bind();
        Main.configurationClient.addConfigurationChangedListener(this);
        Localize();
    }

    private void Bind()
    {
        // Unable to Communicate
        lblUnableToConnect.visibleProperty().bind(UpsData1.unableToCommunicateProperty());
        // Model
        lblModelValue.textProperty().bind(UpsData1.modelNameProperty());
        // Serial Number
        lblSerialNumberValue.textProperty().bind(UpsData1.serialNumberProperty());
        // Power Source
        lblPowerSourceValue.textProperty().bind(UpsData1.powerSourceProperty());
        // Battery Remaining
        lblBatteryRemainingValue.textProperty().bind(UpsData1.batteryRemainingProperty());
        // Battery Charge
        lblBatteryChargeValue.textProperty().bind(UpsData1.batteryChargeProperty());
        // UPS Status
        lblUpsStatusValue.textProperty().bind(UpsData1.upsStatusProperty());
        // Battery Status
        lblBatteryStatusValue.textProperty().bind(UpsData1.batteryStatusProperty());
        // Output Voltage
        lblOutputVoltageValue.textProperty().bind(UpsData1.outputVoltageProperty());
        // Load
        lblLoadValue.textProperty().bind(UpsData1.loadProperty());
        // Battery Status Critical Text
        txtBatteryStatusCritical.visibleProperty().bind(UpsData1.batteryStatusIsAlarmProperty());
        // Battery Status Normal Text
        txtBatteryStatusNormal.visibleProperty().bind(UpsData1.batteryStatusIsNormalProperty());
        // UPS Status Critical Text
        txtUpsStatusCritical.visibleProperty().bind(UpsData1.upsStatusIsCriticalProperty());
        // UPS Status Warning Text
        txtUpsStatusWarning.visibleProperty().bind(UpsData1.upsStatusIsWarningProperty());
        // UPS Status Normal Text
        txtUpsStatusNormal.visibleProperty().bind(UpsData1.upsStatusIsNormalProperty());
        // Logs link visibility
        hboxLogs.visibleProperty().bind(UpsData1.unableToCommunicateProperty().not());
        hboxLogs.setOnMouseClicked(e -> hboxLogs_Click(e));

        // The enabled pane follows the property and the disabled pane follows its negation, so
        // they never show together.
        paneMaintenanceModeEnabled.visibleProperty().bind(this.maintenanceModeEnabledProperty());
        paneMaintenanceModeDisabled.visibleProperty().bind(this.maintenanceModeEnabledProperty().not());
    }

    /**
     * Only caption labels are set here. The value labels are bound in Bind, and JavaFX throws if a
     * bound text property is set directly.
     */
    private void Localize()
    {
        lblHome.setText(LocalizerHelper.GetLocalizedString("Home.antiAliasingLabel1.Text"));
        lblUnableToConnect.setText(LocalizerHelper.GetLocalizedString("Home.lblUnableToCommunicate.Text"));
        lblPowerSource.setText(LocalizerHelper.GetLocalizedString("Home.antiAliasingLabel7.Text"));
        lblBatteryCharge.setText(LocalizerHelper.GetLocalizedString("Home.antiAliasingLabel9.Text"));
        lblBatteryRemaining.setText(LocalizerHelper.GetLocalizedString("Home.antiAliasingLabel11.Text"));
        lblBatteryRemainingMinutes.setText(LocalizerHelper.GetLocalizedString("Home.lblMinutes.Text"));
        lblModel.setText(LocalizerHelper.GetLocalizedString("Home.antiAliasingLabel6.Text"));
        lblSerialNumber.setText(LocalizerHelper.GetLocalizedString("Home.antiAliasingLabel8.Text"));
        lnkLogs.setText(LocalizerHelper.GetLocalizedString("Home.btnLogs.Text"));
        lblUpsStatus.setText(LocalizerHelper.GetLocalizedString("Home.antiAliasingLabel2.Text"));
        lblBatteryStatus.setText(LocalizerHelper.GetLocalizedString("Home.antiAliasingLabel3.Text"));
        lblOutputVoltage.setText(LocalizerHelper.GetLocalizedString("Home.antiAliasingLabel4.Text"));
        lblLoad.setText(LocalizerHelper.GetLocalizedString("Home.antiAliasingLabel5.Text"));
        lblMaintenanceMode.setText(LocalizerHelper.GetLocalizedString("Home.lblMaintenanceMode.Text"));
    }

    /**
     * Selects UPS index 0 on the logs page before navigating, so the page opens already showing
     * this UPS's log.
     */
    private void hboxLogs_Click(MouseEvent e)
    {
        Main.LogsController.ShowUpsLog(0);
        Main.MainWindowController.NavigateToPage(MainWindowController.NavigationPages.Logs);
    }

    /**
     * Defers the write with a one-shot 0.5 second timeline started on the FX thread. The value is
     * read when the frame fires, not when the user toggles, so two quick toggles each start a
     * timeline and both save the final state.
     */
    private void ItemChanged()
    {
        KeyFrame kf1 = new KeyFrame(Duration.seconds(0.5),
                e -> {
                    Main.configurationClient.getConfiguration().getShutdown().setMaintenanceModeActive(maintenanceModeEnabled.getValue());
                    Main.configurationClient.Save();
            }
        );
        Timeline timeline = new Timeline(kf1);
        Platform.runLater(timeline::play);
    }

    /**
     * Takes a MouseEvent so it can serve as a click handler; the event itself is not read. The
     * property flips at once, so the panes switch immediately while the save waits for the delay
     * in ItemChanged.
     */
    public void ToggleMaintenanceMode(MouseEvent mouseEvent) {
        this.maintenanceModeEnabledProperty().setValue(!this.maintenanceModeEnabledProperty().getValue());
        ItemChanged();
    }

    /**
     * Starts false, as every SimpleBooleanProperty does. Within this class, only
     * configurationChanged and ToggleMaintenanceMode write it.
     */
    private final BooleanProperty maintenanceModeEnabled = new SimpleBooleanProperty();
    public BooleanProperty maintenanceModeEnabledProperty() {
        return maintenanceModeEnabled;
    }

    /**
     * Called by the configuration client when its configuration changes. Replaces the local flag
     * with the stored maintenance setting, and the bound panes update with it.
     */
    @Override
    public void configurationChanged() {
        this.maintenanceModeEnabledProperty().setValue(Main.configurationClient.getConfiguration().getShutdown().getMaintenanceModeActive());
    }
}
