/*
 * Stateless action with one shared instance, so there is no need to create new ones.
 */
package app.payment.result;

public final class EmptyEvent extends ActionBase {
  public static final EmptyEvent INSTANCE = new EmptyEvent();
}
