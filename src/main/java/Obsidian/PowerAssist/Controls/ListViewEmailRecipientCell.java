/*
 * Renders each address of a ListView<String> as a row built by
 * EmailRecipientListViewItemController, and clears the row when the cell holds no item.
 */
package Obsidian.PowerAssist.Controls;

import Obsidian.PowerAssist.Controllers.EmailRecipientListViewItemController;

import javafx.scene.control.ListCell;

/**
 Shows one e-mail recipient of the notification settings with its remove button.
*/
public class ListViewEmailRecipientCell extends ListCell<String> {

    @Override
    protected void updateItem(String emailAddress, boolean empty) {
        super.updateItem(emailAddress, empty);
        // Cells are recycled, so an empty or null item must drop the previous graphic or a stale
        // address would stay visible.
        if (empty || emailAddress == null) {
            setGraphic(null);
            return;
        }
        EmailRecipientListViewItemController item = new EmailRecipientListViewItemController();
        item.setInfo(emailAddress);
        setGraphic(item.getGrid());
    }
}
