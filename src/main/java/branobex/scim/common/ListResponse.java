/*
 * Holds one page of a list result. The three paging counters are stored as simple values in this
 * object's own complex under URN. The resources themselves are kept in a separate field, which is
 * created lazily, rather than in the URI map. JSONWriter reads that field through getResources and
 * writes it under RESOURCES.
 */
package branobex.scim.common;

import java.util.ArrayList;
import java.util.List;

/**
 * @description  POJO class to represent the List Response JSON object
*/

public class ListResponse<T extends Resource> extends SCIMObject {


    protected static final String ITEMS_PER_PAGE = "itemsPerPage";
    protected static final String START_INDEX = "startIndex";
    protected static final String TOTAL_RESULTS = "totalResults";
    /**
     * JSON key under which JSONWriter writes the resource array; nothing is stored under this name
     * in the URI map.
     */
    protected static final String RESOURCES = "Resources";
    

    private List<T> resources;
    public static final String URN = "urn:ietf:params:scim:api:messages:2.0:ListResponse";    

    /**
     * to add resources to list response
     * @param resource
     */
    public void addResource(T resource) {
    	// Creating the list here lets the first add succeed without any setter having been called.
    	init();
        // A null resource is dropped silently rather than stored.
        if (resource != null) {
            resources.add(resource);
        }
    }

    public List<T> getResources() {
    	// Never returns null, and it returns the field itself, so changes a caller makes to the
    	// returned list change this response.
    	init();
		return resources;
	}     
    
 
    public int getTotalResults() {
        // Returns 0 when nothing has been stored under URN yet, because SCIMObject.getIntValue
        // falls back to 0 when the URI has no complex.
        return getIntValue(URN, TOTAL_RESULTS);
    }
    public void setTotalResults(int totalResults) {
        setValue(URN, TOTAL_RESULTS, new SimpleValue(totalResults));
    }
    public int getStartIndex() {
        return getIntValue(URN, START_INDEX);
    }
    public void setStartIndex(int startIndex) {
        setValue(URN, START_INDEX, new SimpleValue(startIndex));
    }
    public int getItemsPerPage() {
        return getIntValue(URN, ITEMS_PER_PAGE);
    }
    public void setItemsPerPage(int itemsPerPage) {
        setValue(URN, ITEMS_PER_PAGE, new SimpleValue(itemsPerPage));
    }
    
    private void init() {
    	if (resources == null) {
    		resources = new ArrayList();
    	}
    }

}
