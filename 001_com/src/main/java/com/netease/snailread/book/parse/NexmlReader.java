/*
 * Drives a parse of a book source: opens its stream, hands it to a NexmlProcessor that calls back
 * into the ParseHandler, and reports success as a boolean instead of throwing.
 */
package com.netease.snailread.book.parse;

import com.netease.common.Logger;
import com.netease.snailread.book.source.BookSource;

import java.io.IOException;
import java.io.InputStream;

public abstract class NexmlReader {
	
	public static boolean parse(final ParseHandler defaultHandler,BookSource source){
		// Default buffer size is 64 * 1024 = 65536.
		return parseWithBufferSize(defaultHandler, source, 64 * 1024);
	}
	
	public static boolean parseWithBufferSize(final ParseHandler defaultHandler,
			BookSource source, int bufferSize) {

		InputStream in = null;
		try {
			in = source.openStream();
		} catch (IOException e) {
			Logger.error("NEXMLProcessor", "get stream error = " + e.getMessage());
		}

		// Covers both a failed open and a source that returned null.
		if (in == null) {
			return false;
		}

		boolean res = parseStream(defaultHandler, in, bufferSize);

		try {
			in.close();
		} catch (IOException ee) {
		}

		return res;
	}

	public static boolean parseStream(final ParseHandler defaultHandler,
			InputStream in, int bufferSize) {

		NexmlProcessor processor = null;
		try {
			processor = new NexmlProcessor(defaultHandler, in,
					bufferSize);

			// endDocument is reached only if processor.parse completes; on any exception the
			// method returns false without calling it. The processor is closed in every case,
			// while the stream is closed by the caller.
			defaultHandler.startDocument();

			processor.parse();

			defaultHandler.endDocument();

			return true;

		} catch (IOException e) {
			e.printStackTrace();
			Logger.error("NEXMLProcessor", "parse error = " + e.getMessage());
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("NEXMLProcessor", "parse error = " + e.getMessage());
			return false;
		} finally {
			if (processor != null) {
				processor.close();
			}
		}
	}
}
