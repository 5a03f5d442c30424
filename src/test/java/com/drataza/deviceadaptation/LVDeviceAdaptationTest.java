/*
 * Checks how LVDeviceAdaptation.getRecommendedMaxBitrate reads an XML score database from a path.
 * The database is written to a temporary file built around the running Build values, so its
 * entries match this device. The SDK-specific device entry should win only when the second
 * argument is true, otherwise the model entry applies, and a bitrate that is not a number should
 * give -1.
 */
package com.drataza.deviceadaptation;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.drataza")
public class LVDeviceAdaptationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sdkSpecificEntryIsUsedOnlyWhenAsked() throws Exception {
		// Default, fallback, device and model each carry a different number, so the asserted value
		// shows which entry was chosen.
		String db = writeDb("<scoredb default=\"900000\" fallback=\"500000\">"
				+ "<device name=\"" + Build.DEVICE + "\" sdk=\"" + Build.VERSION.SDK_INT + "\" bitrate=\"2500000\"/>"
				+ "<model name=\"" + Build.MODEL + "\" bitrate=\"1200000\"/>"
				+ "</scoredb>");
		assertEquals(2500000, LVDeviceAdaptation.getRecommendedMaxBitrate(db, true));
		assertEquals(1200000, LVDeviceAdaptation.getRecommendedMaxBitrate(db, false));
	}

	@Test
	public void malformedDatabaseGivesMinusOne() throws Exception {
		// This database has no default attribute, and its one matching entry's bitrate can't be
		// parsed as a number, so -1 is the only expected result.
		String db = writeDb("<scoredb><model name=\"" + Build.MODEL + "\" bitrate=\"fast\"/></scoredb>");
		assertEquals(-1, LVDeviceAdaptation.getRecommendedMaxBitrate(db, false));
	}

	private String writeDb(String xml) throws Exception {
		// newFile throws if the name already exists in the folder, so a test may call writeDb only
		// once.
		File file = folder.newFile("scoredb.xml");
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}
}
