/*
 * Lets the caller of CardRequestSender turn each server reply into the next command, and receive
 * the final result, a failure or a cancel.
 */
package com.veltefen.idocr.comm;

/**
 * Callback invoked when a command round-trip completes.
 * parseResponse converts the raw HTTP body into the command string to send next.
 */
public interface CommandCallback {

    void onSuccess(String bizMessage);

    String parseResponse(String apduResponse);

    void onFailed(String errorMessage);

    void onCancel();
}
