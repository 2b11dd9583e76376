/*
 * Loads one classification (a record keyed by object type, number and serial), its entered item
 * values and its decision model. It then walks that model, either automatically in classify() or
 * one step at a time through ConditionGroup objects via getFirstStage, nextStage and lastStage.
 * The constructor must load the record first, because the record supplies the ModelNo that the
 * data and model queries need. Several methods share and move the single cursor of ClassifyData.
 * ConstantList feeds expression substitution, and llClassifyLog acts as a stack of visited groups
 * for stepping back. Static methods create, check and delete records together with their data rows
 * without needing an instance.
 */
package com.velvora.biz.classify;

import com.velvora.amarscript.Any;
import com.velvora.amarscript.Expression;
import com.velvora.amarscript.ExpressionException;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.CodeManager;
import com.velvora.are.util.StringFunction;

import java.util.LinkedList;

/**
 * <b>Title: </b> 对象分类类<br><br>
 * <b>Description:</b> 用来进行统一的对象分类
*/

public class Classify
{
	/**
	 * Database session used by every query and update; it is set before init runs, because all
	 * loading steps read through it.
	 */
	public Transaction Sqlca;
	
	/**
	 * ObjectType, ObjectNo and SerialNo together key the CLASSIFY_RECORD and CLASSIFY_DATA rows
	 * this instance reads and writes.
	 */
	public String ObjectType;
	public String ObjectNo;
	public String SerialNo;
	
	public String AccountMonth;
	/**
	 * Evaluation model number read from the record; it selects the items in EVALUATE_MODEL and the
	 * EVALUATE_CATALOG entry that names the classification model.
	 */
	public String ModelNo;
	/**
	 * Classification model number, taken from EVALUATE_CATALOG.ModelDescribe; the CLASSIFY_MODEL
	 * rules and the CLASSIFY_CATALOG entry are keyed by it.
	 */
	public String ClassifyModelNo;
	/**
	 * Set by classify() to the status of the last step whose attribute has an EvaluateMethod;
	 * updateRecord() writes it back.
	 */
	public String FirstResult;
	/**
	 * Final status reached by classify() when the walk ends at the completion action.
	 */
	public String SecondResult;
	public String FinallyResult;
	
	public String ClassifyDate;
	public String OrgID;
	public String UserID;
	
	/**
	 * Attribute and status where a walk through the model starts, both read from CLASSIFY_CATALOG
	 * by getModel().
	 */
	public String InitAttribute;
	public String InitStatus;
	
    /**
     * Joined result set of entered values and model items, ordered by DisplayNo. getValue,
     * setItemValue and getItemDisplayValue all move its single cursor, so its position after any
     * of them is not where the caller left it.
     */
    public ASResultSet ClassifyData = null;
	
	private LinkedList llClassifyLog;	//记录实际调用过的分类组条件

	//模型中条件为单个属性值或以逗号分隔的属性值列表的处理动作
	private static final String MODEL_SQL = "select * from CLASSIFY_MODEL where ModelNo = ? and GroupNo = ?"
			+ " and (ConditionNo=? or ','||ConditionNo||',' like '%,'||?||',%') and Status=?";

	//其他常量
	private String[][] ConstantList = {
			{"#ObjectType",""},
			{"#ObjectNo",""},
			{"#SerialNo",""},
			{"#AccountMonth",""},
			{"#ModelNo",""},
			{"#ClassifyDate",""},
			{"#OrgID",""},
			{"#UserID",""},
			{"#CustomerID",""},
			{"#WarrantorID",""}
	};
	
	/**
	 * Everything loads during construction, so a failing query surfaces here as an exception.
	 */
	public Classify(String sObjectType,String sObjectNo,String sSerialNo,Transaction transSql) throws Exception
	{
		this.Sqlca = transSql;
		init(sObjectType,sObjectNo,sSerialNo);
	}
	
	/**
	 * 初始化信息,包括:ObjectType,ObjectNo,ModelNo......
	 * @param sObjectType	类型
	 * @param sObjectNo		编号
	 * @param sSerialNo		流水号
	 * @throws Exception
	 */
	private void init(String sObjectType,String sObjectNo,String sSerialNo) throws Exception
	{
		this.ObjectType = sObjectType;
		this.ObjectNo = sObjectNo;
		this.SerialNo = sSerialNo;

		// The first three constants are known before any query; slots 3 to 7 come from the record,
		// and slots 8 and 9 are filled only through setConstantValue.
		ConstantList[0][1] = sObjectType;
		ConstantList[1][1] = sObjectNo;
		ConstantList[2][1] = sSerialNo;

		llClassifyLog = new LinkedList();
		
		// Order matters: getRecord sets ModelNo, which getData and getModel need. With no matching
		// record, ModelNo stays null; sqlEscape passes null on, and StringBuffer writes the text
		// null into those queries.
		getRecord();
		getData();
		getModel();
    }

    /**
     * 获取分类记录信息
     * @throws Exception
     */
    public void getRecord() throws Exception
    {
        String sSql = new StringBuffer()
              .append("select CLASSIFY_RECORD.* from CLASSIFY_RECORD where ObjectType ='").append(sqlEscape(ObjectType))
              .append("' and ObjectNo='").append(sqlEscape(ObjectNo))
              .append("' and SerialNo ='").append(sqlEscape(SerialNo))
              .append("'").toString();
        ASResultSet rsTemp = Sqlca.getResultSet(sSql);
        // Only the first matching row is read; if none matches, these fields and constants keep
        // their previous values.
        if(rsTemp.next())
        {
            this.AccountMonth = rsTemp.getString("AccountMonth");
            this.ModelNo = rsTemp.getString("ModelNo");
            this.FirstResult = rsTemp.getString("FirstResult");
            this.SecondResult = rsTemp.getString("SecondResult");
            this.FinallyResult = rsTemp.getString("FinallyResult");
            this.ClassifyDate = rsTemp.getString("ClassifyDate");
            this.OrgID = rsTemp.getString("OrgID");
            this.UserID = rsTemp.getString("UserID");
            //更新常量列表
            ConstantList[3][1] = AccountMonth;
            ConstantList[4][1] = ModelNo;
            ConstantList[5][1] = ClassifyDate;
            ConstantList[6][1] = OrgID;
            ConstantList[7][1] = UserID;
        }
        // Closing the statement releases the cursor; every lookup in this class closes its
        // statement the same way once its row is read.
        rsTemp.getStatement().close(); 
    }
    
    /**
     * 获取评级模型分类信息
     * @throws Exception
     */
    public void getModel() throws Exception
    {
        // Two-step lookup: the evaluation model's ModelDescribe names the classification model,
        // and that model's catalog row gives the start attribute (ModelDescribe) and the start
        // status (ModelAttribute).
        String sSql = new StringBuffer()
                .append("select ModelDescribe from EVALUATE_CATALOG where ModelNo = '").append(sqlEscape(ModelNo)).append("'").toString();
        ASResultSet rs = Sqlca.getResultSet(sSql);
        if(rs.next())
        {
                ClassifyModelNo = rs.getString("ModelDescribe");
        }
        rs.getStatement().close();
        
        sSql = new StringBuffer()
                .append("select CLASSIFY_CATALOG.* from CLASSIFY_CATALOG where ModelNo ='").append(sqlEscape(ClassifyModelNo)).append("'").toString();
        rs = Sqlca.getResultSet(sSql);
        if(rs.next())
        {
            InitAttribute = rs.getString("ModelDescribe");
            InitStatus = rs.getString("ModelAttribute");
        }
        rs.getStatement().close(); 
    }
    
    /**
     * Writes only FirstResult and SecondResult to the record matching the three identity fields;
     * classify() calls it once the walk completes.
     */
    public void updateRecord() throws Exception
    {
        String sSql = new StringBuffer()
                .append("update CLASSIFY_RECORD set FirstResult='").append(sqlEscape(FirstResult))
                .append("',SecondResult='").append(sqlEscape(SecondResult))
                .append("' ")
                .append(" where ObjectType ='").append(sqlEscape(ObjectType))
                .append("' and ObjectNo='").append(sqlEscape(ObjectNo))
                .append("' and SerialNo ='").append(sqlEscape(SerialNo))
                .append("'").toString();
        Sqlca.executeSQL(sSql);
    }
    
    /**
     * Inserts a record from the current fields with bind parameters; unlike newClassify, it uses
     * the existing SerialNo rather than generating one.
     */
    public void newRecord() throws Exception
    {
        String sSql = "insert into CLASSIFY_RECORD (ObjectType,ObjectNo,SerialNo,AccountMonth,ModelNo,OrgID,UserID) values(?,?,?,?,?,?,?)";
        Sqlca.executeSQL(sSql,ObjectType,ObjectNo,SerialNo,AccountMonth,ModelNo,OrgID,UserID);
    }
    

    /**
     * 获取数据源信息
     * @return
     * @throws Exception
     */
    public boolean getData() throws Exception
    {
        // Pairs each stored value with its model item through D.ItemNo = M.ItemNo, so model items
        // without a CLASSIFY_DATA row do not appear.
        String sSql = new StringBuffer()
               .append(" select D.ItemValue,D.EvaluateScore,M.* from CLASSIFY_DATA D ,EVALUATE_MODEL M where ObjectType='")
               .append(sqlEscape(ObjectType)).append("' and ObjectNo='")
               .append(sqlEscape(ObjectNo)).append("' and SerialNo='")
               .append(sqlEscape(SerialNo)).append("' and ")
               .append(" M.ModelNo='").append(sqlEscape(ModelNo))
               .append("' and D.ItemNo = M.ItemNo order by M.DisplayNo").toString();
        if (ClassifyData != null)		
            ClassifyData.getStatement().close();	//释放相关联的statement

        ClassifyData = Sqlca.getResultSet(sSql);
        // Returns whether at least one row exists and leaves the cursor on the first row.
        return ClassifyData.next();
    }
    
    /**
     * 根据条件属性从数据集中获取值
     * @param sItemAttribute  录入项属性
     * @return				Classify_Data对应录入项属性的值
     * @throws Exception
     */
    private String getItemValue(String sItemAttribute) throws Exception
    {
        // Finds the stored value of the item carrying the given ItemAttribute in this model; if
        // several items share the attribute, only the first row returned is used.
        String sSql = new StringBuffer()
                .append("select ItemValue from CLASSIFY_DATA where ObjectType='").append(sqlEscape(ObjectType)).append("' and ObjectNo='").append(sqlEscape(ObjectNo)).append("' and SerialNo ='").append(sqlEscape(SerialNo)).append("' and ")
                .append("  ItemNo in (select ItemNo from EVALUATE_MODEL where ModelNo='").append(sqlEscape(ModelNo)).append("' and ItemAttribute ='").append(sqlEscape(sItemAttribute)).append("')").toString();
        ASResultSet rs = Sqlca.getResultSet(sSql);
        if(rs.next())
        {
            String sValue = rs.getString(1);
            rs.getStatement().close();
            return sValue;
        }
        rs.getStatement().close();
        // An empty string means no item of this model has the attribute, or no data row exists for
        // it.
        return "";
    }

    /**
     * 根据条件属性信息从EVALUATE_MODEL模型中获取选项值
     * @param sItemAttribute
     * @return
     * @throws Exception
     */
    private String getItemCode(String sItemAttribute) throws Exception
    {
        // The ValueCode of the attribute's item serves as the CODE_CATALOG number of the condition
        // group, as getFirstStage and nextStage use it.
        String sSql = new StringBuffer()
               .append(" select ValueCode from EVALUATE_MODEL where ModelNo ='").append(sqlEscape(ModelNo)).append("' and ItemAttribute ='").append(sqlEscape(sItemAttribute)).append("'").toString();
        ASResultSet rs = Sqlca.getResultSet(sSql);
        if(rs.next())
        {
            String sCode = rs.getString(1);
            rs.getStatement().close();
            return sCode;
        }
        rs.getStatement().close();

        return "";
    }
    
    /**
     * 根据条件属性信息从EVALUATE_MODEL 信息中获取评估标志
     * @param sItemAttribute
     * @return
     * @throws Exception
     */
    private String getItemFlag(String sItemAttribute) throws Exception
    {
        // A non-empty EvaluateMethod marks an attribute whose incoming status classify() takes as
        // FirstResult.
        String sSql = new StringBuffer()
               .append(" select EvaluateMethod from EVALUATE_MODEL where ModelNo ='").append(sqlEscape(ModelNo)).append("' and ItemAttribute ='").append(sqlEscape(sItemAttribute)).append("'").toString();
        ASResultSet rs = Sqlca.getResultSet(sSql);
        if(rs.next())
        {
            String sFlag = rs.getString(1);
            rs.getStatement().close();
            return sFlag;
        }
        rs.getStatement().close();

        return "";


    }
    
    /**
     * 在数据集中查找与分类属性对应的录入项
     * @param sItemAttribute
     * @param sItemValue
     * @throws Exception
     */
    private void setItemValue(String sItemAttribute,String sItemValue) throws Exception
    {
       // Walks the shared ClassifyData cursor from the first row over every row, comparing
       // ItemAttribute; no stored data is changed.
       if(ClassifyData.first())
       {
            String sCurItemAttribute;
            do
            {
                sCurItemAttribute = ClassifyData.getString("ItemAttribute");
                if(sCurItemAttribute != null && sCurItemAttribute.equals(sItemAttribute))
                    ClassifyData.getString("ItemNo");
                else
                    continue;
            }  while(ClassifyData.next());

       }
    }
    
    
    /**
     * 清理条件组的链表
     */
    public void clearStages()
    {
        // Passing the list to its own removeAll empties it, which clears the back-step history.
        llClassifyLog.removeAll(llClassifyLog);
    }

    /**
     * 获得评级模型的初始条件组
     * @return ConditionGroup 获得对象分类模型的初始条件组
     * @throws Exception
     */
    public ConditionGroup getFirstStage() throws Exception
    {
        // The start group number is the ValueCode of the start attribute's item; the
        // ConditionGroup constructor throws ConditionException if CODE_CATALOG has no such code.
        ConditionGroup cgFirst = new ConditionGroup(getItemCode(InitAttribute),Sqlca);
        // The stored value preselects the choice, so a record classified before reopens with its
        // earlier answer.
        cgFirst.DefaultChoose = getItemValue(InitAttribute);
        cgFirst.GroupChoose= cgFirst.DefaultChoose;
        cgFirst.GroupAttribute = InitAttribute;
        cgFirst.Status = InitStatus;
        return cgFirst;
    }

    /**
     * 根据条件组中处理的属性值，返回下一步的条件组,并存储处理日志
     *
     * @param cg 需要处理的条件组
     * @return 返回下一步要处理的条件组
     * @throws Exception
     */
    public ConditionGroup nextStage(ConditionGroup cg) throws Exception
    {

        String sGroupNo;
        String sSql,sItemAttribute,sConditionNo;
        ConditionGroup cgNext = null;
        String sNextStatus="";
        //在数据集中定位当前条件组属性对应的录入项
        setItemValue(cg.GroupAttribute,cg.GroupChoose);
        //根据groupchoose 属性确定下一步的处理条件组,首先确定按照单个条件来查找的，若匹配，直接返回
        sConditionNo = cg.GroupChoose;
        // Matches a ConditionNo that equals the choice or holds it as one entry of a comma list,
        // e.g. choice "02" matches "01,02,03" because ",01,02,03," is like "%,02,%", and "2" does not.
        sSql = MODEL_SQL;
        // The choice is bound twice: once for exact equality and once for membership in a comma
        // list.
        ASResultSet rsTemp = Sqlca.getResultSet(sSql,ClassifyModelNo,cg.GroupAttribute,sConditionNo,sConditionNo,cg.Status);
        if(!rsTemp.first())//属性值为单个判断则找不到记录
        {
            rsTemp.getStatement().close();
            //在CASSIFY_MODEL MODEL中找出条件是属性包含的属性
            sSql = new StringBuffer()
                   .append("select * from CLASSIFY_MODEL where ModelNo = '").append(sqlEscape(ClassifyModelNo))
                    .append("' and GroupNo = '").append(sqlEscape(cg.GroupAttribute))
                    .append("' and '").append(sqlEscape(sConditionNo))
                    .append("' like ConditionNo and Status = '").append(sqlEscape(cg.Status))
                    .append("'").toString();
             // Fallback where ConditionNo acts as a LIKE pattern against the choice; for example,
             // a rule with ConditionNo 0% matches choice 05. The choice is the matched value here,
             // not the pattern.
             rsTemp = Sqlca.getResultSet(sSql);
        }


        // Only the first matching rule is used when several match.
        if(rsTemp.first())
        {
           sNextStatus = rsTemp.getString("NextStatus");         //模型分类属性值
           sItemAttribute = rsTemp.getString("NextAction");//下一个要处理的节点
           // The next group is the ValueCode of the NextAction attribute's item, or the attribute
           // name itself when getItemCode finds no row and returns an empty string.
           sGroupNo = getItemCode(sItemAttribute);
           if(sGroupNo.equals(""))
              sGroupNo = sItemAttribute;
           // Recording nextStatus on the finished group before pushing it lets lastStage() return
           // it with both the status it ran under and the one it led to.
           cg.nextStatus = sNextStatus;
           //实际调用过的分类组
           llClassifyLog.addLast(cg);
           cgNext = new ConditionGroup(sGroupNo,Sqlca);
           cgNext.Status = sNextStatus;
           cgNext.GroupAttribute = sItemAttribute;
           // The new group starts preselected with the value already stored for its attribute.
           cgNext.DefaultChoose = getItemValue(sItemAttribute);
           cgNext.GroupChoose = cgNext.DefaultChoose;
           rsTemp.getStatement().close();

       }else
       {
            rsTemp.getStatement().close();
            // The message carries the last SQL tried, which shows the model, group, choice and
            // status that found no rule.
            throw new ConditionException("Classify.nextStage():" + sSql);

       }
       return cgNext;

    }

    /**
     * 移除最后一次调用类
     * @return 返回最后一次的访问
     * @throws Exception
     */
    public ConditionGroup lastStage() throws Exception
    {
        // Pops the most recent group; LinkedList.removeLast throws NoSuchElementException on an
        // empty log, so check existStage() first.
        return (ConditionGroup)llClassifyLog.removeLast();
    }

    /**
     * 检查是否存在上次的处理记录
     * @return	true条件链中存在上次的处理记录
     * @throws Exception
     */
    public boolean existStage() throws Exception
    {
       return (!llClassifyLog.isEmpty());
    }

    /**
     * 获得常量的数组
     * @return
     */
     public String[][] getConstantList()
    {
        // Returns the live array, so changes made by the caller reach later expression
        // substitution.
        return this.ConstantList;
    }


    /**
     * 根据初始化信息对客户信息进行存储与取值
     * @throws Exception
     */
    public void getValue() throws Exception
    {
        Any anyItemValue = new Any(0);
        String sValueMethod,sItemValue,sValueType;
        //循环的初始化每个客户数据信息中需要初始化的值
        if(ClassifyData.first())
        {
            do{
                sValueMethod = ClassifyData.getString("ValueMethod");
                sItemValue = ClassifyData.getString("ItemValue");
                sValueType = ClassifyData.getString("ValueType");

                // Rows without a ValueType are skipped; continue inside a do-while still evaluates
                // next(), so the loop moves on to the following row.
                if(sValueType == null || sValueType.trim().length() == 0)
                    continue;
                if(sItemValue != null && sItemValue.trim().length() > 0)
                    anyItemValue = new Any(sValueType, sItemValue);

                // Only rows with a ValueMethod are recomputed: the expression is evaluated after
                // constant and method substitution, and its string value is stored as that item's
                // ItemValue.
                if(sValueMethod != null && sValueMethod.trim().length() > 0)
                {
                    sValueMethod = sValueMethod.trim();
                    try{
                        anyItemValue = Expression.getExpressionValue(pretreatExpression(sValueMethod),Sqlca);
                        Sqlca.executeSQL(
                               "update CLASSIFY_DATA set ItemValue='"+sqlEscape(anyItemValue.toStringValue())+"' where ObjectType='"+sqlEscape(ObjectType)+"' and ObjectNo='"+sqlEscape(ObjectNo)+"' and SerialNo='"+sqlEscape(SerialNo)+"' and ItemNo='"+sqlEscape(ClassifyData.getString("ItemNo"))+"'");
                    }catch(ExpressionException e)
                    {
                        // Expression errors of level 1 stop the whole run; any other level is
                        // ignored, and that item keeps its stored value.
                        if(e.getErrorLevel() == 1)
                            throw e;
                    }

                }
            }while(ClassifyData.next());
        }
    }

    /**
     * 对客户信息进行分类
     * @throws Exception
     */
    public void classify() throws Exception
    {
        String sSql,sItemAttribute,sGroupNo;
        String sStatus;
        String sConditionNo,sItemFlag;
        // The automatic walk starts from the catalog's start attribute and status and, at each
        // step, uses the stored item value as the choice.
        sItemAttribute = InitAttribute;
        sGroupNo = sItemAttribute;
        sStatus = InitStatus;
        sConditionNo = this.getItemValue(sItemAttribute);
        //首先从CASSIFY_MODEL MODEL找出条件是单个属性的
        sSql = MODEL_SQL;
        System.out.println("get Next Sql:"+sSql);
        ASResultSet rsTemp = Sqlca.getResultSet(sSql,ClassifyModelNo,sGroupNo,sConditionNo,sConditionNo,sStatus);
        if(!rsTemp.first())//属性值为单个判断则找不到记录
        {
            rsTemp.getStatement().close();
            //在CASSIFY_MODEL MODEL中找出条件是属性包含的属性
            sSql = new StringBuffer()
                    .append("select * from CLASSIFY_MODEL where ModelNo = '")
                    .append(sqlEscape(ClassifyModelNo)).append("' and GroupNo = '").append(sqlEscape(sGroupNo))
                    .append("' and '").append(sqlEscape(sConditionNo))
                    .append("' like ConditionNo and Status = '").append(sqlEscape(sStatus))
                    .append("'").toString();
             rsTemp = Sqlca.getResultSet(sSql);
        }

        //循环查询模型表中的处理动作
        while(rsTemp.first())
        {
            sStatus = rsTemp.getString("NextStatus");         //模型分类属性值
            sItemAttribute = rsTemp.getString("NextAction");//下一个要处理的节点
            //在属性表的属性中找出此属性的值
            sGroupNo = sItemAttribute;
            sConditionNo = getItemValue(sItemAttribute);
            sItemFlag = getItemFlag(sItemAttribute);
            // FirstResult is overwritten on each qualifying step, so it ends as the status
            // entering the last attribute that has an EvaluateMethod.
            if(sItemFlag != null && sItemFlag.length() > 0)
                FirstResult = sStatus;

            // The current rule is read fully before its statement is closed and the variable is
            // reused for the next lookup.
            rsTemp.getStatement().close();

            //首先从CASSIFY_MODEL 模型中找出条件是单个属性的
            sSql = MODEL_SQL;
            rsTemp = Sqlca.getResultSet(sSql,ClassifyModelNo,sGroupNo,sConditionNo,sConditionNo,sStatus);
            if(!rsTemp.first())//属性值为单个判断则找不到记录
            {
                rsTemp.getStatement().close();
                //在CASSIFY_MODEL 模型中找出条件是属性包含的属性
                sSql = new StringBuffer()
                        .append("select * from CLASSIFY_MODEL where ModelNo = '").append(sqlEscape(ClassifyModelNo))
                        .append("' and GroupNo = '").append(sqlEscape(sGroupNo)).append("' and '")
                        .append(sqlEscape(sConditionNo)).append("' like ConditionNo and Status = '")
                        .append(sqlEscape(sStatus)).append("'").toString();
                 rsTemp = Sqlca.getResultSet(sSql);
            }

        }

        rsTemp.getStatement().close();

        // A walk counts as complete only if its final NextAction equals the completion literal.
        // Then the status it carried becomes SecondResult and both results are saved; otherwise
        // ConditionException names the attribute where no rule matched.
        if(sItemAttribute.equals("分类完成"))
        {

            this.SecondResult = sStatus;
            updateRecord();
        }
        else
            throw new ConditionException(sItemAttribute);
    }

    /**
     * 斜格化表达值，对客户分类内的变量进行带入处理
     * @param sCondition
     * @return
     * @throws Exception
     */
    public String pretreatExpression(String sCondition) throws Exception
    {
        // Constants such as #ObjectNo are replaced first, then method calls in the text are
        // resolved through the database session.
        sCondition = Expression.pretreatConstant(sCondition,this.ConstantList);
        sCondition = Expression.pretreatMethod(sCondition,this.Sqlca);

        return sCondition;
    }

    /**
     * 根据录入项查找对应的值
     * @param sItemNo 要查找的录入项
     * @return	选中录入项的值
     * @throws Exception
     */
    public String getItemDisplayValue(String sItemNo) throws Exception
    {
        String sItemValue,sValueCode;
        String sDisplayValue = "";
        boolean blFind=false;
        // Scans the shared ClassifyData cursor from the first row and stops right after the
        // matching item. When the item has a ValueCode, the stored value is shown as its
        // CodeManager name instead of the raw code.
        if(ClassifyData.first())
        {
            do{
                if (ClassifyData.getString("ItemNo").equals(sItemNo))
                {
                    blFind=true;
                    sValueCode = ClassifyData.getString("ValueCode");
                    sItemValue = ClassifyData.getString("ItemValue");
                    if(sItemValue != null && sItemValue.trim().length() > 0)
                    {
                        if(sValueCode != null && sValueCode.trim().length() > 0)
                            sDisplayValue = CodeManager.getItemName(sValueCode, sItemValue,Sqlca);
                        else
                            sDisplayValue = sItemValue;
                    }
                }

            }while(ClassifyData.next() && !blFind);
            // An empty string is returned when no item matches or its value is blank.
            return sDisplayValue;
        }
        return sDisplayValue;
    }

        /**
         * 程序结束，释放资源
         * @throws Exception
         */
        public void close() throws Exception{
                // Releases the statement behind ClassifyData; it assumes the constructor has
                // already set that field.
                ClassifyData.getStatement().close();
        }


        //===================================
        //客户变量设置与取值	===============
        //===================================

        /**
         * 设置相应变量的值
         * @param sConstantName	常量名称
         * @param sConstantValue	常量取值
         * @return	是否设置成功
         */
        public boolean setConstantValue(String sConstantName,String sConstantValue)
        {
                // The # prefix is added here, so callers pass names such as CustomerID; the
                // boolean comes from StringFunction.setAttribute.
                return StringFunction.setAttribute(ConstantList,"#"+sConstantName,sConstantValue);
        }

         /**
          * 判断是否存在分类记录
          * @param sObjectType  类型
          * @param sObjectNo  编号
          * @param sAccountMonth  分类月份
          * @param sModelNo  模型编号
          * @param transSql
          */
         public static boolean existClassify(String sObjectType,String sObjectNo,String sAccountMonth,String sModelNo,Transaction transSql) throws Exception
         {
        	 // True if at least one record exists for the object in that month and model, whatever
        	 // its serial number.
        	 String sSql = new StringBuffer("select CLASSIFY_RECORD.* from CLASSIFY_RECORD where")
        			 				.append(" ObjectType='").append(sqlEscape(sObjectType)).append("'")
        			 				.append(" and ObjectNo='").append(sqlEscape(sObjectNo)).append("'")
        			 				.append(" and AccountMonth='").append(sqlEscape(sAccountMonth)).append("'")
        			 				.append(" and ModelNo ='").append(sqlEscape(sModelNo)).append("'").toString();
             ASResultSet rsTemp = transSql.getResultSet(sSql);
             boolean bExist = rsTemp.next();
             rsTemp.getStatement().close();
             return bExist;
         }
         
        //===================================
        //客户分类类的初始化与删除信息	=======
        //===================================

		//对象类型为 借据BusinessType
		public static String newClassify(String sObjectNo,String sAccountMonth,String sModelNo,String sClassifyDate,String sOrgID,String sUserID,Transaction transSql) throws Exception
		{
			// Shortcut that fixes ObjectType to BusinessType.
			return newClassify("BusinessType",sObjectNo,sAccountMonth,sModelNo,sClassifyDate,sOrgID,sUserID,transSql);
		}

        /**
         * 新增分类记录，并根据模型信息初始化分类数据
         * @param sObjectType
         * @param sObjectNo
         * @param sAccountMonth			
         * @param sModelNo	
         * @param sClassifyDate
         * @param sOrgID
         * @param sUserID
         * @param transSql
         * @return 新记录的流水号
         * @throws Exception
         */
        public static String newClassify(String sObjectType,String sObjectNo,String sAccountMonth,String sModelNo,String sClassifyDate,String sOrgID,String sUserID,Transaction transSql) throws Exception
        {
    		//生成流水号
        	String sSerialNo = DBFunction.getSerialNo("CLASSIFY_RECORD","SerialNo",transSql);
        	//插入记录
            String sSql = new StringBuffer()
                    .append("insert into CLASSIFY_RECORD ")
                    .append("(ObjectType,ObjectNo,SerialNo,AccountMonth,ModelNo,ClassifyDate,OrgID,UserID) ")
                    .append("values(")
                    .append("'").append(sqlEscape(sObjectType)).append("',")
                    .append("'").append(sqlEscape(sObjectNo)).append("',")
                    .append("'").append(sqlEscape(sSerialNo)).append("',")
                    .append("'").append(sqlEscape(sAccountMonth)).append("',")
                    .append("'").append(sqlEscape(sModelNo)).append("',")
                    .append("'").append(sqlEscape(sClassifyDate)).append("',")
                    .append("'").append(sqlEscape(sOrgID)).append("',")
                    .append("'").append(sqlEscape(sUserID)).append("')").toString();
            // The record is inserted first with the generated serial; its result columns are not
            // set by this insert.
            transSql.executeSQL(sSql);
            //根据模型信息初始化分类数据
            sSql = new StringBuffer()
                    .append("insert into CLASSIFY_DATA ")
                    .append("( ObjectType,ObjectNo,SerialNo,ItemNo) ")
                    .append(" select ")
                    .append("'").append(sqlEscape(sObjectType)).append("',")
                    .append("'").append(sqlEscape(sObjectNo)).append("',")
                    .append("'").append(sqlEscape(sSerialNo)).append("',")
                    .append(" ItemNo from EVALUATE_MODEL where ModelNo = '")
                    .append(sqlEscape(sModelNo)).append("'").toString();
            // One empty CLASSIFY_DATA row is created per item of the model, which lets getData()
            // join values to items later. The returned serial, together with type and number,
            // identifies the new classification for the constructor.
            transSql.executeSQL(sSql);

            return sSerialNo;
        }
        /**
         * 删除客户分类时调用
         * @param sObjectType	类型
         * @param sObjectNo		编号
         * @param sSerialNo		流水号
         * @param transSql
         * @throws Exception
         */
        public static void deleteClassify(String sObjectType,String sObjectNo,String sSerialNo,Transaction transSql) throws Exception
        {
            // Record and data rows share the same three keys here, so these two deletes do not
            // depend on each other's order.
            String sSql = "delete from CLASSIFY_RECORD where ObjectType='"+sqlEscape(sObjectType)+"' and ObjectNo='"+sqlEscape(sObjectNo)+"' and SerialNo='"+sqlEscape(sSerialNo)+"'";
            transSql.executeSQL(sSql);
            sSql = "delete from CLASSIFY_DATA where ObjectType='"+sqlEscape(sObjectType)+"' and ObjectNo='"+sqlEscape(sObjectNo)+"' and SerialNo='"+sqlEscape(sSerialNo)+"'";
            transSql.executeSQL(sSql);
        }
        
        
         /**
         * 删除评级调用
         * @param sObjectType  类型
         * @param sObjectNo  编号
         * @param sAccountMonth  分类月份
         * @param sModelNo  模型编号
         * @param transSql
         * @throws Exception
         */
        public static void deleteClassify(String sObjectType,String sObjectNo,String sAccountMonth,String sModelNo,Transaction transSql) throws Exception
        {
            // The data rows are keyed by serial number, so they are deleted through their records first.
            String sSql = "delete from CLASSIFY_DATA where ObjectType=? and ObjectNo=? and SerialNo in (select SerialNo from CLASSIFY_RECORD where ObjectType=? and ObjectNo=? and AccountMonth=? and ModelNo =?)";
            transSql.executeSQL(sSql,sObjectType,sObjectNo,sObjectType,sObjectNo,sAccountMonth,sModelNo);
            sSql = "delete from CLASSIFY_RECORD where ObjectType='"+sqlEscape(sObjectType)+"' and ObjectNo='"+sqlEscape(sObjectNo)+"' and AccountMonth='"+sqlEscape(sAccountMonth)+"' and ModelNo ='"+sqlEscape(sModelNo)+"'";
            transSql.executeSQL(sSql);
        }

        /**
         * 将字符串中的单引号转义为SQL字符串常量中的形式
         * @param sValue
         * @return
         */
        private static String sqlEscape(String sValue)
        {
            // Doubles each single quote so a value stays one SQL string literal; for example, it's
            // becomes it''s. Null is returned unchanged.
            return sValue == null ? null : sValue.replace("'", "''");
        }
}
