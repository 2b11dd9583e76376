/*
 * Component definition that adds nothing to ASConfigDefinition.
 */
package com.velvora.config.definition;

/**
 * 组件定义
 *
 */
public class ASCompDefinition extends ASConfigDefinition{
	public ASCompDefinition(){

	}
}
