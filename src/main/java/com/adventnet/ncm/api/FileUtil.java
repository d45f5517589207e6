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

	public boolean deleteFile(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean deleteFile(String arg0, String arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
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
