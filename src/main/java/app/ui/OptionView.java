/*
 * Draws a rounded option chip with an optional icon and a label, inflated from a layout into this
 * LinearLayout. The setters only store state; nothing changes on screen until render() runs.
 * render() then builds a new background and applies colours for the active or inactive state.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.AppUtils;

import com.valreren.app.R;
import com.valreren.app.helper.ColorFaker;

public class OptionView extends LinearLayout {

	/**
	 * Starts inactive, so a render() with no setters draws white text on a transparent background.
	 */
	private boolean active = false;
	private String text;
	private Drawable icon;

	private final ImageView iconView;
	private final TextView textView;

	public OptionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_attendee_list_type_option_view, this, true);
		this.iconView = this.findViewById(R.id.icon);
		this.textView = this.findViewById(R.id.optionText);
	}

	public void render() {

		// Active draws black text on white; inactive draws white text on transparent, over
		// whatever lies behind the view.
		final int backgroundColor;
		final int foregroundColor;
		if (active) {
			foregroundColor = Color.BLACK;
			backgroundColor = Color.WHITE;
		} else {
			foregroundColor = Color.WHITE;
			backgroundColor = Color.TRANSPARENT;
		}

		// set the background
		GradientDrawable shape = new GradientDrawable();
		// The 5 is in dp and is converted to pixels, so the corner looks the same on every screen
		// density.
		shape.setCornerRadius(AppUtils.dpToPx(getContext(), 5));
		shape.setColor(backgroundColor);
		this.setBackground(shape);

		// set the text
		this.textView.setText(this.text);
		this.textView.setTextColor(foregroundColor);

		// icon
		if (this.icon != null) {
			// The icon is tinted with the theme UI colour when active, so it stands out on the
			// white background, and white when inactive.
			AppUtils.tintDrawable(
					this.icon,
					this.active ? Color.parseColor(ColorFaker.get_theme_ui_color()) : Color.WHITE
			);

			this.iconView.setVisibility(View.VISIBLE);
			this.iconView.setImageDrawable(icon);
		} else {
			// GONE rather than INVISIBLE, so a chip with no icon takes no space for it.
			this.iconView.setVisibility(View.GONE);
		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Passing null clears the icon, and the next render() hides the icon view.
	 */
	public void setIcon(Integer resId) {
		this.icon = (resId != null) ? ContextCompat.getDrawable(getContext(), resId) : null;
	}

	public void setText(String text) {
		this.text = text;
	}

}
