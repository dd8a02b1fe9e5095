/*
 * Holds a tag's integer type, a label and a uri, all set by the constructor.
 */
package com.netease.commonreader.layout;

public class TagEntry
{
    public int tagType;
    public String label = "";
    public String uri = "";
    
    public TagEntry(int type, String resourceId, String text)
    {
        tagType = type;
        // The resourceId argument goes to uri and text goes to label.
        uri = resourceId;
        label = text;
    }
}
