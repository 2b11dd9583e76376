/*
 * Scratch harness of static experiments run by hand; main only prints one substring, so each codeN
 * method must be called separately. code1 and code3 open a database transaction through a JNDI
 * data source and log a user in. code1 then reads a page's model file, expands it and writes the
 * resulting JSP. The others try macro replacement, nested delimiter matching, array argument
 * mutation and path separator conversion.
 */
package com.velvora.test;

import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.context.ASUser;
import com.velvora.web.jspgen.ASJspGenerate;
import com.velvora.web.jspgen.ASJspReader;
import com.velvora.web.jspgen.ASJspWriter;

import javax.sql.DataSource;

public class JavaTester {

	public static void main(String[] args) throws Exception {
		// substring(length-1) keeps only the last character, so this prints 3.
		System.out.println("123".substring("123".length()-1));
	}

	public static void code1() throws Exception{
		Transaction	Sqlca = null;
		DataSource	ds = null;
		
		String	sDBChange = "2";
		String	sProviderUrl = "t3://localhost:7001";
		String	sDataSource = "ds_credit6";
		String	sContextFactory = "weblogic.jndi.WLInitialContextFactory";
		String	sUserID="testuser";
		String	sPassword="PASSWORD";
		String sCodeBody = "";
		ASUser         CurUser;

		try{
			// The static Transaction.iChange is set before the data source and transaction are
			// obtained.
			Transaction.iChange = Integer.valueOf(sDBChange).intValue();
			ds = ConnectionManager.getDataSource(sContextFactory, sProviderUrl, sDataSource);		
			Sqlca = ConnectionManager.getTransaction(ds);
			CurUser=new ASUser(sUserID,sPassword,Sqlca);
		}catch(Exception e){
			e.printStackTrace();
			// Returning here keeps CurUser definitely assigned for the generator below.
			return;
		}

		String sRealPath = "D:\\credit6";
		String sPageID = "/Common/Configurator/RTInterface/RIConnInfo.jsp";
		//写日志
		System.out.println(new StringBuffer("writing sPageID:").append(sPageID).toString());
		
		String[][] ssURL = Sqlca.getStringMatrix(
				"select PageURL, ItemDescribe "+
			    "from REG_PAGE_DEF,CODE_LIBRARY "+
				"where PageID='"+sPageID+"' "+
				"and CodeNo='JSPModel' "+ 
				"and ItemNo=JspModel ");
			
			
		// Only the first row is read: column 0 is the target JSP path and column 1 the model file
		// path, each appended to sRealPath.
		String sPageURL = ssURL[0][0];
		String sMdlURL = ssURL[0][1];
		String sData = ASJspReader.readFileToString(sRealPath + sMdlURL);
		
		ASJspGenerate jspGen = new ASJspGenerate(sRealPath,sPageID,CurUser);						
		//解析jsp内容
		sCodeBody = jspGen.parseJspModel(sData, Sqlca, sPageID, "RIConn");

		ASJspWriter.writeToFile(sRealPath + sPageURL,sCodeBody);//输出到JSP文件
		
		//写日志
		System.out.println("Writing End...");	
	}

	public static void code2() throws Exception{
		String[][] attributes = new String[][]{
				{"att1", "a"},
				{"<$att2$>", "b"},
				{"att3", "c"}
		};

		int i=0;
		String sTmpKey = null;
		String sTmpVal = null;
		
		String sSource = "12[/34]<#att3#>[56]<#att3#>78";

		System.out.println(StringFunction.macroReplace(attributes,sSource,"<$", "$>"));

		// Each key is wrapped as <#key#> and passed to replaceAll, so it is matched as a regular
		// expression; only att3 occurs, giving 12[/34]c[56]c78.
		for(i=0;i< attributes.length;i++){
			sTmpKey = new StringBuffer("<#").append(attributes[i][0]).append("#>").toString();
			sTmpVal = attributes[i][1];
			sSource = sSource.replaceAll(sTmpKey,sTmpVal);
		}
		System.out.println(sSource);
	}

	public static void code3() throws Exception{
		Transaction	Sqlca = null;
		DataSource	ds = null;
		
		String	sDBChange = "2";
		String	sProviderUrl = "t3://localhost:7001";
		String	sDataSource = "ds_credit6";
		String	sContextFactory = "weblogic.jndi.WLInitialContextFactory";
		String	sUserID = "testuser";
		String	sPassword = "PASSWORD";

		try{
			Transaction.iChange = Integer.valueOf(sDBChange).intValue();
			ds = ConnectionManager.getDataSource(sContextFactory, sProviderUrl, sDataSource);		
			Sqlca = ConnectionManager.getTransaction(ds);
			new ASUser(sUserID,sPassword,Sqlca);
			return;
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
	}
	
	public static void code4() throws Exception{

		int bgnPos = 0;
		int sqlPos = 0;
		int endPos = 0;

		String sSrcStr= "11<<11><<2<33>><<44>>66<55>>111";
		String bgnKey = "<<";
		String endKey = ">>";
		// Openers at 2, 7 and 15 pair with closers at 13, 19 and 26, so 26 comes back and the text
		// before it is printed with |26.
		bgnPos = findEndPos1(sSrcStr,bgnKey,endKey);
		if(bgnPos>=0)
			endPos = sqlPos + bgnPos;

		System.out.println(new StringBuffer(sSrcStr.substring(sqlPos, endPos)).append("|").append(endPos).toString());
	}
	
	public static int findEndPos(String src, String bgnKey, String endKey){
		int cnt = 0;
		int bgnPos = 0;
		int endPos = 0;
		int flen = 0;
		int len = 0;

		// Counts openers from index 1 up to the first closer, then recurses once per opener;
		// returns the index just past the matching closer or -1, so <<a>> gives 5.
		if((endPos = src.indexOf(endKey))<0) return -1;
		
		while(((bgnPos = src.indexOf(bgnKey,bgnPos+1))>0)
			&& bgnPos <=endPos) cnt ++;
		if(cnt==0) return endPos + endKey.length();

		len = endPos + endKey.length();
		
		do{
			// Recurses on the text after the last closer found, adding the end of the next closer to len.
			if((flen = findEndPos(src.substring(len),bgnKey,endKey)) <0) return -1;
			cnt --; 
			len += flen;
		}while(cnt != 0);
		
		return len;
	}

	/**
	 * Advances whichever of opener or closer comes first, keeping depth in cnt; returns where the
	 * matching closer starts, 0 when no opener precedes the first closer, or -1 when a closer runs
	 * out.
	 */
	public static int findEndPos1(String src, String bgnKey, String endKey){
		int cnt = 0;
		int bgnPos = 0;
		int endPos = 0;
		int len =0;
		int i=0;
		
		bgnPos = src.indexOf(bgnKey,bgnPos);
		endPos = src.indexOf(endKey,endPos);
		if(endPos<0) return -1;
		if(bgnPos>=0 && bgnPos<endPos){
			cnt ++;
		}
			
		
		while(cnt != 0){
			i++;
			len=endPos;
			if(bgnPos>=0 && bgnPos<=endPos){
				// The first opener was already counted before the loop, so the first pass skips
				// it.
				if(i>1) cnt++;
				bgnPos = src.indexOf(bgnKey, bgnPos+bgnKey.length());
			}else{
				cnt--;if(cnt>0) endPos = src.indexOf(endKey, endPos+endKey.length());
			}
			if(endPos < 0) break;

		}
		if(cnt == 0 )
			return len ;
		else
			return -1;
	}

	public static void code5() throws Exception{
		String[] ssTest = new String[]{"11","   22","33","44","55"};
		int[] iPos = new int[5];
		
		System.out.println(chgStrArray(ssTest,iPos));

		for(int i=0;i<ssTest.length;i++)
			System.out.println(new StringBuffer(ssTest[i]).append("|").append(iPos[i]).toString());
	}

	public static int chgStrArray(String[] ssTest, int[] iPos){
		// Arrays are passed by reference, so this element and the iPos writes are visible to
		// code5.
		ssTest[0]="aaa";
		ssTest[1].trim();
		iPos[0]=2;
		iPos[1]=3;
		
		for(int i=0;i<ssTest.length;i++)
			System.out.println(ssTest[i]);
			
		
		return 2;
	}
	public static void code6() throws Exception{
		String sRealPath="E:\\credit6_jsnl\\credit6.ear\\credit6.war\\";
		System.out.println(sRealPath);

		StringBuffer sb = new StringBuffer(sRealPath);
		// change all '\\' to '/' in sb
		for(int i=0;i<sb.length();i++){
			if(sb.charAt(i)=='\\') sb.setCharAt(i, '/');
		}
		
		System.out.println(sb.toString());
		
	}
}
