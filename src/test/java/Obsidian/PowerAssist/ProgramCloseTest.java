/*
 * Runs the program in a child JVM so that its exit code can be checked without ending the test
 * JVM. The test starts the service first; CloseRun then starts the program, clicks close and
 * waits. The parent reads the merged output and requires exit code 0 and both MQTT log lines,
 * connected and disconnected.
 */
package Obsidian.PowerAssist;

import static Obsidian.PowerAssist.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The close button stops eventing and exits the program. */
public class ProgramCloseTest {

    /** Runs in a child process: starts the program and clicks the window's close button. */
    public static class CloseRun {
        public static void main(String[] args) throws Exception {
            Thread program = new Thread(() -> PowerAssistMain.main(new String[0]));
            program.setDaemon(true);
            program.start();
            // Only the stage needs to be showing, because the close button is looked up on the
            // scene root.
            WaitFor(() -> Main.Stage != null && Main.Stage.isShowing());
            Click(Find(Main.Stage.getScene().getRoot(), "btnClose"));
            // If the close button ends the process, this sleep never finishes; if it does not,
            // exit code 3 makes the parent's check for 0 fail.
            Thread.sleep(20000);
            System.exit(3);
        }
    }

    @Test
    public void closeStopsEventingAndExits() throws Exception {
        StartStandIn(State(Ups("A", "UPS-1500", true)));
        try {
            // Uses the same Java executable and class path as this JVM, so the child loads the
            // same classes and resources.
            Process program = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), CloseRun.class.getName()).redirectErrorStream(true).start();
            // Reading to the end of the stream lasts until the child closes its output, and
            // redirectErrorStream means log lines written to stderr are included; waitFor then
            // bounds the exit at 60 seconds.
            String output = new String(program.getInputStream().readAllBytes());
            assertTrue(program.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, program.exitValue(), output);
            assertTrue(output.contains("Connected to MQTT broker"), output);
            assertTrue(output.contains("MQTT Disconnected"), output);
        } finally {
            // Stops the service even when an assertion fails.
            StandIn.stop();
        }
    }
}
