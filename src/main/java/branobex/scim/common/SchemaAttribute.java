/*
 * Describes one attribute definition of a SCIM schema, kept as named entries of a ComplexValue.
 * Setters wrap values in SimpleValue or MultiValue, and getters unwrap them and turn stored text
 * back into enums. Type and Returned map to their wire strings through toString and getEnum, while
 * Mutability and Uniqueness rely on their constant names. Sub-attributes nest SchemaAttribute
 * instances, so a complex attribute forms a tree. Reference types are stored as plain strings and
 * rebuilt as ReferenceType objects when read.
 */
package branobex.scim.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SchemaAttribute extends ComplexValue {

    protected static final String REFERENCE_TYPES = "referenceTypes";

    protected static final String SUB_ATTRIBUTES = "subAttributes";

    protected static final String UNIQUENESS = "uniqueness";

    protected static final String RETURNED = "returned";

    protected static final String MUTABILITY = "mutability";

    protected static final String CASE_EXACT = "caseExact";

    protected static final String CANONICAL_VALUES = "canonicalValues";

    protected static final String REQUIRED = "required";

    protected static final String NAME = "name";

    protected static final String DESCRIPTION = "description";

    protected static final String MULTI_VALUED = "multiValued";

    protected static final String TYPE = "type";


    /**
     * Enums
     */

    public enum Mutability {
        /**
         * The constant names are the stored text, and getMutability reads them back with
         * case-sensitive valueOf.
         */
        readOnly,
        readWrite,
        immutable,
        writeOnly
    }

    public enum Returned {
        ALWAYS("always"),
        NEVER("never"),
        DEFAULT("default"),
        REQUEST("request");

        private String value;

        Returned(String value) {
            this.value = value;
        }

        public String toString() {
            return this.value;
        }

        /**
         * Matches the wire text without regard to case, so "Always" gives ALWAYS; unknown text, or
         * null, throws IllegalArgumentException.
         */
        public static Returned getEnum(String val) {
            for (Returned v : values()) {
                if (v.value.equalsIgnoreCase(val))
                    return v;
            }
            throw new IllegalArgumentException();
        }
    }

    public enum Uniqueness {
        none,
        server,
        global
    }

    public enum Type {
        STRING("string"),
        DECIMAL("decimal"),
        BOOLEAN("boolean"),
        INTEGER("integer"),
        DATE_TIME("dateTime"),
        BINARY("binary"),
        REFERENCE("reference"),
        COMPLEX("complex");

        private String value;

        Type(String value) {
            this.value = value;
        }

        public String toString() {
            return this.value;
        }

        /**
         * Matches the wire text without regard to case, for example "datetime" gives DATE_TIME;
         * SCIMTypeConverter dispatches on the result.
         */
        public static Type getEnum(String val) {
            for (Type v : values()) {
                if (v.value.equalsIgnoreCase(val))
                    return v;
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * A reference target named by its text; equality compares that text, and a null name equals
     * only another null name.
     */
    public static class ReferenceType extends SCIMValue {
        /**
         * Shared instances for the two fixed targets; because equality compares names, a new
         * ReferenceType("uri") equals URI.
         */
        public static final ReferenceType EXTERNAL = new ReferenceType("external");
        public static final ReferenceType URI = new ReferenceType("uri");

        private String value;

        public ReferenceType(String resourceTypeName) {
            this.value = resourceTypeName;
        }

        @Override
        public Object getValue() {
            // Returns the name itself, so the SCIMValue equality, hashing and emptiness checks all
            // act on the name.
            return this.toString();
        }

        @Override
        public boolean equals(Object other) {
            // The class check means a value of another SCIMValue subclass that holds the same text
            // is not equal to this one.
            return other instanceof ReferenceType && super.equals(other);
        }

        public String toString() {
            return value;
        }
    }
    /**
     * Getters and setters
     */

    public String getName() {
        return getStringValue(NAME);
    }

    public void setName(String name) {
        setValue(NAME, new SimpleValue(name));
    }

    public Type getType() {
        String type = getStringValue(TYPE);
        if (type == null)
            return null;
        // Stored text that matches no Type throws IllegalArgumentException from getEnum instead of
        // returning null.
        return Type.getEnum(type);
    }

    public void setType(String type) {
        setValue(TYPE, new SimpleValue(type));
    }

    public void setType(Type type) {
        // Stores the wire string, for example DATE_TIME is stored as "dateTime", so getType can
        // read it back.
        this.setType(type.toString());
    }


    public boolean isMultiValued() {
        return getBooleanValue(MULTI_VALUED);
    }

    public void setMultiValued(boolean multiValued) {
        setValue(MULTI_VALUED, new SimpleValue(multiValued));
    }

    public String getDescription() {
        return getStringValue(DESCRIPTION);
    }

    public void setDescription(String description) {
        setValue(DESCRIPTION, new SimpleValue(description));
    }


    public boolean isRequired() {
        return getBooleanValue(REQUIRED);
    }

    public void setRequired(boolean required) {
        setValue(REQUIRED, new SimpleValue(required));
    }

    public List<String> getCanonicalValues() {
        return getListAsString(CANONICAL_VALUES);
    }

    public void setCanonicalValues(Set<String> canonicalValues) {
        List<SimpleValue> values = new ArrayList<SimpleValue>();
        // Stored order follows the Set's iteration order.
        for (String value : canonicalValues)
            values.add(new SimpleValue(value));
        setValue(CANONICAL_VALUES, new MultiValue<SimpleValue>(values));
    }

    public boolean isCaseExact() {
        return getBooleanValue(CASE_EXACT);
    }

    public void setCaseExact(boolean caseExact) {
        setValue(CASE_EXACT, new SimpleValue(caseExact));
    }

    public Mutability getMutability() {
        Object o = getValue(MUTABILITY);
        // valueOf is case-sensitive, so "readOnly" works and "readonly" throws
        // IllegalArgumentException.
        return (o == null) ? null : Mutability.valueOf(o.toString());
    }

    public void setMutability(Mutability mutability) {
        // A null mutability stores a SimpleValue holding null.
        setValue(MUTABILITY, new SimpleValue(mutability == null ? null : mutability.toString()));
    }

    public Returned getReturned() {
        Object o = getValue(RETURNED);
        // Returned is read without regard to case through getEnum, unlike mutability and
        // uniqueness.
        return (o == null) ? null : Returned.getEnum(o.toString());
    }

    public void setReturned(Returned returned) {
        setValue(RETURNED, new SimpleValue(returned == null ? null : returned.toString()));
    }

    public Uniqueness getUniqueness() {
        Object o = getValue(UNIQUENESS);
        // As with mutability, "server" is accepted and "Server" throws IllegalArgumentException.
        return (o == null) ? null : Uniqueness.valueOf(o.toString());
    }

    public void setUniqueness(Uniqueness uniqueness) {
        setValue(UNIQUENESS, new SimpleValue(uniqueness == null ? null : uniqueness.toString()));
    }

    public List<ReferenceType> getReferenceTypes() {
        List<String> refStrings = getListAsString(REFERENCE_TYPES);
        // The list is created only when the first element arrives, so an empty or missing stored
        // list gives null rather than an empty list.
        List<ReferenceType> result = null;
        if (refStrings != null) {
            for (String string : refStrings) {
                if (result == null)
                    result = new ArrayList<ReferenceType>();
                result.add(new ReferenceType(string));
            }
        }
        return result;
    }

    /**
     * A null list leaves the stored value unchanged; an empty list stores an empty MultiValue.
     */
    public void setReferenceTypes(List<ReferenceType> referenceTypes) {
        if (referenceTypes != null) {
            List<SimpleValue> refStrings = new ArrayList<SimpleValue>();
            for (ReferenceType ref : referenceTypes) {
                // Only the name text is stored, so a later read builds new ReferenceType objects
                // that are equal to these by name; EXTERNAL, for example, is stored as "external".
                refStrings.add(new SimpleValue(ref.getValue()));
            }
            setValue(REFERENCE_TYPES, new MultiValue<SimpleValue>(refStrings));
        }
    }

    public void addReferenceType(ReferenceType refType) {
        // Stores the same plain-string form that setReferenceTypes writes, so getReferenceTypes
        // reads both back alike.
        addValue(REFERENCE_TYPES, new SimpleValue(refType.getValue()));
    }

    public List<SchemaAttribute> getSubAttributes() {
        return getList(SUB_ATTRIBUTES);
    }

    public void setSubAttributes(List<SchemaAttribute> subAttributes) {
        setValue(SUB_ATTRIBUTES, new MultiValue<SchemaAttribute>(subAttributes));
    }

    /**
     * Method to conveniently add a subAttribute to this complex attribute.
     */
    public void addSubAttribute(SchemaAttribute schemaAttr) {
        addValue(SUB_ATTRIBUTES, schemaAttr);
    }

}
