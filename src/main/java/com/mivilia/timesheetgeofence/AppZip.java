package com.mivilia.timesheetgeofence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs the files of one folder into a zip and unpacks such a zip into a folder.
 */
public class AppZip {

	/**
	 * Writes each file lying directly in folder under its own name. Zip files, such as earlier
	 * backups and the one being written, are left out.
	 */
	public void zip(String zipPath, String folder) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			for (File file : new File(folder).listFiles()) {
				if (file.isFile() && !file.getName().endsWith(".zip")) {
					out.putNextEntry(new ZipEntry(file.getName()));
					InputStream in = new FileInputStream(file);
					copy(in, out);
					in.close();
					out.closeEntry();
				}
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Writes each entry of the zip read from zipStream into folder under its name, and closes the
	 * stream.
	 */
	public void unZip(InputStream zipStream, String folder) throws IOException {
		ZipInputStream in = new ZipInputStream(zipStream);
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				OutputStream out = new FileOutputStream(new File(folder, entry.getName()));
				copy(in, out);
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
	}
}
