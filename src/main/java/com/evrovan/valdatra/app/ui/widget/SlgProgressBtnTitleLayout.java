/*
 * A title bar that can swap its button for a percentage label and an animated progress image. The
 * progress views are added inside the title content layout inherited from SlgBtnTitleLayout.
 * showProgress and hideProgress toggle between the two states, and setProgress updates the label
 * only while progress is shown.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class SlgProgressBtnTitleLayout extends SlgBtnTitleLayout {

	private TextView progressIndictor;
	private ImageView progressImg;

	public SlgProgressBtnTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		RelativeLayout titleLayout = (RelativeLayout) this.findViewById(R.id.title_content_layout);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.valdatra_title_progress_indictor, titleLayout);
		progressIndictor = (TextView) findViewById(R.id.title_progress_indictor);
		progressIndictor.setVisibility(GONE);
		
		progressImg = (ImageView) findViewById(R.id.title_progress);
	}

	public void showProgress() {
		super.setBtnVisibility(GONE);
		progressIndictor.setVisibility(VISIBLE);
		loadAnimation();
		progressImg.setVisibility(VISIBLE);
		// Must follow making the label visible, since setProgress ignores calls while the label is
		// hidden.
		setProgress(0);
	}

	public void hideProgress() {
		super.setBtnVisibility(VISIBLE);
		progressIndictor.setVisibility(GONE);
		progressImg.clearAnimation();
		progressImg.setVisibility(GONE);
	}

	public void setProgress(int selectedCount) {
		if (progressIndictor.getVisibility() == View.VISIBLE) {
			// For example 45 gives "45%"; the doubled percent sign prints one literal percent.
			progressIndictor.setText(String.format("%d%%", selectedCount));
		}
	}
	
    private void loadAnimation() {  
		// Scales the width from 0 to full from the left edge with height fixed, restarting every 2
		// seconds until hideProgress clears it.
		Animation p = new ScaleAnimation(0f,1f,1f,1f);
    	p.setRepeatCount(Animation.INFINITE);
    	p.setDuration(2000);
    	progressImg.startAnimation(p);
    }
}
