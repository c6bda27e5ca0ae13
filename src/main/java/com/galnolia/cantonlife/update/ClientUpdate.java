/*
 * Asks UserManager for update info. When the server version is newer than the installed version
 * code, and both the download URL and the content are non-empty, it shows an AlertDialog built
 * from the update layout. A forced update shows only the must-update section and cannot be
 * cancelled. Either update button opens ClientUpdateActivity with the download URL and force flag
 * held in fields, while cancel only dismisses the dialog. The buttons read those fields, which
 * only upDateInfo fills.
 */
package com.galnolia.cantonlife.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnolia.cantonlife.R;
import com.galnolia.cantonlife.entity.UpdateClientInfo;
import com.galnolia.cantonlife.manager.Listener;
import com.galnolia.cantonlife.manager.UserManager;
import com.galnolia.cantonlife.util.LogUtils;
import com.galnolia.cantonlife.util.Public;

public class ClientUpdate {

    private Activity activity;
    private AlertDialog alert;
    private String downloadUrl;

    /**
     * Set in the update callback and read by toClientActivity when building the intent.
     */
    private boolean forceUpdate;


    public ClientUpdate(Activity activity) {
        this.activity = activity;
    }



    public void upDateInfo(){
        UserManager.getInstance().Update(new Listener<Integer, UpdateClientInfo>() {
            @Override
            public void onCallBack(Integer integer, UpdateClientInfo updateClientInfo) {

                // A result code of 0 only shows a toast. Any other code treats updateClientInfo as
                // present and reads its fields.
                if (integer.intValue()==0){
                    Public.showToas(activity,"UNknow");
                }else{
                    downloadUrl = updateClientInfo.getDownloadUrl();
                    int version = updateClientInfo.getVersion();
                    String content = updateClientInfo.getContent();
                    forceUpdate = updateClientInfo.isForceUpdate();
                    String name = updateClientInfo.getName();
                    int appVersionCode = Public.getAppVersionCode(activity);
                    showDialog(version,appVersionCode,downloadUrl,content,forceUpdate,name);
                }
            }
        });
    }

    /**
     * The parameters shadow the downloadUrl and forceUpdate fields. The buttons send the fields'
     * values, so a direct call without upDateInfo sends whatever the fields already hold.
     */
    public void showDialog(int version, int appVersionCode, String downloadUrl, String content, boolean forceUpdate, String name){

        // For example, a server version of 12 against an installed 11 opens the dialog, while 11
        // against 11 shows the "already latest" toast.
        if (version > appVersionCode) {

            // When either string is empty, nothing is shown at all, not even the toast.
            if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(content)) {

                alert = new AlertDialog.Builder(activity).create();
                final View view = LayoutInflater.from(activity).inflate(R.layout.activity_newupdate_activity, null);
                TextView title= (TextView) view.findViewById(R.id.tite);
                TextView news_list= (TextView) view.findViewById(R.id.news_list);
                TextView view1= (TextView) view.findViewById(R.id.news);

                Button btn_cancel= (Button) view.findViewById(R.id.btn_cancel);
                Button btn_multithreading= (Button) view.findViewById(R.id.btn_multithreading);
                Button must_update_btn= (Button) view.findViewById(R.id.must_update_btn);


                if (forceUpdate) {
                    view.findViewById(R.id.update_layout).setVisibility(View.GONE);
                    view.findViewById(R.id.must_update_layout).setVisibility(View.VISIBLE);
                    // Outside touches never close the dialog. Only the forced case also blocks the
                    // back button through setCancelable(false).
                    alert.setCanceledOnTouchOutside(false);
                    alert.setCancelable(false);

                }else{
                    view.findViewById(R.id.update_layout).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.must_update_layout).setVisibility(View.GONE);
                    alert.setCanceledOnTouchOutside(false);
                }

                LogUtils.e("showDialog",name+"/n"+content);

                title.setText(name);
                news_list.setText(content);

                // The view must be attached before show(); the button listeners are added
                // afterwards and still take effect.
                alert.setView(view);
                alert.show();
                must_update_btn.setOnClickListener(listener);
                btn_cancel.setOnClickListener(listener);
                btn_multithreading.setOnClickListener(listener);

            }
        } else {
            Public.showToas(activity, "当前已是最新版本");
        }
    }


    private View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    // Cancel only closes the dialog; no download is started.
                    alert.dismiss();

                    break;
                case R.id.btn_multithreading:
                    toClientActivity();

                    break;

                case R.id.must_update_btn:
                    toClientActivity();
                    // toClientActivity has already dismissed the dialog before this hide() runs.
                    alert.hide();

                    break;
                default:
                    break;
            }

        }

        // Sends the field values rather than showDialog's parameters, then dismisses the dialog
        // after starting the activity.
        private void toClientActivity() {
            Intent intent = new Intent(activity, ClientUpdateActivity.class);
            LogUtils.e("downloadUrlButon", downloadUrl);
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("forceUpdate",forceUpdate);
            activity.startActivity(intent);
            alert.dismiss();

        }
    };

}
