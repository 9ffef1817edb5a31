package com.drameza.christian667.autoupdater;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AutoUpdaterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The command replaces a file already at the name with the identifier and one version byte.
	 */
	@Test
	public void commandWritesTheVersionFile() throws Exception {
		File file = folder.newFile("version");
		Files.write(file.toPath(), "an older and longer file".getBytes());
		AutoUpdater.main(new String[] { file.getPath(), "3" });
		assertArrayEquals("AutoUpdater\3".getBytes(), Files.readAllBytes(file.toPath()));
	}
}
