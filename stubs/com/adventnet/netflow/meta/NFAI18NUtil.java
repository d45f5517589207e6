// Stand-in for the host's NetFlow messages: the project's bundle, like I18N.getMsg.
package com.adventnet.netflow.meta;

import com.adventnet.i18n.I18N;

public class NFAI18NUtil {

	private static final NFAI18NUtil INSTANCE = new NFAI18NUtil();

	public NFAI18NUtil() {
	}

	public static NFAI18NUtil getInstance() {
		return INSTANCE;
	}

	public String getNbaString(String key, Object[] args) {
		return I18N.getMsg(key, args);
	}
}
