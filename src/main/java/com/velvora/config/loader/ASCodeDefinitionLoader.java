/*
 * Loads every code table that has a catalog entry into a pool keyed by CodeNo. Each entry holds
 * its items in SortNo, then ItemNo, order, and the pool is then cached as ASCodeSet.
 */
package com.velvora.config.loader;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.config.ASConfigure;
import com.velvora.config.definition.ASCodeDefinition;

/**
 * 代码表配置信息初始化
 *
 */
public class ASCodeDefinitionLoader implements IConfigLoader{

	@Override
	public ASValuePool loadConfig(Transaction Sqlca) throws Exception {
		ASValuePool vpCodeDef = new ASValuePool();
		String sCodeDefSql = "select CL.CodeNo,CL.ItemNo,CL.ItemName,CL.ItemAttribute,CL.ItemDescribe,CL.SortNo "
				+ "from CODE_CATALOG CC,CODE_LIBRARY CL where CC.CodeNo=CL.CodeNo order by CL.CodeNo,CL.SortNo,CL.ItemNo";
		ASResultSet rs = Sqlca.getASResultSet(sCodeDefSql);
		while(rs.next()){
			// The first row of a code creates its definition and later rows reuse it, so grouping
			// does not depend on the CodeNo ordering.
			ASCodeDefinition codeDef = (ASCodeDefinition)vpCodeDef.getAttribute(rs.getString("CodeNo"));
			if(codeDef == null){
				codeDef = new ASCodeDefinition();
				vpCodeDef.setAttribute(rs.getString("CodeNo"),codeDef,false);
			}
			//每个代码项带上代码表的各列
			ASValuePool vpItem = new ASValuePool();
			// Starts at column 2, so CodeNo, already the key, is left out. Each item keeps ItemNo,
			// ItemName, ItemAttribute, ItemDescribe and SortNo under the names the driver reports.
			for(int i=2;i<=rs.getColumnCount();i++){
				vpItem.setAttribute(rs.getColumnName(i),rs.getString(i),false);
			}
			codeDef.items.add(vpItem);
		}
		//关闭结果集，释放连接;
		rs.getStatement().close();
		//写入系统缓存
		ASConfigure.setSysConfig("ASCodeSet", vpCodeDef);

		return vpCodeDef;
	}
}
