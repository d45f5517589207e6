// Stand-in for the host's API handler type, which the module's DefaultApiHandler implements and the start calls.
package com.adventnet.me.opmanager.server.api.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface APIHandler {

	void processRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
