/*
 * Holds the Bluetooth UUIDs shared across the app as static fields: a service and characteristic
 * pair used for sending, and a service, characteristic and descriptor used for reading.
 */
package com.solralio.thermometer;

import java.util.UUID;

//蓝牙相关属性
public class GattAttributes {
	/**
	 * These fields are public static but not final, so any code can reassign them, and the change
	 * is seen by every user of this class.
	 */
	public static UUID SEND_SERVICE = UUID
			.fromString("00001802-0000-1000-8000-00805f9b34fb");
	public static UUID SEND_CHARACTERSTIC = UUID
			.fromString("00002a06-0000-1000-8000-00805f9b34fb");


	public static UUID READ_SERVICE = UUID
			.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	public static UUID READ_CHARACTERSTIC = UUID
			.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	public static UUID READ_DESCRIPTOR = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
