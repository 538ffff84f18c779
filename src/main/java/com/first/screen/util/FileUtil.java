/*
 * Static helpers that derive a file name from a URL or an extension from a file name, and check
 * whether a path exists. Each returns null or false on empty input.
 */
package com.first.screen.util;

import java.io.File;
import java.util.UUID;

public class FileUtil {
	/**
	 * 根据URL获得文件名称
	 * @param url
	 * @return
	 */
	public static String getFileNameByUrl(String url) {
		if(StringUtil.isEmpty(url)) {
			return null;
		}
		int querySindex = url.lastIndexOf('?');
		// If the last slash comes after the question mark, the name can't be taken from the path
		// and a random UUID is returned instead. Example: "h/a/f.apk?x=1" gives sindex 4 and
		// lindex 9, so the result is "f.apk".
		int sindex = (querySindex > 0 && url.lastIndexOf("/") >= querySindex) ? 0 : url.lastIndexOf("/") + 1;
		int lindex = querySindex < 0 ? url.length() : querySindex;
		
		return (querySindex > 0 && url.lastIndexOf("/") >= querySindex) ?UUID.randomUUID().toString() :url.substring(sindex, lindex);
	}
	
	/**
	 * 根据文件名称获得文件的扩展名
	 * @param filename
	 * @return
	 */
	public static String getFileExtendName(String filename) {
		if(StringUtil.isEmpty(filename)) {
			return null;
		}
		int index = filename.lastIndexOf('.');
		// Only the part after the last dot is returned: "a.tar.gz" gives "gz". A name with no dot
		// gives "unknown", and a trailing dot gives an empty string.
		return index < 0 ? "unknown" : filename.substring(index + 1);
		
	}
	
	
	/**
	 * 文件是否存在
	 * @param filepath
	 * @return
	 */
	public static boolean isFileExists(String filepath) {
		if(StringUtil.isEmpty(filepath)) {
			return false;
		}
		return new File(filepath).exists();
	}
}
