// Stand-in for the operations SDK's start-up listener.
package com.garbelix.operations;

import com.garbelix.sdk.error.GPCException;

public interface OPSOnPreparedListener {
    void onPrepared(GPCException e);
}
