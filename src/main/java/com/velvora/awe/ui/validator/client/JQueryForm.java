/*
 * Holds one jQuery validation form's data object number, its tag maps and its number fields,
 * listed by lower-case column name.
 */
package com.velvora.awe.ui.validator.client;

import com.velvora.awe.ui.validator.datamodel.TagMap;

import java.util.ArrayList;
import java.util.List;

/**
 * jQuery校验表单：数据对象、标签映射和数字字段(小写的列名)
 */
public class JQueryForm {
	public String dono;
	public List<TagMap> tagMapList;
	public List<String> numberFields = new ArrayList<String>();
}
