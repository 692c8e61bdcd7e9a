package Obsidian.PowerAssist;

import com.sun.glass.ui.Application;

import javafx.application.Preloader;
import javafx.stage.Stage;

/**
 * Runs before Main.start and only sets the application name; it shows no window of its own.
 */
public class PowerAssistPreLoader extends Preloader{

    @Override
   public void start(final Stage stage) throws Exception {
       /*Sets the application name while the app starts*/
       com.sun.glass.ui.Application.GetApplication().setName("Power Assist");
   }
}
