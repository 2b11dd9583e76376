package weblogic.jndi;

import com.mysql.cj.jdbc.MysqlDataSource;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.osjava.sj.MemoryContextFactory;

/**
 * Stand-in for WebLogic's naming service, which cannot be had here: JavaTester.code1 and code3 ask for this factory.
 * Lookups go to simple-jndi's in-memory context, in which ds_credit6 is the local MariaDB database als6 that db/start
 * loads; the provider URL is not used. On the classpath only with the Maven profile weblogic-stub.
 */
public class WLInitialContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable environment) throws NamingException {
		Hashtable env = new Hashtable(environment);
		env.put("org.osjava.sj.jndi.shared", "true");
		Context ctx = new MemoryContextFactory().getInitialContext(env);
		MysqlDataSource ds = new MysqlDataSource();
		ds.setUrl("jdbc:mysql://localhost:3306/als6");
		ds.setUser("root");
		ds.setPassword("");
		ctx.rebind("ds_credit6", ds);
		return ctx;
	}
}
