/*
 * Shows one notification in a popup: SetParameters sets the header style, the icon and both texts
 * for a level, and CloseClicked hides the popup hosting the view.
 */
package Obsidian.PowerAssist.Controllers;

import Obsidian.PowerAssist.Eventing.Messages.MessageNotification;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.stage.Popup;

public class PopupController implements Initializable {

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    public HBox headerBar;
    public Text txtCritical;
    public Text txtWarning;
    public Text txtNormal;
    public Label lblHeader;
    public Label lblMessage;

    public void SetParameters(MessageNotification.NotificationLevel popupType, String headerText, String messageText)
    {
        // All three header classes are removed first, so reusing the popup for another level never
        // leaves two styles applied.
        headerBar.getStyleClass().remove("PopupHeaderInfo");
        headerBar.getStyleClass().remove("PopupHeaderWarning");
        headerBar.getStyleClass().remove("PopupHeaderCritical");

        txtCritical.setVisible(false);
        txtWarning.setVisible(false);
        txtNormal.setVisible(false);

        // A level with no case here leaves the header with none of these classes and all icons
        // hidden.
        switch (popupType) {
            case Critical:
                headerBar.getStyleClass().add("PopupHeaderCritical");
                txtCritical.setVisible(true);
                break;
            case Warning:
                headerBar.getStyleClass().add("PopupHeaderWarning");
                txtWarning.setVisible(true);
                break;
            case Information:
                headerBar.getStyleClass().add("PopupHeaderInfo");
                txtNormal.setVisible(true);
                break;
        }
        lblHeader.setText(headerText);
        lblMessage.setText(messageText);
    }

    public void CloseClicked(MouseEvent mouseEvent) {
        Platform.runLater(() -> {
            // The hosting window is cast to Popup, so this view must be shown inside a
            // javafx.stage.Popup; the hide runs later on the JavaFX application thread.
            Popup popup = (Popup) headerBar.getScene().getWindow();
            popup.hide();
        });
    }
}
