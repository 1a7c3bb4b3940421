/*
 * Stand-in for the framework's service base class (no registry serves it): hands the service
 * lifecycle on to JBoss's own ServiceMBeanSupport.
 */
package com.adventnet.service;

public class ServiceMBeanSupport extends org.jboss.system.ServiceMBeanSupport
{
}
