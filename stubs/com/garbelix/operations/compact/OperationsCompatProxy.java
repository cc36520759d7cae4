// Stand-in for the operations SDK's proxy interface, through which the game hands it its data.
package com.garbelix.operations.compact;

public interface OperationsCompatProxy {
    String getGameId();
}
