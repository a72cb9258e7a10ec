package branobex.scim.common;

import branobex.scim.common.SchemaAttribute.ReferenceType;

/**
 * @description Class to handle reference to another complex attribute within the SCIM resource
 *
 *
 */
public class Reference extends SCIMValue {
	private ReferenceType referenceType;
	private String identifier; //this maybe an URI, External or a valid SCIM resource identifier
	
	
	/*
	 * Protected constructor to prevent objects to be created directly
	 */
	protected Reference() {
		// no implementation
	}
	
	/**
	 * method to create an external reference instance
	 * @param url
	 * @return 
	 */
	public static Reference createExternalReference(String url) {		
		// Validation runs before any field is assigned, so an invalid argument never produces a
		// half-built reference.
		Reference ref = new Reference();		
		ref.validate(url);
		
		ref.referenceType = ReferenceType.EXTERNAL;
		ref.identifier = url;
		
		return ref;
	}

	public static Reference createURIReference(String uri) {		
		Reference ref = new Reference();		
		ref.validate(uri);

		ref.referenceType = ReferenceType.URI;
		ref.identifier = uri;
		
		return ref;
	}

	public static Reference createResourceTypeReference(ResourceType type, String id) {
		Reference ref = new Reference();		
		// type is dereferenced here for its name, so a null type fails at this point.
		ref.validate(type, type.getName(), id);
		
		ref.referenceType = new ReferenceType(type.getName());
		ref.identifier = id;
		
		return ref;
	}
	
	/*
	 * Method returns the value of the reference type
	 * Value contains appropriate URI (external, URI or resource type) and its identifier, which can be identified using a forward slash
	 */
	@Override
	public Object getValue() {
		String value = identifier;

		// Only resource type references are prefixed. For example, type "User" with id "123"
		// yields "User/123", while URI and external references return the identifier unchanged.
		if (referenceType != null && !ReferenceType.URI.equals(referenceType) && !ReferenceType.EXTERNAL.equals(referenceType)) {
			value = referenceType.toString() + "/" + identifier;
		}
		
		return value;
	}
	
}
