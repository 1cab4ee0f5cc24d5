/*
 * Routes log calls to one default printer, filtered by a minimum level, and to any number of extra
 * printers that see every message. Each level method builds the text, adding a stack trace when a
 * Throwable is given, and hands it to println, while wtf calls printThrowable on every printer.
 * Adding a printer also installs, once, a process-wide uncaught-exception handler that lets
 * printers record the crash and closes them before the previous handler runs. The level and
 * default printer are volatile and the extra printers sit in a copy-on-write list, so any thread
 * can change them while logging goes on.
 */
package com.renvivel.common.utility;

import com.renvivel.common.io.IO;
import com.google.common.base.Strings;

import java.io.Closeable;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link android.util.Log} wrapper which bridge to a customizable printer.
 * <p>
 * The default printer is NOP, should call {@link #setDefaultPrinter} to specify one.
 *
 * @see com.renvivel.common.utility.Log.PrinterType
 */
@SuppressWarnings("unused")
public final class Log
{

    /**
     * These values match the android.util.Log priorities, so the DEFAULT printer passes them
     * straight through.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    /**
     * Only the default printer is filtered by this; VERBOSE lets everything through.
     */
    private static volatile int level = VERBOSE;
    private static volatile Printer printer = PrinterType.NOP;

    private static final List<Printer> printers = new CopyOnWriteArrayList<>();

    /**
     * Sets the log level. The level should be one of
     * {@link #VERBOSE VERBOSE}, {@link #DEBUG DEBUG},
     * {@link #INFO INFO}, {@link #WARN WARN}, {@link #ERROR ERROR},
     * {@link #ASSERT ASSERT}.
     */
    public static void setLogLevel(int level)
    {
        Log.level = level;
    }

    public static int v(String tag, String msg)
    {
        return println(VERBOSE, tag, msg);
    }

    public static int v(String tag, String msg, Throwable tr)
    {
        return println(VERBOSE, tag, msg + '\n' + getStackTraceString(tr));
    }

    public static int d(String tag, String msg)
    {
        return println(DEBUG, tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr)
    {
        return println(DEBUG, tag, msg + '\n' + getStackTraceString(tr));
    }

    public static int i(String tag, String msg)
    {
        return println(INFO, tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr)
    {
        return println(INFO, tag, msg + '\n' + getStackTraceString(tr));
    }

    public static int w(String tag, String msg)
    {
        return println(WARN, tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr)
    {
        return println(WARN, tag, msg + '\n' + getStackTraceString(tr));
    }

    public static int w(String tag, Throwable tr)
    {
        return println(WARN, tag, getStackTraceString(tr));
    }

    public static int e(String tag, String msg)
    {
        return println(ERROR, tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr)
    {
        return println(ERROR, tag, msg + '\n' + getStackTraceString(tr));
    }

    public static int assertLog(String tag, String msg)
    {
        return println(ASSERT, tag, msg);
    }

    /**
     * Log a CAUSE message for an event that should never happen or no defined behavior(e.g. {@code default: assert(false)} ).
     */
    public static int wtf(String tag, String msg)
    {
        return wtf(tag, msg, null);
    }

    public static int wtf(String tag, Throwable tr)
    {
        return wtf(tag, tr.getMessage(), tr);
    }

    public static int wtf(String tag, String msg, Throwable tr)
    {
        if (null == tr)
        {
            // Without a throwable an AssertionError built from tag and message is used, so
            // printers still receive a stack trace. wtf ignores the log level.
            tr = new AssertionError("WTF tag:" + tag + " msg:" + msg);
        }

        for (Printer p : printers)
        {
            p.printThrowable(tag, msg, tr);
        }

        return printer.printThrowable(tag, msg, tr);
    }

    public static String getStackTraceString(Throwable tr)
    {
        // For UnknownHostException only its message is returned, or an empty string when that is
        // null, instead of the full trace.
        if (tr instanceof UnknownHostException)
        {
            return Strings.nullToEmpty(tr.getMessage());
        }
        return android.util.Log.getStackTraceString(tr);
    }

    public static int println(int priority, String tag, String msg)
    {
        // Extra printers get every message before the level check; the return value comes only
        // from the default printer and is 0 when the message is below the level.
        for (Printer p : printers)
        {
            p.print(priority, tag, msg);
        }

        if (priority < level)
        {
            return 0;
        }
        return printer.print(priority, tag, msg);
    }

    /**
     * Sets the printer used for messages at or above the log level.
     */
    public static void setDefaultPrinter(Printer printer)
    {
        Log.printer = Objects.requireNonNull(printer, "printer == null");
    }

    public static void addPrinter(Printer printer)
    {
        Log.printers.add(Objects.requireNonNull(printer, "printer == null"));
        // Called only for its side effect: the first call loads CrashHandler, whose static
        // initializer installs the handler, and later calls find it already installed.
        CrashHandler.getInstance();
    }

    public static void removePrinter(Printer printer)
    {
        Log.printers.remove(Objects.requireNonNull(printer, "printer == null"));
    }

    public interface Printer
    {
        int print(int priority, String tag, String msg);

        int printThrowable(String tag, String msg, Throwable tr);
    }

    public enum PrinterType implements Printer
    {
        /**
         * Prints to {@link android.util.Log}. Automatically switches to {@link java.lang.System#err} when Android
         * Log is not ready yet.
         */
        DEFAULT
                {
                    @Override
                    public int print(int priority, String tag, String msg)
                    {
                        try
                        {
                            // android.util.Log.println returns the number of bytes written; when
                            // it throws, for example outside a device, the text goes to standard
                            // error and 0 is returned.
                            return android.util.Log.println(priority, tag, msg);
                        } catch (Throwable ignore)
                        {
                            System.err.println(tag + ":" + msg);
                        }
                        return 0;
                    }

                    @Override
                    public int printThrowable(String tag, String msg, Throwable tr)
                    {
                        // Unlike print, this has no fallback, so a failure in android.util.Log
                        // reaches the caller.
                        return android.util.Log.e(tag, msg, tr);
                    }
                },
        /**
         * A no-operation printer.
         */
        NOP
                {
                    @Override
                    public int print(int priority, String tag, String msg)
                    {
                        return 0;
                    }

                    @Override
                    public int printThrowable(String tag, String msg, Throwable tr)
                    {
                        return 0;
                    }
                }
    }

    /**
     * Placed in front of whatever default handler existed when it was created.
     */
    static final class CrashHandler implements Thread.UncaughtExceptionHandler
    {

        // Singleton Design
        private static CrashHandler instance;

        static
        {
            instance = new CrashHandler();
        }

        static CrashHandler getInstance()
        {
            return instance;
        }

        private final Thread.UncaughtExceptionHandler previousHandler;

        private CrashHandler()
        {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        @Override
        public void uncaughtException(Thread t, Throwable ex)
        {
            try
            {
                // Each printer that is also an UncaughtExceptionHandler gets the crash first, with
                // its failures ignored, and each Closeable printer is then closed without
                // throwing.
                for (final Printer printer : printers)
                {
                    try
                    {
                        if (printer instanceof Thread.UncaughtExceptionHandler)
                        {
                            ((Thread.UncaughtExceptionHandler)printer).uncaughtException(t, ex);
                        }
                    } catch (Throwable ignore) {}
                    if (printer instanceof Closeable)
                    {
                        IO.closeNoThrow((Closeable)printer);
                    }
                }
            }
            finally
            {
                // Inside finally, so the previous handler still runs even if a printer throws.
                if (previousHandler != null)
                {
                    previousHandler.uncaughtException(t, ex);
                }
            }
        }
    }

    private Log()
    {
    }
}
