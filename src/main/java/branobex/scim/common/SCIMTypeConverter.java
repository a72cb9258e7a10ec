/*
 * Converts raw input, either plain objects or Jackson text nodes, into Java values that match a
 * schema attribute's declared type, and parses and prints dates in XML Schema dateTime form.
 * coerceValue reads the type from the attribute and turns the input into text. It then either
 * returns that text or hands it to DatatypeConverter, convertToBoolean or convertToDate. Parse
 * failures become a SCIMException with status 400 and an invalid-value scimType. All methods are
 * static and share only the logger and the status-code field.
 */
package branobex.scim.common;

import com.fasterxml.jackson.databind.node.TextNode;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SCIMTypeConverter {
    private static final Log log = LogFactory.getLog(SCIMTypeConverter.class);
    public static int BAD_REQUEST_STATUS_CODE = 400;

    public static Object coerceValue(Object object, SchemaAttribute attr) throws SCIMException {

        // A null input or a null attribute skips coercion and returns the input unchanged.
        if ((object == null) || (attr == null))
            return object;

        SchemaAttribute.Type attrType = attr.getType();

        if (log.isDebugEnabled()) {
            log.debug(String.format("coercing value: %s for attribute: %s of type: %s",
                    object, attr.getName(), attrType));
        }

        String value = "";
        // asText yields the bare string, while a TextNode's toString would give JSON text with
        // surrounding quotes.
        if (object instanceof TextNode) {
            value = ((TextNode) object).asText();
        } else {
            value = object.toString();
        }

        // These types return the text form unchanged; for a COMPLEX input that text is whatever
        // its toString produces.
        if (SchemaAttribute.Type.STRING.equals(attrType) || SchemaAttribute.Type.REFERENCE.equals(attrType)
                || SchemaAttribute.Type.COMPLEX.equals(attrType)) {
            return value;
        } else if (SchemaAttribute.Type.DECIMAL.equals(attrType)) {
            // parse the value and make the double
            try {
                // Returns a boxed Double, for example "1.5" gives 1.5; text that is not a valid
                // number is reported as a 400 error.
                return DatatypeConverter.parseDouble(value);
            } catch (NumberFormatException ex) {
                throw new SCIMException("Invalid double value:" + value,
                        BAD_REQUEST_STATUS_CODE, ErrorResponse.ScimType.INVALID_VALUE);
            }
        } else if (SchemaAttribute.Type.BOOLEAN.equals(attrType)) {
            // Here the argument is a String, so only "true" or "false" in any letter case is
            // accepted.
            return convertToBoolean(value);
        } else if (SchemaAttribute.Type.INTEGER.equals(attrType)) {
            try {
                // For example "42" gives Integer 42; text that is not an integer becomes a 400
                // error.
                return DatatypeConverter.parseInt(value);
            } catch (NumberFormatException ex) {
                throw new SCIMException("Invalid int value:" + value,
                        BAD_REQUEST_STATUS_CODE, ErrorResponse.ScimType.INVALID_VALUE);
            }
        } else if (SchemaAttribute.Type.DATE_TIME.equals(attrType)) {
            // Exception is caught because parseDateTime signals bad text with
            // IllegalArgumentException. An empty string is not an error: convertToDate returns
            // null for it.
            try {
                return convertToDate(value);
            } catch (Exception ex) {
                throw new SCIMException("Invalid date time value:" + value,
                        BAD_REQUEST_STATUS_CODE, ErrorResponse.ScimType.INVALID_VALUE);
            }
        } else if (SchemaAttribute.Type.BINARY.equals(attrType)) {
            // BINARY only logs a warning and falls through, so the original object is returned
            // without coercion.
            log.warn(SchemaAttribute.Type.BINARY + " is not implemented at this time");
        } else {
            // This branch also covers a null type, because every equals check above is false for
            // it; unlike the parse errors, it carries no scimType.
            throw new SCIMException(attrType + " is not a supported type for schema attribute " + attr.getName(),
                    BAD_REQUEST_STATUS_CODE);
        }
        return object;
    }


    public static boolean convertToBoolean(Object o) throws SCIMException {
        boolean val = false;
        // A null argument skips all checks and yields false.
        if (o != null) {
            boolean throwError = false;
            if (o instanceof Boolean)
                val = (Boolean) o;
            else if (o instanceof TextNode) {
                // Jackson's asBoolean never reaches the error path, so text other than "true" or
                // "false" quietly gives false.
                val = ((TextNode) o).asBoolean();
            } else if (o instanceof String) {
                // only "true"/"false" are accepted, ignoring case
                String str = o.toString();
                // For example "TRUE" gives true, while "yes" sets throwError.
                if ((!str.equalsIgnoreCase("true")) && (!str.equalsIgnoreCase("false")))
                    throwError = true;
                else
                    val = str.equalsIgnoreCase("true");
            } else throwError = true;

            // Any type other than Boolean, TextNode or String ends here; for example Integer 1 is
            // reported with its class name java.lang.Integer.
            if (throwError) {
                String clazzName = o.getClass().getName();
                throw new SCIMException("Invalid boolean value: " + o + " of type: " + clazzName,
                        BAD_REQUEST_STATUS_CODE, ErrorResponse.ScimType.INVALID_VALUE);
            }
        }
        return val;
    }


    public static Date convertToDate(String dateString) {
        // Null or empty text gives null, which mirrors formatDate turning a null date into "".
        if (dateString == null || dateString.length() == 0)
            return null;
        // Text that is not a valid xsd:dateTime makes parseDateTime throw
        // IllegalArgumentException, which coerceValue turns into a 400 error.
        Calendar c = DatatypeConverter.parseDateTime(dateString);
        return c.getTime();
    }

    public static String formatDate(Date date) {
        if (date != null) {
            // A new GregorianCalendar uses the default time zone, so the printed text carries the
            // local offset.
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            return DatatypeConverter.printDateTime(calendar);
        } else {
            return "";
        }
    }
}
