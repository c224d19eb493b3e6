package sg.normetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import sg.normetec.data.DealsOutletData;

/**
 * Helpers and state shared by the screens: the one progress dialog of the app, the network check,
 * the display forms of the server's dates and times, and lists handed between screens.
 *
 * The server sends dates as yyyy-MM-dd, times as HH:mm:ss and timestamps as yyyy-MM-dd HH:mm:ss.
 */
public class Common {

	private static final String SERVER_DATE = "yyyy-MM-dd";
	private static final String SERVER_TIME = "HH:mm:ss";
	private static final String SERVER_TIMESTAMP = "yyyy-MM-dd HH:mm:ss";
	private static final String DISPLAY_DATE = "dd MMM yyyy";
	private static final String DISPLAY_TIME = "h:mm a";

	/** The progress dialog shown by displayProgressDialog; screens close it when a reply arrives. */
	public static ProgressDialog progressDialog;

	/** The push registration id, sent as device_token. */
	public static String REG_ID = "";

	/** Thread id and inbox tab of a push message to open on resume; "" when there is none. */
	public static String notificationThreadId = "";
	public static String notificationCurrentTab = "";

	public static ArrayList<String> black_list_words = new ArrayList<String>();
	public static ArrayList<String> friends_user_ids = new ArrayList<String>();
	public static ArrayList<String> badge_done = new ArrayList<String>();
	public static ArrayList<String> album_ids = new ArrayList<String>();

	/** Voucher id to the device time of its redemption, as H:m:s. */
	public static HashMap<String, String> hashMap = new HashMap<String, String>();

	/** The outlets of the treat or deal whose map is opened. */
	public static List<DealsOutletData> temp_outletDetails = new ArrayList<DealsOutletData>();

	private Context context;
	public ProgressDialog progressDialog_;

	public Common(Context context) {
		this.context = context;
	}

	/**
	 * Shows this screen's own progress dialog, progressDialog_.
	 */
	public void showDialog(boolean cancelable) {
		progressDialog_ = new ProgressDialog(context);
		progressDialog_.setMessage("Loading...");
		progressDialog_.setCancelable(cancelable);
		progressDialog_.show();
	}

	/**
	 * Shows the shared progress dialog over activity, closing the one shown before.
	 */
	public static void displayProgressDialog(Activity activity, boolean cancelable) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(cancelable);
		if (!activity.isFinishing()) {
			progressDialog.show();
		}
	}

	/**
	 * True when a network connection is available.
	 */
	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Tells the user that the content is on the website (the server answered "moved").
	 */
	public static void redirectToWebsiteMessage(Activity activity, Context context, String message, String title) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * For a directions page's shouldOverrideUrlLoading: a bundled asset page loads in the WebView,
	 * any other link is handed to another app. True, as the WebView itself never loads the link.
	 */
	public static boolean loadAssetOrOpenOutside(Context context, WebView view, String url) {
		if (url.startsWith("file:///android_asset/")) {
			view.loadUrl(url);
		} else {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
			}
		}
		return true;
	}

	/** A server date (yyyy-MM-dd, a timestamp also does) as "05 Mar 2014". */
	public static String externalFeedFormatDate(String date) {
		return convert(date, SERVER_DATE, DISPLAY_DATE);
	}

	/** A server time (HH:mm:ss or HH:mm) as "9:05 AM". */
	public static String formatTime(String time) {
		return convert(time, "HH:mm", DISPLAY_TIME);
	}

	/** The time part of a server timestamp, as HH:mm:ss. */
	public static String getTime(String timestamp) {
		return convert(timestamp, SERVER_TIMESTAMP, SERVER_TIME);
	}

	/** The date part of a server timestamp, as yyyy-MM-dd. */
	public static String getDate(String timestamp) {
		return convert(timestamp, SERVER_DATE, SERVER_DATE);
	}

	/** The date of a server timestamp for the redeemed-voucher footer, as "05 Mar 2014". */
	public static String walletFooterDateConverter(String timestamp) {
		return convert(timestamp, SERVER_DATE, DISPLAY_DATE);
	}

	/** The date of a server timestamp (an action or an award) as "05 Mar 2014". */
	public static String formatDate(String timestamp) {
		return convert(timestamp, SERVER_DATE, DISPLAY_DATE);
	}

	/** A yyyy-MM-dd date as "05 Mar 2014". */
	public static String formatDateYYYYMMDD(String date) {
		return convert(date, SERVER_DATE, DISPLAY_DATE);
	}

	/**
	 * Reads value from its start in the pattern from (text after the match is ignored) and writes
	 * it in the pattern to. A value that does not match is returned as it is; null gives "".
	 */
	private static String convert(String value, String from, String to) {
		if (value == null) {
			return "";
		}
		SimpleDateFormat in = new SimpleDateFormat(from, Locale.US);
		in.setLenient(false);
		Date date = in.parse(value.trim(), new ParsePosition(0));
		if (date == null) {
			return value;
		}
		return new SimpleDateFormat(to, Locale.US).format(date);
	}
}
