// Stand-in for the host's text parser: the command is a regular expression; each capture group is a column, each match a value.
package com.adventnet.util.parser;

import com.adventnet.util.parser.regex.ParserResponseObject;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ParserAPI {

	private static final Logger LOGGER = Logger.getLogger(ParserAPI.class.getName());

	public ParserResponseObject parse(String data, String ruleName, String command) {
		ParserResponseObject response = new ParserResponseObject();
		try {
			Matcher m = Pattern.compile(command, Pattern.MULTILINE).matcher(data);
			while (m.find()) {
				for (int g = 1; g <= m.groupCount(); g++) {
					response.column(g - 1).getValues().add(m.group(g));
				}
			}
		} catch (PatternSyntaxException e) {
			LOGGER.fine("Parse command of " + ruleName + " is no regular expression: " + command);
		}
		return response;
	}
}
