/*
 * Loads the system configuration caches once, when the servlet is initialised. init finds the web
 * application's real path, builds an ASConfigure from it, opens a transaction through getSqlca and
 * has ASConfigure.getSysConfig load four sets in order: codes, components, functions and roles. A
 * failure inside the try is printed, wrapped in a RuntimeException and then only printed by the
 * outer catch, so init still returns normally.
 */
package com.velvora.web.servlet;

import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.config.ASConfigure;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.sql.DataSource;

public class InitDataServlet extends HttpServlet implements Servlet
{

	
    	public void init() throws ServletException
    	{
  		    super.init();
		    
		    ASConfigure asc = null;
    		try{
    			System.out.println("Starting Init Cache Data.........."+StringFunction.getNow());
    			
		    	Transaction Sqlca = null;
				try {
					String ContentRoot = getServletContext().getRealPath("");
					String sCurSlash="/";
					// If splitting on "/" yields a single part, the path is taken to use
					// backslashes; for example "C:\app\web" becomes "C:\app\web\".
					String[] sParts = StringFunction.toStringArray(ContentRoot,sCurSlash);
					if (sParts.length==1) sCurSlash = "\\";
					ContentRoot = ContentRoot + sCurSlash;
					
					System.out.println("ContentRoot Is ["+ ContentRoot +"]");
					// asc is always null at this point, so each init builds a new configuration
					// from the content root.
					if(asc==null) asc = new ASConfigure(ContentRoot);
		
		
					Sqlca = getSqlca(asc);
					  	
					ASConfigure.getSysConfig("ASCodeSet", Sqlca);
					System.out.println("Init Cache Data[SYSCONFIG_CODE] .......... Success!"+StringFunction.getNow());
					
					ASConfigure.getSysConfig("ASCompSet", Sqlca);
					System.out.println("Init Cache Data[SYSCONFIG_COMP] .......... Success!"+StringFunction.getNow());
					
					ASConfigure.getSysConfig("ASFuncSet", Sqlca);
					System.out.println("Init Cache Data[SYSCONFIG_FUNC] .......... Success!"+StringFunction.getNow());
					
					ASConfigure.getSysConfig("ASRoleSet", Sqlca);
					System.out.println("Init Cache Data[SYSCONFIG_ROLE] .......... Success!"+StringFunction.getNow());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Wrapping the error lets the finally block close the connection before the
					// outer catch prints it.
					throw new RuntimeException("构造系统配置时出错："+e);
				}
				finally
				{
					try{
					if(Sqlca != null)
					{
					    // Runs whether or not loading succeeded; disconnect errors are ignored.
					    Sqlca.disConnect(); 
							Sqlca = null;
					}
					}catch(Exception e){}
				}
				System.out.println("Init Cache Data .......... Success!"+StringFunction.getNow());
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		return;
    	}    		

   	


	/**
	 * 通过jndi获取到Transaction
	 * @param asc 配置信息实体
	 * @return 数据库的事务
	 */
	   private Transaction getSqlca(ASConfigure asc) throws Exception
	   {
	  	   DataSource ds = null;
	  	   try{
	  		   // DBChange must be numeric or this throws; the static Transaction.iChange is set
	  		   // before the transaction is created, and the data source comes from the
	  		   // ContextFactory, ProviderUrl and DataSource settings.
	  		   Transaction.iChange = Integer.valueOf(asc.getConfigure("DBChange")).intValue();
	  		   ds = ConnectionManager.getDataSource(asc.getConfigure("ContextFactory"),asc.getConfigure("ProviderUrl"),asc.getConfigure("DataSource"));
	  		   return ConnectionManager.getTransaction(ds);
	  	   }
	  	   catch(Exception e)
	  	   {
	  		System.out.println("InitDataServerlet :getSqlca():"+e.getMessage());
	  		throw e;
	  	   }
	    }
	
}
