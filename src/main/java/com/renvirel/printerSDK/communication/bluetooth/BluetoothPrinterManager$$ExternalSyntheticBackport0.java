/*
 * Declares an empty final class with no fields or methods.
 */
package com.renvirel.printerSDK.communication.bluetooth;

public final class BluetoothPrinterManager$$ExternalSyntheticBackport0 {
}
