/*
 * Reads the web application's settings file at construction and publishes that object as a static
 * instance. It also keeps a class-wide cache of named configuration sets. getSysConfig returns a
 * cached set, or picks one of five loaders by name; each loader stores its result back through
 * setSysConfig, so later calls hit the cache. Both cache methods lock on the class, so two threads
 * cannot load the same set at once.
 */
package com.velvora.config;

import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.config.loader.ASCodeDefinitionLoader;
import com.velvora.config.loader.ASCompDefinitionLoader;
import com.velvora.config.loader.ASFuncDefinitionLoader;
import com.velvora.config.loader.ASPrefDefinitionLoader;
import com.velvora.config.loader.ASRoleDefinitionLoader;
import com.velvora.config.loader.IConfigLoader;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * 系统配置：读取Web根目录下的设置文件WEB-INF/configure.properties，并缓存系统配置集
 *
 */
public class ASConfigure {
	/**
	 * 设置文件在Web根目录下的位置
	 */
	public static final String CONFIG_FILE = "WEB-INF/configure.properties";

	/**
	 * Maps a set name to its ASValuePool and is shared by all callers; this class only adds
	 * entries.
	 */
	private static HashMap hmSysConfig = new HashMap();

	private static ASConfigure instance = null;

	private Properties pConfigure = new Properties();

	/**
	 * @param sContentRoot Web根目录，以路径分隔符结尾
	 */
	public ASConfigure(String sContentRoot) throws Exception {
		// The root is joined to the relative path with no separator added, so a root without a
		// trailing separator points at the wrong file.
		FileInputStream in = new FileInputStream(sContentRoot + CONFIG_FILE);
		try {
			pConfigure.load(in);
		} finally {
			in.close();
		}
		// Published only after the file has loaded; if reading fails, the previous instance, or
		// null, stays in place.
		instance = this;
	}

	/**
	 * 应用启动时(InitDataServlet)读入的设置，尚未读入时为null
	 */
	public static ASConfigure getInstance() {
		return instance;
	}

	public String getConfigure(String sKey) {
		return pConfigure.getProperty(sKey);
	}

	/**
	 * 设置ContextFactory、ProviderUrl、DataSource所指的数据源
	 */
	public DataSource getDataSource() throws Exception {
		return ConnectionManager.getDataSource(getConfigure("ContextFactory"), getConfigure("ProviderUrl"), getConfigure("DataSource"));
	}

	public static synchronized void setSysConfig(String sName, ASValuePool vpConfig) {
		hmSysConfig.put(sName, vpConfig);
	}

	/**
	 * 取缓存的配置集，尚未加载时通过其加载器从数据库加载：ASCodeSet、ASCompSet、ASFuncSet、ASRoleSet、ASPrefSet
	 */
	public static synchronized ASValuePool getSysConfig(String sName, Transaction Sqlca) throws Exception {
		ASValuePool vpConfig = (ASValuePool) hmSysConfig.get(sName);
		if (vpConfig != null) return vpConfig;
		IConfigLoader loader;
		// Any name other than these five throws before a loader runs.
		if (sName.equals("ASCodeSet")) loader = new ASCodeDefinitionLoader();
		else if (sName.equals("ASCompSet")) loader = new ASCompDefinitionLoader();
		else if (sName.equals("ASFuncSet")) loader = new ASFuncDefinitionLoader();
		else if (sName.equals("ASRoleSet")) loader = new ASRoleDefinitionLoader();
		else if (sName.equals("ASPrefSet")) loader = new ASPrefDefinitionLoader();
		else throw new Exception("ASConfigure:未知的配置集[" + sName + "]");
		// The loader caches its own result through setSysConfig, which takes this class lock again
		// on the same thread.
		return loader.loadConfig(Sqlca);
	}
}
