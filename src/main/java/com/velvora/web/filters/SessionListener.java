package com.velvora.web.filters;

import com.velvora.config.ASConfigure;
import com.velvora.web.ASRuntimeContext;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * <p>Description: puts the runtime context CurARC (ds, DBChange, PostChange, CurFileSaveMode) into each new session,
 * from the settings that the web application read at start</p>
 */
public class SessionListener implements HttpSessionListener {

	/**
	 * Each new session gets its own context object. If setup fails, the message is printed and the
	 * session has no CurARC attribute.
	 */
	public void sessionCreated(HttpSessionEvent se) {
		try {
			ASConfigure asc = ASConfigure.getInstance();
			ASRuntimeContext CurARC = new ASRuntimeContext();
			CurARC.setAttribute("ds", asc.getDataSource());
			CurARC.setAttribute("DBChange", asc.getConfigure("DBChange"));
			CurARC.setAttribute("PostChange", asc.getConfigure("PostChange"));
			CurARC.setAttribute("CurFileSaveMode", asc.getConfigure("CurFileSaveMode"));
			se.getSession().setAttribute("CurARC", CurARC);
		}
		catch(Exception e) {
			System.out.println("SessionListener:sessionCreated():"+e.getMessage());
		}
	}

	/**
	 * The session holds nothing that needs releasing.
	 */
	public void sessionDestroyed(HttpSessionEvent se) {
	}
}
