/*
 * Builds the validation form for a data object: it keeps the object's DoNo and tag maps, and adds
 * each column whose Type is Number, ignoring case, to numberFields by lowercased name.
 */
package com.velvora.web.dw;

import com.velvora.awe.ui.validator.client.JQueryForm;
import com.velvora.awe.ui.validator.datamodel.TagMap;

import java.util.List;

public class DWJQueryForm extends JQueryForm{
	public DWJQueryForm(ASDataObject asObj,List<TagMap> tagMapList) {
		dono=asObj.getDoNo();
		this.tagMapList=tagMapList;
		for (int i=0; i < asObj.Columns.size(); i++){
			String coltype = asObj.getColumnAttribute(i, "Type");
			String colname = asObj.getColumnAttribute(i, "Name").toLowerCase();
			if ("Number".equalsIgnoreCase(coltype))	numberFields.add(colname);
		}
	}
}
