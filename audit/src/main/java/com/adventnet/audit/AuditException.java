package com.adventnet.audit;

/**
 * <code>AuditException</code> is thrown when an audit configuration or record
 * cannot be read or stored
 */
public class AuditException extends Exception
{
    public AuditException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
