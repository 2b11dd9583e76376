/*
 * Runs the debug filter around a chain that prints "served" and captures standard out. Each call
 * sets the DebugMode init parameter and requests /page.jsp. With "true" or no value, the filter
 * prints a timestamped line before the chain and one with elapsed seconds after it; with "no",
 * only the chain prints.
 */
package com.velvora.web.filters;

import static org.junit.Assert.*;

import com.velvora.TestDB;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class WebFiltersTest {

	private String filter(String sDebugMode) throws Exception {
		RunDebugFilter filter = new RunDebugFilter();
		Function<Object[], Object> parameter = args -> args[0].equals("DebugMode") ? sDebugMode : null;
		filter.init(TestDB.proxy(FilterConfig.class, Map.of("getInitParameter", parameter)));
		HttpServletRequest request = TestDB.proxy(HttpServletRequest.class, Map.of("getRequestURI", "/page.jsp"));
		PrintStream psOut = System.out;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(baos, true));
		try {
			// The response is passed as null, which only works while the filter does not use the
			// response.
			filter.doFilter(request, null, (req, res) -> System.out.println("served"));
		} finally {
			// System.out is restored in finally so that a failing filter does not leave later
			// output redirected.
			System.setOut(psOut);
		}
		return baos.toString();
	}

	@Test
	public void debugFilterLogsEachRequestOnlyWhenOn() throws Exception {
		String sLog = filter("true");
		assertTrue(sLog, sLog.matches("(?s)\\d{4}/\\d\\d/\\d\\d [\\d:]+  :  requestURI = /page.jsp\\R"
				+ "served\\R\\d{4}/\\d\\d/\\d\\d [\\d:]+  :  requestURI = /page.jsp : \\d+\\.\\d+\\R"));
		// A missing DebugMode still logs, so logging is on unless the parameter says otherwise.
		assertTrue(filter(null).contains("requestURI = /page.jsp : "));
		assertEquals("served" + System.lineSeparator(), filter("no"));
	}
}
