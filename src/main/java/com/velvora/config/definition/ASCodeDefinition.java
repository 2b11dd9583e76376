/*
 * Holds a code table's items as value pools in a Vector, fetched by position or by matching their
 * ItemNo attribute.
 */
package com.velvora.config.definition;

import com.velvora.are.util.ASValuePool;

import java.util.Vector;

/**
 * 码表定义
 *
 */
public class ASCodeDefinition extends ASConfigDefinition{
	/**
	 * 值的列表
	 */
	public Vector items;

	public ASCodeDefinition(){
		items = new Vector();
	}

	/**
	 * Scans in list order and returns the first item whose ItemNo equals sItemNo, or null when
	 * none matches; an item lacking ItemNo throws.
	 */
	public ASValuePool getItem(String sItemNo) throws Exception{
		for(int i=0; i<items.size(); i++){
			String sCurItemNo = (String)((ASValuePool)items.get(i)).getAttribute("ItemNo");
			if(sCurItemNo.equals(sItemNo)){
				return (ASValuePool)items.get(i);
			}
		}
		return null;
	}

	public ASValuePool getItem(int i) throws Exception{
		return (ASValuePool)items.get(i);
	}

	public String getItemAttribute(String sItemNo,String sColumn) throws Exception{
		ASValuePool item = getItem(sItemNo);
		// An unknown item gives null instead of an exception.
		if(item == null) return null;

		return (String)item.getAttribute(sColumn);
	}
}
