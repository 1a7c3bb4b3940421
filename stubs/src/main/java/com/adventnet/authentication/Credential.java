/*
 * Stand-in for the framework's user credential (a sign-in service is not rebuilt here): the
 * session of a signed-in user.
 */
package com.adventnet.authentication;

public class Credential
{
    private final long sessionId;

    public Credential(long sessionId)
    {
        this.sessionId = sessionId;
    }

    public long getSessionId()
    {
        return sessionId;
    }
}
