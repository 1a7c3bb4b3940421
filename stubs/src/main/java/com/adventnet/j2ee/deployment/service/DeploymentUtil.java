/*
 * Stand-in for the framework's deployment utility (no registry serves it).
 */
package com.adventnet.j2ee.deployment.service;

import java.net.URL;

public class DeploymentUtil
{
    /**
     * The module's name: the file name of its deployment URL less its extension, so both
     * file:/deploy/Orders.jar and the exploded file:/deploy/Orders.jar/ give "Orders".
     */
    public static String getModuleName(URL url)
    {
        String path = url.getPath();
        if (path.endsWith("/"))
        {
            path = path.substring(0, path.length() - 1);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
