/*
 * Holds the key under which ConnMgrUtil finds the original request.
 */
package com.util;

public class SystemConstant
{

    /**
     * 在SystemProperties中放置的key
     */
    public static final String ORIG_REQ_KEY = "orig_req_key";
}
