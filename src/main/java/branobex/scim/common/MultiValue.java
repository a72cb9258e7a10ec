package branobex.scim.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a multi-valued attribute, held as a list.
 */
public class MultiValue<T extends SCIMValue> extends SCIMValue {

    /**
     * The list passed in is held as is, not copied, so changes the caller makes to it show here. A
     * null list reads as empty.
     */
    private List<T> values;

    public MultiValue() {
        this(new ArrayList<T>());
    }

    public MultiValue(List<T> values) {
        this.values = values;
    }

    public void addValue(T value) {
        values.add(value);
    }

    /**
     * Compares with SCIMValue.equals, so a value holding the same content is found.
     */
    public boolean contains(T value) {
        return values.contains(value);
    }

    public List<T> getValues() {
        // Returns the held list itself, so changes made through it change this value.
        return values;
    }

    @Override
    public Object getValue() {
        return values;
    }

    /**
     * A null or an empty list counts as empty.
     */
    @Override
    public boolean isEmpty() {
        return values == null || values.isEmpty();
    }

}
