/*
 * Adds a video to a blacklist for the stored account and shows a toast with the outcome.
 * doInBackground puts the first parameter in as the video id and the account name from
 * preferences, posts the map as JSON to the "addBlackList" route, and wraps either the ResultVo or
 * the caught exception in an AsyncTaskResult. onPostExecute runs afterwards and shows the success
 * text only when a ResultVo came back with isSuccess true.
 */
package com.zalravo.wherelive.video;

import android.content.Context;
import android.widget.Toast;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.exception.YWMException;
import com.zalravo.wherelive.net.AsyncTaskResult;
import com.zalravo.wherelive.net.ServiceManager;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.task.TokAsyncTask;
import com.zalravo.wherelive.vo.ResultVo;
import com.zalravo.wherelive.vo.type.RequestType;
import com.zalravo.wherelive.vo.type.RouteType;

import java.util.HashMap;
import java.util.Map;

public class AddBlackListTask extends TokAsyncTask {

	private Context context;

	public AddBlackListTask(Context context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected AsyncTaskResult<Object> doInBackground(Object... params) {
		
		AsyncTaskResult<Object> result = null;

		try {
			ServiceManager serviceManager = new ServiceManager(context);
			Map<String, Object> requestParam = new HashMap<String, Object>();
			// With an empty params array this throws, and the generic catch turns it into an error
			// result, so the user sees the failure toast.
			requestParam.put("videoId", params[0]);
			requestParam.put("accountName", AutoBoyPerferernce.getAccountName(context));
				
			ResultVo responseVo = serviceManager.postRequest(RouteType.AirTube, "addBlackList", requestParam, RequestType.JSON);
				
			result = new AsyncTaskResult<Object>(responseVo);	
		} catch (YWMException e) {
			e.printStackTrace();
			result = new AsyncTaskResult<Object>(e);
		}catch(Exception e) {
			e.printStackTrace();
			result = new AsyncTaskResult<Object>(e);
		}

	return result;
}

@Override
protected void onPostExecute(AsyncTaskResult<Object> result) {
	super.onPostExecute(result);

	// An exception, a null result and a null ResultVo all end here with the same failure text. The
	// cast below is reached only with a non-null result.
	if (result == null || result.existError() || result.getResult() == null) {
		Common.toast(context, AndroidUtil.getString(context, R.string.text_fail), Toast.LENGTH_LONG);
		return;
	}

	ResultVo responseVo = (ResultVo) result.getResult();

	if(responseVo.isSuccess()){
		Common.toast(context, AndroidUtil.getString(context, R.string.text_success), Toast.LENGTH_LONG);
	}else {
		Common.toast(context, AndroidUtil.getString(context, R.string.text_fail), Toast.LENGTH_LONG);
	}
	}
}
