/*
 * Stand-in for the account SDK's error record (com.elmetia.open, a sign-in and community service
 * that no registry serves): the fields the game shell reads.
 */
package com.elmetia.open;

public class KTError {
    public int code;
    public String description;
    public String failureReason;
    public String recoverySuggestion;

    KTError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
