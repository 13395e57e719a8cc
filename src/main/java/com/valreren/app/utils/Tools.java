/*
 * Static helpers used across the app's screens: tinting images and views with MULTIPLY color
 * filters, showing and hiding the soft keyboard, turning HTML into clickable text, string helpers
 * for search and display, and debug toasts and logs. Shared app state is read through
 * ValrerenContext.getInstance(), such as the debug flag, the category repository and the user, API
 * and database managers. populateFromHTML builds on linkifyHtml, and sessionExpired clears stored
 * session data before handing its confirmation to UITools.alertUser.
 */
package com.valreren.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.AppUtils;

import com.valreren.app.R;
import com.valreren.app.activity.SplashAppActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.Category;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.utils.algorithm.Md5;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import net.sf.junidecode.Junidecode;

public class Tools {
	
	/**
	 * Mutates the drawable first so the MULTIPLY filter lands on this view's own copy rather than
	 * on every user of the same drawable state; views without an image are left alone.
	 */
	public static void applyColor(ImageView view, int color){
		if(view!=null && view.getDrawable()!=null){
			Drawable drawable = view.getDrawable().mutate();
			drawable.setColorFilter(color,android.graphics.PorterDuff.Mode.MULTIPLY);
			view.setImageDrawable(drawable);
		}
	}
	
	public static void closekeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		  // Only hides the keyboard when the focused view is an EditText; with no focus or another
		  // kind of view nothing happens.
		  if (view instanceof EditText) {
		      Tools.closekeyboard(activity.getApplicationContext(),(EditText)view);
		  }
	}
	
	/**
	 * Null HTML is ignored and leaves the view's current text unchanged.
	 */
	public static void populateFromHTML(TextView view, String html){
		if(html!=null)
			populateFromHTML(view, html, null);
	}
	
	public static void populateFromHTML(TextView view, String html, String startText){
		// Renders the HTML through linkifyHtml with startText prepended, colors links with
		// ColorFaker.link_color(), and sets LinkMovementMethod so taps on links are handled.
		CharSequence sequence = Tools.linkifyHtml(html, Linkify.ALL, startText);
		view.setText(sequence);
		view.setLinkTextColor(Color.parseColor(ColorFaker.link_color()));
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public static void closekeyboard(Context context,EditText edittext){
		if(context!= null){
			// Clears focus first, then hides the keyboard through the field's window token; a null
			// context skips both steps.
			edittext.clearFocus();
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);		
		}
	}
	
	public static void applyColor(Drawable drawable, int color){
		// Same MULTIPLY tint as applyColor(ImageView, int), but applied to the drawable as given,
		// without mutating it first.
		drawable.setColorFilter(color,android.graphics.PorterDuff.Mode.MULTIPLY);

	}
	
	public static void applyColorCategory(View view, Categorizable categorizable){
		// Picks the background color in order: the item's own color, then the color of its
		// category looked up by id in the category repository, then 0 (transparent). Empty strings
		// count as missing at every step, and a non-empty color goes through Color.parseColor,
		// which throws on a malformed string.
		String color = categorizable.getColor();		
		if(color==null || color.equals("")){
			String categoryId = categorizable.getCategory();
			if(categoryId != null && !categoryId.equals("")){
				Category category = (Category) ValrerenContext.getInstance().getDatabaseManager().getCategoryRepository().findOneById(categoryId);
				if(category != null && category.color != null && !category.color.equals(""))
					color = category.color;
				else
					color = null;
			}
			else
				color = null;
		}
			
		if(color!=null)
			view.setBackgroundColor(Color.parseColor(color));
		else			
			view.setBackgroundColor(0);
	}
	
	public static String convertStreamToString(InputStream is) {
		// The \\A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token; an empty stream has no token and yields "".
		Scanner scanner = new Scanner(is).useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}
	
	public static String createSearchField(String... fields){
		// Joins the transliterated fields with no separator and skips nulls, e.g. ("Café", null,
		// "Ñu") gives "CafeNu".
		String toReturn = "";
		for(String field: fields)
			if(field != null)
				toReturn = toReturn + Junidecode.unidecode(field);
		return toReturn;
	}
	
	public static void debugErrorMessage(Context context, String message){
		// In debug mode shows a long toast prefixed with "[debug]" and logs the message as an
		// error; outside debug mode it does nothing.
		if(ValrerenContext.getInstance().isDebugMode()){
			Toast toast = Toast.makeText(context,"[debug] "+ message, Toast.LENGTH_LONG);
	        toast.show();
			Tools.logErrorMessage(message);
		}
	}
	
	public static void debugMessage(Context context, String message){
		// Short-toast counterpart of debugErrorMessage, gated by the same debug flag.
		if(ValrerenContext.getInstance().isDebugMode()){
			Toast toast = Toast.makeText(context, "[debug] "+ message, Toast.LENGTH_SHORT);
	        toast.show();
			Tools.logMessage(message);
		}
	}
	
	@Deprecated
	public static int dpToPx(Context context, int dp) {
		// Pass-through to AppUtils.dpToPx; UITools still converts all its sizes through this
		// method.
		return AppUtils.dpToPx(context, dp);
	}
	
	public static boolean existConnection(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// True whenever the system reports an active network; no further check on that network is
		// made.
		return activeNetwork != null;
	}

	/** Return drawable resource id of the social widget icon for the given type, or the default icon. */
	public static int getIconResourceByType(Context context, String socialNetworkType) {
		// getIdentifier returns 0 when no drawable has the built name, e.g. type "mail" looks up
		// widgets_social_mail, and a missing one falls back to widgets_social_default.
		int resId = context.getResources().getIdentifier("widgets_social_" + socialNetworkType, "drawable", context.getPackageName());

		if (resId == 0) {
			resId = R.drawable.widgets_social_default;
		}

		return resId;
	}

	public static String getMimeType(String url) {
        String type = null;
        // The extension is taken from the end of the URL path, e.g. "files/a.png" gives "png" and
        // then "image/png"; an extension with no known mapping leaves the result null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

	/** Calculate the number of words in a string */
	public static int getNumWords(String str){
		String trim = str.trim();
		// Needed because splitting an empty string returns one empty element, which would count as
		// one word. Example: "  two  words " trims to "two  words" and splits into 2.
		if(trim.isEmpty())
			return 0;
		return trim.split("\\s+").length; // separate string around spaces
	}
	 
	/** Creates an image cropped in circle for image passed in */
	public static Bitmap getRoundedBitmap(Bitmap scaleBitmapImage, Integer strokeColor) {
		// Keeps the source size; the oval is inscribed in the full bounds, so only square input
		// comes out as a true circle.
		int targetWidth = scaleBitmapImage.getWidth();
		int targetHeight = scaleBitmapImage.getHeight();
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
				targetHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(targetBitmap);
		Paint paint = new Paint();
		Rect srcRect = new Rect(0, 0, targetWidth, targetHeight);
		RectF rectF = new RectF(srcRect);

		paint.setAntiAlias(true);

		// Clears to transparent, then paints a filled oval whose color does not matter: it only
		// serves as the mask.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.RED);
		canvas.drawOval(rectF, paint);

		// SRC_IN keeps the source bitmap's pixels only where the oval was drawn, leaving the
		// corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaleBitmapImage, srcRect, srcRect, paint);

		// The optional outline is 5 pixels wide and also uses SRC_IN, so only the part of the
		// stroke that falls on the already drawn oval shows; the half outside it lands on
		// transparent pixels and is dropped.
		if(strokeColor != null){
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(strokeColor);
			p.setStyle(Paint.Style.STROKE);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			p.setStrokeWidth(5);
			rectF = new RectF(new Rect(0,0, targetWidth, targetHeight));
			canvas.drawOval(rectF, p);
		}
		// The input bitmap is recycled here, so callers must not use it after this call.
		scaleBitmapImage.recycle();
		return targetBitmap;
	}
	
	private static boolean isRooted(Context context) {
	    // available ways of detecting a root
	    // 1) check paths
	    for (String path : rootPaths) {
	        if (new File(path).exists()) return true;
	    }

	    // 2) check for tags
	    String buildTags = Build.TAGS;
	    if (buildTags != null && buildTags.contains("test-keys")) return true;

	    // 3) check native library dirs of installed packages for libstub.so
	    List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
	    for (int i = 0; i < installedPackages.size(); i++) {
	        PackageInfo packageInfo = installedPackages.get(i);
	        String nativeLibraryDir = packageInfo.applicationInfo.nativeLibraryDir;
			File binary = new File(nativeLibraryDir + "/libstub.so");
			if (binary.exists()) return true;
	    }
	    return false;
	}

	private static String[] rootPaths = {
	        "/system/bin/su",
	        "/system/xbin/su",
	        "/system/app/Superuser.apk",
	        "/data/local/su"
	};

	public static Spannable linkifyHtml(String html, int linkifyMask, String startText) {
		SpannableStringBuilder text = (SpannableStringBuilder) Html.fromHtml(html);
		// Original URL spans are captured before Linkify runs, because Linkify.addLinks with a
		// mask removes existing URLSpans from the buffer; they are put back below.
		URLSpan[] currentSpans = text.getSpans(0, text.length(), URLSpan.class);
		if(startText != null) {
			// Appending the Spanned text to a new builder carries its spans along at shifted
			// offsets, so positions read later from text already account for the prefix.
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(startText).append(text);
			text = ssb;
		}
		// Check for and remove last \n
		if (text.length() > 0 && text.charAt(text.length()-1) == '\n') {
			text.replace(text.length()-1, text.length(), "");
		}

		SpannableString buffer = new SpannableString(text);
		Linkify.addLinks(buffer, linkifyMask);

		// Reattaches each original link at its position in text, restoring the HTML anchors
		// alongside the links Linkify found.
		for (URLSpan span : currentSpans) {
			int end = text.getSpanEnd(span);
			int start = text.getSpanStart(span);
			buffer.setSpan(span, start, end, 0);
		}

		return buffer;
	}
	
	public static void logErrorMessage(String message){
		// Logged only in debug mode, under the tag VALREREN_LOG_MESSAGE; null messages are
		// dropped.
		if( ValrerenContext.getInstance().isDebugMode() && message != null)
			Log.e("VALREREN_LOG_MESSAGE", message);
	}
	
	public static void logExceptionMessage(Exception e){
		// The stack trace is printed in every mode; the two error lines appear only in debug mode,
		// and a null exception message is dropped by logErrorMessage.
		e.printStackTrace();
		logErrorMessage("-------------- EXCEPTION ----------------");
		logErrorMessage(e.getMessage());
	}
	
	public static void logMessage(String message){
	}

	public static final String md5(final String s) {
		return Md5.md5(s);
	}
	
	public static void openKeyboard(Context context,EditText edittext){
		if(context!= null){
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Requests the keyboard for edittext with SHOW_IMPLICIT; a null context skips the
			// request.
			imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	public static void removeColor(ImageView view){
		// Clears whatever filter is set on the view's current drawable, such as the one from
		// applyColor.
		view.getDrawable().clearColorFilter();	
	}
	
	public static void sessionExpired(ValrerenContext ctx, final Context context){
		UserManager um = ctx.getUserManager();
		// Does nothing unless the stored user is logged in. Otherwise wipes the session: the user,
		// the API token, message threads, app events and the current event in multi-event mode,
		// and messages, then shows the expiry dialog.
		if( um.getUser().getLogged()){
			um.deleteUser();
			ctx.getApiManager().deleteToken();
			ctx.getDatabaseManager().getMessageThreadRepository().deleteAll();
			if(ctx.isMultiEvent()){
				ctx.getDatabaseManager().getAppEventRepository().deleteAll();
				ctx.setCurrentAppEvent(null);
			}

			ctx.getDatabaseManager().getMessageRepository().deleteAll();
			// With useDialog true and a null actionKO, alertUser adds no cancel button to its
			// non-cancelable dialog, so OK is the only way out.
			UITools.alertUser(
				context, 
				context.getString(R.string.session_expired_error), 
				true,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(context, SplashAppActivity.class);
						// NEW_TASK lets the splash screen be started from a non-activity context,
						// and with CLEAR_TASK the existing task is wiped so the back stack cannot
						// return to screens of the ended session.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						i.putExtra("EXIT", true);
						context.startActivity(i);
					}
				},
				null,
				context.getString(R.string.ok)
			);
		}
	}	
	
	public static void systemMessage(Context context, String message){
		// Unlike debugMessage, shown in every mode.
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}
	
	
	
	public static String wordFirstCap(String str) {
	    // Splits on single spaces, so runs of spaces produce empty tokens that are skipped; only
	    // the first letter of each word changes. Example: "  hello  world" trims to "hello
	    // world", splits into "hello", "", "world" and gives "Hello World".
	    String[] words = str.trim().split(" ");
	    StringBuilder ret = new StringBuilder();
	    for(int i = 0; i < words.length; i++) {
	    	if(words[i].trim().length()>0){
	    		ret.append(Character.toUpperCase(words[i].trim().charAt(0)));
	    		ret.append(words[i].trim().substring(1));
	    		if(i < words.length - 1) {
	    			ret.append(' ');
	    		}
	    	}
	    }
	    return ret.toString();
	}
}
