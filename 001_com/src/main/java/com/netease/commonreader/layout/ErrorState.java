/*
 * Holds an integer status code that starts as ERR_ERROR; isInvalid reports true while the code
 * equals either of the two declared error constants.
 */
package com.netease.commonreader.layout;

public class ErrorState
{
    public static final int ERR_ERROR               = -1000; 
    public static final int ERR_NEED_PROJECT_LAYOUT = -1002; 
    
    private int code = ERR_ERROR;
    
    public void setCode(int code)
    {
        this.code = code;
    }
    
    public int getCode()
    {
        return code;
    }
    
    public boolean isInvalid()
    {
        return code == ERR_ERROR || code == ERR_NEED_PROJECT_LAYOUT;
    }
}
