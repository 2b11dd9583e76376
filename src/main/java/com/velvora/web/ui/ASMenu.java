/*
 * Builds the main menu as lines of JavaScript that fill an amarMenu array from CODE_LIBRARY rows
 * whose CodeNo is 'MainMenu'. Each generator returns a Vector of strings that opens with a script
 * tag and closes with its end tag, to be written to a page in order. genMenu_old walks three
 * levels by SortNo length (2, 6 and 10 characters) and nests each entry's children at index 5.
 * genMenu emits a single flat level from whatever query it is given.
 */
package com.velvora.web.ui;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.util.Vector;

public class ASMenu {
	public static Vector genMenu_old(String sRightCond,Transaction Sqlca) throws Exception{
		Vector vMenu = new Vector();
		String sSql1 = "" , sSql2="" , sSql3 = "";
		ASResultSet rs1 = null , rs2 = null , rs3 = null;
		
		int iSelected = 0;
		int iSubCount1 = 0 , iSubCount2 = 0;
		int iMenu1 = 0 , iMenu2 = 0 , iMenu3 = 0;
		String sRightCondNew = "";
		// The condition is wrapped in parentheses so an OR inside it cannot escape the CodeNo
		// filter; "ItemNo<>'X'" becomes " and (ItemNo<>'X')  ". The same clause filters every
		// level.
		if(sRightCond != null && !sRightCond.equals("")){
			sRightCondNew = " and (" + sRightCond + ")  ";
		}
		vMenu.add("<script language=javascript> ");

		sSql1 = " Select  SortNo as OrderNo, ItemName as ModelName,ItemDescribe as MenuTarget,ItemNo as ModelID  From CODE_LIBRARY Where CodeNo='MainMenu' and  LENGTH(SortNo)=2 " + sRightCondNew + " Order by SortNo";
		
		rs1 = Sqlca.getResultSet(sSql1);
		while(rs1.next()){
			String sOrderNo1 = rs1.getString("OrderNo");
			String sModelName1 = rs1.getString("ModelName");
			String sMenuTarget1 = rs1.getString("MenuTarget");
			// Children are found by prefix plus length: top item "01" matches six-character SortNo
			// values such as "010100".
			sSql2 = " Select count(*) From CODE_LIBRARY  Where CodeNo='MainMenu' and length(SortNo)=6    And SortNo Like '" + sOrderNo1 + "%'  " +sRightCondNew+" ";
			rs2 = Sqlca.getASResultSet(sSql2);

			if(rs2.next()){	iSubCount1 = rs2.getInt(1);}
			rs2.getStatement().close();

			// Each entry is [OrderNo, ModelName, selected flag 0, target, child count]; e.g. the
			// first top row gives amarMenu[0]=new Array('01','Loans',0,'...',2);.
			vMenu.add("amarMenu[" + iMenu1 + "]=new Array('" + sOrderNo1 + "','" + sModelName1 + "'," + iSelected + ",'" + sMenuTarget1 + "'," + iSubCount1 + ");");
			// The child array at index 5 is created only when the count query found children, so a
			// leaf entry has no index 5.
			if(iSubCount1 != 0){
				vMenu.add("amarMenu[" + iMenu1 + "][5]=new Array();");
				sSql2 = " Select  SortNo as OrderNo, ItemName as ModelName,ItemDescribe as MenuTarget,ItemNo as ModelID  From CODE_LIBRARY  Where CodeNo='MainMenu' and  LENGTH(SortNo)=6    And SortNo Like '" + sOrderNo1 + "%'  " +sRightCondNew+" Order by SortNo";

				rs2 = Sqlca.getResultSet(sSql2);
				// Reset for each parent so child indexes restart at 0 under every top-level entry.
				iMenu2 = 0;
				while(rs2.next()){
					String sOrderNo2 = rs2.getString("OrderNo");
					String sModelName2 = rs2.getString("ModelName");
					String sMenuTarget2 = rs2.getString("MenuTarget");

					sSql3 = " Select count(*) From CODE_LIBRARY  Where CodeNo='MainMenu' and length(SortNo)=10    And SortNo Like '" + sOrderNo2 + "%'  " +sRightCondNew+" ";
					rs3 = Sqlca.getASResultSet(sSql3);

					if(rs3.next()){	iSubCount2 = rs3.getInt(1);}

					rs3.getStatement().close();
					vMenu.add("amarMenu[" + iMenu1 + "][5][" + iMenu2 + "]=new Array('" + sOrderNo2 + "','" + sModelName2 + "'," + iSelected + ",'" + sMenuTarget2 + "'," + iSubCount2 + ");");

					if(iSubCount2 != 0){
						vMenu.add("amarMenu[" + iMenu1 + "][5][" + iMenu2 + "][5]=new Array();");
						sSql3 = " Select  SortNo as OrderNo, ItemName as ModelName,ItemDescribe as MenuTarget,ItemNo as ModelID  From CODE_LIBRARY  Where CodeNo='MainMenu' And SortNo Like '" + sOrderNo2 + "%' and  LENGTH(SortNo)=10  " + sRightCondNew + " Order by SortNo";	
						rs3 = Sqlca.getResultSet(sSql3);
						iMenu3 = 0;
						while(rs3.next()){
							String sOrderNo3 = rs3.getString("OrderNo");
							String sModelName3 = rs3.getString("ModelName");
							String sMenuTarget3 = rs3.getString("MenuTarget");			    	
							// Third-level entries always report 0 children, since no deeper level
							// is queried.
							vMenu.add("amarMenu[" + iMenu1 + "][5][" + iMenu2 + "][5][" + iMenu3 + "]=new Array('" + sOrderNo3 + "','" + sModelName3 + "'," + iSelected + ",'" + sMenuTarget3 + "',0);");
							iMenu3++;
						}
						rs3.getStatement().close();
					}
					iMenu2++;
				}
				rs2.getStatement().close();
			}
			iMenu1++;
		}
		rs1.getStatement().close();
		vMenu.add("</script> ");		
		return vMenu;
	}
	/**
	 * Supplies the default MainMenu query and SortNo ordering, then delegates to the four-argument
	 * genMenu.
	 */
	public static Vector genMenu(String sRightCond,Transaction Sqlca) throws Exception{
		String  sMenuSql    = " Select  SortNo as OrderNo, ItemName as ModelName,ItemDescribe as MenuTarget,ItemNo as ModelID  From CODE_LIBRARY Where CodeNo='MainMenu' ";
		String  sOrderByClause = " Order by SortNo";  //菜单排序顺序
		return genMenu(sMenuSql,sRightCond ,sOrderByClause, Sqlca);
	}
	public static Vector genMenu(String sMenuSql,String sRightCond,String sOrderByClause,Transaction Sqlca) throws Exception{
		Vector vMenu = new Vector();
		String sSql1 = "" ;
		ASResultSet rs1 = null ;
		
		int iSelected = 0;
		int iSubCount1 = 0;
		int iMenu1 = 0;
		String sRightCondNew = "";
		if(sRightCond != null && !sRightCond.equals("")){
			sRightCondNew = " and (" + sRightCond + ")  ";
		}
		vMenu.add("<script language=javascript> ");

		// sMenuSql must already contain a WHERE clause for the appended " and (...)" to be valid,
		// and sOrderByClause has to come last.
		sSql1 = sMenuSql +sRightCondNew+sOrderByClause ;
		
		rs1 = Sqlca.getResultSet(sSql1);
		while(rs1.next()){
			String sOrderNo1 = rs1.getString("OrderNo");
			String sModelName1 = rs1.getString("ModelName");
			String sMenuTarget1 = rs1.getString("MenuTarget");

			// iSubCount1 is never changed here, so every entry reports 0 children and the menu
			// stays flat.
			vMenu.add("amarMenu[" + iMenu1 + "]=new Array('" + sOrderNo1 + "','" + sModelName1 + "'," + iSelected + ",'" + sMenuTarget1 + "'," + iSubCount1 + ");");
			iMenu1++;
		}
		rs1.getStatement().close();
		vMenu.add("</script> ");		
		return vMenu;
	}


}
