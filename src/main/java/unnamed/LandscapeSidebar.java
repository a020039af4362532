/*
 * Builds an overlay of alarm, close-all and talk buttons, inflated into a host BaseView, and
 * reports their clicks to a SidebarClickListener as channel numbers 1, 2 and 3. The constructor
 * attaches the inflated layout to the host and routes each background frame, and the alarm and
 * close-all icons, to onClick. The talk icon reports through its DeviceCallback instead, which
 * calls onClick again with the talk frame. showButton and hideButton use the same 1/2/3 codes to
 * toggle the frames, while showButton, dismiss and moveTo act on the host as a whole.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seldefen.network.R;
import com.beldevo.skin.SelectImageView;

public class LandscapeSidebar implements OnClickListener {
	private Context context;
	private final FrameLayout alarmBg;
	private final ImageView alarmIcon;
	private final FrameLayout closeAllBg;
	private final ImageView closeAllIcon;
	private final FrameLayout talkBg;
	private final SelectImageView talkIcon;
	private BaseView host;
	public interface SidebarClickListener {
        void onSidebarClick(View v, int channel);
    }
    /**
     * Starts as a no-op so onClick can call it before any setClickListener; setClickListener
     * ignores null, so this field is never null.
     */
    private SidebarClickListener clickListener = new SidebarClickListener() {
        @Override
        public void onSidebarClick(View v, int channel) {}
    };
	
	public LandscapeSidebar(BaseView view) {
		context = view.getContext();
		View sideBar = View.inflate(context, R.layout.add_land_left_on_vedio_layout, null);
		alarmBg = (FrameLayout) sideBar.findViewById(R.id.fl_alarm_bg);
		alarmIcon = (ImageView) sideBar.findViewById(R.id.iv_alarm_src);
		closeAllBg = (FrameLayout) sideBar.findViewById(R.id.fl_close_all_channel_bg);
		closeAllIcon = (ImageView) sideBar.findViewById(R.id.iv_close_all_channel_src);
		talkBg = (FrameLayout) sideBar.findViewById(R.id.fl_channel_talk_bg);
		talkIcon = (SelectImageView) sideBar.findViewById(R.id.iv_channel_talk_src);
		// -1 is MATCH_PARENT in both directions, so the sidebar fills the host it is added to.
		sideBar.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		view.addView(sideBar);
		host = view;
		alarmIcon.setOnClickListener(this);
		alarmBg.setOnClickListener(this);
		closeAllIcon.setOnClickListener(this);
		closeAllBg.setOnClickListener(this);
		talkBg.setOnClickListener(this);
		talkIcon.setCallback(new DeviceCallback() {
			@Override
			public void onCancel() {}
			@Override
			public void onPressed(int viewId) {}
			@Override
			public void onTouch(MotionEvent event) {}
			@Override
			public void onReleased(int viewId) {}
			@Override
			public void onClicked(int viewId) {
				// Only the talk icon's click is forwarded, as if its frame were clicked; press,
				// touch, release and state events are dropped.
				if(R.id.iv_channel_talk_src == viewId){
					onClick(talkBg);
				}	
			}
			@Override
			public void onStateChanged(boolean b, boolean c) {}
		});
	}
	@Override
	public void onClick(View v) {
		// Any view other than these six is ignored and no channel is reported.
		if(v == alarmBg || v == alarmIcon){
			clickListener.onSidebarClick(v, 1);
		}else if(v == talkBg || v == talkIcon){
			clickListener.onSidebarClick(v, 3);
		} else if (v == closeAllBg || v == closeAllIcon) {
			clickListener.onSidebarClick(v, 2);
		}
	}
	
	public void setClickListener(SidebarClickListener l) {
        if (l != null) {
            clickListener = l;
        }
    }
	
	/**
	 * @param v  1 alarm   2 closeall 3 talk 
	 */
	public void showButton(int v){
		switch (v) {
		case 1:
			alarmBg.setVisibility(View.VISIBLE);
			break;
        case 2:
        	closeAllBg.setVisibility(View.VISIBLE);
        	break;
		case 3:
			talkBg.setVisibility(View.VISIBLE);
			break;
		}
		// In portrait the close-all frame is hidden even right after showButton(2) made it
		// visible, so that button only appears in landscape.
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			closeAllBg.setVisibility(View.GONE);
		}
		// Every call also shows the host and raises it above its siblings, whatever code was
		// passed.
		host.setVisibility(View.VISIBLE);
		host.bringToFront();
	}
	
	public void hideButton(int v){
		switch (v) {
		case 1:
			alarmBg.setVisibility(View.GONE);
			break;
        case 2:
        	closeAllBg.setVisibility(View.GONE);
        	break;
		case 3:
			talkBg.setVisibility(View.GONE);
			break;
		}
	}
	
	public void setTalkSelected(boolean b){
		talkIcon.setSelectedState(b);
	}

    public void dismiss() {
		host.setVisibility(View.GONE);
	}

	public void moveTo(Point locUpperLeft, int i) {
		BaseView.layoutView(host, locUpperLeft.x, locUpperLeft.y, 0, i);
	}
}
