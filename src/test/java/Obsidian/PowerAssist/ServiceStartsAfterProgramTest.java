package Obsidian.PowerAssist;

import static Obsidian.PowerAssist.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertNull;

import Obsidian.PowerAssist.Stubs.MonitoringServiceStandIn;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;

/** The program started before the monitoring service: no QR code of nothing on About, and Home's data once the service is up. */
public class ServiceStartsAfterProgramTest {

    @Test
    public void eventsArriveOnceTheServiceStartsAfterTheProgram() throws Exception {
        // StateFile and the default settings are prepared, but no service runs when the program
        // starts.
        StartStandIn(State(Ups("A", "UPS-1500", true)));
        StandIn.stop();
        LaunchProgram();
        ImageView qrCode = Find(Main.MainWindowController.aboutViewStackPane, "imgQrCode");
        // With no service reachable, About shows no QR image.
        assertNull(OnFx(qrCode::getImage));

        // The same state file is reused; the running program must pick up the service without a
        // restart.
        StandIn = MonitoringServiceStandIn.start(StateFile);
        try {
            Node home = Main.MainWindowController.homeViewStackPane;
            WaitFor(() -> "UPS-1500".equals(((Label) home.lookup("#lblModelValue")).getText()));
        } finally {
            StandIn.stop();
        }
    }
}
