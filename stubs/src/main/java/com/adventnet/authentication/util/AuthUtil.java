/*
 * Stand-in for the framework's sign-in utility (a sign-in service is not rebuilt here): holds the
 * credential of the user signed in on this thread, which the host sets on sign-in.
 */
package com.adventnet.authentication.util;

import com.adventnet.authentication.Credential;

public class AuthUtil
{
    private static final ThreadLocal<Credential> CREDENTIAL = new ThreadLocal<Credential>();

    public static Credential getUserCredential()
    {
        return CREDENTIAL.get();
    }

    public static void setUserCredential(Credential credential)
    {
        CREDENTIAL.set(credential);
    }
}
