/*
 * Checks that DebugTrace.logMessage writes to camerafi_log.txt only at log level 3 or more,
 * prefixing each line with "[app]" and the tag. It also checks that a message is formatted only
 * when arguments are given, so "100% sure" stays as written while "%d%% done" with 5 becomes "5%
 * done".
 */
package com.dradalia.camerafi;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TextLogTest {
	@After public void tearDown() {
		TextLog.enabled = TextLog.outputEnabled = false;
		TextLog.logLevel = 0;
	}

	@Test public void percentWithoutArgumentsIsWrittenAsIsFromLevel3() throws Exception {
		TextLog.init(RuntimeEnvironment.getApplication());
		TextLog.enabled = TextLog.outputEnabled = true;
		TextLog.logLevel = 2;
		DebugTrace.logMessage("m", "below level");
		TextLog.logLevel = 3;
		DebugTrace.logMessage("m", "100% sure");
		DebugTrace.logMessage("m", "%d%% done", 5);
		File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "camerafi_log.txt");
		assertEquals("[app] m 100% sure\n[app] m 5% done\n", new String(Files.readAllBytes(log.toPath())));
	}
}
