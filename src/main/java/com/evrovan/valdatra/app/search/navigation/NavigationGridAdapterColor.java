/*
 * Grid adapter for the color press-effect style. Each cell shows a color background, a front icon
 * and an optional corner mark resolved through NavigationPicManager, plus the display name. The
 * adapter itself is the touch listener for every cell. It reads the item back from the view tag,
 * shows a click mask on press and calls the item's click handler on release.
 */
package com.evrovan.valdatra.app.search.navigation;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.search.navigation.NavigationSubItemDynamic;
import com.evrovan.valdatra.message.presentation.basic.BasicAdapter;

/**
 * 闪色导航适配器。
 */
public class NavigationGridAdapterColor extends BasicAdapter<NavigationSubItemDynamic> implements OnTouchListener{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// A recycled view is reused, and every child is rebound below whenever the item is
		// non-null, which replaces the previous item's content.
		if (convertView != null) {
			v = convertView;
		} else {
			v = mInflater
					.inflate(R.layout.valdatra_navigation_item_view, parent,
							false);
		}
		NavigationSubItemDynamic item = getItem(position);
		if (item != null) {
			ImageView naviBack = (ImageView) v
					.findViewById(R.id.navi_item_view_bg);
			naviBack.setBackgroundResource(NavigationPicManager.getINST()
					.getBackImageResource(item.getDisplayIconBack()));
			ImageView naviFunc = (ImageView) v
					.findViewById(R.id.navi_item_view_func);
			Bitmap icon = NavigationPicManager.getINST().getColorFrontIcon(item.getDisplayIconDef(), item.getDisplayIcon());
			naviFunc.setImageBitmap(icon);
			TextView naviName = (TextView) v
					.findViewById(R.id.navi_item_view_func_name);
			ImageView cornorImg = (ImageView) v.findViewById(R.id.navi_funcion_view_cornor_mark);
			// A missing key and a stored 0 both hide the mark. For example, "NEW" shows its
			// drawable, while an unknown ID or null yields GONE.
			Integer in = NavigationPicManager.getINST().getCornorMarkResuorce(item.getCornerMark());
			if(in!=null&&in!=0){
				cornorImg.setBackgroundResource(in);
				cornorImg.setVisibility(View.VISIBLE);
			}else{
				cornorImg.setVisibility(View.GONE);
			}
			naviName.setText(item.getDisplayName());
			v.setOnTouchListener(this);
			// The tag holds the item so that onTouch can recover it from the touched view.
			v.setTag(item);
		}
		return v;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		NavigationSubItemDynamic item = (NavigationSubItemDynamic) v.getTag();
		if (item != null) {
			ImageView iv = (ImageView) v.findViewById(R.id.navi_item_view_click_mask);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				iv.setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				iv.setVisibility(View.GONE);
				// Only ACTION_UP fires the click; a cancel or outside event just clears the mask.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(item.getClickActionHandler()!=null)
						item.getClickActionHandler().naviClicked(item);
				}
				break;
			default:
				break;
			}
		}
		// Returning true consumes the gesture from ACTION_DOWN on, so this view keeps receiving
		// the later events that hide the mask and fire the click.
		return true;
	}
}
