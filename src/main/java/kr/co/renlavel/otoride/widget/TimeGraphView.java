/*
 * Draws a horizontal timeline with a gray bar for each existing reservation and a red or green bar
 * for the requested span, and puts a dot drawable on the date buttons each span covers. The host
 * must call setViewGroup before update, because updateButtons touches every button and spacer.
 * update fills the paired time array and then runs updateButtons. updateButtons sets the axis to
 * run from midnight of the start day to the last button it places, and tags each placed button
 * with its time. onDraw then scales each span against that axis, and for each bar drawButton dots
 * every tagged button inside the span.
 */
package kr.co.renlavel.otoride.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.model.ReservedDateTimeBlock;
import kr.co.renlavel.otoride.model.VehicleItem;
import kr.co.renlavel.otoride.util.AutoSizeTextView;
import kr.co.renlavel.otoride.util.DateUtil;
import kr.co.renlavel.otoride.util.LOG;

/**
 * 기존 예약 구간과 요청 예약 구간을 막대로 그리고,
 * 날짜/시간 버튼에 해당 구간의 점을 표시함.
 */
public class TimeGraphView extends View {
	
	/**
	 * A start at each even index and its end at the next odd index, in milliseconds; update
	 * rebuilds this with twice as many entries as there are reserved blocks.
	 */
	private long[] resvTimes = new long[0];		//시작/종료 시간이 2개씩 쌍으로 존재함.
	
	private long sResv; 		//예약 시작 시간.
	private long eResv; 		//예약 종료 시간.
	/**
	 * Set by updateButtons to 00:00 of the request's start day; it is the left edge of the drawing
	 * axis.
	 */
	private long sDate; 		//시작 날짜
	/**
	 * Each setButton call overwrites this, so it holds the last placed button's time, the right
	 * edge of the axis.
	 */
	private long eDate; 		//마지막 날짜
		
	/**
	 * Bound by setViewGroup; a placed button's tag holds its time as a Long, and drawButton skips
	 * untagged buttons.
	 */
	private AutoSizeTextView[] buttons = new AutoSizeTextView[6];
	private View[] spaces = new View[6];
	
	private boolean isOverlap = false; 	//dot의 색상 결정을 위해서.
		
	public TimeGraphView(Context context) {
		super(context);
		init();
	}
	
	public TimeGraphView(Context context, AttributeSet attrs ) {
		super(context, attrs);
		init();
	}
	
	public TimeGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
				
	}
	
	/**
	 * Maps a span onto the axis from sDate to eDate and fills it at full height. For example, an
	 * axis from 00:00 to 24:00 on a 1000 px view and a span from 06:00 to 12:00 give a width ratio
	 * of 0.25, so width = 250 and left = 250.
	 */
	private void drawRect(Canvas canvas, long sTime, long eTime, int color) {
		Paint paint = new Paint();
		paint.setColor(Color.parseColor(getResources().getString(color)));
		paint.setStyle(Paint.Style.FILL);
		
		// The lengths are floats so the ratios keep their fraction; with long division any span
		// shorter than the axis would give 0.
		float axisLength = eDate - sDate;
		float spanLength = eTime - sTime;
		float widthRatio = spanLength/axisLength;
		int width = (int)(getWidth() * widthRatio);
		
		float startOffset = sTime - sDate;
		float leftRatio = startOffset/axisLength;
		int left    = (int)(getWidth() * leftRatio);
		
		LOG.msg("getHeight : " + getHeight());
		Rect r = new Rect(left, 0, left + width, getHeight());
		canvas.drawRect(r, paint);
		
		// Gray bars are drawn before the request bar, so on a shared button the request's dot
		// replaces the gray one.
		drawButton(sTime, eTime, color);  //그래프용 원버튼 그리기.
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Steps two at a time through the start/end pairs.
		for( int i = 0; i < resvTimes.length; i += 2) {
			drawRect(canvas, resvTimes[i], resvTimes[i+1], R.color.color_gray_dot);
		}
		
		int color = isOverlap ? R.color.color_red_dot : R.color.color_green_dot;
		drawRect(canvas, sResv, eResv, color);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Sets overlap from isAvailable, stores the request bounds, converts every reserved block to
	 * millis, and places the buttons; only then does it invalidate, because onDraw needs the sDate
	 * and eDate that updateButtons sets.
	 */
	public void update(VehicleItem item, Calendar sCalendar, Calendar eCalendar, boolean isAvailable ) {
		LOG.msg("TimeGraphView length : " + item.ReservationInfo.length);
		
		isOverlap = !isAvailable;
		
		resvTimes = new long[item.ReservationInfo.length*2];
		
		sResv = sCalendar.getTimeInMillis();
		eResv = eCalendar.getTimeInMillis();
		
		LOG.msg("TimeGraphView start = " + sCalendar.get(Calendar.HOUR_OF_DAY) + ":" + sCalendar.get(Calendar.MINUTE));
		LOG.msg("TimeGraphView end = " + eCalendar.get(Calendar.HOUR_OF_DAY) + ":" + eCalendar.get(Calendar.MINUTE));
		
		for( int i = 0; i < item.ReservationInfo.length; i ++ ) {		
			ReservedDateTimeBlock data = item.ReservationInfo[i];
			resvTimes[i*2] = DateUtil.fromApiFormat(data.StartDateTime).getTimeInMillis();
			resvTimes[i*2+1] = DateUtil.fromApiFormat(data.EndDateTime).getTimeInMillis();
		}
		
		updateButtons();
		invalidate();
	}
	
	public void setViewGroup(View viewGroup) {
		buttons[0] = viewGroup.findViewById(R.id.date0Btn);
		buttons[1] = viewGroup.findViewById(R.id.date1Btn);
		buttons[2] = viewGroup.findViewById(R.id.date2Btn);
		buttons[3] = viewGroup.findViewById(R.id.date3Btn);
		buttons[4] = viewGroup.findViewById(R.id.date4Btn);
		buttons[5] = viewGroup.findViewById(R.id.date5Btn);
		
		// Indexes 0 and 1 share the date1Space view, so showing either button also shows that
		// spacer.
		spaces[0] = spaces[1] = viewGroup.findViewById(R.id.date1Space);
		spaces[2] = viewGroup.findViewById(R.id.date2Space);
		spaces[3] = viewGroup.findViewById(R.id.date3Space);
		spaces[4] = viewGroup.findViewById(R.id.date4Space);
		spaces[5] = viewGroup.findViewById(R.id.date5Space);
	}
	
	/**
	 * 예약 시작일 00시 기준으로 예약 일수에 맞게 날짜/시간 버튼을 배치함.
	 */
	private Calendar updateButtons() {
		// Every button loses its tag and dot here so drawButton skips any button not placed again
		// below, and marks again only the buttons the new spans cover.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setTag(null);
			buttons[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			buttons[i].setVisibility(View.GONE);
			spaces[i].setVisibility(View.GONE);
		}
		// 00시로 변경.
		String sTimeStr = new SimpleDateFormat("yyyyMMdd0000").format(new Date(sResv));
		// The midnight string is parsed back so that sDate is 00:00 of the start day.
		Calendar sCalendar = DateUtil.fromApiFormat(sTimeStr);
		sDate = sCalendar.getTimeInMillis();
		
		// Counted from 00:00 of the start day to just before the end, whole days truncated, so the
		// axis reaches the end: 20:00 to 02:00 the next day gives 1, and an end at 24:00 gives 0.
		long interval = eResv - 1 - sDate;
		int days = (int)(interval/(1000*60*60*24));
		if( days == 0 ) {
			// With six-hour steps across one day, the offsets 0 and 24 are whole days and show
			// MM/dd, while 6, 12 and 18 show HH:mm.
			setButton(0, sCalendar, 0);
			setButton(1, sCalendar, 6);
			setButton(2, sCalendar, 12);
			setButton(3, sCalendar, 18);
			setButton(4, sCalendar, 24);	
		}
		
		// Twelve-hour steps across 48 hours; the 12 and 36 marks show times.
		if( days == 1 ) {
			setButton(0, sCalendar, 0);
			setButton(1, sCalendar, 12);
			setButton(2, sCalendar, 24);
			setButton(3, sCalendar, 36);
			setButton(4, sCalendar, 48);
		}
		
		// Four buttons reach 72 hours; buttons 4 and 5 stay hidden.
		if( days == 2 ) {
			setButton(0, sCalendar, 0);
			setButton(1, sCalendar, 24);
			setButton(2, sCalendar, 48);
			setButton(3, sCalendar, 72);
		}
		
		// Five daily buttons reach 96 hours.
		if( days == 3 ) {
			setButton(0, sCalendar, 0);
			setButton(1, sCalendar, 24);
			setButton(2, sCalendar, 48);
			setButton(3, sCalendar, 72);
			setButton(4, sCalendar, 96);
		}
		
		// Four days or more: six date buttons, a day apart for four days, and further apart for
		// longer requests, so the axis of five steps still reaches the end.
		if( days >= 4 ) {
			// For days = 4 the step is 24, so the last button lands at 120 h; for days = 9 the
			// step is 48, so it lands at 240 h, covering all ten days.
			int step = 24 * (days / 5 + 1);
			setButton(0, sCalendar, 0);
			setButton(1, sCalendar, step);
			setButton(2, sCalendar, step * 2);
			setButton(3, sCalendar, step * 3);
			setButton(4, sCalendar, step * 4);
			setButton(5, sCalendar, step * 5);
		}
		
		// Every path returns null, and update ignores the result.
		return null;
	}

	private void setButton(int index, Calendar sCalendar, int after) {
		// The caller's calendar is cloned so that it stays at midnight for the next setButton
		// call.
		Calendar day = (Calendar)sCalendar.clone();
		day.add(Calendar.HOUR, after);
		
		SimpleDateFormat df = null;
		// An offset of whole days shows the date and any other offset shows the clock time; for
		// example 48 gives MM/dd and 36 gives HH:mm.
		if( after % 24 == 0 ) {
			df = new SimpleDateFormat("MM/dd");
		} else {
			df = new SimpleDateFormat("HH:mm");
		}
		
		buttons[index].setText(df.format(day.getTimeInMillis()));
		buttons[index].setTag(day.getTimeInMillis());
		buttons[index].setVisibility(View.VISIBLE);
		spaces[index].setVisibility(View.VISIBLE);
		
		// Buttons are placed in ascending order, so the last call leaves the farthest time here as
		// the axis end.
		eDate = day.getTimeInMillis();
	}
	
	private void drawButton(long sTime, long eTime, int color ) {
		
		int resId = R.drawable.vehicle_circle_gray_solid;
		// The green request color matches neither check and so gets the orange circle.
		if( color == R.color.color_red_dot ) {
			resId = R.drawable.vehicle_circle_red;
		} else 
		if( color == R.color.color_gray_dot ) {
			resId = R.drawable.vehicle_circle_gray_solid;
		} else {
			resId = R.drawable.vehicle_circle_orange;
		}
			
		
		for( int l = 0; l < buttons.length; l++ ) {
			if( buttons[l].getTag() != null ) {
				long buttonTime = (Long)buttons[l].getTag();
				// Both ends are inclusive, so a reservation from 00:00 to 06:00 dots the buttons
				// at exactly 00:00 and at 06:00.
				if( sTime <= buttonTime && buttonTime <= eTime ) {
					buttons[l].setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
				}
			}
		}		
	}
}
