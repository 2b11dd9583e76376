package com.velvora.web.filters;

import static org.junit.Assert.*;

import com.velvora.TestDB;
import com.velvora.web.ASRuntimeContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.sql.DataSource;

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
			filter.doFilter(request, null, (req, res) -> System.out.println("served"));
		} finally {
			System.setOut(psOut);
		}
		return baos.toString();
	}

	@Test
	public void debugFilterLogsEachRequestOnlyWhenOn() throws Exception {
		String sLog = filter("true");
		assertTrue(sLog, sLog.matches("(?s)\\d{4}/\\d\\d/\\d\\d [\\d:]+  :  requestURI = /page.jsp\\R"
				+ "served\\R\\d{4}/\\d\\d/\\d\\d [\\d:]+  :  requestURI = /page.jsp : \\d+\\.\\d+\\R"));
		assertTrue(filter(null).contains("requestURI = /page.jsp : "));
		assertEquals("served" + System.lineSeparator(), filter("no"));
	}

	@Test
	public void sessionListenerPutsTheRuntimeContextIntoNewSessions() throws Exception {
		TestDB.settings("DBChange=0\nPostChange=1\nCurFileSaveMode=Disk\n");
		Map<String, Object> mAttributes = new HashMap<String, Object>();
		Function<Object[], Object> setAttribute = args -> mAttributes.put((String) args[0], args[1]);
		new SessionListener().sessionCreated(new HttpSessionEvent(TestDB.proxy(HttpSession.class, Map.of("setAttribute", setAttribute))));
		ASRuntimeContext CurARC = (ASRuntimeContext) mAttributes.get("CurARC");
		assertEquals("0", CurARC.getParameter("DBChange"));
		assertEquals("1", CurARC.getParameter("PostChange"));
		assertEquals("Disk", CurARC.getParameter("CurFileSaveMode"));
		((DataSource) CurARC.getAttribute("ds")).getConnection().close();
	}
}
