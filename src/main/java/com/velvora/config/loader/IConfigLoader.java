/*
 * Contract for loaders that build a configuration value pool through a database transaction.
 */
package com.velvora.config.loader;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;

/**
 * 配置信息加载工具接口
 *
 */
public interface IConfigLoader {
	public ASValuePool loadConfig(Transaction Sqlca) throws Exception;
}
