package com.dalrator.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app from its launcher against the server stand-in, does the taps
 * given in -Dtaps (steps separated by ";", "@id=text" types into a field, "#id" taps the view
 * R.id.id, as a picture with no text), then prints the visible texts, the latest toast and the
 * requests the stand-in answered, and saves a screenshot as target/screens/start.png.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		AppDriver d = AppDriver.start();
		// No taps give one empty step, which prints the start screen once.
		String taps = System.getProperty("taps", "");
		for (String step : taps.split(";")) {
			step = step.trim();
			if (step.startsWith("@") && step.contains("=")) {
				// The text is all after the first '=' and may hold more '='; an '@' step without
				// '=' is tapped as text.
				d.type(step.substring(1, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
			} else if (step.startsWith("#")) {
				d.tapId(step.substring(1));
			} else if (!step.isEmpty()) {
				d.tap(step);
			}
			// The class of the screen a tap now reaches, tab screen included.
			System.out.println("== " + (step.isEmpty() ? "start" : step) + " -> " + d.current().getClass().getSimpleName());
		}
		System.out.println("== screen texts");
		for (String t : d.texts()) {
			System.out.println("  " + t);
		}
		System.out.println("== toast: " + d.toast());
		System.out.println("== started outside the app: " + d.started());
		System.out.println("== requests");
		for (String r : d.requests()) {
			System.out.println("  " + r);
		}
		// The class's native graphics mode is what lets views draw into the picture.
		System.out.println("== screenshot: " + d.screenshot("start"));
	}
}
