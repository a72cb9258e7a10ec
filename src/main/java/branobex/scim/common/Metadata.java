/*
 * Models the meta block. It has typed getters and setters for resourceType, version, location,
 * created and lastModified, and each one stores a SimpleValue under its attribute name in this
 * complex.
 */
package branobex.scim.common;

import java.util.Date;

public class Metadata extends ComplexValue {
    
    //constant attributes of Metadata element
    protected static final String RESOURCE_TYPE = "resourceType";
    protected static final String VERSION = "version";
    protected static final String LOCATION = "location";    
    /**
     * created and lastModified hold java.util.Date values. When JSONWriter receives a Date from
     * getValue, it formats it with SCIMTypeConverter.formatDate.
     */
    protected static final String CREATED = "created";
    protected static final String LAST_MODIFIED = "lastModified";
    
    public String getLocation() {
    	return getStringValue(LOCATION);
    }

    public void setLocation(String location) {
    	setValue(LOCATION, new SimpleValue(location));
    }
    
    public String getVersion() {
    	return getStringValue(VERSION);
    }

    public void setVersion(String version) {
    	setValue(VERSION, new SimpleValue(version));
    }

    public Date getCreated() {
        return getDateValue(CREATED);
    }

    public void setCreated(Date created) {
        setValue(CREATED, new SimpleValue(created));
    }

    public Date getLastModified() {
        return getDateValue(LAST_MODIFIED);
    }
    
    public void setLastModified(Date lastModified) {
        setValue(LAST_MODIFIED, new SimpleValue(lastModified));
    }

    /**
     * JSONWriter.getResourceType reads this same "resourceType" key from a complex's "meta" when
     * no type name is passed. The result decides which schema is written at the top level.
     */
    public String getResourceType() {
    	return getStringValue(RESOURCE_TYPE);
    }

    public void setResourceType(String resourceType) {
    	setValue(RESOURCE_TYPE, new SimpleValue(resourceType));
    }  
}
