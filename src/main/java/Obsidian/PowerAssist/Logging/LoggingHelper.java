package Obsidian.PowerAssist.Logging;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 Writes the UI diagnostic log. Until setup is called the messages go to the console only.
*/
public class LoggingHelper {

    private static final Logger _logger = Logger.getLogger("Obsidian.PowerAssist");

    /**
     Starts writing to the log file, rolled to a new file past maxFileSizeInBytes and keeping at most retainedFileCount files.
    */
    public static void setup(String logFilePath, int maxFileSizeInBytes, int retainedFileCount) {
        try {
            FileHandler fileHandler = new FileHandler(logFilePath, Math.max(maxFileSizeInBytes, 0), Math.max(retainedFileCount, 1), true);
            fileHandler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    String line = LocalDateTime.now() + " [" + record.getLevel() + "] " + record.getMessage() + System.lineSeparator();
                    if (record.getThrown() != null) {
                        StringWriter stackTrace = new StringWriter();
                        record.getThrown().printStackTrace(new PrintWriter(stackTrace));
                        line += stackTrace;
                    }
                    return line;
                }
            });
            _logger.addHandler(fileHandler);
        } catch (IOException e) {
            LogException(e);
        }
    }

    public static void LogInfo(String message) {
        _logger.log(Level.INFO, message);
    }

    public static void LogException(Throwable exception) {
        _logger.log(Level.SEVERE, String.valueOf(exception), exception);
    }
}
