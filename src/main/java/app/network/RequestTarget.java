/*
 * Marker interface with no members; NetworkCalls.request casts it to ApiManager.
 */
package app.network;

public interface RequestTarget {

}
