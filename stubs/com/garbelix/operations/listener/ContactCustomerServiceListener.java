// Stand-in for the operations SDK's customer-service listener.
package com.garbelix.operations.listener;

import com.garbelix.sdk.error.GPCException;

public interface ContactCustomerServiceListener {
    void onComplete(GPCException e);
}
