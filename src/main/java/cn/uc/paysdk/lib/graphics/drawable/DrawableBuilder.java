/*
 * Builds plain drawables in code: a filled rounded rectangle, and a state list that shows one
 * drawable while pressed and another otherwise.
 */
package cn.uc.paysdk.lib.graphics.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableBuilder {
	public static Drawable roundRect(int color, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	public static Drawable selector(Drawable normal, Drawable pressed) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// The empty state set matches every state, and the first matching entry wins, so it has to
		// come after the pressed entry.
		drawable.addState(new int[0], normal);
		return drawable;
	}
}
