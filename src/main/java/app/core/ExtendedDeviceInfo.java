/*
 * Inherits all device-info behaviour unchanged and adds no members of its own.
 */
package app.core;

public final class ExtendedDeviceInfo extends DeviceInfoInitializer {

}
