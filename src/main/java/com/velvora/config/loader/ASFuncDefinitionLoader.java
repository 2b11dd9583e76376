/*
 * Reads every FunctionID and RightID row from REG_FUNCTION_DEF into one value pool, stores that
 * pool in the system cache as ASFuncSet, then returns it.
 */
package com.velvora.config.loader;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.config.ASConfigure;

/**
 * 系统功能配置信息初始化
 *
 */
public class ASFuncDefinitionLoader implements IConfigLoader{

	@Override
	public ASValuePool loadConfig(Transaction Sqlca) throws Exception {
		ASValuePool vpFuncDef = null;
		String sFuncKey = null;
		String sFuncValue = null;
		ASResultSet rs = null;

		vpFuncDef = new ASValuePool();
		String sFuncDefSql = "select FunctionID,RightID from REG_FUNCTION_DEF ";
		// The query runs before the try, so a failure here throws with no statement left to close.
		rs = Sqlca.getASResultSet(sFuncDefSql);
		try{
			while(rs.next()){
				sFuncKey = rs.getString(1);
				// A null RightID is stored as an empty string, and any other value is trimmed
				// first.
				if(rs.getString(2) == null){
					sFuncValue = "";
				}else{
					sFuncValue = rs.getString(2).trim();
				}
				vpFuncDef.setAttribute(sFuncKey,sFuncValue,false);
			}
		}finally{
			//关闭结果集，释放连接;
			rs.getStatement().close();
		}
		//写入系统缓存
		ASConfigure.setSysConfig("ASFuncSet", vpFuncDef);

		// The caller gets the same pool that was cached.
		return vpFuncDef;
	}
}
