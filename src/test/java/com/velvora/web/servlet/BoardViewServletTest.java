/*
 * Serves attachment requests through proxies of the session, context, config, request and
 * response. setUp commits one attachment row whose content is "hello" and writes "disk!" to an
 * upload file under a temporary web root. request() sets the save mode, creates the session
 * through SessionListener, initialises the servlet and serves one request. It returns the body
 * bytes and gathers the headers, content type and error status in mHeaders.
 */
package com.velvora.web.servlet;

import static org.junit.Assert.*;

import com.velvora.DBTest;
import com.velvora.TestDB;
import com.velvora.web.filters.SessionListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Calls the servlet as the container does, with the CurARC that SessionListener puts into the session from the test
 * settings, and a web root in a temporary folder.
 */
public class BoardViewServletTest extends DBTest {
	private Path pRoot;
	/**
	 * Filled by the response proxy; each test makes only one request, so the values come from that
	 * request.
	 */
	private Map<String, Object> mHeaders = new HashMap<String, Object>();
	private ByteArrayOutputStream baosBody = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		TestDB.exec(Sqlca, "insert into DOC_ATTACHMENT values('20240102000009','1','text/plain',5,'c:\\\\up\\\\b.txt','hello')");
		Sqlca.conn.commit();
		pRoot = Files.createTempDirectory("webroot");
		// The folder is year/month/day from the DocNo's first eight digits (20240102 gives
		// 2024/01/02), and the file is named DocNo_AttachmentNo_b.txt.
		Path pFile = pRoot.resolve("WEB-INF/Upload/2024/01/02/20240102000009_1_b.txt");
		Files.createDirectories(pFile.getParent());
		Files.write(pFile, "disk!".getBytes());
	}

	@After
	public void tearDown() throws Exception {
		Sqlca.executeSQL("delete from DOC_ATTACHMENT where DocNo='20240102000009'");
		Sqlca.conn.commit();
	}

	private String request(String sMode, String sSqlString) throws Exception {
		// The settings are replaced on each call, so the save mode applies to the session and
		// servlet built below.
		TestDB.settings("DBChange=0\nPostChange=0\nCurFileSaveMode=" + sMode + "\n");
		Map<String, Object> mAttributes = new HashMap<String, Object>();
		Function<Object[], Object> setAttribute = args -> mAttributes.put((String) args[0], args[1]);
		Function<Object[], Object> getAttribute = args -> mAttributes.get(args[0]);
		HttpSession session = TestDB.proxy(HttpSession.class, Map.of("setAttribute", setAttribute, "getAttribute", getAttribute,
				"getAttributeNames", Collections.emptyEnumeration()));
		new SessionListener().sessionCreated(new HttpSessionEvent(session));
		Function<Object[], Object> resource = args -> {
			try {
				// Paths are joined by plain concatenation, so a resource path starting with "/"
				// resolves inside the temporary root; a file that does not exist gives null.
				return new FileInputStream(pRoot + (String) args[0]);
			} catch (Exception e) {
				return null;
			}
		};
		ServletContext context = TestDB.proxy(ServletContext.class, Map.of("getResourceAsStream", resource));
		BoardViewServlet servlet = new BoardViewServlet();
		servlet.init(TestDB.proxy(ServletConfig.class, Map.of("getServletContext", context,
				"getInitParameterNames", Collections.emptyEnumeration())));
		// Every parameter name returns this one string, shaped as action@DocNo@AttachmentNo.
		Function<Object[], Object> parameter = args -> sSqlString;
		HttpServletRequest request = TestDB.proxy(HttpServletRequest.class, Map.of("getSession", session, "getParameter", parameter));
		ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) { baosBody.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener listener) { }
		};
		Function<Object[], Object> header = args -> mHeaders.put((String) args[0], args[1]);
		Function<Object[], Object> contentType = args -> mHeaders.put("Content-Type", args[0]);
		// Only sendError's status code is recorded, under the key Status.
		Function<Object[], Object> error = args -> mHeaders.put("Status", args[0]);
		servlet.service(request, TestDB.proxy(HttpServletResponse.class, Map.of("getOutputStream", out, "setHeader", header,
				"setContentType", contentType, "sendError", error)));
		return baosBody.toString();
	}

	@Test
	public void sendsTheStoredBytesInTableMode() throws Exception {
		assertEquals("hello", request("Table", "view@20240102000009@1"));
		assertEquals("text/plain;charset=GBK", mHeaders.get("Content-Type"));
		// The view action sends no "attachment;" prefix, which download adds.
		assertEquals("filename=b.txt;", mHeaders.get("Content-Disposition"));
	}

	@Test
	public void sendsTheUploadedFileInDiskMode() throws Exception {
		assertEquals("disk!", request("Disk", "download@20240102000009@1"));
		assertEquals("attachment;filename=b.txt;", mHeaders.get("Content-Disposition"));
	}

	@Test
	public void answersNoAttachmentWithoutARow() throws Exception {
		// An unknown DocNo gives this text rather than an error status.
		assertEquals("No Attachment !\r\n", request("Table", "view@none@1"));
	}

	@Test
	public void runsNoStatementFromTheRequestAndAnswersAnError() throws Exception {
		// When the second part is a SQL statement, the body stays empty and the status is 500.
		assertEquals("", request("Table", "view@select DocNo,AttachmentNo,ContentType,ContentLength,FileName,DocContent from DOC_ATTACHMENT"));
		assertEquals(500, mHeaders.get("Status"));
	}
}
