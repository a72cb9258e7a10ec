package branobex.scim.common;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Base SCIMContext that provides the fixed resource types and the schemas
 * defined in the SCIM specification.
 */
public abstract class AbstractSCIMContext implements SCIMContext  {	
	
	/**
	 * Insertion order is kept, so the fixed types come out as Schema, ServiceProviderConfig,
	 * ResourceType.
	 */
	private Map<String, ResourceType> resourceTypeMap = new LinkedHashMap<String, ResourceType>();
	
	private Map<String, Schema> schemaMap = new HashMap<String, Schema>();
		
	/** 
	 * {@inheritDoc}
	 */
	public ResourceType getResourceType(String resourceTypeName) throws SCIMException {		
		// The lookup is by map key only, which is the type name; an id differing from the name
		// would not match. An unknown name returns null rather than throwing.
		return this.getResourceTypeMap().get(resourceTypeName);
	}

	/** 
	 * {@inheritDoc}
	 */
	public Schema getSchema(String schemaId) throws SCIMException {
		if (schemaId == null)
			throw new NullPointerException("schemaId is null");
		return this.getSchemaMap().get(schemaId);
	}
	
	/**
	 * Returns the map that has all the resource types
	 * @throws SCIMException
	 */
	protected Map<String, ResourceType> getResourceTypeMap() throws SCIMException {	
		// Lazy fill keyed on emptiness: if initResourceTypeMap adds nothing, it runs again on
		// every call. There is no synchronization, so concurrent first calls can both initialize.
		if (resourceTypeMap.isEmpty()) {			
			this.initResourceTypeMap();
		}
		return this.resourceTypeMap;
	}
	
	protected void initResourceTypeMap() throws SCIMException {
		ResourceType resType = new ResourceType(ResourceType.RESOURCE_TYPE_SCHEMA);
		resType.setName(ResourceType.RESOURCE_TYPE_SCHEMA);
		resType.setSchema(Schema.URN);
		// Plural types get an "s" suffix, so "Schema" becomes "/Schemas" while
		// ServiceProviderConfig stays "/ServiceProviderConfig".
		resType.setEndpoint(getEndpoint(ResourceType.RESOURCE_TYPE_SCHEMA, true));
		resourceTypeMap.put(ResourceType.RESOURCE_TYPE_SCHEMA,resType);
				
		resType = new ResourceType(ResourceType.RESOURCE_TYPE_SERVICE_PROVIDER_CONFIG);
		resType.setName(ResourceType.RESOURCE_TYPE_SERVICE_PROVIDER_CONFIG);
		resType.setSchema(ServiceProviderConfig.URN);
		resType.setEndpoint(getEndpoint(ResourceType.RESOURCE_TYPE_SERVICE_PROVIDER_CONFIG, false));		
		resourceTypeMap.put(ResourceType.RESOURCE_TYPE_SERVICE_PROVIDER_CONFIG, resType);
		
		resType = new ResourceType(ResourceType.RESOURCE_TYPE_RESOURCE_TYPE);
		resType.setName(ResourceType.RESOURCE_TYPE_RESOURCE_TYPE);
		resType.setSchema(ResourceType.URN);
		resType.setEndpoint(getEndpoint(ResourceType.RESOURCE_TYPE_RESOURCE_TYPE, true));		
		resourceTypeMap.put(ResourceType.RESOURCE_TYPE_RESOURCE_TYPE, resType);
		
	}
	
	/**
	 * Builds "/" + name, plus "s" when plural; for example ("ResourceType", true) gives
	 * "/ResourceTypes".
	 */
	private static String getEndpoint(String resourceType, boolean plural) {
		String suffix = plural ? "s" : "";
		return "/" + resourceType + suffix;
	}
	
	
	/** 
	 * Returns the map that stores a schema based on its URN identifier
	 * @throws SCIMException
	 */
	protected Map<String, Schema> getSchemaMap() throws SCIMException {
		try {
			// Same lazy pattern as the resource type map: an empty schema file causes a reload
			// attempt on each call.
			if (schemaMap.isEmpty()) {
				this.initSchemaMap();
			}
		} catch (Exception e) {
			// Any failure, including a missing resource stream or bad JSON, is wrapped so callers
			// see only SCIMException.
			throw new SCIMException(e);
		}
		return this.schemaMap;
	}

	protected void initSchemaMap() throws Exception {	
		JsonNode node = this.getJSONArrayOfSchema();
		this.initSchemaMap(node);		
	}
	
	protected void initSchemaMap(JsonNode node) throws JsonParseException {
		if (node == null)
			throw new NullPointerException("JsonNode was null");
		// Each array element is keyed by its "id"; an element without one is stored under "" and
		// duplicates overwrite earlier entries.
		for(JsonNode e : node) {					
			// get the URN from schema
			String jsonId = e.path("id").asText();
			// add it to the map
			schemaMap.put(jsonId, convertToSchema(e));
		}    			
	}

	/**
	 * Converts the JSON representation of the schema into the POJO
	 * @param jsonSchema
	 * @throws JsonParseException 
	 */
	protected Schema convertToSchema(JsonNode jsonSchema) throws JsonParseException {		
		Schema schema = new Schema(jsonSchema.path("id").asText());
		schema.setName(jsonSchema.path("name").asText());
		schema.setDescription(jsonSchema.path("description").asText());
		
		JsonNode attributes = jsonSchema.path("attributes");		
		if (!attributes.isMissingNode()){
			for (JsonNode a : attributes) {
				schema.addAttribute(convertToSchemaAttribute(a));
			}
		}
		return schema;
	}
	
	/**
	 * Recursive: sub-attributes go through this same method, so nesting depth follows the JSON. A
	 * null input yields null.
	 */
	protected SchemaAttribute convertToSchemaAttribute(JsonNode jsonObj) 
			throws JsonParseException {
		SchemaAttribute schemaAttr = null;
		
		if (jsonObj != null) {
			schemaAttr = new SchemaAttribute();
					
			schemaAttr.setName(jsonObj.path("name").asText());
			schemaAttr.setType(jsonObj.path("type").asText());
			schemaAttr.setMultiValued(jsonObj.path("multiValued").asBoolean());
			schemaAttr.setDescription(jsonObj.path("description").asText());
			schemaAttr.setRequired(jsonObj.path("required").asBoolean());
			
			JsonNode values = jsonObj.path("canonicalValues");
			if (!values.isMissingNode()) {
				// TreeSet sorts and de-duplicates canonical values; an empty result leaves the
				// attribute's canonical values unset.
				Set<String> canonSet = new TreeSet<String>();
				for (JsonNode v : values) {
					if (v != null) {
						canonSet.add(v.asText());
					}
				}
				if (!canonSet.isEmpty()) {
					schemaAttr.setCanonicalValues(canonSet);
				}
			}
			
			schemaAttr.setCaseExact(jsonObj.path("caseExact").asBoolean());
			// Absent keys default to readWrite, default and none; a present but unknown value
			// makes valueOf throw IllegalArgumentException.
			schemaAttr.setMutability(SchemaAttribute.Mutability.valueOf(
						jsonObj.path("mutability").asText("readWrite")));
			
			schemaAttr.setReturned(SchemaAttribute.Returned.getEnum(jsonObj.path("returned").asText("default")));
			
			schemaAttr.setUniqueness(SchemaAttribute.Uniqueness.valueOf(jsonObj.path("uniqueness").asText("none")));
			
			JsonNode types = jsonObj.path("referenceTypes");
			if (!types.isMissingNode()) {
				for (JsonNode t : types) {
					if (t != null) {
						schemaAttr.addReferenceType(new SchemaAttribute.ReferenceType(t.asText()));
					}
				}			
			}

			JsonNode subAttributes = jsonObj.path("subAttributes");
			
			if (!subAttributes.isMissingNode()) {
				for(JsonNode a : subAttributes) {
					schemaAttr.addSubAttribute(convertToSchemaAttribute(a));
				}
			}
		}
		return schemaAttr;
	}
	
	/**
	 * Returns the JSON array that represents schemas defined in the SCIM specification. This
	 * method assumes that all the schemas defined are in a top level array
	 * 
	 * @throws JsonParseException
	 * @throws IOException
	 */
	protected JsonNode getJSONArrayOfSchema() throws JsonParseException, IOException {
		// The stream is closed by try-with-resources after the tree is read. A missing resource
		// gives a null stream, which fails inside createParser.
		try (InputStream is = getInputStreamOfSchema()) {
			// Trailing commas in the bundled schema file are accepted by this parser.
			JsonFactory jFactory = JsonFactory.builder().enable(JsonReadFeature.ALLOW_TRAILING_COMMA).build();
			JsonParser jParser = jFactory.createParser(is);
			
			return new ObjectMapper().readTree(jParser);
		}
	}	

	/**
	 * Returns the input stream for the schema JSON files
	 * @return InputStream 
	 */
	private InputStream getInputStreamOfSchema() {
		ClassLoader loader = getClass().getClassLoader();
		// A null loader means the bootstrap loader, so the system loader is used instead.
		if (loader == null) {
			loader = ClassLoader.getSystemClassLoader();
			if (loader == null) throw new NullPointerException("ClassLoader was null");
		}
		return loader.getResourceAsStream("branobex/scim/common/scimFixedSchemas.json");
	}

	/**
	 * Appends common attributes to all schemas in the collection
	 * @param schemaList
	 */
	protected void appendCommonAttributes(ListResponse<Schema> schemaList) {	
		// Null lists are ignored, so callers may pass empty responses.
		if (schemaList == null || schemaList.getResources() == null) return;
		appendCommonAttributes(schemaList.getResources());
	}
	
	/**
	 * Appends common attributes to all schemas in the collection
	 * @param schemaList
	 */
	protected void appendCommonAttributes(List<Schema> schemaList) {
		if (schemaList == null) return;
		for (Schema schema : schemaList) {
			appendCommonAttributes(schema);
		}		
	}
	/**
	 * Appends common attributes to schema if not defined
	 * @param schema
	 */
	protected void appendCommonAttributes(Schema schema) {
		// Adds "id" (required, readOnly, always returned) and "externalId" (optional, readWrite)
		// only when the schema lacks them. Existing definitions are never overwritten.
		if (schema == null) return;
		// add id if not defined
		appendCommonAttributes(schema, Resource.ID, true, true, SchemaAttribute.Mutability.readOnly, SchemaAttribute.Returned.ALWAYS);
		// add external id if not defined
		appendCommonAttributes(schema, Resource.EXTERNAL_ID, true, false, SchemaAttribute.Mutability.readWrite, SchemaAttribute.Returned.DEFAULT);
	} 
	
	/**
	 * Helper method to append common attributes listed in the spec - id, external id
	 * @param schema
	 * @param attributeName
	 * @param caseExact
	 * @param required
	 * @param mut
	 * @param ret
	 */
	private void appendCommonAttributes(Schema schema, String attributeName, boolean caseExact, 
			boolean required, SchemaAttribute.Mutability mut, SchemaAttribute.Returned ret) {
		SchemaAttribute attr = schema.getAttribute(attributeName);
		if (attr == null) {
			attr = new SchemaAttribute();
			attr.setName(attributeName);
			attr.setType(SchemaAttribute.Type.STRING);
			attr.setCaseExact(caseExact);
			attr.setRequired(required);
			attr.setMutability(mut);
			attr.setReturned(ret);
			schema.addAttribute(attr);
		}
	}
}
