package branobex.scim.common;

import java.util.List;

/**
 * Represents the SCIM Group object as described in the spec.
 *
 */
public class GroupResource extends Resource {
	
	protected static final String DISPLAY_NAME = "displayName";
	protected static final String MEMBERS = "members";
	public static final String URN = "urn:ietf:params:scim:schemas:core:2.0:Group";
	
	/**
	 * Returns a list of multi-valued scim attributes that
	 * represent members in this group
	 * 
	 * @return the list
	 */
	public List<MultiValueAttribute> getMembers() { return this.getList(GroupResource.URN, MEMBERS); }
	
	/**
	 * Sets the list of members.
	 * 
	 * @param members
	 */
	public void setMembers(List<MultiValueAttribute> members) { 
		// The list is wrapped in a MultiValue under the Group URN. getMembers reads the same key
		// back as a list.
		this.setValue(GroupResource.URN, MEMBERS, new MultiValue<MultiValueAttribute>(members)); 
	}
}
