package com.priroria;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * The start, not a test: the launcher activity on a device that is online, left until its
 * background work is done, then what the screen shows, one text a line.
 */
public class StartApp extends AppRun {

	@Test
	public void start() throws Exception {
		online(true);
		Activity screen = launch();
		for (Intent next; (next = settle()) != null; ) {
			screen = start(next);
		}
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String text : texts(screen)) {
			System.out.println(text);
		}
	}

	private Intent settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			idle();
			Thread.sleep(20);
		}
		return nextIntent();
	}
}
