/*
 * Static helpers that read and write named entries in a two-column String array by delegating to
 * StringFunction.
 */
package com.velvora.xquery;

import com.velvora.are.util.StringFunction;

import java.util.Vector;

/**
 * <p>Title: 一种格式属性的数据类</p>
 * <p>Description: 只是用与通用处理</p> 
 */

public class XAttribute {
    
	/**
	 * Applies the Vector's entries in index order; each element must be a String array whose items
	 * 0 and 1 give the name and value. The same array passed in is returned.
	 */
	public static String[][] setAttributeList(String[][] sAttribute, Vector vAttribute){
		for(int i=0;i<vAttribute.size();i++){
			String[] sTemp = (String[])vAttribute.get(i);
			StringFunction.setAttribute(sAttribute,sTemp[0],sTemp[1]);
		}
		return sAttribute;
	}
        
	public static String[][] setAttributeValue(String[][] sAttribute,String sName,String sValue){
		StringFunction.setAttribute(sAttribute,sName,sValue);
		return sAttribute;
	}

	/**
	 * Lookup is done entirely by StringFunction.getAttribute on the given array.
	 */
	public static String getAttributeValue(String[][] sAttribute,String sName){
		return StringFunction.getAttribute(sAttribute,sName);
	}    
 
}
