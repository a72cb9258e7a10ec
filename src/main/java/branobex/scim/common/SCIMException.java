package branobex.scim.common;

import branobex.scim.common.ErrorResponse.ScimType;

/**
 * @description  Exception class to wrap around any checked exceptions encountered during generation or parsing of SCIM messages. 
*/

public class SCIMException extends Exception {
    
    private ErrorResponse errorResponse = new ErrorResponse();
    
    /**
     * Constructors
     */
    
    public SCIMException(String message) {
        // With no explicit status, the error response defaults to 500.
        super(message);
        setErrorResponse(message, 500, null);
    }
    
    public SCIMException(String message, int status) {
        super(message);
        setErrorResponse(message, status, null);
    }
    
    public SCIMException(String message, int status, ScimType scimType) {
        super(message);
        setErrorResponse(message, status, scimType);
    }
    
    public SCIMException(Throwable cause) {
        super(cause);
        // The detail field comes from the cause's message, which may be null. A null cause throws
        // immediately.
        setErrorResponse(cause.getMessage(), 500, null);
    }    
    
    public SCIMException(Throwable cause, int status, ScimType scimType) {
        super(cause);
        setErrorResponse(cause.getMessage(), status, scimType);
    }

    /**
     * Accessors to get status scim type from Error response
     */
    
    public int getStatus() {
        return errorResponse.getStatus();
    }
    
    public ScimType getScimType() {
        return errorResponse.getScimType();
    }
    
    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }
    
    /**
     * 
     * Set error response message fields
     */
    
    protected void setErrorResponse(String detail, int status, ScimType scimType) {
        errorResponse.setDetail(detail);
        errorResponse.setStatus(status);
        errorResponse.setScimType(scimType);
    }

}
