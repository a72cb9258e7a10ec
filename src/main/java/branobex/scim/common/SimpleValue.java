package branobex.scim.common;

/**
 * A single value, such as a string, number, boolean or date, held as given.
 */
public class SimpleValue extends SCIMValue {

    private Object value;

    public SimpleValue(Object value) {
        // Stored as passed, with no conversion and no null check.
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

}
