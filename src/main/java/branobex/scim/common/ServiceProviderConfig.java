/*
 * Holds a server's capability document, with every field stored under the ServiceProviderConfig
 * URN through SCIMObject's keyed storage. Patch, bulk, filter, changePassword, sort and etag are
 * each a complex value with a supported flag, and bulk and filter add numeric limits. Each setter
 * replaces the whole feature object, and each getter casts the stored complex value back to its
 * nested class. The isXSupported helpers give false when a feature is absent. Authentication
 * schemes form a list of AuthenticationScheme complex values.
 */
package branobex.scim.common;

import java.util.ArrayList;
import java.util.List;

public class ServiceProviderConfig extends SCIMObject {

    protected static final String BULK = "bulk";

    protected static final String FILTER = "filter";

    protected static final String ETAG = "etag";

    protected static final String SORT = "sort";

    protected static final String CHANGE_PASSWORD = "changePassword";

    protected static final String PATCH = "patch";

    protected static final String DOCUMENTATION_URI = "documentationUri";

    protected static final String AUTHENTICATION_SCHEMES = "authenticationSchemes";

    public static final String URN = "urn:ietf:params:scim:schemas:core:2.0:ServiceProviderConfig";

    /**
     * Shared base holding the supported flag; Filter and Bulk extend it, so the casts in the
     * getters hold for values written by this class's setters.
     */
    protected static class SupportedAttribute extends ComplexValue {
        protected static final String SUPPORTED = "supported";

        public SupportedAttribute() {
            super();
        }

        public SupportedAttribute(boolean supported) {
            // Only this constructor writes the flag; the no-argument constructor leaves the
            // supported key unset.
            setValue(SUPPORTED, new SimpleValue(supported));
        }

        public boolean isSupported() {
            return getBooleanValue(SUPPORTED);
        }
    }

    public static class Filter extends SupportedAttribute {
        protected static final String MAX_RESULTS = "maxResults";

        public Filter() {
            super();
        }

        /**
         * Stores the flag first, then maxResults as an integer that getMaxResults reads back.
         */
        public Filter(boolean supported, int maxResults) {
            super(supported);
            setValue(MAX_RESULTS, new SimpleValue(maxResults));
        }

        public int getMaxResults() {
            return getIntValue(MAX_RESULTS);
        }
    }

    public static class Bulk extends SupportedAttribute {
        protected static final String MAX_PAYLOAD_SIZE = "maxPayloadSize";

        protected static final String MAX_OPERATIONS = "maxOperations";

        public Bulk() {
            super();
        }

        /**
         * Operations come before payload size here and in setBulk, so Bulk(true, 1000, 1048576)
         * stores maxOperations 1000 and maxPayloadSize 1048576.
         */
        public Bulk(boolean supported, int maxOperations, int maxPayloadSize) {
            super(supported);
            setValue(MAX_OPERATIONS, new SimpleValue(maxOperations));
            setValue(MAX_PAYLOAD_SIZE, new SimpleValue(maxPayloadSize));
        }

        public int getMaxOperations() {
            return getIntValue(MAX_OPERATIONS);
        }

        public int getMaxPayloadSize() {
            return getIntValue(MAX_PAYLOAD_SIZE);
        }
    }

    /**
     * Holds one authentication method as five string entries; it does not extend
     * SupportedAttribute, so it has no supported flag.
     */
    public static class AuthenticationScheme extends ComplexValue {

        protected static final String NAME = "name";

        protected static final String DESCRIPTION = "description";

        protected static final String SPEC_URI = "specUri";

        protected static final String DOCUMENTATION_URI = "documentationUri";

        protected static final String TYPE = "type";

        public String getName() {
            return getStringValue(NAME);
        }

        public void setName(String name) {
            setValue(NAME, new SimpleValue(name));
        }

        public String getDescription() {
            return getStringValue(DESCRIPTION);
        }

        public void setDescription(String description) {
            setValue(DESCRIPTION, new SimpleValue(description));
        }

        public String getSpecUri() {
            return getStringValue(SPEC_URI);
        }

        public void setSpecUri(String specUri) {
            setValue(SPEC_URI, new SimpleValue(specUri));
        }

        public String getDocumentationUri() {
            return getStringValue(DOCUMENTATION_URI);
        }

        public void setDocumentationUri(String documentationUri) {
            setValue(DOCUMENTATION_URI, new SimpleValue(documentationUri));
        }

        public String getType() {
            return getStringValue(TYPE);
        }

        public void setType(String type) {
            setValue(TYPE, new SimpleValue(type));
        }
    }

    public String getDocumentationUri() {
        // This is the config-level documentationUri under the URN, separate from the entry of the
        // same key inside each AuthenticationScheme.
        return getStringValue(URN, DOCUMENTATION_URI);
    }

    public void setDocumentationUri(String documentationUri) {
        setValue(URN, DOCUMENTATION_URI, new SimpleValue(documentationUri));
    }

    public SupportedAttribute getPatch() {
        // The cast succeeds for values stored by setPatchSupported; a complex value of another
        // class under this key would throw ClassCastException.
        return (SupportedAttribute) getComplexValue(URN, PATCH);
    }

    public boolean isPatchSupported() {
        // Returns false when no patch entry is stored, and otherwise returns the stored flag.
        return (getPatch() != null) ? getPatch().isSupported() : false;
    }

    public void setPatchSupported(boolean patch) {
        setValue(URN, PATCH, new SupportedAttribute(patch));
    }

    public Bulk getBulk() {
        // setBulk stores a Bulk, so the cast holds for values set through this class.
        return (Bulk) getComplexValue(URN, BULK);
    }

    public void setBulk(boolean supported, int maxOperations, int maxPayloadSize) {
        setValue(URN, BULK, new Bulk(supported, maxOperations, maxPayloadSize));
    }

    public Filter getFilter() {
        // setFilter stores a Filter, so the cast holds for values set through this class.
        return (Filter) getComplexValue(URN, FILTER);
    }

    public void setFilter(boolean supported, int maxResults) {
        setValue(URN, FILTER, new Filter(supported, maxResults));
    }

    public SupportedAttribute getChangePassword() {
        return (SupportedAttribute) getComplexValue(URN, CHANGE_PASSWORD);
    }

    public boolean isChangePasswordSupported() {
        return (getChangePassword() != null) ? getChangePassword().isSupported() : false;
    }

    public void setChangePasswordSupported(boolean changePassword) {
        setValue(URN, CHANGE_PASSWORD, new SupportedAttribute(changePassword));
    }

    public SupportedAttribute getSort() {
        return (SupportedAttribute) getComplexValue(URN, SORT);
    }

    public boolean isSortSupported() {
        return (getSort() != null) ? getSort().isSupported() : false;
    }

    public void setSortSupported(boolean sort) {
        setValue(URN, SORT, new SupportedAttribute(sort));
    }

    public SupportedAttribute getEtag() {
        return (SupportedAttribute) getComplexValue(URN, ETAG);
    }

    public boolean isEtagSupported() {
        return (getEtag() != null) ? getEtag().isSupported() : false;
    }

    public void setEtagSupported(boolean etag) {
        setValue(URN, ETAG, new SupportedAttribute(etag));
    }

    public List<AuthenticationScheme> getAuthenticationSchemes() {
        List<AuthenticationScheme> schemes = getList(URN, AUTHENTICATION_SCHEMES);
        // Never returns null; when no list is stored, the fresh empty list is not saved, so adding
        // to it leaves the config unchanged, and addAuthenticationScheme must be used instead.
        return (schemes != null) ? schemes : new ArrayList<AuthenticationScheme>();
    }

    public void setAuthenticationSchemes(List<AuthenticationScheme> authSchemes) {
        setValue(URN, AUTHENTICATION_SCHEMES, new MultiValue<AuthenticationScheme>(authSchemes));
    }

    public void addAuthenticationScheme(AuthenticationScheme authScheme) {
        addValue(URN, AUTHENTICATION_SCHEMES, authScheme);
    }

    @Override
    public Metadata getMeta() {
        // Reads metadata under this document's URN, the same namespace setMeta writes to.
        return getMeta(URN);
    }

    public void setMeta(Metadata meta) {
        setMeta(URN, meta);
    }

}
