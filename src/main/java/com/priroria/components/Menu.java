/*
 * Builds the main horizontal menu of buttons for favourites, links, stops, the route planner, the
 * map, SMS tickets, news and region settings, and sends each click to a ViewStateHandler start
 * method. The highlights come from lastState().menuIndex in the constructor, and each click
 * re-highlights the pressed button before navigating. The SMS button exists only when Core reports
 * telephony. Its click makes sure an sms table exists in the local database, loads tickets in the
 * background, and then shows a picker dialog with an extra reminder entry.
 */
package com.priroria.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.SmsTicket;
import com.priroria.ViewStateHandler;
import com.priroria.db.DatabaseOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Menu extends HorizontalScrollView implements View.OnClickListener {

	private Button favoritesBtn;
	private Button linksBtn;
	private Button stopsBtn;
	private Button routesBtn;
	private Button mapBtn;
	private Button smsBtn;
	private Button rssBtn;
	private Button regionBtn;

	private Context context;
	
	/**
	 * The constructor overwrites this default. smsBtn stays null when the flag is false, so every
	 * method that touches smsBtn is guarded by this flag.
	 */
	private boolean displaySmsButton = true;
	
	public Menu(Context context) {
		super(context);
		this.context = context;
		
		displaySmsButton = Core.isTelephonyEnabled();
		
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.0025f));
		setFadingEdgeLength(15);
		setHorizontalFadingEdgeEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setBackgroundDrawable(Core.getGradientDrawable(context));
		setSmoothScrollingEnabled(true);

		favoritesBtn = Core.createMainMenuButton(context, R.drawable.star);
		linksBtn = Core.createMainMenuButton(context, R.drawable.links);
		stopsBtn = Core.createMainMenuButton(context, R.drawable.stops);
		routesBtn = Core.createMainMenuButton(context, R.drawable.routes);
		mapBtn = Core.createMainMenuButton(context, R.drawable.map);
		
		if (displaySmsButton)
		smsBtn = Core.createMainMenuButton(context, R.drawable.sms);
		
		rssBtn = Core.createMainMenuButton(context, R.drawable.rss);
		regionBtn = Core.createMainMenuButton(context, R.drawable.settings);

		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		int marginTopBottom = Math.round(Core.getDipValue(context, 6));
		int marginLeftRight = Math.round(Core.getDipValue(context, 3));
		setPadding(marginLeftRight, 0, marginLeftRight, 0);
		
		lp.setMargins(marginLeftRight, marginTopBottom, marginLeftRight, marginTopBottom);

		// The order of addView sets the left-to-right order. With the SMS button hidden, menuIndex
		// 5 simply highlights nothing.
		linearLayout.addView(favoritesBtn, lp);
		linearLayout.addView(linksBtn, lp);
		linearLayout.addView(stopsBtn, lp);
		linearLayout.addView(routesBtn, lp);
		linearLayout.addView(mapBtn, lp);

		if (displaySmsButton)
		linearLayout.addView(smsBtn, lp);
		
		linearLayout.addView(rssBtn, lp);
		linearLayout.addView(regionBtn, lp);
		
		favoritesBtn.setOnClickListener(this);
		linksBtn.setOnClickListener(this);
		stopsBtn.setOnClickListener(this);
		routesBtn.setOnClickListener(this);
		mapBtn.setOnClickListener(this);
		if (displaySmsButton) 
		smsBtn.setOnClickListener(this);
		rssBtn.setOnClickListener(this);
		regionBtn.setOnClickListener(this);

		invalidateButtonStates();

		addView(linearLayout);
	}

	@Override
	public void onClick(View v) {
		// This runs before any navigation, so the pressed button is highlighted and Core.dateShift
		// is reset whichever branch follows.
		redrawImmediately(v);

		if (v == favoritesBtn) {
			// Favourites reopens the last used sub-menu, numbered as in FavoritesPicker. Any value
			// other than 0, 1 or 2 throws, so subMenuIndex must hold one of those when favourites
			// is pressed.
			switch (ViewStateHandler.lastState().subMenuIndex) {
			case 0:
				ViewStateHandler.startFavoriteLinks(context);
				break;
			case 1:
				ViewStateHandler.startFavoriteStops(context);
				break;
			case 2:
				ViewStateHandler.startFavoriteRoutes(context);
				break;
			default:
				throw new RuntimeException("wrong submenu button state");
			}
		} else if (v == linksBtn) {
			ViewStateHandler.startLinks(context, null);
		} else if (v == stopsBtn) {
			// if stops display manually requested -> false (otherwise true)
			ViewStateHandler.lastState().chooseStopForPlannerRequested = false;
			ViewStateHandler.startStops(context, null);
		} else if (v == routesBtn) {
			ViewStateHandler.startPlanner(context, null, null, false);
		} else if (v == mapBtn) {
			ViewStateHandler.startImhdMap(context, null);
			// After the map starts, the highlights are taken again from the view state instead of
			// from the pressed button.
			invalidateButtonStates();
		} else if (v == smsBtn) {
			SQLiteDatabase db;
			// The database is opened read-write only to create the table if it is missing. It is
			// closed before the background task starts.
			db = SQLiteDatabase.openDatabase(DatabaseOpenHelper.getDbWithPath(),
					null, SQLiteDatabase.OPEN_READWRITE);
			// check first existence of sms table
			db.execSQL("CREATE TABLE IF NOT EXISTS 'sms' ('region_name' VARCHAR NOT NULL , "
					+ "'region_code' INTEGER NOT NULL , 'type_message' VARCHAR NOT NULL , "
					+ "'send_to' INTEGER NOT NULL , 'price' FLOAT NOT NULL , "
					+ "'language_code' VARCHAR NOT NULL , 'sms_text' VARCHAR NOT NULL )");
			db.close();

			// The tickets come from the server, so they are fetched off the UI thread; the dialog
			// opens once they are there.
			new AsyncTask<Void, Integer, List<SmsTicket>>() {
				protected List<SmsTicket> doInBackground(Void... params) {
					return SmsTicket.getSMS(context);
				}

				protected void onPostExecute(final List<SmsTicket> tickets) {
					String[] items;
					// The reminder entry is marked with sendTo -1. The dialog's click handler uses
					// that marker to tell it apart from real tickets. tickets must be a non-null,
					// modifiable list, because the entry is added to it.
					SmsTicket reminder = new SmsTicket();
					reminder.setDescription(context.getResources().getString(R.string.reminder_ticket));
					reminder.setSendTo(-1);
					tickets.add(reminder);
			
					List<String> ticketsDescription = new ArrayList<String>();
					for (SmsTicket smsTicket : tickets) {
						ticketsDescription.add(smsTicket.getDescription());
					}
			
					// items keeps the order of tickets, so a dialog index maps straight to
					// tickets.get(item). For example, with two tickets, indexes 0 and 1 are
					// tickets and index 2 is the reminder.
					items = ticketsDescription.toArray(new String[ticketsDescription.size()]);
			
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.ticket_pick);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (tickets.get(item).getSendTo() == -1) {
								ViewStateHandler.startPrepaidTicketReminder(context);
							} else {
								// The chosen ticket's sendTo value is stored as ticketType before
								// the SMS view starts.
								ViewStateHandler.lastState().ticketType = tickets.get(item).getSendTo();
								ViewStateHandler.startSms(context);
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}.execute();
		} else if (v == rssBtn) {
			ViewStateHandler.startNewsList(context);
		} else if (v == regionBtn) {
			ViewStateHandler.startRegion(context);
		}
	}

	/**
	 * Highlights the button whose index equals menuIndex, from 0 for favourites to 7 for region.
	 * While chooseStopForPlannerRequested is set, routes is highlighted instead of stops.
	 */
	private void invalidateButtonStates() {
		favoritesBtn.setSelected(ViewStateHandler.lastState().menuIndex == 0);
		linksBtn.setSelected(ViewStateHandler.lastState().menuIndex == 1);
		stopsBtn.setSelected(ViewStateHandler.lastState().menuIndex == 2);
		routesBtn.setSelected(ViewStateHandler.lastState().menuIndex == 3);
		mapBtn.setSelected(ViewStateHandler.lastState().menuIndex == 4);
		if (displaySmsButton)
		smsBtn.setSelected(ViewStateHandler.lastState().menuIndex == 5);
		rssBtn.setSelected(ViewStateHandler.lastState().menuIndex == 6);
		regionBtn.setSelected(ViewStateHandler.lastState().menuIndex == 7);
		
		if (ViewStateHandler.lastState().chooseStopForPlannerRequested) {
			routesBtn.setSelected(true);
			stopsBtn.setSelected(false);
		}
	}
	
	private void redrawImmediately(View v) {
		// Every menu click resets Core.dateShift to 0, so a shift set in one view does not carry
		// into the next.
		Core.dateShift = 0;
		
		favoritesBtn.setSelected(v == favoritesBtn);
		linksBtn.setSelected(v == linksBtn);
		stopsBtn.setSelected(v == stopsBtn);
		routesBtn.setSelected(v == routesBtn);
		mapBtn.setSelected(v == mapBtn);
		if (displaySmsButton)
		smsBtn.setSelected(v == smsBtn);
		rssBtn.setSelected(v == rssBtn);
		regionBtn.setSelected(v == regionBtn);
	}
}
