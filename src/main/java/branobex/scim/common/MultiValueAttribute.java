package branobex.scim.common;

/**
* @description This class is a wrapper class to represent a non-generic multi value attribute i.e. emails or phoneNumbers etc.
* where the complex value is described using the same schema
  */
public class MultiValueAttribute extends ComplexValue {
	/**
	 * These are the standard sub-attribute names shared by multi-valued attributes such as emails.
	 */
	protected static final String VALUE = "value";
	protected static final String TYPE = "type";
	protected static final String DISPLAY = "display";
	protected static final String PRIMARY = "primary";
	protected static final String REF = "$ref";
    
	public String getValueAttribute() {
    	return getStringValue(VALUE);
    }

    public void setValueAttribute(String value) {
    	setValue(VALUE, new SimpleValue(value));
    }
    
	public String getType() {
		return getStringValue(TYPE);
	}
	
    public void setType(String type) {
    	setValue(TYPE, new SimpleValue(type));
    }
	
    public String getDisplay() {
    	return getStringValue(DISPLAY);
    }
    
    public void setDisplay(String display) {
    	setValue(DISPLAY, new SimpleValue(display));
    }

    public boolean isPrimary() {
    	return getBooleanValue(PRIMARY);
    }

    public void setPrimary(boolean primary) {
    	setValue(PRIMARY, new SimpleValue(primary));
    }
    
	/**
	 * $ref holds a Reference, so its serialized value may be prefixed with a resource type name.
	 */
	public Reference getRef() {
		return getReferenceValue(REF);
	}
	
	public void setRef(Reference ref) {
		setValue(REF, ref);
	}

}
