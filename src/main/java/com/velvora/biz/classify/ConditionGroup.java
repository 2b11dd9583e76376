package com.velvora.biz.classify;

import com.velvora.amarscript.Any;
import com.velvora.amarscript.Expression;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

/**
 * <b>Title: </b> 条件组类<br><br>
 * <b>Description:</b> 对条件组进行标识与选择<br>
*/

public class ConditionGroup 
{
	private Transaction Sqlca;
	
	public String[][] ConstantList;

	//条件组的内容
	public String GroupNo;
	public String GroupName;
	public String GroupDescribe;
	public String GroupAttribute;
	//默认选择与选择的评级条件
	public String DefaultChoose;
	public String GroupChoose;
	//评级模型选择的条件	
	public String Status;
	public String nextStatus;
	//评级项的数据集
	public ASResultSet GroupData;
	//评级项类的数据集
	public ASResultSet ConditionList;

	/**
	 * 根据条件组编号创建条件组
	 * @param sGroupNo
	 * @param transSql
	 */
	public ConditionGroup(String sGroupNo,Transaction transSql) throws Exception
	{
		this.Sqlca = transSql;
		init(sGroupNo);
	}
	
	/**
	 * 取出当前条件组的内容,如:条件组名称,条件组属性等
	 * @param sGroupNo	条件组编号
	 * @throws ConditionException
	 */
	private void init(String sGroupNo) throws Exception
	{
		GroupNo = sGroupNo;
		//找到当前条件组
		if (getData())
		{
			GroupName = GroupData.getString("CodeName");
			GroupDescribe = GroupData.getString("CodeDescribe");
			//找到条件组中所有的条件
			getList();
		}else
		{
			throw new ConditionException("ConditionGroup:指定条件组"+sGroupNo+"不存在");
		}
	}
	
	public boolean getData() throws Exception
	{
		//检查条件组
		String sSql = "select * from CODE_CATALOG where CodeNo = '"+sqlEscape(GroupNo)+"'";
		// GroupData is left open on the matched row so that init() can read its name and
		// description.
		GroupData = Sqlca.getResultSet(sSql);
		if(GroupData.next())
		{
			// Overwrites GroupAttribute, but Classify sets GroupAttribute again after
			// construction.
			GroupAttribute = GroupData.getString("CodeAttribute");
			return true;
		}
		return false;
	}
	
	public boolean getList() throws Exception
	{
		//检查条件项
		String sSql = "select * from CODE_LIBRARY where CodeNo = '"+sqlEscape(GroupNo)+"' order by ItemNo";
		ConditionList = Sqlca.getResultSet(sSql);
		// The cursor stays before the first condition: getTrueCondition() calls next() before each read.
		return ConditionList.getRowCount() > 0;
	}

	/**
	 * 将字符串中的单引号转义为SQL字符串常量中的形式
	 * @param sValue
	 * @return
	 */
	private static String sqlEscape(String sValue)
	{
		return sValue == null ? null : sValue.replace("'", "''");
	}

	/**
	 * 提交条件的数组，对条件组中的每项条件做出判断
	 * @param sConstantList
	 * @return 真正的条件
	 * @throws Exception
	 */
	public String getTrueCondition(String[][] sConstantList) throws Exception
	{
		ConstantList = sConstantList;
		return getTrueCondition();
	}
	
	public String getTrueCondition() throws Exception
	{

		// Each call tests the conditions from the first one, so a second call with other constants
		// sees all of them again.
		ConditionList.getRS().beforeFirst();
		while(ConditionList.next())
		{
			String sConditionNo = ConditionList.getString("ItemNo");
			String sCondition = ConditionList.getString("ItemDescribe");
			//直接判断有无问题,有问题扔出异常
			if(sCondition != null && sCondition.length() > 0)
			{
				// ConstantList must be set first, through the overload, or the expression is
				// pretreated with null constants.
				Any anyResult = Expression.getExpressionValue(pretreatCondition(sCondition),Sqlca);
				if(anyResult.booleanValue())
					return sConditionNo;	//返回真正的评级条件号
			}
		}
		return "";
	}
	
	/**
	 * 对条件进行预处理
	 * @param sCondition
	 * @return
	 */
	public String pretreatCondition(String sCondition) throws Exception
	{
		return Expression.pretreatConstant(sCondition,ConstantList);
	}
	
	
	//打印条件组信息
	public void print() throws Exception
	{
		System.out.println("######组号："+this.GroupNo+"  描述："+this.GroupName);
		System.out.println("当前选择："+this.GroupChoose+"  当前状态："+this.Status);
		if(ConditionList.first())
		{
			do{
				System.out.println(ConditionList.getString("ItemNo")+":"+ new String(ConditionList.getString("ItemName").getBytes("ISO8859-1")));
			}while(ConditionList.next());		
		}
	}

	
}
