/*
 * Extracts every entry of a zip archive under a target directory, creating the directory and the
 * entries' parent folders as needed. Each entry's canonical path is checked against the target
 * before anything is written, and the archive and the per-entry streams are closed in finally
 * blocks.
 */
package com.weldevel.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具
 */
public class ZipUtil {

	/**
	 * 把zip文件解压到目标目录，保持压缩包内的目录结构
	 * @param zipPath zip文件路径
	 * @param descDir 目标目录
	 * @throws IOException 读写失败
	 */
	public static void unZipFiles(String zipPath, String descDir) throws IOException {
		File destDir = new File(descDir);
		if (!destDir.isDirectory() && !destDir.mkdirs()) {
			throw new IOException("can not create dir " + descDir);
		}
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			// The buffer is reused across entries, since copying is sequential.
			byte[] buffer = new byte[8192];
			String destCanonical = destDir.getCanonicalPath();
			// Adding the separator stops a sibling such as "/data/out2/x" from matching the prefix
			// "/data/out".
			String destPrefix = destCanonical.endsWith(File.separator) ? destCanonical : destCanonical + File.separator;
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(destDir, entry.getName());
				String outCanonical = out.getCanonicalPath();
				// An entry such as "../x" resolves outside the target and aborts extraction with
				// an IOException; entries written before it stay on disk.
				if (!outCanonical.equals(destCanonical) && !outCanonical.startsWith(destPrefix)) {
					throw new IOException("entry is outside of the target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					// The result of mkdirs is not checked; a failure shows up later when a file
					// inside cannot be opened.
					out.mkdirs();
					continue;
				}
				File parent = out.getParentFile();
				if (parent != null && !parent.isDirectory()) {
					parent.mkdirs();
				}
				InputStream in = null;
				OutputStream os = null;
				try {
					in = zip.getInputStream(entry);
					os = new FileOutputStream(out);
					int len;
					while ((len = in.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
				} finally {
					IOUtil.closeAll(in, os);
				}
			}
		} finally {
			zip.close();
		}
	}
}
