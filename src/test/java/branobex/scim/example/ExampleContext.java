/*
 * Extends the base context by overriding its two init steps, each of which calls super first so
 * the base entries exist before more are added. It registers User, with an optional enterprise
 * extension, and Group. It adds the shared id and externalId attributes to exactly those two
 * schemas.
 */
package branobex.scim.example;

import java.util.Arrays;
import java.util.Map;

import branobex.scim.common.AbstractSCIMContext;
import branobex.scim.common.GroupResource;
import branobex.scim.common.ResourceType;
import branobex.scim.common.SCIMException;
import branobex.scim.common.Schema;
import branobex.scim.common.UserResource;

/**
 * The context a caller writes: the User and Group resource types beside the fixed ones, and the
 * common id and externalId attributes on their schemas.
 */
public class ExampleContext extends AbstractSCIMContext {

    @Override
    protected void initResourceTypeMap() throws SCIMException {
        // super runs first, so the fixed types take the first places in the map's iteration order.
        super.initResourceTypeMap();
        Map<String, ResourceType> map = getResourceTypeMap();

        ResourceType user = new ResourceType(ResourceType.RESOURCE_TYPE_USER);
        user.setName(ResourceType.RESOURCE_TYPE_USER);
        user.setSchema(UserResource.URN);
        user.setEndpoint("/Users");
        ResourceType.SchemaExtension enterprise = new ResourceType.SchemaExtension();
        enterprise.setSchema(UserResource.ENTERPRISE_URN);
        enterprise.setRequired(false);
        user.addSchemaExtension(enterprise);
        // Each type is keyed by its name, the same constant it was constructed with.
        map.put(user.getName(), user);

        ResourceType group = new ResourceType(ResourceType.RESOURCE_TYPE_GROUP);
        group.setName(ResourceType.RESOURCE_TYPE_GROUP);
        group.setSchema(GroupResource.URN);
        group.setEndpoint("/Groups");
        map.put(group.getName(), group);
    }

    @Override
    protected void initSchemaMap() throws Exception {
        // super loads the bundled schemas, which must be present before they are looked up below.
        // The enterprise schema is not passed on, so it gets no id.
        super.initSchemaMap();
        Map<String, Schema> map = getSchemaMap();
        appendCommonAttributes(Arrays.asList(map.get(UserResource.URN), map.get(GroupResource.URN)));
    }
}
