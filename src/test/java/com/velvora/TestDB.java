package com.velvora;

import com.mysql.cj.jdbc.MysqlDataSource;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.config.ASConfigure;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Map;
import java.util.function.Function;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Opens a transaction on the local als6 database that db/start loads; tests roll it back.
 */
public class TestDB {
	public static Transaction open() throws Exception {
		return ConnectionManager.getTransaction("jdbc:mysql://localhost:3306/als6", "com.mysql.cj.jdbc.Driver", "root", "");
	}

	public static DataSource dataSource() {
		MysqlDataSource ds = new MysqlDataSource();
		ds.setUrl("jdbc:mysql://localhost:3306/als6");
		ds.setUser("root");
		return ds;
	}

	/**
	 * Builds the web application's settings in a temporary web root, which it returns: the DataSource jdbc/test in an
	 * in-memory JNDI context, and the given lines.
	 */
	public static Path settings(String sLines) throws Exception {
		Path pRoot = Files.createTempDirectory("webroot");
		Files.createDirectories(pRoot.resolve("WEB-INF"));
		Files.write(pRoot.resolve(ASConfigure.CONFIG_FILE), ("ContextFactory=org.osjava.sj.MemoryContextFactory\nProviderUrl=\n"
				+ "DataSource=jdbc/test\n" + sLines).getBytes());
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
		new InitialContext(env).rebind("jdbc/test", dataSource());
		new ASConfigure(pRoot + "/");
		return pRoot;
	}

	/**
	 * Runs each statement through the transaction.
	 */
	public static void exec(Transaction Sqlca, String... sSqls) throws Exception {
		for (String sSql : sSqls) Sqlca.executeSQL(sSql);
	}

	/**
	 * An object of an interface of the servlet API that answers each method from the map by its name, a Function
	 * being called with the arguments; other methods answer null, false or 0.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T proxy(Class<T> type, Map<String, Object> mAnswers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
			Object oAnswer = mAnswers.get(method.getName());
			if (oAnswer instanceof Function) return ((Function<Object[], Object>) oAnswer).apply(args);
			if (oAnswer != null) return oAnswer;
			Class<?> cType = method.getReturnType();
			return cType == boolean.class ? Boolean.FALSE : cType == int.class ? Integer.valueOf(0) : cType == long.class ? Long.valueOf(0) : null;
		});
	}
}
