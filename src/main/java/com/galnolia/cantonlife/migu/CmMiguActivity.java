/*
 * Shows a pull-to-refresh list of video entries fetched through MiguManager and opens
 * ValrerexJCActivity for the one tapped. onCreate has to run initView before getDate, because the
 * fetch callback uses swipe_layout, the adapter and the list view. Each fetch, whether from
 * onCreate or from a swipe, replaces list with the returned results. That same list backs both the
 * adapter rows and onItemClick.
 */
package com.galnolia.cantonlife.migu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnolia.cantonlife.R;
import com.galnolia.cantonlife.manager.Listener;
import com.galnolia.cantonlife.migu.jcplayer.ValrerexJCActivity;
import com.galnolia.cantonlife.util.Public;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class CmMiguActivity extends AppCompatActivity implements View.OnClickListener,ValrerexAdapter.OnItemClickListener {
    private ListView listView;
    private List<MiguInfo> list;
    private ValrerexAdapter cmvoideoadapter;
    private SwipeRefreshLayout swipe_layout;

    /**
     * Requests the video list asynchronously. The callback receives 0 when the request failed, 1
     * when the body could not be read, and 2 together with the parsed entity on success.
     */
    private void getDate(){
        MiguManager.getInstance().getMiguVideoInfo(new Listener<Integer, CmvoideoEntity>() {
            @Override
            public void onCallBack(Integer integer, CmvoideoEntity cmvoideoEntity) {
                // Stops the refresh spinner for every outcome, so a failed swipe does not leave it
                // spinning.
                if (swipe_layout.isRefreshing()){
                    swipe_layout.setRefreshing(false);
                }
                if (integer == 0){
                    Public.showToas(CmMiguActivity.this,"服务器故障");
                }
                if (integer == 1){
                    Public.showToas(CmMiguActivity.this,"服务器故障");
                }
                if (integer == 2){
                    // Keeps the activity's own reference to the new results, because onItemClick
                    // looks up entries by adapter position in this same list.
                    list = cmvoideoEntity.getResults();
                    cmvoideoadapter.setData(list);
                    listView.setAdapter(cmvoideoadapter);
                }
            }
        });

            cmvoideoadapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cm_migu);
        initView();
        getDate();
    }

    private void initView() {
        int width = Public.getScreenWidthPixels(this);
        // Sizes the top bar from the screen width. For a screen 1080 pixels wide, viewHeight is
        // 150 and padding is 42, since 150 / 3.5 = 42.86 and the cast truncates it.
        int viewHeight = (int) (width / 7.2);
        int padding = (int) (viewHeight / 3.5);

        View topBar = findViewById(R.id.top_bar);
        topBar.getLayoutParams().height = viewHeight;
        View btnBack = topBar.findViewById(R.id.migu__back);
        ViewGroup.LayoutParams p = btnBack.getLayoutParams();
        // The back button becomes as wide as the bar is tall.
        p.width = viewHeight;
        btnBack.setPadding(padding,0,padding,0);
        btnBack.setOnClickListener(this);

        // 配置ImageLoader
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());

        TextView miguTitle = (TextView)findViewById(R.id.migu__title);
        miguTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_30pt);
        miguTitle.setTextSize(20);
        miguTitle.setText("和视频");
        listView = (ListView)findViewById(R.id.migu_lv);
        swipe_layout = (SwipeRefreshLayout)findViewById(R.id.swipeRefresh);
        // The list stays empty until the first successful fetch, and until then the adapter has no
        // data and reports zero rows.
        list = new ArrayList<>();
        cmvoideoadapter = new ValrerexAdapter(this);
        cmvoideoadapter.setOnItemClickListener(this);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDate();
            }
        });
        swipe_layout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.migu__back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // The position comes from the row's tag in ValrerexAdapter and indexes the list set by the
        // last successful fetch. The tapped entry's picture, id, name and description are passed
        // on as extras.
        final Intent mIntent = new Intent(this,ValrerexJCActivity.class);
        mIntent.putExtra("horizontalPic",list.get(position).getHorizontalPic());
        mIntent.putExtra("id",list.get(position).getId());
        mIntent.putExtra("name",list.get(position).getName());
        mIntent.putExtra("description",list.get(position).getDescription());
        startActivity(mIntent);
    }
}
