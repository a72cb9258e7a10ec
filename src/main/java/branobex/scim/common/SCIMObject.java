/*
 * Holds a SCIM object as a map from each schema URI to a ComplexValue of that schema's attributes.
 * The per-URI accessors find the complex and delegate to it. Read-only lookups on an unknown URI
 * return null, 0 or false without changing the map. Writes through setValue or addValue create the
 * complex on demand. Every accessor first runs validate, which rejects null arguments with a
 * NullPointerException.
 */
package branobex.scim.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SCIMObject {

    /**
     * 
     * @description This class maps each complex attribute to this map, keyed by schema URI. This class contains utility methods to
     * simplify interaction with the map.
     * 
     */
    private Map<String, ComplexValue> uriValueMap = new HashMap();

    /**
     * Attribute name that holds the list of schema URIs.
     */
    protected static final String SCHEMAS = "schemas";
    public static final String META = "meta";

    /**
     * Searches the schemas in HashMap order and returns the first meta it finds. The cast throws
     * ClassCastException if meta was stored as a plain ComplexValue.
     */
    public Metadata getMeta() {
        Metadata result = null;
        for (String schema : uriValueMap.keySet()) {
            result = (Metadata) getComplexValue(schema, META);
            if (result != null) {
                break;
            }
        }
        return result;
    }    

    public Metadata getMeta(String uri) {
        return (Metadata) getComplexValue(uri, META);
    }    
    
    /**
     * If the URI is missing, an empty complex is registered first. Because the map keeps that same
     * object, setting meta on it afterwards is visible through the map.
     */
    public void setMeta(String uri, Metadata meta) {
        validate(uri, meta);
        ComplexValue complex = get(uri);
        if (complex == null) {
            complex = new ComplexValue();
            addValue(uri, complex);                   
        }
        complex.setValue(META, meta);
    }    
    
    public List<String> getSchemas(String uri) {
        return getListAsString(uri, SCHEMAS);
    }
    
    
    public void addValue(String uri, ComplexValue complex) {
        addValue(uri, complex, false);
    }

    /**
     * With ignoreEmpty true, an empty complex is skipped and any existing entry for the URI stays.
     * Otherwise put replaces the previous complex for that URI.
     */
    public void addValue(String uri, ComplexValue complex, boolean ignoreEmpty) {
        validate(uri, complex);
        if (!ignoreEmpty || !complex.isEmpty()) {
            uriValueMap.put(uri, complex);
        }
    }
    
    public <T extends SCIMValue> void addValue(String uri, String name, T scimValue) {
        validate(uri, name);

        // For example, on an empty object addValue("urn:x", "emails", v) first creates and
        // registers a complex for "urn:x", so the map then has one entry.
        ComplexValue complex = get(uri, true);
        complex.addValue(name, scimValue);
    }
    
    public void setValue(String uri, String name, SCIMValue value) {
        validate(uri, name);

        ComplexValue complex = get(uri, true);
        complex.setValue(name, value);
    }    
    
    public ComplexValue get(String uri) {
        return get(uri, false);
    }
    
    /**
     * With create false, a missing URI returns null and the map is not changed.
     */
    public ComplexValue get(String uri, boolean create) {
        validate(uri);

        ComplexValue complex = uriValueMap.get(uri);

        if (complex == null && create) {
            complex = new ComplexValue();
            uriValueMap.put(uri, complex);
        }
        return complex;
    }

    /**
     * Returns null when the URI has no complex at all.
     */
    public SCIMValue remove(String uri, String name) {
        validate(uri, name);

        ComplexValue complex = get(uri);
        if (complex == null) {
            return null;
        }
        return complex.remove(name);
    }

    public Object getValue(String uri, String name) {
        validate(uri, name);
        ComplexValue attr = get(uri);
        return (attr != null) ? attr.getValue(name) : null;
    }

    public ComplexValue getComplexValue(String uri, String name) {
        validate(uri, name);
        ComplexValue attr = get(uri);
        return (attr != null) ? attr.getComplexValue(name) : null;
    }   
    
    public <T> List<T> getList(String uri, String name) {
        validate(uri, name);
        ComplexValue attr = get(uri);
        return (attr != null) ? attr.getList(name) : null;
    }
    
    public List<String> getListAsString(String uri, String name) {
        validate(uri, name);
        ComplexValue attr = get(uri);
        return (attr != null) ? attr.getListAsString(name) : null;
    }    
    
    public String getStringValue(String uri, String name) {
        validate(uri, name);
        ComplexValue attr = get(uri);
        return (attr != null) ? attr.getStringValue(name) : null;
    }    
    
    /**
     * Defaults to 0 for an unknown URI, so an absent value is indistinguishable from a stored 0.
     */
    public int getIntValue(String uri, String name) {
        validate(uri, name);
        ComplexValue attr = get(uri);
        return (attr != null) ? attr.getIntValue(name) : 0;
    }
    
    public boolean getBooleanValue(String uri, String name) {
        validate(uri, name);
        ComplexValue attr = get(uri);
        return (attr != null) ? attr.getBooleanValue(name) : false;
    }    
    
    /**
     * Checks the arguments in order and throws a NullPointerException with no message at the first
     * null.
     */
    protected void validate(Object ... values) {
        for (Object o : values) {
            if (o == null) {
                throw new NullPointerException();                
            }
        }
    }    
        
    /**
     * Returns the map itself. JSONWriter iterates it directly, so the order of schemas in the
     * output follows HashMap iteration order.
     */
    protected Map<String, ComplexValue> getUriValueMap() {
        return uriValueMap;
    }

}
