/*
 * Base for resources that carry an id. The id is stored per schema URI in the inherited URI map,
 * so one resource can hold ids under several schemas.
 */
package branobex.scim.common;

import java.util.Map;

/**
 * 
 * @description SCIM resource object
 */
public class Resource extends SCIMObject {
    
    public static final String ID = "id";
    public static final String EXTERNAL_ID = "externalId";
    
    public Resource() {
        super();
    }
    

    public Resource(String coreSchemaType, String id) {
        super();
        
        // A null or blank schema or id leaves the resource empty instead of failing. For example,
        // ("urn:x", "  ") stores nothing.
        if (coreSchemaType != null && !coreSchemaType.trim().isEmpty() && id != null && !id.trim().isEmpty()) {
            setId(coreSchemaType, id);
        }
    }
    
    public Resource(ResourceType resourceType, String id) {
        // A null resourceType throws a NullPointerException before delegation.
        this(resourceType.getSchema(), id);
    }
    
    public String getId() {        
        String result = null;
        Map<String, ComplexValue> map = getUriValueMap();
        // Scans schemas in HashMap order, and the first non-null id wins. If several schemas hold
        // ids, which one is returned depends on that order.
        for(String schema : map.keySet()) {
            result = getStringValue(schema, ID);
            if (result != null) {
                break;
            }
        }
        return result;
    }
    
    public String getId(String uri) {
        return getStringValue(uri, ID);
    }
    
    public void setId(String uri, String id) {
        setValue(uri, ID, new SimpleValue(id));
    }
	
}
