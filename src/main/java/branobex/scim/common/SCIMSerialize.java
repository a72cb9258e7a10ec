package branobex.scim.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description Marks a method with the SCIM attribute it serializes, e.g. @SCIMSerialize(attribute = "urn:test")
 */
@Documented
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.METHOD)
public @interface SCIMSerialize {
	/**
	 * Separates the schema URN from the attribute name in attribute(); the last one counts.
	 */
	public String URN_ATTRIBUTE_SEPARATOR = ":";
	
     /**
      * A value such as "urn:test" may combine a URN and an attribute name joined by the separator.
      */
     public abstract String attribute();
}
