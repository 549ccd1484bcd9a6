/*
 * Starts the example web app on a free port of an embedded Tomcat, adds src/test/pages under
 * /test, and checks its pages over real HTTP requests. The helpers open connections, read bodies
 * and check WAV responses against hello's format and an expected frame count summed from the
 * source files. One server is shared by all tests: it is started once before them and stopped and
 * destroyed after them.
 */
package com.cj.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs the tags in the example web app, and in the test pages under /test.
public class ConcatenateTagTest {
	/**
	 * Set only in start, so every helper relies on start having run first.
	 */
	private static Tomcat tomcat;
	private static File hello = new File("example/hello.wav").getAbsoluteFile();
	private static File world = new File("example/world.wav").getAbsoluteFile();

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, and get reads the real port back from the
		// connector.
		tomcat = ExampleServer.start(0);
		tomcat.addWebapp("/test", new File("src/test/pages").getAbsolutePath());
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	private static HttpURLConnection get(String path) throws Exception {
		int port = tomcat.getConnector().getLocalPort();
		return (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
	}

	private static String text(HttpURLConnection connection) throws Exception {
		// For status 400 and up the body is on the error stream, since getInputStream throws for
		// those codes.
		Scanner scanner = new Scanner(connection.getResponseCode() < 400
			? connection.getInputStream() : connection.getErrorStream(), "UTF-8");
		// The start-of-input delimiter makes next return the whole body as one token.
		return scanner.useDelimiter("\\A").next();
	}

	private static String param(File file) throws Exception {
		// Encoded so that the path's separators survive as one query value.
		return URLEncoder.encode(file.getPath(), "UTF-8");
	}

	private static long frames(File file) throws Exception {
		return AudioSystem.getAudioFileFormat(file).getFrameLength();
	}

	// reads the response as a WAV of hello's format with the given number of frames
	private static void assertWav(long frames, HttpURLConnection connection) throws Exception {
		assertEquals(200, connection.getResponseCode());
		// Buffered because AudioSystem needs mark and reset on a raw stream to detect its file
		// type.
		AudioInputStream stream = AudioSystem.getAudioInputStream(
			new BufferedInputStream(connection.getInputStream()));
		assertTrue(AudioSystem.getAudioFileFormat(hello).getFormat().matches(stream.getFormat()));
		assertEquals(frames, stream.getFrameLength());
	}

	// how many files of the example web app this process holds open
	private static int openExampleFiles() throws Exception {
		int open = 0;
		File[] fds = new File("/proc/self/fd").listFiles();
		for (int i = 0; i < fds.length; i++) {
			// Each entry links to an open file, and the canonical path resolves that link, so a
			// file counts only if it sits in hello's directory.
			if (fds[i].getCanonicalPath().startsWith(hello.getCanonicalFile().getParent())) {
				open++;
			}
		}
		return open;
	}

	@Test
	public void streamsJoinedFilesToResponse() throws Exception {
		// The expected length is the sum, so 1000 frames of hello and 1500 of world give 2500.
		assertWav(frames(hello) + frames(world), get("/?file=hello.wav&file=world.wav"));
	}

	@Test
	public void writesTargetAndPageGoesOn() throws Exception {
		File target = File.createTempFile("saved", ".wav");
		target.deleteOnExit();
		String page = text(get("/save.jsp?file=world.wav&target=" + param(target)));
		assertTrue(page, page.contains("Saved " + target.getPath()));
		// The target must hold hello's frames plus world's, though the query names only world.
		assertEquals(frames(hello) + frames(world), frames(target));
		assertEquals(0, openExampleFiles());
	}

	@Test
	public void readsEverySourceTypeThenNestedFiles() throws Exception {
		for (int type = 0; type < 5; type++) {
			// Each of the five source types gets hello, world and a nested world, so it expects
			// hello plus twice world.
			assertWav(frames(hello) + 2 * frames(world), get("/test/sources.jsp?type=" + type
				+ "&file=" + param(hello) + "&file=" + param(world) + "&nested=" + param(world)));
		}
	}

	@Test
	public void failsPageOnErrors() throws Exception {
		String[][] cases = {
			{"/?file=hello.wav&file=other.wav", "Invalid format for other.wav"},
			{"/?file=nope.wav", "Could not get audio file nope.wav"},
			{"/test/outside.jsp", "Could not find ancestor Concatenate"}};
		for (int i = 0; i < cases.length; i++) {
			HttpURLConnection connection = get(cases[i][0]);
			// Each case must fail with status 500 and name its cause in the body.
			assertEquals(500, connection.getResponseCode());
			String page = text(connection);
			assertTrue(page, page.contains(cases[i][1]));
		}
	}
}
