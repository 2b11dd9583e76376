/*
 * Groups ROLE_RIGHT rows by RoleID into role definitions, each with a rights pool holding every
 * RightID as both name and value, then caches the result as ASRoleSet.
 */
package com.velvora.config.loader;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.config.ASConfigure;
import com.velvora.config.definition.ASRoleDefinition;

/**
 * 角色权限配置信息初始化
 *
 */
public class ASRoleDefinitionLoader implements IConfigLoader{

	@Override
	public ASValuePool loadConfig(Transaction Sqlca) throws Exception {
		ASValuePool vpRoleDef = new ASValuePool();
		String sRoleDefSql = "select RoleID,RightID from ROLE_RIGHT order by RoleID";
		ASResultSet rs = Sqlca.getASResultSet(sRoleDefSql);
		while(rs.next()){
			// The first row of a role creates its definition and later rows only add rights to it;
			// for example, three rows for one role give one definition with three right entries.
			ASRoleDefinition roleDef = (ASRoleDefinition)vpRoleDef.getAttribute(rs.getString(1));
			if(roleDef == null){
				roleDef = new ASRoleDefinition();
				vpRoleDef.setAttribute(rs.getString(1),roleDef,false);
			}
			//权限编号作为名称放入角色的权限
			roleDef.rights.setAttribute(rs.getString(2),rs.getString(2),false);
		}
		//关闭结果集，释放连接;
		rs.getStatement().close();
		//写入系统缓存
		ASConfigure.setSysConfig("ASRoleSet", vpRoleDef);

		return vpRoleDef;
	}
}
