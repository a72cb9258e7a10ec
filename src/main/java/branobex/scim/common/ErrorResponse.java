/*
 * Models a SCIM error message as a SCIMObject whose detail, status and scimType are stored as
 * simple values under the error URN. Status is kept as its decimal string and parsed back when
 * read. The scimType is stored as its lower-camel wire string and mapped back to the enum when
 * read.
 */
package branobex.scim.common;

/**
 * ErrorResponse is of the schema urn:ietf:params:scim:api:messages:2.0:Error
 *
 */
public class ErrorResponse extends SCIMObject {

	protected static final String DETAIL = "detail";
	protected static final String STATUS = "status";
	protected static final String SCIM_TYPE = "scimType";
	public static final String ERROR_MSG_AUTHENTICATION = "User does not have access.";
	public static final String URN = "urn:ietf:params:scim:api:messages:2.0:Error";
	
	public enum ScimType {
		INVALID_FILTER("invalidFilter"),
		TOO_MANY("tooMany"),
		UNIQUENESS("uniqueness"),
		MUTABILITY("mutability"),
		INVALID_SYNTAX("invalidSyntax"),
		INVALID_PATH("invalidPath"),
		NO_TARGET("noTarget"),
		INVALID_VALUE("invalidValue"),
		INVALID_VERS("invalidVers"),
		SENSITIVE("sensitive");
		
		private String scimType;
		
		private ScimType(String scimType) {
			this.scimType = scimType;
		}
		
		public String getType() { return scimType; }
		
		public String toString() {
			return scimType;
		}
		/**
		 * Returns the enum type that matches the string specified
		 * @param val
		 */
		public static ScimType getEnum(String val) {
		
			// Matching ignores case, so "INVALIDFILTER" resolves to INVALID_FILTER. When nothing
			// matches, IllegalArgumentException is thrown, and getScimType lets it propagate.
			for(ScimType v : values()) {
				if (v.scimType.equalsIgnoreCase(val)) return v;
			}
			throw new IllegalArgumentException();
		}
		
	}
	
	public String getDetail() { return getStringValue(ErrorResponse.URN, DETAIL); }
	public void setDetail(String detail) { setValue(ErrorResponse.URN, DETAIL, new SimpleValue(detail)); }
	
	/**
	 * setStatus(404) stores the text "404", and this parses it back to 404.
	 */
	public int getStatus() { return Integer.parseInt(getStringValue(ErrorResponse.URN, STATUS)); }
	public void setStatus(int status) { setValue(ErrorResponse.URN, STATUS, new SimpleValue(String.valueOf(status))); }
	
	public ScimType getScimType() { 
		ScimType type = null;
		Object value = getValue(ErrorResponse.URN, SCIM_TYPE);
		if (value != null) {
			type = ScimType.getEnum(value.toString());
		}
		return type;
	}
	
	public void setScimType(ScimType scimType) {
		// A null argument leaves any earlier scimType in place rather than clearing it.
		if (scimType != null) {
			setValue(ErrorResponse.URN, SCIM_TYPE, new SimpleValue(scimType.toString())); 
		}
	}
}
