/*
 * Stores and reads bytes in the app's private file area through an Android Context, and extracts a
 * zip archive into a directory. The read and write helpers turn any failure into null or false
 * instead of throwing. The unzip method throws only for bad arguments or an archive that cannot be
 * opened, and reports extraction failures as false.
 */
package cn.cydatix.online.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
	/**
	 * 写入内部存储空间
	 */
	public static boolean  writeInternalFile(Context context, String filename, byte[] bytes) {
		boolean result = true;
		FileOutputStream os = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name and keeps it readable only by
			// this app.
			os = context.openFileOutput(filename, Context.MODE_PRIVATE);
			os.write(bytes);
		} catch (Exception e) {
			result = false;
		} finally {
			try {
				os.close();
			} catch (Exception ex) {
			}
		}
		return result;
	}

	/**
	 * 内部存储空间文件是否存在
	 */
	public static boolean internalFileExists(Context context, String filename) {
		return context.getFileStreamPath(filename).exists();
	}

	/**
	 * 读取内部存储空间文件
	 */
	public static byte[] readInternalFile(Context context, String filename) {
		byte[] bytes = null;
		ByteArrayOutputStream os = null;
		FileInputStream is = null;
		try {
			is = context.openFileInput(filename);
			os = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int i;
			// Copies in 1024-byte chunks; a read returning zero or -1 ends the loop, and any
			// exception leaves bytes null.
			while ((i = is.read(b)) > 0) {
				os.write(b, 0, i);
			}
			bytes = os.toByteArray();
		} catch (Exception e) {
		} finally {
			try {
				os.close();
				is.close();
			} catch (Exception ex) {
			}
		}
		return bytes;
	}

	/**
	 * 解压文件，并拷贝，返回操作是否成功
	 * @param fromFile need to unzip file such as "xxx.apk"
	 * @param toFileDir unzip file to a directory such as "~/xxx/"
	 */
	public static boolean unzipFile(File fromFile, File toFileDir) throws Exception {
		if (null == fromFile || !fromFile.exists())
			throw new Exception("fromFile为null或不存在！");
		if (null == toFileDir || !toFileDir.isDirectory())
			throw new Exception("toFileDir为null或不是目录！");
		if (toFileDir.exists())
			toFileDir.delete();

		toFileDir.mkdirs();
		ZipFile zipFile = null;
		boolean isFullTask = true;
		InputStream is = null;
		FileOutputStream os = null;
		// 解压检测
		try {
			zipFile = new ZipFile(fromFile);
		} catch (Exception e) {
			throw e;
		}
		Enumeration<?> entries = zipFile.entries();
		try {
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String name = entry.getName();
				// entries escaping the target directory abort the unzip
				if (name.contains("../")) {
					// Returning here skips the cleanup below, though finally still closes the open
					// streams and archive.
					return false;
				}
				// Entry names are appended after "/", so an entry such as a/b.txt lands at
				// toFileDir/a/b.txt.
				File apkFile = new File(toFileDir.getAbsolutePath() + "/" + name);

				if (entry.isDirectory()) {
					apkFile.mkdirs();
				} else {
					// Parent folders are created first because an archive need not list directory
					// entries before the files inside them.
					apkFile.getParentFile().mkdirs();
					apkFile.createNewFile();
					is = zipFile.getInputStream(entry);
					os = new FileOutputStream(apkFile);
					byte[] b = new byte[1024];
					int rb = -1;
					while ((rb = is.read(b)) != -1) {
						os.write(b, 0, rb);
					}
					is.close();
					os.close();
				}
			}
		} catch (Exception e) {
			// Any read or write failure marks the extraction incomplete, so the method returns
			// false rather than throwing.
			isFullTask = false;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
			try {
				os.close();
			} catch (Exception e) {
			}
			try {
				zipFile.close();
			} catch (Exception e) {
			}
		}
		if (!isFullTask) {
			toFileDir.delete();
		}
		return isFullTask;
	}
	
	public static File getInternalFile(Context context, String filename){
		return context.getFileStreamPath(filename);
	}
}
