package com.galleza.soulmatch

/*
 * Log-message helpers: each prefixes the message with the current thread and the source position
 * (File.kt:line) of the code that logs it, e.g. "[main] (HomeActivity.kt:42) onCreate()".
 * The names differ only because callers use different ones.
 */

private const val FILE = "LogText.kt"

private fun decorate(msg: String?): String {
    val caller = Throwable().stackTrace.firstOrNull { it.fileName != FILE }
    val where = caller?.let { " (${it.fileName}:${it.lineNumber})" } ?: ""
    return "[${Thread.currentThread().name}]$where $msg"
}

fun formatLog(msg: String?): String = decorate(msg)

@JvmName("formatLogExt")
fun String.formatLog(): String = decorate(this)

fun formatMessage(msg: String?): String = decorate(msg)

fun formatLogMessage(msg: String?): String = decorate(msg)

fun toLogMessage(msg: String?): String = decorate(msg)

@JvmName("toLogMessageExt")
fun String.toLogMessage(): String = decorate(this)

fun withTag(msg: String?): String = decorate(msg)

@JvmName("withTagExt")
fun String.withTag(): String = decorate(this)

fun String.toLogString(): String = decorate(this)

val String.debugTag: String
    get() = decorate(this)

fun buildMessage(msg: String?): String = decorate(msg)

fun buildLogMessage(msg: String?): String = decorate(msg)

fun globalLog(msg: String?): String = decorate(msg)

fun debugLog(msg: String?): String = decorate(msg)

fun wrapLog(msg: String?): String = decorate(msg)

fun logMessage(msg: String?): String = decorate(msg)

fun tagged(msg: String?): String = decorate(msg)

fun toLogText(msg: String?): String = decorate(msg)
