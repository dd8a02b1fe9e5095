/*
 * Builds one content block as a flat list of TextElement objects. appendText, appendLink,
 * appendComment and appendImage each add elements, and text and link characters advance a shared
 * charCount that becomes each element's charIndex. Comment strings and link targets sit in side
 * lists addressed by the elements' commentIndex and linkIndex. Layout lines are stored separately
 * through addSegment, which numbers them in order. The rendered bitmap and thumbnail are held
 * through soft references and recycled when replaced or on recycle.
 */
package com.netease.commonreader.layout;

import android.graphics.Bitmap;

import com.netease.commonreader.css.style.CssStyle;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 单页内容
 * 
 */
public class TextPage
{
    public int index;
    private byte type = 0;
    
    /** 高亮样式 */
    private CssStyle startStyle = new CssStyle((byte) 0);
    private CssStyle endStyle = new CssStyle((byte) 0);
    private boolean underlined;
    private boolean justified;
    private String label;
    private String bookId;
    private String chapterId;
    private String rawText = null;
    private String anchorText;
    private String description = null;
    private String subtitle = null;
    private boolean complete;
    private boolean selected = false;
    private float width, top, bottom, leftPadding, rightPadding;
    
    /**
     * Counts code points from appendText and chars from appendLink; comments and images leave it
     * unchanged.
     */
    private int charCount = 0;     // 字符数
    private int commentCount = 0;  // 批注数
    /**
     * Number of appendLink calls, also used as the next link's index into imageSources.
     */
    private int imageCount = 0;  // 链接数
    private CssStyle innerStyle = new CssStyle((byte) 0);
    private CssStyle outerStyle = new CssStyle((byte) 0);
    
    /**
     * Laid-out lines in insertion order; each line's lineCount equals its position here.
     */
    private List<TextLine> segments = new ArrayList<TextLine>();   // 单片段内容布局信息
    
    private List<String> comments = new ArrayList<String>();  // 批注列表
    private List<String> imageSources = new ArrayList<String>();
    private List<TextElement> elements = new ArrayList<TextElement>();  // 布局元素列表
    private SoftReference<Bitmap> bitmapRef;
    private SoftReference<Bitmap> thumbnailRef = null;
    
    public TextPage(String title)
    {
        if (title != null)
        {
            // A non-null title becomes ordinary text elements with default styles, numbered from
            // charIndex 0.
            appendText(title, new CssStyle((byte) 0), new CssStyle((byte) 0));
        }
    }
    
    public void recycle()
    {
        // Both bitmaps are recycled if the soft references still hold them; the soft references
        // may already have been cleared by the collector. The element list is left intact.
        if (thumbnailRef != null)
        {
            Bitmap bitmap = thumbnailRef.get();
            if (bitmap != null)
            {
                bitmap.recycle();
            }
        }
        thumbnailRef = null;
        if (bitmapRef != null)
        {
            Bitmap bitmap = bitmapRef.get();
            if (bitmap != null)
            {
                bitmap.recycle();
            }
        }
        bitmapRef = null;
        segments.clear();
    }
   
    /**
     * 添加文本。
     * 
     * @param string   文本
     */
    public void appendText(String string, CssStyle normalStyle, CssStyle highlightStyle)
    {
        int codepoint;
        // Walks by code point, not by char. For "a", U+1F600, "b", the index i takes the values 0,
        // 1 and 3, and charIndex takes 0, 1 and 2, because the surrogate pair counts as one
        // character.
        for (int i = 0; i < string.length(); )
        {
            codepoint = string.codePointAt(i);
            if (TextElement.isSupplementaryCodePoint(codepoint))
            {
                // Supplementary code points become EXTRA elements with no char and no styles, so
                // getPlainText leaves them out.
                TextElement element = new TextElement(TextElement.ElementType.EXTRA, codepoint, charCount);
                elements.add(element);
            }
            else
            {
                TextElement element = new TextElement(TextElement.classify(string.charAt(i)), 
                        false, string.charAt(i), charCount, -1, -1, null, normalStyle, highlightStyle);
                elements.add(element);
            }
            charCount++;
            i = string.offsetByCodePoints(i, 1);
        }
    }
    
    /**
     * 添加评论
     * 
     * @param comment    评论
     */
    public void appendComment(String comment)
    {
        // The comment marker has charIndex -1 and does not advance charCount; its commentIndex
        // selects the string in comments.
        TextElement element = new TextElement(TextElement.ElementType.COMMENT, false, 'c', -1, -1, commentCount, null, null, null);
        elements.add(element);
        comments.add(comment);
        commentCount++;
    }
    
    /**
     * 添加链接。
     * 
     * @param anchor   锚文本
     * @param src      链接地址
     */
    public void appendLink(String anchor, String src, CssStyle normalStyle, CssStyle highlightStyle)
    {
        // Iterates by char, so a surrogate pair in anchor text yields two elements.
        for (int i = 0; i < anchor.length(); i++)
        {
            // Every character of one link shares linkIndex equal to imageCount. For a first link
            // "ab", both elements get index 0, and getImageSource(0) returns its src.
            TextElement element = new TextElement(TextElement.classify(anchor.charAt(i)), true, anchor.charAt(i), charCount, imageCount, -1, null, normalStyle, highlightStyle);
            elements.add(element);
            charCount++;
        }
        imageSources.add(src);
        imageCount++;
    }
    /**
     * 添加图片。
     * 
     * @param src      图片地址
     */
    public void appendImage(String src, CssStyle normalStyle, CssStyle highlightStyle)
    {
        // Images take no character position and are not listed in imageSources; the address lives
        // only on the element.
        TextElement element = new TextElement(TextElement.ElementType.IMAGE, false, 'p', -1,-1, -1, src, normalStyle, highlightStyle);
        elements.add(element);
    }
    public void setType(byte bType)
    {
        type = bType;
    }
    public byte getType()
    {
        return type;
    }
    public void setUnderlined(boolean underline)
    {
    	underlined = underline;
    }
    public void setJustified(boolean justify)
    {
    	justified = justify;
    }
    public boolean isUnderlined()
    {
    	return underlined;
    }
    
    public boolean isJustified()
    {
    	return justified;
    }
    public void setRawText(String text)
    {
    	rawText = text;
    }
    public String getRawText()
    {
    	return rawText;
    }
    public void setPadding(float left, float right)
    {
    	leftPadding = left;
    	rightPadding = right;
    }
    public float getLeftPadding()
    {
    	return leftPadding;
    }
    public float getRightPadding()
    {
    	return rightPadding;
    }
    
    public void setDescription(String desc)
    {
    	description = desc;
    }
    public void setThumbnail(Bitmap bitmap)
    {
        if (thumbnailRef != null)
        {
            Bitmap oldThumbnail = thumbnailRef.get();
            if (oldThumbnail != null)
            {
                oldThumbnail.recycle();
            }
        }
        thumbnailRef = null;
    	if (bitmap != null)
        {
    	    thumbnailRef = new SoftReference<Bitmap>(bitmap);
        }
    }
    public Bitmap getThumbnail()
    {
    	return thumbnailRef != null ? thumbnailRef.get() : null;
    }
    public void setAnchorText(String anchor)
    {
    	anchorText = anchor;
    }
    public String getAnchorText()
    {
    	return anchorText;
    }
    public void addSegment(TextLine segment)
    {
        // Numbering happens here, and PageInfo relies on it to test for the first and last line of
        // a page.
        segment.lineCount = segments.size();
        segments.add(segment);
    }
    public void clearSegments()
    {
        segments.clear();
    }

    public String getPlainText()
    {
    	StringBuffer buffer = new StringBuffer();
    	// Only text-type elements contribute, so comment markers, images and supplementary code
    	// points are omitted.
    	for (int i = 0; i < elements.size(); i++)
    	{
    		TextElement element = elements.get(i);
    		if (element.isTextType())
    		{
    			buffer.append(element.character);
    		}
    	}
    	return buffer.toString();
    }
    public int getCharCount()
    {
        return charCount;
    }
    public int getSegmentCount()
    {
        return segments.size();
    }
    public TextLine getSegment(int index)
    {
        // Returns null for an index outside the list instead of throwing.
        return index >= 0 && index < segments.size() ? segments.get(index) : null;
    }
    public void setLabel(String value)
    {
    	label = value;
    }
    public String getLabel()
    {
    	return label;
    }
    
    /**
     * 设置页边距
     * 
     * @param width    页宽度
     * @param top      上边距
     * @param bottom   下边距
     */
    public void setMargins(float width, float top, float bottom)
    {
    	this.width = width;
    	this.top = top;
    	this.bottom = bottom;
    }
    
    public float getWidth()
    {
        return width;
    }
    public float getTop()
    {
        return top;
    }
    
    /**
     * 获取最大边距。
     * 
     * @return 最大边距
     */
    public float getMaxMargin()
    {
        // The larger of the top and bottom margins; when they are equal, bottom is returned.
        return top > bottom ? top : bottom;
    }
    
    public void setStyles(CssStyle innerStyle, CssStyle outerStyle)
    {
        this.innerStyle = innerStyle;
        this.outerStyle = outerStyle;
    }
    public CssStyle getStyle(boolean isOuter)
    {
        return isOuter ? outerStyle : innerStyle;
    }
    
    public void setHighlightStyles(CssStyle startStyle, CssStyle endStyle)
    {
        this.startStyle = startStyle;
        this.endStyle = endStyle;
    }
    
    /**
     * 获取样式
     * 
     * @param isEnd  是否为末样式
     * @return CSS样式
     */
    public CssStyle getHighlightStyle(boolean isEnd)
    {
        return isEnd ? endStyle : startStyle;
    }
    
    public String getComment(int index)
    {
        // Only the upper bound is checked, so the index must not be negative.
        return comments != null && comments.size() > index ? comments.get(index) : null;
    }
    public String getImageSource(int index)
    {
        return imageSources != null && imageSources.size() > index ? imageSources.get(index) : null;
    }
    public int getElementCount()
    {
        // Yields -1 only if the list is null.
        return elements != null ? elements.size() : -1;
    }
    public TextElement getElement(int index)
    {
        return elements != null && elements.size() > index ? elements.get(index) : null;
    }
    public String getTextRange(int start, int end)
    {
        StringBuffer buffer = new StringBuffer();
        // Element indices, not charIndex values, with end inclusive: start 2 and end 4 read
        // elements 2, 3 and 4. An end at or past the element count throws.
        for (int i = start; i < end + 1; i++)
        {
            TextElement element = elements.get(i);
            if (element.isTextType())
            {
                buffer.append(element.character);
            }
        }
        return buffer.toString();
    }
    public boolean isComplete()
    {
        return complete;
    }
    public void setSelected(boolean select)
    {
        selected = select;
    }
    public String getBookId()
    {
        return bookId;
    }
    public void setBookId(String id)
    {
        bookId = id;
    }
    public String getChapterId()
    {
        return chapterId;
    }
    public void setChapterId(String id)
    {
        chapterId = id;
    }
    
    public void setBitmap(Bitmap bitmap)
    {
        // As with the thumbnail, the bitmap held before is recycled before the new one is stored.
        if (bitmapRef != null)
        {
            Bitmap oldBitmap = bitmapRef.get();
            if (oldBitmap != null)
            {
                oldBitmap.recycle();
            }
        }
        bitmapRef = null;
        if (bitmap != null)
        {
            bitmapRef = new SoftReference<Bitmap>(bitmap);
        }
    }
    public Bitmap getBitmap()
    {
        // May return null even after setBitmap, once the soft reference has been cleared.
        return bitmapRef != null ? bitmapRef.get() : null;
    }
}
