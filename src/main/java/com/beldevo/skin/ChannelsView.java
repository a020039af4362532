/*
 * Shows a grid of numbered channel buttons inside a scroll view. The buttons are split into pages
 * of up to sixteen, with a row of page-indicator dots along the bottom. SetupLayout must run
 * first, because it creates the scroll view and the inner layout. UpdateLayout with a device list
 * then rebuilds every page. A touch listener on the inner layout keeps its gesture state in shared
 * fields, which the delayed long-press Runnable also writes. It turns gestures into taps,
 * long-press drags of a floating bubble, and horizontal page swipes, and reports them through
 * CHTextViewInterface callbacks. It resets that state on up or cancel.
 */
package com.beldevo.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.network.GlobalUnit;
import com.beldevo.other.DeviceItem;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ChannelsView extends BaseAbsoluteLayout {

	private ArrayList<DeviceItem> m_ChannelList = null;
	/**
	 * Number of buttons per row: six in portrait, four in landscape.
	 */
	private int m_iRowCount = 6;
	/**
	 * Rows per page, computed from the per-page channel count (capped at PAGE_MAX_COUNT) in
	 * UpdateLayout.
	 */
	private int m_iLineCount = 0;
	private AbsoluteLayout m_layout = null;
	private AbsoluteLayout m_layoutfortouch = null;
	private int m_iViewWidth = 0;
	private int m_iViewHeight = 0;
	private ArrayList<TextView> m_ChViewList = null;
	private ArrayList<TextView> m_DivideViewList = null;
	private int iHDistance = 0;
	private int iChHDistance = 0;
	private int iDivideWidth = 0;
	private int iDivideLineWidth = 0;
	private int iChTextViewHeight = 0;
	private AbsoluteLayout m_parent = null;
	private CHTextViewInterface m_ChTvInterface = null;
	private ScrollView m_scrolllayout = null;
	private boolean m_bLongPressed = false;
	private boolean m_bDraged = false;
	private boolean m_bMoved = false;
	/**
	 * Raw screen coordinates of the gesture start. Zero in both means no gesture is active, which
	 * the MOVE branch checks.
	 */
	private float m_beginx = 0;
	private float m_beginy = 0;
	private float m_endx = 0;
	private float m_endy = 0;
	/**
	 * Offset subtracted from the finger position to place the drag bubble's top-left corner, so
	 * the bubble does not sit under the finger.
	 */
	private int m_detalx = 0;
	private int m_detaly = 0;
	private TextView m_DragTextView = null;
	/**
	 * Channel index under the finger at DOWN, or -1 when no button was hit.
	 */
	private int m_tvid = -1;
	/**
	 * View-relative x and y at DOWN and at the latest event. They drive page sliding and swipe
	 * detection, separately from the raw coordinates.
	 */
	private float m_flingbeginx = 0;
	private float m_flingendx = 0;
	private float m_flingbeginy = 0;
	private float m_flingendy = 0;
	private TextView m_tvTail = null;
	private int[] m_dragchlocation = new int[2];
	private NavigationView m_iNavigationView = null;
	private LongPressedThread m_LongPressedThread = new LongPressedThread();
	private static final int PAGE_MAX_COUNT = 16;
	/**
	 * One layout per page, built by UpdateLayout(list). Only the page at m_iPageIndex stays
	 * visible unless a swipe is in progress.
	 */
	private BaseAbsoluteLayout[] m_iChannelLayout = null;
	private BaseAbsoluteLayout m_iRoundLayout = null;
	private int m_iPageCount = 0;
	private int m_iPageIndex = 0;
	private int iRoundHeight;

	/**
	 * Exposes the bubble offset so callers can relate a reported bubble position back to the
	 * finger.
	 */
	public int GetDetalX() {
		
		return m_detalx;
	}

	public int GetDetalY() {
		
		return m_detaly;
	}

	public int GetChViewHeight() {
		
		return iChTextViewHeight;
	}

	/**
	 * Posted 180 ms after DOWN and removed on a move over 10 px, on UP, or on CANCEL, so it only
	 * fires for a still finger. When it fires it marks the long press and shows the bubble if a
	 * channel was hit.
	 */
	public class LongPressedThread implements Runnable {
		@Override
		public void run() {

			if (m_scrolllayout != null) {
				// Stops the scroll view from taking over the gesture, so a later move drags the
				// bubble instead of scrolling.
				m_scrolllayout.requestDisallowInterceptTouchEvent(true);
			}
			m_bLongPressed = true;
			if (m_DragTextView != null && m_tvid > -1 && m_tvid < m_ChannelList.size()) {
				m_DragTextView.setVisibility(View.VISIBLE);
				if (m_ChTvInterface != null) {
					m_ChTvInterface.CHTextViewInterface_LongClickStart();
				}
			}
		}
	}

	private View.OnTouchListener m_touchlistener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				m_endx = event.getRawX();
				m_endy = event.getRawY();
				m_flingendx = event.getX(0);
				m_flingendy = event.getY(0);

				// Skips the movement test when no DOWN has recorded a start point, because both
				// fields are reset to zero after each gesture.
				if (m_beginx != 0 || m_beginy != 0) {
					int dex = (int) (m_endx - m_beginx);
					int dey = (int) (m_endy - m_beginy);

					if (Math.abs(dex) > 10 || Math.abs(dey) > 10) {
						m_bMoved = true;
						removeCallbacks(m_LongPressedThread);
					}
				}

				// The begin point stays at the DOWN point until a move is seen, so the 10 px
				// threshold applies to the total distance from it.
				if (m_bMoved) {
					m_beginx = m_endx;
					m_beginy = m_endy;
				}
				// After a long press, every move repositions the bubble in m_parent at the raw
				// finger position minus the offset. This marks the gesture as a drag, so UP
				// reports a drop instead of a swipe.
				if (m_bMoved && m_bLongPressed) {
					if (m_DragTextView != null && m_tvid > -1 && m_tvid < m_ChannelList.size()) {
						m_scrolllayout.requestDisallowInterceptTouchEvent(true);

						m_DragTextView.setVisibility(View.VISIBLE);
						SetViewAbsLayoutParams(m_DragTextView, -1, -1, (int) m_endx - m_detalx, (int) m_endy - m_detaly);
						m_bDraged = true;
					}

					break;
				} else {

					// Without a long press, the horizontal distance from the DOWN point slides the
					// pages live. Beyond 100 px the scroll view is told not to intercept, so
					// vertical scrolling does not steal a sideways swipe.
					float flingdis = m_flingendx - m_flingbeginx;
					MoveChannelLayout(flingdis);

					if (Math.abs(m_flingendx - m_flingbeginx) > 100) {
						m_scrolllayout.requestDisallowInterceptTouchEvent(true);
					}
				}

				break;
			case MotionEvent.ACTION_DOWN:
				// Schedules the long-press check. The MOVE, UP and CANCEL branches remove it
				// again.
				postDelayed(m_LongPressedThread, 180);
				m_beginx = event.getRawX();
				m_beginy = event.getRawY();
				m_flingbeginx = event.getX(0);
				m_flingbeginy = event.getY(0);
				if (m_DragTextView == null) {
					m_DragTextView = new TextView(getContext());
					m_DragTextView.setBackgroundResource(R.layout.background_circle_for_ch_drag);
					m_DragTextView.setTextColor(getResources().getColor(R.color.gray_1));
					m_DragTextView.setTextSize(GlobalUnit.m_BiggestTextSize);
					m_DragTextView.setGravity(Gravity.CENTER);
					m_DragTextView.setVisibility(View.INVISIBLE);
					// The bubble is twice the button size and stays invisible until the long press
					// fires.
					m_DragTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(iChTextViewHeight * 2, iChTextViewHeight * 2, (int) m_beginx - m_detalx, (int) m_beginy - m_detaly));
				} else {
					SetViewAbsLayoutParams(m_DragTextView, iChTextViewHeight * 2, iChTextViewHeight * 2, (int) m_beginx - m_detalx, (int) m_beginy - m_detaly);
				}
				m_tvid = CheckClickTextViewId((int) m_beginx, (int) m_beginy);
				if (m_tvid > -1 && m_tvid < m_ChannelList.size()) {
					m_DragTextView.setText(String.format("%02d", m_tvid + 1));
					// Removing first and then adding puts the bubble last among m_parent's
					// children, so it draws above them. It also avoids adding a view that already
					// has this parent.
					m_parent.removeView(m_DragTextView);
					m_parent.addView(m_DragTextView);
				}

				break;
			case MotionEvent.ACTION_UP:
				removeCallbacks(m_LongPressedThread);
				int unx = (int) event.getRawX();
				int uny = (int) event.getRawY();
				m_flingendx = event.getX(0);
				m_flingendy = event.getY(0);

				// A tap is an UP with neither a long press nor a move over 10 px. It reports the
				// channel's server address and its 1-based number.
				if (m_bLongPressed == false && m_bMoved == false) {
					m_tvid = CheckClickTextViewId(unx, uny);
					if (m_tvid > -1 && m_tvid < m_ChannelList.size() && m_ChTvInterface != null) {
						m_ChTvInterface.CHTextViewInterface_ClickCH(m_ChannelList.get(m_tvid).m_strServerAddress, (m_tvid + 1));
					}
				}

				if (m_DragTextView != null) {
					// A finished drag reports the bubble's on-screen position as the drop point.
					if (m_bDraged && m_tvid > -1 && m_tvid < m_ChannelList.size()) {
						if (m_ChTvInterface != null) {
							m_DragTextView.getLocationOnScreen(m_dragchlocation);
							m_ChTvInterface.CHTextViewInterface_DragCH(m_dragchlocation[0], m_dragchlocation[1], m_ChannelList.get(m_tvid).m_strServerAddress, (m_tvid + 1));
						}
					} else {
						// A swipe needs horizontal travel over a fifth of the view width and
						// vertical travel under 100 px. For example, with a width of 600 the
						// threshold is 120 px. Rightward travel goes to the previous page and
						// leftward travel to the next.
						if (m_flingendx - m_flingbeginx > m_iViewWidth / 5 && Math.abs(m_flingendy - m_flingbeginy) < 100) {
							if (m_ChTvInterface != null) {
								CHTextViewInterface_Fling(false);
							}
						} else if (m_flingbeginx - m_flingendx > m_iViewWidth / 5 && Math.abs(m_flingendy - m_flingbeginy) < 100) {
							if (m_ChTvInterface != null) {
								CHTextViewInterface_Fling(true);

							}
						}
						
						// Snaps all pages back to x = 0 after any partial slide made during the
						// moves.
						CHTextViewInterface_Up();

					}
					m_DragTextView.setVisibility(View.INVISIBLE);
				}

				// Clears all gesture state so the next DOWN starts fresh and the MOVE start-point
				// check works.
				m_beginx = 0;
				m_beginy = 0;
				m_endx = 0;
				m_endy = 0;
				m_bLongPressed = false;
				m_bDraged = false;
				m_bMoved = false;
				m_tvid = -1;
				m_flingbeginx = 0;
				m_flingendx = 0;
				m_flingbeginy = 0;
				m_flingendy = 0;
				break;
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(m_LongPressedThread);
				if (m_DragTextView != null) {
					m_DragTextView.setVisibility(View.INVISIBLE);
				}
				if (m_ChTvInterface != null) {
					// Unlike UP, a cancel reports neither a tap, a drop nor a swipe. It only
					// notifies the callback and snaps the pages back.
					m_ChTvInterface.CHTextViewInterface_Touch_Cancel();
				}
				CHTextViewInterface_Up();
				m_beginx = 0;
				m_beginy = 0;
				m_endx = 0;
				m_endy = 0;
				m_bLongPressed = false;
				m_bDraged = false;
				m_bMoved = false;
				m_tvid = -1;
				m_flingbeginx = 0;
				m_flingendx = 0;
				m_flingbeginy = 0;
				m_flingendy = 0;
				break;
			}
			return true;
		}
	};

	/**
	 * The parent is the layout the drag bubble is added to. The lists stay empty until
	 * UpdateLayout receives channels.
	 */
	public ChannelsView(Context context, AbsoluteLayout parent, CHTextViewInterface chtvinterface) {
		super(context);
		m_ChannelList = new ArrayList<DeviceItem>();
		m_ChViewList = new ArrayList<TextView>();
		m_DivideViewList = new ArrayList<TextView>();
		m_parent = parent;
		m_ChTvInterface = chtvinterface;
	}

	public void SetupLayout() {
		// Reads the size from this view's layout params, so the params must be assigned before
		// this call.
		m_iViewWidth = getLayoutParams().width;
		m_iViewHeight = getLayoutParams().height;
		// Sizes are scaled from 240 and 320 reference dimensions to the actual screen size.
		iHDistance = DefaultHeight.HDISTANCE_WIDTH_LONG * GlobalUnit.m_iScreenWidth / 240;
		iDivideWidth = (int) ((double) 1.5 * GlobalUnit.m_iScreenWidth) / 240;
		iDivideLineWidth = 2;
		iChTextViewHeight = DefaultHeight.BUTTON_HEIGHT_3 * GlobalUnit.m_iScreenHeight / 320;
		// Gives the columns equal horizontal gaps. For example, with a width of 720, buttons of 80
		// and six columns, the gap is (720 − 480) / 7 = 34.
		iChHDistance = (m_iViewWidth - iChTextViewHeight * m_iRowCount) / (m_iRowCount + 1);

		iRoundHeight = 15 * GlobalUnit.m_iScreenWidth / 320;

		m_detalx = iChTextViewHeight;
		m_detaly = 3 * iChTextViewHeight;

		this.setBackgroundColor(getResources().getColor(R.color.live_channel_area));
		m_scrolllayout = new ScrollView(getContext());
		// The scroll area stops two dot-heights above the bottom edge, leaving a strip for the
		// page dots.
		m_scrolllayout.setLayoutParams(new LayoutParams(m_iViewWidth, m_iViewHeight-iRoundHeight*2, 0, 0));
		this.addView(m_scrolllayout);

		m_layout = new AbsoluteLayout(getContext());
		m_layout.setLayoutParams(new LayoutParams(m_iViewWidth, m_iViewHeight-iRoundHeight*2, 0, 0));
		
		m_scrolllayout.addView(m_layout);
		m_layout.setOnTouchListener(m_touchlistener);
		m_layoutfortouch = new AbsoluteLayout(getContext());
		m_layoutfortouch.setLayoutParams(new LayoutParams(m_iViewWidth, m_iViewHeight-iRoundHeight*2, 0, 0));
		m_layout.addView(m_layoutfortouch);
	}

	/**
	 * Recomputes column count, button size and bubble offset for the orientation. Landscape sizes
	 * buttons from screen width, portrait from screen height. Only the scroll view and touch
	 * layout are resized, so existing pages keep their old geometry until UpdateLayout(list)
	 * rebuilds them.
	 */
	public void UpdateLayout(boolean blandscape) {
		m_iViewWidth = getLayoutParams().width;
		m_iViewHeight = getLayoutParams().height;
		if (blandscape) {
			m_iRowCount = 4;
			iChTextViewHeight = DefaultHeight.BUTTON_HEIGHT_3 * GlobalUnit.m_iScreenWidth / 320;
			iChHDistance = (m_iViewWidth - iChTextViewHeight * m_iRowCount) / (m_iRowCount + 1);
			m_detalx = (int) (iChTextViewHeight * 2.5);
			m_detaly = (int) (iChTextViewHeight * 1.3);
		} else {
			m_iRowCount = 6;
			iChTextViewHeight = DefaultHeight.BUTTON_HEIGHT_3 * GlobalUnit.m_iScreenHeight / 320;
			iChHDistance = (m_iViewWidth - iChTextViewHeight * m_iRowCount) / (m_iRowCount + 1);
			m_detalx = iChTextViewHeight;
			m_detaly = 3 * iChTextViewHeight;
		}
		SetViewAbsLayoutParams(m_scrolllayout, m_iViewWidth, m_iViewHeight-iRoundHeight*2, -1, -1);
		SetViewAbsLayoutParams(m_layoutfortouch, m_iViewWidth, m_iViewHeight-iRoundHeight*2, -1, -1);
	}

	public void UpdateLayout(ArrayList<DeviceItem> channellist, boolean bSwitchDevice) {
		if (channellist == null) {
			return;
		}
		// Returns to the first page on a device switch, or when the current page would start past
		// the list end. For example, page 2 starts at index 32, so a 30-channel list resets the
		// page.
		if(bSwitchDevice || m_iPageIndex * PAGE_MAX_COUNT >= channellist.size())
		m_iPageIndex = 0;

		m_ChannelList.clear();
		m_ChannelList.addAll(channellist);
		m_layout.removeAllViews();
		
		int iChannelCount = m_ChannelList.size();
		
		int iPageChannelCount = iChannelCount;
		
		if(iChannelCount > PAGE_MAX_COUNT){
			iPageChannelCount = PAGE_MAX_COUNT;
		}
		
		
		// Ceiling division. For example, 16 channels in rows of 6 give 2 + 1 = 3 rows.
		m_iLineCount = (iPageChannelCount / m_iRowCount) + ((iPageChannelCount % m_iRowCount) > 0 ? 1 : 0);
		
		// Also ceiling division. An empty list gives zero pages, so no page layouts and no dots
		// are built.
		m_iPageCount = (iChannelCount/PAGE_MAX_COUNT)+((iChannelCount%PAGE_MAX_COUNT) > 0 ? 1 : 0);
		
		m_iChannelLayout = new BaseAbsoluteLayout[m_iPageCount];
		
		if(m_iRoundLayout != null)
		{
			m_iRoundLayout.removeAllViews();
			removeView(m_iRoundLayout);
			m_iRoundLayout = null;
		}
		// The dot strip is as wide as one dot per page and is centred horizontally in the reserved
		// bottom strip.
		m_iRoundLayout = AddOneABSLayout(getContext(), this, iRoundHeight*m_iPageCount, iRoundHeight*2, (m_iViewWidth-iRoundHeight*m_iPageCount)/2, m_iViewHeight-iRoundHeight*2);
		
		int iChannelPosition = 0;
		m_ChViewList.clear();
		// A single channel is centred in the whole area instead of being placed on the grid.
		if(iChannelCount == 1)
		{
			DeviceItem chitem = m_ChannelList.get(0);
			if (chitem != null)
			{
				m_iChannelLayout[0] = AddOneABSLayout(getContext(), m_layout, m_iViewWidth, m_iViewHeight-iRoundHeight*2, 0, 0);			
				
				TextView iTextView = AddTextViewToLayOut(getContext(), m_iChannelLayout[0], String.format("%02d", 1), iChTextViewHeight, iChTextViewHeight, (m_iViewWidth-iChTextViewHeight)/2,
							(m_iViewHeight-iChTextViewHeight-iRoundHeight*2)/2, 1);
				iTextView.setTextColor(chitem.m_bRecState ? Color.rgb(187, 11, 18) : getResources().getColor(R.color.gray_1));
				iTextView.setId(1);
				iTextView.setTextSize(GlobalUnit.m_NomalTextSize);
				iTextView.setGravity(Gravity.CENTER);
				iTextView.setTag(chitem.m_strServerAddress);
				if (chitem.m_bPlayStatus) {
					iTextView.setBackgroundResource(R.layout.background_circle_for_ch);
					iTextView.setTextColor(getResources().getColor(R.color.gray_1));
				} else {
					iTextView.setBackgroundResource(chitem.m_bRecState ? R.layout.background_circle_for_ch_playback : R.layout.background_circle_for_ch_normals);
					iTextView.setTextColor(chitem.m_bRecState ? getResources().getColor(R.color.playback_has_data) : getResources().getColor(R.color.live_channel_unSelected));
				}
				m_ChViewList.add(iTextView);
				ChannelRound iNaviRound = new ChannelRound(getContext());
				iNaviRound.setLayoutParams(new LayoutParams(iRoundHeight, iRoundHeight, 0, iRoundHeight/2));
				iNaviRound.SetSelected(true);
				iNaviRound.SetupLayout();
				m_iRoundLayout.addView(iNaviRound);
			
			}
		}
		else
		{
			for (int k = 0; k < m_iPageCount; k++) {
				// Page layouts are as tall as their rows plus gaps, so the scroll view can scroll
				// when they exceed its height. iChannelPosition runs across all pages, giving each
				// button a 1-based label and id that are unique across pages.
				m_iChannelLayout[k] = AddOneABSLayout(getContext(), m_layout, m_iViewWidth, iHDistance+(iChTextViewHeight+iHDistance)*(m_iLineCount), 0, 0);
				for (int i = 0; i < m_iLineCount; i++) {
					for (int j = 0; j < m_iRowCount; j++) {
						if(m_iRowCount*i+j < iPageChannelCount && k*PAGE_MAX_COUNT+m_iRowCount*i+j < iChannelCount)
						{
							DeviceItem chitem = m_ChannelList.get(iChannelPosition);
							iChannelPosition++;
							if (chitem != null) {
								TextView iTextView = AddTextViewToLayOut(getContext(), m_iChannelLayout[k], String.format("%02d", iChannelPosition), iChTextViewHeight, iChTextViewHeight, iChHDistance+j*(iChTextViewHeight+iChHDistance),
										iHDistance+i*(iChTextViewHeight+iHDistance), 1);
								iTextView.setTextColor(chitem.m_bRecState ? Color.rgb(187, 11, 18) : getResources().getColor(R.color.gray_1));
								iTextView.setId(iChannelPosition);
								iTextView.setTextSize(GlobalUnit.m_NomalTextSize);
								iTextView.setGravity(Gravity.CENTER);
								iTextView.setTag(chitem.m_strServerAddress);
								// Playing channels get the plain circle background. Otherwise,
								// recorded channels get the playback background and colour, and
								// all others get the unselected look.
								if (chitem.m_bPlayStatus) {
									iTextView.setBackgroundResource(R.layout.background_circle_for_ch);
									iTextView.setTextColor(getResources().getColor(R.color.gray_1));
								} else {
									iTextView.setBackgroundResource(chitem.m_bRecState ? R.layout.background_circle_for_ch_playback : R.layout.background_circle_for_ch_normals);
									iTextView.setTextColor(chitem.m_bRecState ? getResources().getColor(R.color.playback_has_data) : getResources().getColor(R.color.live_channel_unSelected));
								}
								m_ChViewList.add(iTextView);
							} else {
								// A null item stops filling the current row. Later rows and pages
								// still continue.
								break;
							}
						}
						else
						{
							break;
						}
						
					}
				}
				// Only the current page starts visible. Its dot, at index k in the strip, is the
				// selected one.
				if(k != m_iPageIndex)
				{
					m_iChannelLayout[k].setVisibility(View.INVISIBLE);
				}
				ChannelRound iNaviRound = new ChannelRound(getContext());
				iNaviRound.setLayoutParams(new LayoutParams(iRoundHeight, iRoundHeight, iRoundHeight*k, iRoundHeight/2));	
				if(k == m_iPageIndex)
				{
					iNaviRound.SetSelected(true);
				}
				iNaviRound.SetupLayout();
				m_iRoundLayout.addView(iNaviRound);
			}
		}

	}

	/**
	 * Shifts the current page by the drag distance and places a neighbouring page edge-to-edge
	 * beside it. With a width of 600 and +150, the current page goes to x = 150 and the previous
	 * page to x = −450. With −150, the current page goes to −150 and the next page to 450.
	 */
	private void MoveChannelLayout(float flingdis)
	{
		int iLastPage = 0;
		int iCopyPageIndex = 0;
		if(m_iChannelLayout == null || m_iPageCount <= 1)
		{
			return;
		}
		
		// Does nothing at the first page for a rightward drag or at the last page for a leftward
		// drag, so no page past either end is shown.
		if((m_iPageIndex == 0 && flingdis > 0) || (m_iPageIndex == m_iPageCount-1 && flingdis < 0))
		{
			return;
		}
		
		// Finger moving right: slide the previous page in from the left
		if(flingdis > 0)
		{
			iLastPage = m_iPageIndex - 1;
			iCopyPageIndex = iLastPage;
			m_iChannelLayout[iCopyPageIndex].setVisibility(View.VISIBLE);
			SetViewAbsLayoutParams(m_iChannelLayout[m_iPageIndex], m_iViewWidth, iHDistance+(iChTextViewHeight+iHDistance)*(m_iLineCount), (int)flingdis, 0);
			SetViewAbsLayoutParams(m_iChannelLayout[iCopyPageIndex], m_iViewWidth, iHDistance+(iChTextViewHeight+iHDistance)*(m_iLineCount), (int)Math.abs(flingdis)-m_iViewWidth, 0);
		}
		// Finger moving left: slide the next page in from the right
		else
		{
			iLastPage = m_iPageIndex + 1;
			iCopyPageIndex = iLastPage;
			if(iCopyPageIndex < m_iPageCount)
			{
				m_iChannelLayout[iCopyPageIndex].setVisibility(View.VISIBLE);
				SetViewAbsLayoutParams(m_iChannelLayout[m_iPageIndex], m_iViewWidth, iHDistance+(iChTextViewHeight+iHDistance)*(m_iLineCount), (int)flingdis, 0);
				SetViewAbsLayoutParams(m_iChannelLayout[iCopyPageIndex], m_iViewWidth, iHDistance+(iChTextViewHeight+iHDistance)*(m_iLineCount), (m_iViewWidth-(int)Math.abs(flingdis)), 0);
			}
		}
	}
	
	/**
	 * Reports this view's own tag and id, not those of a child button.
	 */
	public void ClickTextView() {
		if (m_ChTvInterface != null) {
			m_ChTvInterface.CHTextViewInterface_ClickCH((String) this.getTag(), this.getId());
		}
	}

	/**
	 * Hit-tests screen coordinates against each button's on-screen rectangle, with borders
	 * excluded. It returns -1 when no button is hit or when fewer buttons than channels were
	 * built.
	 */
	public int CheckClickTextViewId(int x, int y) {
		if (m_ChViewList.size() < m_ChannelList.size()) {
			return -1;
		}
		int[] tvlocation = new int[2];
		TextView tvitem = null;
		for (int j = 0; j < m_ChannelList.size(); j++) {
			tvitem = m_ChViewList.get(j);
			tvitem.getLocationOnScreen(tvlocation);
			if (x > tvlocation[0] && x < tvlocation[0] + tvitem.getWidth() && y > tvlocation[1] && y < tvlocation[1] + tvitem.getHeight()) {
				return (m_iPageIndex*PAGE_MAX_COUNT+j);
			}
		}
		return -1;
	}

	/**
	 * Distance between the first two pointers, so the event must carry at least two.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * With more than one page, restores every page to x = 0, shows only the current page, and
	 * scrolls back to the top.
	 */
	private void CHTextViewInterface_Up()
	{
		if(m_iPageCount > 1)
		{
			
			for(int i = 0; i < m_iPageCount; i++)
			{
				if(m_iChannelLayout[i] != null)
				{
					m_iChannelLayout[i].setVisibility(i == m_iPageIndex ? View.VISIBLE : View.INVISIBLE);
					m_iChannelLayout[i].setLayoutParams(new AbsoluteLayout.LayoutParams(m_iViewWidth,iHDistance+(iChTextViewHeight+iHDistance)*m_iLineCount , 0, 0));

				}
			}
			m_scrolllayout.scrollTo(0, 0);
		}
	}
	
	/**
	 * Moves the page index one step, ignoring steps past either end. It then updates page
	 * visibility and dot selection. Dot child i matches page i because UpdateLayout adds dots in
	 * page order.
	 */
	private void CHTextViewInterface_Fling(boolean bNext)
	{
		if(m_iPageCount > 1)
		{
			if(bNext)
			{
				if(m_iPageIndex == m_iPageCount-1)
				{
					return;
				}
				m_iPageIndex += 1;
			}
			else
			{
				if(m_iPageIndex == 0)
				{
					return;
				}
				m_iPageIndex -= 1;
			}
			
			for(int i = 0; i < m_iPageCount; i++)
			{
				if(m_iChannelLayout[i] != null)
				{
					m_iChannelLayout[i].setVisibility(i == m_iPageIndex ? View.VISIBLE : View.INVISIBLE);
				}
				
				if(m_iRoundLayout != null)
				{
					ChannelRound iNaviRound = (ChannelRound)m_iRoundLayout.getChildAt(i);
					iNaviRound.SetSelected(i == m_iPageIndex);
				}
			}
		}

	}

}
