/*
 * Builds the region-selection screen: a title and black border, then either an empty-state panel
 * with a refresh button or a scrolling list of the regions from Region.getRegions(). Each list row
 * shows a region's name and last-update text beside a button. The button's label and colours
 * depend on the region's update and needsUpdate fields, and every button hands the region code to
 * RegionActivity.onRegionSelected. When online, the refresh button removes the empty panel and
 * asks the activity to download regions, and the download's callback builds the list through
 * showRegions. Below the list come a logo that opens a web page in the browser and an HTML block
 * with the version and links.
 */
package com.priroria.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priroria.Core;
import com.priroria.R;
import com.priroria.Region;
import com.priroria.TabButton;
import com.priroria.ViewData;
import com.priroria.activities.RegionActivity;
import com.priroria.components.CustomTitle;
import com.priroria.components.Menu;
import com.priroria.db.RegionDatabaseAdapter;

import java.util.Calendar;
import java.util.List;

public class RegionView extends LinearLayout 
{
	
  // Konstruktor
  @SuppressWarnings("deprecation")
public RegionView(final RegionActivity activityRef, ViewData parentData)
  {
      super(activityRef);
      
      // Pozadie pre celu wrapper view
      this.setBackgroundColor(activityRef.getResources().getColor(R.color.view_background));
      
      // Zadefinuj orientaciu layoutu
      this.setOrientation(LinearLayout.VERTICAL);
      // The weight of .9975 only affects layout when the parent is a LinearLayout.
      this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,.9975f));
      
      // Vytvor nadpis stranky (title+spodny okraj) a zaraď ho
      CustomTitle title = new CustomTitle(activityRef, parentData);
      this.addView(title);
      View border = Core.getBottomBorder(activityRef, Color.BLACK);
      this.addView(border);
      
      LinearLayout ll = new LinearLayout(activityRef);
      ll.setBackgroundColor(Color.WHITE);
      ll.setOrientation(LinearLayout.VERTICAL);
      // This list is used only for the emptiness test; the non-empty branch calls
      // Region.getRegions() again.
      List<Region> regions = Region.getRegions();
      
      if (regions.size() == 0) {
          final LinearLayout l = new LinearLayout(activityRef);
          // Created with empty text; "refresh" is set below.
          TabButton b  = Core.createCityButton(activityRef, "", Core.Colors.base_top, Core.Colors.base_bottom, Core.Colors.selected);
    	  TextView tw = new TextView(activityRef);
    	  tw.setText(activityRef.getResources().getString(R.string.no_regions));
    	  tw.setGravity(Gravity.CENTER);
    	  Core.formatMediumText(tw, activityRef, true, Color.BLACK);
    	  tw.setTypeface(null,Typeface.NORMAL);
    	  tw.setTextColor(Color.GRAY);
          l.setOrientation(LinearLayout.VERTICAL);
          l.setGravity(Gravity.CENTER_VERTICAL);
          // FILL_PARENT height together with CENTER_VERTICAL places the message and the refresh
          // button in the vertical middle of the remaining space.
          l.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
    	  b.setText(activityRef.getResources().getString(R.string.refresh));
          b.setOnClickListener(new View.OnClickListener() {
		
                @Override
		public void onClick(View v) {
                  // While offline the tap does nothing at all: no toast is shown and the panel
                  // stays.
                  if (Core.isOnline(activityRef)) {
                	  // The panel is removed first, so the list that showRegions appends in the
                	  // callback follows the title and border directly.
                	  RegionView.this.removeView(l);
                	  RegionDatabaseAdapter regionsDB = new RegionDatabaseAdapter(activityRef);
                	  regionsDB.close();
                	  activityRef.downloadRegions("http://transitinfo.example/ba/api/sk/cp-mob-app?op=gr", new Runnable() {
                		  public void run() {
                              // Regions are read again inside the callback instead of reusing the
                              // empty list from construction, so the rebuilt list shows what is
                              // available after the download.
                              RegionView.this.showRegions(Region.getRegions(), activityRef);
                		  }
                	  });
                  }
		}
          });
          LinearLayout.LayoutParams buttonLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
          buttonLayout.setMargins(10, 10, 10, 0);
    	  l.addView(tw);
    	  l.addView(b, buttonLayout);
    	  this.addView(l);
      } else {
          showRegions(Region.getRegions(), activityRef);
	  // The stored selectedDB value decides whether the menu and bottom border are added; when it
	  // is missing or empty, this screen has no menu, and the empty-state path never adds one.
	  String defaultRegion = this.getContext().getSharedPreferences("preferences", 0).getString("selectedDB", "");
	  if (!"".equals(defaultRegion)) {
	      // pridanie menu
	      this.addView(new Menu(activityRef));
	      this.addView(Core.getBottomBorder(activityRef, Color.BLACK));
	  }
      }
  }
  
  /**
   * Each call creates a new ScrollView and appends it to the end of this view; it lists the
   * regions passed in and does not read them again.
   */
  private void showRegions(List<Region> regions, final RegionActivity activityRef) {
      ScrollView sw = Core.createScrollView(activityRef);
      LinearLayout ll = new LinearLayout(activityRef);
      ll.setBackgroundColor(Color.WHITE);
      ll.setOrientation(LinearLayout.VERTICAL);

      // Each region yields one row followed by a light-grey border line.
      for (int i=0;i<regions.size();i++) {
    	  Region region = regions.get(i);
        final String code=region.code;
        LinearLayout regionCell = new LinearLayout(getContext());
        regionCell.setBackgroundResource(R.drawable.listitem);
        regionCell.setPadding(0, 0, 0, 0);
        regionCell.setOrientation(LinearLayout.HORIZONTAL);
        regionCell.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);     
        
        LinearLayout leftCell = new LinearLayout(getContext());
        leftCell.setOrientation(LinearLayout.VERTICAL);
        leftCell.setGravity(Gravity.RIGHT);
                    
        
        // city name
        TextView cityName = new TextView(getContext());          
        Core.formatLargeText(cityName, getContext(), false, Color.BLACK);     
        cityName.setText(region.name);        
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftCell.addView(cityName, lp);

        TextView lastUpdate = new TextView(getContext());
        lastUpdate.setText(Region.regionUpdateToString(region.update));
        lastUpdate.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
        lastUpdate.setTextColor(Color.GRAY);
        leftCell.addView(lastUpdate);
                            
        // region button
        String buttonText;
        int topColor,bottomColor,selectedColor;
        // Example: update non-zero with needsUpdate false gives "run" in the region's own colours;
        // update non-zero with needsUpdate true gives "update" in grey; update 0 gives "download"
        // in grey whatever needsUpdate is.
        if (!(region.update == 0) && !region.needsUpdate) {
        	buttonText=getContext().getResources().getString(R.string.run);
        	// The region's colour strings get a "#" in front; Color.parseColor throws
        	// IllegalArgumentException if the result is not a valid colour.
        	topColor=Color.parseColor("#"+region.frontColor); bottomColor=Color.parseColor("#"+region.darkColor); selectedColor=Color.parseColor("#"+region.backColor);
        } else {
        	bottomColor=Color.parseColor("#7F7F7F"); topColor=Color.parseColor("#A9A9A9"); selectedColor=Color.parseColor("#B6B6B6");
        	if (region.needsUpdate && region.update!=0) {
            	buttonText = getContext().getResources().getString(R.string.update);	
        	} else {
                buttonText = getContext().getResources().getString(R.string.download);            		
        	}
        }
        // The label passed here is replaced by buttonText on the next line.
        TabButton button = Core.createCityButton(activityRef, code+" - "+region.name, topColor, bottomColor, selectedColor);         
        button.setText(buttonText);
        button.setPadding(20, 5, 20, 5);
        button.setOnClickListener(new View.OnClickListener() 
        {               
             @Override
             public void onClick(View v) 
             { 		            	 
                 // code is a final local copied in each loop pass, so each button reports its own
                 // region.
                 activityRef.onRegionSelected(code);
             }
        });
        
        // --- UI Setup ---
        
        leftCell.setPadding(5, 5, 50, 3);
         
        // This padding replaces the one set after setText, so the button ends up with 0 horizontal and 5
        // vertical padding.
        button.setPadding(0,5,0,5);
        // spary elements side-by-side
        Display display = ((WindowManager)activityRef.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // The left cell takes half the display width in pixels, and the button fills what is left;
        // for example, a 480-pixel display gives a 240-pixel left cell.
        regionCell.addView(leftCell, new LinearLayout.LayoutParams(display.getWidth()/2, LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams buttonLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        buttonLayout.setMargins(0, 0, 10, 0);
        regionCell.addView(button, buttonLayout);
        
        button.refreshDrawableState();
        
        ll.addView(regionCell);
        ll.addView(Core.getBottomBorder(activityRef, Color.LTGRAY));
      }
      // One listener is shared by the logos. When Core.regionCode is non-empty, it is lower-cased
      // and followed by a dot as a prefix to the host name; for example, "BA" gives "ba.". The
      // prefix is computed at tap time.
      View.OnClickListener add = new View.OnClickListener() {
    	  @Override
	public void onClick(View v) {
    		  String s1 = Core.regionCode.length()>0 ? Core.regionCode.toLowerCase()+"." : "";
    		  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www."+s1+"transitinfo.example"));
    		  activityRef.startActivity(browserIntent);
    	  }
      };
      LinearLayout.LayoutParams addLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
      addLayout.setMargins(10, 10, 10, 10);
      
      ImageView logoZoznam = new ImageView(activityRef);
      logoZoznam.setImageResource(R.drawable.logo_zoznam);
      logoZoznam.setOnClickListener(add);
      
      ImageView logoImhd = new ImageView(activityRef);
      logoImhd.setImageResource(R.drawable.logo_imhd);
      logoImhd.setOnClickListener(add);      
      ll.addView(logoImhd, addLayout);
      
      TextView appInfo  = new TextView(activityRef);
      appInfo.setGravity(Gravity.CENTER);
      Calendar today = Calendar.getInstance();
      
      PackageInfo pInfo = null;
      try {
    	  pInfo = activityRef.getPackageManager().getPackageInfo(activityRef.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
    	  e.printStackTrace();
      }	
      String version = pInfo.versionName;
	      
      // The same prefix rule as the logo listener, but it is evaluated once, when the list is
      // built.
      String s = Core.regionCode.length()>0 ? Core.regionCode.toLowerCase()+"." : "";
      appInfo.setText(Html.fromHtml("Verzia: "+version+" <br>Copyright © transitinfo.example, 2011 - "+today.get(Calendar.YEAR)+"." +
      		"<br>Pre transitinfo.example spáchal <a href='http://www.devstudio.example'>DEVSTUDIO</a>.<br>" +
      		"<br>Zobraziť [<a href='http://www."+s+"transitinfo.example'>plnú</a>] | [<a href='http://m."+s+"transitinfo.example'>mobilnú</a>] "+
      		"verziu transitinfo.example<br>"));
      // LinkMovementMethod makes the anchors in the HTML text respond to taps.
      appInfo.setMovementMethod(LinkMovementMethod.getInstance());
      ll.addView(appInfo);
      sw.addView(ll);
      // In the non-empty path this scroller is added before the constructor appends the menu, so
      // the menu stays at the bottom.
      this.addView(sw);
  }		
}
