package com.raldanix.android.raldanix.listeners;

import com.raldanix.android.raldanix.utils.CommonUtilities;

/**
 * Receives the reply of a web service call on the main thread: the body ("" after a failure),
 * the call's type and whether the call went through.
 */
public interface OnWebServiceResult {
    void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean status);
}
