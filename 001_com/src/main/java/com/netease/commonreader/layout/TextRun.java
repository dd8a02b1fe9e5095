/*
 * Accumulates consecutive laid-out elements into one run, summing their widths and recording the
 * first and last element index. The charType, baseline and lineHeight fields are public and are
 * not set here.
 */
package com.netease.commonreader.layout;

public class TextRun
{
    public float totalWidth;
    public LineCharType charType;
    public int startIndex, endIndex;
    public float baseline, lineHeight;
    private int elementCount = 0;
    public enum LineCharType
    {
        // Normal characters.
        NORMAL, 
        // English characters and digits.
        ENGLISH, DIGIT,
        // Punctuations.
        PUNCTUATION, LEFT_PUNCTUATION,
    }
    
    public void addElement(TextElement element, int elementIndex)
    {
        totalWidth += element.width;
        // Only the first added element fixes startIndex, and every addition moves endIndex, so
        // adding indices 4, 5 and 6 gives 4 to 6.
        if (elementCount == 0)
        {
            startIndex = elementIndex;
        }
        endIndex = elementIndex;
        elementCount++;
    }
}
