/*
 * Sets up the file log with a 1000-byte limit and 3 files, writes 100 lines, and checks that each
 * file stays near the limit, that no fourth file appears and that the newest line is kept while
 * the oldest has rolled off.
 */
package Obsidian.PowerAssist.Logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The UI diagnostic log, rolled by the size and file count from the settings. */
public class LoggingHelperTest {

    @Test
    public void logRollsBySizeAndKeepsTheFileCount() throws Exception {
        // Logged before setup, when no file handler is attached yet; the call must not throw.
        LoggingHelper.LogException(new IllegalStateException("before setup"));

        Path folder = Files.createTempDirectory("ui-log");
        String logFile = folder.resolve("UI_Diagnostics.log").toString();
        // With a count above 1 and no %g in the path, FileHandler appends a generation number, so
        // the files are UI_Diagnostics.log.0 to UI_Diagnostics.log.2.
        LoggingHelper.setup(logFile, 1000, 3);
        for (int i = 0; i < 100; i++) {
            LoggingHelper.LogInfo("message " + i);
        }

        String kept = "";
        for (int generation = 0; generation < 3; generation++) {
            File rolled = new File(logFile + "." + generation);
            // The 100 bytes of slack allow for the last record, which can start below the limit
            // and end past it.
            assertTrue(rolled.length() < 1100);
            kept += Files.readString(rolled.toPath());
        }
        assertFalse(new File(logFile + ".3").exists());
        // Message 99 is the newest line, so it must be in one of the kept files; message 0 must
        // have been dropped with the oldest generation.
        assertTrue(kept.contains("message 99" + System.lineSeparator()));
        assertFalse(kept.contains("message 0" + System.lineSeparator()));
    }
}
