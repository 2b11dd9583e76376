/*
 * Servlet filter that, when debug output is on, prints the request URI with its start time before
 * passing the request down the chain, and prints it again with the elapsed seconds after the chain
 * returns. init must run first, since it turns the DebugMode and RunTimeDebugMode parameters into
 * the flags that doFilter reads. A private helper can also build a database Transaction from
 * configuration values held in asc.
 */
package com.velvora.web.filters;

import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.config.ASConfigure;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

/**
 * <p>Title: web.filters</p>
 *
 * <p>Description: The servlet filter that will watch the request</p>
 */

public class RunDebugFilter implements Filter {

    /**
     * Set by init and cleared by destroy.
     */
    protected FilterConfig filterConfig = null;
    protected boolean debug = false;
    protected boolean runTimeDebug = false;
    private ASConfigure asc;
    
    /**
     * Take this filter out of service.
     */
    public void destroy() {
        this.filterConfig = null;
    }

    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain chain) throws IOException, ServletException {
		Date dBeginTime = new Date();
	    // A new formatter is made on every call because SimpleDateFormat is not thread-safe, and
	    // one filter instance serves concurrent requests.
	    SimpleDateFormat sdfTemp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	    //设置起始时间和开始时间
	    String sBeginTime = sdfTemp.format(dBeginTime);	    
        HttpServletRequest req = (HttpServletRequest) request;

        if (debug) {
            // 请求的 URI
            if (request instanceof HttpServletRequest)
               System.out.println(sBeginTime+"  :  "+("requestURI = "+req.getRequestURI()) );
    		if (runTimeDebug){
    			
    		}
        }
        
        // 处理请求
        chain.doFilter(request, response);
        // An exception from doFilter skips this timing line.
        if (debug) {
			Date dEndTime = new Date();
			// The millisecond difference is divided by 1000 to give seconds: a start at 1000 ms
			// and an end at 3500 ms prints 2.5.
			double dTimeConsuming = 
				(dEndTime.getTime()-dBeginTime.getTime())/1000.0;
	        if (request instanceof HttpServletRequest)
	        	System.out.println( sBeginTime+"  :  "+("requestURI = "+req.getRequestURI()+" : "+String.valueOf(dTimeConsuming) ) );
        }
    }

    /**
     * Place this filter into service.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;

        // A missing DebugMode parameter turns debugging on; otherwise only true or yes, in any
        // letter case, turn it on, and every other value turns it off.
        String value = filterConfig.getInitParameter("DebugMode");
        if (value == null)
            this.debug = true;
        else {
            if (value.equalsIgnoreCase("true"))
                this.debug = true;
            else if (value.equalsIgnoreCase("yes"))
                this.debug = true;
            else
                this.debug = false;
        }
        
        // RunTimeDebugMode follows the same rule: absent, true or yes means on.
        value = filterConfig.getInitParameter("RunTimeDebugMode");
        if (value == null)
            this.runTimeDebug = true;
        else {
            if (value.equalsIgnoreCase("true"))
            	this.runTimeDebug = true;
            else if (value.equalsIgnoreCase("yes"))
            	this.runTimeDebug = true;
            else
            	this.runTimeDebug = false;
        }
        
    }
    
    
    private Transaction getSqlca() {           
		try {
			// Writes the DBChange setting into a static field of Transaction, so it affects all
			// Transactions; a non-numeric value throws and ends in the null return below.
			Transaction.iChange = Integer.valueOf(asc.getConfigure("DBChange")).intValue();
			
			DataSource ds = ConnectionManager.getDataSource(asc.getConfigure("ContextFactory"),
					asc.getConfigure("ProviderUrl"),
					asc.getConfigure("DataSource"));

            return ConnectionManager.getTransaction(ds);
        }
        catch(Exception e) {
            // Any failure is only printed, and the caller gets null.
            System.out.println("SessionListener:getSqlca():"+e.getMessage());

            return null;
        }
    }    

}
