/*
 * Loads each registered component from REG_COMP_DEF into a pool keyed by CompID, with CompID,
 * CompName and CompPath as its attributes, then caches the pool as ASCompSet.
 */
package com.velvora.config.loader;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.config.ASConfigure;
import com.velvora.config.definition.ASCompDefinition;

/**
 * 组件配置信息初始化
 *
 */
public class ASCompDefinitionLoader implements IConfigLoader{

	@Override
	public ASValuePool loadConfig(Transaction Sqlca) throws Exception {
		ASValuePool vpCompDef = new ASValuePool();
		// There is no order by, so the pool is filled in whatever order the database returns the
		// rows.
		String sCompDefSql = "select CompID,CompName,CompPath from REG_COMP_DEF ";
		ASResultSet rs = Sqlca.getASResultSet(sCompDefSql);
		while(rs.next()){
			ASCompDefinition compDef = new ASCompDefinition();
			compDef.setAttribute("CompID",rs.getString(1),false);
			compDef.setAttribute("CompName",rs.getString(2),false);
			compDef.setAttribute("CompPath",rs.getString(3),false);
			// Column 1 is CompID, used both as the pool key and as an attribute of the definition.
			vpCompDef.setAttribute(rs.getString(1),compDef,false);
		}
		//关闭结果集，释放连接;
		rs.getStatement().close();
		//写入系统缓存
		ASConfigure.setSysConfig("ASCompSet", vpCompDef);

		return vpCompDef;
	}
}
