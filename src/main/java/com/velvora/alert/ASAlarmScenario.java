/*
 * Builds and runs one alarm scenario for one business object. Construction reads the scenario row,
 * checks that the object type matches its configuration, and seeds an argument pool with the
 * object type to number pairs. It then runs the argument SQLs to add more arguments and loads the
 * effective alarm models in sort order, dropping those whose run condition is false. Unless
 * bOneStep is set, it opens an ALARM_RECORD. Callers then pass each key from getModelKeys to
 * triggerAlarm, which writes one ALARM_LOG row per checked model. updateRecord then closes the
 * record. Every script uses #{name} macros that are resolved from the shared argument pool.
 */
package com.velvora.alert;

import com.velvora.amarscript.Any;
import com.velvora.amarscript.Expression;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.StringFunction;
import com.velvora.context.ASUser;

import java.util.Date;
import java.util.Vector;

/**
 * Alarm scenario: loads the configured alarm models and arguments of a scenario
 * and runs the checks against one business object.
 */
public class ASAlarmScenario{
	private String sScenarioNo;
	private String sObjectType;
	//may hold several numbers separated by "|", matching sObjectType
	private String sObjectNo;
	private String sScenarioName;
	private String sScenarioDescribe;
	private String sScenarioObjType;
	private String sRecordNo = null;
	private String sUserId;
	private String sOrgId;
	
	//true: run the checks only, without writing ALARM_RECORD / ALARM_LOG
	private boolean bOneStep;
	//alarm model numbers in sort order
	private Vector vMdlKeys = null;
	//alarm model number -> model definition pool
	private ASValuePool vpDealModel = null;
	//argument name -> argument value
	private ASValuePool vpArgPool = null;
	
	/**
	 * Constructing has database effects: init deletes any earlier record for this scenario and
	 * object and commits. Unless bOneStep is set, it also inserts and commits a new record.
	 */
	public ASAlarmScenario(String scenariono,String objType,String objNo,Transaction transSql,ASUser CurUser,boolean bOneStep) throws Exception{
		sUserId = CurUser.UserID;
		sOrgId = CurUser.OrgID;
		sScenarioNo = scenariono;
		sObjectType = objType;
		sObjectNo = objNo;
		this.bOneStep = bOneStep;
		this.init(transSql);
	}
	
	private void init(Transaction transSql) throws Exception{
		ASValuePool vpModelDef = null;
		vMdlKeys = new Vector();
		vpDealModel = new ASValuePool();
		vpArgPool = new ASValuePool();
		// Runs even when bOneStep is set, so a one-step run still removes the earlier record and
		// its log.
		this.clearRecord(transSql);
		
		ASResultSet rsAlarm = null;
		String sSql =  "select * from ALARM_SCENARIO where ScenarioID='"+sScenarioNo+"'";
		rsAlarm = transSql.getResultSet(sSql);
		// If no scenario row exists, sScenarioObjType stays null, and the comparison below fails
		// and throws.
		if(rsAlarm.next()){
			sScenarioName = rsAlarm.getString("ScenarioName");
			sScenarioDescribe = rsAlarm.getString("ScenarioDescribe");
			sScenarioObjType = rsAlarm.getString("ObjectType");
		}
		rsAlarm.getStatement().close();
		
		// Compares the whole "|"-joined string, so several types must be given in the configured
		// order.
		if(!sObjectType.equalsIgnoreCase(sScenarioObjType)){
			throw new Exception("\u4f20\u5165\u7684\u5bf9\u8c61\u7c7b\u578b\u548c\u914d\u7f6e\u4fe1\u606f\u4e0d\u7b26\uff0c\u8bf7\u901a\u77e5\u7cfb\u7edf\u7ba1\u7406\u5458\uff01");
		}
		// A null result is handled as a single type, whose argument name is the whole type string
		// and whose value is the whole number string.
		String[] saObjType = StringFunction.toStringArray(sObjectType, "|");
		//several object types: each type gets the object number at the same position
		if(saObjType != null){
			String[] saObjNo = StringFunction.toStringArray(sObjectNo, "|");
			// Type and number lists must have the same count, because they are paired by position.
			if(saObjNo == null || saObjNo.length != saObjType.length){
				throw new Exception("\u4f20\u5165\u7684\u5bf9\u8c61\u7c7b\u578b\u548c\u5bf9\u8c61\u7f16\u53f7\uff0c\u53c2\u6570\u4e2a\u6570\u4e0d\u7b26\uff0c\u8bf7\u6838\u5bf9\uff01");
			}
			for(int io=0;io<saObjType.length;io++){
				this.setArgValue(saObjType[io], saObjNo[io]);
			}
		}else{
			setArgValue(sObjectType,sObjectNo);
		}
		
		// Runs after the object arguments are set, so the argument SQLs can use macros such as
		// #{typeName}.
		this.generateArgs(transSql);
		
		// Only library rows with EffStatus '1' are read, and they are ordered by sortno, so
		// vMdlKeys keeps that order.
		sSql =  "select L.alarmmodelno,L.dealmethod ,L.showscript,M.alarmmodeltype,M.alarmmodelname,M.alarmdescribe,M.checkscript,"+
				"getitemattr('LoanMethod',DealMethod) as AlmMethodscript, "+
				"getitemname('LoanMethod',DealMethod) as AlmMehtodName,"+
				"L.sortno,L.RunCondition  from alarm_library L,alarm_model M "+
				"where L.scenarioid = '"+sScenarioNo+"'  "+
				" and L.alarmmodelno = M.alarmmodelno and L.EffStatus = '1' "+
				" order by L.sortno";
		
		rsAlarm = transSql.getResultSet(sSql);
		while(rsAlarm.next()){
			String sAlarmModelNo = rsAlarm.getString("Alarmmodelno");
			String sDealMethod = rsAlarm.getString("dealmethod");
			String sMethodName = rsAlarm.getString("AlmMehtodName");
			String sShowScript = rsAlarm.getString("showscript");
			String sAlarmModelType = rsAlarm.getString("Alarmmodeltype");
			String sAlarmModelName = rsAlarm.getString("Alarmmodelname");
			String sAlarmDescribe = rsAlarm.getString("Alarmdescribe");
			String sCheckScript = rsAlarm.getString("checkscript");
			//without its own show script the model uses the one of its deal method
			if(sShowScript == null || sShowScript.trim().length() == 0) sShowScript = rsAlarm.getString("AlmMethodscript");
			String sRunCondition = rsAlarm.getString("RunCondition");
			// Turns a null run condition into "" so that trim below cannot fail.
			if(sRunCondition == null){
				sRunCondition = "";
			}
			
			//a run condition starting with "###" is disabled; a false condition skips the model
			if(sRunCondition.trim().length() > 0 && sRunCondition.startsWith("###") == false){
				if(!this.chkRunCondition(sRunCondition, transSql)){
					continue;
				}
			}
			
			vpModelDef = new ASValuePool();
			vpModelDef.setAttribute("AlarmModelNo",sAlarmModelNo);
			vpModelDef.setAttribute("DealMethod",sDealMethod);
			vpModelDef.setAttribute("MethodName",sMethodName);
			vpModelDef.setAttribute("ShowScript",sShowScript);
			vpModelDef.setAttribute("CheckScript",sCheckScript);
			vpModelDef.setAttribute("AlarmModelType",sAlarmModelType);
			vpModelDef.setAttribute("AlarmModelName",sAlarmModelName);
			vpModelDef.setAttribute("AlarmDescribe",sAlarmDescribe);
			vpModelDef.setAttribute("RunCondition",sRunCondition);			
			// If a model number appears twice, its key is listed twice, and the pool keeps the
			// definition from the later row.
			vMdlKeys.addElement(sAlarmModelNo);
			vpDealModel.setAttribute(sAlarmModelNo, vpModelDef);
		}
		
		rsAlarm.getStatement().close();
		// In one-step mode no record is opened here, and writeAlarmLog does nothing.
		if(!bOneStep){
			this.newRecord(transSql);
		}
	}
	
	public String getName(){
		return sScenarioName;
	}
	
	public String getDescribe(){
		return sScenarioDescribe;
	}
	
	/**
	 * Runs the argument SQLs of the scenario and stores their first row into the argument pool.
	 */
	public void generateArgs(Transaction transSql) throws Exception{
		// Column 1 holds comma-separated argument names and column 2 holds the SQL. Rows run in
		// sortno order and each SQL is macro-replaced against the current pool, so a later SQL can
		// use arguments filled by an earlier one.
		String[] ssArgs = null;
		String[][] ssArgRs = null;
		String sSql = "select AlarmArgID,ArgsString,ConstructSql,sortno from ALARM_ARGS "+
					"where ScenarioID='"+sScenarioNo+"' and EffStatus = '1' "+
					"order by sortno";
		String[][] ssRs = transSql.getStringMatrix(sSql);
		for(int i=0;i<ssRs.length;i++){
			String sArgSql = ssRs[i][2];
			try{
				// A row with a blank SQL sets nothing, so its names keep whatever values they
				// already had.
				if(sArgSql == null || sArgSql.trim().length() == 0) continue;
				
				sArgSql = this.pretreat(sArgSql.trim());
				
				ssArgs = StringFunction.toStringArray(ssRs[i][1],",");
				// A null split is treated as one name, the whole ArgsString.
				if(ssArgs == null){
					ssArgs = new String[1];
					ssArgs[0] = ssRs[i][1];
				}
				ssArgRs = transSql.getStringMatrix(sArgSql);
				// With no rows, every name is set to "", so later macros resolve to empty rather
				// than to an older value.
				if(ssArgRs.length <= 0){
					for(int kk=0; kk<ssArgs.length; kk++){
						this.setArgValue(ssArgs[kk],"");
					}
					continue;
				}
			}catch(Exception e){
				// Wraps any failure of this row with its argument id and SQL.
				throw new Exception("\u53c2\u6570["+ssRs[i][0]+"]-"+sArgSql+"\u6784\u9020\u6709\u8bef:"+e.getMessage());
			}

			// Only the first row is used, and names pair with columns by position up to the
			// shorter count. With names "A,B,C" and two columns, A and B are set and C is left
			// unchanged.
			int iLength = ssArgs.length;
			if(ssArgRs[0].length < ssArgs.length){ iLength = ssArgRs[0].length; }
			for(int jj=0; jj<iLength; jj++){				
				this.setArgValue(ssArgs[jj],ssArgRs[0][jj]);
			}
		}
	}
	
	public void setArgValue(String sArgNo,String sArgValue) throws Exception{
		vpArgPool.setAttribute(sArgNo, sArgValue);
	}
	
	/**
	 * An unknown name yields "" rather than null.
	 */
	public String getArgValue(String sArgNo) throws Exception{
		Object oTmp = vpArgPool.getAttribute(sArgNo);
		if(oTmp == null){
			return "";
		}
		return (String) oTmp;
	}

	/**
	 * Replaces the #{arg} macros in the script with the argument values.
	 */
	public String pretreat(String sScript) throws Exception{
		if(sScript == null) return null;
		
		// Each #{name} is replaced from the argument pool, so the result depends on the pool's
		// state at call time.
		sScript = StringFunction.macroReplace(vpArgPool, sScript.trim(), "#{", "}");
		
		return sScript;
	}
	
	public String[] getModelKeys(){
		// Returns a copy, so callers cannot change the model order.
		String[] ssNew = new String[vMdlKeys.size()];
		for(int i=0;i<vMdlKeys.size();i++){
			ssNew[i] = (String) vMdlKeys.elementAt(i);
		}
		return ssNew;
	}
	
	public String getModelAttribute(String sModelNo,String sAttrKey) throws Exception{
		ASValuePool vpModelDef = (ASValuePool) vpDealModel.getAttribute(sModelNo);
		// Returns null for a model that was not loaded, for example one skipped by its run
		// condition.
		if(vpModelDef == null) return null;
		return (String) vpModelDef.getAttribute(sAttrKey);
	}
	
	public String getCheckScript(String sModelNo) throws Exception{
		// Returns null when there is no model or no check script, and triggerAlarm then skips the
		// check.
		String sCheckScript = this.getModelAttribute(sModelNo, "CheckScript");
		if(sCheckScript != null){
			return this.pretreat(sCheckScript);
		}
		return null;
	}
	
	public String getShowScript(String sModelNo) throws Exception{
		String sShowScript = this.getModelAttribute(sModelNo,"ShowScript");
		// Returns "" instead of null when there is no show script.
		if(sShowScript != null){
			return this.pretreat(sShowScript);
		}
		return "";
	}
	
	/**
	 * Closes the current record with its end time and the first deal method of its log.
	 */
	public void updateRecord(Transaction transSql) throws Exception{
		// Does nothing when no record was opened, as in one-step mode.
		if(sRecordNo == null) return;
		// Because the query is ordered by DealMethod, the result is the first deal method in that
		// order. When the query yields null, the result falls back to "00".
		String sSql = "select DealMethod from ALARM_LOG where RecordNo = '"+sRecordNo+"' "+
					  " order by DealMethod";
		String sResult = transSql.getString(sSql);
		if(sResult == null){
			sResult = "00";
		}
		
		// Uses the same date, space and time layout as RecordBgnTime in newRecord.
		String sEndNow = StringFunction.getToday()+" "+StringFunction.getNow();
		sSql = "update ALARM_RECORD set RecordEndTime='"+sEndNow+"',AlarmResult='"+sResult+"' "+
			   "where RecordNo = '"+sRecordNo+"' ";
		transSql.executeSQL(sSql);	
		transSql.conn.commit();
	}
	
	public void newRecord(Transaction transSql) throws Exception{
		// The record is created at most once per instance, because sRecordNo guards it.
		if(sRecordNo == null){
			String sToday = StringFunction.getToday();
			String sNow = StringFunction.getNow();
			sRecordNo = DBFunction.getSerialNo("ALARM_RECORD","RecordNo","","yyyyMMdd","0000",new Date(),transSql);
			String sSql = " insert into ALARM_RECORD(RecordNo,scenarioId,RecordBgnTime,AlarmUserId,"+
						  "AlarmOrgId,AlarmObjectType,AlarmObjectNo) "+
						  " values ('"+sRecordNo+"','"+sScenarioNo+"','"+sToday+" "+sNow+"','"+sUserId+"','"+
						  sOrgId+"','"+sObjectType+"','"+sObjectNo+"')";
			transSql.executeSQL(sSql);
			transSql.conn.commit();
		}
	}
	
	/**
	 * Deletes an earlier record of this scenario and object together with its log.
	 */
	public void clearRecord(Transaction transSql) throws Exception{
		try{
			String sDelRecordNo = transSql.getString("select RecordNo from ALARM_RECORD where scenarioId='"+sScenarioNo+
					  "' and AlarmObjectType='"+sObjectType+"' and AlarmObjectNo='"+sObjectNo+"'");
			if(sDelRecordNo == null || sDelRecordNo.trim().length() == 0){
				return;
			}
			
			// Deletes the log rows before the record they belong to, then commits both together.
			String sSql = "delete from ALARM_LOG where RecordNo='"+sDelRecordNo+"'";
			transSql.executeSQL(sSql);
			
			sSql = "delete from ALARM_RECORD where RecordNo='"+sDelRecordNo+"'";
			transSql.executeSQL(sSql);
			transSql.conn.commit();
		}catch(Exception e){
			e.printStackTrace();
			// Any failure in lookup or deletion prints the cause and replaces it with a generic
			// message.
			throw new Exception("\u7cfb\u7edf\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
		}
	}
	
	public void writeAlarmLog(String sModelNo,String sTip,String sDealMethod,Transaction transSql) throws Exception{
		if(this.bOneStep) return;
		String sTodayNow = StringFunction.getTodayNow();
		// Every log row gets AlarmLogID "1", so rows are told apart by RecordNo and AlarmModelNo.
		String sLogID = "1";
		String sSql = " insert into ALARM_LOG(RecordNo,AlarmModelNo,AlarmLogID,AlarmTip,DealMethod,DealTime) "+
					  " values (?,?,?,?,?,?)";
		transSql.executeSQL(sSql,sRecordNo,sModelNo,sLogID,sTip,sDealMethod,sTodayNow);
		transSql.conn.commit();
	}
	
	public boolean chkRunCondition(String sRunCondition,Transaction transSql) throws Exception{
		boolean bResult = true;
		// Macros are replaced first, then Expression.pretreatMethod runs, and the expression's
		// boolean value decides the result.
		sRunCondition = this.pretreat(sRunCondition);
		
		sRunCondition = Expression.pretreatMethod(sRunCondition, transSql);
		Any anyResult = Expression.getExpressionValue(sRunCondition,transSql);
		bResult = anyResult.booleanValue();
		
		if(bResult){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Runs the check of one alarm model.
	 * @return deal method and tip, joined by "$"
	 */
	public String triggerAlarm(String sModelNo,Transaction transSql) throws Exception{
		String sCheckScript = getCheckScript(sModelNo);
		// These defaults are returned unchanged, and nothing is logged, when the model has no
		// check script.
		String sDealMethod = "99";
		String sTip = "\u65e0\u9700\u68c0\u67e5\uff01";
		//0: check failed, otherwise passed
		int iResult = 0;
		IAlarmDealModel iAlmMdlDeal = null;
		if(sCheckScript != null){
			
			//model type 03: check script is an expression; 02: check script is an IAlarmDealModel class name
			String sModelType = this.getModelAttribute(sModelNo, "AlarmModelType");
			// Any model type other than "03" or "02" throws.
			if("03".equals(sModelType)){
				sCheckScript = Expression.pretreatMethod(sCheckScript, transSql);
				Any anyResult = Expression.getExpressionValue(sCheckScript,transSql);
				iResult = anyResult.intValue();
			}else if("02".equals(sModelType)){
				try{
					Class tClass = Class.forName(sCheckScript);
					// The class needs a no-argument constructor. Exceptions other than the two
					// caught below propagate from this method unchanged.
					iAlmMdlDeal = (IAlarmDealModel)tClass.newInstance();
				}catch (ClassNotFoundException e) {
					e.printStackTrace();
					throw new Exception("\u627e\u4e0d\u5230\u5bf9\u5e94\u7684\u7c7b\uff1a"+sCheckScript+"!");
				}catch(InstantiationException e){
					e.printStackTrace();
					throw new Exception("\u6784\u9020\u7c7b["+sCheckScript+"]\u65f6\u51fa\u9519\uff1a"+e.getMessage());
				}
				// The class receives the shared argument pool, so it can read arguments and also
				// add or change them.
				iResult = iAlmMdlDeal.execute(vpArgPool, transSql);
			}else{
				throw new Exception("\u4e0d\u652f\u6301\u6a21\u578b["+sModelNo+"]\u6240\u914d\u7f6e\u7684\u5904\u7406\u7c7b\u578b["+sModelType+"]\uff01");
			}
			
			
			// A result of 0 means the check failed, and the model's DealMethod applies. Unless
			// that method is "99", the tip is the value of the evaluated show script. Any other
			// result counts as passed, giving "99" with a fixed tip.
			if(iResult == 0){
				sDealMethod = this.getModelAttribute(sModelNo, "DealMethod");
				if(!sDealMethod.equals("99")){
					String sShowScript = this.getShowScript(sModelNo);
					
					sShowScript = Expression.pretreatMethod(sShowScript, transSql);
					Any anyResult = Expression.getExpressionValue(sShowScript,transSql);
					sTip = anyResult.toStringValue();
				}else{
					sTip = "\u4e0d\u4f5c\u5904\u7406";
				}
			}else{
				sDealMethod = "99";
				sTip = "\u68c0\u67e5\u901a\u8fc7";
			}

			if(!bOneStep){
				// Opens a record if none exists yet before the log row is written.
				if(sRecordNo == null){
					this.newRecord(transSql);
				}
				this.writeAlarmLog(sModelNo, sTip, sDealMethod, transSql);
			}			
		}
		
		// The caller splits the result at "$", for example "99$" followed by the pass tip.
		return sDealMethod+"$"+sTip;
	}

	public String getScenarioNo() {
		return sScenarioNo;
	}
	
}
