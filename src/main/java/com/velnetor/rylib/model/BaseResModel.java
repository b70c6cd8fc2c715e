/*
 * Shared reply base, Serializable so replies can travel as Intent extras; isSuc accepts status 1
 * or a respstat of exactly "0000", and anything else, including a null respstat, fails.
 */
package com.velnetor.rylib.model;

import java.io.Serializable;

public class BaseResModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String respstat;
    public String respmsg;
    public int status;
    public boolean isSuc(){
        if(status == 1){
            return true;
        }
        return respstat != null && respstat.length() > 0
                && respstat.equals("0000");
    }
}
