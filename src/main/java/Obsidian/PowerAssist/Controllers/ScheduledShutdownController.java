/*
 * A JavaFX settings screen that lets the user edit a shutdown schedule for each of the seven
 * weekdays. Each row (day 0 to 6) has an enabled flag, a weekly-repeat flag, an hour and a minute,
 * and rows are ordered from the locale's first day of week. configurationChanged copies the stored
 * schedule into the controller's observable properties, and Bind ties those properties to the
 * controls. Any edit goes through ItemChanged, which after half a second writes all seven rows
 * back to the configuration and saves it. The AM/PM toggle is the exception: it changes the stored
 * hour directly and saves at once.
 */
package Obsidian.PowerAssist.Controllers;

import Obsidian.PowerAssist.Configuration.Data.ConfigurationClient;
import Obsidian.PowerAssist.Configuration.Data.DayOfWeek;
import Obsidian.PowerAssist.Localization.LocalizerHelper;
import Obsidian.PowerAssist.Main;

import java.net.URL;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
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
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import javafx.util.Duration;

public class ScheduledShutdownController implements Initializable, ConfigurationClient.ConfigurationChangedListener {
    /**
     * Every day-numbered control below uses the same row index N, counting from the locale's first
     * day of week. GetDayOfWeek turns that index into the DayOfWeek key used for configuration
     * lookups.
     */
    public Text lblScheduledShutdown;
    public Text lblDays;
    public Text lblShutdownTime;
    public Text lblWeekly;
    public GridPane centerGridPane;
    public Text lblDay0;
    public Text lblDay1;
    public Text lblDay2;
    public Text lblDay3;
    public Text lblDay4;
    public Text lblDay5;
    public Text lblDay6;
    /**
     * Each day has an enabled pane and a disabled pane. Bind makes exactly one of the two visible,
     * according to that day's enabled property.
     */
    public AnchorPane paneDay0Enabled;
    public AnchorPane paneDay1Enabled;
    public AnchorPane paneDay2Enabled;
    public AnchorPane paneDay3Enabled;
    public AnchorPane paneDay4Enabled;
    public AnchorPane paneDay5Enabled;
    public AnchorPane paneDay6Enabled;
    public AnchorPane paneDay0Disabled;
    public AnchorPane paneDay1Disabled;
    public AnchorPane paneDay2Disabled;
    public AnchorPane paneDay3Disabled;
    public AnchorPane paneDay4Disabled;
    public AnchorPane paneDay5Disabled;
    public AnchorPane paneDay6Disabled;
    /**
     * Each checkbox is two-way bound to its day's weekly property, which is loaded from and saved
     * to the repeat setting.
     */
    public CheckBox chkDay0WeeklyEnabled;
    public CheckBox chkDay1WeeklyEnabled;
    public CheckBox chkDay2WeeklyEnabled;
    public CheckBox chkDay3WeeklyEnabled;
    public CheckBox chkDay4WeeklyEnabled;
    public CheckBox chkDay5WeeklyEnabled;
    public CheckBox chkDay6WeeklyEnabled;
    /**
     * Hour choices are 0 to 23 in a 24-hour locale, or 12 followed by 1 to 11 otherwise. In
     * 12-hour mode the AM/PM half is never held here; it comes from the stored hour.
     */
    public ComboBox<Integer> cmbDay0Hours;
    public Text lblDay0TimeSeparator;
    public ComboBox<String> cmbDay0Minutes;
    /**
     * Clickable AM/PM text for each day. Clicking adds or removes 12 hours on the stored hour, and
     * the text is shown only in 12-hour locales.
     */
    public Text lnkDay0AmPm;
    public ComboBox<Integer> cmbDay1Hours;
    public Text lblDay1TimeSeparator;
    public ComboBox<String> cmbDay1Minutes;
    public Text lnkDay1AmPm;
    public ComboBox<Integer> cmbDay2Hours;
    public Text lblDay2TimeSeparator;
    public ComboBox<String> cmbDay2Minutes;
    public Text lnkDay2AmPm;
    public ComboBox<Integer> cmbDay3Hours;
    public Text lblDay3TimeSeparator;
    public ComboBox<String> cmbDay3Minutes;
    public Text lnkDay3AmPm;
    public ComboBox<Integer> cmbDay4Hours;
    public Text lblDay4TimeSeparator;
    public ComboBox<String> cmbDay4Minutes;
    public Text lnkDay4AmPm;
    public ComboBox<Integer> cmbDay5Hours;
    public Text lblDay5TimeSeparator;
    public ComboBox<String> cmbDay5Minutes;
    public Text lnkDay5AmPm;
    public ComboBox<Integer> cmbDay6Hours;
    public Text lblDay6TimeSeparator;
    public ComboBox<String> cmbDay6Minutes;
    public Text lnkDay6AmPm;

    /**
     * The order matters. Properties are filled from configuration first, so the bindings made in
     * Bind start from stored values. The listeners in Bind are added after each binding, so that
     * first sync does not trigger a save.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        configurationChanged();
        Bind();
        // Registering after Bind means later reloads set the properties, and the bound controls
        // then update with them.
        Main.configurationClient.addConfigurationChangedListener(this);
        // Combo items are set here, after the values were bound. Labels and item lists depend on
        // the current locale.
        Localize();
    }

    /**
     * Wires every control to its backing property. It then adds change listeners that route user
     * edits to ItemChanged, which schedules the save.
     */
    private void Bind()
    {
        // enabled/disabled panes
        paneDay0Enabled.visibleProperty().bind(day0EnabledProperty());
        // The not() binding keeps the disabled pane as the exact opposite of the enabled pane, so
        // one is always showing.
        paneDay0Disabled.visibleProperty().bind(day0EnabledProperty().not());
        paneDay1Enabled.visibleProperty().bind(day1EnabledProperty());
        paneDay1Disabled.visibleProperty().bind(day1EnabledProperty().not());
        paneDay2Enabled.visibleProperty().bind(day2EnabledProperty());
        paneDay2Disabled.visibleProperty().bind(day2EnabledProperty().not());
        paneDay3Enabled.visibleProperty().bind(day3EnabledProperty());
        paneDay3Disabled.visibleProperty().bind(day3EnabledProperty().not());
        paneDay4Enabled.visibleProperty().bind(day4EnabledProperty());
        paneDay4Disabled.visibleProperty().bind(day4EnabledProperty().not());
        paneDay5Enabled.visibleProperty().bind(day5EnabledProperty());
        paneDay5Disabled.visibleProperty().bind(day5EnabledProperty().not());
        paneDay6Enabled.visibleProperty().bind(day6EnabledProperty());
        paneDay6Disabled.visibleProperty().bind(day6EnabledProperty().not());

        // weekly checkboxes
        chkDay0WeeklyEnabled.selectedProperty().bindBidirectional(day0WeeklyProperty());
        // This listener also fires when configurationChanged pushes a reloaded value through the
        // binding. That schedules a write-back of whatever the properties then hold.
        chkDay0WeeklyEnabled.selectedProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        chkDay1WeeklyEnabled.selectedProperty().bindBidirectional(day1WeeklyProperty());
        chkDay1WeeklyEnabled.selectedProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        chkDay2WeeklyEnabled.selectedProperty().bindBidirectional(day2WeeklyProperty());
        chkDay2WeeklyEnabled.selectedProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        chkDay3WeeklyEnabled.selectedProperty().bindBidirectional(day3WeeklyProperty());
        chkDay3WeeklyEnabled.selectedProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        chkDay4WeeklyEnabled.selectedProperty().bindBidirectional(day4WeeklyProperty());
        chkDay4WeeklyEnabled.selectedProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        chkDay5WeeklyEnabled.selectedProperty().bindBidirectional(day5WeeklyProperty());
        chkDay5WeeklyEnabled.selectedProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        chkDay6WeeklyEnabled.selectedProperty().bindBidirectional(day6WeeklyProperty());
        chkDay6WeeklyEnabled.selectedProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });

        // add click events to AM/PM labels
        lnkDay0AmPm.setOnMouseClicked(e -> ToggleAmPm(0));
        lnkDay1AmPm.setOnMouseClicked(e -> ToggleAmPm(1));
        lnkDay2AmPm.setOnMouseClicked(e -> ToggleAmPm(2));
        lnkDay3AmPm.setOnMouseClicked(e -> ToggleAmPm(3));
        lnkDay4AmPm.setOnMouseClicked(e -> ToggleAmPm(4));
        lnkDay5AmPm.setOnMouseClicked(e -> ToggleAmPm(5));
        lnkDay6AmPm.setOnMouseClicked(e -> ToggleAmPm(6));

        // ComboBox<Integer> needs an ObjectProperty<Integer>, so it binds to the asObject wrapper
        // instead of the IntegerProperty itself.
        cmbDay0Hours.valueProperty().bindBidirectional(day0HoursPropertyObject);
        // Listens on the selection model's selected item. A change to the selected hour, whether
        // from the user or from a bound value, triggers a save.
        cmbDay0Hours.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        cmbDay1Hours.valueProperty().bindBidirectional(day1HoursPropertyObject);
        cmbDay1Hours.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        cmbDay2Hours.valueProperty().bindBidirectional(day2HoursPropertyObject);
        cmbDay2Hours.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        cmbDay3Hours.valueProperty().bindBidirectional(day3HoursPropertyObject);
        cmbDay3Hours.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        cmbDay4Hours.valueProperty().bindBidirectional(day4HoursPropertyObject);
        cmbDay4Hours.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        cmbDay5Hours.valueProperty().bindBidirectional(day5HoursPropertyObject);
        cmbDay5Hours.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        cmbDay6Hours.valueProperty().bindBidirectional(day6HoursPropertyObject);
        cmbDay6Hours.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        // Minute combos hold two-digit strings, and bind straight to the StringProperty because
        // the types already match.
        cmbDay0Minutes.valueProperty().bindBidirectional(day0MinutesProperty());
        cmbDay0Minutes.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        cmbDay1Minutes.valueProperty().bindBidirectional(day1MinutesProperty());
        cmbDay1Minutes.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        cmbDay2Minutes.valueProperty().bindBidirectional(day2MinutesProperty());
        cmbDay2Minutes.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        cmbDay3Minutes.valueProperty().bindBidirectional(day3MinutesProperty());
        cmbDay3Minutes.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        cmbDay4Minutes.valueProperty().bindBidirectional(day4MinutesProperty());
        cmbDay4Minutes.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        cmbDay5Minutes.valueProperty().bindBidirectional(day5MinutesProperty());
        cmbDay5Minutes.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
        cmbDay6Minutes.valueProperty().bindBidirectional(day6MinutesProperty());
        cmbDay6Minutes.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            ItemChanged();
        });
    }

    /**
     * Fills every text that depends on locale: translated headings, weekday names in locale order,
     * AM/PM visibility and the hour and minute item lists.
     */
    private void Localize()
    {
        // set our header label
        lblScheduledShutdown.setText(LocalizerHelper.GetLocalizedString("Resources.Navigation.ScheduledShutdown"));
        // localize things
        lblDays.setText(LocalizerHelper.GetLocalizedString("ScheduledShutdown.lblDays.Text"));
        lblShutdownTime.setText(LocalizerHelper.GetLocalizedString("ScheduledShutdown.lblShutdownTime.Text"));
        lblWeekly.setText(LocalizerHelper.GetLocalizedString("ScheduledShutdown.lblWeekly.Text"));
        //region Day Labels Setup
        String[] daysOfWeek = DateFormatSymbols.getInstance(LocalizerHelper.getCurrentLocale()).getWeekdays();
        // This is the same first-day value that GetDayOfWeek adds, which keeps row labels and
        // configuration rows in step.
        int firstDayOfWeek = LocalizerHelper.currentCalendar.getFirstDayOfWeek();
        // With Monday first (2), row 6 asks for index 8. GetDayOfWeekName wraps that to 1, which
        // is Sunday.
        lblDay0.setText(GetDayOfWeekName(daysOfWeek, firstDayOfWeek));
        lblDay1.setText(GetDayOfWeekName(daysOfWeek, firstDayOfWeek + 1));
        lblDay2.setText(GetDayOfWeekName(daysOfWeek, firstDayOfWeek + 2));
        lblDay3.setText(GetDayOfWeekName(daysOfWeek, firstDayOfWeek + 3));
        lblDay4.setText(GetDayOfWeekName(daysOfWeek, firstDayOfWeek + 4));
        lblDay5.setText(GetDayOfWeekName(daysOfWeek, firstDayOfWeek + 5));
        lblDay6.setText(GetDayOfWeekName(daysOfWeek, firstDayOfWeek + 6));
        //endregion Day Labels Setup
        //region Time Labels
        lblDay0TimeSeparator.setText(":");
        lblDay1TimeSeparator.setText(":");
        lblDay2TimeSeparator.setText(":");
        lblDay3TimeSeparator.setText(":");
        lblDay4TimeSeparator.setText(":");
        lblDay5TimeSeparator.setText(":");
        lblDay6TimeSeparator.setText(":");
        //endregion Time Labels
        //region AM PM Labels
            // only visible if not 24 hour clock
        lnkDay0AmPm.setVisible(!is24HourLocale());
        lnkDay1AmPm.setVisible(!is24HourLocale());
        lnkDay2AmPm.setVisible(!is24HourLocale());
        lnkDay3AmPm.setVisible(!is24HourLocale());
        lnkDay4AmPm.setVisible(!is24HourLocale());
        lnkDay5AmPm.setVisible(!is24HourLocale());
        lnkDay6AmPm.setVisible(!is24HourLocale());
        //endregion AMPM Labels
        //region ComoboBoxes Setup
        cmbDay0Hours.setItems(getHoursList());
        cmbDay1Hours.setItems(getHoursList());
        cmbDay2Hours.setItems(getHoursList());
        cmbDay3Hours.setItems(getHoursList());
        cmbDay4Hours.setItems(getHoursList());
        cmbDay5Hours.setItems(getHoursList());
        cmbDay6Hours.setItems(getHoursList());
        // Items "00" to "59" match the text that getComboBoxMinutes produces from the stored
        // minutes.
        cmbDay0Minutes.setItems(getMinutesList());
        cmbDay1Minutes.setItems(getMinutesList());
        cmbDay2Minutes.setItems(getMinutesList());
        cmbDay3Minutes.setItems(getMinutesList());
        cmbDay4Minutes.setItems(getMinutesList());
        cmbDay5Minutes.setItems(getMinutesList());
        cmbDay6Minutes.setItems(getMinutesList());
        //endregion ComboBoxes Setup
    }

    @Override
    public void configurationChanged() {
        // Properties bound to controls must only be changed on the JavaFX thread. A call from
        // another thread is re-posted with runLater, and that call returns without touching any
        // state.
        if (!Platform.isFxApplicationThread()) { Platform.runLater(this::configurationChanged); return; } // the settings reload calls from its timer thread
        // Because of the visibility bindings, setting a day's enabled property also swaps which of
        // its panes is shown.
        day0EnabledProperty().setValue(Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(0)).getEnabled());
        day1EnabledProperty().setValue(Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(1)).getEnabled());
        day2EnabledProperty().setValue(Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(2)).getEnabled());
        day3EnabledProperty().setValue(Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(3)).getEnabled());
        day4EnabledProperty().setValue(Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(4)).getEnabled());
        day5EnabledProperty().setValue(Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(5)).getEnabled());
        day6EnabledProperty().setValue(Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(6)).getEnabled());

        // Through the two-way binding, these values reach the weekly checkboxes and fire their
        // save listeners.
        day0WeeklyProperty().setValue(Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(0)).getRepeatEnabled());
        day1WeeklyProperty().setValue(Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(1)).getRepeatEnabled());
        day2WeeklyProperty().setValue(Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(2)).getRepeatEnabled());
        day3WeeklyProperty().setValue(Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(3)).getRepeatEnabled());
        day4WeeklyProperty().setValue(Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(4)).getRepeatEnabled());
        day5WeeklyProperty().setValue(Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(5)).getRepeatEnabled());
        day6WeeklyProperty().setValue(Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(6)).getRepeatEnabled());

        // RefreshAmPm reads the hours stored in configuration rather than the properties, so it
        // does not depend on the hour properties being set first.
        RefreshAmPm();

        // Stored hours are 0 to 23. getComboBoxHours turns them into 12-hour values when the
        // locale needs that, for example stored 15 shows as 3.
        day0HoursProperty().setValue(getComboBoxHours(0));
        day1HoursProperty().setValue(getComboBoxHours(1));
        day2HoursProperty().setValue(getComboBoxHours(2));
        day3HoursProperty().setValue(getComboBoxHours(3));
        day4HoursProperty().setValue(getComboBoxHours(4));
        day5HoursProperty().setValue(getComboBoxHours(5));
        day6HoursProperty().setValue(getComboBoxHours(6));

        // Minutes are formatted as two-digit strings so they equal one of the combo items, for
        // example 5 becomes "05".
        day0MinutesProperty().setValue(getComboBoxMinutes(0));
        day1MinutesProperty().setValue(getComboBoxMinutes(1));
        day2MinutesProperty().setValue(getComboBoxMinutes(2));
        day3MinutesProperty().setValue(getComboBoxMinutes(3));
        day4MinutesProperty().setValue(getComboBoxMinutes(4));
        day5MinutesProperty().setValue(getComboBoxMinutes(5));
        day6MinutesProperty().setValue(getComboBoxMinutes(6));
    }

    /**
     * Resets every AM/PM label from the stored hour of its day. It is called after loading and
     * after each toggle.
     */
    private void RefreshAmPm()
    {
        lnkDay0AmPm.setText(GetAmPmDesignator(0));
        lnkDay1AmPm.setText(GetAmPmDesignator(1));
        lnkDay2AmPm.setText(GetAmPmDesignator(2));
        lnkDay3AmPm.setText(GetAmPmDesignator(3));
        lnkDay4AmPm.setText(GetAmPmDesignator(4));
        lnkDay5AmPm.setText(GetAmPmDesignator(5));
        lnkDay6AmPm.setText(GetAmPmDesignator(6));
    }

    /**
     * Makes a single-frame Timeline that, half a second later, copies all seven rows from the UI
     * into configuration and saves. Each call makes its own Timeline, so a burst of edits leads to
     * several saves. Each save uses the values current when its frame fires.
     */
    private void ItemChanged()
    {
        // The handler writes every day, not only the one that changed. The values come from
        // properties and combos, which are already in sync through the bindings.
        KeyFrame kf1 = new KeyFrame(Duration.seconds(0.5), e -> {
            // Update our configuration item so changes are saved
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(0)).setEnabled(day0Enabled.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(1)).setEnabled(day1Enabled.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(2)).setEnabled(day2Enabled.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(3)).setEnabled(day3Enabled.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(4)).setEnabled(day4Enabled.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(5)).setEnabled(day5Enabled.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(6)).setEnabled(day6Enabled.getValue());

            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(0)).setRepeatEnabled(day0Weekly.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(1)).setRepeatEnabled(day1Weekly.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(2)).setRepeatEnabled(day2Weekly.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(3)).setRepeatEnabled(day3Weekly.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(4)).setRepeatEnabled(day4Weekly.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(5)).setRepeatEnabled(day5Weekly.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(6)).setRepeatEnabled(day6Weekly.getValue());

            // The combo holds only the hour within the half-day, and IsPm takes the half from the
            // stored hour. For example, stored 15 with 12 selected gives 0 + 12 = 12, and with 9
            // selected gives 21.
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(0)).setHours(getHoursToWriteToConfig(cmbDay0Hours.getValue(), IsPm(0)));
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(1)).setHours(getHoursToWriteToConfig(cmbDay1Hours.getValue(), IsPm(1)));
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(2)).setHours(getHoursToWriteToConfig(cmbDay2Hours.getValue(), IsPm(2)));
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(3)).setHours(getHoursToWriteToConfig(cmbDay3Hours.getValue(), IsPm(3)));
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(4)).setHours(getHoursToWriteToConfig(cmbDay4Hours.getValue(), IsPm(4)));
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(5)).setHours(getHoursToWriteToConfig(cmbDay5Hours.getValue(), IsPm(5)));
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(6)).setHours(getHoursToWriteToConfig(cmbDay6Hours.getValue(), IsPm(6)));

            // The selected two-digit minute string is passed as it is to the configuration setter.
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(0)).setMinutes(cmbDay0Minutes.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(1)).setMinutes(cmbDay1Minutes.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(2)).setMinutes(cmbDay2Minutes.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(3)).setMinutes(cmbDay3Minutes.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(4)).setMinutes(cmbDay4Minutes.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(5)).setMinutes(cmbDay5Minutes.getValue());
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(6)).setMinutes(cmbDay6Minutes.getValue());

            // Save it
            Main.configurationClient.Save();

        });

        // One KeyFrame at 0.5 s, so the handler runs a single time when the timeline reaches it.
        Timeline timeline = new Timeline(kf1);           //Set the Timeline
        // play() is posted with runLater, so the timeline is started on the JavaFX thread even
        // when ItemChanged is called from another thread.
        Platform.runLater(timeline::play);              //Play on the UI thread!
    }

    /**
     * Looks up a weekday name from a Calendar-style day number. Numbers above the last array index
     * are brought back into 1 to 7 by subtracting 7.
     */
    private String GetDayOfWeekName(String[] daysOfWeek, int dayOfWeekNumber)
    {
        // The input is at most firstDayOfWeek + 6, which is 13 at most, so one subtraction is
        // always enough. For example, 9 becomes 2.
        while(dayOfWeekNumber > daysOfWeek.length - 1)
        {
            dayOfWeekNumber -= 7;
        }
        return daysOfWeek[dayOfWeekNumber];
    }

    /**
     * Turns a row index 0 to 6 into the DayOfWeek key. It adds the locale's first day of week,
     * giving a Calendar-style 1 to 7, then shifts that to zero-based.
     */
    private DayOfWeek GetDayOfWeek(int dayOfWeek)
    {
        // With Sunday first (1), row 0 becomes 1. With Monday first (2), row 6 becomes 8 before
        // wrapping.
        int convertedDayOfWeek = dayOfWeek + LocalizerHelper.currentCalendar.getFirstDayOfWeek();
        while (convertedDayOfWeek > 7)
        {
            // Wrap around past the last day of the week
            convertedDayOfWeek -= 7;
        }
        // Subtracting 1 maps Calendar's Sunday=1 through Saturday=7 onto 0 to 6 before the lookup.
        // For example, 8 wraps to 1 and becomes valueOf(0).
        return DayOfWeek.valueOf(convertedDayOfWeek - 1);
    }

    /**
     * Mouse handler for row 0. It flips the enabled flag, and the visibility bindings swap the
     * pane that is shown.
     */
    public void ToggleDay0(MouseEvent mouseEvent) {
        day0EnabledProperty().setValue(!day0EnabledProperty().getValue());
        // Nothing listens to the enabled properties except the pane bindings, so the save has to
        // be requested here directly.
        ItemChanged();
    }

    public void ToggleDay1(MouseEvent mouseEvent) {
        day1EnabledProperty().setValue(!day1EnabledProperty().getValue());
        ItemChanged();
    }

    public void ToggleDay2(MouseEvent mouseEvent) {
        day2EnabledProperty().setValue(!day2EnabledProperty().getValue());
        ItemChanged();
    }

    public void ToggleDay3(MouseEvent mouseEvent) {
        day3EnabledProperty().setValue(!day3EnabledProperty().getValue());
        ItemChanged();
    }

    public void ToggleDay4(MouseEvent mouseEvent) {
        day4EnabledProperty().setValue(!day4EnabledProperty().getValue());
        ItemChanged();
    }

    public void ToggleDay5(MouseEvent mouseEvent) {
        day5EnabledProperty().setValue(!day5EnabledProperty().getValue());
        ItemChanged();
    }

    public void ToggleDay6(MouseEvent mouseEvent) {
        day6EnabledProperty().setValue(!day6EnabledProperty().getValue());
        ItemChanged();
    }

    // Bool to Day Enabled/Disabled
    private final BooleanProperty day0Enabled = new SimpleBooleanProperty();
    /**
     * Enabled flag per row. It drives both pane visibility bindings and is written back to the
     * configuration's enabled setting.
     */
    public BooleanProperty day0EnabledProperty() { return day0Enabled; }
    private final BooleanProperty day1Enabled = new SimpleBooleanProperty();
    public BooleanProperty day1EnabledProperty() { return day1Enabled; }
    private final BooleanProperty day2Enabled = new SimpleBooleanProperty();
    public BooleanProperty day2EnabledProperty() { return day2Enabled; }
    private final BooleanProperty day3Enabled = new SimpleBooleanProperty();
    public BooleanProperty day3EnabledProperty() { return day3Enabled; }
    private final BooleanProperty day4Enabled = new SimpleBooleanProperty();
    public BooleanProperty day4EnabledProperty() { return day4Enabled; }
    private final BooleanProperty day5Enabled = new SimpleBooleanProperty();
    public BooleanProperty day5EnabledProperty() { return day5Enabled; }
    private final BooleanProperty day6Enabled = new SimpleBooleanProperty();
    public BooleanProperty day6EnabledProperty() { return day6Enabled; }

    // Weekly Bool Controllers
    private final BooleanProperty day0Weekly = new SimpleBooleanProperty();
    /**
     * Weekly flag per row, two-way bound to the matching checkbox and saved as the repeat setting.
     */
    public BooleanProperty day0WeeklyProperty() { return day0Weekly; }
    private final BooleanProperty day1Weekly = new SimpleBooleanProperty();
    public BooleanProperty day1WeeklyProperty() { return day1Weekly; }
    private final BooleanProperty day2Weekly = new SimpleBooleanProperty();
    public BooleanProperty day2WeeklyProperty() { return day2Weekly; }
    private final BooleanProperty day3Weekly = new SimpleBooleanProperty();
    public BooleanProperty day3WeeklyProperty() { return day3Weekly; }
    private final BooleanProperty day4Weekly = new SimpleBooleanProperty();
    public BooleanProperty day4WeeklyProperty() { return day4Weekly; }
    private final BooleanProperty day5Weekly = new SimpleBooleanProperty();
    public BooleanProperty day5WeeklyProperty() { return day5Weekly; }
    private final BooleanProperty day6Weekly = new SimpleBooleanProperty();
    public BooleanProperty day6WeeklyProperty() { return day6Weekly; }

    /**
     * Formats the stored hour as a time with pattern "a", which gives only the locale's day-half
     * marker. For example, 15 gives the locale's PM text.
     */
    private String GetAmPmDesignator(int dayOfWeek)
    {
        int hours = Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(dayOfWeek)).getHours();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("a", LocalizerHelper.getCurrentLocale());
        // LocalTime.of throws DateTimeException unless hours is in 0 to 23, so the stored hour
        // must stay in that range.
        return LocalTime.of(hours, 0).format(formatter);
    }

    /**
     * PM means a stored hour of 12 or more, so noon (12) counts as PM and midnight (0) counts as
     * AM.
     */
    private Boolean IsPm(int dayOfWeek)
    {
        short hours = Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(dayOfWeek)).getHours();
        return hours >= 12;
    }

    /**
     * Moves the stored hour across the AM/PM boundary and saves at once. The 12-hour combo value
     * stays correct because both halves map to the same display hour, for example 9 and 21 both
     * show 9.
     */
    private void ToggleAmPm(int dayOfWeek)
    {
        // Get current hour
        short hours = Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(dayOfWeek)).getHours();

        // Add or subtract 12 hours depending on if we're in PM or AM
        if (hours >= 12)
        {
            // Hours 12 to 23 become 0 to 11, so 12 (noon) becomes 0 (midnight).
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(dayOfWeek)).setHours((short)(hours - 12));
        }
        else
        {
            Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(dayOfWeek)).setHours((short)(hours + 12));
        }

        // Save
        Main.configurationClient.Save();

        // Refresh AM/PM labels (will now show time is AM/PM if not)
        RefreshAmPm();
    }

    /**
     * Decides the clock style by formatting the current time in the locale's short time style.
     * Only the literal substrings " AM" and " PM" mark a 12-hour locale, and any other output
     * counts as 24-hour.
     */
    public static boolean is24HourLocale() {
        String output = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, LocalizerHelper.getCurrentLocale()).format(new Date());
        return !(output.contains(" AM") || output.contains(" PM"));
    }

    /**
     * Builds the hour choices for the current locale. In 12-hour mode 12 comes first because it
     * stands for the start of each half-day.
     */
    private ObservableList<Integer> getHoursList() {
        ArrayList<Integer> retval = new ArrayList<>();

        if (is24HourLocale()) {
            // 24 hours gets 0-23
            for (int ct = 0; ct <= 23; ct++) {
                retval.add(ct);
            }
        } else {
            // 12 Hour gets 12 and 1 - 11
            retval.add(12);
            // Together with the 12 added before the loop, this makes 12 entries, one for each hour
            // of a half-day.
            for (int ct = 1; ct <= 11; ct++) {
                retval.add(ct);
            }
        }

        // Wraps the list in a new observable list, which each combo then receives as its own
        // items.
        return FXCollections.observableArrayList(retval);
    }

    /**
     * Turns a stored 0 to 23 hour into the value shown in the hour combo. In 12-hour locales 0
     * becomes 12, 13 to 23 lose 12, and 1 to 12 stay as they are. For example 0 gives 12, 12 gives
     * 12 and 15 gives 3.
     */
    private Integer getComboBoxHours(int index) {
        Integer retval = new Integer(Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(index)).getHours());
        if (!is24HourLocale()) {
            // 12 hour clock
            if (retval == 0) {
                // display 0 as 12 for AM
                retval = 12;
            } else if (retval > 12) {
                // Subtract 12 from any after 12 pm
                retval = retval - 12;
            }
        } // else is a 24 hour and just return as regular 24 hour time
        return retval;
    }

    /**
     * The reverse of getComboBoxHours. In 12-hour locales a displayed 12 becomes 0, and 12 is then
     * added for PM. For example 12 AM gives 0, 12 PM gives 12 and 3 PM gives 15. 24-hour values
     * pass through unchanged.
     */
    private Integer getHoursToWriteToConfig(int hours, Boolean isPm) {
        Integer retval = hours;
        if (!is24HourLocale()) {
            // 12 on a 12 hour clock is hour 0 before the PM offset
            if (retval == 12) {
                retval = 0;
            }

            // isPm comes from the stored hour through IsPm, not from the combo.
            if (isPm) {
                // Add 12 hours to account for PM
                retval = retval + 12;
            }
        }
        return retval;
    }

    // Combobox Hour Controllers
    private final IntegerProperty day0Hours = new SimpleIntegerProperty();
    /**
     * Hour value per row, set from configuration in display form. The combos reach it through the
     * matching asObject wrapper.
     */
    public IntegerProperty day0HoursProperty() { return day0Hours; }
    /**
     * Field initializers run in the order they are written, so day0Hours must be declared above
     * this line. The wrapper is kept in a field so it stays reachable, because JavaFX
     * bidirectional bindings hold their ends weakly.
     */
    private ObjectProperty<Integer> day0HoursPropertyObject = day0HoursProperty().asObject();
    private final IntegerProperty day1Hours = new SimpleIntegerProperty();
    public IntegerProperty day1HoursProperty() { return day1Hours; }
    private ObjectProperty<Integer> day1HoursPropertyObject = day1HoursProperty().asObject();
    private final IntegerProperty day2Hours = new SimpleIntegerProperty();
    public IntegerProperty day2HoursProperty() { return day2Hours; }
    private ObjectProperty<Integer> day2HoursPropertyObject = day2HoursProperty().asObject();
    private final IntegerProperty day3Hours = new SimpleIntegerProperty();
    public IntegerProperty day3HoursProperty() { return day3Hours; }
    private ObjectProperty<Integer> day3HoursPropertyObject = day3HoursProperty().asObject();
    private final IntegerProperty day4Hours = new SimpleIntegerProperty();
    public IntegerProperty day4HoursProperty() { return day4Hours; }
    private ObjectProperty<Integer> day4HoursPropertyObject = day4HoursProperty().asObject();
    private final IntegerProperty day5Hours = new SimpleIntegerProperty();
    public IntegerProperty day5HoursProperty() { return day5Hours; }
    private ObjectProperty<Integer> day5HoursPropertyObject = day5HoursProperty().asObject();
    private final IntegerProperty day6Hours = new SimpleIntegerProperty();
    public IntegerProperty day6HoursProperty() { return day6Hours; }
    private ObjectProperty<Integer> day6HoursPropertyObject = day6HoursProperty().asObject();

    /**
     * Reads the stored minute of a row and zero-pads it to two digits, so it equals one of the
     * combo's item strings.
     */
    private String getComboBoxMinutes(int index) {
        short retval = Main.configurationClient.getConfiguration().getScheduledShutdown().getDayOfWeekConfig(GetDayOfWeek(index)).getMinutes();
        // "%02d" pads single digits, for example 7 becomes "07". Values 10 to 59 are unchanged.
        return String.format("%02d", retval);
    }

    /**
     * Builds the 60 strings "00" to "59", in the same format that getComboBoxMinutes produces.
     */
    private ObservableList<String> getMinutesList() {
        ArrayList<String> retval = new ArrayList<>();

        for (int ct = 0; ct <= 59; ct++) {
            retval.add(String.format("%02d", ct));
        }

        return FXCollections.observableArrayList(retval);
    }

    // Combobox Minute Controllers
    private final StringProperty day0Minutes = new SimpleStringProperty();
    /**
     * Minute value per row as text, two-way bound to the minute combo and passed to the
     * configuration setter on save.
     */
    public StringProperty day0MinutesProperty() { return day0Minutes; }
    private final StringProperty day1Minutes = new SimpleStringProperty();
    public StringProperty day1MinutesProperty() { return day1Minutes; }
    private final StringProperty day2Minutes = new SimpleStringProperty();
    public StringProperty day2MinutesProperty() { return day2Minutes; }
    private final StringProperty day3Minutes = new SimpleStringProperty();
    public StringProperty day3MinutesProperty() { return day3Minutes; }
    private final StringProperty day4Minutes = new SimpleStringProperty();
    public StringProperty day4MinutesProperty() { return day4Minutes; }
    private final StringProperty day5Minutes = new SimpleStringProperty();
    public StringProperty day5MinutesProperty() { return day5Minutes; }
    private final StringProperty day6Minutes = new SimpleStringProperty();
    public StringProperty day6MinutesProperty() { return day6Minutes; }
}
