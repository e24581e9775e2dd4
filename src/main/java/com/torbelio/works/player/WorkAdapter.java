/*
 * Feeds a ListView with one row per File, showing the name and a formatted last-modified value.
 * Rows reuse the convertView, with a ViewHolder stored in its tag, and bindView() is a per-row
 * hook called after the common fields are set.
 */
package com.torbelio.works.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbelio.works.R;

import java.io.File;
import java.util.List;

public class WorkAdapter extends BaseAdapter {

    private Context context;
    private List<File> fileList;

    public WorkAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the given list reference as is; null is allowed and yields an empty list.
     */
    public void setData(List<File> fileList) {
        this.fileList = fileList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fileList != null ? fileList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the count, or a null list, give null, and getView then leaves the
        // row's old text in place.
        if (fileList != null && position < getCount()) {
            return fileList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_local_audio, null);
            viewHolder = new ViewHolder(convertView);
        }

        // The ViewHolder constructor tags the view, so this works for both newly inflated and
        // recycled rows.
        viewHolder = (ViewHolder) convertView.getTag();

        File file = (File) getItem(position);
        if (file != null) {
            // The field named durationTime shows the file's last-modified time, not a duration.
            viewHolder.durationTime.setText(DateManager.modifiedValue(file.lastModified()));
            String name = file.getName();
            if (!TextUtils.isEmpty(name)) viewHolder.fileName.setText(name);
            bindView(viewHolder, file);
        }

        return convertView;
    }

    public void bindView(ViewHolder viewHolder, File file) {
        // Public and overridable; this version only hides the description line.
        viewHolder.tv_des.setVisibility(View.GONE);
    }

    public final class ViewHolder {
        public TextView fileName;
        public TextView durationTime;
        public TextView tv_des;

        public ViewHolder(View itemView) {
            this.fileName = (TextView) itemView.findViewById(R.id.file_name);
            this.durationTime = (TextView) itemView.findViewById(R.id.file_duration);
            this.tv_des = (TextView) itemView.findViewById(R.id.tv_des);
            itemView.setTag(this);
        }
    }
}
