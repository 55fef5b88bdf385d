/*
 * Holds one deferred statement parameter: its 1-based index, its value, and a SQL type code that
 * is read when the value is null. The two-argument constructor leaves that code at 0.
 */
package cn.gov.zalralin.db;

public class ParamObject {
	private int index = 0;

	private Object value = null;
	
	private int type = 0;

	public ParamObject(int _index,Object _value) {
		index = _index;
		value = _value;
	}

	public ParamObject(int _index,Object _value, int _type) {
		index = _index;
		value = _value;
		type = _type;
	}
	public int getIndex() {
		return index;
	}

	public Object getValue() {
		return value;
	}
	
	public int getType() {
		return type;
	}
}
