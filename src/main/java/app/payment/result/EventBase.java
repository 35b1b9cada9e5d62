/*
 * Empty abstract base extended by BundleEvent.
 */
package app.payment.result;

public abstract class EventBase {
}
