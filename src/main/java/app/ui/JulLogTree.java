/*
 * Adapts Timber logging to a java.util.logging Logger. Each call at or above minPriority becomes
 * one JUL record holding a prebuilt line, plus a second record for any throwable. toJulLevel sets
 * the level of both records, and MessageFormatter writes that prebuilt text unchanged.
 */
package app.ui;

import android.util.Log;

import java.sql.Timestamp;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import timber.log.Timber;

public class JulLogTree extends Timber.Tree {
    public final Logger logger;
    public final String filePattern;
    public final int fileCount;
    /**
     * An Android priority constant; for example Log.INFO drops VERBOSE and DEBUG calls, whose
     * values are lower.
     */
    public final int minPriority;

    public JulLogTree(Logger logger, FileHandler fileHandler,
                      String filePattern, int fileCount, int minPriority) {

        this.logger = logger;
        this.filePattern = filePattern;
        this.fileCount = fileCount;
        this.minPriority = minPriority;
    }

    /**
     * For priority Log.WARN, tag "Net" and message "loaded" this builds "[<timestamp>]
     * W/Net(Thread[main,5,main]): loaded". DEBUG and any unmatched priority get "D", and a null
     * tag becomes empty.
     */
    @Override
    protected void log(int priority, String tagKey, String message, Throwable throwable) {
        if (priority < minPriority) {
            return;
        }

        logger.log(
                toJulLevel(priority),
                "[" + new Timestamp(System.currentTimeMillis()).toString() + "]" + ' ' +
                        ((priority == Log.VERBOSE) ? "V" :
                                (priority == Log.INFO) ? "I" :
                                        (priority == Log.WARN) ? "W" :
                                                (priority == Log.ERROR) ? "E" :
                                                        (priority == Log.ASSERT) ? "WTF" : "D") +
                        '/' + (tagKey == null ? "" : tagKey) +
                        '(' + Thread.currentThread().toString() + ')' +
                        ": " +
                        message
        );

        // The throwable is logged as its own record with an empty message at the same level, so
        // the text line is written whether or not there is an exception.
        if (throwable != null) {
            logger.log(toJulLevel(priority), "", throwable);
        }
    }

    /**
     * A quick, simple formatter that outputs only the message.
     */
    public static class MessageFormatter extends Formatter {
        /**
         * Adds no level, time, line separator or attached exception to the message text.
         */
        @Override
        public String format(LogRecord record) {
            return record.getMessage();
        }
    }

    /** A JUL logger with a specified name. */
    public static class NamedLogger extends Logger {
        public NamedLogger(String name) {
            super(name, null);
        }
    }

    /** Convert Android log priorities to JUL levels. */
    public final Level toJulLevel(int priority) {
        // ASSERT and ERROR both map to SEVERE; any value outside the six Android priorities falls
        // to FINEST.
        switch (priority) {
            case Log.ASSERT:
                return Level.SEVERE;
            case Log.ERROR:
                return Level.SEVERE;
            case Log.WARN:
                return Level.WARNING;
            case Log.INFO:
                return Level.INFO;
            case Log.DEBUG:
                return Level.FINE;
            case Log.VERBOSE:
                return Level.FINER;
            default:
                return Level.FINEST;
        }
    }
}
