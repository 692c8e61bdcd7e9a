/*
 * Holds one discovered-device row: the IP address, model and serial number as string properties,
 * plus a selection flag that starts false. The flag can be changed through its JavaFX property or
 * through the boxed getter and setter. Rows sort by IP address text.
 */
package Obsidian.PowerAssist.ViewItems;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class DiscoveredDeviceViewItem implements Comparable<DiscoveredDeviceViewItem>
{
    public SimpleBooleanProperty isSelected;
    private SimpleStringProperty ipAddress;
    private SimpleStringProperty model;
    private SimpleStringProperty serialNumber;

    @Override
    public int compareTo(DiscoveredDeviceViewItem o)
    {
        return this.getIpAddress().compareTo(o.getIpAddress());
    }

    /**
     * Named by the JavaFX property convention so table cells can bind to the selection flag
     * directly.
     */
    public BooleanProperty isSelectedProperty()
    {
        return isSelected;
    }

    /**
     * For when only the address is known; the model and serial number getters then return null.
     */
    public DiscoveredDeviceViewItem(String ipAddress)
    {
        this(ipAddress, null, null);
    }

    public DiscoveredDeviceViewItem(String ipAddress, String model, String serialNumber)
    {
        this.ipAddress = new SimpleStringProperty(ipAddress);
        this.model =  new SimpleStringProperty(model);
        this.serialNumber = new SimpleStringProperty(serialNumber);
        this.isSelected = new SimpleBooleanProperty(false);
    }

    public Boolean getIsSelected()
    {
        return isSelected.get();
    }

    public void setIsSelected(Boolean value)
    {
        this.isSelected.setValue(value);
    }

    public String getIpAddress()
    {
        return ipAddress.get();
    }

    public String getModel()
    {
        return model.get();
    }

    public String getSerialNumber()
    {
        return serialNumber.get();
    }
}
