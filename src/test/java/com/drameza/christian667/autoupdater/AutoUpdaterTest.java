/*
 * Tests AutoUpdater by packing its compiled classes, with UpdateAble, into a temporary jar and
 * calling update reflectively from that jar, so a real update overwrites that file. The update
 * helper sets the jar, built, served and notified fields that the assertions then read; newJar
 * redirects the download. versionFile writes version files through AutoUpdater.main, so the tests
 * also check that command's output.
 */
package com.drameza.christian667.autoupdater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class AutoUpdaterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File jar;
	/**
	 * Bytes of the jar before update runs, so tests can check that a refused or failed update left
	 * it unchanged.
	 */
	private byte[] built;
	private File served;
	/**
	 * Set by the proxy when update calls any UpdateAble method.
	 */
	private boolean notified;
	/**
	 * When null, update downloads the local new.jar; only the broken-download test sets a server
	 * URL.
	 */
	private String newJar;

	@Test
	public void commandWritesTheVersionFile() throws Exception {
		File file = folder.newFile("version");
		// The existing text is longer than the expected output, so the assertion also proves the
		// command truncates the file.
		Files.write(file.toPath(), "an older and longer file".getBytes());
		AutoUpdater.main(new String[] { file.getPath(), "3" });
		assertArrayEquals("AutoUpdater\3".getBytes(), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void updateDownloadsANewerVersionOverItsJar() throws Exception {
		assertTrue(update(versionFile("2"), 1));
		assertTrue(notified);
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(jar.toPath()));
	}

	@Test
	public void updateLeavesTheSameVersionAlone() throws Exception {
		assertFalse(update(versionFile("1"), 1));
		assertFalse(notified);
		assertArrayEquals(built, Files.readAllBytes(jar.toPath()));
	}

	@Test
	public void updateRefusesAFileWithoutTheIdentifier() throws Exception {
		File file = folder.newFile("version");
		// A different identifier precedes version 2, so a newer number alone must not trigger an
		// update.
		Files.write(file.toPath(), "NotAnUpdate\2".getBytes());
		assertFalse(update(file, 1));
		assertFalse(notified);
	}

	@Test
	public void updateKeepsItsJarWhenTheDownloadBreaksOff() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Announces 99 bytes, writes one and closes, so the download ends early.
			exchange.sendResponseHeaders(200, 99);
			exchange.getResponseBody().write(1);
			exchange.close();
		});
		server.start();
		newJar = "http://127.0.0.1:" + server.getAddress().getPort();
		assertFalse(update(versionFile("2"), 1));
		server.stop(0);
		assertArrayEquals(built, Files.readAllBytes(jar.toPath()));
	}

	private File versionFile(String version) throws Exception {
		File file = new File(folder.getRoot(), "version");
		AutoUpdater.main(new String[] { file.getPath(), version });
		return file;
	}

	/**
	 * Puts the built classes into a jar, loads AutoUpdater from it alone and calls update
	 * with the given version file and newJar, or else a new jar file.
	 */
	private boolean update(File versionFile, int version) throws Exception {
		jar = folder.newFile("app.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for (Class<?> type : new Class<?>[] { AutoUpdater.class, UpdateAble.class }) {
				String name = type.getName().replace('.', '/') + ".class";
				out.putNextEntry(new JarEntry(name));
				out.write(Files.readAllBytes(Paths.get(type.getResource("/" + name).toURI())));
			}
		}
		built = Files.readAllBytes(jar.toPath());
		served = folder.newFile("new.jar");
		Files.write(served.toPath(), "the new jar".getBytes());
		// With a null parent, both classes come only from the jar, not from the test classpath.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null)) {
			Class<?> updateAble = loader.loadClass(UpdateAble.class.getName());
			// UpdateAble from this loader is a different type from the test's, so a proxy stands
			// in for an implementation.
			Object toUpdate = Proxy.newProxyInstance(loader, new Class<?>[] { updateAble }, (proxy, method, args) -> {
				notified = true;
				return null;
			});
			return (Boolean) loader.loadClass(AutoUpdater.class.getName())
					.getMethod("update", updateAble, String.class, String.class, int.class)
					.invoke(null, toUpdate, versionFile.toURI().toString(), newJar == null ? served.toURI().toString() : newJar, version);
		}
	}
}
