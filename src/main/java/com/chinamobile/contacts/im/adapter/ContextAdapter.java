/*
 * Supplies rows for a simple menu list: each row shows one title from the array and, optionally,
 * an icon taken from a TypedArray at the same index. Row ids come from a title-to-id map when that
 * constructor is used, and otherwise from the position. Each row is inflated once and then reused
 * through a holder kept in the view tag. Whether the icon column is hidden is read only when a row
 * is first inflated, so setNoIcon has to be called before the list builds its rows.
 */
package com.chinamobile.contacts.im.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.pisa.activity.R;

import java.util.Map;

public class ContextAdapter extends BaseAdapter {

    private Context mContext;

    private TypedArray mTypedArrayIcons;

	private Map<String, Integer> mIdsMap;

    private String[] mTitles;

    /**
     * Defaults to true, so the icon column stays hidden unless setNoIcon(false) is called first.
     */
    private boolean hasNOIcon = true;
    
    public ContextAdapter(Context context, String[] titles) {
        this.mContext = context;
        this.mTitles = titles;
    }

    public ContextAdapter(Context context, String[] titles, TypedArray typedArray) {
        this.mContext = context;
        this.mTypedArrayIcons = typedArray;
        this.mTitles = titles;
    }

    public ContextAdapter(Context context, String[] titles, Map<String, Integer> idMap) {
        this.mContext = context;
        this.mTitles = titles;
        this.mIdsMap = idMap;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public String getItem(int position) {
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        // With a map, every title must be a key in it, because the Integer looked up is unboxed to
        // long.
        return mIdsMap != null ? mIdsMap.get(mTitles[position]) : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.context_menu_list_item, null);
            //根据参数判断ListView 没有icon的item的布局
            if (hasNOIcon) {
				convertView.findViewById(R.id.context_menu_item_layout)
						.setBackgroundResource(
								R.drawable.context_menu_no_icon_item_bg_state);
				convertView.findViewById(R.id.icon_layout).setVisibility(
						View.GONE);
			}
            holder.title = (TextView) convertView
                    .findViewById(R.id.context_menu_title);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.context_menu_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(getItem(position));
		holder.title.setTextColor(mContext.getResources().getColor(R.color.black));
		// Icons are indexed by list position, so the TypedArray needs at least as many entries as
		// there are titles; without one, the icon view keeps its inflated state.
		if (mTypedArrayIcons != null) {
			holder.icon.setBackgroundDrawable(mTypedArrayIcons.getDrawable(position));
		} 
        return convertView;
    }
    
    /** 没有图标 
     * @param hasNoIcon
     */
    public void setNoIcon(boolean hasNoIcon) {
		this.hasNOIcon = hasNoIcon;
	}

    private class ViewHolder {
        TextView title;
        ImageView icon;
    }
}
