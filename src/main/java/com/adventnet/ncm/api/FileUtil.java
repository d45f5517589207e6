package com.adventnet.ncm.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileUtil {

	private static final Logger LOGGER = Logger.getLogger(FileUtil.class.getName());
	private static final FileUtil INSTANCE = new FileUtil();

	public static FileUtil getInstance() {
		return INSTANCE;
	}

	/** Deletes the file when it lies inside the directory (see the three-argument form). */
	public boolean deleteFile(String fileName, String parentDirectory) {
		return deleteFile(fileName, parentDirectory, true);
	}

	/**
	 * Deletes the file; with insideOnly, only when its real path lies inside the directory (so that a name like
	 * "../x" cannot reach other files). True when the file was deleted.
	 */
	public boolean deleteFile(String fileName, String parentDirectory, boolean insideOnly) {
		try {
			// Canonical paths resolve ".." and symbolic links before the inside check, e.g.
			// dir/../x becomes x beside dir.
			File file = new File(fileName).getCanonicalFile();
			// Path.startsWith compares whole name elements, so /data/backup2 is not inside
			// /data/backup.
			if (insideOnly && !file.toPath().startsWith(new File(parentDirectory).getCanonicalFile().toPath())) {
				LOGGER.log(Level.SEVERE, "Refused to delete {0}: not inside {1}", new Object[] {fileName, parentDirectory});
				return false;
			}
			// Directories are never deleted, and a missing file gives false.
			return file.isFile() && file.delete();
		}
		catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Unable to delete " + fileName, e);
			return false;
		}
	}

	/**
	 * The trimmed lines of a file that are neither empty nor # comments; none when the file is
	 * missing.
	 */
	public List<String> readFileLines(String fileName) {
		List<String> lines = new ArrayList<String>();
		File file = new File(fileName);
		if (!file.isFile()) {
			LOGGER.log(Level.WARNING, "File {0} not found", fileName);
			return lines;
		}
		try {
			// Invalid UTF-8 or a read error is logged, and an empty list is returned.
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					lines.add(line);
				}
			}
		}
		catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Unable to read " + fileName, e);
		}
		return lines;
	}
}
