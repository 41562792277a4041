/*
 * Builds backend URLs from a system property plus the route path and action, posts through
 * Connection, and wraps the answer in a ResultVo. Every overload ends in the five-argument
 * postRequest, using a 30-second timeout unless one is given. A Map of parameters is serialized to
 * JSON with Gson first.
 */
package com.zalravo.wherelive.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zalravo.wherelive.common.UaTools;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.common.exception.YWMException;
import com.zalravo.wherelive.vo.ResultVo;
import com.zalravo.wherelive.vo.type.RequestType;
import com.zalravo.wherelive.vo.type.RouteType;

import java.util.Map;

/**
 * Requests to the app's own backend: POST {base}/{route}/{action}, where the base URL comes from
 * the setting wherelive.server.url.
 */
public class ServiceManager {

	private final YWMLog logger = new YWMLog(ServiceManager.class);

	/**
	 * In seconds; Connection converts it to milliseconds.
	 */
	private static final int DEFAULT_TIMEOUT = 30;

	private final Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public ResultVo postRequest(RouteType route, String action, RequestType type) throws YWMException {
		// The cast to String picks the String overload; a bare null would match both it and the
		// Map overload.
		return postRequest(route, action, (String) null, type, DEFAULT_TIMEOUT);
	}

	public ResultVo postRequest(RouteType route, String action, Map<String, Object> params, RequestType type) throws YWMException {
		return postRequest(route, action, new Gson().toJson(params), type, DEFAULT_TIMEOUT);
	}

	public ResultVo postRequest(RouteType route, String action, String json, RequestType type) throws YWMException {
		return postRequest(route, action, json, type, DEFAULT_TIMEOUT);
	}

	public ResultVo postRequest(RouteType route, String action, String json, RequestType type, int timeoutSec) throws YWMException {
		String base = System.getProperty("wherelive.server.url");
		if (UaTools.isNull(base)) {
			throw new YWMException("no backend server set");
		}
		String url = base.replaceAll("/+$", "") + "/" + route.getPath() + "/" + action;
		logger.d("request " + url);
		Object[] answer = new Connection().post(url, type.getContentType(), json, timeoutSec);
		int status = (Integer) answer[0];
		// Only status 200 counts as success; any other 2xx is false, and the body text is passed
		// along either way.
		return new ResultVo(status == 200, (String) answer[1]);
	}
}
