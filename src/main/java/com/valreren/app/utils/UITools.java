/*
 * Builds the app's pop-up feedback and styled backgrounds: alert dialogs inflated from
 * R.layout.alert, toasts, a settings rationale dialog, swipe-refresh colors, and rounded
 * state-list backgrounds for store and vote buttons. Colors come from ValrerenContext's app button
 * color, ColorFaker's theme color or a fixed value, and sizes passed in as dp are converted
 * through Tools.dpToPx. The shorter alertUser overloads fill in default labels and funnel into the
 * seven-argument version.
 */
package com.valreren.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;

public class UITools {
	
	/** Creates an alert or a toast alternatively.
	 * PARAMS
	 * Context context,
	 * String message,
	 * Boolean useDialog,
	 * OnClickListener actionOK,
	 * OnClickListener actionKO,
	 * String okLabel,
	 * String koLabel
	 */
	public static void alertUser(Context context, String message, Boolean useDialog, OnClickListener actionOK, OnClickListener actionKO, String okLabel, String koLabel){
		
		// A true useDialog shows the message in the alert layout's message view inside a dialog;
		// false falls back to a long toast, and the listeners and labels are then ignored.
		if(useDialog){
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);    		
    		dialog.setPositiveButton(okLabel, actionOK);
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.alert, null, false);
			TextView textView = (TextView) view.findViewById(R.id.message);
			textView.setText(message);
			dialog.setView(view);
    		
    		// The negative button appears only with a non-null actionKO, so koLabel alone adds
    		// nothing.
    		if(actionKO!= null)
    			dialog.setNegativeButton(koLabel, actionKO);
        	// Not cancelable, so back presses and outside taps cannot dismiss it; one of the
        	// buttons must be used.
        	dialog.setCancelable(false);
			dialog.show();
		}
    	else{
    		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.show();
    	}
		
	}
	
	/**
	 * Defaults the negative label to R.string.cancel.
	 */
	public static void alertUser(Context context, String message, Boolean useDialog, OnClickListener actionOK, OnClickListener actionKO, String okLabel){
		alertUser(context, message, useDialog, actionOK, actionKO, okLabel, context.getString(R.string.cancel));
	}
	
	/**
	 * Also defaults the positive label to R.string.ok.
	 */
	public static void alertUser(Context context, String message, Boolean useDialog, OnClickListener actionOK, OnClickListener actionKO){
		alertUser(context, message, useDialog, actionOK, actionKO, context.getString(R.string.ok));
	}

	public static void configureSwipeRefresh(Context context, SwipeRefreshLayout mSwipeRefreshLayout) {
		// The circle's background uses the theme UI color; all four animation colors are
		// final_color_3, so the spinner cycles through a single color.
		mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
		mSwipeRefreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.final_color_3),
				context.getResources().getColor(R.color.final_color_3),
				context.getResources().getColor(R.color.final_color_3),
				context.getResources().getColor(R.color.final_color_3));
	}

	/**
	 * Shows a non-cancelable dialog with the given rationale; Cancel only dismisses it, while the
	 * other button opens this app's details page in system settings, addressed by a package URI
	 * built from the context's package name.
	 */
	public static void permissionRationaleAlert(Context context, String message){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.alert, null, false);
		TextView textView = view.findViewById(R.id.message);
		textView.setText(message);
		dialog.setView(view);
		dialog.setCancelable(false);
		dialog.setNegativeButton(R.string.cancel, (dialog1, which) ->  dialog1.dismiss());

		dialog.setPositiveButton(R.string.go_settings, (dialog12, which) -> {
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", context.getPackageName(), null);
			intent.setData(uri);
			context.startActivity(intent);
		});

		dialog.show();
	}

	/**
	 * Fills the view with a rounded rectangle in the app button color and equal padding on all
	 * sides; cornerRadious and padding are given in dp.
	 */
	public static void storeButton(View view, Context context, int cornerRadious, int padding){
		
		String color = ValrerenContext.getInstance().getAppButtonColor();
		
		StateListDrawable states = new StateListDrawable();
		
		GradientDrawable normal = new GradientDrawable();		
		normal.setCornerRadius(Tools.dpToPx(context,cornerRadious));
		normal.setColor(Color.parseColor(color));

		view.setPadding(
			Tools.dpToPx(context, padding), 
			Tools.dpToPx(context, padding), 
			Tools.dpToPx(context, padding), 
			Tools.dpToPx(context, padding)
		);
		
		GradientDrawable pressed = new GradientDrawable();
		pressed.setCornerRadius(Tools.dpToPx(context, cornerRadious));
		pressed.setColor(Color.parseColor(color));
		
		// The pressed state goes first because StateListDrawable uses the first entry matching the
		// view's state and the empty set matches any state; in reverse order the pressed entry
		// would never be chosen. Both entries currently look the same.
		states.addState(new int[] {android.R.attr.state_pressed}, pressed);
		states.addState(new int[] { }, normal);
		
		view.setBackgroundDrawable(states);
	}

	/**
	 * Outlined variant: white fill with a 1 dp border in the app button color, and when the view
	 * is a Button its text is colored to match.
	 */
	public static void storeButtonInverse(View view, Context context, int cornerRadious, int padding) {


		String color = ValrerenContext.getInstance().getAppButtonColor();
		StateListDrawable states = new StateListDrawable();
		GradientDrawable normal = new GradientDrawable();
		normal.setStroke(Tools.dpToPx(context,1), Color.parseColor(color));
		normal.setCornerRadius(Tools.dpToPx(context, cornerRadious));
		normal.setColor(Color.WHITE);

		view.setPadding(
				Tools.dpToPx(context, padding),
				Tools.dpToPx(context, padding),
				Tools.dpToPx(context, padding),
				Tools.dpToPx(context, padding)
		);
		if(view instanceof Button)
			((Button)view).setTextColor(Color.parseColor(color));

		GradientDrawable pressed = new GradientDrawable();
		pressed.setCornerRadius(Tools.dpToPx(context, cornerRadious));
		pressed.setStroke(Tools.dpToPx(context,1), Color.parseColor(color));

		pressed.setColor(Color.WHITE);
		states.addState(new int[]{android.R.attr.state_pressed}, pressed);
		// The catch-all empty state is added last here too, after the pressed entry, for the same
		// matching order.
		states.addState(new int[]{}, normal);
		view.setBackgroundDrawable(states);
	}

		/**
		 * Filled with ColorFaker's theme UI color and fixed padding of 7 dp on the sides and 1 dp
		 * top and bottom; only the corner radius comes from the caller.
		 */
		public static void voteButton(View view, Context context, int cornerRadious){
		String color = ColorFaker.get_theme_ui_color();
		StateListDrawable states = new StateListDrawable();

		GradientDrawable normal = new GradientDrawable();
		normal.setCornerRadius(Tools.dpToPx(context,cornerRadious));
		normal.setColor(Color.parseColor(color));

		view.setPadding(
				Tools.dpToPx(context, 7),
				Tools.dpToPx(context, 1),
				Tools.dpToPx(context, 7),
				Tools.dpToPx(context, 1)
		);

		GradientDrawable pressed = new GradientDrawable();
		pressed.setCornerRadius(Tools.dpToPx(context, cornerRadious));
		pressed.setColor(Color.parseColor(color));

		states.addState(new int[] {android.R.attr.state_pressed}, pressed);
		states.addState(new int[] { }, normal);
		view.setBackgroundDrawable(states);
	}

	/**
	 * Same shape and padding as voteButton, but filled with the fixed color "#f2f2f2" in both
	 * states instead of the theme color.
	 */
	public static void voteButtonInverse(View view, Context context, int cornerRadious) {
		StateListDrawable states = new StateListDrawable();

		GradientDrawable normal = new GradientDrawable();
		normal.setCornerRadius(Tools.dpToPx(context, cornerRadious));
		normal.setColor(Color.parseColor("#f2f2f2"));

		view.setPadding(
				Tools.dpToPx(context, 7),
				Tools.dpToPx(context, 1),
				Tools.dpToPx(context, 7),
				Tools.dpToPx(context, 1)
		);

		GradientDrawable pressed = new GradientDrawable();
		pressed.setCornerRadius(Tools.dpToPx(context, cornerRadious));
		pressed.setColor(Color.parseColor("#f2f2f2"));

		states.addState(new int[]{android.R.attr.state_pressed}, pressed);
		states.addState(new int[]{}, normal);
		view.setBackgroundDrawable(states);
	}
}
