package com.valdelix.models;

import org.json.JSONObject;

/**
 * Reply of an online transfer or transfer request: the envelope plus the serial and document
 * numbers of the posted transfer (from "data").
 */
public class TransferResponse extends ApiResponse {
    private String serialNo;
    /**
     * Taken from "data" and separate from the envelope's documentId.
     */
    private long documentNo;

    public TransferResponse(boolean success, String message, int errorCode) {
        super(success, message, errorCode);
    }

    public static TransferResponse fromJson(JSONObject o) {
        TransferResponse r = new TransferResponse(false, null, 0);
        // Envelope first, then data. A reply without data leaves serialNo null and documentNo 0.
        r.read(o);
        JSONObject data = o.optJSONObject("data");
        if (data != null) {
            r.serialNo = data.optString("serialNo", "");
            r.documentNo = data.optLong("documentNo");
        }
        return r;
    }

    /** Same as getErrorCode; -122 means the amount is over the allowed limit. */
    public int getCode() {
        return getErrorCode();
    }

    public String getSerialNo() {
        return serialNo;
    }

    public long getDocumentNo() {
        return documentNo;
    }
}
