/*
 * Builds a titled grid of navigation sub-items. The constructor inflates the block layout and
 * binds the title view and the grid, and the title is set separately. initSubs then picks a grid
 * adapter by press-effect code and fills it with a filtered copy of the items. A preset-action
 * item whose intent action is not registered with NavigationClickActionManager is dropped. Each
 * kept item gets the shared click handler and is recorded through NearByHelper before it reaches
 * the adapter.
 */
package com.evrovan.valdatra.app.search.navigation;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.IncludableGridView;
import com.evrovan.valdatra.framework.search.navigation.NavigationSubItemDynamic;
import com.evrovan.valdatra.framework.search.navigation.OnNavigationClickAction;
import com.evrovan.valdatra.message.presentation.basic.BasicAdapter;

import java.util.ArrayList;

/**
 * 对应动态引导项的视图块。
 * 其内部包含：
 * 1、引导块标题
 * 2、引导子项列表。
 * 
 * @see NavigationGridAdapterColor
 * @see NavigationGridAdapterLight 
 */
public class NavigationBlockViewDynamic extends LinearLayout {

	/**
	 * 背景闪色点击效应.
	 */
	private static final int PRESS_EFFECT_COLOR = 1;
	
	/**
	 * 背后亮色点击效应.
	 */
	private static final int PRESS_EFFECT_LIGHT = 2;
	
	/**
	 * 标题文字视图.
	 */
	private TextView mTitle;
	
	/**
	 * 导航子项目网格视图.
	 */
	private IncludableGridView mGridView;
	
	/**
	 * 子项列表适配器
	 */
	private BasicAdapter<NavigationSubItemDynamic> mAdapter;

    public NavigationBlockViewDynamic(Context context) {
    	super(context);
    	LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	inflater.inflate(R.layout.valdatra_navigation_block_view_new, this);
    	mTitle = (TextView) findViewById(R.id.navigation_title);
    	mGridView = (IncludableGridView)findViewById(R.id.navigation_grid_new);
    	// A fully transparent ColorDrawable replaces the grid's selector, so a pressed cell shows
    	// only the touch feedback the adapters draw themselves.
    	mGridView.setSelector(new ColorDrawable(0));
    }
    
    
    public void setTitle(int resId) {
    	mTitle.setText(resId);
    }
    
    public void setTitle(String title) {
    	mTitle.setText(title);
    }
    
    /**
     * Code 1 selects the color adapter and code 2 the light adapter. Any other code returns
     * without touching the grid or the current adapter.
     */
    public void initSubs(ArrayList<NavigationSubItemDynamic> subData, int presseffect, OnNavigationClickAction onClickActionHandler) {
    	switch (presseffect) {
    	case PRESS_EFFECT_COLOR:
    		initColorList(subData, onClickActionHandler);
			break;
		case PRESS_EFFECT_LIGHT:
			initLightList(subData, onClickActionHandler);
			break;
		default:
			break;
		}
    }
    
    private void initColorList(ArrayList<NavigationSubItemDynamic> subData, OnNavigationClickAction onClickActionHandler) {
    	mAdapter = new NavigationGridAdapterColor();
    	initAdapter(subData, onClickActionHandler);
    }
    
    private void initLightList(ArrayList<NavigationSubItemDynamic> subData, OnNavigationClickAction onClickActionHandler) {
    	mAdapter = new NavigationGridAdapterLight();
    	initAdapter(subData, onClickActionHandler);
    }
    
    private void initAdapter(ArrayList<NavigationSubItemDynamic> subData, OnNavigationClickAction onClickActionHandler) {
        ArrayList<NavigationSubItemDynamic> availableData = new ArrayList<NavigationSubItemDynamic>();
        
    	for (NavigationSubItemDynamic item : subData) {
			// A click action of 1 is CLICK_ACTION_PRESET. Such an item is kept only when its
			// intent action is non-empty and in the preset set: CHARGE_CALL stays, while an empty
			// or unknown action is skipped and gets no handler and no NearByHelper entry.
			if (item.getClickAction() == 1) {
				if (!NavigationClickActionManager.getINST().containPreSetAction(item.getIntentAction())) {
					continue;
				}
			}
			item.setClickActionHandler(onClickActionHandler);
			NearByHelper.insert(item.getDisplayName(), item.getNearByItem());
			availableData.add(item);
		}
    	// The adapter gets the filtered copy, so subData keeps all its entries even though the
    	// kept items were changed. The adapter is attached before notifyDataSetChanged so the grid
    	// draws the new rows.
    	mAdapter.setData(availableData);
    	mGridView.setAdapter(mAdapter);
    	mAdapter.notifyDataSetChanged();
    }
}
