/*
 * Starts the program by building the stopwatch window.
 */
package com.galtavik.lightstopwatch;

public class Main {

	public static void main(String[] args) {
		
		new LightStopWatch();
		
	}

}
