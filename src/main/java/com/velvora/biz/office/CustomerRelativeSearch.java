/*
 * Fills the RELABUSINESSINFO table with a snapshot of open contracts and open due bills for
 * customers joined by shareholding or investment relations, and for key persons shared by several
 * customers. Init first collects root customers, then walks the relation graph breadth-wise
 * through execute, which writes each customer's own business and that of its direct relatives. A
 * second pass handles key persons and the customers that name them. Every query and insert goes
 * through the one Transaction given to the constructor. Init adds rows without checking what is
 * already there, so Delete has to run before Init to avoid stacking a second copy of the snapshot.
 */
package com.velvora.biz.office;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.util.Vector;

/**
 * Apart from the transaction the class keeps no state between calls, so each Init rebuilds its
 * result from the current contents of CUSTOMER_RELATIVE, BUSINESS_CONTRACT and BUSINESS_DUEBILL.
 */
public class CustomerRelativeSearch 
{
	/**
	 * Shared by every method; each method closes the statement of its result set once it has read
	 * all the rows.
	 */
	Transaction Sqlca;
	public CustomerRelativeSearch(Transaction Sqlca)
	{
		this.Sqlca = Sqlca;
	}
	/**
	 * 删除所有信息
	 * @throws Exception
	 */
	public void Delete() throws Exception
	{
		// There is no where clause, so every row is removed, including rows written by earlier
		// Init runs.
		String sSql = " delete from RELABUSINESSINFO ";
		Sqlca.executeSQL(sSql);
	}
	/**
	 * 数据初始化
	 * @throws Exception
	 */
	public void Init() throws Exception
	{
		Vector o_Customer = new Vector();
		Vector o_Temp = new Vector();
		Vector o_All = new Vector();
		Vector o_KeymanCustomer = new Vector();
		Vector o_MainCustomer = new Vector();
		String sCustomerID = "" ,sKeymanID = "",sMainCustomerID = "";
		// Roots are customers that have 48 or 02 relations of their own but never appear as the
		// relative in such a relation, so the walk starts at the top of each shareholding chain.
		o_Customer = getCustomerID(); //取得客户编号
		// o_All holds every ID that has ever been queued. It starts as a copy of the roots, so a
		// root reached again as someone's relative is not queued a second time.
		o_All = exchangeVector(o_Customer); //交换客户编号，初始化集合
		// The outer loop repeats passes until the queue is empty. Each pass handles at least the
		// element at index 0, so the queue shrinks unless new, never-seen IDs are added.
		while(!o_Customer.isEmpty())
		{
			// The size is read again on every step, so IDs appended during a pass are reached in
			// that same pass. Vector.remove(Object) shifts the later elements left while i still
			// advances, so one element can be passed over; the outer loop handles it in a later
			// pass.
			for(int i=0;i<o_Customer.size();i++)
			{
				sCustomerID = (String)o_Customer.get(i); //取得客户编号
				o_Temp = execute(sCustomerID); //处理该客户并取得其关联客户
				// Removes the first element equal to this ID. Nothing else in the queue equals it,
				// because an ID is only queued while it is absent from o_All.
				o_Customer.remove(sCustomerID); //从容器中移除该元素
				// This call has to come before the addAll below. If o_Temp were already in o_All,
				// every new relative would match itself and nothing would be queued. Example:
				// roots [A], A relates to B and C, o_All=[A]; B and C are queued and o_All becomes
				// [A,B,C]; when B later lists A, A is found and skipped.
				o_Customer = combinateVector(o_Temp,o_All,o_Customer); //未进过集合的元素放入容器
				// After this step, every ID in the queue is also in o_All. That is why
				// combinateVector needs to compare only against o_All and not against the queue
				// itself.
				o_All.addAll(o_Temp); //将其装入集合，每个客户只处理一次
			}
		}
		 //处理关键人
		o_KeymanCustomer = getKeyman();
		// Each key person is the relative in 49 relations of at least two different customers.
		for(int m=0;m<o_KeymanCustomer.size();m++)
		{
			sKeymanID = (String)o_KeymanCustomer.get(m);
			// The key person's own open contracts and due bills are written once, with the
			// customer column left empty.
			InsertContractInfo4(sKeymanID);
			InsertDueBillInfo4(sKeymanID);
			// These are all the customers that list this key person under a 49 relation.
			o_MainCustomer = getMainCustomerID(sKeymanID);
			for(int n=0;n<o_MainCustomer.size();n++)
			{
				sMainCustomerID = (String)o_MainCustomer.get(n);
				// The customer's own business is written again and tagged with the key person and
				// the relation text. The same contracts may already exist from execute under a
				// different description, and the rows are not merged.
				InsertContractInfo3(sMainCustomerID,sKeymanID);
				InsertDueBillInfo3(sMainCustomerID,sKeymanID);
			}
		}
	}
	/**
	 * 根据条件确定客户集合容器
	 * @return
	 * @throws Exception
	 */
	private Vector getCustomerID() throws Exception
	{
		Vector o_Customer = new Vector();
		String sCustomerID = "";
		// The last condition repeats the first subquery's filter. Null IDs become empty strings,
		// and distinct gives each root once.
		String sSql = " select distinct CustomerID "+
		 " from CUSTOMER_RELATIVE "+
		 " where CustomerID in (select CustomerID from  CUSTOMER_RELATIVE where substr(RelationShip,0,2) in  ('48','02')) "+
		 " and CustomerID not in  (select RelativeID from CUSTOMER_RELATIVE  where substr(RelationShip,0,2) in ('48','02')) "+
		 " and substr(RelationShip,0,2) in ('48','02') ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			sCustomerID = rs.getString("CustomerID");
			// Null IDs become empty strings, so later casts to String, equals checks and SQL
			// quoting receive a value.
			if(sCustomerID==null)
				sCustomerID = "";
			o_Customer.add(sCustomerID);
		}
		rs.getStatement().close();
		return o_Customer;
	}
	/**
	 * 查找关键人
	 * @return
	 * @throws Exception
	 */
	private Vector getKeyman() throws Exception
	{
		Vector o_Customer = new Vector();
		String sRelativeID = "";
		// This self-join keeps RelativeIDs that at least two different customers hold under a 49
		// relation. Example: with rows (A,K) and (B,K) both starting with 49, K is returned once
		// because of distinct. If only A named K, K would not appear.
		String sSql = " select distinct CR1.RelativeID "+
		 " from CUSTOMER_RELATIVE CR1,CUSTOMER_RELATIVE CR2 "+
		 " where CR1.CustomerID <> CR2.CustomerID "+
		 " and CR1.RelativeID = CR2.RelativeID "+
		 " and CR1.RelationShip like '49%' "+
		 " and CR2.RelationShip like '49%' ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			sRelativeID = rs.getString("RelativeID");
			if(sRelativeID==null)
				sRelativeID = "";
			o_Customer.add(sRelativeID);
		}
		rs.getStatement().close();
		return o_Customer;
	}
	/**
	 * 根据关键人查找众多单位
	 * @param sKeymanID
	 * @return
	 * @throws Exception
	 */
	private Vector getMainCustomerID(String sKeymanID) throws Exception
	{
		Vector o_Customer = new Vector();
		String sCustomerID = "";
		// For an ID taken from getKeyman, this query returns at least two customers.
		String sSql = " select distinct CustomerID "+
		 " from CUSTOMER_RELATIVE "+
		 " where RelativeID = '"+sqlText(sKeymanID)+"' "+
		 " and RelationShip like '49%' ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			sCustomerID = rs.getString("CustomerID");
			if(sCustomerID==null)
				sCustomerID = "";
			o_Customer.add(sCustomerID);
		}
		rs.getStatement().close();
		return o_Customer;   //返回客户集合
	}
	/**
	 * 对客户编号查找关联关系
	 * @param sCustomerID
	 * @return
	 * @throws Exception
	 */
	private Vector getRelativeID(String sCustomerID) throws Exception
	{
		Vector o_Relative = new Vector();
		String sRelativeID = "";
		// Only edges where the given customer is the CustomerID are followed. A relation recorded
		// the other way round does not lead from this customer to the other.
		String sSql = " select distinct RelativeID  "+
		 " from CUSTOMER_RELATIVE "+
		 " where CustomerID = '"+sqlText(sCustomerID)+"' "+
		 " and substr(RelationShip,0,2) in ('48','02') ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			sRelativeID = rs.getString("RelativeID");
			if(sRelativeID==null)
				sRelativeID = "";
			o_Relative.add(sRelativeID);
		}
		rs.getStatement().close();
		return o_Relative;  //返回关联客户
	}
	/**
	 * 查找某一特定客户与另一客户的关联关系
	 * @param sCustomerID
	 * @param sRelativeID
	 * @return
	 * @throws Exception
	 */
	private String getRelationShip(String sCustomerID,String sRelativeID) throws Exception
	{
		String sRelationShipStr = "";
		String sRelationShip = "";
		String sDescribe = "";
		String sCustomerName = "";
		String sRelativeName = "";
		sCustomerName = getCustomerName(sCustomerID);
		sRelativeName = getCustomerName(sRelativeID) ;
		// Unlike the walk queries, this one also accepts 49, so the text can describe key-person
		// links used by InsertContractInfo3 and InsertDueBillInfo3.
		String sSql = " select RelationShip,getItemName('ProvideCapitalType',Describe) as Describe "+
		 " from CUSTOMER_RELATIVE "+
		 " where CustomerID = '"+sqlText(sCustomerID)+"' "+
		 " and RelativeID = '"+sqlText(sRelativeID)+"' "+
		 " and substr(RelationShip,0,2) in ('48','02','49') ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		// Each matching row adds one phrase ending in a comma. One pair can have several relation
		// rows, and the phrases are joined in the order the rows arrive.
		while(rs.next())
		{
			sRelationShip = rs.getString("RelationShip");
			sDescribe = rs.getString("Describe");
			if(sRelationShip==null)
				sRelationShip = "";
			if(sDescribe==null)
				sDescribe = "";
			// The SQL filter only returns rows whose first two characters are 48, 02 or 49, so
			// substring(0,2) always has two characters to take. Prefix 48 names the relative as
			// the customer's shareholder, and 02 names the customer as an equity investor in the
			// relative.
			if(sRelationShip.substring(0,2).equals("48"))
			{
				sRelationShipStr += sRelativeName +"为"+sCustomerName+"股东"+"("+sDescribe+"),";
			}
			if(sRelationShip.substring(0,2).equals("02"))
			{
				sRelationShipStr += sCustomerName+"对"+sRelativeName+"股权投资"+"("+sDescribe+"),";
			}
			if(sRelationShip.substring(0,2).equals("49"))
			{
				sRelationShipStr += sRelativeName +"为"+sCustomerName+"关键人,";			
			}
		}
		rs.getStatement().close();
		// The trailing comma is dropped. Example: a single 48 row gives "X为Y股东(d)," and becomes
		// "X为Y股东(d)". With no rows the result stays empty, and the inserts store an empty relation
		// text.
		if(!sRelationShipStr.equals(""))
			sRelationShipStr = sRelationShipStr.substring(0,sRelationShipStr.length()-1);
		return sRelationShipStr;  //返回关联关系说明
	}
	/**
	 * 第一类合同查找
	 * @param sCustomerID
	 * @throws Exception
	 */
	private void InsertContractInfo1(String sCustomerID) throws Exception
	{
		// Open contracts are those with an empty or null FinishDate. A contract that any due bill
		// points to through RelativeSerialNo2 is left out here, because its business is written
		// through the due-bill query instead. BalanceSum treats a null part as 0: Balance1=100
		// with a null Balance2 gives 100.
		String sSql = " select SerialNo,CreditMode,BusinessType,CreditAggreement, "+
		 " BusinessCurrency,BusinessSum,InterestBalance1, "+
		 " InterestBalance2,BaseRateType,RateFloat,BusinessRate, "+
		 " (nvl(Balance1,0) + nvl(Balance2,0)) as BalanceSum, "+
		 " FineRate,PdgRatio,BailRatio,PutOutDate,Maturity, "+
		 " VouchType,OperateOrgID,OperateUserID,StatOrgID "+
		 " from BUSINESS_CONTRACT "+
		 " where SerialNo not in (select RelativeSerialNo2 from BUSINESS_DUEBILL) "+
		 " and CustomerID = '"+sqlText(sCustomerID)+"' "+
		 " and (FinishDate is null "+
		 " or FinishDate = '') ";
		 
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			// A new key is taken for every inserted row. Two rows therefore never share a serial
			// number, even when they copy the same contract.
			String sSerialNo = DBFunction.getSerialNo("RELABUSINESSINFO","SerialNo",Sqlca); 
			// The values are positional, so their order has to match the column order of
			// RELABUSINESSINFO: new serial, business serial, customer, relative, relation text,
			// description, contract fields, and today's date last. Numbers are written unquoted,
			// and text goes through sqlText.
			sSql = " insert into RELABUSINESSINFO "+
			" values('"+sSerialNo+"', "+
			" '"+sqlText(rs.getString("SerialNo"))+"', "+
			" '"+sqlText(sCustomerID)+"', "+
			" '', "+
			" '', "+
			" '主体客户的业务合同信息', "+
			" '"+sqlText(rs.getString("CreditMode"))+"', "+
			" '"+sqlText(rs.getString("CreditAggreement"))+"', "+
			" '"+sqlText(rs.getString("BusinessType"))+"', "+
			" '"+sqlText(rs.getString("BusinessCurrency"))+"', "+
			" "+rs.getDouble("BusinessSum")+", "+
			" "+rs.getDouble("BalanceSum")+", "+
	
			" "+rs.getDouble("InterestBalance1")+", "+
			" "+rs.getDouble("InterestBalance2")+", "+
			" '"+sqlText(rs.getString("BaseRateType"))+"', "+
			" "+rs.getDouble("RateFloat")+", "+
			" "+rs.getDouble("BusinessRate")+", "+
			" "+rs.getDouble("FineRate")+", "+
			" "+rs.getDouble("PdgRatio")+", "+
			" "+rs.getDouble("BailRatio")+", "+
			" '"+sqlText(rs.getString("VouchType"))+"', "+
			" '"+sqlText(rs.getString("PutOutDate"))+"', "+
			" '"+sqlText(rs.getString("Maturity"))+"', "+
			" '"+sqlText(rs.getString("StatOrgID"))+"', "+
			" '"+sqlText(rs.getString("OperateUserID"))+"', "+
			" '"+sqlText(rs.getString("OperateOrgID"))+"', "+
			" '"+StringFunction.getToday()+"') ";
			Sqlca.executeSQL(sSql);
		}
		rs.getStatement().close();
	}
	/**
	 * 第二类合同查找
	 * @param sCustomerID
	 * @param sRelativeID
	 * @throws Exception
	 */
	private void InsertContractInfo2(String sCustomerID,String sRelativeID) throws Exception
	{
		// The relation text depends only on the pair, so it is built once before the loop instead
		// of once per row.
		String sRelationShip = getRelationShip(sCustomerID,sRelativeID);
		// Here the relative's contracts are read, but the row stores the walked customer in the
		// customer column and the relative beside it.
		String sSql = " select SerialNo,CreditMode,BusinessType,CreditAggreement, "+
		 " BusinessCurrency,BusinessSum,InterestBalance1, "+
		 " InterestBalance2,BaseRateType,RateFloat,BusinessRate, "+
		 " (nvl(Balance1,0) + nvl(Balance2,0)) as BalanceSum, "+
		 " FineRate,PdgRatio,BailRatio,PutOutDate,Maturity, "+
		 " VouchType,OperateOrgID,OperateUserID,StatOrgID "+
		 " from BUSINESS_CONTRACT "+
		 " where SerialNo not in (select RelativeSerialNo2 from BUSINESS_DUEBILL) "+
		 " and CustomerID = '"+sqlText(sRelativeID)+"' "+
		 " and (FinishDate is null "+
		 " or FinishDate = '') ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			String sSerialNo = DBFunction.getSerialNo("RELABUSINESSINFO","SerialNo",Sqlca);
			// The row layout is the same as in InsertContractInfo1. Only the relative, relation
			// and description columns differ.
			sSql = " insert into RELABUSINESSINFO "+
			" values('"+sSerialNo+"', "+
			" '"+sqlText(rs.getString("SerialNo"))+"', "+
			" '"+sqlText(sCustomerID)+"', "+
			" '"+sqlText(sRelativeID)+"', "+
			" '"+sqlText(sRelationShip)+"', "+
			" '关联客户（股东或被投资者）的业务合同信息', "+
			" '"+sqlText(rs.getString("CreditMode"))+"', "+
			" '"+sqlText(rs.getString("CreditAggreement"))+"', "+
			" '"+sqlText(rs.getString("BusinessType"))+"', "+
			" '"+sqlText(rs.getString("BusinessCurrency"))+"', "+
			" "+rs.getDouble("BusinessSum")+", "+
			" "+rs.getDouble("BalanceSum")+", "+
	
			" "+rs.getDouble("InterestBalance1")+", "+
			" "+rs.getDouble("InterestBalance2")+", "+
			" '"+sqlText(rs.getString("BaseRateType"))+"', "+
			" "+rs.getDouble("RateFloat")+", "+
			" "+rs.getDouble("BusinessRate")+", "+
			" "+rs.getDouble("FineRate")+", "+
			" "+rs.getDouble("PdgRatio")+", "+
			" "+rs.getDouble("BailRatio")+", "+
			" '"+sqlText(rs.getString("VouchType"))+"', "+
			" '"+sqlText(rs.getString("PutOutDate"))+"', "+
			" '"+sqlText(rs.getString("Maturity"))+"', "+
			" '"+sqlText(rs.getString("StatOrgID"))+"', "+
			" '"+sqlText(rs.getString("OperateUserID"))+"', "+
			" '"+sqlText(rs.getString("OperateOrgID"))+"', "+
			" '"+StringFunction.getToday()+"') ";
			Sqlca.executeSQL(sSql);
		}
		rs.getStatement().close();
	}
	/**
	 * 第三类合同查找
	 * @param sCustomerID
	 * @param sRelativeID
	 * @throws Exception
	 */
	private void InsertContractInfo3(String sCustomerID,String sRelativeID) throws Exception
	{
		// The second argument is the key person here, so the text describes the 49 link between
		// the customer and that person.
		String sRelationShip = getRelationShip(sCustomerID,sRelativeID);
		// This reads the main customer's own contracts, unlike InsertContractInfo2, which reads
		// the relative's contracts.
		String sSql = " select SerialNo,CreditMode,BusinessType,CreditAggreement, "+
		 " BusinessCurrency,BusinessSum,InterestBalance1, "+
		 " InterestBalance2,BaseRateType,RateFloat,BusinessRate, "+
		 " (nvl(Balance1,0) + nvl(Balance2,0)) as BalanceSum, "+
		 " FineRate,PdgRatio,BailRatio,PutOutDate,Maturity, "+
		 " VouchType,OperateOrgID,OperateUserID,StatOrgID "+
		 " from BUSINESS_CONTRACT "+
		 " where SerialNo not in (select RelativeSerialNo2 from BUSINESS_DUEBILL) "+
		 " and CustomerID = '"+sqlText(sCustomerID)+"' "+
		 " and (FinishDate is null "+
		 " or FinishDate = '') ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			String sSerialNo = DBFunction.getSerialNo("RELABUSINESSINFO","SerialNo",Sqlca);
			// The description matches the one used in InsertContractInfo1. What sets these rows
			// apart is the filled relative and relation columns.
			sSql = " insert into RELABUSINESSINFO "+
			" values('"+sSerialNo+"', "+
			" '"+sqlText(rs.getString("SerialNo"))+"', "+
			" '"+sqlText(sCustomerID)+"', "+
			" '"+sqlText(sRelativeID)+"', "+
			" '"+sqlText(sRelationShip)+"', "+
			" '主体客户的业务合同信息', "+
			" '"+sqlText(rs.getString("CreditMode"))+"', "+
			" '"+sqlText(rs.getString("CreditAggreement"))+"', "+
			" '"+sqlText(rs.getString("BusinessType"))+"', "+
			" '"+sqlText(rs.getString("BusinessCurrency"))+"', "+
			" "+rs.getDouble("BusinessSum")+", "+
			" "+rs.getDouble("BalanceSum")+", "+
	
			" "+rs.getDouble("InterestBalance1")+", "+
			" "+rs.getDouble("InterestBalance2")+", "+
			" '"+sqlText(rs.getString("BaseRateType"))+"', "+
			" "+rs.getDouble("RateFloat")+", "+
			" "+rs.getDouble("BusinessRate")+", "+
			" "+rs.getDouble("FineRate")+", "+
			" "+rs.getDouble("PdgRatio")+", "+
			" "+rs.getDouble("BailRatio")+", "+
			" '"+sqlText(rs.getString("VouchType"))+"', "+
			" '"+sqlText(rs.getString("PutOutDate"))+"', "+
			" '"+sqlText(rs.getString("Maturity"))+"', "+
			" '"+sqlText(rs.getString("StatOrgID"))+"', "+
			" '"+sqlText(rs.getString("OperateUserID"))+"', "+
			" '"+sqlText(rs.getString("OperateOrgID"))+"', "+
			" '"+StringFunction.getToday()+"') ";
			Sqlca.executeSQL(sSql);
		}
		rs.getStatement().close();
	}
	/**
	 * 第四类合同查找
	 * @param sRelativeID
	 * @throws Exception
	 */
	private void InsertContractInfo4(String sRelativeID) throws Exception
	{
		// This reads the key person's own contracts with the same open, no-due-bill filter as the
		// other contract queries.
		String sSql = " select SerialNo,CreditMode,BusinessType,CreditAggreement, "+
		 " BusinessCurrency,BusinessSum,InterestBalance1, "+
		 " InterestBalance2,BaseRateType,RateFloat,BusinessRate, "+
		 " (nvl(Balance1,0) + nvl(Balance2,0)) as BalanceSum, "+
		 " FineRate,PdgRatio,BailRatio,PutOutDate,Maturity, "+
		 " VouchType,OperateOrgID,OperateUserID,StatOrgID "+
		 " from BUSINESS_CONTRACT "+
		 " where SerialNo not in (select RelativeSerialNo2 from BUSINESS_DUEBILL) "+
		 " and CustomerID = '"+sqlText(sRelativeID)+"' "+
		 " and (FinishDate is null "+
		 " or FinishDate = '') ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			String sSerialNo = DBFunction.getSerialNo("RELABUSINESSINFO","SerialNo",Sqlca);
			// The customer column and the relation column are left empty, and the key person goes
			// in the relative column.
			sSql = " insert into RELABUSINESSINFO "+
			" values('"+sSerialNo+"', "+
			" '"+sqlText(rs.getString("SerialNo"))+"', "+
			" '', "+
			" '"+sqlText(sRelativeID)+"', "+
			" '', "+
			" '关联客户（关键人）的业务合同信息', "+
			" '"+sqlText(rs.getString("CreditMode"))+"', "+
			" '"+sqlText(rs.getString("CreditAggreement"))+"', "+
			" '"+sqlText(rs.getString("BusinessType"))+"', "+
			" '"+sqlText(rs.getString("BusinessCurrency"))+"', "+
			" "+rs.getDouble("BusinessSum")+", "+
			" "+rs.getDouble("BalanceSum")+", "+
	
			" "+rs.getDouble("InterestBalance1")+", "+
			" "+rs.getDouble("InterestBalance2")+", "+
			" '"+sqlText(rs.getString("BaseRateType"))+"', "+
			" "+rs.getDouble("RateFloat")+", "+
			" "+rs.getDouble("BusinessRate")+", "+
			" "+rs.getDouble("FineRate")+", "+
			" "+rs.getDouble("PdgRatio")+", "+
			" "+rs.getDouble("BailRatio")+", "+
			" '"+sqlText(rs.getString("VouchType"))+"', "+
			" '"+sqlText(rs.getString("PutOutDate"))+"', "+
			" '"+sqlText(rs.getString("Maturity"))+"', "+
			" '"+sqlText(rs.getString("StatOrgID"))+"', "+
			" '"+sqlText(rs.getString("OperateUserID"))+"', "+
			" '"+sqlText(rs.getString("OperateOrgID"))+"', "+
			" '"+StringFunction.getToday()+"') ";
			Sqlca.executeSQL(sSql);
		}
		rs.getStatement().close();
	}
	/**
	 * 当前数据库查找
	 * @param sCustomerID
	 * @throws Exception
	 */
	private void InsertDueBillInfo1(String sCustomerID) throws Exception
	{
		// The inner join drops due bills whose RelativeSerialNo2 matches no contract. CreditMode,
		// CreditAggreement and VouchType come from the parent contract; every other value,
		// including ActualPutOutDate, comes from the due bill.
		String sSql = " select BD.SerialNo,BC.CreditMode,BD.BusinessType,BC.CreditAggreement, "+
		 " BD.BusinessCurrency,BD.BusinessSum,BD.InterestBalance1, "+
		 " BD.InterestBalance2,BD.BaseRateType,BD.RateFloat,BD.BusinessRate, "+
		 " (nvl(BD.Balance1,0) + nvl(BD.Balance2,0)) as BalanceSum, "+
		 " BD.FineRate,BD.PdgRatio,BD.BailRatio,BD.ActualPutOutDate,BD.Maturity, "+
		 " BC.VouchType,BD.OperateOrgID,BD.OperateUserID,BD.StatOrgID "+
		 " from BUSINESS_DUEBILL BD,BUSINESS_CONTRACT BC "+
		 " where BD.RelativeSerialNo2 = BC.SerialNo "+
		 " and BD.CustomerID = '"+sqlText(sCustomerID)+"' "+
		 " and (BD.FinishDate is null "+
		 " or BD.FinishDate = '') ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			String sSerialNo = DBFunction.getSerialNo("RELABUSINESSINFO","SerialNo",Sqlca);
			// The layout is the same as the contract rows, with the due bill's serial and actual
			// put-out date in place of the contract's.
			sSql = " insert into RELABUSINESSINFO "+
			" values('"+sSerialNo+"', "+
			" '"+sqlText(rs.getString("SerialNo"))+"', "+
			" '"+sqlText(sCustomerID)+"', "+
			" '', "+
			" '', "+
			" '主体客户的业务借据信息', "+
			" '"+sqlText(rs.getString("CreditMode"))+"', "+
			" '"+sqlText(rs.getString("CreditAggreement"))+"', "+
			" '"+sqlText(rs.getString("BusinessType"))+"', "+
			" '"+sqlText(rs.getString("BusinessCurrency"))+"', "+
			" "+rs.getDouble("BusinessSum")+", "+
			" "+rs.getDouble("BalanceSum")+", "+
	
			" "+rs.getDouble("InterestBalance1")+", "+
			" "+rs.getDouble("InterestBalance2")+", "+
			" '"+sqlText(rs.getString("BaseRateType"))+"', "+
			" "+rs.getDouble("RateFloat")+", "+
			" "+rs.getDouble("BusinessRate")+", "+
			" "+rs.getDouble("FineRate")+", "+
			" "+rs.getDouble("PdgRatio")+", "+
			" "+rs.getDouble("BailRatio")+", "+
			" '"+sqlText(rs.getString("VouchType"))+"', "+
			" '"+sqlText(rs.getString("ActualPutOutDate"))+"', "+
			" '"+sqlText(rs.getString("Maturity"))+"', "+
			" '"+sqlText(rs.getString("StatOrgID"))+"', "+
			" '"+sqlText(rs.getString("OperateUserID"))+"', "+
			" '"+sqlText(rs.getString("OperateOrgID"))+"', "+
			" '"+StringFunction.getToday()+"') ";
			Sqlca.executeSQL(sSql);
		}
		rs.getStatement().close();
	}
	/**
	 * 当前数据库查找（第二类）
	 * @param sCustomerID
	 * @param sRelativeID
	 * @throws Exception
	 */
	private void InsertDueBillInfo2(String sCustomerID,String sRelativeID) throws Exception
	{
		// The relation text is computed once for the pair, as in InsertContractInfo2.
		String sRelationShip = getRelationShip(sCustomerID,sRelativeID);
		// This reads the relative's open due bills and writes them under the walked customer.
		String sSql = " select BD.SerialNo,BC.CreditMode,BD.BusinessType,BC.CreditAggreement, "+
		 " BD.BusinessCurrency,BD.BusinessSum,BD.InterestBalance1, "+
		 " BD.InterestBalance2,BD.BaseRateType,BD.RateFloat,BD.BusinessRate, "+
		 " (nvl(BD.Balance1,0) + nvl(BD.Balance2,0)) as BalanceSum, "+
		 " BD.FineRate,BD.PdgRatio,BD.BailRatio,BD.ActualPutOutDate,BD.Maturity, "+
		 " BC.VouchType,BD.OperateOrgID,BD.OperateUserID,BD.StatOrgID "+
		 " from BUSINESS_DUEBILL BD,BUSINESS_CONTRACT BC "+
		 " where BD.RelativeSerialNo2 = BC.SerialNo "+
		 " and BD.CustomerID = '"+sqlText(sRelativeID)+"' "+
		 " and (BD.FinishDate is null "+
		 " or BD.FinishDate = '') ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			String sSerialNo = DBFunction.getSerialNo("RELABUSINESSINFO","SerialNo",Sqlca);
			sSql = " insert into RELABUSINESSINFO "+
			" values('"+sSerialNo+"', "+
			" '"+sqlText(rs.getString("SerialNo"))+"', "+
			" '"+sqlText(sCustomerID)+"', "+
			" '"+sqlText(sRelativeID)+"', "+
			" '"+sqlText(sRelationShip)+"', "+
			" '关联客户（股东或被投资者）的业务借据信息', "+
			" '"+sqlText(rs.getString("CreditMode"))+"', "+
			" '"+sqlText(rs.getString("CreditAggreement"))+"', "+
			" '"+sqlText(rs.getString("BusinessType"))+"', "+
			" '"+sqlText(rs.getString("BusinessCurrency"))+"', "+
			" "+rs.getDouble("BusinessSum")+", "+
			" "+rs.getDouble("BalanceSum")+", "+
	
			" "+rs.getDouble("InterestBalance1")+", "+
			" "+rs.getDouble("InterestBalance2")+", "+
			" '"+sqlText(rs.getString("BaseRateType"))+"', "+
			" "+rs.getDouble("RateFloat")+", "+
			" "+rs.getDouble("BusinessRate")+", "+
			" "+rs.getDouble("FineRate")+", "+
			" "+rs.getDouble("PdgRatio")+", "+
			" "+rs.getDouble("BailRatio")+", "+
			" '"+sqlText(rs.getString("VouchType"))+"', "+
			" '"+sqlText(rs.getString("ActualPutOutDate"))+"', "+
			" '"+sqlText(rs.getString("Maturity"))+"', "+
			" '"+sqlText(rs.getString("StatOrgID"))+"', "+
			" '"+sqlText(rs.getString("OperateUserID"))+"', "+
			" '"+sqlText(rs.getString("OperateOrgID"))+"', "+
			" '"+StringFunction.getToday()+"') ";
			Sqlca.executeSQL(sSql);
		}
		rs.getStatement().close();
	}
	/**
	 * 当前数据库查找（第三类）
	 * @param sCustomerID
	 * @param sRelativeID
	 * @throws Exception
	 */
	private void InsertDueBillInfo3(String sCustomerID,String sRelativeID) throws Exception
	{
		
		 // As in InsertContractInfo3, the second argument is the key person.
		 String sRelationShip = getRelationShip(sCustomerID,sRelativeID);
		// This reads the main customer's own open due bills, tagged with the key person.
		String sSql = " select BD.SerialNo,BC.CreditMode,BD.BusinessType,BC.CreditAggreement, "+
		 " BD.BusinessCurrency,BD.BusinessSum,BD.InterestBalance1, "+
		 " BD.InterestBalance2,BD.BaseRateType,BD.RateFloat,BD.BusinessRate, "+
		 " (nvl(BD.Balance1,0) + nvl(BD.Balance2,0)) as BalanceSum, "+
		 " BD.FineRate,BD.PdgRatio,BD.BailRatio,BD.ActualPutOutDate,BD.Maturity, "+
		 " BC.VouchType,BD.OperateOrgID,BD.OperateUserID,BD.StatOrgID "+
		 " from BUSINESS_DUEBILL BD,BUSINESS_CONTRACT BC "+
		 " where BD.RelativeSerialNo2 = BC.SerialNo "+
		 " and BD.CustomerID = '"+sqlText(sCustomerID)+"' "+
		 " and (BD.FinishDate is null "+
		 " or BD.FinishDate = '') ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			String sSerialNo = DBFunction.getSerialNo("RELABUSINESSINFO","SerialNo",Sqlca);
			sSql = " insert into RELABUSINESSINFO "+
			" values('"+sSerialNo+"', "+
			" '"+sqlText(rs.getString("SerialNo"))+"', "+
			" '"+sqlText(sCustomerID)+"', "+
			" '"+sqlText(sRelativeID)+"', "+
			" '"+sqlText(sRelationShip)+"', "+
			" '主体客户的业务借据信息', "+
			" '"+sqlText(rs.getString("CreditMode"))+"', "+
			" '"+sqlText(rs.getString("CreditAggreement"))+"', "+
			" '"+sqlText(rs.getString("BusinessType"))+"', "+
			" '"+sqlText(rs.getString("BusinessCurrency"))+"', "+
			" "+rs.getDouble("BusinessSum")+", "+
			" "+rs.getDouble("BalanceSum")+", "+
	
			" "+rs.getDouble("InterestBalance1")+", "+
			" "+rs.getDouble("InterestBalance2")+", "+
			" '"+sqlText(rs.getString("BaseRateType"))+"', "+
			" "+rs.getDouble("RateFloat")+", "+
			" "+rs.getDouble("BusinessRate")+", "+
			" "+rs.getDouble("FineRate")+", "+
			" "+rs.getDouble("PdgRatio")+", "+
			" "+rs.getDouble("BailRatio")+", "+
			" '"+sqlText(rs.getString("VouchType"))+"', "+
			" '"+sqlText(rs.getString("ActualPutOutDate"))+"', "+
			" '"+sqlText(rs.getString("Maturity"))+"', "+
			" '"+sqlText(rs.getString("StatOrgID"))+"', "+
			" '"+sqlText(rs.getString("OperateUserID"))+"', "+
			" '"+sqlText(rs.getString("OperateOrgID"))+"', "+
			" '"+StringFunction.getToday()+"') ";
			Sqlca.executeSQL(sSql);
		}
		rs.getStatement().close();
	}
	/**
	 * 当前数据库查找（第四类）
	 * @param sRelativeID
	 * @throws Exception
	 */
	private void InsertDueBillInfo4(String sRelativeID) throws Exception
	{
		// This reads the key person's own open due bills and writes rows with an empty customer
		// column.
		String sSql = " select BD.SerialNo,BC.CreditMode,BD.BusinessType,BC.CreditAggreement, "+
		 " BD.BusinessCurrency,BD.BusinessSum,BD.InterestBalance1, "+
		 " BD.InterestBalance2,BD.BaseRateType,BD.RateFloat,BD.BusinessRate, "+
		 " (nvl(BD.Balance1,0) + nvl(BD.Balance2,0)) as BalanceSum, "+
		 " BD.FineRate,BD.PdgRatio,BD.BailRatio,BD.ActualPutOutDate,BD.Maturity, "+
		 " BC.VouchType,BD.OperateOrgID,BD.OperateUserID,BD.StatOrgID "+
		 " from BUSINESS_DUEBILL BD,BUSINESS_CONTRACT BC "+
		 " where BD.RelativeSerialNo2 = BC.SerialNo "+
		 " and BD.CustomerID = '"+sqlText(sRelativeID)+"' "+
		 " and (BD.FinishDate is null "+
		 " or BD.FinishDate = '') ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			String sSerialNo = DBFunction.getSerialNo("RELABUSINESSINFO","SerialNo",Sqlca);
			sSql = " insert into RELABUSINESSINFO "+
			" values('"+sSerialNo+"', "+
			" '"+sqlText(rs.getString("SerialNo"))+"', "+
			" '', "+
			" '"+sqlText(sRelativeID)+"', "+
			" '', "+
			" '关联客户（关键人）的业务借据信息', "+
			" '"+sqlText(rs.getString("CreditMode"))+"', "+
			" '"+sqlText(rs.getString("CreditAggreement"))+"', "+
			" '"+sqlText(rs.getString("BusinessType"))+"', "+
			" '"+sqlText(rs.getString("BusinessCurrency"))+"', "+
			" "+rs.getDouble("BusinessSum")+", "+
			" "+rs.getDouble("BalanceSum")+", "+
	
			" "+rs.getDouble("InterestBalance1")+", "+
			" "+rs.getDouble("InterestBalance2")+", "+
			" '"+sqlText(rs.getString("BaseRateType"))+"', "+
			" "+rs.getDouble("RateFloat")+", "+
			" "+rs.getDouble("BusinessRate")+", "+
			" "+rs.getDouble("FineRate")+", "+
			" "+rs.getDouble("PdgRatio")+", "+
			" "+rs.getDouble("BailRatio")+", "+
			" '"+sqlText(rs.getString("VouchType"))+"', "+
			" '"+sqlText(rs.getString("ActualPutOutDate"))+"', "+
			" '"+sqlText(rs.getString("Maturity"))+"', "+
			" '"+sqlText(rs.getString("StatOrgID"))+"', "+
			" '"+sqlText(rs.getString("OperateUserID"))+"', "+
			" '"+sqlText(rs.getString("OperateOrgID"))+"', "+
			" '"+StringFunction.getToday()+"') ";
			Sqlca.executeSQL(sSql);
		}
		rs.getStatement().close();
	}
	/**
	 * 实行循环定义
	 * @return
	 */
	private Vector execute(String sCustomerID) throws Exception
	{
		// One customer's step of the walk. Its own business is written first, then each direct
		// relative's business is written under this customer. A relative's business is written
		// once for every customer that lists it, and once more when the walk reaches it as a main
		// customer.
		Vector o_Relative = new Vector();
		String sRelativeID = "";
		// Contracts without due bills and due bills on contracts cover the customer's open
		// business between them.
		InsertContractInfo1(sCustomerID); //新增业务合同信息
		InsertDueBillInfo1(sCustomerID); //新增业务借据信息
		// The returned relatives become the candidates that Init checks against o_All before
		// queuing them.
		o_Relative = getRelativeID(sCustomerID); //返回关联集合
		if(o_Relative.size()>0)
		{
			for(int j=0;j<o_Relative.size();j++)
			{
				sRelativeID = (String)o_Relative.get(j); //取得关联客户
				InsertContractInfo2(sCustomerID,sRelativeID); //新增业务合同信息
				InsertDueBillInfo2(sCustomerID,sRelativeID); //新增业务借据信息
			}
		}
		return exchangeVector(o_Relative); //交换集合
	}
	/**
	 * 交换当前数据（将传入的o_vector装入到Vector容器中）
	 * @param o_vector
	 * @return
	 * @throws Exception
	 */
	private Vector exchangeVector(Vector o_vector) throws Exception
	{
		// The result is a new Vector holding the same elements.
		Vector o_temp = new Vector();
		for(int i=0;i<o_vector.size();i++)
		{
			o_temp.add(o_vector.get(i));
		}
		return o_temp;
	}
	/**
	 * 将o_New中不在o_All里的元素追加到o_Customer中
	 * @param o_New
	 * @param o_All
	 * @param o_Customer
	 * @return
	 * @throws Exception
	 */
	private Vector combinateVector(Vector o_New,Vector o_All,Vector o_Customer) throws Exception
	{
		// The elements of o_New are appended to o_Customer itself, which is then returned, so the
		// caller's container is changed in place.
		String sTemp1 = "" , sTemp2 = "";
		// iCount counts the entries of o_All that differ from the candidate, so it equals the size
		// only when no match exists. Example: with o_All=[A,B], candidate C counts 2 and is
		// queued, while candidate A counts 1 and is skipped. An empty o_All gives 0 equal to size
		// 0, so every candidate is queued.
		int iCount = 0;
		for(int i=0;i<o_New.size();i++)
		{
			iCount = 0;
			sTemp1 = (String)o_New.get(i);
			if(sTemp1==null)
				sTemp1 = "";
			// Null entries compare as empty strings, the same mapping the query readers apply.
			for(int j=0;j<o_All.size();j++)
			{
				sTemp2 = (String)o_All.get(j);
				if(sTemp2==null)
					sTemp2 = "";
				if(!sTemp1.equals(sTemp2))
				{
					iCount += 1;
				}
			}
			// Candidates are not checked against one another, so a value appearing twice in o_New
			// would be queued twice. The relative query uses distinct, so o_New holds no repeats.
			if(iCount==o_All.size())
			{
				o_Customer.add(sTemp1);
			}
		}
		return o_Customer;
	}
	/**
	 * 查找某客户的客户名称
	 * @param sCustomerID
	 * @return
	 * @throws Exception
	 */
	private String getCustomerName(String sCustomerID) throws Exception
	{
		// An unknown ID, or a null name, gives an empty string, so the relation text then has an
		// empty name in that place.
		String sCustomerName = "";
		String sSql = " select CustomerName from CUSTOMER_INFO ";
		sSql += " where CustomerID = '"+sqlText(sCustomerID)+"' ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		// Only the first row is read, so if several rows share an ID, the one the database returns
		// first is used.
		if(rs.next())
		{
			sCustomerName = rs.getString("CustomerName");
			if(sCustomerName==null)
				sCustomerName = "";
		}
		rs.getStatement().close();
		return sCustomerName;
	}
	/**
	 * 将值写成SQL字符串常量内容（单引号成对）
	 * @param sValue
	 * @return
	 */
	private static String sqlText(String sValue)
	{
		// A null value is written as an empty string. Each single quote is doubled so the value can
		// sit inside a SQL string literal: a'b becomes a''b. Every quoted value built in this
		// class passes through here.
		return DataConvert.toString(sValue).replaceAll("'", "''");
	}
}
