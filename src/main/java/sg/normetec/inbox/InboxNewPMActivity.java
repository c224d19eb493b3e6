/*
 * Lets the user write a private message to one or more friends typed into an autocomplete field,
 * with names split by the field's separator. On creation the screen loads the friend list, whose
 * names fill the autocomplete suggestions. Send maps the typed names back to user ids, rejects
 * empty input or blacklisted words, and then asks the server to start a new thread. If that
 * request returns a false status, the existing thread for the same recipients is looked up and the
 * message is sent to it as a reply. Every reply arrives in onCompleted, which dispatches on the
 * action, dismisses the shared progress dialog and re-enables the send button and recipient field
 * where needed.
 */
package sg.normetec.inbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.normetec.ClickListener;
import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.Friend;
import sg.normetec.data.FriendsResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.InboxThreadInfo;
import sg.normetec.profile.FriendsAdapter;
import sg.normetec.util.CustomAutoCompleteTextView;

public class InboxNewPMActivity extends Fragment implements
		ServiceListener, ClickListener {

	/**
	 * Each request type keeps its own Service, so onDestroyView can stop whichever one was
	 * started.
	 */
	private Service _serviceGetFriends;
	private Service _serviceStartThread;
	private Service _serviceSendReplyMessage;
	private Service infor;

	private MainApplication _mainApp = null;
	private String[] _arrayFriends = null;
	private FriendsAdapter _adapterFriends;
	private List<Friend> _listFriends;
	private View rootView;
	private CustomAutoCompleteTextView recipients;
	private int _my_user_id;
	/**
	 * Starts as ";" and is replaced with the autocomplete field's own separator once the friend
	 * list has loaded. getFriendIdsFromText splits the recipient text with it.
	 */
	private String _seperator = ";";
	/**
	 * Joins user ids in the string sent to the server, as in "7,9".
	 */
	private final String ID_SEPERATOR = ",";
	private String authToken = null;
	private SharedPreferences preferences = null;
	/**
	 * Fallback recipient id, used when no typed name matches a loaded friend, such as before the
	 * friend list arrives.
	 */
	private String friend_user_id;

	/**
	 * Put into the recipient field when the view is created.
	 */
	String friendName;

	public InboxNewPMActivity() {
	}

	public InboxNewPMActivity(String friendName) {
		this.friendName = friendName;

	}

	public InboxNewPMActivity(String friendName, String user_id) {
		this.friendName = friendName;
		this.friend_user_id = user_id;
	}

	/**
	 * Runs when the fragment is shown or hidden. Only on showing does it set the current location
	 * and the header text again.
	 */
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) return;
		SlidingMain.currentFragment = FragmentLocation.InboxNewPM;
		SlidingMain.main.text_header.setText("Inbox");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		SlidingMain.currentFragment = FragmentLocation.InboxNewPM;
		SlidingMain.main.text_header.setText("Inbox");

		_mainApp = MainApplication.getInstance();

		rootView = inflater.inflate(R.layout.inbox_pm_new_message_layout,
				container, false);

		// Keeps the soft keyboard hidden when the screen opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		preferences = getActivity().getSharedPreferences("normetec_prefs",
				Context.MODE_PRIVATE);
		authToken = preferences.getString("normetec_auth_token", "");
		// The user id is stored in preferences as a string and parsed into an int here.
		_my_user_id = Integer.parseInt(preferences.getString(
				"normetec_profile_user_id", ""));

		// Only the request is issued here. Its reply later installs the name adapter and the
		// field's separator.
		getFriends(authToken);

		recipients = (CustomAutoCompleteTextView) rootView
				.findViewById(R.id.inbox_pm_new_message_to_autext);
		// The field has no suggestions until the friends reply arrives. A prefilled name can still
		// resolve to an id through friend_user_id when that id was given.
		recipients.setAdapter(null);
		recipients.setText(friendName);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	/**
	 * Sends a screen view named "Send PM" to Google Analytics. In this class it is called only
	 * after a message was sent successfully.
	 */
	public void trackFragment()
	{
		Tracker easyTracker = EasyTracker.getInstance(getActivity());

		easyTracker.set("&cd", "Send PM");

		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		// A null response means the request itself failed. The controls are re-enabled so the user
		// can try again.
		if (result == null) {
			Common.progressDialog.dismiss();
			activateGUI();
			_mainApp
					.showError(
							getActivity(),
							getActivity(),
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							null);
		} else {
			// Each if below tests the action on its own. A response has one action, so at most one
			// branch runs.
			if (result.getAction() == ServiceAction.ActionGetFriends) {
				final FriendsResult friendResult = (FriendsResult) result
						.getData();
				Common.progressDialog.dismiss();

				if (friendResult == null) {
					// No data: the controls are re-enabled and an error is shown.
					activateGUI();
					_mainApp.showError(getActivity(), getActivity(),
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							null);
					return;
				}
				// A false status shows the server's own message under an "Error" title.
				if (!friendResult._status) {

					activateGUI();
					_mainApp.showError(getActivity(),
							getActivity(), friendResult._message,
							"Error");
					return;
				}

				// runOnUiThread runs the block at once when already on the UI thread, and
				// otherwise queues it there. The block swaps the field's adapter and reads its
				// separator.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// getFriendIdsFromText matches typed names against this list, so until
						// this runs only the fallback id can be found.
						_listFriends = friendResult._list;
						_adapterFriends = new FriendsAdapter(
								getActivity(), getActivity(),
								friendResult._list);
						extractNames();

						CustomAutoCompleteTextView autoCompleteTextView = (CustomAutoCompleteTextView) rootView
								.findViewById(R.id.inbox_pm_new_message_to_autext);
						ArrayAdapter<String> adapterFriendNames = new ArrayAdapter<String>(
								getActivity(),
								R.layout.auto_complete_list_row, _arrayFriends);
						_seperator = recipients.getSeperator();
						recipients.setAdapter(adapterFriendNames);
						activateGUI();
					}
				});

			}

			// On a true status the inbox is flagged for refresh, the message box is cleared and a
			// dialog is shown whose OK button closes this screen.
			if (result.getAction() == ServiceAction.ActionStartThread) {
				GeneralResult startThreadResult = (GeneralResult) result
						.getData();
				if (startThreadResult == null) {
					Common.progressDialog.dismiss();
					activateGUI();

					_mainApp
							.showError(
									getActivity(),
									getActivity(),
									"Failed to load data. Please make sure that the connection is OK, then try again.",
									null);

					return;
				}

				if (startThreadResult._status) {
					
					trackFragment();
					
					// Sets the static refresh flag on SwipeyInboxMainActivity before this screen
					// closes.
					SwipeyInboxMainActivity.refresh = true;
					Common.progressDialog.dismiss();
					showMessage(getActivity(), "Message was sent successfully.",
							null);
					((EditText) rootView
							.findViewById(R.id.inbox_pm_new_message_content_edittext))
							.setText("");
					activateGUI();
				} else {
					// thread could not be started; look up the existing one and reply to it
					getThreadInfo(authToken,
							getFriendIdsFromText(recipients.getText()
									.toString()));
				}
			}

			// Second step of the fallback: the thread id for the same recipients is used to post
			// the message as a reply. getThreadInfo opens no progress dialog of its own, so the
			// one from startThread is still showing, and each failure path here dismisses it.
			if (result.getAction() == ServiceAction.ActionGetThreadInfo) {
				InboxThreadInfo threadInfoResult = (InboxThreadInfo) result
						.getData();

				if (threadInfoResult == null) {
					Common.progressDialog.dismiss();
					activateGUI();

					_mainApp
							.showError(
									getActivity(),
									getActivity(),
									"Failed to load data. Please make sure that the connection is OK, then try again.",
									null);

					return;
				}

				if (threadInfoResult._status) {

					String messageText = ((EditText) rootView
							.findViewById(R.id.inbox_pm_new_message_content_edittext))
							.getText().toString();
					// The message box is read again at this point rather than carried over from
					// the Send press, so its current text is what gets sent. Empty text or the
					// literal "null" stops the send.
					if (messageText.equals("") || messageText.equals("null")) {
						Common.progressDialog.dismiss();
						activateGUI();
						_mainApp.showError(getActivity(),
								getActivity(),
								"Write your message first.", null);
					} else {
						// sendReplyMessage opens the progress dialog again before its request.
						sendReplyMessage(authToken, threadInfoResult._threadId,
								((EditText) rootView
										.findViewById(R.id.inbox_pm_new_message_content_edittext))
										.getText().toString());
					}
				} else {

					Common.progressDialog.dismiss();
					_mainApp.showError(getActivity(),
							getActivity(), threadInfoResult._message,
							"Error");
					activateGUI();
				}
			}

			if (result.getAction() == ServiceAction.ActionSendReplyMessage) {
				GeneralResult sendReplyResult = (GeneralResult) result
						.getData();

				if (sendReplyResult == null) {
					Common.progressDialog.dismiss();
					activateGUI();

					_mainApp
							.showError(
									getActivity(),
									getActivity(),
									"Failed to load data. Please make sure that the connection is OK, then try again.",
									null);

					return;
				}

				// Mirrors the new-thread success path; the success dialog's OK button closes the
				// screen.
				if (sendReplyResult._status) {
					
					trackFragment();
					
					SwipeyInboxMainActivity.refresh = true;
					Common.progressDialog.dismiss();
					showMessage(getActivity(),"Message was sent successfully.", null);
					((EditText) rootView
							.findViewById(R.id.inbox_pm_new_message_content_edittext))
							.setText("");
				} else {
					Common.progressDialog.dismiss();
					_mainApp.showError(getActivity(),
							getActivity(),
							sendReplyResult._message, "Error");
					activateGUI();
				}
			}
		}

	}

	/**
	 * Disables only the send button and the recipient field; the message box stays editable.
	 */
	private void deactivateGUI() {
		((Button) rootView
				.findViewById(R.id.inbox_pm_new_message_layout_send_button))
				.setEnabled(false);
		((CustomAutoCompleteTextView) rootView
				.findViewById(R.id.inbox_pm_new_message_to_autext))
				.setEnabled(false);
	}

	private void activateGUI() {
		((Button) rootView
				.findViewById(R.id.inbox_pm_new_message_layout_send_button))
				.setEnabled(true);
		((CustomAutoCompleteTextView) rootView
				.findViewById(R.id.inbox_pm_new_message_to_autext))
				.setEnabled(true);
	}

	/**
	 * Both parts are trimmed and then the whole result is trimmed again, so an empty last name
	 * gives "Ann" rather than "Ann ".
	 */
	private String makeName(String _first_name, String _last_name) {
		return (_first_name.trim() + " " + _last_name.trim()).trim();
	}

	/**
	 * Builds the suggestion array in the same order as _listFriends. A null list gives a null
	 * array.
	 */
	private void extractNames() {
		if (_listFriends == null) {
			_arrayFriends = null;
		} else {
			int size = _listFriends.size();
			_arrayFriends = new String[size];
			for (int i = 0; i < size; i++) {
				_arrayFriends[i] = makeName(_listFriends.get(i)._first_name,
						_listFriends.get(i)._last_name);
			}
		}
	}

	/**
	 * With no _listFriends loaded, only the friend_user_id fallback applies. split treats
	 * _seperator as a regex. Ids follow friend-list order and each friend is added at most once,
	 * so "Bo Tan; Ann Lee" with Ann=7 and Bo=9 gives "7,9". Friends sharing a display name are all
	 * added.
	 */
	private String getFriendIdsFromText(String to) {
		String strFriendIds = "";
		String[] arrName = to.split(_seperator);

		for (int i = 0; _listFriends != null && i < _listFriends.size(); i++) {
			String name = makeName(_listFriends.get(i)._first_name,
					_listFriends.get(i)._last_name);
			for (int j = 0; j < arrName.length; j++) {
				// Each part is trimmed in place, so spaces around the separator do not block a
				// match. Matching is exact and case-sensitive.
				arrName[j] = arrName[j].trim();
				if (arrName[j].equals(name)) {
					strFriendIds = strFriendIds + _listFriends.get(i)._user_id
							+ ID_SEPERATOR;
					break;
				}
			}
		}
		
		// drop the trailing separator; with no match fall back to the given user id
		try {
			// An empty id string makes the end index -1, which throws, so control reaches the
			// fallback. If friend_user_id is also null the result stays empty and Send reports an
			// empty recipient.
			strFriendIds = strFriendIds.substring(0, strFriendIds.length() - 1);
		} catch (Exception e) {
			if (friend_user_id != null) strFriendIds = friend_user_id.trim();

		}
		return strFriendIds;
	}

	/**
	 * Opens the progress dialog that the friends reply dismisses.
	 */
	private void getFriends(String fauth_token) {
		Common.displayProgressDialog(getActivity(), true);

		_serviceGetFriends = new Service(this);
		_serviceGetFriends.getFriends(fauth_token);
	}

	private void startThread(String fauth_token, String ids, String msg) {
		Common.displayProgressDialog(getActivity(), true);

		_serviceStartThread = new Service(this);
		_serviceStartThread.startThread(fauth_token, ids, msg);
	}

	/**
	 * No progress dialog is opened here, because the one opened by startThread is still showing.
	 */
	private void getThreadInfo(String auth_token, String user_ids) {
		infor = new Service(this);
		infor.getthreadInfo(auth_token, user_ids);
	}

	private void sendReplyMessage(String fauth_token, String thread_id, String msg) {
		Common.displayProgressDialog(getActivity(), true);

		_serviceSendReplyMessage = new Service(this);
		_serviceSendReplyMessage.sendReplyMessage(fauth_token, thread_id,
				msg);
	}
	/**
	 * setCancelable(false) means back or an outside touch does not close the dialog. Its OK button
	 * calls finishFragment, so after a successful send the screen closes.
	 */
	public void showMessage(Context context,String message, String title)
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder
			.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int which)
				{
					SlidingMain.main.finishFragment();
				}
			});
		
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	@Override
	public void onClicked(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.inbox_pm_new_message_layout_send_button: {
			// Recipient ids are resolved first. An empty result stops here with a toast before the
			// message text is checked.
			String strIds = getFriendIdsFromText(recipients.getText()
					.toString());
			EditText et = (EditText) rootView
					.findViewById(R.id.inbox_pm_new_message_content_edittext);
			String content = et.getText().toString();

			if (strIds.length() == 0) {
				Toast.makeText(getActivity(),
						"Recipient is empty.", Toast.LENGTH_SHORT)
						.show();
				activateGUI();
				return;
			} else {
				if (content.equals("")) {
					Toast.makeText(
									getActivity(),
									"Write your message first.",
									Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The message is split on runs of whitespace and lowercased, and a copy of the
				// blacklist keeps only entries equal to one of those words. For "Buy CHEAP pills"
				// the words become "buy", "cheap" and "pills", so a blacklist holding "cheap"
				// matches. "cheap!" would not match, since punctuation stays attached to the word.
				ArrayList<String> strBlackList = new ArrayList<String>();
				
				for (int x = 0; x < Common.black_list_words.size(); x++)
					strBlackList.add(Common.black_list_words.get(x));

				String[] comment_strs = content.split("\\s+");
				List<String> wordList = Arrays.asList(comment_strs);

				ArrayList<String> wordsLowerCase = new ArrayList<String>();
				for (int i = 0; i < wordList.size(); i++) {
					wordsLowerCase.add(wordList.get(i).toLowerCase());
				}

				List<String> common = new ArrayList<String>(strBlackList);
				common.retainAll(wordsLowerCase);

				if (common.size() != 0) {
					_mainApp
							.showError(
									getActivity(),
									getActivity(),
									"Message contains black listed words.",
									"Error");
				} else {
					// The controls are disabled after the request is issued and stay so until a
					// reply re-enables them.
					startThread(authToken, strIds, content);
					deactivateGUI();
				}
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops each request that was started. A field still null means that request never ran.
		if (_serviceGetFriends != null) {
			_serviceGetFriends.stop();
		}
		if (_serviceSendReplyMessage != null) {
			_serviceSendReplyMessage.stop();
		}
		if (_serviceStartThread != null) {
			_serviceStartThread.stop();
		}
		if (infor != null) {
			infor.stop();
		}
	}

}
