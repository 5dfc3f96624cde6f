/*
 * Button with rounded-rectangle gradient backgrounds chosen by state. The constructor builds a
 * normal gradient from the base colours and one solid "selected" drawable, which focused, pressed
 * and disabled share until setters replace them. drawableStateChanged reapplies radius, stroke and
 * shape and then sets the background. Each later state check overrides the earlier ones, so the
 * priority runs disabled, pressed, focused, selected, then normal. Setter changes show only at the
 * next state change.
 */
package com.priroria;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class TabButton extends Button {
    //Drawables
	private GradientDrawable pressed, focused, normal, disabled, selected;
    //Params
	private int borderRadius = 8;
	/**
	 * Used only for the normal stroke; the other states are always stroked 2 wide.
	 */
	private int borderWidth = 2;
	private int borderColor = Color.BLACK;
    //Contextvar
	private Context c;

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        normal = new GradientDrawable(
    			 GradientDrawable.Orientation.TOP_BOTTOM,
    			 new int[]{Core.Colors.base_top,Core.Colors.base_bottom});
        selected = new GradientDrawable(
	        		GradientDrawable.Orientation.TOP_BOTTOM,
	        		new int[]{Core.Colors.selected,Core.Colors.selected});
        // The same object is shared here, so changing the radius or stroke of one of these changes
        // all of them until a setter assigns a separate drawable.
        focused = selected;
		pressed = selected;
		disabled = selected;
        c = context;
    	// Padding is in pixels, not density-scaled.
    	setPadding(8, 8, 8, 8);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // A 1-pixel shadow radius drawn 1 pixel upward in opaque black gives the text an engraved
        // look.
        this.setShadowLayer(1, 0, -1, 0xFF000000);
	    this.refreshDrawableState();
    }

	public void setNormalState(GradientDrawable gd){
		normal = gd;
	}
	public void setSelectedState(GradientDrawable gd){
		selected = gd;
	}
	public void setFocusedState(GradientDrawable gd){
		focused = gd;
	}
	public void setPressedState(GradientDrawable gd){
		pressed = gd;
	}
	public void setDisabledState(GradientDrawable gd){
		disabled = gd;
	}
	
	public void setBorderRadius(int radius){
		borderRadius = radius;
	}
	public void setBorderColor(int color){
		borderColor = color;
	}
	public void setBorderWidth(int width){
		borderWidth = width;
	}

    
	@Override
    protected void drawableStateChanged() {
		//Refresh background drawables
		super.drawableStateChanged();
		
		// The stroke colour is parsed from a resource string each time, so that resource must hold
		// a form Color.parseColor accepts.
		normal.setCornerRadius(borderRadius);
		normal.setStroke(borderWidth,Color.parseColor(c.getResources().getString(R.color.tab_button_border)));
		normal.setShape(GradientDrawable.RECTANGLE);
		this.setBackgroundDrawable(normal);
		
        if (isSelected()) {
        	selected.setCornerRadius(borderRadius);
        	selected.setStroke(2,Color.parseColor(c.getResources().getString(R.color.tab_button_border)));
        	selected.setShape(GradientDrawable.RECTANGLE);
			this.setBackgroundDrawable(selected);
        }
        if (isFocused()) {
        	focused.setCornerRadius(borderRadius);	
        	focused.setStroke(2,Color.parseColor(c.getResources().getString(R.color.tab_button_border)));
        	focused.setShape(GradientDrawable.RECTANGLE);
			this.setBackgroundDrawable(focused);
        }
        if (isPressed()) {
        	pressed.setCornerRadius(borderRadius);
        	pressed.setStroke(2,Color.parseColor(c.getResources().getString(R.color.tab_button_border)));
        	pressed.setShape(GradientDrawable.RECTANGLE);
			this.setBackgroundDrawable(pressed);
        }
        if (!isEnabled()) {
        	disabled.setCornerRadius(borderRadius);	
        	disabled.setStroke(2,Color.parseColor(c.getResources().getString(R.color.tab_button_border)));
        	disabled.setShape(GradientDrawable.RECTANGLE);
			this.setBackgroundDrawable(disabled);
        }
	}
}
