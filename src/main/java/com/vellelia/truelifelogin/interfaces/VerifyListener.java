/*
 * Two callbacks split verification into success and failure, each passing a message string.
 */
package com.vellelia.truelifelogin.interfaces;

/**
 * Listens for the verify result.
 */
public interface VerifyListener {
    public void onVerifySuccess(String msg);

	public void onVerifyFailed(String msg);
}
