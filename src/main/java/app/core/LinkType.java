/*
 * Four link kinds; no value or behaviour is attached to any constant.
 */
package app.core;

public enum LinkType {
  ACCOUNT,
  PPE_DIRECT,
  UPI_DIRECT,
  ONE_CLICK_PAY
}
