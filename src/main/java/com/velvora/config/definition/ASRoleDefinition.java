/*
 * Role definition whose rights pool starts empty on construction.
 */
package com.velvora.config.definition;

import com.velvora.are.util.ASValuePool;

/**
 * 角色定义
 *
 */
public class ASRoleDefinition extends ASConfigDefinition{
	public ASValuePool rights;

	public ASRoleDefinition(){
		rights = new ASValuePool();
	}
}
