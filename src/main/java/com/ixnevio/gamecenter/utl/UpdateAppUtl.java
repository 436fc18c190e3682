/*
 * Whole-file UTF-8 text I/O that swallows I/O errors: a failed read yields an empty string, and a
 * failed write only prints its stack trace.
 */
package com.ixnevio.gamecenter.utl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateAppUtl {
	/** The file's text, or "" when it can't be read. */
	public static String readSaveVer(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	public static void writeSaveVer(String path, String text) {
		try {
			// Creates or truncates the file. A missing parent folder makes this fail, and that
			// failure is only printed.
			Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
