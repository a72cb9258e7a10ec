/*
 * Holds a SCIM schema definition, with its id, name, description and attribute list all stored
 * under the core Schema URN through the Resource base's keyed storage. Setters wrap plain values
 * in SimpleValue or MultiValue before storing them. getAttribute scans the stored attribute list
 * to find a definition by name.
 */
package branobex.scim.common;

import java.util.List;

public class Schema extends Resource {

    protected static final String NAME = "name";

    protected static final String DESCRIPTION = "description";

    protected static final String ATTRIBUTES = "attributes";

    public static final String URN = "urn:ietf:params:scim:schemas:core:2.0:Schema";

    public Schema() {
        super();
    }

    public Schema(String id) {
        // Passing the URN puts the id under the schema namespace, the same key getId and setId
        // use.
        super(URN, id);
    }

    @Override
    public String getId() {
        return super.getId(URN);
    }

    public void setId(String id) {
        super.setId(URN, id);
    }

    public String getName() {
        return getStringValue(URN, NAME);
    }

    public void setName(String name) {
        setValue(URN, NAME, new SimpleValue(name));
    }

    public String getDescription() {
        return getStringValue(URN, DESCRIPTION);
    }

    public void setDescription(String description) {
        setValue(URN, DESCRIPTION, new SimpleValue(description));
    }

    public List<SchemaAttribute> getAttributes() {
        // Returns whatever list is stored under the URN's attributes key, or null when none is
        // stored, which getAttribute checks for.
        return this.getList(URN, ATTRIBUTES);
    }

    public void setAttributes(List<SchemaAttribute> attributes) {
        setValue(URN, ATTRIBUTES, new MultiValue<SchemaAttribute>(attributes));
    }

    public void addAttribute(SchemaAttribute attribute) {
        addValue(URN, ATTRIBUTES, attribute);
    }

    public SchemaAttribute getAttribute(String name) {
        List<SchemaAttribute> attrs = getAttributes();
        if (attrs == null || name == null)
            return null;
        SchemaAttribute result = null;
        // The first match in list order wins and null entries are skipped; the comparison is
        // case-sensitive, and a name with no match returns null.
        for (SchemaAttribute schemaAttr : attrs) {
            if (schemaAttr != null && name.equals(schemaAttr.getName())) {
                result = schemaAttr;
                break;
            }
        }
        return result;
    }
}
