/*
 * Demo check class: prints the CustomerID argument, puts a ReturnMessage into the shared pool, and
 * always returns 1, so the check always passes.
 */
package com.velvora.alert;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;

/**
 * Demo implementation of an alarm deal model.
 */
public class AlarmDealDemo implements IAlarmDealModel{
	public int execute(ASValuePool vpArgs,Transaction Sqlca) throws Exception{
		String sCustomerID = (String) vpArgs.getAttribute("CustomerID");
		
		System.out.println("lala.........test:"+sCustomerID);
		vpArgs.setAttribute("ReturnMessage", "\u54c8\u54c8\uff0c\u8fd9\u5c31\u5bf9\u4e86");
		
		return 1;
	}
}
