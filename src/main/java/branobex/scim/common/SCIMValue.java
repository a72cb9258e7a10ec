/*
 * Base for values that expose one underlying object through getValue; emptiness, text form,
 * equality and hashing are all derived from that object, so a subclass only has to supply
 * getValue.
 */
package branobex.scim.common;

import java.util.Map;
import java.util.Objects;

public abstract class SCIMValue {

    public abstract Object getValue();

    /**
     * Throws NullPointerException at the first null argument; with no arguments it does nothing.
     */
    protected void validate(Object... values) {
        for (Object o : values) {
            if (o == null)
                throw new NullPointerException();
        }
    }

    public boolean isEmpty() {
        Object value = getValue();
        if (value == null) {
            return true;
        } else if (value instanceof Map) {
            return ((Map) value).isEmpty();
        } else {
            // Values that are not maps count as empty only when they equal ""; an empty List, for
            // example, is not empty.
            return value.equals("");
        }
    }

    @Override
    public String toString() {
        return getValue() == null ? null : getValue().toString();
    }

    @Override
    public boolean equals(Object obj) {
        Object thisValue = getValue();

        // A null value equals another value that holds null, never a null argument.
        if (thisValue == null && obj instanceof SCIMValue) {
            return ((SCIMValue) obj).getValue() == null;
        }
        if (thisValue != null && obj instanceof SCIMValue) {
            return thisValue.equals(((SCIMValue) obj).getValue());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null value hashes to 0, which keeps hashing consistent with equals treating two
        // null-valued instances as equal.
        return Objects.hashCode(getValue());
    }

}
