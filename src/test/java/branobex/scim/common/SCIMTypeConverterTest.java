/*
 * Checks SCIMTypeConverter.coerceValue, which turns a JSON node into the Java value for an
 * attribute's type. It tries a good value of each type and a bad text value for four types.
 */
package branobex.scim.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.TextNode;

import branobex.scim.common.SchemaAttribute.Type;

class SCIMTypeConverterTest {

    /**
     * Only the name and type are set, because the conversion is chosen by the type.
     */
    private static SchemaAttribute attribute(Type type) {
        SchemaAttribute attr = new SchemaAttribute();
        attr.setName("a");
        attr.setType(type);
        return attr;
    }

    @Test
    void coercesEachSupportedType() throws SCIMException {
        assertEquals("abc", SCIMTypeConverter.coerceValue(new TextNode("abc"), attribute(Type.STRING)));
        assertEquals("User/1", SCIMTypeConverter.coerceValue(new TextNode("User/1"), attribute(Type.REFERENCE)));
        assertEquals(1.5, SCIMTypeConverter.coerceValue(new DoubleNode(1.5), attribute(Type.DECIMAL)));
        assertEquals(true, SCIMTypeConverter.coerceValue(BooleanNode.TRUE, attribute(Type.BOOLEAN)));
        // The text FALSE is accepted for a boolean, even in capitals.
        assertEquals(false, SCIMTypeConverter.coerceValue(new TextNode("FALSE"), attribute(Type.BOOLEAN)));
        assertEquals(42, SCIMTypeConverter.coerceValue(new IntNode(42), attribute(Type.INTEGER)));
        // 86400000 ms is one day (24 × 3600 × 1000) after the epoch, which matches the given
        // timestamp.
        assertEquals(new Date(86400000L),
                SCIMTypeConverter.coerceValue(new TextNode("1970-01-02T00:00:00Z"), attribute(Type.DATE_TIME)));
    }

    @Test
    void badValueIsInvalidValueWithStatus400() {
        // The text 1.5 fails for INTEGER, so a fraction is rejected rather than truncated.
        Map<Type, String> bad = Map.of(Type.DECIMAL, "abc", Type.BOOLEAN, "maybe", Type.INTEGER, "1.5",
                Type.DATE_TIME, "yesterday");
        bad.forEach((type, value) -> {
            // The type name is the assertion message, so a failure names its case.
            SCIMException e = assertThrows(SCIMException.class,
                    () -> SCIMTypeConverter.coerceValue(new TextNode(value), attribute(type)), type.toString());
            assertEquals(400, e.getStatus());
            assertEquals(ErrorResponse.ScimType.INVALID_VALUE, e.getScimType());
        });
    }
}
