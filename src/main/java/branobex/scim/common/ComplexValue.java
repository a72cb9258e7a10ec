package branobex.scim.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SCIMValue represents values that are not simple. A complex value has multiple
 * attributes within a single value
 * 
 */
public class ComplexValue extends SCIMValue {
	
	/**
	 * Keys are attribute names; ordering is not kept and null values are allowed.
	 */
	protected Map<String, SCIMValue> attrMap = new HashMap<String, SCIMValue>();

	/**
	 * This method returns the map that stores the attribute name and the SCIMValue.
	 * Subclasses can override this implementation.
	 * @return an instance that implements the Map interface
	 */
	@Override
	public Object getValue() {
		return getAttributes();
	}

	public boolean containsAttributes() {
		return (getAttributes() != null) ? !getAttributes().isEmpty() : false;
	}

	protected Map<String, SCIMValue> getAttributes() {
		return this.attrMap;
	}

	/**
	 * Stores value in the map under the given attribute name.
	 * @param name
	 * @param value
	 */
	public void setValue(String name, SCIMValue value) {
		// Null names are rejected up front; null values are stored as given.
		if(name == null) throw new NullPointerException();
		
		this.attrMap.put(name, value);
	}
	
	/**
	 * Adds scimValue to a MultiValue object.
	 * @param <T>
	 * @param name
	 * @param scimValue
	 */
	public <T extends SCIMValue> void addValue(String name, T scimValue) {

		// Throws IllegalArgumentException if the name already holds a non-multi value. Otherwise a
		// new list-backed MultiValue is created on first use.
		MultiValue<T> mv = this.getMultiValue(name);

		if (mv == null) {
			mv = new MultiValue<T>(new ArrayList<>());
			setValue(name, mv);
		}

		mv.addValue(scimValue);
	}

	/**
	 * Checks if list contains scimValue
	 * @param <T>
	 * @param name
	 * @param scimValue
	 * @return true if scimValue was added earlier
	 */
	public <T extends SCIMValue> boolean containsValue(String name, T scimValue) {
		MultiValue<T> mv = this.getMultiValue(name);
		if (mv == null) return false;
		
		return mv.contains(scimValue);		
	}
							
	public SCIMValue get(String name) {

		return attrMap.get(name);
	}

	/**
	 * 
	 * @param name
	 * @return The value that was removed from the map
	 */
	public SCIMValue remove(String name) {
		return attrMap.remove(name);
	}

	//
	// Utility methods
	//
	public Object getValue(String name) {
		SCIMValue value = this.get(name);
		return (value != null) ? value.getValue() : null;
	}

	public String getStringValue(String name) {
		Object o = getValue(name);
		return (o != null) ? o.toString() : null;
	}

	public Date getDateValue(String name) {
		Date result = null;
		Object o = getValue(name);
		if (o instanceof Date) {
			result = (Date) o;
		}
		return result;
	}

	public boolean getBooleanValue(String name) {
		boolean result = false;
		Object o = getValue(name);
		if (o instanceof Boolean) {
			result = (Boolean) o;
		}
		return result;
	}

	public int getIntValue(String name) {
		int val = 0;
		
		Object o = getValue(name);
		// Non-numeric or absent values yield 0, so 0 cannot be told apart from a missing value.
		if (o instanceof Number) {
			val = ((Number)o).intValue();
		}		
		return val;
	}

	public double getDoubleValue(String name) {		
		double val = 0;
		
		Object o = getValue(name);
		if (o instanceof Number) {
			val = ((Number)o).doubleValue();
		}
		return val;
	}
	
	public ComplexValue getComplexValue(String name) {
		ComplexValue result = null;
		SCIMValue o = this.get(name);
		if (o instanceof ComplexValue) {
			result = (ComplexValue) o;
		}
		return result;
	}
	
	public Reference getReferenceValue(String name) {
		Reference result = null;
		SCIMValue o = this.get(name);
		if (o instanceof Reference) {
			result = (Reference) o;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public <T extends SCIMValue> MultiValue<T> getMultiValue(String name) {
		SCIMValue scim = this.get(name);
		if (scim!= null && !(scim instanceof MultiValue)) {
			throw new IllegalArgumentException("The attribute with name: " + name + 
					" is not a MultiValue object.");
		}
		// The cast is unchecked: element type T is not verified, so a mismatch surfaces later at
		// use.
		return (MultiValue<T>) scim;
	}
	
	/**
	 * Returns the value of the attribute as a List. If the value is not a List,
	 * an empty list is returned.
	 * 
	 * @param <T>
	 * @param name
	 */
	public <T> List<T> getList(String name) {
		List<T> result = new ArrayList<T>();
		
		Object val = this.getValue(name);
		if (val instanceof List<?>) {
			// The returned list is the stored one, not a copy; changes to it alter this value.
			result = (List<T>)val;
		}		
		return result;
	}
	/**
	 * Converts the attribute value to a List of Strings
	 * 
	 * @param name
	 */
	public List<String> getListAsString(String name) {
		
		List<SCIMValue> list = this.getList(name);
		List<String> result = new ArrayList<String>();
		
		if (list != null) {
			for (SCIMValue val : list) {
				// A null element in the list causes a NullPointerException here; null inner values
				// become null strings.
				String stringVal = (val.getValue() != null) ? val.getValue().toString() : null;
				result.add(stringVal);
			}
		}
		return result;
	}
}
