/*
 * Loads one evaluation record and its item rows, computes each item's value and score through
 * script expressions, and writes the weighted total and its derived grade back. The constructor
 * runs init, which calls getRecord before getData because the item query needs the ModelNo that
 * getRecord loads; evaluate() then works over the loaded items, and close() releases both
 * statements. ConstantList is the state the expressions share: record fields, then the current
 * item value and finally the total are written into it before each expression is pretreated, so
 * expressions can refer to names such as #ObjectNo, #ItemValue or #TotalScore. The static methods
 * create, test for and delete evaluations without building an instance.
 */
package com.velvora.biz.evaluate;

import com.velvora.amarscript.Any;
import com.velvora.amarscript.Expression;
import com.velvora.amarscript.ExpressionException;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 顾客评级的核心评估算法
 */
public class Evaluate {
	/**
	 * 事务对象句柄
	 */
	public Transaction Sqlca;

	/**
	 * 关联对象的类型
	 */
	public String ObjectType;

	/**
	 * 关联对象的编号
	 */
	public String ObjectNo;

	/**
	 * 该实体的此次评估的序列号
	 */
	public String SerialNo;

	/**
	 * 评估的日期
	 */
	public String AccountMonth;

	/**
	 * 评估的时间范围
	 */
	public String ReportScope;

	/**
	 * 评估的模型的编号
	 */
	public String ModelNo;

	/**
	 * 评估完成的日期
	 */
	public String EvaluateDate;

	/**
	 * 评估的结果等级
	 */
	public String EvaluateResult;

	/**
	 * 评估的结果分数
	 */
	public double EvaluateScore;

	/**
	 * 机构ID
	 */
	public String OrgID;

	/**
	 * 操作员ID
	 */
	public String UserID;

	/**
	 * 备注
	 */
	public String Remark;

	/**
	 * 实体的此次评估的记录集
	 */
	public ASResultSet Record;

	/**
	 * 评估的具体数据记录集
	 */
	public ASResultSet Data;

	/**
	 * 表达式中可使用的常量及其取值
	 */
	private String[][] ConstantList = { { "#ObjectType", "" },
			{ "#ObjectNo", "" }, { "#SerialNo", "" },
			{ "#AccountMonth", "" }, { "#ModelNo", "" },
			{ "#ItemValue", "" }, { "#TotalScore", "" },{"#ReportScope","" } };

	/**
	 * 构造方法，对一次评估进行初始化
	 * 
	 * @param sObjectType
	 * @param sObjectNo
	 * @param sSerialNo
	 * @param in_Sqlca
	 * @throws Exception
	 */
	public Evaluate(String sObjectType, String sObjectNo, String sSerialNo,
			Transaction in_Sqlca) throws Exception {
		// Sqlca has to be set before init runs, because getRecord and getData both query through
		// it.
		this.Sqlca = in_Sqlca;
		init(sObjectType, sObjectNo, sSerialNo);
	}

	/**
	 * 一次评估进行初始化
	 * 
	 * @param sObjectType
	 * @param sObjectNo
	 * @param sSerialNo
	 * @throws Exception
	 */
	private void init(String sObjectType, String sObjectNo, String sSerialNo)
			throws Exception {
		// 设置评估的关联对象类型、编号和评估记录序列号
		this.ObjectType = sObjectType;
		this.ObjectNo = sObjectNo;
		this.SerialNo = sSerialNo;
		// Slot indexes follow the order of the ConstantList literal (0 ObjectType, 1 ObjectNo, 2
		// SerialNo); reordering that literal would break these assignments and the ones in
		// getRecord and evaluate.
		this.ConstantList[0][1] = this.ObjectType;
		this.ConstantList[1][1] = this.ObjectNo;
		this.ConstantList[2][1] = this.SerialNo;

		// 不存在该评估
		if (!getRecord()) {
			// The constructor throws right after this, so close() can never be called on this
			// instance; the empty result's statement has to be closed here instead.
			this.Record.getStatement().close();
			throw new EvaluateException("Evaluate: Evaluation not exist");
		}

		// 获取具体数据
		getData();
	}

	/**
	 * 获取评估记录
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean getRecord() throws Exception {
		// ReportScope is not a stored column but is computed inside the query by the database
		// function getEvaluateScope from ObjectNo and AccountMonth; every value is quote-escaped
		// before it is spliced into the string.
		String sSql =  new StringBuffer(
				"select EVALUATE_RECORD.*,getEvaluateScope(ObjectNo,EVALUATE_RECORD.AccountMonth) as ReportScope from EVALUATE_RECORD")
				.append(" where ObjectType='")
				.append(escapeQuotes(this.ObjectType))
				.append("' and ObjectNo='")
				.append(escapeQuotes(this.ObjectNo))
		        .append("' and SerialNo='")
		        .append(escapeQuotes(this.SerialNo))
		        .append("'").toString();
		// 销毁记录集
		if (this.Record != null) {
			// Closing the previous statement lets getRecord be called again to reload the record
			// without leaving the old cursor open.
			this.Record.getStatement().close();
		}

		this.Record = this.Sqlca.getResultSet(sSql);

		// Only the first matching row is read; when none matches, the fields keep their earlier
		// values and false is returned.
		if (this.Record.next()) {
			this.AccountMonth = this.Record.getString("AccountMonth");
			this.ModelNo = this.Record.getString("ModelNo");
			this.EvaluateDate = this.Record.getString("EvaluateDate");
			this.EvaluateScore = this.Record.getDouble("EvaluateScore");
			this.EvaluateResult = this.Record.getString("EvaluateResult");
			this.OrgID = this.Record.getString("OrgID");
			this.UserID = this.Record.getString("UserID");
			this.Remark = this.Record.getString("Remark");
			// 统计时间范围
			this.ReportScope = this.Record.getString("ReportScope");
			// Only slots 3, 4 and 7 come from the record; slots 5 and 6 (#ItemValue, #TotalScore)
			// are filled later during evaluate.
			this.ConstantList[3][1] = this.AccountMonth;
			this.ConstantList[4][1] = this.ModelNo;
			this.ConstantList[7][1] = this.ReportScope;
			return true;
		}

		return false;
	}

	/**
	 * 更新评估记录
	 * 
	 * @throws Exception
	 */
	public void updateRecord() throws Exception {
		// Writes back the result fields only, leaving AccountMonth and ModelNo untouched; the
		// score goes through floatConvert so 87.5 is written as 87.500000, and Remark passes
		// through DataConvert.toString first.
		String sSql =  new StringBuffer("update EVALUATE_RECORD ")
				.append(" set EvaluateDate='")
				.append(escapeQuotes(this.EvaluateDate))
				.append("' ,")
				.append(" EvaluateScore=")
				.append(floatConvert(String.valueOf(this.EvaluateScore)))
				.append(" ,")
				.append(" EvaluateResult='")
				.append(escapeQuotes(this.EvaluateResult))
				.append("' ,")
				.append(" OrgID='")
				.append(escapeQuotes(this.OrgID))
				.append("' ,")
		        .append(" UserID='")
		        .append(escapeQuotes(this.UserID))
		        .append("' ,")
		        .append(" Remark='")
			    .append(escapeQuotes(DataConvert.toString(this.Remark)))
			    .append("' ")
		        .append("where ObjectType='")
		        .append(escapeQuotes(this.ObjectType))
		        .append("' and ObjectNo='")
		        .append(escapeQuotes(this.ObjectNo))
			    .append("' and SerialNo='")
			    .append(escapeQuotes(this.SerialNo))
			    .append("'").toString();

		this.Sqlca.executeSQL(sSql);

	}

	/**
	 * 获取明细数据
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean getData() throws Exception {
		// Joins each item row of this evaluation to its model definition on ItemNo, limited to the
		// record's ModelNo and sorted by DisplayNo, so evaluate visits items in display order.
		String sSql = new StringBuffer(
				" select D.ItemValue,D.EvaluateScore,M.* from EVALUATE_DATA D ,EVALUATE_MODEL M where ObjectType='")
				.append(escapeQuotes(this.ObjectType))
                .append("' and ObjectNo='")
                .append(escapeQuotes(this.ObjectNo))
                .append("' and SerialNo='")
                .append(escapeQuotes(this.SerialNo))
                .append("' and ")
                .append(" M.ModelNo='")
                .append(escapeQuotes(this.ModelNo))
                .append("' and D.ItemNo = M.ItemNo order by M.DisplayNo").toString();

		// 销毁记录集
		if (this.Data != null) {
			this.Data.getStatement().close();
		}

		this.Data = this.Sqlca.getResultSet(sSql);

		// Returns false when the evaluation has no items; init ignores the result, and evaluate
		// repositions the cursor with first() in any case.
		return this.Data.next();
	}

	/**
	 * 浮点数转化
	 * 
	 * @param sNumber
	 * @return
	 */
	public String floatConvert(String sNumber) {
		// A null input gives null; a non-numeric string makes Double.valueOf throw
		// NumberFormatException.
		if (sNumber != null) {
			// The format is fixed to Locale.US, whatever the default locale; the grouping commas are
			// stripped afterwards, e.g. 12345.5 becomes "12,345.500000" and then "12345.500000".
			NumberFormat formatter = NumberFormat.getInstance(Locale.US);

			formatter.setMinimumFractionDigits(6);
			formatter.setMaximumFractionDigits(6);

			sNumber = StringFunction.replace(formatter.format(Double.valueOf(
					sNumber).doubleValue()), ",", "");

			return sNumber;
		}

		return null;
	}

	/**
	 * 将字符串中的单引号转义，用于SQL字符串常量
	 * 
	 * @param sValue
	 * @return
	 */
	private static String escapeQuotes(String sValue) {
		if (sValue == null) {
			return null;
		}
		// Doubles every single quote so the value stays inside the SQL string literal, e.g. O'Neil
		// becomes O''Neil.
		return StringFunction.replace(sValue, "'", "''");
	}

	/**
	 * 进行评估逻辑
	 * 
	 * @throws Exception
	 */
	public void evaluate() throws Exception {
		// Running sum of each item's score times its Coefficient, e.g. scores 80 and 90 with
		// coefficients 0.6 and 0.4 give 48 + 36 = 84.
		double dTotalScore = 0.0D;
		String sItemNo = "";

		// With no item rows nothing is computed and the record is not updated.
		if (this.Data.first()) {
			do {
				Any aItemValue = null;
				sItemNo = this.Data.getString("ItemNo");
				String sItemValue = this.Data.getString("ItemValue");
				String sValueMethod = this.Data.getString("ValueMethod");
				String sValueType = this.Data.getString("ValueType");
				String sEvaluateMethod = this.Data.getString("EvaluateMethod");
				double dCoefficient = this.Data.getDouble("Coefficient");

				// 值类型不合理
				if (sValueType == null || sValueType.trim().length() == 0) {
					// Inside a do-while, continue jumps to the while condition, so Data.next()
					// still advances; an item without a ValueType adds nothing to the total.
					continue;
				}

				if (sItemValue != null && sItemValue.trim().length() > 0) {
					// The stored ItemValue, typed by ValueType, is the starting value; a
					// ValueMethod below replaces it.
					aItemValue = new Any(sValueType, sItemValue);
				}

				// 获取值，如SQL，Expression
				if (sValueMethod != null && sValueMethod.trim().length() > 0) {
					sValueMethod = sValueMethod.trim();

					try {
						// The computed value replaces the stored one and is written back to this
						// item's EVALUATE_DATA row.
						aItemValue = Expression.getExpressionValue(
								pretreatExpression(sValueMethod), this.Sqlca);

						// 更新数据
						String sValue = aItemValue.toStringValue();
						StringBuffer ssql = new StringBuffer("update EVALUATE_DATA set ItemValue='")
								.append(escapeQuotes(sValue))
                                .append("'")
                                .append(" where ObjectType='")
                                .append(escapeQuotes(this.ObjectType))
                                .append("' and ObjectNo='")
                                .append(escapeQuotes(this.ObjectNo))
								.append("' and SerialNo='")
								.append(escapeQuotes(this.SerialNo))
								.append("' and ItemNo='")
						        .append(escapeQuotes(sItemNo))
								.append("'");
						this.Sqlca.executeSQL(ssql.toString());
					} catch (ExpressionException ex) {
						// Level 1 errors abort the whole evaluation; other levels are swallowed,
						// so aItemValue keeps the stored value, or null if there was none.
						if (ex.getErrorLevel() == 1) {
							throw ex;
						}
					}
				}

				// An item with a value but no EvaluateMethod scores 0 and adds nothing.
				double dEvaluateScore = 0.0D;

				// 获取评估分分数
				if (aItemValue != null) {
					// #ItemValue must hold the current item's value before the scoring expression
					// is pretreated; it keeps the last item's value after the loop ends.
					this.ConstantList[5][1] = aItemValue.toString();

					// 评估分的分数
					if (sEvaluateMethod != null
							&& sEvaluateMethod.trim().length() > 0) {
						sEvaluateMethod = sEvaluateMethod.trim();

						try {
							Any aEvaluateScore = Expression.getExpressionValue(
									pretreatExpression(sEvaluateMethod),
									this.Sqlca);
							// The score is written back to the item row with six decimals through
							// floatConvert.
							dEvaluateScore = aEvaluateScore.doubleValue();

							// 更新数据
							String sValue = this.floatConvert(String
									.valueOf(dEvaluateScore));
					StringBuffer ssql = new StringBuffer("update EVALUATE_DATA set EvaluateScore=")
							.append(sValue).append(" ")
							.append(" where ObjectType='")
							.append(escapeQuotes(this.ObjectType)).append("' and ObjectNo='")
							.append(escapeQuotes(this.ObjectNo)).append("' and SerialNo='")
							.append(escapeQuotes(this.SerialNo)).append("' and ItemNo='")
							.append(escapeQuotes(sItemNo)).append("'");
							this.Sqlca.executeSQL(ssql.toString());
						} catch (ExpressionException ex) {
							if (ex.getErrorLevel() == 1) {
								throw ex;
							}
							// A non-fatal scoring failure counts the item as 0, so it adds nothing
							// to the total.
							dEvaluateScore = 0.0D;
						}
					}

					// 计算总分
					dTotalScore += dEvaluateScore * dCoefficient;
				}
			} while (this.Data.next());

			// 设置总得分
			// 将总得分转化为评估结果
			this.ConstantList[6][1] = String.valueOf(dTotalScore);
			// #TotalScore was set just before so the catalog's TransformMethod expression can read
			// the total when it is pretreated.
			String sEvaluateResult = this.transformScoreToResult(dTotalScore);

			// 更新评估结果
			this.EvaluateScore = dTotalScore;
			this.EvaluateResult = sEvaluateResult;
			// Persists the new score and result together with the date, org, user and remark
			// currently held in the fields.
			this.updateRecord();
		}
	}

	/**
	 * 处理表达式中的常量，即首个字符为#
	 * 
	 * @param sExpression
	 * @return
	 * @throws Exception
	 */
	public String pretreatExpression(String sExpression) throws Exception {
		// Substitutes #-prefixed names with the current ConstantList values, so the result depends
		// on which slots evaluate has filled by this point.
		return Expression.pretreatConstant(sExpression,
				this.ConstantList);
	}

	/**
	 * 通过分数计算结果
	 * 
	 * @param dScore
	 * @return
	 * @throws Exception
	 */
	public String transformScoreToResult(double dScore) throws Exception {
		// An empty string is returned when the model has no catalog row or its TransformMethod is
		// blank.
		String sResult = "";
		String sSql = new StringBuffer("select TransformMethod from EVALUATE_CATALOG where ModelNo = '")
		        .append(escapeQuotes(this.ModelNo))
		        .append("'").toString();

		ASResultSet rs = this.Sqlca.getResultSet(sSql);

		try {
			if (rs.next()) {
				String sTransformMethod = rs.getString("TransformMethod");

				// 转化分数
				if (sTransformMethod != null
						&& sTransformMethod.trim().length() > 0) {
					sTransformMethod = pretreatExpression(sTransformMethod.trim());
					Any aResult = Expression.getExpressionValue(sTransformMethod,
							this.Sqlca);
					sResult = aResult.stringValue();
				}

			}
		} finally {
			// The finally block closes the statement even when the transform expression throws.
			rs.getStatement().close();
		}
		return sResult;

	}

	/**
	 * 释放相关资源
	 * 
	 * @throws Exception
	 */
	public void close() throws Exception {
		// Both result sets exist after a successful construction, since init always runs getRecord
		// and then getData.
		this.Record.getStatement().close();
		this.Data.getStatement().close();
	}

	/**
	 * 判断评估是否已经存在
	 * 
	 * @param sObjectType
	 * @param sObjectNo
	 * @param sAccountMonth
	 * @param sModelNo
	 * @param in_Sqlca
	 * @return
	 * @throws Exception
	 */
	public static boolean existEvaluate(String sObjectType, String sObjectNo,
			String sAccountMonth, String sModelNo, Transaction in_Sqlca)
			throws Exception {
		String sSql =  new StringBuffer(
				"select EVALUATE_RECORD.* from EVALUATE_RECORD")
				.append(" where ObjectType='")
				.append(escapeQuotes(sObjectType))
				.append("' and ObjectNo='")
				.append(escapeQuotes(sObjectNo))
		        .append("' and AccountMonth='")
		        .append(escapeQuotes(sAccountMonth))
		        .append("' and ModelNo ='")
		        .append(escapeQuotes(sModelNo))
		        .append("'").toString();
		ASResultSet rs = in_Sqlca.getResultSet(sSql);
		// Only whether a matching row exists is checked; the statement is closed before the answer
		// is returned.
		boolean bResult = rs.next();
		rs.getStatement().close();
		return bResult;
	}

	/**
	 * 新建评估
	 * 
	 * @param sObjectType
	 * @param sObjectNo
	 * @param sAccountMonth
	 * @param sModelNo
	 * @param sEvaluateDate
	 * @param sOrgID
	 * @param sUserID
	 * @param in_Sqlca
	 * @return
	 * @throws Exception
	 */
	public static String newEvaluate(String sObjectType, String sObjectNo,
			String sAccountMonth, String sModelNo, String sEvaluateDate,
			String sOrgID, String sUserID, Transaction in_Sqlca)
			throws Exception {
		// The new serial number comes from DBFunction.getSerialNo for EVALUATE_RECORD.SerialNo.
		String sSerialNo = DBFunction.getSerialNo("EVALUATE_RECORD","SerialNo", in_Sqlca);

		// 插入新的主体
		String sSql = new StringBuffer(
				"insert into EVALUATE_RECORD ( ObjectType,ObjectNo,SerialNo,AccountMonth,ModelNo,EvaluateDate,OrgID,UserID) ")
				.append(" values( '")
				.append(escapeQuotes(sObjectType))
				.append("','")
				.append(escapeQuotes(sObjectNo))
				.append("','")
				.append(escapeQuotes(sSerialNo))
				.append("','")
		        .append(escapeQuotes(sAccountMonth))
		        .append("','")
		        .append(escapeQuotes(sModelNo))
				.append("','")
		        .append(escapeQuotes(sEvaluateDate))
		        .append("','")
		        .append(escapeQuotes(sOrgID))
		        .append("','")
		        .append(escapeQuotes(sUserID))
		        .append("')").toString();
			// The record is inserted without score, result or remark; evaluate later fills these
			// through updateRecord.
			in_Sqlca.executeSQL(sSql);

		// 插入新的子项
		sSql = new StringBuffer("insert into EVALUATE_DATA ( ObjectType,ObjectNo,SerialNo,ItemNo) ")
				.append(" select '")
				.append(escapeQuotes(sObjectType))
                .append("','")
                .append(escapeQuotes(sObjectNo))
                .append("','")
                .append(escapeQuotes(sSerialNo))
				.append("',")
		        .append(" ItemNo from EVALUATE_MODEL where ModelNo = '")
		        .append(escapeQuotes(sModelNo))
		        .append("'").toString();
			// Copies one EVALUATE_DATA row per item of the model, with ItemValue and EvaluateScore
			// unset, which gives getData's join its rows.
			in_Sqlca.executeSQL(sSql);

		// The caller passes this serial number to the constructor to load and evaluate the new
		// evaluation.
		return sSerialNo;
	}

	/**
	 * 删除评估
	 * 
	 * @param sObjectType
	 * @param sObjectNo
	 * @param sSerialNo
	 * @param in_Sqlca
	 * @throws Exception
	 */
	public static void deleteEvaluate(String sObjectType, String sObjectNo,
			String sSerialNo, Transaction in_Sqlca) throws Exception {
		// 删除主体
		String sSql = new StringBuffer("delete from EVALUATE_RECORD where ObjectType='")
				.append(escapeQuotes(sObjectType))
                .append("' and ObjectNo='")
                .append(escapeQuotes(sObjectNo))
                .append("' and SerialNo='")
		        .append(escapeQuotes(sSerialNo))
		        .append("'").toString();
		// Both deletes run through the caller's transaction and are matched on the same three
		// keys.
		in_Sqlca.executeSQL(sSql);

		// 删除子项
		sSql = new StringBuffer("delete from EVALUATE_DATA where ObjectType='")
				.append(escapeQuotes(sObjectType))
                .append("' and ObjectNo='")
                .append(escapeQuotes(sObjectNo))
                .append("' and SerialNo='")
		        .append(escapeQuotes(sSerialNo))
		        .append("'").toString();

		in_Sqlca.executeSQL(sSql);
	}

	/**
	 * 删除评估
	 * 
	 * @param sObjectType
	 * @param sObjectNo
	 * @param sAccountMonth
	 * @param sModelNo
	 * @param in_Sqlca
	 * @throws Exception
	 */
	public static void deleteEvaluate(String sObjectType, String sObjectNo,
			String sAccountMonth, String sModelNo, Transaction in_Sqlca)
			throws Exception {
		// 删除子项：子项按流水号对应主体，须在主体之前删除
		String sSql = "delete from EVALUATE_DATA where ObjectType=? and ObjectNo=? and SerialNo in "
				+ "(select SerialNo from EVALUATE_RECORD where ObjectType=? and ObjectNo=? and AccountMonth=? and ModelNo =?)";
		// Item rows go first because the subquery finds their serial numbers through
		// EVALUATE_RECORD; deleting the records first would empty the subquery and leave those
		// item rows behind.
		in_Sqlca.executeSQL(sSql, sObjectType, sObjectNo, sObjectType, sObjectNo, sAccountMonth, sModelNo);
		// 删除主体
		sSql = new StringBuffer("delete from EVALUATE_RECORD where ObjectType='")
				.append(escapeQuotes(sObjectType))
                .append("' and ObjectNo='")
                .append(escapeQuotes(sObjectNo))
                .append("' and AccountMonth='")
                .append(escapeQuotes(sAccountMonth))
                .append("' and ModelNo ='")
		        .append(escapeQuotes(sModelNo))
		        .append("'").toString();
		// Removes every record for this object, month and model, whatever its serial number.
		in_Sqlca.executeSQL(sSql);
	}
}
