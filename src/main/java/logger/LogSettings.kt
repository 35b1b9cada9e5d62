/*
 * Holds one flag, enabled, fixed at construction.
 */
package logger

class LogSettings(val enabled: Boolean)
