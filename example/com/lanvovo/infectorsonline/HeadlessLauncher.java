package com.lanvovo.infectorsonline;

import java.io.File;

import standin.device.Device;

/**
 * Runs the game on this machine: the device stand-in plays the phone (1080x1920, no ads, no store).
 * Assets come from the class path (src/main/assets); preferences live in ~/.infectors-headless.
 * The server address is the system property infectors.server, e.g. -Dinfectors.server=http://127.0.0.1:5000
 */
public class HeadlessLauncher {
	public static void main(String[] args) throws Exception {
		Device device = Device.start(new InfectorsOnline(null), 1080, 1920, new File(System.getProperty("user.home"), ".infectors-headless"));
		// The game's frames run on the device's thread until the app exits or fails (its thread prints
		// the exception); the socket's threads would keep the JVM alive.
		System.exit(device.join() == null ? 0 : 1);
	}
}
