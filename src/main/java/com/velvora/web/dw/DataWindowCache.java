/*
 * Caches two kinds of data-window metadata in the AWE_DW cache: per-DataObject column validation
 * rules loaded from the DATAOBJECT_COL_VALID business object, and context strings from
 * ValidResource keyed by object type and number. Each getter checks the cache, loads the value on
 * a miss and stores what it loaded. getInstance returns one lazily built instance that holds no
 * state.
 */
package com.velvora.web.dw;

import com.velvora.are.ARE;
import com.velvora.are.cache.CacheFactory;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.awe.ui.validator.datamodel.ColValidateModel;
import com.velvora.awe.valid.ValidResource;

import java.util.ArrayList;
import java.util.List;

public class DataWindowCache {
	private static DataWindowCache instance = null;

	/**
	 * 
	 * @param dono DataObject的主键ID
	 * @return
	 */
	public static ArrayList<ColValidateModel> getDWColMap(String dono) {
		String key = "DWColMaps," + dono;
		// Column validation rules are cached per DataObject key; a load that failed gives an empty
		// list that is not cached, so the next call tries again.
		ArrayList<ColValidateModel> result = (ArrayList<ColValidateModel>) CacheFactory.getCache("AWE_DW").get(key);
		if (result == null) {
			result = getDWColMapFromDB(dono);
			if (result == null) return new ArrayList<ColValidateModel>();
			CacheFactory.getCache("AWE_DW").put(key, result);
		}
		return result;
	}
	
	private static ArrayList<ColValidateModel> getDWColMapFromDB(String dono) {
		try {
			// Only rules marked in use ('1') are read, which is why every model gets IsInuse "1"
			// below.
			BizObjectQuery query = JBOFactory.getBizObjectManager("jbo.awe.DATAOBJECT_COL_VALID").createQuery("DONO=:DONO and isinuse='1'");
			query.setParameter("DONO", dono);
			List<BizObject> result = query.getResultList(false);
			if(result == null){
				// An empty (not null) result goes back to getDWColMap and is cached like any other
				// list.
				return new ArrayList<>();
			}
			ArrayList<ColValidateModel> returnList = new ArrayList<ColValidateModel>();
			for (int i = 0; i < result.size(); i++) {
				BizObject obj = result.get(i);
				ColValidateModel model = new ColValidateModel();
				model.setColName(obj.getAttribute("colname").getString());
				model.setValidatorName(obj.getAttribute("validatorName").getString());
				model.setParam1(obj.getAttribute("param1").getString());
				model.setParam2(obj.getAttribute("param2").getString());
				model.setParam3(obj.getAttribute("param3").getString());
				model.setParam4(obj.getAttribute("param4").getString());
				model.setParam5(obj.getAttribute("param5").getString());
				model.setParam6(obj.getAttribute("param6").getString());
				model.setParam7(obj.getAttribute("param7").getString());
				model.setParam8(obj.getAttribute("param8").getString());
				model.setParam9(obj.getAttribute("param9").getString());
				model.setParam10(obj.getAttribute("param10").getString());
				model.setIsInuse("1");
				model.setUseStatus(obj.getAttribute("useStatus").getString());
				returnList.add(model);
			}
			return returnList;
		} catch (JBOException e) {
			// Lookup errors are logged as errors and yield null, which getDWColMap does not cache.
			ARE.getLog(DataWindowCache.class).error(e.toString());
			return null;
		}

	}

	/**
	 * Synchronized on the class, so two callers of this method do not load the same missing key at
	 * once; the key combines type and number, e.g. "Context,T,42".
	 */
	public synchronized static String getDWContextString(String objectType, String objectNo) {
		String key = "Context," + objectType + "," + objectNo;
		String result = (String) CacheFactory.getCache("AWE_DW").get(key);
		if (result == null) {
			result = ValidResource.loadValidModel(objectType, objectNo);
			CacheFactory.getCache("AWE_DW").put(key, result);
		}
		return result;
	}

	/**
	 * Lazy creation is guarded by the class lock, so only one instance is made.
	 */
	public synchronized static DataWindowCache getInstance() {
		if (instance == null) {
			instance = new DataWindowCache();
		}
		return instance;
	}

}
