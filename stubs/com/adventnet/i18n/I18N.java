// Stand-in for the host's message lookup: the project's bundle resources/ApplicationResources, {0}-style arguments by MessageFormat.
package com.adventnet.i18n;

import com.adventnet.nms.util.NmsUtil;
import java.text.MessageFormat;

public class I18N {

	public static String getMsg(String key, Object... args) {
		String text = NmsUtil.GetString(key);
		return text == null || args == null || args.length == 0 ? text : MessageFormat.format(text, args);
	}
}
