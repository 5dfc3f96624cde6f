/*
 * Button subclass; its constructor passes only the activity on to Button.
 */
package com.priroria.components;

import android.app.Activity;
import android.widget.Button;

public class FavoritesHeader extends Button {

    public FavoritesHeader(Activity context, int iconResourceId, int text) {
        super(context);
	}
}
