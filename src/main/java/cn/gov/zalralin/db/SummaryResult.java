/*
 * Collects values keyed by dimension arrays and indexes each distinct dimension under its id.
 * Callers can then list a dimension's members and look up values by a chosen combination.
 */
package cn.gov.zalralin.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SummaryResult<T> {
	HashMap<String, ArrayList<Demension>> dms = new HashMap<String, ArrayList<Demension>>();

	DemensionValue<T> dmValue = new DemensionValue<T>();
	
	public ArrayList<Demension> getDemension(String id) {
		return dms.get(id);
	}
	
	public T getValue(Demension[] demensions) {
		ArrayList<T> list = dmValue.listValues(demensions);
		
		if(list.size() > 0) {
			return list.get(0);
		}else {
			return null;
		}
	}
	
	public List<T> listValue(Demension[] demensions) {
		return dmValue.listValues(demensions);
	}
	
	public void add(Demension[] dm, T value) {
		// A null array stores the value without indexing any dimension; duplicates, as judged by
		// contains, are kept only once.
		if(dm != null ) {
			for(Demension d : dm) {
				ArrayList<Demension> dList = dms.get(d.getId());
				if(dList == null) {
					dList = new ArrayList<Demension>();
					dms.put(d.getId(), dList);
				}
				
				if(!dList.contains(d)) {
					dList.add(d);
				}
			}
		}

		this.dmValue.addValue(dm, value);
	}


}
