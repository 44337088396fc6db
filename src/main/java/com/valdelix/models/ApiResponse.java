package com.valdelix.models;

import org.json.JSONObject;

/**
 * Outcome of one server call: success flag, user message and error code, plus the document id
 * that posting calls return.
 */
public class ApiResponse {
    private boolean success;
    private String message;
    private int errorCode;
    private String errorDescription;
    private long documentId;

    public ApiResponse(boolean success, String message, int errorCode) {
        this.success = success;
        this.message = message;
        this.errorCode = errorCode;
    }

    /** Reads the envelope of a server reply. */
    public static ApiResponse fromJson(JSONObject o) {
        // Starts as a failure with no message and code 0; read then overwrites every field from
        // the reply.
        ApiResponse r = new ApiResponse(false, null, 0);
        r.read(o);
        return r;
    }

    /** Fills the envelope fields; subclasses call it for their own replies. */
    protected void read(JSONObject o) {
        success = o.optBoolean("success");
        // isNull is true for a missing key and for JSON null, so both give null instead of the
        // text "null" that optString returns for a JSON null.
        message = o.isNull("message") ? null : o.optString("message");
        errorCode = o.optInt("errorCode");
        errorDescription = o.isNull("errorDescription") ? null : o.optString("errorDescription", null);
        // Missing keys read as false or 0; documentId stays 0 for calls that post nothing.
        documentId = o.optLong("documentId");
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public long getDocumentId() {
        return documentId;
    }
}
