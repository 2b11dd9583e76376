/*
 * Pairs a parameter name with an arbitrary object value in public mutable fields.
 */
package com.velvora.web;

public class ASParameter {

	public String paraName = null;
	public Object paraValue = null;
	
	public ASParameter(){
	}
	
	public ASParameter(String sParaName, Object oParaValue){
		this.paraName = sParaName;
		this.paraValue = oParaValue;
	}
}
