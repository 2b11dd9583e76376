package com.velvora.awe.valid;

import com.velvora.awe.ui.validator.datamodel.ColValidateModel;
import com.velvora.web.dw.DataWindowCache;

import java.util.List;

/**
 * 校验资源：对象的列校验规则
 */
public class ValidResource {

	/**
	 * 对象(如数据对象，编号为其DONO)在用的列校验规则，写成JSON文本，供页面的校验器使用
	 */
	public static String loadValidModel(String sObjectType, String sObjectNo) {
		List<ColValidateModel> lRules = DataWindowCache.getDWColMap(sObjectNo);
		StringBuffer sbModel = new StringBuffer("{\"objectType\":\"").append(sObjectType)
				.append("\",\"objectNo\":\"").append(sObjectNo).append("\",\"rules\":[");
		for (int i = 0; i < lRules.size(); i++) {
			ColValidateModel rule = lRules.get(i);
			sbModel.append(i == 0 ? "" : ",").append("{\"col\":\"").append(rule.colName)
					.append("\",\"validator\":\"").append(rule.validatorName).append("\",\"param1\":\"").append(rule.params[0]).append("\"}");
		}
		return sbModel.append("]}").toString();
	}
}
