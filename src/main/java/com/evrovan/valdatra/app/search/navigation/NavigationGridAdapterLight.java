/*
 * Grid adapter for the light press-effect style. Each cell shows a front icon, an optional corner
 * mark and the display name, and a press swaps the cell background between pressed and normal
 * drawables. When the icon ID has no bundled drawable, the default bitmap is shown and a download
 * is started. The image view is tagged with a timestamp, and OnPicFinished applies the downloaded
 * bitmap only if that tag is unchanged, so a recycled cell does not show another item's picture.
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
import com.evrovan.valdatra.app.ui.util.AnimUtils;
import com.evrovan.valdatra.framework.search.navigation.NavigationSubItemDynamic;
import com.evrovan.valdatra.message.presentation.basic.BasicAdapter;

/**
 * 开关式导航适配器.
 *
 */
public class NavigationGridAdapterLight extends BasicAdapter<NavigationSubItemDynamic> implements OnTouchListener{
        /**
         * setTag(int, Object) needs an app resource ID as its key, and a drawable ID serves that
         * purpose here; both the binding code and OnPicFinished must use this same key.
         */
        public static final int DOWN_IMAGE_TAG_KEY = R.drawable.valdatra_app;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (convertView != null) {
			v = convertView;
		} else {
			v = mInflater
					.inflate(R.layout.valdatra_navigation_item_function, parent,
							false);
		}
		NavigationSubItemDynamic item = getItem(position);
		if (item != null) {
			ImageView naviFunc = (ImageView) v.findViewById(R.id.navi_function_view_func);
			NavigationPicManager.BitmapWrapper wrapper = NavigationPicManager.getINST().getLightIcon(item.getDisplayIconDef(), item.getDisplayIcon());
			naviFunc.setImageBitmap(wrapper.getBitmap());
			// isDefault is set whenever the ID had no bundled drawable, even when a cached file
			// was found, so a download is started in that case as well.
			if(wrapper.isDefault()){
			    long time = System.currentTimeMillis();
			    // The current time marks this binding. A later rebind writes a new time or null,
			    // which invalidates any pending callback from this one.
			    naviFunc.setTag(DOWN_IMAGE_TAG_KEY,time);
			    NavigationPicManager.getINST().downloadPicAsyc(item.getDisplayIcon(), new OnPicFinished(naviFunc,time));
			}else{
			    // Clearing the tag stops an earlier download for this recycled view from
			    // overwriting the bundled icon.
			    naviFunc.setTag(DOWN_IMAGE_TAG_KEY,null);
			}
			TextView naviName = (TextView) v
					.findViewById(R.id.navi_function_view_func_name);
			ImageView cornorImg = (ImageView) v.findViewById(R.id.navi_funcion_view_func_cornor_mark);
			Integer in = NavigationPicManager.getINST().getCornorMarkResuorce(item.getCornerMark());
			if(in!=null&&in!=0){
				cornorImg.setBackgroundResource(in);
				cornorImg.setVisibility(View.VISIBLE);
			}else{
				cornorImg.setVisibility(View.GONE);
			}
			naviName.setText(item.getDisplayName());
			v.setOnTouchListener(this);
			v.setTag(item);
		}
		return v;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	
		NavigationSubItemDynamic item = (NavigationSubItemDynamic) v.getTag();
		if (item != null) {
			ImageView iv = (ImageView) v.findViewById(R.id.navi_function_view_bg);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				iv.setBackgroundResource(R.drawable.valdatra_navigation_fun_back_pressed);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				iv.setBackgroundResource(R.drawable.valdatra_navigation_fun_back);
				// Only ACTION_UP fires the click handler; the other release events just restore
				// the normal background.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(item.getClickActionHandler()!=null)
						item.getClickActionHandler().naviClicked(item);
				}
				break;
			default:
				break;
			}
		}
		return true;
	}
	/**
	 * Holds the view and the timestamp it was bound with, so the result can be compared with the
	 * view's current tag when the download returns.
	 */
	class OnPicFinished implements NavigationPicManager.OnPicDownloaded {
	        long key;
	        ImageView iv;
	        public OnPicFinished(ImageView iv,long k) {
	            key = k;
	            this.iv = iv;
	        }
                @Override
                public void OnComplete(final Bitmap bitmap) {
                    // OnComplete can be called from the background download task, so the bitmap is
                    // applied inside a runnable passed to AnimUtils.doPostDelay with zero delay.
                    if (bitmap==null||iv==null)
                        return;
                    AnimUtils.doPostDelay(iv, 0L, new Runnable() {
                        @Override
                        public void run() {
                            // A hidden view is skipped, and the tag must still be a Long equal to
                            // key. For example, if the view was bound at 1000 and then rebound at
                            // 2000, the callback carrying 1000 is dropped.
                            if (iv==null||!iv.isShown())
                                return;
                            Object obj = iv.getTag(DOWN_IMAGE_TAG_KEY);
                            if (obj instanceof Long&&key==((Long)obj).longValue()) {
                                iv.setImageBitmap(bitmap);
                            }
                        }
                    });
                    
                }
	        
	    }
}
