/*
 * Stand-in for the home of the framework's persistence bean (no registry serves it), as the host
 * binds it in JNDI.
 */
package com.adventnet.persistence.ejb;

import java.io.Serializable;

public class PersistenceRemoteHome implements Serializable
{
    public PersistenceRemote create()
    {
        return new PersistenceRemote();
    }
}
