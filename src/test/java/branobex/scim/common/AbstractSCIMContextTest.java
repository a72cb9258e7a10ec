/*
 * Checks an ExampleContext: its resource type and schema maps, and round trips in which JSONWriter
 * turns a configuration object, resource type or schema into JSON text and JSONReader reads it
 * back into a new object. Reader and writer share one context, so the same schemas drive both
 * writing and reading. Schema attributes are also built directly from JSON trees through
 * convertToSchemaAttribute and then written and read as part of a schema.
 */
package branobex.scim.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import branobex.scim.example.ExampleContext;

class AbstractSCIMContextTest {

    private final ExampleContext context = new ExampleContext();
    private final JSONReader reader = new JSONReader(context);
    private final JSONWriter writer = new JSONWriter(context);
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void fixedResourceTypesAndBundledSchemas() throws Exception {
        // The keys come back in insertion order. The three fixed types registered by the base
        // context come first, then User and Group, which ExampleContext adds after calling super.
        assertEquals(List.of("Schema", "ServiceProviderConfig", "ResourceType", "User", "Group"),
                new ArrayList<String>(context.getResourceTypeMap().keySet()));
        assertEquals("/Schemas", context.getResourceType("Schema").getEndpoint());
        assertEquals("/ServiceProviderConfig", context.getResourceType("ServiceProviderConfig").getEndpoint());
        assertEquals("/ResourceTypes", context.getResourceType("ResourceType").getEndpoint());
        assertEquals(ServiceProviderConfig.URN, context.getResourceType("ServiceProviderConfig").getSchema());

        assertEquals("EnterpriseUser", context.getSchema(UserResource.ENTERPRISE_URN).getName());
        assertEquals("Service Provider Configuration", context.getSchema(ServiceProviderConfig.URN).getName());
        // Each of these four schemas must be found under its own URN, so a schema's id equals the
        // key it is stored under.
        for (String urn : List.of(UserResource.URN, GroupResource.URN, ResourceType.URN, Schema.URN)) {
            assertEquals(urn, context.getSchema(urn).getId());
        }
        SchemaAttribute members = context.getSchema(GroupResource.URN).getAttribute("members");
        assertTrue(members.isMultiValued());
        // Sub-attribute 1 of members is its reference. Freshly built ReferenceType objects equal
        // the bundled ones, so equality goes by the type name they hold.
        assertEquals(List.of(new SchemaAttribute.ReferenceType("User"), new SchemaAttribute.ReferenceType("Group")),
                members.getSubAttributes().get(1).getReferenceTypes());

        Schema user = context.getSchema(UserResource.URN);
        assertEquals(SchemaAttribute.Mutability.readOnly, user.getAttribute("id").getMutability());
        assertEquals(SchemaAttribute.Returned.ALWAYS, user.getAttribute("id").getReturned());
        assertFalse(user.getAttribute("externalId").isRequired());
        // The enterprise extension has no id because ExampleContext appends the common id and
        // externalId attributes only to the User and Group schemas.
        assertNull(context.getSchema(UserResource.ENTERPRISE_URN).getAttribute("id"));
    }

    @Test
    void serviceProviderConfigRoundTrip() throws Exception {
        ServiceProviderConfig config = new ServiceProviderConfig();
        config.setDocumentationUri("https://example.com/help");
        config.setPatchSupported(true);
        config.setSortSupported(false);
        // The values 1000 and 1048576 come back through getMaxOperations and getMaxPayloadSize
        // after the read, and 200 comes back as the filter's getMaxResults.
        config.setBulk(true, 1000, 1048576);
        config.setFilter(true, 200);
        ServiceProviderConfig.AuthenticationScheme scheme = new ServiceProviderConfig.AuthenticationScheme();
        scheme.setName("OAuth Bearer Token");
        scheme.setType("oauthbearertoken");
        config.addAuthenticationScheme(scheme);

        ServiceProviderConfig read = reader.fromString(writer.toString(config), ServiceProviderConfig.class,
                "ServiceProviderConfig");
        assertEquals("https://example.com/help", read.getDocumentationUri());
        assertTrue(read.isPatchSupported());
        assertFalse(read.isSortSupported());
        assertEquals(1000, read.getBulk().getMaxOperations());
        assertEquals(1048576, read.getBulk().getMaxPayloadSize());
        assertEquals(200, read.getFilter().getMaxResults());
        assertEquals("oauthbearertoken", read.getAuthenticationSchemes().get(0).getType());
    }

    @Test
    void resourceTypeRoundTrip() throws Exception {
        // Reading the User type back must keep its enterprise extension, including that
        // extension's required flag of false.
        ResourceType read = reader.fromString(writer.toString(context.getResourceType("User")), ResourceType.class,
                "ResourceType");
        assertEquals("User", read.getId());
        assertEquals("/Users", read.getEndpoint());
        assertEquals(UserResource.URN, read.getSchema());
        assertEquals(UserResource.ENTERPRISE_URN, read.getSchemaExtensions().get(0).getSchema());
        assertFalse(read.getSchemaExtensions().get(0).isRequired());
    }

    @Test
    void schemaRoundTripKeepsCanonicalValuesAndReferenceTypes() throws Exception {
        // canonicalValues is given as work, home, work. After conversion it is home, work, so the
        // duplicate is dropped and the given order is not kept.
        SchemaAttribute badges = context.convertToSchemaAttribute(mapper.readTree(
                "{\"name\":\"badges\",\"type\":\"complex\",\"multiValued\":true,\"subAttributes\":["
                        + "{\"name\":\"type\",\"type\":\"string\",\"canonicalValues\":[\"work\",\"home\",\"work\"]},"
                        + "{\"name\":\"$ref\",\"type\":\"reference\",\"referenceTypes\":[\"User\"]}]}"));
        assertEquals(List.of("home", "work"), badges.getSubAttributes().get(0).getCanonicalValues());
        Schema schema = new Schema("urn:example:Badge");
        schema.setName("Badge");
        schema.addAttribute(badges);

        String json = writer.toString(schema);
        // Attributes are written as a JSON array, so index 0 is badges and its first sub-attribute
        // holds the canonical values.
        JsonNode written = mapper.readTree(json).path("attributes").path(0);
        assertEquals("[\"home\",\"work\"]", written.path("subAttributes").path(0).path("canonicalValues").toString());

        Schema read = reader.fromString(json, Schema.class, "Schema");
        assertEquals("Badge", read.getName());
        SchemaAttribute readBadges = read.getAttribute("badges");
        assertEquals(SchemaAttribute.Type.COMPLEX, readBadges.getType());
        assertTrue(readBadges.isMultiValued());
        // The JSON gave no mutability, yet readWrite comes back as the value of an attribute that
        // has none set.
        assertEquals(SchemaAttribute.Mutability.readWrite, readBadges.getMutability());
        assertEquals(List.of("home", "work"), readBadges.getSubAttributes().get(0).getCanonicalValues());
        assertEquals(List.of(new SchemaAttribute.ReferenceType("User")),
                readBadges.getSubAttributes().get(1).getReferenceTypes());

        SchemaAttribute ref = readBadges.getSubAttributes().get(1);
        // The list is replaced with an empty one before adding. The result holds only Group, so
        // addReferenceType appends to the list now held, not to the one that was read.
        ref.setReferenceTypes(new ArrayList<SchemaAttribute.ReferenceType>());
        ref.addReferenceType(new SchemaAttribute.ReferenceType("Group"));
        assertEquals(List.of(new SchemaAttribute.ReferenceType("Group")), ref.getReferenceTypes());
    }
}
