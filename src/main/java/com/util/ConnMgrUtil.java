/*
 * Closes the network endpoint of the connection that carries a Jetty request, so the client's
 * connection is dropped.
 */
package com.util;

import java.io.IOException;

import org.eclipse.jetty.server.HttpConnection;
import org.eclipse.jetty.server.Request;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Title: ConnMgrUtil
 * </p>
 * <p>
 * Description: 用于控制连接的util，确保连接用正确的方式关闭
 * </p>
 * 
 */
public final class ConnMgrUtil
{
    private static Logger logger = LoggerFactory.getLogger(ConnMgrUtil.class);

    /**
     * 关闭连接
     */
    public static void closeConnection()
    {
        Request jettyreq = null;
        Object req = SystemProperties.get(SystemConstant.ORIG_REQ_KEY);
        // A Jetty Request stored under ORIG_REQ_KEY takes priority. Any other value, or none,
        // falls back to the request of the connection bound to the current thread.
        if (req != null && req instanceof Request)
        {
            jettyreq = (Request) req;
        }
        else
        {
            // 它就是originalreq 原始请求
            jettyreq = HttpConnection.getCurrentConnection().getRequest();
        }
        try
        {
            jettyreq.getConnection().getEndPoint().close();
        }
        catch (IOException e)
        {
            // A failed close is only logged, so callers never see the IOException.
            logger.error("close the connection occur some exception.", e);
        }
    }

    private ConnMgrUtil()
    {
    }

}
