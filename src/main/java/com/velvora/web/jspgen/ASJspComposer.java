/*
 * Builds web control code from definitions held in the database. The control type picks a
 * composer. composeCode loads the class's template file, fills in its attributes, events and
 * methods from SRC_ tables, expands repeat blocks from query results and recursively composes
 * nested sub-controls. The path and user given to the constructor are handed to ASJspReader when
 * templates are read, so they must be set before composing. pretreatExpression separately replaces
 * embedded script expressions with their evaluated values.
 */
package com.velvora.web.jspgen;

import com.velvora.amarscript.Expression;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.context.ASUser;

public class ASJspComposer {
	public ASUser CurUser;
	public String sPageID;
	public String SERVER_ABSOLUTE_PATH;
   
    public ASJspComposer() {
    }

    public ASJspComposer(String sArgSERVER_ABSOLUTE_PATH,String sArgPageID,ASUser user)
        throws Exception {
    	this.SERVER_ABSOLUTE_PATH = sArgSERVER_ABSOLUTE_PATH;
    	this.CurUser = user;
    	this.sPageID = sArgPageID;
    }
    
    
    public String composeWebControlCodeFromDB(Transaction Sqlca,String sSrcID,String sSrcType) 
    	throws Exception {
    	StringBuffer sbWebControlCode = new StringBuffer("");

        // A null type yields null rather than empty text; Javascript goes to
        // composeJavascriptCode, and every other value, listed or not, is composed by composeCode.
        if ( sSrcType == null )
        	return null;

        if ( sSrcType.equals("Page")) {
        	sbWebControlCode.append(composeCode(Sqlca,sSrcID));
        } else if ( sSrcType.equals("Button")) {
        	sbWebControlCode.append(composeCode(Sqlca,sSrcID));
        } else if ( sSrcType.equals("ButtonSet")) {
        	sbWebControlCode.append(composeCode(Sqlca,sSrcID));
        } else if ( sSrcType.equals("Treeview")) {
        	sbWebControlCode.append(composeCode(Sqlca,sSrcID));
        } else if ( sSrcType.equals("TabSet")) {
        	sbWebControlCode.append(composeCode(Sqlca,sSrcID));
        } else if ( sSrcType.equals("Tab")) {
        	sbWebControlCode.append(composeCode(Sqlca,sSrcID));
        } else if ( sSrcType.equals("StripSet")) {
        	sbWebControlCode.append(composeCode(Sqlca,sSrcID));
        } else if ( sSrcType.equals("Strip")) {
        	sbWebControlCode.append(composeCode(Sqlca,sSrcID));
        } else if ( sSrcType.equals("Javascript")) {
        	sbWebControlCode.append(composeJavascriptCode(Sqlca,sSrcID));
        } else if ( sSrcType.equals("Other")) {
        	sbWebControlCode.append(composeCode(Sqlca,sSrcID));
        } else {
        	sbWebControlCode.append(composeCode(Sqlca,sSrcID));
    	}

        return sbWebControlCode.toString();
    }
    
    public String composeCode(Transaction Sqlca,String sSrcID) throws Exception {
    	String sReturn = "";
        String sSql = "";
        // 单引号转义, 防止SQL注入
        String sSafeSrcID = String.valueOf(sSrcID).replace("'", "''");
        sSql = "select TemplatePath from SRC_CLASS where ClassID='"+sSafeSrcID+"'";
        // The template path is handed to ASJspReader along with the server path and the current
        // user, and the file text it reads becomes the starting output.
        String sPageCodeTemplate = Sqlca.getString(sSql);
        ASJspReader reader = new ASJspReader(this.SERVER_ABSOLUTE_PATH,sPageCodeTemplate,this.CurUser);
        sReturn = reader.readFileToString();
            
        sSql = "select AttrID,AttrName from SRC_ATTR where ClassID='"+sSafeSrcID+"'";
        String[][] sAttributes = Sqlca.getStringMatrix(sSql);
        sSql = "select EventID,EventBody from SRC_EVENT where ClassID='"+sSafeSrcID+"'";
        String[][] sEvents = Sqlca.getStringMatrix(sSql);
        sSql = "select MethodID,MethodBody from SRC_METHOD where ClassID='"+sSafeSrcID+"'";
        String[][] sMethods = Sqlca.getStringMatrix(sSql);
        
        // Each query returns ID/value pairs, which macroReplace substitutes inside the matching
        // marker pairs; this runs before repeat expansion, so repeat SQL and bodies already hold
        // the substituted values.
        sReturn = StringFunction.macroReplace(sAttributes,sReturn,"[ATTRIBUTE]","[/ATTRIBUTE]");
        sReturn = StringFunction.macroReplace(sEvents,sReturn,"[EVENT]","[/EVENT]");
        sReturn = StringFunction.macroReplace(sMethods,sReturn,"[METHOD]","[/METHOD]");
        
        int iPosBegin = 0;
        int iPosEnd = 0;
        String circulateDescription = null;
        String circulateSql = null;
        String circulateBody = null;
        String[] sCirculator = null;
        String sBeginIdentifier = "[REPEATE]"; //关键词
        String sEndIdentifier = "[/REPEATE]"; //关键词结束
        // The [SQL] query of each block yields a list of values, and macroRepeat produces the
        // [REPEATBODY] text once per value. The block is replaced in place and the search resumes
        // at the same position, so markers produced by the expansion are expanded too.
        while ((iPosBegin = sReturn.indexOf(sBeginIdentifier, iPosBegin)) >= 0) {
        	iPosEnd = sReturn.indexOf(sEndIdentifier, iPosBegin);
            circulateDescription = sReturn.substring(iPosBegin+sBeginIdentifier.length(),iPosEnd);

            //以下的内容根据实际情况而定
            circulateSql = StringFunction.getXProfileString(circulateDescription,"[SQL]","[/SQL]");
            circulateBody = StringFunction.getXProfileString(circulateDescription,"[REPEATBODY]","[/REPEATBODY]");
            sCirculator = Sqlca.getStringArray(circulateSql);
            
            sReturn = sReturn.substring(0,iPosBegin)+
            					StringFunction.macroRepeat(sCirculator,circulateBody)+
            					sReturn.substring(iPosEnd+sEndIdentifier.length());
        }
        
        iPosBegin = 0;
        iPosEnd = 0;
        String subControl = null;
        String subControlID = null;
        String subControlType = null;
        sBeginIdentifier = "[SUB_CONTROL]"; //关键词
        sEndIdentifier = "[/SUB_CONTROL]"; //关键词结束
        // Runs after repeat expansion, so repeat bodies may emit sub-controls. Each
        // ControlID/ControlType pair is composed through composeWebControlCodeFromDB, which
        // recurses into composeCode for the nested class, and the inserted output is rescanned
        // from the same position.
        while ((iPosBegin = sReturn.indexOf(sBeginIdentifier, iPosBegin)) >= 0) {
        	iPosEnd = sReturn.indexOf(sEndIdentifier, iPosBegin);
        	subControl = sReturn.substring(iPosBegin+sBeginIdentifier.length(),iPosEnd);

            //以下的内容根据实际情况而定
            subControlID = StringFunction.getProfileString(subControl, "ControlID");
            subControlType = StringFunction.getProfileString(subControl, "ControlType");
            
            sReturn = sReturn.substring(0,iPosBegin)+
            					composeWebControlCodeFromDB(Sqlca,subControlID,subControlType)+
            					sReturn.substring(iPosEnd+sEndIdentifier.length());
        }
        
        
    	return sReturn;
    }
    
    public String composeButtonCode(Transaction Sqlca,String sSrcID) {
    	return "";
    }

    public String composeButtonSetCode(Transaction Sqlca,String sSrcID) {
    	return "";
    }

    public String composeTreeviewCode(Transaction Sqlca,String sSrcID) {
    	return "";
    }

    public String composeTabsetCode(Transaction Sqlca,String sSrcID) {
    	return "";
    }

    public String composeTabCode(Transaction Sqlca,String sSrcID) {
    	return "";
    }

    public String composeStripSetCode(Transaction Sqlca,String sSrcID) {
    	return "";
    }

    public String composeStripCode(Transaction Sqlca,String sSrcID) {
    	return "";
    }

    public String composeJavascriptCode(Transaction Sqlca,String sSrcID) {
    	return "";
    }
    
    /**
     * Replaces each [AMARSCRIPT]expression[/AMARSCRIPT] span with the string value of
     * Expression.getExpressionValue for that expression and Sqlca: x[AMARSCRIPT]E[/AMARSCRIPT]y
     * becomes x, then the value of E, then y.
     */
    public String pretreatExpression(Transaction Sqlca,String sExpressionText)
    throws Exception {
        String sReturn = sExpressionText;

        String sBeginSign = "[AMARSCRIPT]";// <pre>[AMARSCRIPT]:表达式;[/AMARSCRIPT]</pre>
        String sEndSign = "[/AMARSCRIPT]";
        String sExpression = "";
        String sResult = "";
        int iPosBeginSign = sReturn.indexOf(sBeginSign, 0);
        int iPosEndSign = sReturn.indexOf(sEndSign, 0);

        while (iPosBeginSign != -1) {
            sExpression = sReturn.substring(iPosBeginSign + sBeginSign.length(), iPosEndSign);
            sResult = Expression.getExpressionValue(sExpression,Sqlca).toStringValue();
            sReturn = sReturn.substring(0, iPosBeginSign) + sResult + sReturn.substring(iPosEndSign + sEndSign.length());
            // Searching again from the start of the replaced span means an inserted result that
            // itself contains markers is evaluated in turn; the end marker is looked up after the
            // new begin marker.
            iPosBeginSign = sReturn.indexOf(sBeginSign, iPosBeginSign);
            iPosEndSign = sReturn.indexOf(sEndSign, iPosBeginSign);
        }
        return sReturn;
    }

}
