/*
 * Turns a list of MiguInfo into list rows showing a name, a description and, when a horizontal
 * picture URL exists, an image loaded asynchronously. Rows are recycled through a ViewHolder kept
 * in each row's tag. Every row's mask button carries its position, so one shared click handler can
 * report that position to the OnItemClickListener. The busy flag is set from outside through
 * setBusy and selects the image load type for rows bound while it is on.
 */
package com.galnolia.cantonlife.migu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolia.cantonlife.R;
import com.galnolia.cantonlife.util.Public;
import com.galnolia.cantonlife.util.QLAsyncImage;

import java.util.List;

public class ValrerexAdapter extends BaseAdapter implements View.OnClickListener{
    private final Context context;
    private final LayoutInflater layoutInflater;
    private List<MiguInfo> list;
    private final QLAsyncImage asyncImage;
    private float textSize_1;
    private float textSize_2;
    private View topDriver;
    private OnItemClickListener onItemClickListener;
    private boolean busy = false;

    /**
     * The context must be an Activity, since it is cast for QLAsyncImage. The two text sizes are
     * computed once here and applied to every inflated row.
     */
    public ValrerexAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        asyncImage = new QLAsyncImage((Activity) this.context);
        textSize_1 = Public.getTextSize(context, 0.045f);
        textSize_2 = Public.getTextSize(context, 0.033f);
    }
    public interface  OnItemClickListener {
        void onItemClick(int position);
    }
    public void release() {
        if (asyncImage != null) {
            asyncImage.release();
        }
    }
    /**
     * Only stores the reference, so the caller must refresh the list view, as CmMiguActivity does
     * by setting the adapter again.
     */
    public void setData(List<MiguInfo> list){
        this.list = list;
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
            this.onItemClickListener=onItemClickListener;
    }
    @Override
    public int getCount() {
        // Zero rows before setData is called, or when setData was given null.
        return list == null ? 0:list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the entry, so a caller that needs the entry must
        // look it up in its own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.cmvoid_list_item, parent, false);
            holder = new ViewHolder();
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv_text1);
            holder.tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize_1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv_text2);
            holder.tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize_2);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.btnMask = convertView.findViewById(R.id.btn_mask);
            holder.lyIcon = convertView.findViewById(R.id.ly_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is reset on every bind because a recycled row may have shown a different
        // entry.
        holder.btnMask.setTag(position);
        holder.btnMask.setOnClickListener(this);
        final MiguInfo bean= list.get(position);
        // Rows without a picture URL hide the icon container, and the image load below is skipped
        // for them.
        if (bean.getHorizontalPic()==null) {
            holder.lyIcon.setVisibility(View.GONE);
        } else {
            holder.lyIcon.setVisibility(View.VISIBLE);
        }
        holder.tv1.setText(bean.getName());
        holder.tv2.setText(bean.getDescription());
        if (holder.lyIcon.getVisibility() == View.VISIBLE) {
            // while the list is busy scrolling, load type 3; otherwise load type 2
            if (busy) {
                asyncImage.setLoadType(3);
            } else {
                asyncImage.setLoadType(2);
            }
            String imgUrl = bean.getHorizontalPic();
            final ImageView icon = holder.ivIcon;
            // Tagging the icon with its URL lets the callback detect that the row was recycled for
            // another entry. A late image for an old URL is then dropped instead of being painted
            // over the new one.
            icon.setTag(imgUrl);
            asyncImage.loadImage(imgUrl, new QLAsyncImage.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    if (bitmap != null) {
                        if (icon.getTag() != null
                                && imageUrl.equals(icon.getTag().toString())) {
                            icon.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        }
        topDriver = convertView.findViewById(R.id.top_driver);
        // Only the first row shows the top_driver view.
        if (topDriver != null && position == 0) {
            topDriver.setVisibility(View.VISIBLE);
        } else {
            topDriver.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // The tag set in getView is the row position, unboxed from Integer.
            onItemClickListener.onItemClick((Integer) v.getTag());
        }
    }

    public class ViewHolder {
        public TextView tv1;
        public TextView tv2;
        public ImageView ivIcon;
        public View btnMask;
        public View lyIcon;

    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean flag) {
        this.busy = flag;

    }
}
