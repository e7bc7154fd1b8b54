/*
 * Wraps XLog for SDK logging. setupLog initialises XLog with one shared configuration that logs
 * every level under the UISDK tag. The logD, logI, logW and logE extensions log any receiver at
 * their own level, under an optional tag given per call. Each call builds a fresh logger from
 * XLog.tag, so XLog has to be initialised through setupLog before these are used. String receivers
 * can be pretty-printed as JSON or XML with the shared configuration's formatters.
 */
package com.bramerel.dropin.core.utils

import com.elvishew.xlog.LogConfiguration
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.Logger
import com.elvishew.xlog.XLog
import com.elvishew.xlog.printer.AndroidPrinter
import com.elvishew.xlog.printer.ConsolePrinter
import com.elvishew.xlog.printer.Printer
import com.elvishew.xlog.printer.file.FilePrinter
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator

/**
 * Log configuration
 */
private val config: LogConfiguration =
    LogConfiguration.Builder()
        .logLevel(LogLevel.ALL)
        .tag("UISDK")
        .build()


/**
 * The setting Log log file storage path <br/>
 *  设置 Log 日志文件存储路径
 */
fun setupLog(filePath: String) {
    val androidPrinter = AndroidPrinter(true)
    // An empty path means no log file. A console printer takes its place, so XLog always gets two
    // printers.
    val filePrinter: Printer = if (filePath.isNotEmpty()) {
        // DateFileNameGenerator names log files by date, so each day's output under filePath goes
        // to its own file.
        FilePrinter
            .Builder(filePath)
            .fileNameGenerator(DateFileNameGenerator())
            .build()
    } else {
        ConsolePrinter()
    }
    // The same shared config is used here and by the formatters in the log extensions below.
    XLog.init(config, androidPrinter, filePrinter)
}

/**
 * Only String receivers get JSON or XML formatting, and isJson wins if both flags are set. Other
 * types go to the logger as they are.
 */
fun Any.logD(tag: String? = null, isJson: Boolean = false, isXml: Boolean = false) {
    val logger = XLog.tag(tag).build()
    if (this is String) {
        if (isJson) {
            // The formatter comes from the shared config, so output matches the init settings.
            logger.d(config.jsonFormatter.format(this))
            return
        } else if (isXml) {
            logger.d(config.xmlFormatter.format(this))
            return
        }
    }
    // Non-string receivers, and strings with neither flag set, reach this plain debug call.
    logger.d(this)
}

/**
 * Same branching as logD at info level: JSON takes precedence over XML, and only String receivers
 * are formatted.
 */
fun Any.logI(tag: String? = null, isJson: Boolean = false, isXml: Boolean = false) {
    val logger = XLog.tag(tag).build()
    if (this is String) {
        if (isJson) {
            logger.i(config.jsonFormatter.format(this))
            return
        } else if (isXml) {
            logger.i(config.xmlFormatter.format(this))
            return
        }
    }
    // Non-strings and unflagged strings are logged as they are.
    logger.i(this)
}

/**
 * The throwable is logged as a separate warning after the message, in every branch.
 */
fun Any.logW(tag: String? = null, t: Throwable? = null, isJson: Boolean = false, isXml: Boolean = false) {
    val logger = XLog.tag(tag).build()
    if (this is String) {
        if (isJson) {
            logger.w(config.jsonFormatter.format(this))
            printThrowableW(t, logger)
            return
        } else if (isXml) {
            logger.w(config.xmlFormatter.format(this))
            printThrowableW(t, logger)
            return
        }
    }
    // The throwable, if any, still follows as its own warning entry.
    logger.w(this)
    printThrowableW(t, logger)
}

/**
 * A null throwable adds nothing.
 */
private fun printThrowableW(e: Throwable?, logger: Logger) {
    if (e != null) {
        logger.w("Throwable:", e)
    }
}

/**
 * This mirrors logW at error level. The throwable follows the message as its own entry.
 */
fun Any.logE(tag: String? = null, t: Throwable? = null, isJson: Boolean = false, isXml: Boolean = false) {
    val logger = XLog.tag(tag).build()
    if (this is String) {
        if (isJson) {
            logger.e(config.jsonFormatter.format(this))
            printThrowableE(t, logger)
            return
        } else if (isXml) {
            logger.e(config.xmlFormatter.format(this))
            printThrowableE(t, logger)
            return
        }
    }
    // Plain path for non-strings and unflagged strings, followed by the throwable entry.
    logger.e(this)
    printThrowableE(t, logger)
}

/**
 * Error-level counterpart of printThrowableW; a null throwable logs nothing.
 */
private fun printThrowableE(e: Throwable?, logger: Logger) {
    if (e != null) {
        logger.e("Throwable:", e)
    }
}
