/*
 * Background task that sends one YouTube log entry to the app's server. The YoutubeLogVo passed to
 * execute is turned into JSON with Gson and posted through ServiceManager on the AirTube route
 * under the method given at construction. The outcome is only logged with the video id and is not
 * reported back to the caller.
 */
package com.zalravo.wherelive.video.youtube;

import android.content.Context;

import com.google.gson.Gson;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.common.exception.YWMException;
import com.zalravo.wherelive.net.AsyncTaskResult;
import com.zalravo.wherelive.net.ServiceManager;
import com.zalravo.wherelive.task.TokAsyncTask;
import com.zalravo.wherelive.vo.ResultVo;
import com.zalravo.wherelive.vo.YoutubeLogVo;
import com.zalravo.wherelive.vo.type.RequestType;
import com.zalravo.wherelive.vo.type.RouteType;

public class YoutubeLogTask extends TokAsyncTask {
    private final YWMLog logger = new YWMLog(YoutubeLogTask.class);

    private Context context;
    private String method;
    private YoutubeLogVo youtubeLogVo;

    public final static int YLOG_TYPE_ADD_ACCOUNT = 1;
    public final static int YLOG_TYPE_UPLOAD = 2;
    public final static int YLOG_TYPE_PLAY_VIDEO = 3;

    public YoutubeLogTask(Context context, String method) {
        this.context = context;
        this.method = method;
    }

    @Override
    protected AsyncTaskResult<Object> doInBackground(Object... params) {

        AsyncTaskResult<Object> result;


        try {


            // An argument that is not a YoutubeLogVo throws ClassCastException, which the general
            // catch below turns into an error result.
            youtubeLogVo = (YoutubeLogVo)params[0];

            ServiceManager smg = new ServiceManager(context);

            Gson gson = new Gson();
            String json = gson.toJson(youtubeLogVo);
            // The post runs in doInBackground, so ServiceManager's network call stays off the UI
            // thread.
            ResultVo resultVo = smg.postRequest(RouteType.AirTube, method, json,
                    RequestType.JSON);

            result = new AsyncTaskResult<Object>(resultVo);
        } catch (YWMException e) {
            e.printStackTrace();
            result = new AsyncTaskResult<Object>(e);
        } catch (Exception e) {
            e.printStackTrace();
            result = new AsyncTaskResult<Object>(e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Object> result) {
        super.onPostExecute(result);

        // Both an error result and a server reply whose isSuccess is false are logged as failure.
        if(result != null && !result.existError() && result.getResult() != null) {
            ResultVo resultVo = (ResultVo)result.getResult();

            if(resultVo.isSuccess()) {
                logger.d("YoutubeLogTask Success.--> "+youtubeLogVo.getVideoId());
            } else {
                logger.d("YoutubeLogTask Fail.--> "+youtubeLogVo.getVideoId());
            }

        } else {
            logger.d("YoutubeLogTask Fail.--> "+youtubeLogVo.getVideoId());
        }
    }
}
