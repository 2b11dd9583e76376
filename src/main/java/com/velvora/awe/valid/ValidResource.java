/*
 * Builds the JSON text that page validators read for one object. It holds the object type and
 * number, then one rule per cached column validation model for that number, each with its column,
 * validator name and parameter array.
 */
package com.velvora.awe.valid;

import com.velvora.awe.ui.validator.datamodel.ColValidateModel;
import com.velvora.web.dw.DataWindowCache;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 校验资源：对象的列校验规则
 */
public class ValidResource {

	/**
	 * 对象(如数据对象，编号为其DONO)在用的列校验规则，写成JSON文本，供页面的校验器使用
	 */
	public static String loadValidModel(String sObjectType, String sObjectNo) {
		JsonObject oModel = new JsonObject();
		oModel.addProperty("objectType", sObjectType);
		oModel.addProperty("objectNo", sObjectNo);
		JsonArray aRules = new JsonArray();
		// Only sObjectNo selects the rules; sObjectType is copied into the result unchanged.
		for (ColValidateModel rule : DataWindowCache.getDWColMap(sObjectNo)) {
			JsonObject oRule = new JsonObject();
			oRule.addProperty("col", rule.colName);
			oRule.addProperty("validator", rule.validatorName);
			// Gson turns the ten-slot params array into a JSON array, keeping null slots as nulls.
			oRule.add("params", new Gson().toJsonTree(rule.params));
			aRules.add(oRule);
		}
		oModel.add("rules", aRules);
		return oModel.toString();
	}
}
