/*
 * One column validation rule held in public fields and filled through setters. Each setParamN
 * writes slot N-1 of params, so every rule carries a ten-slot array whose unset slots stay null.
 */
package com.velvora.awe.ui.validator.datamodel;

/**
 * 一条列校验规则
 */
public class ColValidateModel {
	public String colName, validatorName, isInuse, useStatus;
	/**
	 * Fixed at ten slots to match setParam1 to setParam10, so the JSON that ValidResource builds
	 * always lists ten params, nulls included.
	 */
	public String[] params = new String[10];

	public void setColName(String colName) { this.colName = colName; }
	public void setValidatorName(String validatorName) { this.validatorName = validatorName; }
	public void setParam1(String param) { params[0] = param; }
	public void setParam2(String param) { params[1] = param; }
	public void setParam3(String param) { params[2] = param; }
	public void setParam4(String param) { params[3] = param; }
	public void setParam5(String param) { params[4] = param; }
	public void setParam6(String param) { params[5] = param; }
	public void setParam7(String param) { params[6] = param; }
	public void setParam8(String param) { params[7] = param; }
	public void setParam9(String param) { params[8] = param; }
	public void setParam10(String param) { params[9] = param; }
	public void setIsInuse(String isInuse) { this.isInuse = isInuse; }
	public void setUseStatus(String useStatus) { this.useStatus = useStatus; }
}
