/*
 * Builds the route-planner screen as a vertical stack: a title with a black border, a white
 * scrolling body, then the menu and another black border. The body holds a "from" row and a "to"
 * row, an advanced-settings button and a plan-route button. Each row's label text and pointer icon
 * come from the planner fields of ViewStateHandler.lastState() as they are when the view is built.
 * Tapping a row records which row it was in that shared state and opens the stop chooser. The
 * buttons compare the two stored stop ids at tap time; the plan button then stamps the current
 * time into the state through updateViewStateTime and asks the hosting PlannerTaskActivity to send
 * the server request.
 */
package com.priroria.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.TabButton;
import com.priroria.ViewData;
import com.priroria.ViewStateHandler;
import com.priroria.activities.PlannerTaskActivity;
import com.priroria.components.CustomTitle;
import com.priroria.components.Menu;

import java.util.Calendar;

/**
 * The view keeps no fields; everything is built in the constructor, and the listeners reach the
 * widgets they change through final locals.
 */
public class PlannerView extends LinearLayout
{
	// Konštruktor
	public PlannerView(Activity a, ViewData parentData)
	{
		super(a);
		final Activity activityRef = a;
		
		// Pozadie pre celu wrapper view
		this.setBackgroundColor(activityRef.getResources().getColor(R.color.view_background));
		
		// Zadefinuj orientaciu layoutu
		this.setOrientation(LinearLayout.VERTICAL);
		
		// Vytvor nadpis stranky (title+spodny okraj) a zaraď ho
		CustomTitle title = new CustomTitle(activityRef, parentData);
		this.addView(title);
		View border = Core.getBottomBorder(activityRef, Color.BLACK);
		this.addView(border);

		//----------------------
		// Hlavny layout scrolleru
		ScrollView sw = Core.createScrollView(activityRef);
		// pozadie
		sw.setBackgroundColor(Color.WHITE);
		
		// premenne pre padding
		int tenPadding = (int) Core.getDipValue(a, 10);
        int twentyPadding = (int) Core.getDipValue(a, 16);
        int iconPadding = (int) Core.getDipValue(a, 10);
	    // Both row labels get this same fixed width, so the icons and location texts of the from
	    // and to rows start at the same horizontal position.
	    int labelWidth =  (int) Core.getDipValue(a, 60);
	    
		// Hlavný LinearLayout
		LinearLayout ll = new LinearLayout(activityRef);
		ll.setOrientation(LinearLayout.VERTICAL);
		// Only side padding is set here; vertical spacing comes from the header's padding and the
		// bottom margins of the route box and buttons.
		ll.setPadding(tenPadding, 0, tenPadding, 0);
		
		// Nadpis
		TextView header = new TextView(a);
		Core.formatMediumText(header, a, true, 0xFF333333);
		 header.setText(R.string.planner_header);
		header.setPadding(0, twentyPadding, 0, tenPadding);
		ll.addView(header);
		
		// Linear layout pre routes
		LinearLayout routeWrapper = new LinearLayout(a);
		// FILL_PARENT makes the route box as wide as the body, and the bottom margin separates it
		// from the advanced-settings button.
		LayoutParams lprw = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lprw.setMargins(0, 0, 0, tenPadding);
		routeWrapper.setLayoutParams(lprw);
		routeWrapper.setBackgroundResource(R.drawable.plannerborderlayout);
		routeWrapper.setOrientation(LinearLayout.VERTICAL);
		
		//----------------------
		// Wrapper z-from-to prvky
		LinearLayout fromWrapper = new LinearLayout(a);
		// Only the from row sets a background of its own; the to row shows the background of
		// routeWrapper.
		fromWrapper.setBackgroundResource(R.drawable.plannerborderbottom);
		fromWrapper.setPadding(0, tenPadding, 0, tenPadding);
		
		TextView fromLabel = new TextView(a);
		Core.formatMediumText(fromLabel, a, true, a.getResources().getColor(R.color.base_red));
		fromLabel.setText(R.string.planner_from);
		fromLabel.setWidth(labelWidth);
		fromWrapper.addView(fromLabel);
		
		ImageView iwFrom = new ImageView(activityRef);
		// FILL_PARENT height makes the icon view as tall as its row, whether or not a drawable is
		// set.
		iwFrom.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));		
		
		// The pointer icon appears only when no stop id is stored, and the label below uses the
		// same null test, so icon and "actual location" text always go together.
		if (ViewStateHandler.lastState().plannerFromLocationId == null) {
			Drawable dr = activityRef.getResources().getDrawable(R.drawable.pointer);
			iwFrom.setImageDrawable(dr);			
		}
		iwFrom.setPadding(iconPadding,0,iconPadding,0);
		fromWrapper.addView(iwFrom);
		
		final TextView fromLocation = new TextView(a);
		Core.formatMediumText(fromLocation, a, false, Color.BLACK);
		if (ViewStateHandler.lastState().plannerFromLocationId != null) {
			fromLocation.setText(ViewStateHandler.lastState().plannerFromLocationName);
		} else {
			fromLocation.setText(R.string.actual_location);
		}
		fromWrapper.addView(fromLocation);	
		
		fromWrapper.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{		
				// The underline and highlight colour mark the tapped row while the stop chooser is
				// opened.
				fromLocation.setText(Html.fromHtml("<u>"+fromLocation.getText()+"</u>"));
				fromLocation.setTextColor(getResources().getColor(R.color.planner_highlight));
				ViewStateHandler.lastState().chooseStopForPlannerRequested = true;
				// Records which row was tapped: 0 for from, 1 for to (see the to row). It is set before
				// startStops so the value is in place when the stop chooser opens.
				ViewStateHandler.lastState().plannerClickedItem = 0;
				ViewStateHandler.startStops(a,null);
			}
		});
			
		//----------------------
		// Wrapper z-to-from prvky
		final LinearLayout toWrapper = new LinearLayout(a);
		toWrapper.setPadding(0, tenPadding, 0, tenPadding);
		
		TextView toLabel = new TextView(a);
		Core.formatMediumText(toLabel, a, true, a.getResources().getColor(R.color.base_red));
		toLabel.setText(R.string.planner_to);
		toLabel.setWidth(labelWidth);
		toWrapper.addView(toLabel);
		
		ImageView iwTo = new ImageView(activityRef);
		iwTo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		// Same null test as the from row: a stored to-stop id hides the pointer, and no id shows
		// it together with the actual_location text.
		if (ViewStateHandler.lastState().plannerToLocationId == null) {
			Drawable dr = activityRef.getResources().getDrawable(R.drawable.pointer);
			iwTo.setImageDrawable(dr);			
		}
		iwTo.setPadding(iconPadding,0,iconPadding,0);
		toWrapper.addView(iwTo);		
		
		final TextView toLocation = new TextView(a);
		Core.formatMediumText(toLocation, a, false, Color.BLACK);
		if (ViewStateHandler.lastState().plannerToLocationId != null) {
			toLocation.setText(ViewStateHandler.lastState().plannerToLocationName);
		} else {
			toLocation.setText(R.string.actual_location);
		}
		toWrapper.addView(toLocation);	
		
		toWrapper.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{		
				toLocation.setText(Html.fromHtml("<u>"+toLocation.getText()+"</u>"));
				toLocation.setTextColor(getResources().getColor(R.color.planner_highlight));
				ViewStateHandler.lastState().chooseStopForPlannerRequested = true;
				// 1 marks the to row, matching the 0 set by the from row's listener.
				ViewStateHandler.lastState().plannerClickedItem = 1;
				ViewStateHandler.startStops(a, null);
			}
		});	
		
		// pridanie z-to-from prvkov do kontajnera
		routeWrapper.addView(fromWrapper);
		// The order of these two calls puts the from row above the to row.
		routeWrapper.addView(toWrapper);
		
		// pridaj routewrapper
		ll.addView(routeWrapper);
		
		// Pokrocilé nastavenia linky		
		LayoutParams lps=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		TabButton advSettings = Core.createLargeButton(a, R.string.planner_advanced_settings);
		// The advanced button uses a grey top-to-bottom gradient when idle and one flat lighter
		// grey for the selected, focused, pressed and disabled states.
		advSettings.setNormalState(new GradientDrawable(Orientation.TOP_BOTTOM,new int[]{Color.parseColor("#A9A9A9"),Color.parseColor("#7F7F7F")}));
		advSettings.setSelectedState(new GradientDrawable(Orientation.TOP_BOTTOM,new int[]{Color.parseColor("#B6B6B6"),Color.parseColor("#B6B6B6")}));
		advSettings.setFocusedState(new GradientDrawable(Orientation.TOP_BOTTOM,new int[]{Color.parseColor("#B6B6B6"),Color.parseColor("#B6B6B6")}));
		advSettings.setPressedState(new GradientDrawable(Orientation.TOP_BOTTOM,new int[]{Color.parseColor("#B6B6B6"),Color.parseColor("#B6B6B6")}));
		advSettings.setDisabledState(new GradientDrawable(Orientation.TOP_BOTTOM,new int[]{Color.parseColor("#B6B6B6"),Color.parseColor("#B6B6B6")}));
		lps.setMargins(0, 0, 0, tenPadding);
		ll.addView(advSettings,lps);
		advSettings.setOnClickListener(new View.OnClickListener() 
		 {			  	
	
			  public void onClick(View v) 
			  {					  
				  // Ids are compared by their text, and two null ids (both rows on the current
				  // location) count as equal and only show the same_location toast.
				  if (!TextUtils.equals(ViewStateHandler.lastState().plannerFromLocationId, ViewStateHandler.lastState().plannerToLocationId)) {
					  ViewStateHandler.startPlannerAdvanced(activityRef);
				  } else {
					  Toast.makeText(activityRef.getApplicationContext(), R.string.same_location, Toast.LENGTH_SHORT).show();
				  }
			  }
		 });	
				
		 // Tlačidlo
		 TabButton b = Core.createLargeButton(a, R.string.button_plan_route);
		 // The plan button takes its gradient and its state colour from Core.Colors instead of the
		 // fixed greys of the advanced button.
		 b.setNormalState(new GradientDrawable(Orientation.TOP_BOTTOM,new int[]{Core.Colors.base_top,Core.Colors.base_bottom}));
		 b.setSelectedState(new GradientDrawable(Orientation.TOP_BOTTOM,new int[]{Core.Colors.selected,Core.Colors.selected}));
		 b.setFocusedState(new GradientDrawable(Orientation.TOP_BOTTOM,new int[]{Core.Colors.selected,Core.Colors.selected}));
		 b.setPressedState(new GradientDrawable(Orientation.TOP_BOTTOM,new int[]{Core.Colors.selected,Core.Colors.selected}));
		 b.setDisabledState(new GradientDrawable(Orientation.TOP_BOTTOM,new int[]{Core.Colors.selected,Core.Colors.selected}));
		 ll.addView(b,lps);
		 
		 b.setOnClickListener(new View.OnClickListener() 
		 {			  	
	
			  public void onClick(View v) 
			  {
				  // The connection is checked first, so while offline only the offline toast
				  // appears, whatever stops are chosen.
				  if (!Core.isOnline(activityRef)) {
					  Toast.makeText(activityRef.getApplicationContext(), R.string.offline, Toast.LENGTH_SHORT).show();
				  } else {
				  
				  // Example: from id "12" and to id null differ, so the GPS check below runs; from
				  // and to both null are equal and give the same_location toast.
				  if (!TextUtils.equals(ViewStateHandler.lastState().plannerFromLocationId, ViewStateHandler.lastState().plannerToLocationId)) {
					  // When either end is the current location (null id) and the GPS fix has
					  // latitude and longitude both 0, it counts as no fix and no request is sent.
					  // Two stored stops skip this test.
					  if ((Core.getGpsLocation(activityRef).getLatitude() == 0 && Core.getGpsLocation(activityRef).getLongitude() == 0) &&
					      (ViewStateHandler.lastState().plannerFromLocationId == null || ViewStateHandler.lastState().plannerToLocationId == null)
					  ) {
						  Toast.makeText(activityRef.getApplicationContext(), R.string.no_gps, Toast.LENGTH_SHORT).show();
					  } else {
						  updateViewStateTime();
						  ((PlannerTaskActivity)a).makeServerRequest();			  
					  }
				  } else {
					  Toast.makeText(activityRef.getApplicationContext(), R.string.same_location, Toast.LENGTH_SHORT).show();
				  }
				  
				  }
			  }
		 });		 	

		// Zaradíme hlavny layout do scrollera
		sw.addView(ll);

		//----------------------
		// pridanie scrollera
		this.addView(sw);
			
		// pridaj footer
		this.addView(new Menu(activityRef));
		this.addView(Core.getBottomBorder(activityRef, Color.BLACK));

	}
	
	/**
	 * All five planner time fields come from one Calendar instance, so they describe the same
	 * moment in the default time zone. Calendar.MONTH is zero-based, so January is stored as 0.
	 * Each call overwrites any date and time stored earlier.
	 */
	public static void updateViewStateTime() {
		  Calendar c = Calendar.getInstance();
		  ViewStateHandler.lastState().plannerYear = c.get(Calendar.YEAR);
		  ViewStateHandler.lastState().plannerMonth = c.get(Calendar.MONTH);
		  ViewStateHandler.lastState().plannerDay = c.get(Calendar.DAY_OF_MONTH);
		  ViewStateHandler.lastState().plannerHour = c.get(Calendar.HOUR_OF_DAY);
		  ViewStateHandler.lastState().plannerMinute = c.get(Calendar.MINUTE);
	  }

}
