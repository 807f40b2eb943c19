/*
 * Renders a four-column grid of images that are picked and uploaded, plus an add tile, using a
 * hand-written getView instead of the base adapter's holder-based binding. Each
 * GridImgUploadInfo's state decides which overlays show: the add icon, a circular progress bar, a
 * retry icon or a delete button. Deleting edits the list from getListObj in place, appends an add
 * tile when the list is empty or its last item is a photo, and then redraws.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.example.tdrjsdk.util.DensityUtil;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.GridImgUploadInfo;
import com.ralvador.photogenic.view.CircleProgressBar;

import java.util.ArrayList;

public class GridImgUploadAdapter extends BaseAdapter<GridImgUploadInfo> {
    /**
     * Side length in pixels of each square cell, shared by every cell through params.
     */
    Integer itemWith;
    AbsListView.LayoutParams params;

    public GridImgUploadAdapter(Context context) {
        super(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A quarter of the screen width after removing 18dp; for a 1080px screen where dip2px
        // gives 54px, (1080 - 54) / 4 = 256 with integer division.
        itemWith = (wm.getDefaultDisplay().getWidth() - DensityUtil.dip2px(context, 18)) / 4;
        params = new AbsListView.LayoutParams(itemWith, itemWith);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_grid_img_upload_item;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            // The size is set only on inflation, and recycled views keep it, so every cell stays
            // square.
            convertView.setLayoutParams(params);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows reuse the holder stored in the tag instead of repeating the
            // findViewById lookups.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GridImgUploadInfo rcImage = getItem(position);
        if (rcImage != null) {
            // A new listener is built on each bind, but it reads the row index from the clicked
            // view's tag, which is rewritten on every bind, so a recycled delete button acts on
            // its current row.
            View.OnClickListener onDelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    ArrayList<GridImgUploadInfo> list = getListObj();
                    // Ignores a tag index that no longer falls inside the list after earlier
                    // removals.
                    if (list != null && list.size() > position) {
                        list.remove(list.get(position));
                        // After removal, appends a new default item, which this check expects to
                        // report state 0 (the add tile), if the list became empty or its new last
                        // item is a photo; e.g. removing the only photo from [photo] leaves [add].
                        if (list.size() == 0 || list.get(list.size() - 1).getState() != 0) {
                            list.add(new GridImgUploadInfo());
                        }
                        // Redraws every cell so positions and tags match the shortened list.
                        notifyDataSetChanged();
                    }
                }
            };
            switch (rcImage.getState()) {
                /*
                 * 0 显示添加按钮
                 * 1 当前图片状态：刚刚选择
                 * 2 当前图片状态：正在上传OSS
                 * 3 当前图片状态：上传成功
                 * 4 当前图片状态：上传失败
                 */
                case 0:
                    viewHolder.delBtn.setVisibility(View.GONE);
                    viewHolder.refreshImg.setVisibility(View.GONE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.photoImg.setImageResource(R.drawable.dync_rc_img_add);
                    break;
                case 1:
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    // A freshly picked image restarts the ring at zero, while state 2 leaves the
                    // bar's current progress untouched.
                    viewHolder.progressBar.setProgress(0);
                    viewHolder.refreshImg.setVisibility(View.GONE);
                    viewHolder.delBtn.setVisibility(View.GONE);
                    viewHolder.photoImg.setImageBitmap(rcImage.getBitmap());
                    break;
                case 2:
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.refreshImg.setVisibility(View.GONE);
                    viewHolder.delBtn.setVisibility(View.GONE);
                    viewHolder.photoImg.setImageBitmap(rcImage.getBitmap());
                    break;
                case 3:
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.refreshImg.setVisibility(View.GONE);
                    // Delete is offered only once an upload has ended, whether it succeeded or
                    // failed.
                    viewHolder.delBtn.setVisibility(View.VISIBLE);
                    viewHolder.delBtn.setTag(position);
                    viewHolder.delBtn.setOnClickListener(onDelClickListener);
                    viewHolder.photoImg.setImageBitmap(rcImage.getBitmap());
                    break;
                case 4:
                    viewHolder.progressBar.setVisibility(View.GONE);
                    // A failed upload also shows the retry icon; no click handler is attached to
                    // it here.
                    viewHolder.refreshImg.setVisibility(View.VISIBLE);
                    viewHolder.delBtn.setVisibility(View.VISIBLE);
                    viewHolder.delBtn.setTag(position);
                    viewHolder.delBtn.setOnClickListener(onDelClickListener);
                    viewHolder.photoImg.setImageBitmap(rcImage.getBitmap());
                    break;
            }
        }
        return convertView;
    }

    public static class ViewHolder {
        public CircleProgressBar progressBar;
        public ImageView refreshImg;
        public View delBtn;
        public ImageView photoImg;

        public ViewHolder(View rootView) {
            progressBar = (CircleProgressBar) rootView
                    .findViewById(R.id.process_bar);
            refreshImg = (ImageView) rootView
                    .findViewById(R.id.comment_image_refresh);
            delBtn = rootView.findViewById(R.id.comment_image_del_btn);
            photoImg = (ImageView) rootView
                    .findViewById(R.id.comment_image_add_view);

        }
    }

    /**
     * Left empty because getView above does all the binding and never calls this hook.
     */
    @Override
    protected void initView(AdapterHolder holderView, GridImgUploadInfo item, int position) {
    }

}
