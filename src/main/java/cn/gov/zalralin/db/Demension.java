package cn.gov.zalralin.db;

/**
 * One group-by value of a summary; parent is the dimension of the group-by column before it.
 */
public class Demension {
	private Demension parent;
	private String id;
	private String value;

	public Demension(Demension _parent, String _id, String _value) {
		parent = _parent;
		id = _id;
		value = _value;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Equality and hash use id and value only, never parent, so a key built with a null parent
	 * matches a summary's dimension.
	 */
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof Demension)) {
			return false;
		}
		Demension d = (Demension) o;
		// value may be null for a null group value. id must not be null.
		return id.equals(d.id) && (value == null ? d.value == null : value.equals(d.value));
	}

	@Override
	public int hashCode() {
		return id.hashCode() * 31 + (value == null ? 0 : value.hashCode());
	}
}
