// Stand-in for the host's message builder: wraps a payload after checking that it serializes.
package com.me.opmanager.extranet.remote.communication.fw;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class DataObjectUtil {

	public static DataObject getDataObject(Object payload) throws NotSerializableException {
		try (ObjectOutputStream out = new ObjectOutputStream(OutputStream.nullOutputStream())) {
			out.writeObject(payload);
		} catch (NotSerializableException e) {
			throw e;
		} catch (IOException e) {
			NotSerializableException nse = new NotSerializableException(String.valueOf(e.getMessage()));
			nse.initCause(e);
			throw nse;
		}
		return new DataObject(payload);
	}

	/** compress asks the host to compress large payloads; the stand-in keeps them as they are. */
	public static DataObject getDataObject(HashMap payload, boolean compress) throws NotSerializableException {
		return getDataObject(payload);
	}
}
