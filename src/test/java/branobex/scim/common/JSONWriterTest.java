/*
 * Checks the JSON that JSONWriter builds from a UserResource. It covers which values are left out,
 * how extension attributes nest under their schema URN, and how schemas and dates are written. It
 * also checks that toBytes gives the UTF-8 bytes of toString. A second test shows how naming a
 * resource type decides which schema's attributes sit at the root.
 */
package branobex.scim.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import branobex.scim.example.ExampleContext;

class JSONWriterTest {

    private final ExampleContext context = new ExampleContext();
    private final JSONWriter writer = new JSONWriter(context);
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * The values are collected into a set, so the check ignores the order of the schemas array.
     */
    private static Set<String> schemas(JsonNode json) {
        Set<String> result = new HashSet<String>();
        json.path("schemas").forEach(s -> result.add(s.asText()));
        return result;
    }

    @Test
    void writesUserWithEnterpriseExtensionAndMeta() throws Exception {
        UserResource user = new UserResource("2819c223");
        user.setUserName("zmuller");
        // An empty string and an empty list are set here, and neither appears in the output.
        user.setNickName("");
        user.setEmails(new ArrayList<MultiValueAttribute>());
        UserResource.Name name = new UserResource.Name();
        // Non-ASCII letters make the byte comparison at the end test the UTF-8 encoding.
        name.setGivenName("Zoë Müller");
        user.setName(name);
        // department belongs to the enterprise extension, so it is written under that URN and not
        // at the root.
        user.setDepartment("Tours");
        UserResource.Manager manager = new UserResource.Manager();
        manager.setRef(Reference.createResourceTypeReference(context.getResourceType("User"), "26118915"));
        user.setManager(manager);
        Metadata meta = new Metadata();
        meta.setResourceType("User");
        Date created = SCIMTypeConverter.convertToDate("2010-01-23T04:56:22Z");
        meta.setCreated(created);
        user.setMeta(UserResource.URN, meta);

        String text = writer.toString(user);
        JsonNode json = mapper.readTree(text);
        assertEquals("zmuller", json.path("userName").asText());
        assertEquals("2819c223", json.path("id").asText());
        assertEquals("Zoë Müller", json.path("name").path("givenName").asText());
        assertFalse(json.has("nickName") || json.has("emails") || json.has("department"));
        JsonNode enterprise = json.path(UserResource.ENTERPRISE_URN);
        assertEquals("Tours", enterprise.path("department").asText());
        assertEquals("User/26118915", enterprise.path("manager").path("$ref").asText());
        // schemas lists both URNs because the user holds values in both.
        assertEquals(Set.of(UserResource.URN, UserResource.ENTERPRISE_URN), schemas(json));
        JsonNode createdJSON = json.path("meta").path("created");
        // created is written as text that parses back to the same instant.
        assertTrue(createdJSON.isTextual());
        assertEquals(created, SCIMTypeConverter.convertToDate(createdJSON.asText()));

        assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), writer.toBytes(user));
    }

    @Test
    void rootSchemaComesFromTheNamedResourceTypeElseEveryBlockIsNested() throws Exception {
        UserResource user = new UserResource("1");
        user.setUserName("bjensen");

        // With User named, the attributes of the User schema sit at the root.
        JsonNode named = mapper.readTree(writer.toString(user, "User"));
        assertEquals("bjensen", named.path("userName").asText());

        // With no type named, even the core attributes go into a block keyed by their URN, and
        // schemas still lists that URN.
        JsonNode unnamed = mapper.readTree(writer.toString(user));
        assertFalse(unnamed.has("userName"));
        assertEquals("bjensen", unnamed.path(UserResource.URN).path("userName").asText());
        assertEquals(Set.of(UserResource.URN), schemas(unnamed));
    }
}
