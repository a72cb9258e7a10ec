package branobex.scim.common;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JSONReader
{
    /** Class logger **/
    private static final Log log = LogFactory.getLog(JSONReader.class);

    /** SCIM context **/
    private SCIMContext context;

    /** Jackson ObjectMapper **/
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Construct a new JSONReader based on the given SCIMContext.
     * 
     * @param context
     *            representing the context of SCIM the reader is running in
     */
    public JSONReader(SCIMContext context)
    {
        super();

        // A context is required, because schema and resource-type lookups go through it.
        if (context == null)
        {
            throw new NullPointerException();
        }

        this.context = context;
    }

    public <T extends SCIMObject> void fromString(String jsonString, T scimObj) throws UnsupportedEncodingException, SCIMException
    {
        // The string is encoded as UTF-8 so that it round-trips through the UTF-8 reader in
        // convertToJSON.
        this.fromInputStream(new ByteArrayInputStream(jsonString.getBytes("UTF-8")), scimObj);
    }

    public <T extends SCIMObject> T fromString(String jsonString, Type genericType)
            throws UnsupportedEncodingException, SCIMException
    {
        return this.fromInputStream(new ByteArrayInputStream(jsonString.getBytes("UTF-8")), genericType, null);
    }

    public <T extends SCIMObject> T fromString(String jsonString, Type genericType, String resourceTypeName)
            throws UnsupportedEncodingException, SCIMException
    {
        return this.fromInputStream(new ByteArrayInputStream(jsonString.getBytes("UTF-8")), genericType,
                resourceTypeName);
    }

    /**
     * Using the {@link InputStream}, deserialize its data and add it to the given
     * {@link SCIMObject}
     * 
     * @param is {@link InputStream} containing raw JSON data
     * @param scimObj {@link SCIMObject} to add data to
     * @throws SCIMException
     */
    public <T extends SCIMObject> void fromInputStream(InputStream is, T scimObj) throws SCIMException
    {
        this.innerFromInputStream(is, scimObj, null, null);
    }

    public <T extends SCIMObject> void fromInputStream(InputStream is, T scimObj, String resourceTypeName)
            throws SCIMException
    {
        this.innerFromInputStream(is, scimObj, null, resourceTypeName);
    }

    public <T extends SCIMObject> T fromInputStream(InputStream is, Type type, String resourceTypeName)
            throws SCIMException
    {
        // The result is cast unchecked. A mismatch with the caller's T surfaces only where the
        // value is used.
        return (T) this.innerFromInputStream(is, null, type, resourceTypeName);
    }

    /**
     * This {@link InputStream} method will be delegated to from all other InputStream
     * methods, such as {@link #fromInputStream(InputStream, SCIMObject)}. This serves as a
     * central method to the reader.
     * 
     * @param is {@link InputStream} containing raw JSON data
     * @return {@link SCIMObject} built from the JSON data
     * @throws SCIMException
     */
    protected <T extends SCIMObject> T innerFromInputStream(InputStream is, T scimObj, Type type,
            String resourceTypeName) throws SCIMException
    {
        JsonNode jsonObj = this.convertToJSON(is);

        // Extract name from InputStream if it was null
        if (resourceTypeName == null)
        {
            // When the caller names no resource type, it is taken from meta.resourceType, falling
            // back to the ListResponse schema URN.
            resourceTypeName = this.getResourceTypeNameFromMetadata(jsonObj);
        }

        // Lookup name so we can process the InputStream against its schemas
        ResourceType resType = getResourceType(resourceTypeName);

        return this.innerFromInputStream(jsonObj, scimObj, type, resType);
    }

    /**
     * This is the {@link JsonNode} form of
     * {@link #innerFromInputStream(InputStream, SCIMObject, Type, String)}. This method will
     * convert the given {@link JsonNode} against its configured {@link Schema}'s.
     * 
     * @param jsonObj JSON Object that represents the data
     * @param scimObj {@link SCIMObject} to deserialize onto
     * @param type {@link Type} to instantiate
     * @param resourceType {@link ResourceType} to deserialize
     * @return {@link SCIMObject} representing the given {@link JsonNode} or scimObj if not
     *         null
     * @throws {@link SCIMException} if there was an error processing the JSON
     */
    protected <T extends SCIMObject> T innerFromInputStream(JsonNode jsonObj, T scimObj, Type type,
            ResourceType resourceType) throws SCIMException
    {
        if (scimObj == null && type == null)
        {
            throw new IllegalArgumentException("SCIMObject and Type can not be null");
        }

        // Starts from the caller's object, but when a type is also given, the type branch replaces
        // it with a new instance and scimObj is left untouched.
        T result = scimObj;

        // With neither a type nor a resolvable resource type, or when the caller asked for an
        // ErrorResponse, the body is read as a SCIM error and thrown rather than returned.
        if ((type == null && resourceType == null) || ErrorResponse.class.equals(type))
        {
            throw buildSCIMException(jsonObj);
        }

        if (resourceType != null && ResourceType.RESOURCE_TYPE_LIST_RESPONSE.equals(resourceType.getName()))
        {
            if (scimObj != null)
            {
                buildListResponse(jsonObj, scimObj);
            }
            else
            {
                // On this path the type must be a ParameterizedType such as ListResponse<User>; a
                // plain Class fails the cast.
                result = (T) buildListResponse(jsonObj, (ParameterizedType) type);
            }
        }
        else
        {
            try
            {
                if (type != null)
                {
                    // The type must be a Class with a public no-argument constructor, because
                    // instantiateType calls newInstance on it.
                    result = (T) this.instantiateType((Class<T>) type);
                }

                this.buildSCIMObject(jsonObj, resourceType, result);
            }
            catch (SCIMException e)
            {
                // SCIMException is rethrown as is, so callers see schema and parse errors
                // unwrapped.
                throw e;
            }
            catch (Exception e)
            {
                // Reflection failures from instantiation are turned into an unchecked exception,
                // so the method keeps its narrow throws clause.
                throw new RuntimeException(e);
            }
        }

        return result;
    }

    /**
     * This method will convert the given {@link InputStream} into a {@link JsonNode}
     * structured object.
     * 
     * @param is {@link InputStream} containing raw JSON structure
     * @return {@link JsonNode} representing the given {@link InputStream}
     */
    protected JsonNode convertToJSON(InputStream is) throws SCIMException
    {
        JsonNode jsonObj = null;
        try
        {
            // Trailing commas are accepted, so [1,2,] and {"a":1,} parse instead of failing.
            JsonFactory jFactory = JsonFactory.builder().enable(JsonReadFeature.ALLOW_TRAILING_COMMA).build();
            // Bytes are always decoded as UTF-8, which matches how the fromString overloads encode
            // their input.
            JsonParser jParser = jFactory.createParser(new InputStreamReader(is, Charset.forName("UTF-8")));
            jsonObj = mapper.readTree(jParser);
        }
        catch (Exception e)
        {
            // Any read or syntax failure reaches callers as a SCIMException.
            throw new SCIMException(e);
        }
        return jsonObj;
    }

    /**
     * This method will resolve the <code>schemas</code> attribute and add the values
     * contained in the JSON Array to the given {@link ComplexValue#addValue(String, SCIMValue)}
     * using <code>schemas</code> as the attributeName.
     * 
     * @param jsonObj JSON Object
     * @param complex {@link ComplexValue} to add the schemas to
     */
    protected <T extends SCIMObject> void buildSchemasAttribute(JsonNode jsonObj, ComplexValue complex)
    {
        JsonNode jsonArray = jsonObj.get("schemas");
        if (jsonArray != null)
        {
            for (int i = 0; i < jsonArray.size(); i++)
            {
                String schema = getJSONString(jsonArray, i);
                if (schema != null)
                {
                    SimpleValue simpleSchema = new SimpleValue(schema);
                    // Duplicate schema URNs are skipped, so repeated builds onto the same object
                    // do not grow the list.
                    if (!complex.containsValue("schemas", simpleSchema))
                    {
                        complex.addValue("schemas", simpleSchema);
                    }
                }
            }
        }
    }

    /**
     * Build the meta attribute and set it on the given ComplexValue.
     * 
     * @param jsonObj JSON Object
     * @param complex ComplexValue to set meta onto
     * @throws SCIMException 
     */
    protected <T extends SCIMObject> void buildMetaAttribute(JsonNode jsonObj, ComplexValue complex)
            throws SCIMException
    {
        JsonNode metaJSON = jsonObj.get("meta");
        if (metaJSON != null)
        {
            Metadata meta = new Metadata();

            Date date = SCIMTypeConverter.convertToDate(getJSONString(metaJSON, "created"));
            meta.setCreated(date);

            date = SCIMTypeConverter.convertToDate(getJSONString(metaJSON, "lastModified"));
            meta.setLastModified(date);

            meta.setLocation(getJSONString(metaJSON, "location"));
            meta.setResourceType(getJSONString(metaJSON, "resourceType"));
            meta.setVersion(getJSONString(metaJSON, "version"));

            // meta is set only when the JSON has one, so an existing meta value is kept otherwise.
            complex.setValue("meta", meta);
        }
    }

    /**
     * Create a new {@link ListResponse} instance containing the resources associated with
     * the configured {@link ResourceType}.
     * 
     * @param jsonObj JSON Object that contains a <code>Resources</code> JSON Array
     * @param genericType {@link ParameterizedType} of the ListResponse
     * @return {@link ListResponse}
     * @throws SCIMException 
     */
    protected <T extends SCIMObject> T buildListResponse(JsonNode jsonObj, ParameterizedType genericType)
            throws SCIMException
    {
        ListResponse<Resource> response = new ListResponse<Resource>();

        Class<? extends Resource> childClazz = introspectChildClass(genericType);

        buildListResponse(jsonObj, response, childClazz);

        return (T) response;
    }

    /**
     * Fill the given {@link ListResponse} instance, using its generic superclass to
     * determine the Resource class.
     * 
     * @param jsonObj JSON Object that contains a <code>Resources</code> JSON Array
     * @param scimObj {@link ListResponse} To add data to
     * @throws SCIMException 
     */
    protected <T extends SCIMObject> void buildListResponse(JsonNode jsonObj, T scimObj) throws SCIMException
    {
        Class<? extends Resource> childClazz = introspectChildClass(scimObj);

        buildListResponse(jsonObj, scimObj, childClazz);
    }

    protected <T extends SCIMObject> void buildListResponse(JsonNode jsonObj, T scimObj, Class<? extends Resource> childClazz)
            throws SCIMException
    {
        if (!(scimObj instanceof ListResponse))
        {
            throw new IllegalArgumentException("Parameter T is not a ListResponse object");
        }
        ListResponse response = (ListResponse) scimObj;

        /**
         * <pre>
         * {
         *   "Resources": []
         * }
         * </pre>
         */
        JsonNode resourceJSON = jsonObj.get("Resources");
        // Without a Resources array, only schemas is copied and totalResults is forced to 0.
        // itemsPerPage and startIndex are not set.
        if (resourceJSON == null)
        {
            log.info("JsonNode did not contain a Resources array.");

            /**
             * <pre>
             * {
             *   "schemas": [],
             *   "Resources": []
             * }
             * </pre>
             */
            buildSchemasAttribute(jsonObj, response.get(ListResponse.URN, true));
            response.setTotalResults(0);
            return;
        }

        // Paging attributes are set before the resources are added, and each missing one reads as
        // 0.
        setListResponseAttributes(jsonObj, response);

        addResources(resourceJSON, response, childClazz);
    }

    /**
     * Set the schemas, totalResults, itemsPerPage and startIndex attributes on the given
     * {@link ListResponse}.
     * 
     * @param jsonObj JSON Object that contains a <code>Resources</code> JSON Array
     * @param response {@link ListResponse} to set the attributes on
     */
    protected void setListResponseAttributes(JsonNode jsonObj, ListResponse response)
    {
        /**
         * <pre>
         * {
         *   "schemas": ["urn:ietf:params:scim:api:messages:2.0:ListResponse"]
         * }
         * </pre>
         */
        buildSchemasAttribute(jsonObj, response.get(ListResponse.URN, true));

        /**
         * <pre>
         * {
         *   "totalResults": int
         * }
         * </pre>
         */
        response.setTotalResults(getJSONInt(jsonObj, "totalResults"));

        /**
         * <pre>
         * {
         *   "itemsPerPage": int
         * }
         * </pre>
         */
        response.setItemsPerPage(getJSONInt(jsonObj, "itemsPerPage"));

        /**
         * <pre>
         * {
         *   "startIndex": int
         * }
         * </pre>
         */
        response.setStartIndex(getJSONInt(jsonObj, "startIndex"));
    }

    /**
     * Build each of the {@link Resource} objects contained in the given Resources JSON
     * Array. Adding each Resource to the given ListResponse.
     * 
     * @param resourceJSON JSON Array containing individual resource JSON structures
     * @param response {@link ListResponse} to add Resources to
     * @param childClazz Child {@link Class} for the given {@link ListResponse}
     * @throws SCIMException 
     */
    protected void addResources(JsonNode resourceJSON, ListResponse response, Class<? extends Resource> childClazz)
            throws SCIMException
    {
        ResourceType resType = null;
        for (int i = 0; i < resourceJSON.size(); i++)
        {
            JsonNode childJSON = resourceJSON.get(i);
            if (childJSON == null)
            {
                throw new NullPointerException("ListResponse contained a Resource that was null");
            }

            // The resource type is resolved once, from the first element's metadata, and reused
            // for every element. Mixed lists are built against the first element's schema.
            if (resType == null)
            {
                String resourceTypeName = getResourceTypeNameFromMetadata(childJSON);

                /**
                 * Look up the ResourceType associated with the JSON within the meta
                 * attribute.
                 */
                resType = context.getResourceType(resourceTypeName);
            }

            Resource childScimInstance;
            try
            {
                // childClazz needs a public no-argument constructor. Reflection failures are
                // wrapped unchecked.
                childScimInstance = this.instantiateType((Class<Resource>) childClazz);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }

            // If the first element's metadata names no known type, resType is null and this call
            // throws a NullPointerException.
            this.buildSCIMObject(childJSON, resType, childScimInstance);

            response.addResource(childScimInstance);
        }
    }

    /**
     * This method will introspect the given listResponse in order to find the
     * ParameterizedType of T. Once the ParameterizedType is found, the child Class will
     * be returned.
     * 
     * @param listResponse
     * @return {@link Class}
     */
    protected <T extends SCIMObject> Class<? extends Resource> introspectChildClass(T listResponse)
    {
        Class<?> clazz = listResponse.getClass();
        // Works only on a subclass that fixes the type argument, for example class UserList
        // extends ListResponse<User>. Because of erasure, a plain new ListResponse<User>() has no
        // parameterized superclass and is rejected.
        if (!(clazz.getGenericSuperclass() instanceof ParameterizedType))
        {
            throw new IllegalArgumentException(clazz.getName()
                    + " does not contain a Generic SuperClass of type ParameterizedType. Unable to determine ListResponse Resource Class types.");
        }
        return introspectChildClass((ParameterizedType) clazz.getGenericSuperclass());

    }

    /**
     * This method will introspect the ParamterizedType and return the child Class.
     * 
     * @param paramType ParameterizedType
     * @return {@link Class}
     */
    protected Class<? extends Resource> introspectChildClass(ParameterizedType paramType)
    {
        Type[] typeArgs = paramType.getActualTypeArguments();
        if (typeArgs == null || typeArgs.length == 0)
        {
            throw new IllegalArgumentException(
                    "ActualTypeArguments where null for the ParameterizedType ListResponse.");
        }

        // Only the first type argument is used. It must be a concrete class, not a wildcard or a
        // type variable.
        Type type = typeArgs[0];
        if (!(type instanceof Class<?>))
        {
            throw new IllegalArgumentException("Type is not an instanceof Class");
        }

        return (Class<Resource>) type;
    }

    /**
     * Create a new instance of the given Class.
     * 
     * @param childClazz Class to instantiate
     * @return Instance of the given Class
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    protected <T extends SCIMObject> T instantiateType(Class<T> childClazz)
            throws InstantiationException, IllegalAccessException
    {
        // Requires an accessible no-argument constructor. Exceptions from the constructor
        // propagate out of newInstance unchecked.
        return childClazz.newInstance();
    }

    /**
     * Construct a new instance {@link SCIMException} using the given JSON Object to set
     * the error properties onto this Exception.
     * 
     * @param jsonObj JSON Object
     * @return {@link SCIMException} representing the JSON Object
     */
    protected SCIMException buildSCIMException(JsonNode jsonObj)
    {
        SCIMException result = null;

        /**
         * <pre>
         * {
         *     "schemas": [
         *         "urn:ietf:params:scim:api:messages:2.0:Error"
         *     ]
         * }
         * </pre>
         */
        JsonNode schemasJSON = jsonObj.get("schemas");
        // The body counts as a SCIM error only when schemas has exactly one entry and that entry
        // is the Error URN. Any other shape gets the generic message below.
        if (schemasJSON != null && schemasJSON.size() == 1
                && ErrorResponse.URN.equals(getJSONString(schemasJSON, 0)))
        {
            /**
             * <pre>
             * {
             *     "detail": ""
             * }
             * </pre>
             */
            String detail = getJSONString(jsonObj, "detail");

            /**
             * <pre>
             * {
             *     "status": int
             * }
             * </pre>
             */
            int status = getJSONInt(jsonObj, "status");

            /**
             * <pre>
             * {
             *     "scimType": ""
             * }
             * </pre>
             */
            String scimType = getJSONString(jsonObj, "scimType");

            ErrorResponse.ScimType type = null;
            try
            {
                // An unrecognised or missing scimType leaves type null and is only logged, so the
                // exception is still built.
                type = ErrorResponse.ScimType.getEnum(scimType);
            }
            catch (Exception e)
            {
                log.info("Unknown ScimType for value: " + scimType);
            }

            result = new SCIMException(detail);

            result.setErrorResponse(detail, status, type);
        }
        else
        {
            // Reached when the body is neither a typed resource nor a well-formed error.
            result = new SCIMException("Unable to determine the meta.resourceType attribute for the InputStream.");
        }

        /**
         * Add the Error schema to the schemas attribute of the ErrorResponse.
         */
        result.getErrorResponse().get(ErrorResponse.URN)
                .addValue("schemas", new SimpleValue(ErrorResponse.URN));

        return result;
    }

    /**
     * This method wraps the given ResourceType name and SCIMObject and delegates to the
     * {@link #buildSCIMObject(JsonNode, ResourceType, SCIMObject)} method.
     * 
     * @param jsonObj
     * @param resTypeName
     * @param scimObj
     * @throws SCIMException 
     */
    protected <T extends SCIMObject> void buildSCIMObject(JsonNode jsonObj, String resTypeName, T scimObj)
            throws SCIMException
    {
        // The name is resolved through the context, and a null result makes the next call throw.
        ResourceType resType = context.getResourceType(resTypeName);
        buildSCIMObject(jsonObj, resType, scimObj);
    }

    /**
     * Fill the given SCIMObject based on the given {@link ResourceType}
     * 
     * @param jsonObj JSON data
     * @param resType ResourceType that contains the SCIM Schema data.
     * @param scimObj SCIMObject to fill
     * @throws SCIMException 
     */
    protected <T extends SCIMObject> void buildSCIMObject(JsonNode jsonObj, ResourceType resType, T scimObj)
            throws SCIMException
    {
        // Both a resource type and a target object are required.
        if (resType == null || scimObj == null)
        {
            throw new NullPointerException("ResourceType or SCIMObject was null");
        }

        String schemaId = resType.getSchema();

        /**
         * Resolve the schema using the configured schemaId.
         */
        Schema resourceSchema = context.getSchema(schemaId);

        /**
         * Resolve the root Schema for the given ResourceType
         */
        ComplexValue complex = scimObj.get(schemaId, true);
        // The schema attributes are filled first, and schemas and meta are applied to the same
        // root value afterwards.
        buildComplexValueFromSchema(scimObj, jsonObj, complex, resourceSchema, true);
        buildSchemasAttribute(jsonObj, complex);
        buildMetaAttribute(jsonObj, complex);

        /**
         * Resolve the Schema Extensions for the given ResourceType
         */
        List<ResourceType.SchemaExtension> schemaExtensions = resType.getSchemaExtensions();
        if (schemaExtensions != null)
        {
            for (ResourceType.SchemaExtension schemaExt : schemaExtensions)
            {
                String extSchemaName = schemaExt.getSchema();
                // An extension is built only when the JSON has a non-null member named by the
                // extension's URN. Absent extensions leave no value on the object.
                if (jsonObj.hasNonNull(extSchemaName))
                {
                    Schema extSchema = context.getSchema(extSchemaName);
                    ComplexValue extComplex = scimObj.get(extSchemaName, true);
                    buildComplexValueFromSchema(scimObj, jsonObj, extComplex, extSchema, false);
                }
            }
        }

    }

    /**
     * This method is responsible for building the top level {@link ComplexValue} from the
     * given Schema.
     * 
     * @param scimObj SCIMObject to place extracted attributes on
     * @param jsonObj JSON Object that contains all of the attributes
     * @param obj ComplexValue for the given SCIMObject and Schema
     * @param resourceSchema Schema associated with the ComplexValue
     * @param isRootSchema whether the attributes are at the top level of the JSON Object
     * @throws SCIMException 
     */
    protected <T extends SCIMObject> void buildComplexValueFromSchema(T scimObj, JsonNode jsonObj, ComplexValue obj,
            Schema resourceSchema, boolean isRootSchema) throws SCIMException
    {
        if (resourceSchema == null)
        {
            // A schema id with no schema in the context ends up here.
            throw new NullPointerException("Schema is null");
        }

        String uri = resourceSchema.getId();
        List<SchemaAttribute> attributes = resourceSchema.getAttributes();
        // Root attributes are read from the top level, while extension attributes are read from
        // the object nested under the schema URN.
        JsonNode complexJSONObj = isRootSchema ? jsonObj : jsonObj.get(uri);

        buildComplexValueFromSchemaAttributes(scimObj, complexJSONObj, obj, resourceSchema, attributes);
    }

    /**
     * This method traverses a {@link JsonNode} and its {@link SchemaAttribute}'s in order
     * to construct a ComplexValue. This method is recurvisve and is capable of dealing
     * with MultiValue data types. Additionally, this method will introspect the complex
     * Objects for {@link SCIMSerialize} annotations in order to best represent the complex
     * data in the {@link ResourceType}'s schema.
     * 
     * @param scimObj SCIMObject to place extracted attributes on
     * @param jsonObj {@link JsonNode} containing all of the complex JSON data
     * @param obj ComplexValue to traverse the JsonNode on
     * @param schema Schema that the ComplexValue is supporting
     * @param attributes List of {@link SchemaAttribute}'s for this complex situation
     * @throws SCIMException 
     */
    protected <T extends SCIMObject> void buildComplexValueFromSchemaAttributes(T scimObj, JsonNode jsonObj, ComplexValue obj,
            Schema schema, List<SchemaAttribute> attributes) throws SCIMException
    {
        // A missing sub-object ends recursion quietly, so absent attributes are skipped rather
        // than treated as errors.
        if (attributes == null || jsonObj == null)
        {
            return;
        }

        for (SchemaAttribute attr : attributes)
        {
            SchemaAttribute.Type attrType = attr.getType();
            String attrName = attr.getName();
            boolean isMulti = attr.isMultiValued();
            if (log.isDebugEnabled())
            {
                log.debug("attributeName: " + attrName + ", isMulti: " + isMulti);
            }

            if (isMulti)
            {
                JsonNode jsonArray = jsonObj.get(attrName);

                MultiValue<SCIMValue> multi = new MultiValue<SCIMValue>();
                // A missing array gives zero iterations.
                for (int i = 0; jsonArray != null && i < jsonArray.size(); i++)
                {
                    if (SchemaAttribute.Type.COMPLEX.equals(attrType))
                    {
                        // The element is added before it is filled. Recursion fills it in place.
                        ComplexValue complex = createComplexValue(scimObj, obj, schema, attr);
                        multi.addValue(complex);
                        buildComplexValueFromSchemaAttributes(scimObj, jsonArray.get(i), complex, schema,
                                attr.getSubAttributes());
                    }
                    else
                    {
                        SCIMValue value = coerceObject(jsonArray.get(i), attr);
                        // Values that coerce to null are dropped, so the list can be shorter than
                        // the JSON array.
                        if (value != null)
                        {
                            multi.addValue(value);
                        }
                    }
                }
                // An empty result sets nothing, so the attribute is absent rather than an empty
                // list.
                if (!multi.isEmpty())
                {
                    obj.setValue(attrName, multi);
                }
            }
            else
            {
                if (SchemaAttribute.Type.COMPLEX.equals(attrType))
                {
                    // The complex value is set even when the JSON lacks the attribute. In that
                    // case recursion returns at once and the value stays empty.
                    ComplexValue complex = createComplexValue(scimObj, obj, schema, attr);
                    obj.setValue(attrName, complex);
                    buildComplexValueFromSchemaAttributes(scimObj, jsonObj.get(attrName), complex, schema,
                            attr.getSubAttributes());
                }
                else
                {
                    buildSimpleValueFromSchemaAttribute(jsonObj.get(attrName), obj, attr);
                }
            }
        }
    }

    /**
     * Build a new {@link SimpleValue} instance from the given attribute data, coerced
     * against the attribute specification, and set it on the given {@link ComplexValue}.
     * 
     * @param object Attribute data
     * @param complex {@link ComplexValue}
     * @param attr {@link SchemaAttribute}
     * @throws SCIMException 
     */
    protected void buildSimpleValueFromSchemaAttribute(Object object, ComplexValue complex, SchemaAttribute attr)
            throws SCIMException
    {
        // A missing JSON member leaves any existing value unchanged.
        if (object == null)
        {
            return;
        }

        String attrName = attr.getName();
        SCIMValue value = coerceObject(object, attr);
        if (value != null)
        {
            complex.setValue(attrName, value);
        }
    }

    /**
     * Create a new {@link ComplexValue} for the given SCIMObject and the associated
     * Schema and SchemaAttribute parameters.
     * 
     * @param scimObj {@link SCIMObject}
     * @param complex {@link ComplexValue}
     * @param schema {@link Schema}
     * @param attr {@link SchemaAttribute}
     * @return ComplexValue
     */
    protected <T extends SCIMObject> ComplexValue createComplexValue(T scimObj, ComplexValue complex, Schema schema, SchemaAttribute attr)
    {
        String attrName = attr.getName();

        // Lookup order: a matching SCIMSerialize method on the object's class, then a getter on
        // the object's class, then a getter on the parent value's class, and finally a plain
        // ComplexValue.
        ComplexValue result = createComplexValueFromAnnotations(scimObj.getClass(), schema, attr);
        if (result == null)
        {
            result = createComplexValue(scimObj.getClass(), attrName);
        }
        if (result == null)
        {
            result = createComplexValue(complex.getClass(), attrName);
        }
        return (result != null) ? result : new ComplexValue();
    }

    /**
     * Create a new {@link ComplexValue} instance for the given {@link Class}.
     * 
     * @param clz {@link Class}
     * @param attrName Name of the attribute
     * @return ComplexValue
     */
    protected <T extends SCIMObject> ComplexValue createComplexValue(Class<?> clz, String attrName)
    {
        ComplexValue result = null;

        String methodName = getMethodName(attrName);
        try
        {
            // getMethod sees only public methods, including inherited ones. Any other getter is
            // not found and the next approach is tried.
            Method method = clz.getMethod(methodName);
            result = createComplexValue(method, attrName);
        }
        catch (NoSuchMethodException e)
        {
            // ignored, just try a different approach
        }

        return result;
    }

    /**
     * This method takes an attribute name and reconstructs similar to a bean property to
     * create a "get{Attribute}" pattern. This will use the given attribute name to build
     * the method name.
     * 
     * @param attrName Name of the attribute
     * @return method name
     */
    protected String getMethodName(String attrName)
    {
        StringBuffer sb = new StringBuffer();
        // For example, "name" becomes "getName". An empty attribute name makes substring(0, 1)
        // throw.
        return sb.append("get").append(attrName.substring(0, 1).toUpperCase())
                .append(attrName.substring(1))
                .toString();
    }

    /**
     * This method will introspect the given Class for a {@link SCIMSerialize} annotation,
     * using the attribute name and schema URN to find a {@link ComplexValue} definition.
     * 
     * @param clz {@link Class}
     * @param schema {@link Schema}
     * @param attr {@link SchemaAttribute}
     * @return ComplexValue
     */
    protected <T extends SCIMObject> ComplexValue createComplexValueFromAnnotations(Class<?> clz, Schema schema, SchemaAttribute attr)
    {
        // Without a schema, no URN can be matched, so annotation lookup is skipped.
        if (schema == null)
        {
            return null;
        }

        String attrURN = schema.getId();
        String attrName = attr.getName();

        Method[] methods = clz.getMethods();
        if (methods != null)
        {
            for (Method method : methods)
            {
                Annotation ann = method.getAnnotation(SCIMSerialize.class);
                if (ann instanceof SCIMSerialize)
                {
                    SCIMSerialize ser = (SCIMSerialize) ann;
                    String urn = extractURN(ser);
                    String annotAttrName = extractAttributeName(ser);

                    /**
                     * Only a method whose {@link SCIMSerialize} annotation matches both the
                     * attribute name and the schema URN is used; other methods are skipped.
                     */
                    if (annotAttrName.equals(attrName) && urn.equals(attrURN))
                    {
                        // The full annotation attribute is passed on. Here it is used only in the
                        // debug log.
                        return createComplexValue(method, ser.attribute());
                    }
                }
            }
        }

        return null;
    }

    /**
     * A ComplexValue can contain both a non parameterized Type, and a ParameterizedType
     * ComplexValue. This method will create an instance of a non parameterized
     * ComplexValue and use that object as the return type of the given {@link Method}.
     * Otherwise, if the return type is of ParameterizedType, this method will introspect
     * the ParameterizedType for the Child Class and return a non ParameterizedType
     * ComplexValue for the given {@link Method}.
     * 
     * @param method {@link Method} whose return type is instantiated
     * @param attributeName attribute that will be placed on the new {@link ComplexValue}
     * @return new {@link ComplexValue} instance
     */
    protected ComplexValue createComplexValue(Method method, String attributeName)
    {
        ComplexValue result = null;
        try
        {
            Type type = method.getGenericReturnType();
            // For a generic return type such as a List of Address, the first type argument is
            // instantiated instead.
            if (type instanceof ParameterizedType)
            {
                type = introspectChildClass((ParameterizedType) type);
            }

            if (log.isDebugEnabled())
            {
                log.debug("Returning " + type + " for attribute " + attributeName);
            }

            // The resolved type must be a concrete ComplexValue subclass with a public no-argument
            // constructor. Any failure is rethrown unchecked.
            result = (ComplexValue) ((Class<?>) type).newInstance();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

        return result;
    }

    /**
     * Extract the URN from the given annotation.
     * 
     * @param ser {@link SCIMSerialize}
     * @return URN
     */
    protected String extractURN(SCIMSerialize ser)
    {
        int index = lastIndexSeparator(ser);
        // For "urn:a:b:name" this gives "urn:a:b". Without a colon it gives "", which matches no
        // schema id.
        return (index != -1) ? ser.attribute().substring(0, index) : "";
    }

    /**
     * Extract the attribute name from the given annotation.
     * 
     * @param ser {@link SCIMSerialize}
     * @return attribute name
     */
    protected String extractAttributeName(SCIMSerialize ser)
    {
        int index = lastIndexSeparator(ser);
        // For "urn:a:b:name" this gives "name". Without a colon it gives "".
        return (index != -1) ? ser.attribute().substring(index + 1) : "";
    }

    /**
     * Find the last index of the ":" separator in the annotation's attribute.
     * 
     * @param ser {@link SCIMSerialize}
     * @return index of the separator, or -1 if not found
     */
    protected int lastIndexSeparator(SCIMSerialize ser)
    {
        return ser.attribute().lastIndexOf(SCIMSerialize.URN_ATTRIBUTE_SEPARATOR);
    }

    /**
     * Coerce the given object into a valid class object based on SchemaAttribute.
     * 
     * @param object object that represents the data
     * @param attr SchemaAttribute determines the data type
     * @return SCIMValue representing the given data
     * @throws SCIMException 
     */
    protected SCIMValue coerceObject(Object object, SchemaAttribute attr) throws SCIMException
    {
        if (object != null)
        {
            Object value = SCIMTypeConverter.coerceValue(object, attr);
            if (value != null)
            {
                return new SimpleValue(value);
            }
        }

        return null;
    }

    protected ResourceType getResourceType(String resourceTypeName) throws SCIMException
    {
        ResourceType result = null;
        // ListResponse has no configured resource type, so a placeholder carrying only the name is
        // built for it.
        if (ResourceType.RESOURCE_TYPE_LIST_RESPONSE.equals(resourceTypeName))
        {
            result = new ResourceType(ResourceType.RESOURCE_TYPE_LIST_RESPONSE);
            result.setName(ResourceType.RESOURCE_TYPE_LIST_RESPONSE);
        }
        else
        {
            // Other names go to the context, including a null name when the body had no
            // meta.resourceType and no ListResponse schema.
            result = context.getResourceType(resourceTypeName);
        }
        return result;
    }

    protected String getResourceTypeNameFromMetadata(JsonNode jsonObj)
    {
        String resourceType = null;

        JsonNode meta = jsonObj.get("meta");
        if (meta != null)
        {
            resourceType = getJSONString(meta, "resourceType");
        }

        // meta.resourceType wins. The schemas list is consulted only when that is absent.
        if (resourceType == null)
        {
            JsonNode schemas = jsonObj.get("schemas");
            if (schemas != null)
            {
                for (int i = 0; i < schemas.size(); i++)
                {
                    if (ListResponse.URN.equals(getJSONString(schemas, i)))
                    {
                        resourceType = ResourceType.RESOURCE_TYPE_LIST_RESPONSE;
                        // Returns on the first ListResponse URN. Other schemas entries are not
                        // examined.
                        return resourceType;
                    }
                }
            }
        }

        return resourceType;
    }

    public static String getJSONString(JsonNode object, String key)
    {
        String value = null;

        try
        {
            if (object.hasNonNull(key))
            {
                // Non-text scalars are converted to text, so a number 5 yields "5". A missing
                // member or a JSON null yields null.
                value = object.path(key).asText();
            }
        }
        catch (Exception e)
        {
            if (log.isWarnEnabled())
            {
                log.warn("Unable to deserialize json due to exception: " + e.getMessage(), e);
            }
        }

        return value;
    }

    public static String getJSONString(JsonNode object, int i)
    {
        String value = null;

        try
        {
            if (object.hasNonNull(i))
            {
                // Same rules as the key form, applied to an array element. An index outside the
                // array yields null.
                value = object.get(i).asText();
            }
        }
        catch (Exception e)
        {
            if (log.isWarnEnabled())
            {
                log.warn("Unable to deserialize json due to exception: " + e.getMessage(), e);
            }
        }

        return value;
    }

    public static int getJSONInt(JsonNode object, String key)
    {
        int value = 0;

        try
        {
            if (object.hasNonNull(key))
            {
                // A missing member, a JSON null and non-numeric text all yield 0, so an absent
                // value cannot be told apart from 0. Numeric text such as "12" yields 12.
                value = object.path(key).asInt();
            }
        }
        catch (Exception e)
        {
            if (log.isWarnEnabled())
            {
                log.warn("Unable to deserialize json due to exception: " + e.getMessage(), e);
            }
        }

        return value;
    }

    public static int getJSONInt(JsonNode object, int i)
    {
        int value = 0;

        try
        {
            if (object.hasNonNull(i))
            {
                // Same rules as the key form, applied to an array element.
                value = object.get(i).asInt();
            }
        }
        catch (Exception e)
        {
            if (log.isWarnEnabled())
            {
                log.warn("Unable to deserialize json due to exception: " + e.getMessage(), e);
            }
        }

        return value;
    }

}
