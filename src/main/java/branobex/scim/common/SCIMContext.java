package branobex.scim.common;

/**
 * @description  Context for JSONReader and JSONWriter class to access different SCHEMAs and ResourcesType objects during JSON<->SCIMObject conversion.
 * This context must be implemented for use by the Reader and Writer classes to get the required Schema or Resource Type metadata. 
 */
public interface SCIMContext {
    
    /**
     * JSONWriter may pass names taken from meta.resourceType, which can be unknown to the
     * implementation. Returning null in that case is handled.
     */
    public ResourceType getResourceType(String resourceTypeName) throws SCIMException;

    public Schema getSchema(String uri) throws SCIMException;

}
