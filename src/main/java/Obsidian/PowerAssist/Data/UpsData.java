/*
 * Holds one UPS's display state as JavaFX properties. It fills them either from a
 * UpsDeviceInformation snapshot or back to localized unknown placeholders. UpdateFrom and Clear
 * set or drop the unique identifier at once on the calling thread. They then queue all property
 * writes onto the JavaFX application thread with Platform.runLater, which runs them in submission
 * order. Raw device flags are reduced to two enums, whose setters store the value and rerun the
 * Refresh methods that derive localized text and boolean flags from it.
 */
package Obsidian.PowerAssist.Data;

import Obsidian.PowerAssist.Localization.LocalizerHelper;
import Obsidian.PowerAssist.Main;
import Obsidian.PowerAssist.Rest.Response.Status;
import Obsidian.PowerAssist.Rest.Response.UpsDeviceInformation;

import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Each field is paired with an accessor returning the property itself, so callers can bind to it
 * or listen to it. A short text value such as powerSource is paired with a Long twin built from a
 * different resource key.
 */
public class UpsData {
  /**
   * The declaration order of the constants is their numeric value, because getValue and forValue
   * both use the ordinal.
   */
  public enum UpsStatuses {
    Unknown,
    Off,
    Good,
    Bad
    ;

    public int getValue() {
      return this.ordinal();
    }

    /**
     * Indexes straight into values(), so a value outside 0..3 throws
     * ArrayIndexOutOfBoundsException instead of returning Unknown.
     */
    public static UpsStatuses forValue(int value) {
      return values()[value];
    }
  }

  /**
   * Ordinal-based like UpsStatuses: reordering constants changes the numbers that getValue and
   * forValue exchange.
   */
  public enum BatteryStatuses {
    Unknown,
    BatteryNeedsReplacement,
    FullyCharged,
    Discharging,
    Charging
    ;

    public int getValue() {
      return this.ordinal();
    }

    /**
     * Any value outside 0..4 throws ArrayIndexOutOfBoundsException.
     */
    public static BatteryStatuses forValue(int value) {
      return values()[value];
    }
  }

  private final IntegerProperty upsIndex = new SimpleIntegerProperty();
  public IntegerProperty upsIndexProperty() {
    return upsIndex;
  }
  /**
   * Stores the zero-based index and rebuilds displayName from it as a one-based, two-digit number.
   * For example, index 0 gives "01" and index 9 gives "10". Clear's -1 gives "00".
   */
  public void setUpsIndex(Integer value) {
    upsIndexProperty().setValue(value);
    displayNameProperty().setValue(LocalizerHelper.GetLocalizedStringNamedParms("ViewModelResources.UpsData.DisplayName", "upsIndex", String.format("%02d", upsIndexProperty().getValue() + 1)));
  }

  private final StringProperty displayName = new SimpleStringProperty();
  public StringProperty displayNameProperty() {
    return displayName;
  }
  /**
   * Rebuilds the string from the current index with the same key and format as setUpsIndex, rather
   * than reading the displayName property.
   */
  public String getDisplayName() {
    return LocalizerHelper.GetLocalizedStringNamedParms("ViewModelResources.UpsData.DisplayName", "upsIndex", String.format("%02d", upsIndexProperty().getValue() + 1));
  }

  private final StringProperty modelName = new SimpleStringProperty(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownModel"));
  public StringProperty modelNameProperty() {
    return modelName;
  }

  private final StringProperty serialNumber = new SimpleStringProperty(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownSerialNumber"));
  public StringProperty serialNumberProperty() {
    return serialNumber;
  }

  private final StringProperty upsStatus = new SimpleStringProperty(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UpsStatus.Unknown"));
  public StringProperty upsStatusProperty() {
    return upsStatus;
  }
  /**
   * Maps currentUpsStatus to its localized label. The default branch is reachable only if a
   * constant is added to UpsStatuses without a case here.
   */
  private void RefreshUpsStatus() {
    switch (getCurrentUpsStatus()) {
      case Unknown:
        upsStatusProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UpsStatus.Unknown"));
        break;
      case Good:
        upsStatusProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UpsStatus.Normal"));
        break;
      case Bad:
        upsStatusProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UpsStatus.Alarm"));
        break;
      case Off:
        upsStatusProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UpsStatus.Off"));
        break;
      default:
        throw new UnsupportedOperationException();
    }
  }

  private final BooleanProperty upsStatusIsCritical = new SimpleBooleanProperty();
  public BooleanProperty upsStatusIsCriticalProperty() {
    return upsStatusIsCritical;
  }
  /**
   * Unknown counts as critical, the same as Bad. Together with the warning and normal flags,
   * exactly one of the three is true for each UpsStatuses value.
   */
  private void RefreshUpsStatusIsCritical() {
    upsStatusIsCriticalProperty().setValue(getCurrentUpsStatus() == UpsStatuses.Bad || getCurrentUpsStatus() == UpsStatuses.Unknown);
  }

  private final BooleanProperty upsStatusIsWarning = new SimpleBooleanProperty();
  public BooleanProperty upsStatusIsWarningProperty() {
    return upsStatusIsWarning;
  }
  /**
   * Only Off counts as a warning.
   */
  private void RefreshUpsStatusIsWarning() {
    upsStatusIsWarningProperty().setValue(getCurrentUpsStatus() == UpsStatuses.Off);
  }

  private final BooleanProperty upsStatusIsNormal = new SimpleBooleanProperty();
  public BooleanProperty upsStatusIsNormalProperty() {
    return upsStatusIsNormal;
  }
  private void RefreshUpsStatusIsNormal() {
    upsStatusIsNormalProperty().setValue(getCurrentUpsStatus() == UpsStatuses.Good);
  }

  /**
   * The initial text comes from the UPS status key until RefreshBatteryStatus first runs. After
   * that, the BatteryStatus keys are used.
   */
  private final StringProperty batteryStatus = new SimpleStringProperty(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UpsStatus.Unknown"));
  public StringProperty batteryStatusProperty() {
    return batteryStatus;
  }
  /**
   * Translates currentBatteryStatus into its localized label. An enum constant without a case here
   * reaches the default branch and throws.
   */
  private void RefreshBatteryStatus() {
    switch (getCurrentBatteryStatus()) {
      case Unknown:
        batteryStatusProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.BatteryStatus.Alarm.Unknown"));
        break;
      case BatteryNeedsReplacement:
        batteryStatusProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.BatteryStatus.Alarm.BatteryNeedsReplaced"));
        break;
      case FullyCharged:
        batteryStatusProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.BatteryStatus.Normal.FullyCharged"));
        break;
      case Charging:
        batteryStatusProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.BatteryStatus.Normal.Charging"));
        break;
      case Discharging:
        batteryStatusProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.BatteryStatus.Normal.Discharging"));
        break;
      default:
        throw new UnsupportedOperationException();
    }
  }

  private final BooleanProperty batteryStatusIsAlarm = new SimpleBooleanProperty();
  public BooleanProperty batteryStatusIsAlarmProperty() {
    return batteryStatusIsAlarm;
  }
  /**
   * True for every status except Charging and FullyCharged, so Unknown, BatteryNeedsReplacement
   * and Discharging all raise the alarm. The alarm flag is always the negation of
   * batteryStatusIsNormal.
   */
  private void RefreshBatteryStatusIsAlarm() {
    batteryStatusIsAlarmProperty().setValue(getCurrentBatteryStatus() != BatteryStatuses.Charging && getCurrentBatteryStatus() != BatteryStatuses.FullyCharged);
  }

  private final BooleanProperty batteryStatusIsNormal = new SimpleBooleanProperty();
  public BooleanProperty batteryStatusIsNormalProperty() {
    return batteryStatusIsNormal;
  }
  private void RefreshBatteryStatusIsNormal() {
    batteryStatusIsNormalProperty().setValue(getCurrentBatteryStatus() == BatteryStatuses.Charging || getCurrentBatteryStatus() == BatteryStatuses.FullyCharged);
  }

  /**
   * Starts true, so a new instance reads as not communicating until the first UpdateFrom task
   * runs. Clear sets it back to true.
   */
  private final BooleanProperty unableToCommunicate = new SimpleBooleanProperty(true);
  public BooleanProperty unableToCommunicateProperty() {
    return unableToCommunicate;
  }

  private final StringProperty powerSource = new SimpleStringProperty(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownPowerSource"));
  public StringProperty powerSourceProperty() {
    return powerSource;
  }

  /**
   * The Long properties have no initial text: they hold null until UpdateFrom fills them, and
   * Clear sets them to empty strings.
   */
  private final StringProperty powerSourceLong = new SimpleStringProperty();
  public StringProperty powerSourceLongProperty() {
    return powerSourceLong;
  }

  private final StringProperty batteryCharge = new SimpleStringProperty(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownBatteryChargePercent"));
  public StringProperty batteryChargeProperty() {
    return batteryCharge;
  }

  private final StringProperty batteryChargeLong = new SimpleStringProperty();
  public StringProperty batteryChargeLongProperty() {
    return batteryChargeLong;
  }

  /**
   * Keeps the raw seconds value alongside the formatted batteryRemaining text. It is written
   * directly, without its accessor, inside UpdateFrom and Clear.
   */
  private final IntegerProperty runTimeToEmptyInSeconds = new SimpleIntegerProperty();
  public IntegerProperty runTimeToEmptyInSecondsProperty() {
    return runTimeToEmptyInSeconds;
  }

  private final StringProperty batteryRemaining = new SimpleStringProperty(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownBatteryRemaining"));
  public StringProperty batteryRemainingProperty() {
    return batteryRemaining;
  }

  private final StringProperty batteryRemainingLong = new SimpleStringProperty();
  public StringProperty batteryRemainingLongProperty() {
    return batteryRemainingLong;
  }

  private final StringProperty outputVoltage = new SimpleStringProperty(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownOutputVoltage"));
  public StringProperty outputVoltageProperty() {
    return outputVoltage;
  }

  private final StringProperty outputVoltageLong = new SimpleStringProperty();
  public StringProperty outputVoltageLongProperty() {
    return outputVoltageLong;
  }

  private final StringProperty load = new SimpleStringProperty(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownLoad"));
  public StringProperty loadProperty() {
    return load;
  }

  private final StringProperty loadLong = new SimpleStringProperty();
  public StringProperty loadLongProperty() {
    return loadLong;
  }

  private UpsStatuses currentUpsStatus = UpsStatuses.Unknown;

  public UpsStatuses getCurrentUpsStatus() {
    return currentUpsStatus;
  }

  /**
   * Recomputes the label and all three level flags after the new value is stored. The Refresh
   * methods read the field through the getter, so the assignment must come first.
   */
  public void setCurrentUpsStatus(UpsStatuses value) {
    currentUpsStatus = value;
    RefreshUpsStatus();
    RefreshUpsStatusIsCritical();
    RefreshUpsStatusIsWarning();
    RefreshUpsStatusIsNormal();
  }
  private BatteryStatuses currentBatteryStatus = BatteryStatuses.Unknown;

  public BatteryStatuses getCurrentBatteryStatus() {
    return currentBatteryStatus;
  }
  /**
   * Also reruns RefreshUpsStatus, which rewrites the UPS status text from the unchanged
   * currentUpsStatus. The battery label and the alarm/normal flags are refreshed after the field
   * is assigned.
   */
  public void setCurrentBatteryStatus(BatteryStatuses value) {
    currentBatteryStatus = value;
    RefreshUpsStatus();
    RefreshBatteryStatus();
    RefreshBatteryStatusIsAlarm();
    RefreshBatteryStatusIsNormal();
  }

  private String upsUniqueIdentifier;
  public String getUpsUniqueIdentifier() {
    return upsUniqueIdentifier;
  }

  /**
   * Treats a missing flag as false, so an absent field never counts as a fault or a battery state.
   */
  private Boolean GetBooleanDefaultValue(Boolean value) {
    if (value != null) {
      return value;
    }

    return false;
  }

  /**
   * The identifier is assigned right away on the calling thread, while every other property change
   * waits for the queued task. A null source throws here on the caller. A null source.status
   * throws later inside the task on the JavaFX thread.
   */
  public void UpdateFrom(UpsDeviceInformation source, Integer upsIndex) {
    upsUniqueIdentifier = source.upsUniqueIdentifier;

    Platform.runLater(() -> {
      // Running on the JavaFX thread keeps writes to the bound properties off background threads.
      setUpsIndex(upsIndex);

      unableToCommunicateProperty().setValue(false);

      modelNameProperty().setValue(source.modelNumber);
      serialNumberProperty().setValue(source.serialNumber);

      // A null isUpsOn means Unknown. The Boolean is unboxed by the false comparison only after
      // this null check.
      if (source.status.isUpsOn == null) {
        setCurrentUpsStatus(UpsStatuses.Unknown);
      }
      else if (source.status.isUpsOn == false) {
        setCurrentUpsStatus(UpsStatuses.Off);
      }
      else {
        // Any one condition marks the UPS Bad: an internal failure, an output source other than
        // Normal, Bypass or EcoBypass, a remaining capacity below its limit, or an overload. For
        // example, an output source of Normal with isOverload true gives Bad. An output source of
        // Bypass with every flag null or false gives Good.
        Boolean upsHasIssue = GetBooleanDefaultValue(source.status.isInternalFailure) ||
            (source.status.getOutputSource() != Status.OutputSourceTypes.Normal
                && source.status.getOutputSource() != Status.OutputSourceTypes.Bypass
                && source.status.getOutputSource() != Status.OutputSourceTypes.EcoBypass)
            ||
            GetBooleanDefaultValue(source.status.belowRemainingCapacityLimit) ||
            GetBooleanDefaultValue(source.status.isOverload);

        setCurrentUpsStatus(upsHasIssue ? UpsStatuses.Bad : UpsStatuses.Good);
      }

      // The checks run in priority order, so the first true flag wins. For example, fullyCharged
      // and isCharging both true gives FullyCharged, and needsReplacement overrides everything.
      // When no flag is true, the status is Unknown.
      if (GetBooleanDefaultValue(source.status.needsReplacement)) {
        setCurrentBatteryStatus(BatteryStatuses.BatteryNeedsReplacement);
      }
      else if (GetBooleanDefaultValue(source.status.fullyCharged)) {
        setCurrentBatteryStatus(BatteryStatuses.FullyCharged);
      }
      else if (GetBooleanDefaultValue(source.status.isDischarging)) {
        setCurrentBatteryStatus(BatteryStatuses.Discharging);
      }
      else if (GetBooleanDefaultValue(source.status.isCharging)) {
        setCurrentBatteryStatus(BatteryStatuses.Charging);
      }
      else {
        setCurrentBatteryStatus(BatteryStatuses.Unknown);
      }

      // With isAcPresent null, the previous powerSource text is kept rather than reset to unknown.
      if (source.status.isAcPresent != null) {
        powerSourceProperty().setValue(source.status.isAcPresent ? LocalizerHelper.GetLocalizedString("ViewModelResources.Home.PowerSource.AC")
            : LocalizerHelper.GetLocalizedString("ViewModelResources.Home.PowerSource.Battery"));
      }

      // A null percentage falls back to the unknown-charge text. Otherwise the integer is inserted
      // into the PercentString template as "percent".
      batteryChargeProperty().setValue(source.status.remainingCapacityInPercent != null ? LocalizerHelper.GetLocalizedStringNamedParms("ViewModelResources.Home.PercentString", "percent", String.format("%d", source.status.remainingCapacityInPercent))
          : LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownBatteryChargePercent"));

      // A null runtime reaches IntegerProperty.setValue, which stores 0 instead of null.
      runTimeToEmptyInSeconds.setValue(source.status.runTimeToEmptyInSeconds);
      // Seconds are truncated to whole minutes: 150 seconds shows "2", and 59 seconds shows "0".
      batteryRemainingProperty().setValue(source.status.runTimeToEmptyInSeconds != null ? String.format("%d", TimeUnit.SECONDS.toMinutes(source.status.runTimeToEmptyInSeconds))
          : LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownBatteryRemaining"));
      // Only the first voltage is shown, rounded by %.0f. For example, 229.6 becomes "230 V". A
      // missing or empty list falls back to the unknown-voltage text.
      outputVoltageProperty().setValue(source.status.outputVoltages != null
          && source.status.outputVoltages.voltages != null
          && !source.status.outputVoltages.voltages.isEmpty() ? String.format("%.0f", source.status.outputVoltages.voltages.get(0)) + " V"
          : LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownOutputVoltage"));
      // The same PercentString template as battery charge, fed from percentLoad.
      loadProperty().setValue(source.status.percentLoad != null ? LocalizerHelper.GetLocalizedStringNamedParms("ViewModelResources.Home.PercentString", "percent", String.format("%d", source.status.percentLoad))
          : LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownLoad"));

      // Like powerSource, this keeps its previous text when isAcPresent is null.
      if (source.status.isAcPresent != null) {
        powerSourceLongProperty().setValue(source.status.isAcPresent ? LocalizerHelper.GetLocalizedString("ViewModelResources.PowerSourceLong.OnACPower")
            : LocalizerHelper.GetLocalizedString("ViewModelResources.PowerSourceLong.OnBatteryPower"));
      }

      // The Long variants use their own keys and named parameters, but they fall back to the same
      // Home unknown texts as the short ones.
      batteryChargeLongProperty().setValue(source.status.remainingCapacityInPercent != null ? LocalizerHelper.GetLocalizedStringNamedParms("ViewModelResources.BatteryChargeLong", "percent", String.format("%d", source.status.remainingCapacityInPercent))
          : LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownBatteryChargePercent"));

      // Uses the same truncating seconds-to-minutes conversion as batteryRemaining, passed as the
      // "minutes" parameter.
      batteryRemainingLongProperty().setValue(source.status.runTimeToEmptyInSeconds != null ? LocalizerHelper.GetLocalizedStringNamedParms("ViewModelResources.BatteryRemainingLong", "minutes", String.format("%d", TimeUnit.SECONDS.toMinutes(source.status.runTimeToEmptyInSeconds)))
          : LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownBatteryRemaining"));

      // Again reads only the first voltage entry. Here the rounded number goes to the "volts"
      // parameter instead of a fixed " V" suffix.
      outputVoltageLongProperty().setValue(source.status.outputVoltages != null
          && source.status.outputVoltages.voltages != null
          && !source.status.outputVoltages.voltages.isEmpty() ? LocalizerHelper.GetLocalizedStringNamedParms("ViewModelResources.OutputVoltageLong", "volts", String.format("%.0f", source.status.outputVoltages.voltages.get(0)))
          : LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownOutputVoltage"));

      // The load percentage goes to the PercentLoad key under the name "load", not "percent".
      loadLongProperty().setValue(source.status.percentLoad != null ? LocalizerHelper.GetLocalizedStringNamedParms("ViewModelResources.PercentLoad", "load", String.format("%d", source.status.percentLoad))
          : LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownLoad"));
    });
  }

  /**
   * Drops the identifier immediately. The reset of every property to its placeholder is queued on
   * the JavaFX thread, so a Clear after an UpdateFrom takes effect after it.
   */
  public void Clear() {
    upsUniqueIdentifier = null;

    // When Main.Initialized is false, only the identifier is dropped and no reset task is queued.
    if (!Main.Initialized) {
      return;
    }

    Platform.runLater(() -> {
      // An index of -1 makes the display name number "00".
      setUpsIndex(-1);

      unableToCommunicateProperty().setValue(true);

      modelNameProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownModel"));
      serialNumberProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownSerialNumber"));
      // Going through the setters rebuilds the status texts and resets the critical and alarm
      // flags to true, because Unknown counts as critical and alarming.
      setCurrentUpsStatus(UpsStatuses.Unknown);
      setCurrentBatteryStatus(BatteryStatuses.Unknown);
      powerSourceProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownPowerSource"));
      batteryChargeProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownBatteryChargePercent"));
      // Passing null stores 0, matching the fallback UpdateFrom gets for a missing runtime.
      runTimeToEmptyInSeconds.setValue(null);
      batteryRemainingProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownBatteryRemaining"));
      outputVoltageProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownOutputVoltage"));
      loadProperty().setValue(LocalizerHelper.GetLocalizedString("ViewModelResources.Home.UnknownLoad"));

      // The Long texts are emptied rather than set to their unknown strings, so the detailed lines
      // go blank while the short ones show placeholders.
      powerSourceLongProperty().setValue("");
      batteryChargeLongProperty().setValue("");
      batteryRemainingLongProperty().setValue("");
      outputVoltageLongProperty().setValue("");
      loadLongProperty().setValue("");
    });
  }
}
