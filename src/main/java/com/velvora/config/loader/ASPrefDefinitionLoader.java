/*
 * Reads every PreferenceId and DefaultValue row from User_Pref_Def into one value pool, stores
 * that pool in the system cache as ASPrefSet, then returns it.
 */
package com.velvora.config.loader;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.config.ASConfigure;

/**
 * 系统偏好配置信息初始化
 *
 */
public class ASPrefDefinitionLoader implements IConfigLoader{

	@Override
	public ASValuePool loadConfig(Transaction Sqlca) throws Exception {
		ASValuePool vpPrefDef = null;
		String sPrefKey = null;
		String sPrefValue = null;
		ASResultSet rs = null;
		
		vpPrefDef = new ASValuePool(100);
		String sPrefDefSql = "select PreferenceId,DefaultValue from User_Pref_Def ";
		// The query runs before the try, so a failure here throws with no statement left to close.
		rs = Sqlca.getASResultSet(sPrefDefSql);
		try{
			while(rs.next()){
				sPrefKey = rs.getString(1);
				// A null DefaultValue is stored as an empty string, and any other value is trimmed
				// first.
				if(rs.getString(2) == null){
					sPrefValue = "";
				}else{
					sPrefValue = rs.getString(2).trim();
				}
				vpPrefDef.setAttribute(sPrefKey,sPrefValue,false);
			}
		}finally{
			//关闭结果集，释放连接;
			rs.getStatement().close();
		}
		
		//写入系统缓存
		ASConfigure.setSysConfig("ASPrefSet", vpPrefDef);
		
		// The caller gets the same pool that was cached.
		return vpPrefDef;
	}
}
