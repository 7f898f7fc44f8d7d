/*
 * Stand-in for the trace service of the platform that hosts the component; the platform is not
 * in this repository. It writes one trace line on the standard error.
 */
package com.stratelia.ixnolin.silvertrace;

public class SilverTrace {

    public static void info(String module, String method, String msgType, String extra) {
        System.err.println("[" + module + "] " + method + " " + msgType + " : " + extra);
    }
}
