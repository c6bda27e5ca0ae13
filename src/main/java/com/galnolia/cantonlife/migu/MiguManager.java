/*
 * Fetches the video list asynchronously with Retrofit's enqueue and reports the result to a
 * Listener as a status code plus the parsed entity. A single shared instance keeps at most one
 * pending call in a static field. Starting a new fetch cancels the previous call and then chooses
 * the endpoint from Public.TYPE. The callbacks deliver 0 for a transport failure, 1 for an
 * unreadable body, and 2 together with the parsed entity.
 */
package com.galnolia.cantonlife.migu;

import com.galnolia.cantonlife.manager.Listener;
import com.galnolia.cantonlife.util.LogUtils;
import com.galnolia.cantonlife.util.Public;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MiguManager {
    /**
     * Raw body text of the most recent response, overwritten on each reply.
     */
    String result;
    private static Call<ResponseBody> miguInfoCall;
    private static MiguManager miguManager;

    public static MiguManager getInstance(){
        if (miguManager == null){
            miguManager = new MiguManager();
        }
        return miguManager;
    }
    public void getMiguVideoInfo(final Listener<Integer,CmvoideoEntity> listener){
        // Only the newest request may answer, so a swipe made while a fetch is pending cancels the
        // older call first.
        if (miguInfoCall != null) {
            miguInfoCall.cancel();
        }
        if (Public.TYPE=="type_Channel_003") {
            miguInfoCall = MiguHttpClient.getInstance().getMiguApi().getMiguInfoCall003();
        }
        if (Public.TYPE=="type_Channel_004") {
            miguInfoCall = MiguHttpClient.getInstance().getMiguApi().getMiguInfoCall004();
        }
        if (Public.TYPE=="type_Channel_005") {
            miguInfoCall = MiguHttpClient.getInstance().getMiguApi().getMiguInfoCall005();
        }
        // This channel type is served by the same 003 endpoint.
        if (Public.TYPE=="type_Channel_3099_03") {
            miguInfoCall = MiguHttpClient.getInstance().getMiguApi().getMiguInfoCall003();
        }
       getMiguDate(listener);
    }

    private void getMiguDate(final Listener<Integer,CmvoideoEntity> listener){
        miguInfoCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CmvoideoEntity cmvoideoEntity;
                try{
                    // If reading or parsing the body throws, the listener receives code 1.
                    result = response.body().string();
                    cmvoideoEntity = Public.getGson().fromJson(result,CmvoideoEntity.class);
                }catch (Exception e){
                    listener.onCallBack(1,null);
                    LogUtils.e("信息",e.getMessage());
                    return;
                }
                // An empty body parses to null, which also counts as unreadable.
                if (cmvoideoEntity != null){
                    // Code 2 hands over the whole entity, and the caller takes its results list
                    // from it.
                    listener.onCallBack(2,cmvoideoEntity);
                } else {
                    listener.onCallBack(1,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Retrofit also routes a cancelled call here; a request superseded by a newer one
                // reports nothing, the newer one answers.
                if (!call.isCanceled()) {
                    listener.onCallBack(0,null);
                }
            }
        });
    }
}
