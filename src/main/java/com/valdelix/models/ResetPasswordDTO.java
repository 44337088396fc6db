package com.valdelix.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of a password reset: the OTP (id and Base64 value), the identity it was sent for, and the
 * new user name and password as typed.
 */
public class ResetPasswordDTO {
    private long otpId;
    private String otpValue;
    private String nationalNo;
    private String mobileNo;
    private String userName;
    private String password;

    public ResetPasswordDTO(long otpId, String otpValue, String nationalNo, String mobileNo, String userName, String password) {
        this.otpId = otpId;
        this.otpValue = otpValue;
        this.nationalNo = nationalNo;
        this.mobileNo = mobileNo;
        this.userName = userName;
        this.password = password;
    }

    /** The password goes as typed; ResetPasswordTask replaces it with the login hash. */
    public JSONObject toJson() throws JSONException {
        // Keys differ from the field names: nationalNo goes as "nationalCode" and mobileNo as
        // "mobile". A null field drops its key.
        return new JSONObject().put("otpId", otpId).put("otpValue", otpValue).put("nationalCode", nationalNo)
                .put("mobile", mobileNo).put("userName", userName).put("password", password);
    }
}
