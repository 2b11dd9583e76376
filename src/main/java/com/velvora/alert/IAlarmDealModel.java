package com.velvora.alert;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;

/**
 * Alarm model whose check is done by a Java class.
 */
public interface IAlarmDealModel {
	
	/**
	 * @param vpArgs argument pool of the scenario
	 * @param Sqlca
	 * @return 0 check failed, otherwise passed
	 * @throws Exception
	 */
	public int execute(ASValuePool vpArgs,Transaction Sqlca) throws Exception;
}
