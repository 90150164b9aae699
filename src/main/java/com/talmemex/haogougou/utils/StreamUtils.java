/*
 * Copies one stream into another through 8 KB buffers and leaves both streams open for the caller
 * to close.
 */
package com.talmemex.haogougou.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	static final int BUFF_SIZE=8*1024; //8k 
	
	//将输入流写入到输出流， 不关闭输入、输出流
	public static void copy(InputStream is,OutputStream os) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is, BUFF_SIZE);
		BufferedOutputStream bos = new BufferedOutputStream(os, BUFF_SIZE);
		byte[] b = new byte[BUFF_SIZE]; int len;
		// read returns -1 at end of stream, which ends the loop.
		while ((len = bis.read(b)) > 0) {
			bos.write(b, 0, len);
		}
		// Required because bos is never closed; without this flush, up to 8 KB of the tail could
		// stay buffered and never reach os.
		bos.flush();
	}	

}
