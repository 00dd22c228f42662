/*
 * Carries a return code and message, readable through two getters.
 */
package com.braratec.Bean;

public class Unbind {
    public String retcode;
    public String retmsg;

    public String getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }
}
