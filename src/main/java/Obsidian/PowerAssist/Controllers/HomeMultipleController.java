/*
 * Drives the two-UPS home page. Bind ties the first column's labels and status icons to UpsData1
 * and the second column's to UpsData2, and each column's logs box opens the logs page on its own
 * UPS index. Captions come from the localizer, while names, models and readings arrive through the
 * bindings. The maintenance-mode flag mirrors the stored shutdown setting: it is refreshed on
 * configuration changes, flipped by ToggleMaintenanceMode and saved half a second after a toggle.
 */
package Obsidian.PowerAssist.Controllers;

import Obsidian.PowerAssist.Configuration.Data.ConfigurationClient;
import Obsidian.PowerAssist.Localization.LocalizerHelper;
import Obsidian.PowerAssist.Main;

import static Obsidian.PowerAssist.Data.UpsDataHelper.UpsData1;
import static Obsidian.PowerAssist.Data.UpsDataHelper.UpsData2;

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

public class HomeMultipleController implements Initializable, ConfigurationClient.ConfigurationChangedListener {

    public Text lblHome;
    public Label lblUps1Name;
    public Label lblUps1ModelName;
    public Label lblUps1SerialNumber;
    public Label lblUps1SerialNumberValue;
    public Text lnkLogs1;
    public Label lblUps1UpsStatus;
    public Label lblUps1PowerSource;
    public Label lblUps1Battery;
    public Label lblUps1BatteryStatus;
    public Label lblUps1BatteryCharge;
    public Label lblUps1BatteryRemaining;
    public Label lblUps1Output;
    public Label lblUps1Load;
    public Text txtUps1StatusCritical;
    public Text txtUps1StatusWarning;
    public Text txtUps1StatusNormal;
    public Text txtBattery1StatusCritical;
    public Text txtBattery1StatusNormal;
    public HBox hboxLogs1;

    public Label lblUps2Name;
    public Label lblUps2ModelName;
    public Label lblUps2SerialNumber;
    public Label lblUps2SerialNumberValue;
    public Text lnkLogs2;
    public Label lblUps2UpsStatus;
    public Label lblUps2PowerSource;
    public Label lblUps2Battery;
    public Label lblUps2BatteryStatus;
    public Label lblUps2BatteryCharge;
    public Label lblUps2BatteryRemaining;
    public Label lblUps2Output;
    public Label lblUps2Load;
    public Text txtUps2StatusCritical;
    public Text txtUps2StatusWarning;
    public Text txtUps2StatusNormal;
    public Text txtBattery2StatusCritical;
    public Text txtBattery2StatusNormal;
    public HBox hboxLogs2;

    public Label lblMaintenanceMode;
    public Pane paneMaintenanceModeEnabled;
    public Pane paneMaintenanceModeDisabled;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // Binding comes before listener registration, so the maintenance panes already track the
        // property when the first configuration notification writes it.
        Bind();
        Main.configurationClient.addConfigurationChangedListener(this);
        Localize();
    }

    private void Bind()
    {
        // The first column's block, bound to UpsData1; it must stay parallel with the UpsData2
        // block below so that each column shows one UPS consistently.
        lblUps1Name.textProperty().bind(UpsData1.displayNameProperty());
        lblUps1ModelName.textProperty().bind(UpsData1.modelNameProperty());
        lblUps1SerialNumberValue.textProperty().bind(UpsData1.serialNumberProperty());
        lblUps1UpsStatus.textProperty().bind(UpsData1.upsStatusProperty());
        lblUps1PowerSource.textProperty().bind(UpsData1.powerSourceLongProperty());
        lblUps1BatteryStatus.textProperty().bind(UpsData1.batteryStatusProperty());
        lblUps1BatteryCharge.textProperty().bind(UpsData1.batteryChargeLongProperty());
        lblUps1BatteryRemaining.textProperty().bind(UpsData1.batteryRemainingLongProperty());
        lblUps1Output.textProperty().bind(UpsData1.outputVoltageLongProperty());
        lblUps1Load.textProperty().bind(UpsData1.loadLongProperty());
        txtBattery1StatusCritical.visibleProperty().bind(UpsData1.batteryStatusIsAlarmProperty());
        txtBattery1StatusNormal.visibleProperty().bind(UpsData1.batteryStatusIsNormalProperty());
        txtUps1StatusCritical.visibleProperty().bind(UpsData1.upsStatusIsCriticalProperty());
        txtUps1StatusWarning.visibleProperty().bind(UpsData1.upsStatusIsWarningProperty());
        txtUps1StatusNormal.visibleProperty().bind(UpsData1.upsStatusIsNormalProperty());

        // The second column repeats the same bindings against UpsData2.
        lblUps2Name.textProperty().bind(UpsData2.displayNameProperty());
        lblUps2ModelName.textProperty().bind(UpsData2.modelNameProperty());
        lblUps2SerialNumberValue.textProperty().bind(UpsData2.serialNumberProperty());
        lblUps2UpsStatus.textProperty().bind(UpsData2.upsStatusProperty());
        lblUps2PowerSource.textProperty().bind(UpsData2.powerSourceLongProperty());
        lblUps2BatteryStatus.textProperty().bind(UpsData2.batteryStatusProperty());
        lblUps2BatteryCharge.textProperty().bind(UpsData2.batteryChargeLongProperty());
        lblUps2BatteryRemaining.textProperty().bind(UpsData2.batteryRemainingLongProperty());
        lblUps2Output.textProperty().bind(UpsData2.outputVoltageLongProperty());
        lblUps2Load.textProperty().bind(UpsData2.loadLongProperty());
        txtBattery2StatusCritical.visibleProperty().bind(UpsData2.batteryStatusIsAlarmProperty());
        txtBattery2StatusNormal.visibleProperty().bind(UpsData2.batteryStatusIsNormalProperty());
        txtUps2StatusCritical.visibleProperty().bind(UpsData2.upsStatusIsCriticalProperty());
        txtUps2StatusWarning.visibleProperty().bind(UpsData2.upsStatusIsWarningProperty());
        txtUps2StatusNormal.visibleProperty().bind(UpsData2.upsStatusIsNormalProperty());

        // Index 0 serves the first column, bound to UpsData1, and index 1 serves the second
        // column, bound to UpsData2.
        hboxLogs1.setOnMouseClicked(e -> hboxLogs_Click(e, 0));
        hboxLogs2.setOnMouseClicked(e -> hboxLogs_Click(e, 1));

        // The property decides which of the two panes shows, so exactly one is visible at any
        // moment.
        paneMaintenanceModeEnabled.visibleProperty().bind(this.maintenanceModeEnabledProperty());
        paneMaintenanceModeDisabled.visibleProperty().bind(this.maintenanceModeEnabledProperty().not());
    }

    /**
     * Sets only the static captions. The name, model, status and reading labels have bound text
     * properties, and setting those directly would throw.
     */
    private void Localize()
    {
        lblHome.setText(LocalizerHelper.GetLocalizedString("Home.antiAliasingLabel1.Text"));
        lblUps1SerialNumber.setText(LocalizerHelper.GetLocalizedString("HomeMultiple.lblSerialNumber1Label.Text"));
        lnkLogs1.setText(LocalizerHelper.GetLocalizedString("Home.btnLogs.Text"));
        lblUps1Battery.setText("Battery");
        lblUps2SerialNumber.setText(LocalizerHelper.GetLocalizedString("HomeMultiple.lblSerialNumber2Label.Text"));
        lnkLogs2.setText(LocalizerHelper.GetLocalizedString("Home.btnLogs.Text"));
        lblUps2Battery.setText("Battery");
        lblMaintenanceMode.setText(LocalizerHelper.GetLocalizedString("Home.lblMaintenanceMode.Text"));
    }

    /**
     * Passes the clicked column's UPS index to the logs page before switching to it, so the page
     * opens on that UPS's log.
     */
    private void hboxLogs_Click(MouseEvent e, int upsIndex)
    {
        Main.LogsController.ShowUpsLog(upsIndex);
        Main.MainWindowController.NavigateToPage(MainWindowController.NavigationPages.Logs);
    }

    /**
     * Saves the flag through a one-shot 0.5 second timeline played on the FX thread. The value is
     * read when the frame fires, so several toggles within the delay all end up saving the latest
     * state.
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
     * Wired as a mouse handler, though the event is not used. The property flips immediately, so
     * the panes react at once while the configuration save follows after the delay.
     */
    public void ToggleMaintenanceMode(MouseEvent mouseEvent) {
        this.maintenanceModeEnabledProperty().setValue(!this.maintenanceModeEnabledProperty().getValue());
        ItemChanged();
    }

    /**
     * Begins false until configurationChanged or a toggle writes it; both maintenance panes are
     * bound to it.
     */
    private final BooleanProperty maintenanceModeEnabled = new SimpleBooleanProperty();
    public BooleanProperty maintenanceModeEnabledProperty() {
        return maintenanceModeEnabled;
    }

    /**
     * Invoked by the configuration client on change. Copies the stored maintenance setting into
     * the flag, which in turn switches the visible pane.
     */
    @Override
    public void configurationChanged() {
        this.maintenanceModeEnabledProperty().setValue(Main.configurationClient.getConfiguration().getShutdown().getMaintenanceModeActive());
    }
}
