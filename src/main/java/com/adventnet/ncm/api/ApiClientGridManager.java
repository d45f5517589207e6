package com.adventnet.ncm.api;

import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The web client's grids, read once from conf/ncm/ApiClientGrids.properties under the server home:
 * gridId = the tables (comma separated) whose changes are pushed to the grid.
 */
public class ApiClientGridManager {

	private static final Logger LOGGER = Logger.getLogger(ApiClientGridManager.class.getName());
	private static final ApiClientGridManager INSTANCE = new ApiClientGridManager();

	private final Properties grids = new Properties();

	public ApiClientGridManager() {
		// PureUtils.rootDir is joined without a separator, so it must end with one.
		File file = new File(PureUtils.rootDir + "conf" + File.separator + "ncm" + File.separator + "ApiClientGrids.properties");
		try (InputStream in = new FileInputStream(file)) {
			grids.load(in);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "No grid definitions in " + file, e);
		}
	}

	public static ApiClientGridManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The grid with its notification tables; a grid that is not defined has none.
	 */
	public ApiClientGrid getApiClientGrid(String gridId) {
		String tables = grids.getProperty(gridId, "").trim();
		List notifTable = new ArrayList();
		// The empty check keeps an undefined grid from getting a single "" table.
		if (!tables.isEmpty()) {
			// Blanks around commas are dropped, e.g. "A , B" gives [A, B].
			for (String table : Arrays.asList(tables.split("\\s*,\\s*"))) {
				notifTable.add(table);
			}
		}
		return new ApiClientGrid(notifTable);
	}
}
