/*
 * Checks JSONReader against an ExampleContext. It reads a sample user file into new and given
 * objects, and uses a caller subclass whose annotated getter picks the class of name. It writes a
 * group and a list response with JSONWriter and reads them back. It checks that an error body
 * turns into a thrown SCIMException, and covers duplicate schemas, empty arrays, bad values and a
 * missing meta.resourceType. A read target can be a class, a parameterized type or an existing
 * instance to fill.
 */
package branobex.scim.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import branobex.scim.example.Example;
import branobex.scim.example.ExampleContext;

class JSONReaderTest {

    private static final String USER_FILE = "src/test/java/branobex/scim/example/user.json";

    private final ExampleContext context = new ExampleContext();
    private final JSONReader reader = new JSONReader(context);
    private final JSONWriter writer = new JSONWriter(context);
    private final ObjectMapper mapper = new ObjectMapper();

    /** A caller's name class, chosen for "name" by the annotation rather than by getName. */
    public static class FullName extends UserResource.Name {
    }

    /**
     * Employee adds no state. The annotation on getFullName binds it to the core name attribute,
     * and the reader creates its return type, FullName. So the cast in the getter holds for
     * objects the reader builds.
     */
    public static class Employee extends UserResource {
        @SCIMSerialize(attribute = UserResource.URN + ":name")
        public FullName getFullName() {
            return (FullName) getName();
        }
    }

    /**
     * A resource body without meta.resourceType is rejected on read, as bodyRules shows, so every
     * resource built here for writing gets one.
     */
    private static Metadata meta(String resourceType) {
        Metadata meta = new Metadata();
        meta.setResourceType(resourceType);
        return meta;
    }

    /**
     * Covers core, enterprise and metadata values from user.json so that each way of reading the
     * file is checked alike. getSchemas lists the core URN, then the extension URN.
     */
    private static void assertReadUser(UserResource user) {
        assertEquals("2819c223", user.getId());
        assertEquals("bjensen", user.getStringValue(UserResource.URN, "externalId"));
        assertEquals("Barbara", user.getName().getGivenName());
        assertEquals("Hollywood", user.getAddresses().get(0).getLocality());
        assertTrue(user.getEmails().get(0).isPrimary());
        assertTrue(user.isActive());
        assertEquals("701984", user.getEmployeeNumber());
        assertEquals("John Smith", user.getManager().getDisplayName());
        assertEquals(SCIMTypeConverter.convertToDate("2010-01-23T04:56:22Z"), user.getMeta().getCreated());
        assertEquals(List.of(UserResource.URN, UserResource.ENTERPRISE_URN), user.getSchemas(UserResource.URN));
    }

    @Test
    void readsUserIntoNewInstanceAndIntoGivenObject() throws Exception {
        try (InputStream in = new FileInputStream(USER_FILE)) {
            // Even with a null resource type name the file is read fully.
            UserResource user = reader.fromInputStream(in, UserResource.class, null);
            assertReadUser(user);
        }
        UserResource given = new UserResource();
        // This overload fills the given object instead of creating a new one.
        reader.fromString(Files.readString(Path.of(USER_FILE)), given);
        assertReadUser(given);
        // Read twice, the metadata holds the same values, absent version and lastModified included.
        UserResource again = reader.fromString(Files.readString(Path.of(USER_FILE)), UserResource.class);
        // Equal metadata must also hash the same, including the fields absent from the file.
        assertEquals(given.getMeta(), again.getMeta());
        assertEquals(given.getMeta().hashCode(), again.getMeta().hashCode());
    }

    @Test
    void annotatedGetterChoosesTheClassOfAComplexAttribute() throws Exception {
        Employee employee = reader.fromString(Files.readString(Path.of(USER_FILE)), Employee.class);
        assertInstanceOf(FullName.class, employee.getName());
        assertEquals("Jensen", employee.getFullName().getFamilyName());
    }

    @Test
    void groupMembersAndReferencesAreWrittenAndRead() throws Exception {
        GroupResource group = new GroupResource();
        group.setId(GroupResource.URN, "e9e30dba");
        MultiValueAttribute member = new MultiValueAttribute();
        member.setValueAttribute("2819c223");
        // The reference joins the type's name and the id, so the written $ref is User/2819c223.
        member.setRef(Reference.createResourceTypeReference(context.getResourceType("User"), "2819c223"));
        group.setMembers(List.of(member));
        group.setMeta(GroupResource.URN, meta("Group"));

        String json = writer.toString(group);
        assertEquals("User/2819c223", mapper.readTree(json).path("members").path(0).path("$ref").asText());

        GroupResource read = reader.fromString(json, GroupResource.class);
        assertEquals("e9e30dba", read.getId());
        assertEquals("2819c223", read.getMembers().get(0).getValueAttribute());
        // On read, the $ref is reached as a string by its attribute name.
        assertEquals("User/2819c223", read.getMembers().get(0).getStringValue("$ref"));
    }

    @Test
    void listResponseIsWrittenWithResourcesAndReadBySubclassOrParameterizedType() throws Exception {
        ListResponse<UserResource> list = new ListResponse<UserResource>();
        // totalResults, startIndex and itemsPerPage are set by hand and must come back unchanged
        // from both reads below.
        list.setTotalResults(2);
        list.setStartIndex(1);
        list.setItemsPerPage(2);
        for (String id : new String[] { "1", "2" }) {
            UserResource user = new UserResource(id);
            user.setUserName("user" + id);
            user.setMeta(UserResource.URN, meta("User"));
            list.addResource(user);
        }

        String json = writer.toString(list);
        JsonNode node = mapper.readTree(json);
        assertEquals(2, node.path("totalResults").asInt());
        // Resources is the JSON key for the list, and each user is written as an object in it.
        assertEquals("user2", node.path("Resources").path(1).path("userName").asText());

        Example.UserList subclass = new Example.UserList();
        reader.fromString(json, subclass);
        // The generic superclass of UserList is ListResponse<UserResource>. From its type argument
        // the reader knows to build each resource as a UserResource.
        ListResponse<UserResource> byType = reader.fromString(json, Example.UserList.class.getGenericSuperclass());
        // Filling a subclass instance and reading by type must agree value for value.
        for (ListResponse<UserResource> read : List.of(subclass, byType)) {
            assertEquals(2, read.getTotalResults());
            assertEquals(1, read.getStartIndex());
            assertEquals(2, read.getItemsPerPage());
            assertEquals("2", read.getResources().get(1).getId());
            assertEquals("user2", read.getResources().get(1).getUserName());
        }
    }

    @Test
    void errorResponseIsWrittenAndAnErrorBodyIsThrown() throws Exception {
        // Status 409 and uniqueness become the status and scimType of the error response.
        SCIMException error = new SCIMException("userName taken", 409, ErrorResponse.ScimType.UNIQUENESS);
        String json = writer.toString(error.getErrorResponse());
        JsonNode node = mapper.readTree(json);
        assertEquals(ErrorResponse.URN, node.path("schemas").path(0).asText());
        // The status is written as the text 409, not as a JSON number.
        assertEquals("409", node.path("status").asText());
        assertEquals("uniqueness", node.path("scimType").asText());
        assertEquals("userName taken", node.path("detail").asText());

        // Reading an ErrorResponse body throws instead of returning a value, and the status,
        // scimType and detail are recovered from the JSON.
        SCIMException read = assertThrows(SCIMException.class, () -> reader.fromString(json, ErrorResponse.class));
        assertEquals(409, read.getStatus());
        assertEquals(ErrorResponse.ScimType.UNIQUENESS, read.getScimType());
        assertEquals("userName taken", read.getErrorResponse().getDetail());
    }

    @Test
    void attributeRules() throws Exception {
        UserResource user = new UserResource();
        // The core URN is given twice and emails is an empty array. The schemas come back with one
        // entry, and no emails entry is kept.
        reader.fromString("{\"schemas\":[\"" + UserResource.URN + "\",\"" + UserResource.URN + "\"],"
                + "\"emails\":[],\"meta\":{\"resourceType\":\"User\"}}", user);
        assertNull(user.get(UserResource.URN).get("emails"));
        assertEquals(List.of(UserResource.URN), user.getSchemas(UserResource.URN));

        // active is a boolean attribute, so the text maybe fails coercion and surfaces as a 400
        // with invalidValue.
        SCIMException bad = assertThrows(SCIMException.class, () -> reader.fromString(
                "{\"active\":\"maybe\",\"meta\":{\"resourceType\":\"User\"}}", UserResource.class));
        assertEquals(400, bad.getStatus());
        assertEquals(ErrorResponse.ScimType.INVALID_VALUE, bad.getScimType());
    }

    @Test
    void bodyRules() throws Exception {
        // With no meta block the resource type can't be told, so the read throws and the detail
        // names meta.resourceType.
        SCIMException noType = assertThrows(SCIMException.class,
                () -> reader.fromString("{\"userName\":\"bjensen\"}", new UserResource()));
        assertTrue(noType.getErrorResponse().getDetail().contains("meta.resourceType"));

        Example.UserList list = new Example.UserList();
        // A list body with totalResults 5 but no Resources reads back with zero results and an
        // empty resource list.
        reader.fromString("{\"schemas\":[\"" + ListResponse.URN + "\"],\"totalResults\":5}", list);
        assertEquals(0, list.getTotalResults());
        assertTrue(list.getResources().isEmpty());
    }
}
