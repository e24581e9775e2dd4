package com.solvifen.swiss.sdk.device;

/**
 * The device the SDK drives: the controller over the default transport.
 */
public class DefaultSwissDevice extends DeviceCommandController {
}
