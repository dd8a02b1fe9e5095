/*
 * URL helpers: deriving a source's base directory from its URL and decoding percent escapes.
 */
package com.netease.snailread.book.url;

import com.netease.snailread.book.source.BookSource;

public class UrlUtils {

	public static String getBaseUrl(BookSource source){
		String fileName = source.getFileName();
		String baseUrl = source.getUrl();

		// Example: URL "book/ch1.html" with file name "ch1.html" gives "book/". Only the file
		// name's length is used; a name longer than the URL makes substring throw.
		baseUrl = baseUrl.substring(0, baseUrl.length() - fileName.length());

		return baseUrl;
	}
	

	private static boolean isHexDigit(char ch)
	{
		return (ch >= '0' && ch <= '9') 
			|| (ch >= 'a' && ch <= 'f')
			|| (ch >= 'A' && ch <= 'F');
	}
	
	public static  String decodeUrl(final String src)
	{ 
		String url = src;

		if (url != null)
		{
			int index = 0;
			// The bound keeps two characters after '%' available; a '%' in the last two places is
			// left as is.
			while((index = url.indexOf('%', index)) != -1 && index < (url.length() - 2))
			{
				char ch0 = url.charAt(index + 1);
				char ch1 = url.charAt(index + 2);
				if(isHexDigit(ch0) && isHexDigit(ch1))
				{
					char ch = 0;
					try
					{
						// Each escape becomes one char with that code, e.g. "%41" decodes via
						// "0x41" to 65, 'A'; multi-byte sequences give one char per byte.
						ch = (char) java.lang.Integer.decode("0x" + url.substring(index + 1, index + 3)).intValue();
					}
					catch(java.lang.NumberFormatException e)
					{
					}
					
					url = url.substring(0, index) + ch + url.substring(index + 3);
				}
				
				// Stepping past the inserted char keeps a decoded '%' from starting another
				// escape.
				++index;
			}
		}
		
		return url;
	} 
}
