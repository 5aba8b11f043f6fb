/*
 * Tests CommonUtils' version comparison and its extraction of one named zip entry, with the zip
 * built in a JUnit temporary folder.
 */
package com.meldeza.android.welink.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void versionCompareReadsPrefixedVersions() {
		// True is expected only when the second version is higher: 1.2.4 beats 1.2.3 once the
		// first argument's text prefix is passed over, 1.9.9 is below 2.0, and equal versions give
		// false.
		assertTrue(CommonUtils.isNewerVersion("WeLink_V1.2.3", "1.2.4"));
		assertFalse(CommonUtils.isNewerVersion("v2.0", "1.9.9"));
		assertFalse(CommonUtils.isNewerVersion("1.2.3", "1.2.3"));
	}

	@Test
	public void extractZipEntryWritesOnlyTheNamedEntry() throws Exception {
		File zip = tmp.newFile("data.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// Two entries are written so the test can show that only the named one is extracted; close
		// finishes the zip, which must happen before it is read.
		out.putNextEntry(new ZipEntry("a/res.dat"));
		out.write("payload".getBytes("UTF-8"));
		out.putNextEntry(new ZipEntry("other.txt"));
		out.write("x".getBytes("UTF-8"));
		out.close();
		File dir = tmp.newFolder("out");

		assertTrue(CommonUtils.extractZipEntry(zip, dir.getPath(), "a/res.dat"));
		assertArrayEquals("payload".getBytes("UTF-8"), Files.readAllBytes(new File(dir, "a/res.dat").toPath()));
		assertFalse(new File(dir, "other.txt").exists());
		// a second run keeps the file whose CRC matches
		assertTrue(CommonUtils.extractZipEntry(zip, dir.getPath(), "a/res.dat"));
	}
}
