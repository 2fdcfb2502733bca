/*
 * Checks the log4j wrapper Logger. Each line carries the logger's name, a trace id and the calling
 * method, and a trace id can be built from a prefix. start and end log the call's elapsed time.
 * MyDailyRollingFileAppender writes only events at its threshold level. A WriterAppender on the
 * root logger captures the text for the first three tests.
 */
package com.dalrira.dazen.uac.utils.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final StringWriter out = new StringWriter();
	/**
	 * "%c %m%n" prints only the category and the message, so the trace id and call details seen in
	 * the output come from the wrapper's message text.
	 */
	private final WriterAppender appender = new WriterAppender(new PatternLayout("%c %m%n"), out);

	@Before
	public void attach() {
		org.apache.log4j.Logger.getRootLogger().addAppender(appender);
		// INFO on the root logger keeps debug lines out of the captured text.
		org.apache.log4j.Logger.getRootLogger().setLevel(Level.INFO);
	}

	@After
	public void detach() {
		// Removing the appender keeps one test's output out of the next.
		org.apache.log4j.Logger.getRootLogger().removeAppender(appender);
	}

	@Test
	public void logsUnderItsOwnNameWithTraceIdAndCaller() {
		Logger alpha = Logger.getLogger("alpha");
		Logger beta = Logger.getLogger("beta");
		// The id is set on alpha only, yet beta's line carries it too, so it is not held per
		// logger instance.
		alpha.setTraceId("trace-1");
		alpha.info("from alpha");
		beta.error("from beta");
		String[] lines = out.toString().split("\n");
		assertTrue(lines[0], lines[0].startsWith("alpha TraceId[trace-1] StackInfo["));
		assertTrue(lines[0], lines[0].contains(LoggerTest.class.getName() + ".logsUnderItsOwnNameWithTraceIdAndCaller:"));
		assertTrue(lines[0], lines[0].endsWith("] - from alpha"));
		assertTrue(lines[1], lines[1].startsWith("beta TraceId[trace-1] "));
	}

	@Test
	public void traceIdPrefixReplacesEarlierId() {
		Logger logger = Logger.getLogger("prefix");
		logger.info("first");
		logger.setTraceId_prex("req1");
		// The id is expected to be the prefix, "#", digits, "$" and the current thread's name.
		assertTrue(logger.getTraceId(), logger.getTraceId().matches("req1#\\d+\\$" + Thread.currentThread().getName()));
		// A second prefix replaces the first rather than adding to it.
		logger.setTraceId_prex("req2");
		logger.info("second");
		assertTrue(out.toString(), out.toString().contains("TraceId[req2#"));
	}

	@Test
	public void startAndEndLogTheElapsedCall() {
		Logger logger = Logger.getLogger("timing");
		logger.start("a=1");
		logger.end("ok");
		String text = out.toString();
		assertTrue(text, text.contains("[startCall] - [Args:a=1]"));
		assertTrue(text, text.matches("(?s).*\\[endCall\\] - \\[scope:\\d+ms\\] - \\[Result:ok\\].*"));
	}

	@Test
	public void dailyAppenderWritesOnlyItsOwnLevel() throws Exception {
		File file = new File(tmp.getRoot(), "info.log");
		MyDailyRollingFileAppender daily = new MyDailyRollingFileAppender();
		daily.setFile(file.getPath());
		daily.setLayout(new PatternLayout("%p %m%n"));
		daily.setThreshold(Level.INFO);
		daily.activateOptions();
		org.apache.log4j.Logger target = org.apache.log4j.Logger.getLogger("daily");
		// ALL on this logger lets every event reach the appender, so the file shows only what the
		// appender itself keeps. Debug is below INFO, and error, though above it, is expected to
		// be left out too.
		target.setLevel(Level.ALL);
		target.addAppender(daily);
		try {
			Logger logger = Logger.getLogger("daily");
			logger.debug("quiet");
			logger.info("kept");
			logger.error("dropped");
		} finally {
			target.removeAppender(daily);
			daily.close();
		}
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// A single line means only the INFO event was written.
		assertEquals(1, text.split("\n").length);
		assertTrue(text, text.startsWith("INFO ") && text.contains("kept"));
	}
}
