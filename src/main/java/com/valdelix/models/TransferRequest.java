/*
 * Collects the fields of one transfer through setters on an empty object from create(), then
 * serializes them with toJson. The constructor is private, so create() is the only way to get one.
 * Nothing is checked when a field is set.
 */
package com.valdelix.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of a transfer (inside the fund, online or as a request): source, destination (account,
 * sheba or card number), owner, amount and comments.
 */
public class TransferRequest {
    private long userId;
    private String token;
    private String sourceAccountNo;
    private String destinationAccountNo;
    private String destinationOwnerName;
    private String destinationOwnerFamily;
    private long amount;
    private String sourceComment;
    private String destinationComment;

    private TransferRequest() {
    }

    public static TransferRequest create() {
        return new TransferRequest();
    }

    /**
     * Each key written matches its field's name. The amount goes out as the long given, e.g.
     * setAmount(150000) sends 150000. A null string drops its key, and unset numbers go out as 0.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("userId", userId).put("sourceAccountNo", sourceAccountNo)
                .put("destinationAccountNo", destinationAccountNo).put("destinationOwnerName", destinationOwnerName)
                .put("destinationOwnerFamily", destinationOwnerFamily).put("amount", amount)
                .put("sourceComment", sourceComment).put("destinationComment", destinationComment);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSourceAccountNo(String sourceAccountNo) {
        this.sourceAccountNo = sourceAccountNo;
    }

    /**
     * Account, sheba and card numbers all travel as text under this one key.
     */
    public void setDestinationAccountNo(String destinationAccountNo) {
        this.destinationAccountNo = destinationAccountNo;
    }

    public void setDestinationOwnerName(String destinationOwnerName) {
        this.destinationOwnerName = destinationOwnerName;
    }

    public void setDestinationOwnerFamily(String destinationOwnerFamily) {
        this.destinationOwnerFamily = destinationOwnerFamily;
    }

    /**
     * Stored as given, with no check on range or sign.
     */
    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setSourceComment(String sourceComment) {
        this.sourceComment = sourceComment;
    }

    public void setDestinationComment(String destinationComment) {
        this.destinationComment = destinationComment;
    }
}
