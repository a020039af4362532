/*
 * Builds a placeholder screen on an AbsoluteLayout for trying out a landscape layout. A bottom bar
 * is added whenever the orientation turns landscape and dropped when it turns portrait.
 */
package com.beldevo.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.seldefen.network.R;

import unnamed.BaseActivity;
import unnamed.ScreenMetrics;

/**
 * <p>
 *     一个虚拟的界面，模拟横屏界面布局
 * </p>
 **/

public class TestActivity extends BaseActivity {
   
	 private AbsoluteLayout landscapeLayout=null;
	 private View landscapeView=null;
		
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is built only while the field is null, so a repeated onCreate on the same
		// instance does not rebuild it.
		if(landscapeLayout == null){
			landscapeLayout = new AbsoluteLayout(this);
			landscapeLayout.setBackgroundColor(getResources().getColor(R.color.white));
			AbsoluteLayout.LayoutParams ml1 = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0);
			landscapeLayout.setLayoutParams(ml1);
			View p =View.inflate(this, R.layout.add_land_left_on_vedio_layout, null);
			// The inflated view is half the screen wide and half the screen tall, placed at the
			// left edge with its top at half the screen width.
			AbsoluteLayout.LayoutParams papas=new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth/2, ScreenMetrics.screenHeight/2, 0, ScreenMetrics.screenWidth/2);
			p.setLayoutParams(papas);
			landscapeLayout.addView(p);
			setContentView(landscapeLayout);
		}
		
	}
	
	@Override
	public void onOrientationChanged(boolean land,Configuration newConfig) {
		// Any existing bar is removed first, so repeated orientation changes never leave more than
		// one bar in the layout.
		if(landscapeView != null){
			landscapeLayout.removeView(landscapeView);
			landscapeView = null;
		}
		if(land){
			// The bar is 44dp tall with its top at screenHeight minus 100dp. Each change to
			// landscape replaces the bar. A change to portrait removes it.
			landscapeView = View.inflate(this, R.layout.main_landscape_bottom_layout, null);
			landscapeView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.MATCH_PARENT,
					ScreenMetrics.dpToPx(this, 44.0F),
					0,ScreenMetrics.screenHeight - ScreenMetrics.dpToPx(this, 100.0F)));
			landscapeLayout.addView(landscapeView);
			
		}
		
	}
	
	public static void start(Context context) {
    }
}
