package com.cyletra.main;

/**
 * Starts the application and ends the JVM once its Close button has been clicked.
 */
public class CrossRefApp {

	public static void main(String[] args) throws InterruptedException {
		CrossRefAppFrame frame = new CrossRefAppFrame();
		while (frame.isAppRunning()) {
			Thread.sleep(200);
		}
		System.exit(0);
	}
}
