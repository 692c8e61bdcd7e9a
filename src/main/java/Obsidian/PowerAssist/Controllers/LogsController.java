/*
 * Backs the logs view for one UPS by filling two tables from the monitoring server: an event log
 * and a data log. It also edits how long each log is kept and how often data is logged. ShowUpsLog
 * picks a UPS by index, switches to the event log and loads both tables. The selected log type
 * decides which configuration section the two spinners read and write: configurationChanged fills
 * the spinners' bound integer properties from configuration, and edits flow back through
 * ItemChanged, which saves. UpsDataHelper can also request event log reloads, but they apply only
 * while the event log is shown.
 */
package Obsidian.PowerAssist.Controllers;

import Obsidian.PowerAssist.Configuration.Data.ConfigurationClient;
import Obsidian.PowerAssist.Data.UpsData;
import Obsidian.PowerAssist.Data.UpsDataHelper;
import Obsidian.PowerAssist.Localization.LocalizerHelper;
import Obsidian.PowerAssist.Logging.LoggingHelper;
import Obsidian.PowerAssist.Main;
import Obsidian.PowerAssist.Rest.Response.DataLogItem;
import Obsidian.PowerAssist.Rest.Response.EventLogItem;
import Obsidian.PowerAssist.ViewItems.DataLogViewItem;
import Obsidian.PowerAssist.ViewItems.EventLogViewItem;

import java.io.IOException;
import java.net.URL;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.util.Duration;

public class LogsController implements Initializable, ConfigurationClient.ConfigurationChangedListener {

    /**
     * Publishes the instance through a static field on Main so other code can reach this
     * controller.
     */
    public LogsController()
    {
        Main.LogsController = this;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // No log type is selected yet, so this cannot match the event log entry and the data log
        // settings are loaded; the values are posted with Platform.runLater and land after this
        // method returns.
        configurationChanged();
        Bind();
        // Registers for later configuration changes; each one reloads the spinner values of the
        // log type shown at that time.
        Main.configurationClient.addConfigurationChangedListener(this);
        UpsDataHelper.addRefreshEventLogListener(new UpsDataHelper.RefreshEventLogListener() {
            @Override
            public void RefreshEventLog() {
                // A request that arrives while the data log is shown is dropped, and the event
                // table keeps its old rows until ShowUpsLog or a later request reloads it.
                if (getCurrentLogIsEventLog())
                {
                    RefreshEventLogInternal();
                }
            }
        });
        // Fills the log type combo with its two localized entries and sets every label and column
        // header text.
        Localize();
    }

    private void Bind()
    {
        // The combo value and selectedLogType stay in sync both ways, so setting the property in
        // ShowUpsLog also changes what the combo shows.
        cmbLogType.valueProperty().bindBidirectional(selectedLogTypeProperty());
        // Every selection change re-applies control visibility and reloads the spinner values for
        // the newly chosen log.
        cmbLogType.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> LogTypeUpdated());

        // The spinner works with ObjectProperty<Integer>, so it binds to the boxed view of
        // logInterval rather than to the IntegerProperty itself.
        spinLogInterval.getValueFactory().valueProperty().bindBidirectional(logIntervalPropertyObject);
        // Any value change schedules a save via ItemChanged, whether the user typed it or
        // configurationChanged pushed it in through the binding.
        spinLogInterval.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        spinDaysToRetain.getValueFactory().valueProperty().bindBidirectional(daysToRetainPropertyObject);
        spinDaysToRetain.getValueFactory().valueProperty().addListener((observable, oldValue, newValue) -> ItemChanged());

        tblEventLog.getSelectionModel().setCellSelectionEnabled(true);
        // PropertyValueFactory looks up each column's value by property name on the row item, so
        // these strings must match EventLogViewItem's property or getter names.
        tblEventLogColumnMessage.setCellValueFactory(new PropertyValueFactory<>("message"));
        tblEventLogColumnTime.setCellValueFactory(new PropertyValueFactory<>("timeStamp"));
        tblEventLogColumnSeverity.setCellValueFactory(new PropertyValueFactory<>("severityIconText"));

        // Shows the severity value as text and picks its colour with an inline CSS text fill.
        tblEventLogColumnSeverity.setCellFactory(e -> new TableCell<ObservableList<EventLogViewItem>, String>() {

            @Override
            public void updateItem(String item, boolean empty) {
                // Always call super.updateItem(...)
                super.updateItem(item, empty) ;

                // Reused cells for empty rows get their text cleared.
                if (item != null && ! empty) {
                    setText(item);
                    // Each recognised value gets its own text fill; a value matching none of the
                    // three sets no style.
                    if(item.equals("\uE124")) // Success
                    {
                        setStyle("-fx-text-fill: #64a539;");
                    }
                    if(item.equals("\uE9DC")) // Warning
                    {
                        setStyle("-fx-text-fill: #ffaa00;");
                    }
                    // Third recognised value, drawn in red.
                    if(item.equals("\uE9DB"))
                    {
                        setStyle("-fx-text-fill: #D23241;");
                    }
                } else {
                    setText(null);
                }
            }
        });

        // The tables display these observable lists directly, so the refresh methods only replace
        // the lists' contents.
        tblEventLog.setItems(eventLogItems);

        tblDataLog.getSelectionModel().setCellSelectionEnabled(true);
        tblDataLogColumnReading.setCellValueFactory(new PropertyValueFactory<>("reading"));
        tblDataLogColumnReadingType.setCellValueFactory(new PropertyValueFactory<>("readingType"));
        tblDataLogColumnTime.setCellValueFactory(new PropertyValueFactory<>("timeStamp"));
        tblDataLogColumnUnit.setCellValueFactory(new PropertyValueFactory<>("unit"));

        tblDataLog.setItems(dataLogItems);
    }

    /**
     * Each call builds a new one-shot timeline that waits 0.5 seconds, then copies the spinner
     * values into the configuration section of the shown log and saves. Several calls within that
     * half second each schedule their own save. The spinners are read when the frame fires rather
     * than when the change happened, so every save writes the latest values.
     */
    private void ItemChanged() {
        KeyFrame kf1 = new KeyFrame(
                    Duration.seconds(0.5),
                    e ->
                    {
                        if (getCurrentLogIsEventLog())
                        {
                            // For the event log only the retention days are written.
                            Main.configurationClient.getConfiguration().getLogs().getEventLogFile().setNumberOfDaysToRetain(spinDaysToRetain.getValue());
                        }
                        else
                        {
                            Main.configurationClient.getConfiguration().getLogs().getDataLogFile().setNumberOfDaysToRetain(spinDaysToRetain.getValue());
                            Main.configurationClient.getConfiguration().getLogs().getDataLogFile().setLogIntervalInSeconds(spinLogInterval.getValue());
                        }
                        // Saves once per fired frame, after the fields for the shown log have been
                        // set.
                        Main.configurationClient.Save();
                    }
                );
        Timeline timeline = new Timeline(kf1);
        // play is posted to the JavaFX application thread, where the key frame's handler also
        // runs.
        Platform.runLater(timeline::play);
    }

    private void Localize()
    {
        // Items are set here, before the labels, and come from getLogTypes.
        cmbLogType.setItems(getLogTypes());

        lblLogs.setText(LocalizerHelper.GetLocalizedString("Logs.lblLogName.Text"));
        lblColumnHeader1.setText(LocalizerHelper.GetLocalizedString("Logs.antiAliasingLabel2.Text"));
        lblColumnHeader2.setText(LocalizerHelper.GetLocalizedString("Logs.antiAliasingLabel4.Text"));
        lblLogType.setText(LocalizerHelper.GetLocalizedString("Logs.antiAliasingLabel3.Text"));
        btnRefresh.setText(LocalizerHelper.GetLocalizedString("Logs.btnRefresh.Text"));

        tblEventLogColumnMessage.setText(LocalizerHelper.GetLocalizedString("Logs.columnMessage.HeaderText"));
        tblEventLogColumnSeverity.setText(LocalizerHelper.GetLocalizedString("Logs.columnSeverity.HeaderText"));
        tblEventLogColumnTime.setText(LocalizerHelper.GetLocalizedString("Logs.columnTime.HeaderText"));

        tblDataLogColumnReading.setText(LocalizerHelper.GetLocalizedString("Logs.columnReading.HeaderText"));
        tblDataLogColumnReadingType.setText(LocalizerHelper.GetLocalizedString("Logs.dataGridViewTextBoxColumn2.HeaderText"));
        tblDataLogColumnTime.setText(LocalizerHelper.GetLocalizedString("Logs.columnTime.HeaderText"));
        tblDataLogColumnUnit.setText(LocalizerHelper.GetLocalizedString("Logs.unitType.HeaderText"));

        lblMaxDaysToRetain.setText(LocalizerHelper.GetLocalizedString("Logs.antiAliasingLabel5.Text"));
        lblLogInterval.setText(LocalizerHelper.GetLocalizedString("Logs.lblLogInterval.Text"));
        lblDaysToRetainUnits.setText(LocalizerHelper.GetLocalizedString("Logs.antiAliasingLabel6.Text"));
        lblLogIntervalUnits.setText(LocalizerHelper.GetLocalizedString("Logs.lblLogIntervalUnits.Text"));
    }

    @Override
    public void configurationChanged() {

        // Chooses the configuration section by the log type shown now, which is why LogTypeUpdated
        // calls this to reload the spinners after a switch.
        if (getCurrentLogIsEventLog())
        {
            // Narrowed to int before being boxed for the property.
            Integer value = (int)Main.configurationClient.getConfiguration().getLogs().getEventLogFile().getNumberOfDaysToRetain();
            // The update is posted to the JavaFX application thread; through the binding the
            // spinner changes too, and its listener then schedules a save.
            Platform.runLater(() -> daysToRetainProperty().setValue(value));
        }
        else
        {
            Integer value = (int)Main.configurationClient.getConfiguration().getLogs().getDataLogFile().getNumberOfDaysToRetain();
            Platform.runLater(() ->
            {
                daysToRetainProperty().setValue(value);
                // The interval is read inside the runnable when it runs, whereas the retention
                // value was captured before posting.
                logIntervalProperty().setValue(Main.configurationClient.getConfiguration().getLogs().getDataLogFile().getLogIntervalInSeconds());
            });
        }
    }

    /**
     * The event log is recognised by comparing against the localized text of the first key, not by
     * position, so the two keys must localize to different text.
     */
    private ObservableList<String> getLogTypes()
    {
        ArrayList<String> retval = new ArrayList<>();
        retval.add(LocalizerHelper.GetLocalizedString("Logs.cmbDataLogType.Items"));
        retval.add(LocalizerHelper.GetLocalizedString("Logs.cmbDataLogType.Items1"));
        return FXCollections.observableArrayList(retval);
    }

    //Property: selectedLogType
    private final StringProperty selectedLogType = new SimpleStringProperty();
    public StringProperty selectedLogTypeProperty() { return selectedLogType; }

    //Property: logInterval
    private final IntegerProperty logInterval = new SimpleIntegerProperty();
    public IntegerProperty logIntervalProperty() { return logInterval; }
    /**
     * Kept in a field so the boxed wrapper stays reachable, because JavaFX bidirectional bindings
     * hold their properties weakly. It must stay declared after logInterval because field
     * initializers run in textual order.
     */
    private ObjectProperty<Integer> logIntervalPropertyObject = logIntervalProperty().asObject();

    //Property: daysToRetain
    private final IntegerProperty daysToRetain = new SimpleIntegerProperty();
    public IntegerProperty daysToRetainProperty() { return daysToRetain; }
    /**
     * Same arrangement for retention days, backing spinDaysToRetain.
     */
    private ObjectProperty<Integer> daysToRetainPropertyObject = daysToRetainProperty().asObject();

    private String currentUpsModelName;

    /**
     * Identifier sent to the monitoring server by both refresh methods; it is null until
     * ShowUpsLog has run.
     */
    private String currentUpsUniqueIdentifier;

    private void LogTypeUpdated()
    {
        // Decides from the combo's own value rather than from selectedLogType; with the
        // bidirectional binding both hold the same text.
        Boolean isEventLog = LocalizerHelper.GetLocalizedString("Logs.cmbDataLogType.Items").equals(cmbLogType.getValue());
        // The refresh button and the interval row apply only to the data log; the event log is
        // refreshed through UpsDataHelper requests instead.
        btnRefresh.visibleProperty().setValue(!isEventLog);
        tblEventLog.visibleProperty().setValue(isEventLog);
        tblDataLog.visibleProperty().setValue(!isEventLog);
        lblLogInterval.visibleProperty().setValue(!isEventLog);
        hboxLogInterval.visibleProperty().setValue(!isEventLog);
        // Reloads the spinners from the section of the newly shown log.
        configurationChanged();
    }

    public void btnRefresh_Click(ActionEvent actionEvent) {
        RefreshDataLog();
    }

    public void ShowUpsLog(int logIndex) {

        // Index 0 selects UpsData1, and any other value, not only 1, selects UpsData2.
        UpsData currentUps = logIndex==0 ? UpsDataHelper.UpsData1 : UpsDataHelper.UpsData2;

        currentUpsModelName = currentUps.modelNameProperty().getValue();
        currentUpsUniqueIdentifier = currentUps.getUpsUniqueIdentifier();
        // Fills the UPSName parameter with the UPS display name, overwriting the plain title set
        // by Localize.
        lblLogs.setText(LocalizerHelper.GetLocalizedStringNamedParms("Logs.lblLogName.Text", "UPSName", currentUps.getDisplayName()));

        selectedLogTypeProperty().setValue(LocalizerHelper.GetLocalizedString("Logs.cmbDataLogType.Items"));
        // Called directly as well, so visibility and spinners are updated even when the event log
        // was already selected and the combo listener does not fire.
        LogTypeUpdated();

        // Both tables are loaded here, so the data log already has rows when the user switches to
        // it.
        RefreshEventLogInternal();
        RefreshDataLog();
    }

    private void RefreshDataLog()
    {
        DataLogItem[] logItems;
        try {
            logItems = Main.getMonitoringServerClient().GetDataLog(currentUpsUniqueIdentifier);
        } catch (IOException e) {
            // A failed request is logged and yields an empty array, so the table ends up cleared.
            logItems = new DataLogItem[0];
            LoggingHelper.LogException(e);
        }
        List<DataLogViewItem> logViewItems = new ArrayList<>();

        TimeZone tz = TimeZone.getDefault();
        // Uses the zone's standard offset at the current instant for every row; the id is text
        // such as "+02:00", or "Z" for a zero offset.
        String offsetId = tz.toZoneId().getRules().getStandardOffset(Instant.now()).getId();

        // Medium localized style in the default locale.
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);

        for (DataLogItem item : logItems)
        {
            // Appending the offset id turns the server's timestamp text into ISO offset date-time
            // form, e.g. a local date-time followed by "+02:00". Text that still does not parse
            // throws DateTimeParseException, which is not caught here.
            OffsetDateTime timeStamp = OffsetDateTime.parse(item.initialReadingTimestamp + offsetId);
            String timeStampString = formatter.format(timeStamp);
            logViewItems.add(new DataLogViewItem(timeStampString, item.readingType, item.reading, item.unitType));
        }
        // Rows are all built before clear and addAll, so a parse failure earlier leaves the
        // previous rows in place.
        dataLogItems.clear();
        dataLogItems.addAll(logViewItems);
    }

    /**
     * Same flow as RefreshDataLog for event items: fetch, convert to view items with formatted
     * times, then replace eventLogItems.
     */
    private void RefreshEventLogInternal()
    {
        EventLogItem[] logItems;
        try {
            logItems = Main.getMonitoringServerClient().GetEventLog(currentUpsUniqueIdentifier);
        } catch (IOException e) {
            logItems = new EventLogItem[0];
            LoggingHelper.LogException(e);
        }
        List<EventLogViewItem> logViewItems = new ArrayList<>();

        TimeZone tz = TimeZone.getDefault();
        String offsetId = tz.toZoneId().getRules().getStandardOffset(Instant.now()).getId();

        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);

        for (EventLogItem item : logItems)
        {
            OffsetDateTime timeStamp = OffsetDateTime.parse(item.timeStamp + offsetId);
            String timeStampString = formatter.format(timeStamp);
            logViewItems.add(new EventLogViewItem(timeStampString, item.severity, item.message));
        }
        eventLogItems.clear();
        eventLogItems.addAll(logViewItems);
    }

    /**
     * True only when the selected text equals the localized first entry of the log type list.
     */
    private boolean getCurrentLogIsEventLog()
    {
        return LocalizerHelper.GetLocalizedString("Logs.cmbDataLogType.Items").equals(selectedLogTypeProperty().getValue());
    }

    public Text lblLogs;
    public Label lblLogType;
    public Label lblColumnHeader1;
    public Label lblColumnHeader2;
    public Label lblMaxDaysToRetain;
    public Label lblLogInterval;
    public Label lblDaysToRetainUnits;
    public Label lblLogIntervalUnits;
    public HBox hboxLogInterval;
    public Button btnRefresh;
    public ComboBox<String> cmbLogType;

    public TableView tblEventLog;
    public TableColumn tblEventLogColumnTime;
    public TableColumn tblEventLogColumnSeverity;
    public TableColumn tblEventLogColumnMessage;

    /**
     * Backing list of tblEventLog; only RefreshEventLogInternal changes it.
     */
    final ObservableList<EventLogViewItem> eventLogItems = FXCollections.observableArrayList();

    public TableView tblDataLog;
    public TableColumn tblDataLogColumnTime;
    public TableColumn tblDataLogColumnReadingType;
    public TableColumn tblDataLogColumnReading;
    public TableColumn tblDataLogColumnUnit;

    /**
     * Backing list of tblDataLog, replaced by RefreshDataLog.
     */
    final ObservableList<DataLogViewItem> dataLogItems = FXCollections.observableArrayList();

    public Spinner<Integer> spinDaysToRetain;
    public Spinner<Integer> spinLogInterval;
}
