/*
 * Builds one row of the email recipient list. The constructor loads the row layout with itself as
 * the controller, setInfo shows an address, and clicking the remove text asks the notification
 * settings controller to drop the address currently shown.
 */
package Obsidian.PowerAssist.Controllers;

import Obsidian.PowerAssist.Main;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

public class EmailRecipientListViewItemController
{
    @FXML
    private GridPane gridPane;

    @FXML
    private Label lblEmailAddress;

    @FXML
    private Text btnRemoveEmailAddress;

    public EmailRecipientListViewItemController() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/EmailRecipientListViewItem.fxml"));

        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Attached after load because the FXML fields are null until injection. The address is
        // read at click time, so whatever setInfo last set is what gets removed.
        btnRemoveEmailAddress.setOnMouseClicked(e -> {
            String emailToRemove = lblEmailAddress.getText();
            Main.NotificationSettingsController.RemoveEmailAddress(emailToRemove);
        });
    }

    public void setInfo(String emailAddress)
    {
        lblEmailAddress.setText(emailAddress);
    }


    public GridPane getGrid() {
        return gridPane;
    }

}
