/*
 * Menu-style activity with a title, an optional subtitle and a vertical list of text items, each
 * tagged with a caller object. Tapping an item hands its tag to the abstract onItemClick. The back
 * view and the HOME and BACK keys close the activity through exit. onCreate binds every view, so
 * it must run before any of the title or item setters.
 */
package com.evrovan.valdatra.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public abstract class SlgMenuActivity extends  BaseActivity implements View.OnClickListener{
	
	private TextView mTvTitle;
	private TextView mSubTitle;
	private LinearLayout mMenuLayout;
	private LayoutInflater mInflater;
    protected RelativeLayout mBack;
    
    private LinearLayout mTxTitle;
    private View mLineTitle;
    
    /**
     * Set on the first HOME or BACK press, so later presses do not call exit again.
     */
    private boolean isClose = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Android requires this call before setContentView; calling it after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.valdatra_slg_menu_layout);
		mTvTitle=(TextView)findViewById(R.id.menu_title);
		mSubTitle=(TextView)findViewById(R.id.menu_sub_title);
		mMenuLayout=(LinearLayout)findViewById(R.id.menu_layout);
		mInflater=(LayoutInflater)getSystemService(
		  Context.LAYOUT_INFLATER_SERVICE);
		mBack = (RelativeLayout)findViewById(R.id.pop_back);
		mBack.setClickable(true);
		mBack.setOnClickListener(this);
        mTxTitle=(LinearLayout) findViewById(R.id.menu_tx_title);
		mLineTitle=findViewById(R.id.menu_line_title);	
		
	}
	protected void showAnim(){

	}
	
	public void hideTitle(){
        mTxTitle.setVisibility(View.GONE);
        mLineTitle.setVisibility(View.VISIBLE);
	}	
	
	public void setTitle(String title){
		mTvTitle.setText(title);
	}
	
	public void setTitleSingleLine(boolean single){
		mTvTitle.setSingleLine(single);
		// valueOf("END") resolves to TruncateAt.END, and it is applied whether or not single is
		// true.
		mTvTitle.setEllipsize((TextUtils.TruncateAt.valueOf("END")));
	}
	
	public void setTitleSize(float size){
		mTvTitle.setTextSize(size);
	}
	
	public void setTitle(int title){
		mTvTitle.setText(title);
	}
	
	public void setSubTitle(String sub){
		mSubTitle.setText(sub);
	}	
	public void setSubTitle(int id){
		mSubTitle.setText(id);
	}	
	
	public void	showSubTitle(){
		mSubTitle.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The item is inflated with no parent and then added. Unless isEnd is true, a separator view
	 * follows it, so each non-final item adds two children.
	 */
	protected void addMenuItem(String text, Object item, boolean isEnd){
            TextView menuItem=(TextView)mInflater.inflate(
                        R.layout.valdatra_slg_menu_item_layout,
                        null);
            menuItem.setText(text);
            menuItem.setTag(item);
            menuItem.setOnClickListener(clickListener);
	    mMenuLayout.addView(menuItem);
	
            if(!isEnd){
                mInflater.inflate(R.layout.valdatra_slg_menu_line_layout,
                                mMenuLayout);
	    }
	}
	
	/**
	 * pos is a child index, and separators count as children. With separators after every earlier
	 * item, item k (from 0) is at index 2k; the third item is at index 4. Only that one view is
	 * removed.
	 */
	protected void removeMenuItem(int pos){
            mMenuLayout.removeViews(pos,1);
	}	
	
	protected void refresh(){
            mMenuLayout.invalidate();
	}
	
	private android.view.View.OnClickListener clickListener=new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// The tag set in addMenuItem carries the caller object back to the subclass.
			Object item=view.getTag();
			onItemClick(item);
		}
	};
	
	protected abstract void onItemClick(Object item);

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // HOME and BACK are consumed by returning true, even after closing has started; other keys
        // fall through to the default handling.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isClose) {
                isClose = true;
                exit();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

	public void exit(){
		// Back taps are disabled before finishing, so a second tap cannot call exit again.
		mBack.setClickable(false);
			finish();
	}
	
    @Override
	public void onClick(View view) {
		int id=view.getId();   
		if(id==R.id.pop_back){
			exit();
		}
	}
}
