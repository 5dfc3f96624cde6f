/*
 * Shows the timetable in viewData.timetableResult for the day chosen by Core.dateShift, with left
 * and right buttons that change the shift and rebuild the screen through startTimetable. Each
 * inner list of hours is one table row: the hour label at index 0, then departure texts, where a
 * leading "*" marks an entry. On today's timetable, the first marked entry sets scrollTo and
 * nextDeparture and is drawn in Colors.base_bottom. When that happens, a departure bar is added
 * above the Menu. onSizeChanged then scrolls the vertical ScrollView toward that row, and
 * getNextDeparture exposes the minutes left until it.
 */
package com.priroria.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.priroria.Core;
import com.priroria.Core.Colors;
import com.priroria.R;
import com.priroria.TabButton;
import com.priroria.ViewData;
import com.priroria.ViewStateHandler;
import com.priroria.components.CustomTitle;
import com.priroria.components.Menu;

import java.util.Calendar;
import java.util.Date;

public class TimetableView extends LinearLayout {
	
	/**
	 * Kept as a field because onSizeChanged scrolls it after layout.
	 */
	final ScrollView sw;
	/**
	 * Index of the first marked row counted from startsAt, or -1 when no entry was marked on
	 * today's timetable.
	 */
	private int scrollTo = -1;
	/**
	 * Minutes from construction time to the first marked departure, or -1 when none was found.
	 */
	private int nextDeparture = -1;
	
	public TimetableView(final Activity activityRef, ViewData viewData) {
		super(activityRef);
		setBackgroundColor(activityRef.getResources().getColor(R.color.view_background));
		
		setOrientation(LinearLayout.VERTICAL);
		
		addView(new CustomTitle(activityRef, viewData));
		addView(Core.getBottomBorder(activityRef, Color.BLACK));
		
		sw = Core.createScrollView(activityRef);
		
		HorizontalScrollView hsw = null;
		
		// The table sits in a HorizontalScrollView inside the vertical ScrollView, so wide hour
		// rows scroll sideways; fillViewport stretches narrow tables to the full width.
		hsw = new HorizontalScrollView(activityRef);
		hsw.setSmoothScrollingEnabled(true);
		hsw.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		hsw.setFillViewport(true);
		
		// ----- Date picker
		
		LinearLayout datePickerLayout = new LinearLayout(activityRef);
		datePickerLayout.setBackgroundDrawable(Core.getGradientDrawable(activityRef));
		datePickerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		TabButton left = Core.createLargeButton(activityRef, "");
		 
		left.setNormalState(new android.graphics.drawable.GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                        Colors.base_top,Colors.base_bottom }));
		
		left.setSelectedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));
		
		left.setFocusedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));
		
		left.setPressedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));
		
		left.setDisabledState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));
		
		
		left.setCompoundDrawablePadding(Math.round(Core.getDipValue(activityRef, 8)));
		left.setGravity(Gravity.CENTER);
		left.setBorderWidth(0);
		left.setCompoundDrawablesWithIntrinsicBounds(activityRef.getResources().getDrawable(R.drawable.prev), null, null, null);
		left.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Each button hides itself at its end of the range, so clicks keep dateShift between 0 and
		// 7. INVISIBLE keeps the space, so the date text does not move.
		left.setVisibility(Core.dateShift > 0 ? VISIBLE : INVISIBLE);
		
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Changes the shared shift and rebuilds the timetable for the same line direction
				// and stop from the last state.
				Core.dateShift -= 1;
				ViewStateHandler.startTimetable(activityRef, ViewStateHandler.lastState().lineDirectionId, ViewStateHandler.lastState().stopId );
			}
		});
		
		datePickerLayout.addView(left);

		Calendar c = Core.getShiftedCalendar();
		// Calendar.MONTH counts from 0, so 1 is added to show the usual month number in
		// day.month.year order.
		TextView datePickerTextView = Core.createTextView(activityRef, "" + c.get(Calendar.DATE) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR),Color.WHITE,android.R.style.TextAppearance_Large);
		datePickerTextView.setPadding(16, 11, 16, 11);
		datePickerTextView.setShadowLayer(1f , 0, -1 , Color.BLACK);
		
		datePickerLayout.addView(datePickerTextView);
		
		
		
		TabButton right = Core.createLargeButton(activityRef,"");
		right.setNormalState(new android.graphics.drawable.GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                        Colors.base_top,Colors.base_bottom }));
		right.setSelectedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));

		right.setFocusedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));

		right.setPressedState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));

		right.setDisabledState(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { Colors.selected,Colors.selected }));

		right.setCompoundDrawablePadding(Math.round(Core.getDipValue(activityRef, 8)));
		right.setGravity(Gravity.CENTER);
		right.setBorderWidth(0);
		right.setCompoundDrawablesWithIntrinsicBounds(activityRef.getResources().getDrawable(R.drawable.next), null, null, null);
		right.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		right.setVisibility(Core.dateShift < 7 ? VISIBLE : INVISIBLE);
		
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Core.dateShift += 1;
				ViewStateHandler.startTimetable(activityRef, ViewStateHandler.lastState().lineDirectionId, ViewStateHandler.lastState().stopId );
			}
		});
		
		datePickerLayout.addView(right);

		datePickerLayout.setGravity(Gravity.CENTER);

		addView(datePickerLayout);
		
		// ----- /Date picker
		
		if (viewData.timetableResult.hours.size() > 0) {
			
            ImageView iwFrom = new ImageView(activityRef);
            iwFrom.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            iwFrom.setImageDrawable(activityRef.getResources().getDrawable(R.drawable.ad));

            addView(iwFrom);



			LinearLayout ll = new LinearLayout(activityRef);
			
			ll.setLayoutParams(new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT));
										
			int twPaddingLR = Math.round( Core.getDipValue(activityRef, 8) );
			int twPaddingTB = Math.round( Core.getDipValue(activityRef, 6) );
			int hPaddingLR = Math.round( Core.getDipValue(activityRef, 4) );
			
			TableLayout tl  = new TableLayout(activityRef);
			tl.setLayoutParams(new TableLayout.LayoutParams(
												TableLayout.LayoutParams.MATCH_PARENT, 
												TableLayout.LayoutParams.MATCH_PARENT));
			// Column 0 holds the hour labels and is kept at its natural width.
			tl.setColumnStretchable(0, false);
			
			
			// first hour that has at least one departure
			int startsAt = 0; 
			
			for(int i=0; i < viewData.timetableResult.hours.size(); i++ ){
				// A list longer than 1 has at least one departure besides its hour label.
				if (1 < viewData.timetableResult.hours.get(i).size()) {
					startsAt = i;
					break;
				}
			}
			
			// last hour that has at least one departure
			int endsAt = 0; 
			
			// Walks back from the last hour and stops before index 0. If no hour has departures,
			// startsAt and endsAt both stay 0.
			for(int i=viewData.timetableResult.hours.size()-1; i > 0; i-- ){
				if (1 < viewData.timetableResult.hours.get(i).size()) {
					endsAt = i;
					break;
				}
			}

			for(int i=0; i < viewData.timetableResult.hours.size(); i++ ){
				
				// Rows outside startsAt..endsAt are dropped. For lineType "n", hours with only a
				// label are also dropped inside that range, while other line types keep them as
				// label-only rows.
				if (i>=startsAt && i<=endsAt
						&&
					!	( "n".equals(viewData.timetableResult.lineType) && viewData.timetableResult.hours.get(i).size() == 1 ) ) {
					
					TableRow tr = new TableRow(activityRef,null);
					// onSizeChanged finds a row by this tag to measure row height.
					tr.setTag("table_row");
					tr.setBackgroundResource(R.drawable.listitem);
					TextView tw = null;
					
					tw = new TextView(activityRef);
					Core.formatLargeText(tw, activityRef, true, Color.BLACK);
					tw.setText(viewData.timetableResult.hours.get(i).get(0));
					tw.setPadding(twPaddingLR, twPaddingTB, twPaddingLR, twPaddingTB);
					tw.setGravity(Gravity.LEFT);
					tr.addView(tw);
					
					for(int j=1; j < viewData.timetableResult.hours.get(i).size(); j++ ){
						
	
						tw = new TextView(activityRef);
						
						String text = viewData.timetableResult.hours.get(i).get(j);
						
						CharSequence hourText = Core.getStyledText(text);
						// A marked entry loses its star: splitting "*07" on "*" gives ["", "07"],
						// and element 1 is shown underlined and bold.
						boolean marked = text.startsWith("*");
						if ( marked ) {
							hourText = Core.getStyledText("<u><b>" + hourText.toString().split("\\*")[1] + "</b></u>");
						}
						
						tw.setText(hourText);
						tw.setTextAppearance(activityRef, android.R.style.TextAppearance_Medium);
						
						// Only on the current day (dateShift 0) is a marked entry highlighted, and
						// only the first one found sets scrollTo and nextDeparture.
						if ( marked && Core.dateShift == 0 ) {
							tw.setTextColor(Colors.base_bottom);
							if (scrollTo == -1) {
								scrollTo = i - startsAt;
								
								Date departureTime = new Date();
								// The row's hour label gives the hour of day on today's date, and
								// the digits of the entry the minutes; for example "*07" gives
								// minute 7.
								departureTime.setHours(Integer.parseInt(viewData.timetableResult.hours.get(i).get(0)));
								departureTime.setMinutes( Integer.parseInt(viewData.timetableResult.hours.get(i).get(j).replaceAll("[\\D]", "")) );

								Date now = new Date();
								
								// Integer division truncates to whole minutes; both Dates share
								// the current date and seconds, so now 07:58 and departure 08:07
								// give 540,000 ms, which is 9.
								nextDeparture = (int)( (departureTime.getTime() - now.getTime() ) / 1000 / 60 );
								
							}
						}
						else {
							tw.setTextColor(Color.GRAY);
						}
						tw.setPadding(hPaddingLR, 0, hPaddingLR, 0);
						tr.addView(tw);
					}
					tl.addView(tr);
					
					tl.addView(Core.getBottomBorder(activityRef, Color.LTGRAY));
				}
			}
		
			// Line comments are added as HTML-rendered rows at the end of the same table, so they
			// scroll with it.
			for(String comment:viewData.timetableResult.commentsForLine ) {
				TextView tw = new TextView(activityRef);
				Core.formatMediumText(tw, activityRef, true , Color.BLACK);
				tw.setTextSize(15);
				tw.setText(Html.fromHtml(comment));
				tw.setPadding(twPaddingLR, twPaddingTB, twPaddingLR, twPaddingTB);
				tw.setGravity(Gravity.LEFT);
				tl.addView(tw);
			}
			
			ll.addView(tl);
			

			
			hsw.addView(ll);
			
			sw.addView(hsw);
			
			addView(sw);
		} else {
			// The 0.995 weight lets the empty message take the free height above the Menu.
			addView(new EmptyList(activityRef, activityRef.getResources().getString(R.string.no_timetable)),
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.995f));
		}
		
		

		// The bar is only added when a marked departure was found. Its tag lets it be found
		// through findViewWithTag.
		if (nextDeparture != -1) {

            LinearLayout departureInfo = new LinearLayout(activityRef);
            departureInfo.setOrientation(LinearLayout.HORIZONTAL);

			TextView departure = new TextView(activityRef);
			departure.setTag("departure");
			departure.setPadding(0, 3, 0, 3);
			departure.setTextSize(17);
			departure.setGravity(Gravity.CENTER);
			departure.setBackgroundColor(Colors.selected);
			departure.setTextColor(Color.WHITE);
            departureInfo.addView(departure,  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            addView(departureInfo);
		}
		
		addView(new Menu(activityRef));
		
		addView(Core.getBottomBorder(activityRef, Color.BLACK));

	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (scrollTo != -1) {
			// Scrolls to one row above the marked one, assuming every row is as tall as the first
			// tagged row. When the marked row is the first shown, (0-1) * height is held at the top.
			final int _scrollTo = Math.max(0, (scrollTo-1) * findViewWithTag("table_row").getMeasuredHeight());
			
			// Posting defers the scroll until the ScrollView has laid out its new size, which a
			// direct scrollTo here would not see.
			sw.post(new Runnable() { 
			     public void run() { 
			    	 sw.scrollTo(0, _scrollTo);
			    } 
			}); 
		}
	}
	
	/**
	 * Returns -1 when no marked departure was found for the current day.
	 */
	public int getNextDeparture() {
		return nextDeparture;
	}
}
