/*
 * Keeps the signed-in user's state and wraps the account requests: registration, login, silent
 * re-login, profile and password changes, avatar upload, update check and file download. One
 * lazily created instance runs each request asynchronously through the user API from HttpNetClient
 * and parses the body with Gson or org.json. It reports to a Listener with an integer status:
 * mostly 0 when the request or reading the body fails, 1 when the server answers not ok, and 2 on
 * success. Update and dowLoadFile use 1 as their own success. A successful register, login or
 * password change saves phone and password in the SAVE_DATA preferences, sets the static userinfo,
 * and chains to a login and to getUserInfo. getUserInfo replaces userinfo with the server's full
 * profile and sends LOGIN_SUCESS as a local broadcast.
 */
package com.galnolia.cantonlife.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnolia.cantonlife.application.AndroidFactory;
import com.galnolia.cantonlife.entity.ResultInfo;
import com.galnolia.cantonlife.entity.UpdateClientInfo;
import com.galnolia.cantonlife.entity.UserInfo;
import com.galnolia.cantonlife.net.HttpNetClient;
import com.galnolia.cantonlife.util.LogUtils;
import com.galnolia.cantonlife.util.Public;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描    述：管理注册，登陆，退出，修改密码，上传头像，等等
 */
public class UserManager {
    /**
     * Static handles of requests in flight. Regist, login, autologin, getUserInfo, Update,
     * modiflyPassWord and upLoad cancel the handle they hold before starting a new request. A
     * cancelled Retrofit call still reports through onFailure, so the older caller's listener
     * receives 0.
     */
    private static Call<ResponseBody> registCall,loginCall,userInfoCall, modiflyCall,updateCall,upLoadCall;
    private static Call<ResponseBody> registCall2,loginCall2,userInfoCall2, modiflyCall2,upLoadCall2;
    /**
     * The cached logged-in user, null after logout or before any success. Regist, login and
     * autologin set it, and getUserInfo later overwrites it with the profile parsed from the
     * server.
     */
    private static UserInfo userinfo;

    private static UserManager usermanager;
    /**
     * Text of the most recent response body, shared by every callback below; Update and
     * getUserInfo overwrite it again with the inner "result" object before mapping it.
     */
    private String result;
    /**
     * Reassigned to the SAVE_DATA file on every path that also sets userinfo, so logout, which
     * uses whatever was last assigned, clears that file.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor edit;
    private String MSG_PREFERENCE = "MSG_PREFERENCE";// 保存信息
    private Call<ResponseBody> modiflyPasswordCall;
    private static Call<ResponseBody> modiflyPasswordCall2;
    /**
     * Handler and target file of the most recent dowLoadFile call; each call replaces both, and
     * the download callback reads them when the response arrives.
     */
    private Handler handler;
    private File apkFile;

    /**
     * Creates the manager on the first call and returns that same object on every later call.
     */
    public static UserManager getInstance() {
        if (usermanager == null) {
            usermanager = new UserManager();
        }
        return usermanager;
    }


    /**
     * 注册的方法
     *
     * @param phone    手机号码
     * @param password 密码
     * @param listener
     */
    public void Regist(final Context context, final String phone, final String password, final Listener<Integer, UserInfo> listener) {
        // Cancelling here makes the earlier registration's listener receive 0 through onFailure,
        // so only the newest request can report success.
        if (registCall2 != null) {
            registCall2.cancel();
        }
        registCall2 = HttpNetClient.getInstance(context).getUserApi().registCall(phone, password);
        registCall2.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                // Network errors and cancellation both end here and report 0 with no user.
                listener.onCallBack(0, null);
            }
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit gives a null body() for non-2xx responses, so the resulting
                // NullPointerException is caught here as well and reported as 0.
                try {
                    result = response.body().string();
                } catch (Exception e) {
                    listener.onCallBack(0, null);
                    LogUtils.e("信息", e.getMessage());
                    return;
                }
                // If Gson yields null, for example on an empty body, neither branch below runs and
                // the listener is never called; a null listener also skips the whole block.
                UserInfo userInfo = Public.getGson1().fromJson(result, new TypeToken<UserInfo>() {
                }.getType());
                if (userInfo != null && listener != null) {
                    if (userInfo.isOk()) {
                        userinfo = userInfo;
                        // The listener receives the cached object before phone, password and the
                        // login flag are set on it just below, so it sees those values only if it
                        // reads them after returning.
                        listener.onCallBack(2, userinfo);
                        userinfo.setPhone(phone);
                        userinfo.setPassword(password);
                        userinfo.setLogin(true);
                        preferences = context.getSharedPreferences(Public.SAVE_DATA, Context.MODE_PRIVATE);
                        edit = preferences.edit();
                        edit.putString("phone", phone);
                        edit.putString("password", password);
                        edit.commit();
                        // Logs in again with the credentials just committed; that login then calls
                        // getUserInfo to load the full profile. The exceptions autologin declares
                        // are only printed here.
                        getLastLoginUserInfo();
                        try {
                            autologin(context);
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (KeyStoreException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (KeyManagementException e) {
                            e.printStackTrace();
                        }
                    } else {
                        listener.onCallBack(1, userInfo);
                    }
                }
            }
        });
    }

    /**
     * 登陆
     *
     * @param phone    手机号码
     * @param password 密码
     * @param listener
     */
    public void login(final Context context, final String phone, final String password, final Listener<Integer, UserInfo> listener) {
        // Same cancellation rule as Regist: a pending login's listener gets 0 before this one
        // starts.
        if (loginCall2 != null) {
            loginCall2.cancel();
        }
        loginCall2 = HttpNetClient.getInstance(context).getUserApi().loginCall(phone, password);
        loginCall2.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onCallBack(0, null);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    result = response.body().string();
                } catch (Exception e) {
                    listener.onCallBack(0, null);
                    LogUtils.e("信息", e.getMessage());
                    return;
                }
                UserInfo userInfo = Public.getGson1().fromJson(result, new TypeToken<UserInfo>() {
                }.getType());
                if (userInfo != null) {
                    Log.e("RegistuserInfo", "" + userInfo.getMsg());
                    if (userInfo.isOk()) {
                        // Caches the parsed user with the submitted credentials and saves phone
                        // and password, so autologin can repeat the login later without the user
                        // typing them.
                        userinfo = userInfo;
                        userinfo.setLogin(true);
                        userinfo.setPhone(phone);
                        userinfo.setPassword(password);
                        preferences = context.getSharedPreferences(Public.SAVE_DATA, Context.MODE_PRIVATE);
                        edit = preferences.edit();
                        edit.putString("phone", phone);
                        edit.putString("password", password);
                        edit.commit();
                        getLastLoginUserInfo();
                        // getUserInfo runs asynchronously and later replaces userinfo with a new
                        // object from the response's result field. The phone and password set
                        // above survive only if that payload carries them, and the listener below
                        // fires before this happens.
                        getUserInfo(context, userinfo.getId());
                        listener.onCallBack(2, userinfo);
                    } else {
                        listener.onCallBack(1, userInfo);
                    }
                }
            }
        });
    }

    /**
     * 自动登录
     *
     * @param context
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws IOException
     * @throws KeyManagementException
     */
    public void autologin(Context context) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, KeyManagementException {
        // Cancels any pending login, so a login() still in flight reports 0. It then reads the
        // saved credentials, which default to null when missing.
        if (loginCall2 != null) {
            loginCall2.cancel();
        }
        preferences = context.getSharedPreferences(Public.SAVE_DATA, Context.MODE_PRIVATE);
        String phone = preferences.getString("phone", null);
        String password = preferences.getString("password", null);
        autologin(context, phone, password);
    }

    private void autologin(final Context context, final String phone, final String password) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException {
        // Runs silently: it has no listener, failures are only logged, and nothing happens when
        // either credential is null. It overwrites loginCall2 without cancelling it; the public
        // overload cancels first, but modiflyPassWord calls this overload directly.
        if (phone != null && password != null) {
            preferences = context.getSharedPreferences(Public.SAVE_DATA, Context.MODE_PRIVATE);
            loginCall = HttpNetClient.getInstance(context).getUserApi().loginCall(phone, password);
            loginCall2 = HttpNetClient.getInstance(context).getUserApi().loginCall(phone, password);
            loginCall2.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LogUtils.i("信息", "onFailure" + t.getMessage());
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        result = response.body().string();
                    } catch (Exception e) {
                        LogUtils.e("信息", e.getMessage());
                        return;
                    }
                    UserInfo userInfo = Public.getGson1().fromJson(result, new TypeToken<UserInfo>() {
                    }.getType());
                    if (userInfo != null) {
                        if (userInfo.isOk()) {
                            userinfo = userInfo;
                            userinfo.setLogin(true);
                            userinfo.setPhone(phone);
                            userinfo.setPassword(password);
                            // A successful silent login is followed by the profile fetch, which
                            // sends the LOGIN_SUCESS broadcast when it completes.
                            getUserInfo(context, userinfo.getId());
                        } else {
                            LogUtils.i("自动登录失败");
                        }
                    }
                }
            });
        }
    }

    /*获取登陆信息*/
    public UserInfo getLastLoginUserInfo() {
        if (userinfo != null) {
            return userinfo;
        } else {
            return null;
        }
    }

    /**
     * 退出
     */
    public void logout() {
        // Does nothing when nobody is cached. Otherwise it removes every entry in the SAVE_DATA
        // preferences, not just phone and password, so the next autologin finds no credentials and
        // stays idle.
        if (userinfo != null) {
            edit = preferences.edit();
            edit.clear();
            edit.commit();
            userinfo = null;
        }
    }

    public void Update(final Listener<Integer, UpdateClientInfo> listener) {
        if (updateCall != null) {
            updateCall.cancel();
        }
        // Takes no Context; it builds the client from the application context that AndroidFactory
        // holds.
        updateCall = HttpNetClient.getInstance(AndroidFactory.getApplicationContext()).getUserApi().updateCall();
        updateCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onCallBack(0, null);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    result = response.body().string();
                } catch (Exception e) {
                    listener.onCallBack(0, null);
                    LogUtils.e("信息", e.getMessage());
                    return;
                }
                try {
                    if (result != null) {
                        // Expects a body shaped like {"isOk": bool, "result": {...}}. A missing
                        // key or a non-object result throws JSONException and reports 0. Only the
                        // inner object is mapped to UpdateClientInfo, and isOk is copied onto it.
                        JSONObject object = new JSONObject(result);
                        boolean isok = object.getBoolean("isOk");
                        JSONObject resultObject = object.getJSONObject("result");
                        result = resultObject.toString();
                        UpdateClientInfo updateinfo = Public.getGson1().fromJson(result, new TypeToken<UpdateClientInfo>() {
                        }.getType());
                        updateinfo.setOk(isok);
                        LogUtils.i("版本更新", updateinfo.getDownloadUrl());
                        // Status 1 here means an update is available because a download URL is
                        // present. 0 means no URL or a failure, and 2 is never sent.
                        if (updateinfo.getDownloadUrl() != null) {
                            listener.onCallBack(1, updateinfo);
                        } else {
                            listener.onCallBack(0, null);
                        }
                    } else {
                        listener.onCallBack(0, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onCallBack(0, null);
                }
            }
        });
    }

    /**
     * Fetches the full profile by id. A network failure is ignored, leaving userinfo as the login
     * callback set it, and no listener is involved.
     */
    private void getUserInfo(final Context context, long id) {
        if (userInfoCall2 != null) {
            userInfoCall2.cancel();
        }
        userInfoCall2 = HttpNetClient.getInstance(context).getUserApi().userInfoCall(id);
        userInfoCall2.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    result = response.body().string();
                } catch (Exception e) {
                    LogUtils.e("信息", e.getMessage());
                    return;
                }
                try {
                    if (result != null) {
                        // Same response shape as Update: the inner result object becomes the new
                        // cached user, and the top-level isOk drives both its login and ok flags.
                        JSONObject object = new JSONObject(result);
                        boolean isOk = object.getBoolean("isOk");
                        JSONObject object_result = object.getJSONObject("result");
                        result = object_result.toString();
                        if (result != null) {
                            UserInfo userInfo = Public.getGson1().fromJson(result, new TypeToken<UserInfo>() {
                            }.getType());
                            userinfo = userInfo;
                            // LocalBroadcastManager.sendBroadcast only queues the intent.
                            // Receivers run after this callback returns, so they already see the
                            // login and ok flags set on the next lines.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Public.lOGIN_SUCESS));
                            userinfo.setLogin(isOk);
                            userinfo.setOk(isOk);
                        } else
                            Public.showToas(context, "获取用户信息失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 修改用户信息
     *
     * @param id       用户id
     * @param nickname 用户昵称
     * @param sex      用户性别
     * @param listener //修改结果listener
     */
    public void modiflyInfo(long id, final String nickname, final int sex, final Listener<Integer, ResultInfo> listener) {
        // Does not cancel an earlier profile edit; each call starts its own request, and each
        // reports to its own listener.
        modiflyCall2 = HttpNetClient.getInstance(AndroidFactory.getApplicationContext()).getUserApi().modiflyCall(id, nickname, sex);
        modiflyCall2.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onCallBack(0, null);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    result = response.body().string();
                } catch (Exception e) {
                    listener.onCallBack(0, null);
                    LogUtils.e("信息", e.getMessage());
                    return;
                }
                if (result != null) {
                    ResultInfo resultInfo = Public.getGson1().fromJson(result, new TypeToken<ResultInfo>() {
                    }.getType());
                    if (resultInfo == null) {
                        listener.onCallBack(0, null);
                    } else if (resultInfo.isOk()) {
                        // Only the in-memory user is changed; nothing is written to preferences.
                        // When no user is cached the server result is still reported as 2.
                        if (userinfo != null) {
                            userinfo.setName(nickname);
                            userinfo.setSex(sex);
                        }
                        listener.onCallBack(2, resultInfo);
                    } else {
                        listener.onCallBack(1, resultInfo);
                    }
                }
            }
        });
    }

    /**
     * 密码修改
     *
     * @param phone    手机号码
     * @param password 密码
     * @param listener 返回结果listener
     */
    public void modiflyPassWord(final Context context, final String phone, final String password, final Listener<Integer, ResultInfo> listener) {
        if (modiflyPasswordCall2 != null) {
            modiflyPasswordCall2.cancel();
        }
        modiflyPasswordCall2 = HttpNetClient.getInstance(context).getUserApi().modiflyPasswordCall(phone, password);
        modiflyPasswordCall2.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onCallBack(0, null);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    result = response.body().string();
                } catch (Exception e) {
                    listener.onCallBack(0, null);
                    LogUtils.e("信息", e.getMessage());
                    return;
                }
                if (result != null) {
                    ResultInfo resultInfo = Public.getGson1().fromJson(result, new TypeToken<ResultInfo>() {
                    }.getType());
                    if (resultInfo == null) {
                        listener.onCallBack(0, null);
                    } else if (resultInfo.isOk()) {
                        LogUtils.i("resultInfo", resultInfo.getMsg());
                        // Saves the new credentials before re-logging in, so a later autologin
                        // uses the new password.
                        preferences = context.getSharedPreferences(Public.SAVE_DATA, Context.MODE_PRIVATE);
                        edit = preferences.edit();
                        edit.putString("phone", phone);
                        edit.putString("password", password);
                        edit.commit();
                        try {
                            // The silent re-login starts here, but the listener below gets 2
                            // immediately rather than after the re-login finishes.
                            autologin(context, phone, password);
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (KeyStoreException e) {
                            e.printStackTrace();
                        } catch (KeyManagementException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        listener.onCallBack(2, resultInfo);
                    } else {
                        listener.onCallBack(1, resultInfo);
                    }
                }
            }
        });
    }

    /**
     * 上传头像
     *
     * @param id       用户id
     * @param path     图片位置
     * @param fileName 文件名字
     * @param listener 返回结果listener
     */
    public void upLoad(Long id, String path, String fileName, final Listener<Integer, ResultInfo> listener) {
        if (upLoadCall2 != null) {
            upLoadCall2.cancel();
        }
        // The file at path is sent as the request body. RequestBody.create reads it only when the
        // request is written, so a missing file shows up in onFailure as 0.
        File file = new File(path);
        LogUtils.i("upLoadfile", "" + file);
        // The part is always labelled image/jpeg, whatever format the file at path has.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        Map<String, RequestBody> bodyMap = new HashMap<>();
        // The key becomes the part name. Placed inside name="...", it makes the header read
        // name="name";filename="<fileName>", giving the server a file name without a custom
        // Content-Disposition.
        bodyMap.put("name\";filename=\"" + fileName, requestBody);
        upLoadCall2 = HttpNetClient.getInstance(AndroidFactory.getApplicationContext()).getUserApi().upLoadCall(id, bodyMap);
        upLoadCall2.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.i("onFailure：", t.getMessage());
                listener.onCallBack(0, null);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    result = response.body().string();
                } catch (Exception e) {
                    listener.onCallBack(0, null);
                    LogUtils.e("信息", e.getMessage());
                    return;
                }
                ResultInfo resultInfo = Public.getGson1().fromJson(result, new TypeToken<ResultInfo>() {
                }.getType());
                // Here both a refusal and an unparsable body report 1 with a null result, unlike
                // the other methods, which pass the server's object or report 0.
                if (resultInfo != null && resultInfo.isOk()) {
                    if (userinfo != null) {
                        // Stores the avatar URL returned by the server on the cached user, in
                        // memory only.
                        userinfo.setAvatar(resultInfo.getUrl());
                    }
                    listener.onCallBack(2, resultInfo);
                } else {
                    listener.onCallBack(1, null);
                }
            }
        });
    }

    /**
     * 下载文件
     * @param tv
     * @param pb
     * @param url
     * @param apkPath
     * @param apkName
     * @param listener
     */
    public void dowLoadFile(final TextView tv, final ProgressBar pb, String url, String apkPath, String apkName, final Listener<Integer, Integer> listener) {
        // mkdir creates only the last directory level. If the parent is missing, opening the
        // output stream below fails and the download reports 0.
        File apkDir = new File(apkPath);
        if (!apkDir.exists()) {
            apkDir.mkdir();
        }
        apkFile = new File(apkPath, apkName);
        Request request = new Request.Builder().url(url).build();
        //异步任务，因此创建对象来进行下载，不影响UI主线程
        OkHttpClient client = new OkHttpClient();
        okhttp3.Call call = client.newCall(request);
        // new Handler() binds to the Looper of the calling thread, so dowLoadFile must run on a
        // thread with a Looper, normally the main thread. That is where the progress bar and text
        // updates below take effect.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        int progress = msg.arg1;
                        // Values above 100 are ignored. The listener gets 1 whenever a message
                        // carries exactly 100, either from the last chunk or from the fallback
                        // after the loop.
                        if (progress <= 100) {
                            if (pb != null) {
                                pb.setProgress(progress);
                            }
                            if (tv != null) {
                                tv.setText(progress + "%");
                            }
                            if (progress == 100) {
                                listener.onCallBack(1, null);
                            }
                        }
                        break;
                }
            }
        };
        // OkHttp runs these callbacks on its worker thread, so a 0 from onFailure or from the
        // catch below reaches the listener on that thread, not through the handler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                listener.onCallBack(0, null);
            }
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                FileOutputStream fos = null;
                try {
                    long total = response.body().contentLength();
                    LogUtils.e("toal---", "" + total);
                    long current = 0;
                    is = response.body().byteStream();
                    // The status is checked after the stream is opened. A non-2xx response throws
                    // into the catch below, which deletes any partial file and reports 0.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    fos = new FileOutputStream(apkFile);
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        current += len;
                        fos.write(buf, 0, len);
                        LogUtils.e("current---", "" + current);
                        // Example: with a content length of 4096 and 2048-byte reads, the first
                        // chunk gives 2048/4096*100 = 50 and the second gives 100. When the length
                        // is unknown (-1), every chunk reports 0.
                        int progress = total > 0 ? (int) (((float) current / total) * 100) : 0;
                        LogUtils.e("TAG", progress + "% done");

                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = progress;
                        handler.sendMessage(message);
                        pb.setProgress(progress);
                    }
                    fos.flush();
                    // An unknown length never reaches 100 in the loop, so one final message with
                    // arg1 = 100 is sent to mark completion.
                    if (total <= 0) {
                        handler.obtainMessage(1, 100, 0).sendToTarget();
                    }
                } catch (IOException e) {
                    LogUtils.e("e---", "" + e.toString());
                    apkFile.delete();
                    listener.onCallBack(0, null);
                } finally {
                    // Closes both streams whether or not the copy succeeded; a failure while
                    // closing is only logged and does not change the status already reported.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        LogUtils.e("e---", "" + e.toString());
                    }
                }
            }
        });
    }
}
