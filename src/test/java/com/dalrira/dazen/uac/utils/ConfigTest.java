/*
 * Checks that Config reads a properties file into typed values and picks up a change to the file
 * on disk. The test writes a file and reads a string, an int, a boolean and a default. It then
 * rewrites the file with fewer keys and expects both the new value and the missing key to show.
 */
package com.dalrira.dazen.uac.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTypedValuesAndRereadsAChangedFile() throws Exception {
		File file = tmp.newFile("app.properties");
		Files.write(file.toPath(), "name=alpha\nport=8080\nneg=-1\nflag=on\n".getBytes(StandardCharsets.UTF_8));
		Config config = Config.getInstance(file.getPath());

		assertEquals("alpha", config.getString("name"));
		assertEquals(8080, config.getInt("port", 0));
		// The stored value is -1, yet the default 7 comes back, so a negative number is not
		// returned as read.
		assertEquals(7, config.getInt("neg", 7));
		assertTrue(config.getBoolean("flag", false));
		assertEquals("none", config.getString("missing", "none"));

		Files.write(file.toPath(), "name=beta\n".getBytes(StandardCharsets.UTF_8));
		// Moving the modified time 2 seconds ahead lets the change show even where the file system
		// keeps times coarsely.
		file.setLastModified(file.lastModified() + 2000);
		assertEquals("beta", config.getString("name"));
		assertNull(config.getString("port"));
	}
}
