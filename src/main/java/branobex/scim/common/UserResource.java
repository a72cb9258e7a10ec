/*
 * Models a SCIM user as a resource whose attributes are read and written through the inherited
 * typed accessors, each keyed by a schema URN plus an attribute name. Core user attributes go
 * under URN and enterprise-extension attributes under ENTERPRISE_URN, so the same name in the two
 * schemas maps to separate entries. Single strings and booleans are wrapped in SimpleValue, lists
 * in MultiValue, and structured attributes are stored as the nested Name or Manager complex
 * values. Address elements extend MultiValueAttribute so they can be the items of the addresses
 * list.
 */
package branobex.scim.common;

import java.util.List;

public class UserResource extends Resource {

	/**
	 * Attribute names in the core user schema. Each accessor below pairs one of these with URN, so
	 * changing a string here changes the key the value is stored and looked up under.
	 */
	protected static final String USER_NAME         	= "userName";
	protected static final String NAME              	= "name";
	protected static final String DISPLAY_NAME      	= "displayName";
	protected static final String NICK_NAME         	= "nickName";
	protected static final String PROFILE_URL       	= "profileUrl";
	protected static final String TITLE             	= "title";
	protected static final String USER_TYPE         	= "userType";
	protected static final String PREFERRED_LANGUAGE 	= "preferredLanguage";
	protected static final String LOCALE            	= "locale";
	protected static final String TIMEZONE          	= "timezone";
	protected static final String ACTIVE            	= "active";
	protected static final String PASSWORD          	= "password";
	protected static final String EMAILS            	= "emails";
	protected static final String PHONE_NUMBERS     	= "phoneNumbers";
	protected static final String IMS               	= "ims";
	protected static final String PHOTOS            	= "photos";
	protected static final String ADDRESSES         	= "addresses";
	protected static final String GROUPS            	= "groups";
	protected static final String ENTITLEMENTS      	= "entitlements";
	protected static final String ROLES             	= "roles";
	protected static final String X509_CERTIFICATES		= "x509Certificates";

	/**
	 * Schema key for every core attribute below. The id constructor also passes it to the
	 * superclass.
	 */
	public static final String URN 						= "urn:ietf:params:scim:schemas:core:2.0:User";

	/**
	 * Sub-attributes of the single complex "name" value. Each getter reads a string by key from
	 * this object, not from the enclosing resource, and each setter stores a new SimpleValue under
	 * that key.
	 */
	public static class Name extends ComplexValue {
		protected static final String FORMATTED       	= "formatted";
		protected static final String FAMILY_NAME     	= "familyName";
		protected static final String GIVEN_NAME      	= "givenName";
		protected static final String MIDDLE_NAME     	= "middleName";
		protected static final String HONORIFIC_PREFIX 	= "honorificPrefix";
		protected static final String HONORIFIC_SUFFIX 	= "honorificSuffix";

		public String getFormatted() {
			return getStringValue(FORMATTED);
		}

		public void setFormatted(String formatted) {
			setValue(FORMATTED, new SimpleValue(formatted));
		}

		public String getFamilyName() {
			return getStringValue(FAMILY_NAME);
		}

		public void setFamilyName(String familyName) {
			setValue(FAMILY_NAME, new SimpleValue(familyName));
		}

		public String getGivenName() {
			return getStringValue(GIVEN_NAME);
		}

		public void setGivenName(String givenName) {
			setValue(GIVEN_NAME, new SimpleValue(givenName));
		}

		public String getMiddleName() {
			return getStringValue(MIDDLE_NAME);
		}

		public void setMiddleName(String middleName) {
			setValue(MIDDLE_NAME, new SimpleValue(middleName));
		}

		public String getHonorificPrefix() {
			return getStringValue(HONORIFIC_PREFIX);
		}

		public void setHonorificPrefix(String honorificPrefix) {
			setValue(HONORIFIC_PREFIX, new SimpleValue(honorificPrefix));
		}

		public String getHonorificSuffix() {
			return getStringValue(HONORIFIC_SUFFIX);
		}

		public void setHonorificSuffix(String honorificSuffix) {
			setValue(HONORIFIC_SUFFIX, new SimpleValue(honorificSuffix));
		}
	}



	/**
	 * One element of the "addresses" list. It extends MultiValueAttribute rather than
	 * ComplexValue, so it can be placed in the MultiValue that setAddresses builds. FORMATTED here
	 * is its own constant and is independent of Name.FORMATTED.
	 */
	public static class Address extends MultiValueAttribute {
		protected static final String FORMATTED				= "formatted";
		protected static final String STREET_ADDRESS		= "streetAddress";
		protected static final String LOCALITY				= "locality";
		protected static final String REGION				= "region";
		protected static final String POSTAL_CODE			= "postalCode";
		protected static final String COUNTRY				= "country";

		public String getFormatted() {
			return getStringValue(FORMATTED);
		}

		public void setFormatted(String formatted) {
			setValue(FORMATTED, new SimpleValue(formatted));
		}

		public String getStreetAddress() {
			return getStringValue(STREET_ADDRESS);
		}

		public void setStreetAddress(String streetAddress) {
			setValue(STREET_ADDRESS, new SimpleValue(streetAddress));
		}

		public String getLocality() {
			return getStringValue(LOCALITY);
		}

		public void setLocality(String locality) {
			setValue(LOCALITY, new SimpleValue(locality));
		}

		public String getRegion() {
			return getStringValue(REGION);
		}

		public void setRegion(String region) {
			setValue(REGION, new SimpleValue(region));
		}

		public String getPostalCode() {
			return getStringValue(POSTAL_CODE);
		}

		public void setPostalCode(String postalCode) {
			setValue(POSTAL_CODE, new SimpleValue(postalCode));
		}

		public String getCountry() {
			return getStringValue(COUNTRY);
		}

		public void setCountry(String country) {
			setValue(COUNTRY, new SimpleValue(country));
		}
	}

	/**
	 * Attribute names in the enterprise extension. Their accessors pair them with ENTERPRISE_URN,
	 * not URN, so they live in a separate namespace from the core attributes.
	 */
	protected static final String EMPLOYEE_NUMBER 		= "employeeNumber";
	protected static final String COST_CENTER 			= "costCenter";
	protected static final String ORGANIZATION 			= "organization";
	protected static final String DIVISION 				= "division";
	protected static final String DEPARTMENT 			= "department";
	protected static final String MANAGER 				= "manager";

	/**
	 * Schema key for the employee, cost-center, organization, division, department and manager
	 * accessors at the end of the class.
	 */
	public static final String ENTERPRISE_URN 			= "urn:ietf:params:scim:schemas:extension:enterprise:2.0:User";

	/**
	 * Complex value stored under the enterprise "manager" attribute. It keeps its own keys,
	 * separate from those of the enclosing resource.
	 */
	public static class Manager extends ComplexValue {
		protected static final String VALUE 			= "value";
		protected static final String REF 				= "$ref";
		/**
		 * Shadows the outer DISPLAY_NAME inside Manager. It has the same string, but
		 * getDisplayName here reads it from the Manager object, not from the user's core
		 * attributes.
		 */
		protected static final String DISPLAY_NAME 		= "displayName";

		/**
		 * Overloads the inherited two-argument setValue. The call inside binds to the key/value
		 * form because its arguments are a String and a SimpleValue.
		 */
		public void setValue(String value) {
			setValue(VALUE, new SimpleValue(value));
		}

		public Reference getRef() {
			return getReferenceValue(REF);
		}

		/**
		 * Stores the Reference as given, without wrapping it in SimpleValue, so getRef reads it
		 * back with getReferenceValue rather than getStringValue.
		 */
		public void setRef(Reference ref) {
			setValue(REF, ref);
		}

		public String getDisplayName() {
			return getStringValue(DISPLAY_NAME);
		}

		public void setDisplayName(String displayName) {
			setValue(DISPLAY_NAME, new SimpleValue(displayName));
		}
	}

	/**
	 * Calls only the implicit super(), so no schema URN or id is passed, unlike the id constructor
	 * below.
	 */
	public UserResource() {
	}

	/**
	 * Registers the core schema URN together with the id through the superclass constructor.
	 */
	public UserResource(String id) {
		super(URN, id);
	}

	/**
	 * Reads the core userName. The enterprise attributes are read with ENTERPRISE_URN instead, so
	 * a value stored under one URN is not seen through the other.
	 */
	public String getUserName() {
		return getStringValue(URN, USER_NAME);
	}

	public void setUserName(String userName) {
		setValue(URN, USER_NAME, new SimpleValue(userName));
	}

	public String getDisplayName() {
		return getStringValue(URN, DISPLAY_NAME);
	}

	public void setDisplayName(String displayName) {
		setValue(URN, DISPLAY_NAME, new SimpleValue(displayName));
	}

	/**
	 * The stored complex value is cast to Name. If something other than a Name was stored under
	 * this key, the cast throws ClassCastException.
	 */
	public Name getName() {
		return (Name) (getComplexValue(URN, NAME));
	}

	public void setName(Name name) {
		setValue(URN, NAME, name);
	}

	public String getNickName() {
		return getStringValue(URN, NICK_NAME);
	}

	public void setNickName(String nickName) {
		setValue(URN, NICK_NAME, new SimpleValue(nickName));
	}

	public String getProfileURL() {
		return getStringValue(URN, PROFILE_URL);
	}

	public void setProfileURL(String profileURL) {
		setValue(URN, PROFILE_URL, new SimpleValue(profileURL));
	}

	public String getTitle() {
		return getStringValue(URN, TITLE);
	}

	public void setTitle(String title) {
		setValue(URN, TITLE, new SimpleValue(title));
	}

	public String getUserType() {
		return getStringValue(URN, USER_TYPE);
	}

	public void setUserType(String userType) {
		setValue(URN, USER_TYPE, new SimpleValue(userType));
	}

	public String getPreferredLanguage() {
		return getStringValue(URN, PREFERRED_LANGUAGE);
	}

	public void setPreferredLanguage(String preferredLanguage) {
		setValue(URN, PREFERRED_LANGUAGE, new SimpleValue(preferredLanguage));
	}

	public String getLocale() {
		return getStringValue(URN, LOCALE);
	}

	public void setLocale(String locale) {
		setValue(URN, LOCALE, new SimpleValue(locale));
	}

	public String getTimezone() {
		return getStringValue(URN, TIMEZONE);
	}

	public void setTimezone(String timezone) {
		setValue(URN, TIMEZONE, new SimpleValue(timezone));
	}

	/**
	 * Returns false when ACTIVE was never set.
	 */
	public boolean isActive() {
		// Delegates to the superclass boolean lookup under the core schema. setActive stores the
		// value through the SimpleValue(boolean) overload.
		return getBooleanValue(URN, ACTIVE);
	}

	public void setActive(boolean active) {
		setValue(URN, ACTIVE, new SimpleValue(active));
	}

	public String getPassword() {
		return getStringValue(URN, PASSWORD);
	}

	public void setPassword(String password) {
		setValue(URN, PASSWORD, new SimpleValue(password));
	}

	/**
	 * The list comes from the inherited getList under the core schema. Its element type is
	 * whatever the declared return type says.
	 */
	public List<MultiValueAttribute> getEmails() {
		return getList(URN, EMAILS);
	}

	/**
	 * Wraps the caller's list in a new MultiValue on every call before storing it under the core
	 * emails key. The phone, ims, photo, group, entitlement, role and certificate setters follow
	 * the same pattern.
	 */
	public void setEmails(List<MultiValueAttribute> emails) {
		setValue(URN, EMAILS, new MultiValue<MultiValueAttribute>(emails));
	}

	public List<MultiValueAttribute> getPhoneNumbers() {
		return getList(URN, PHONE_NUMBERS);
	}

	public void setPhoneNumbers(List<MultiValueAttribute> phoneNumbers) {
		setValue(URN, PHONE_NUMBERS, new MultiValue<MultiValueAttribute>(phoneNumbers));
	}

	public List<MultiValueAttribute> getIms() {
		return getList(URN, IMS);
	}

	public void setIms(List<MultiValueAttribute> ims) {
		setValue(URN, IMS, new MultiValue<MultiValueAttribute>(ims));
	}

	public List<MultiValueAttribute> getPhotos() {
		return getList(URN, PHOTOS);
	}

	public void setPhotos(List<MultiValueAttribute> photos) {
		setValue(URN, PHOTOS, new MultiValue<MultiValueAttribute>(photos));
	}

	/**
	 * Unlike the other list getters, this one declares Address elements, and setAddresses wraps
	 * them as MultiValue<Address>.
	 */
	public List<Address> getAddresses() {
		return getList(URN, ADDRESSES);
	}

	public void setAddresses(List<Address> addresses) {
		setValue(URN, ADDRESSES, new MultiValue<Address>(addresses));
	}

	public List<MultiValueAttribute> getGroups() {
		return getList(URN, GROUPS);
	}

	public void setGroups(List<MultiValueAttribute> groups) {
		setValue(URN, GROUPS, new MultiValue<MultiValueAttribute>(groups));
	}

	public List<MultiValueAttribute> getEntitlements() {
		return getList(URN, ENTITLEMENTS);
	}

	public void setEntitlements(List<MultiValueAttribute> entitlements) {
		setValue(URN, ENTITLEMENTS, new MultiValue<MultiValueAttribute>(entitlements));
	}

	public List<MultiValueAttribute> getRoles() {
		return getList(URN, ROLES);
	}

	public void setRoles(List<MultiValueAttribute> roles) {
		setValue(URN, ROLES, new MultiValue<MultiValueAttribute>(roles));
	}

	public List<MultiValueAttribute> getX509Certificates() {
		return getList(URN, X509_CERTIFICATES);
	}

	public void setX509Certificates(List<MultiValueAttribute> x509Certificates) {
		setValue(URN, X509_CERTIFICATES, new MultiValue<MultiValueAttribute>(x509Certificates));
	}

	/**
	 * Enterprise string attributes use the same SimpleValue storage as the core ones, only keyed
	 * by ENTERPRISE_URN.
	 */
	public String getEmployeeNumber() {
		return getStringValue(ENTERPRISE_URN, EMPLOYEE_NUMBER);
	}

	public void setEmployeeNumber(String employeeNumber) {
		setValue(ENTERPRISE_URN, EMPLOYEE_NUMBER, new SimpleValue(employeeNumber));
	}

	public String getCostCenter() {
		return getStringValue(ENTERPRISE_URN, COST_CENTER);
	}

	public void setCostCenter(String costCenter) {
		setValue(ENTERPRISE_URN, COST_CENTER, new SimpleValue(costCenter));
	}

	public String getOrganization() {
		return getStringValue(ENTERPRISE_URN, ORGANIZATION);
	}

	public void setOrganization(String organization) {
		setValue(ENTERPRISE_URN, ORGANIZATION, new SimpleValue(organization));
	}

	public String getDivision() {
		return getStringValue(ENTERPRISE_URN, DIVISION);
	}

	public void setDivision(String division) {
		setValue(ENTERPRISE_URN, DIVISION, new SimpleValue(division));
	}

	public String getDepartment() {
		return getStringValue(ENTERPRISE_URN, DEPARTMENT);
	}

	public void setDepartment(String department) {
		setValue(ENTERPRISE_URN, DEPARTMENT, new SimpleValue(department));
	}

	/**
	 * Cast as in getName. A non-Manager complex value stored under the enterprise "manager" key
	 * throws ClassCastException here.
	 */
	public Manager getManager() {
		return (Manager) getComplexValue(ENTERPRISE_URN, MANAGER);
	}

	/**
	 * Stores the Manager object itself under the enterprise schema, so its value, $ref and
	 * displayName travel with it as one complex value.
	 */
	public void setManager(Manager manager) {
		setValue(ENTERPRISE_URN, MANAGER, manager);
	}

}
