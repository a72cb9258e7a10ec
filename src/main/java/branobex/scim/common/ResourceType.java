/*
 * Describes a resource type. Every attribute, including the list of schema extensions, is stored
 * under this type's own URN. JSONWriter.isRootSchema compares getSchema with each schema key of an
 * object. The matching schema is the one whose attributes are written at the top level of the
 * JSON; the others become extension blocks.
 */
package branobex.scim.common;

import java.util.ArrayList;
import java.util.List;

/**
 * @description  POJO class to represent the ResourceType JSON object to be returned for SCIM
 *               Schemas and Resource Types discovery URL
 *
 * 
*/

public class ResourceType extends Resource {

	//schema extensions
	protected static final String SCHEMA_EXTENSIONS = "schemaExtensions";	
	protected static final String SCHEMA = "schema";
	protected static final String DESCRIPTION = "description";	
	protected static final String ENDPOINT = "endpoint";
	protected static final String NAME = "name";
	
	/**
	 * One entry of schemaExtensions. It stores its schema under the same "schema" key as the outer
	 * class, but inside its own complex.
	 */
	public static class SchemaExtension extends ComplexValue {

		protected static final String REQUIRED = "required";
		
    	public String getSchema() {
    		return getStringValue(SCHEMA);
    	}

    	public void setSchema(String schema) {
    		setValue(SCHEMA, new SimpleValue(schema));
    	}
    	
    	public boolean isRequired() {
    		return getBooleanValue(REQUIRED);
    	}

    	public void setRequired(boolean required) {
    		setValue(REQUIRED, new SimpleValue(required));
    	}
	}

	public static final String URN = "urn:ietf:params:scim:schemas:core:2.0:ResourceType";
	
	/**
	 * Names of the built-in resource types, kept separate from the schema URNs.
	 */
	public static final String RESOURCE_TYPE_RESOURCE_TYPE = "ResourceType";
	public static final String RESOURCE_TYPE_SERVICE_PROVIDER_CONFIG = "ServiceProviderConfig";
	public static final String RESOURCE_TYPE_SCHEMA = "Schema";
	public static final String RESOURCE_TYPE_LIST_RESPONSE = "ListResponse";
	public static final String RESOURCE_TYPE_USER = "User";
	public static final String RESOURCE_TYPE_GROUP = "Group";
	public static final String RESOURCE_TYPE_ENTITLEMENT = "Entitlement";
	public static final String RESOURCE_TYPE_ROLE = "Role";

	/**
	 * Passing a null id means no id is set, so the URI map stays empty until a setter stores
	 * something.
	 */
	public ResourceType() {
		super(URN, null);
	}

	public ResourceType(String id) {
		super(URN, id);
	}

	public String getName() {
		return getStringValue(URN, NAME);
	}
    
	public void setName(String name) {
		setValue(URN, NAME, new SimpleValue(name));
	}
	
	public String getEndpoint() {
		return getStringValue(URN, ENDPOINT);
	}
    
	public void setEndpoint(String endpoint) {
		setValue(URN, ENDPOINT, new SimpleValue(endpoint));
	}

	public String getDescription() {
		return getStringValue(URN, DESCRIPTION);
	}
    
	public void setDescription(String description) {
		setValue(URN, DESCRIPTION, new SimpleValue(description));
	}
	
	/**
	 * This value is compared against schema keys in JSONWriter.isRootSchema. If it is null, no
	 * schema matches through the resource type.
	 */
	public String getSchema() {
		return getStringValue(URN, SCHEMA);
	}
    
	public void setSchema(String schema) {
		setValue(URN, SCHEMA, new SimpleValue(schema));
	}
	
	/**
	 * Never returns null. When nothing is stored, it returns a fresh empty list, and adding to
	 * that list does not store anything in this object.
	 */
	public List<SchemaExtension> getSchemaExtensions() {    
		List<SchemaExtension> list = getList(URN, SCHEMA_EXTENSIONS);		
		return (list != null) ? list : new ArrayList();
	}
    
	public void setSchemaExtensions(List<SchemaExtension> schemaExtensions) {
		// Replaces any existing extensions as a whole. In contrast, addSchemaExtension appends one
		// entry and creates the URN complex if it is missing.
		setValue(URN, SCHEMA_EXTENSIONS, new MultiValue<SchemaExtension>(schemaExtensions));
	}

    public void addSchemaExtension(SchemaExtension extension) {
        addValue(URN, SCHEMA_EXTENSIONS, extension);
    }

}
