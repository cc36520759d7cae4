// Stand-in for the operations SDK's server message payload: the message's type and content.
package com.garbelix.operations.helper;

public class ServerMessagePayload {
    public String type;
    public String content;
}
