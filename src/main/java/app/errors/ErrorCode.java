/*
 * Error codes for the bridge, where GENERIC_EXCEPTION is the only constant.
 */
package app.errors;

public enum ErrorCode {
  GENERIC_EXCEPTION
}
