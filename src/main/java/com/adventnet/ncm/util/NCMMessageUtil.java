package com.adventnet.ncm.util;

import com.adventnet.nms.util.NmsUtil;

/**
 * Texts for mails and reports, read through NmsUtil.GetString on every call; holds no state.
 */
public class NCMMessageUtil {

	private static final NCMMessageUtil INSTANCE = new NCMMessageUtil();

	public NCMMessageUtil() {
	}

	public static NCMMessageUtil getInstance() {
		return INSTANCE;
	}

	/** The maker's name above the product's name in mails and reports (text ncm.brandname). */
	public String getBrandName() {
		return NmsUtil.GetString("ncm.brandname");
	}

	/** The closing notice of mailed reports (text ncm.mail.disclaimer). */
	public String getDisclaimerMessage() {
		return NmsUtil.GetString("ncm.mail.disclaimer");
	}

	/** The product's name as mails and reports show it (text ncm.productname). */
	public String getProductName() {
		return NmsUtil.GetString("ncm.productname");
	}
}
