/*
 * Draws a transit line's code as a square bitmap badge: a filled rounded rectangle with a coloured
 * border and the code centred on it. The colours and the corner rounding come from the
 * LineDirectionResult. The badge is drawn at a size derived from the text metrics, then scaled to
 * Core.getSizeOfLinkNumber plus 6 pixels. A colour that fails to parse falls back to gray for the
 * border and text, and to white for the fill.
 */
package com.priroria.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.priroria.Core;
import com.priroria.db.results.LineDirectionResult;

public class LinkNumber extends ImageView {
	public LinkNumber(Context context, LineDirectionResult line) {
		super(context);
		
		int padding = Math.round(Core.getDipValue(context, 4));
		this.setPadding(padding, padding, padding, padding);	
		this.setImageBitmap(getBitmap(context, line));
	}

	private Bitmap getBitmap(Context context, LineDirectionResult line) {
		Paint fillingPaint = new Paint();
		fillingPaint.setStyle(Paint.Style.FILL);
		
		Paint paint = new Paint();
    	paint.setStyle(Paint.Style.STROKE);
    	paint.setAntiAlias(true);
    	paint.setTextSize(20);
    	paint.setTextAlign(Paint.Align.CENTER);
    	
    	// The width is measured on a fixed three-digit string, so every badge gets the same box
    	// whatever the code's length. The height uses only the first character of line.code, so
    	// the code must have at least one character.
    	int textWidth = Math.round(paint.measureText("888"));
    	Rect r = new Rect();
    	paint.getTextBounds(line.code, 0, 1, r);
    	int textHeight = Math.round(r.bottom - r.top);
    	
    	int avgSize = (textWidth / 2) + 2;
    	int radX = avgSize; 
    	int radY = (textHeight / 2) + 2; 
    	// rad is half the diagonal of the padded text box, so a square of side 2*rad encloses that
    	// box. For example, radX 20 and radY 9 give sqrt(400+81) = 21.93, rounded to 22.
    	int rad = (int) Math.round(Math.sqrt((radX * radX) + (radY * radY)));
    	
    	// This leaves a 4-pixel margin around the square. With rad 22, cntr is 26, the bitmap is
    	// 52 pixels wide, and the square runs from 4 to 48, which leaves room for the 3-pixel
    	// border stroke.
    	int cntr = rad + 4;
    	int totalSize = cntr * 2;
    	
    	int imgLeftTop = cntr - rad;
    	int imgRightBottom = cntr + rad;
    	// drawText takes y as the baseline, so the baseline goes half the text height below the
    	// centre to roughly centre the glyphs vertically.
    	int textCenterY = cntr + (textHeight / 2);
    	
    	Bitmap b = Bitmap.createBitmap(totalSize, totalSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		
		try {
			paint.setColor(Color.parseColor("#" + line.border));
		} catch (Exception ex) {
			paint.setColor(Color.GRAY);
		}
	    
		try {
			fillingPaint.setColor(Color.parseColor("#" + line.background));
		} catch (Exception ex) {
			fillingPaint.setColor(Color.WHITE);
		}
		
		// parse rounded rectangle radius specification
		float relativeRounding = parseRounding(line.borderType);
		// The corner radius is a fraction of half the final badge size. For example, a final size
		// of 36 gives 18, and a relative rounding of 0.5 gives a corner radius of 9.
		int linkNumberSize = (int) (Core.getSizeOfLinkNumber(context) + 6.0f);
		float perfectCircleRounding = linkNumberSize / 2.0f;
		float absoluteRounding = (float) (relativeRounding * perfectCircleRounding);
		
		canvas.drawRoundRect(new RectF(imgLeftTop, imgLeftTop, imgRightBottom, imgRightBottom), absoluteRounding, absoluteRounding, fillingPaint);
		
		paint.setStrokeWidth(3);
		canvas.drawRoundRect(new RectF(imgLeftTop, imgLeftTop, imgRightBottom, imgRightBottom), absoluteRounding, absoluteRounding, paint);
		paint.setStrokeWidth(2);
		try {
			paint.setColor(Color.parseColor("#" + line.color));
		} catch (Exception ex) {
			paint.setColor(Color.GRAY);
		}
		
		canvas.drawText(line.code, cntr, textCenterY, paint);
		return Bitmap.createScaledBitmap(b, linkNumberSize, linkNumberSize, true);
	}
	
	/**
	 * Takes the text after "radius: " and drops its last two characters. For example, "radius:
	 * 0.5px" becomes "0.5px", then "0.5", then 0.5. A null value, a missing marker or a
	 * non-numeric value returns 0, which gives square corners.
	 */
	private float parseRounding(String borderType) {
		if (borderType != null) {
			try {
				String x = borderType.split("radius: ")[1];
				return Float.valueOf(x.substring(0, x.length() - 2));
			} catch (Exception ex) {
				// suppress
			}
		}
		return 0;
	}
}
