/*
 * Keeps named runtime values in an ASValuePool built with 30 as its argument; getParameter returns
 * a value's string form and throws when the name yields null.
 */
package com.velvora.web;

import com.velvora.are.util.ASValuePool;

public class ASRuntimeContext {
	
	private ASValuePool vpRunEnv = null;
	
	public ASRuntimeContext(){
		vpRunEnv = new ASValuePool(30);
	}
	
	public void setAttribute(String sParaName, Object oParaValue)throws Exception{
		vpRunEnv.setAttribute(sParaName, oParaValue);
	}
	
	public Object getAttribute(String sParaName) throws Exception{
		return vpRunEnv.getAttribute(sParaName);
	}

	public String getParameter(String sParaName) throws Exception{
		Object oValue = getAttribute(sParaName);
		if(oValue == null){
				throw new Exception(new StringBuffer("系统运行环境中无此参数[").append(sParaName).append("]").toString());
		}
		return oValue.toString();
	}	
}
