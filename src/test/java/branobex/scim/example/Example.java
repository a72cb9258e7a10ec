package branobex.scim.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import branobex.scim.common.GroupResource;
import branobex.scim.common.JSONReader;
import branobex.scim.common.JSONWriter;
import branobex.scim.common.ListResponse;
import branobex.scim.common.SCIMException;
import branobex.scim.common.SCIMObject;
import branobex.scim.common.UserResource;

/**
 * Reads the SCIM JSON file named by the first argument into a user, a group or a list of users,
 * as its schemas say, and prints it written back; a SCIMException prints its error response.
 */
public class Example {

    /** A list response of users, read into by its type argument. */
    public static class UserList extends ListResponse<UserResource> {
    }

    public static void main(String[] args) throws Exception {
        // args[0] must be given; with no argument this throws ArrayIndexOutOfBoundsException.
        String json = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        // The object stays a user unless a schema URN below matches.
        SCIMObject obj = new UserResource();
        // Every schema is checked, so if several match, the last one wins.
        for (JsonNode schema : new ObjectMapper().readTree(json).path("schemas")) {
            if (GroupResource.URN.equals(schema.asText()))
                obj = new GroupResource();
            else if (ListResponse.URN.equals(schema.asText()))
                obj = new UserList();
        }

        ExampleContext context = new ExampleContext();
        JSONWriter writer = new JSONWriter(context);
        try {
            // UserList fixes the type argument, so list items are read as users.
            new JSONReader(context).fromString(json, obj);
            System.out.println(writer.toString(obj));
        } catch (SCIMException e) {
            // On failure, the error response is printed as JSON in place of the object.
            System.out.println(writer.toString(e.getErrorResponse()));
        }
    }
}
