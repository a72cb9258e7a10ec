package branobex.scim.common;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @description: Class to convert an instance of SCIMObject to its JSON representation
 *
 *
 */
public class JSONWriter {
    
    private SCIMContext context;
    private ObjectMapper objectMapper = new ObjectMapper();
    
    /**
     * Constructor for JSONWriter
     * 
     * @param context The implementation specific SCIMContext to be used to dereference schema and resource type 
     * attributes. 
     */
    public JSONWriter(SCIMContext context) {
        // Fails fast here so that a missing context surfaces at construction rather than as a null
        // dereference during a later root schema lookup.
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
    }
    
    /**
     * Converts an instance of SCIMObject available in the parameter into a JSON String
     * @param obj The SCIMObject instance to be JSONfied
     * @param resourceTypeName The resource type name that the object represents. If the resource type cannot be 
     * passed, then the object must contain the meta{} attribute to indicate its resource type
     * @return JSON as String representation of SCIMObject
     * @throws SCIMException
     */
    public String toString(SCIMObject obj, String resourceTypeName) throws SCIMException {
        // Every failure, SCIMException included, is rethrown unchecked, so callers never actually
        // receive the declared SCIMException.
        try {
            return getObject(obj, resourceTypeName).toString();
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Converts an instance of SCIMObject available in the path parameter into a JSON String. If the resource type has not been passed, then
     * this method looks for meta{} block in the SCIMObject to get the resource type.
     * @param obj The SCIMObject instance to be JSONfied
     * @return JSON as String representation of SCIMObject
     * @throws SCIMException
     */    

    public String toString(SCIMObject obj) throws SCIMException {
        return toString(obj, null);
    }

    /**
     * Converts an instance of SCIMObject available in the path parameter into a byte array of UTF-8 encoding. If the resource type has not been 
     * passed, then this method looks for meta{} block in the SCIMObject to get the resource type.
     * @param obj The SCIMObject instance to be JSONfied
     * @return JSON as byte array of UTF-8 encoding
     * @throws UnsupportedEncodingException
     * @throws SCIMException
     */
    public byte[] toBytes(SCIMObject obj) throws UnsupportedEncodingException, SCIMException {
        return toBytes(obj, null);
    }
    /**
     * Converts an instance of SCIMObject available in the parameter into a byte array of UTF-8 encoding
     * @param obj The SCIMObject instance to be JSONfied
     * @param resourceTypeName The resource type name that the object represents. If the resource type cannot be 
     * passed, then the object must contain the meta{} attribute to indicate its resource type
     * @return JSON as byte array of UTF-8 encoding
     * @throws UnsupportedEncodingException
     * @throws SCIMException
     */  
    public byte[] toBytes(SCIMObject obj, String resourceTypeName) throws UnsupportedEncodingException, SCIMException {
        // Failures are wrapped in RuntimeException here as well, so neither declared checked
        // exception reaches the caller from this body.
        try {
            JsonNode json = getObject(obj, resourceTypeName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The explicit UTF-8 writer fixes the output encoding regardless of the platform
            // default charset.
            Writer writer = new BufferedWriter(new OutputStreamWriter(baos, "UTF-8"));
            objectMapper.writeValue(writer, json);
            // Closing flushes the buffered writer into the stream; reading the bytes before this
            // could return a truncated or empty array.
            writer.close();
            return baos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /* 
     * Gets JSON object representation of the Object
     */
    
    protected JsonNode getObject(SCIMObject obj, String resourceTypeName) throws Exception, SCIMException {
        // The regular schema attributes are built first, and list resources are added afterwards
        // as a separate Resources array.
        ObjectNode json = buildJSONObject(obj, resourceTypeName);
        if (obj instanceof ListResponse) {
            List<Resource> resources = ((ListResponse)obj).getResources();
            buildResourcesForListReponse(json, resources);
        }
        return json;
    }

    /**
     * Returns null when the complex value has no meta block or when meta carries no resourceType.
     */
    protected String getResourceType(ComplexValue rootComplex) {
        String result = null;
        ComplexValue meta = rootComplex.getComplexValue("meta");
        if (meta != null) {
            result = meta.getStringValue("resourceType");
        }
        return result;
    }   
    
    /*
     * isRoot - returns true if the given schema URN is a root element within the SCIM Object
     */
    protected boolean isRootSchema(String schemaURN, String resourceType) throws SCIMException {
        boolean result = false;
        if (schemaURN == null) {
            return result;
        }
        if (resourceType != null) {
            ResourceType resTypeObj = this.context.getResourceType(resourceType);           
            if (resTypeObj != null) {
                String resourceTypeSchema = resTypeObj.getSchema();
                result = (resourceTypeSchema != null) ? resourceTypeSchema.equals(schemaURN) : false;
            }
        }        
        // The fixed URNs are checked even when a resource type was given but did not match, or
        // when the context did not know it.
        if (!result) {
            if (ServiceProviderConfig.URN.equals(schemaURN) || 
                ListResponse.URN.equals(schemaURN) ||
                ErrorResponse.URN.equals(schemaURN) ||
                ResourceType.URN.equals(schemaURN) ||
                Schema.URN.equals(schemaURN)) {
                result = true;
            }
        }
        return result;
    }

    protected void buildRoot(ObjectNode json, Map<String, SCIMValue> attrMap) throws Exception {
        addAttributeValues(json, attrMap);
    }
    
    /**
     * Extension attributes are nested under their schema URN as the key, while root attributes sit
     * directly on the top level object.
     */
    protected void buildExtension(ObjectNode json, String schemaExtension, Map<String, SCIMValue> attrMap) throws Exception {
        json.set(schemaExtension, complexAttributesToJSON(attrMap));
    }    
    
    protected void buildResourcesForListReponse(ObjectNode json, List<Resource> resources) throws Exception, SCIMException {
        ArrayNode resourcesJSON = objectMapper.createArrayNode();
        // A null resource list leaves the Resources key out entirely, whereas an empty list writes
        // an empty array.
        if (resources != null) {
            for (Resource r : resources) {
                JsonNode obj = buildJSONObject(r);
                resourcesJSON.add(obj);
            }
            json.set(ListResponse.RESOURCES, resourcesJSON);
        }
    }    
    
    /*
     * Build the Final JSON representation
     */
    protected ObjectNode buildJSONObject(SCIMObject obj, String resourceTypeName) throws Exception, SCIMException {

        ObjectNode json = objectMapper.createObjectNode();
        
        Map<String, ComplexValue> map = obj.getUriValueMap();
        if (map != null) {
            // Only the first root match is flattened into the top level. Any later schema, even
            // one that also qualifies as root, is written as an extension.
            boolean rootFound = false;
            List<String> schemas = new ArrayList();
            for (String schema : map.keySet()) {
                
                schemas.add(schema);
                
                ComplexValue attr = map.get(schema);                
                
                // An explicit resource type name wins. Otherwise each schema block is checked for
                // its own meta.resourceType.
                String resourceType = (resourceTypeName != null) ? resourceTypeName : getResourceType(attr);
                    
                if (!rootFound && isRootSchema(schema, resourceType)) {
                    buildRoot(json, attr.getAttributes());
                    rootFound = true;
                } else {
                    buildExtension(json, schema, attr.getAttributes());
                }
            }
            
            // Every schema key goes into schemas, extensions included, in the map's iteration
            // order.
            if (!schemas.isEmpty()) {
                json.set(Resource.SCHEMAS, objectMapper.valueToTree(schemas));
            }
        }                  
                           
        return json;
    }
    
    protected JsonNode buildJSONObject(SCIMObject obj) throws Exception, SCIMException {
        return buildJSONObject(obj, null);
    }
    
    
    protected Object getSCIMValue(JsonNode json, SCIMValue value) throws Exception {
        Object result = null;
        if (value instanceof ComplexValue) {
            result = complexAttributesToJSON(((ComplexValue) value).getAttributes());
        } else if (value instanceof MultiValue) {
            result = multiValuedAttributesToJSON(json, ((MultiValue) value).getValues());
        } else if (value instanceof SCIMValue) {
            result = value.getValue();
            // Dates are formatted to strings here because Jackson would otherwise serialize them
            // through its own default date handling.
            if (result instanceof Date) {   // converts native Java Date to formatted Date
                result = SCIMTypeConverter.formatDate((Date)result);
            }
        }  
        return result;
    }
    
    protected JsonNode complexAttributesToJSON(Map<String, SCIMValue> attrMap) throws Exception {

        ObjectNode json = objectMapper.createObjectNode();
        addAttributeValues(json, attrMap);
        return json;
    }
    
    protected ArrayNode multiValuedAttributesToJSON(JsonNode json, List<SCIMValue> scimValues) throws Exception {
        ArrayNode jsonArray = objectMapper.createArrayNode();
       
        if (scimValues != null) {
            for (SCIMValue value : scimValues) {
                jsonArray.add(objectMapper.valueToTree(getSCIMValue(json, value)));
            }
        }
        return jsonArray;
    }
    
    protected void addAttributeValues(ObjectNode json, Map<String, SCIMValue> attrMap) throws Exception {
        if (attrMap != null) {
            for (String attributeName : attrMap.keySet()) {
                SCIMValue value = attrMap.get(attributeName);
                // Null and empty values are skipped, so such attributes never appear as keys in
                // the JSON.
                if (value != null && !value.isEmpty()) {
                    json.set(attributeName, objectMapper.valueToTree(getSCIMValue(json, value)));
                }
            }
        }        
    }
    
}
