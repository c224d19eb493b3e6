/*
 * Shows one private-message thread as a list, lets the user reply and delete messages by long
 * press, and refreshes the side-menu profile and level. onResume reads the auth token and the
 * user's own id, picture and name from shared preferences, picks the thread, and starts three
 * requests. Every result comes back through onCompleted, which branches on the response action. A
 * sent reply or a deleted message triggers a fresh fetch of the thread, and the send button stays
 * disabled from submission until the reply result arrives. Profile results are written back to the
 * same preferences that the next onResume reads.
 */
package sg.normetec.inbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.configs.Configs;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.InboxMessage;
import sg.normetec.data.InboxMessagesResult;
import sg.normetec.data.LevelResult;
import sg.normetec.data.UserProfile;
import sg.normetec.imageloader.ImageDownloader;

public class InboxShowPMContentActivity extends Fragment implements ServiceListener {

	private MainApplication _mainApp = null;
	private ListView _ListView_Messages = null;
	private MessagesAdapter _MessagesAdapter = null;
	private ArrayList<InboxMessage> _List_Messages = null;
	private int _thread_id;
	private boolean _isSelectForDelete = false;
	private View v;
	private Service _serviceGetMessages, _serviceSendReplyMessage, _serviceDeleteMessages;
	private String authToken = null;
	SharedPreferences preferences = null;
	/**
	 * Reference size of 480 by 800 pixels; width and height become the device's ratio to it, set
	 * in onCreateView and used to scale the level-up dialog.
	 */
	private double screenWidth = 480, screenHeight=800,width=0,height=0;
	Service _serviceGetLevels,_serviceGetProfile;
	SlidingMain activity1;
	Vibrator vibrator;
	private int _my_user_id;
	private String _my_picture, _my_display_name;

	public InboxShowPMContentActivity() {
		super();
	}

	public InboxShowPMContentActivity(int thread_id, String display_name) {
		super();
		// Only the thread id is kept; onResume may still replace it with a thread id left by a
		// notification.
		_thread_id = thread_id;
		SwipeyInboxMainActivity.refresh = true;//makes sure its fetch!
	}
	
	/**
	 * When shown again, it resets the current fragment marker and the header text.
	 */
	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) return;
        SlidingMain.currentFragment = FragmentLocation.InboxShowPMContent;
		SlidingMain.main.text_header.setText("Inbox");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		SlidingMain.currentFragment = FragmentLocation.InboxShowPMContent;
		SlidingMain.main.text_header.setText("Inbox");

		DisplayMetrics displaymetrics = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    
	    // Example: a 720 by 1280 display gives width 1.5 and height 1.6.
	    height =  (double)displaymetrics.heightPixels/(double)screenHeight;
	    width = (double)displaymetrics.widthPixels/(double)screenWidth;
		
		activity1 = SlidingMain.main;
		
		v = inflater.inflate(R.layout.new_inbox_show_pm, container, false);

		_ListView_Messages = (ListView) v
				.findViewById(R.id.new_inbox_pm_content_layout_messages_list);
		_List_Messages = new ArrayList<InboxMessage>();
		
		vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
		// Asks the window to keep the soft keyboard hidden when it gains focus, so the reply box
		// does not open it on entry.
		getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		
		_mainApp = MainApplication.getInstance();

		return v;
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
	 * Reports a screen view named Send PM to Google Analytics; it is only called after a reply is
	 * accepted, so it counts sent messages rather than visits.
	 */
	public void trackFragment(){
		
		Tracker easyTracker = EasyTracker.getInstance(getActivity());

		easyTracker.set("&cd", "Send PM");
		
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onResume() {

		super.onResume();
		
		preferences = getActivity().getSharedPreferences("normetec_prefs",Activity.MODE_PRIVATE);
		authToken = preferences.getString("normetec_auth_token", "");
		// The stored user id must be numeric text: a missing or empty value makes parseInt throw,
		// since the default here is an empty string. The id, picture and name are passed to each
		// adapter built below.
		_my_user_id = Integer.parseInt(preferences.getString("normetec_profile_user_id", ""));
		_my_picture = preferences.getString("normetec_profile_picture", "");
		_my_display_name = preferences.getString("normetec_profile_first_name", "") + " " + preferences.getString("normetec_profile_last_name", "");
		
		// A thread id left by a notification takes priority over the constructor's id, and it is
		// cleared so the next resume keeps the thread already chosen.
		if(Common.notificationThreadId.length()!=0)
		{
			_thread_id=Integer.parseInt(Common.notificationThreadId);
			Common.notificationThreadId="";
		}
		
		// Each resume refetches the thread and refreshes level and profile; only the message fetch
		// shows the progress dialog.
		getMessages(authToken, String.valueOf(_thread_id));
		
		getLevel(authToken);
		getProfile(authToken);

	}

	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.new_pm_send_message:
			replyMessage();
			break;
		}
	}

	/**
	 * Dispatches on result.getAction(). Profile and level results refresh the side menu, while
	 * thread, reply and delete results drive this screen. A null response means the request itself
	 * failed. A null data object for profile, level or thread issues the same request again with
	 * no limit, while for reply and delete it shows the connection error.
	 */
	public void onCompleted(Service service, ServiceResponse result) {

		// A null response gets the generic connection error, whatever the action was, and
		// sending is possible again.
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
			
			if (result.getAction() == ServiceAction.ActionGetProfile) {

				UserProfile profile = (UserProfile) result.getData();

				if (profile == null) {
					
					getProfile(authToken);
					
				} else {

					if (profile._status) {

						// Updates the side menu name and picture, then copies each profile field
						// into preferences, which onResume reads for user id, picture and name
						// next time.
						SlidingMain.menuFragment.profileName.setText(profile._first_name+ " "+ profile._last_name);
						ImageDownloader d=new ImageDownloader(getActivity());
						// The picture value is a path appended to the API base URL.
						d.download(Configs.API_URL+profile._picture, (ImageView) activity1.findViewById(R.id.new_side_menu_layout_user_image));
						
						preferences.edit().putString("normetec_profile_add_info", profile._additional_info).commit();
						preferences.edit().putString("normetec_profile_birthday", profile._birthday).commit();
						preferences.edit().putString("normetec_profile_display_name", profile._display_name).commit();
						preferences.edit().putString("normetec_profile_email", profile._email).commit();
						preferences.edit().putString("normetec_profile_first_name", profile._first_name).commit();
						preferences.edit().putString("normetec_profile_last_name", profile._last_name).commit();
						preferences.edit().putString("normetec_profile_gender", profile._gender).commit();
						preferences.edit().putString("normetec_profile_birthday", profile._birthday).commit();
						preferences.edit().putString("normetec_profile_nric", profile._nric).commit();
						preferences.edit().putString("normetec_profile_last_login", profile._last_login).commit();
						preferences.edit().putString("normetec_profile_mobile", profile._mobile).commit();
						preferences.edit().putString("normetec_profile_picture", profile._picture).commit();
						preferences.edit().putString("normetec_profile_shout_out", profile._shout_out).commit();
						preferences.edit().putString("normetec_profile_user_id", profile._user_id).commit();
					}
				}
			}else if (result.getAction() == ServiceAction.ActionGetLevel) {

				LevelResult levelResult = (LevelResult) result.getData();

				if (levelResult == null) {

					getLevel(authToken);

				} else {

					if(levelResult._status){

						String saved_level = preferences.getString("normetec_my_level", "");
						// With no saved level, the previous level equals the returned one, so no
						// level-up dialog appears on first run; with saved 3 and returned 4 the
						// dialog is shown.
						int prev_level = saved_level.length() == 0 ? Integer.valueOf(levelResult._data._level) : Integer.valueOf(saved_level);

						int returned_level = Integer.valueOf(levelResult._data._level);

						if(returned_level>prev_level){

							final Dialog dialog = new Dialog(getActivity());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.level_up_badge);
							Button close_btn = (Button) dialog.findViewById(R.id.level_up_badge_close_btn);

							close_btn.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {

									dialog.dismiss();
								}
							});

							// Scaled from a 440 by 460 base; with the 1.5 and 1.6 factors above it
							// becomes 660 by 736 pixels.
							dialog.getWindow().setLayout((int)(440*width),(int)(460*height));
							dialog.show();
						}

						// Saved after the comparison so the next level result is compared against
						// this one.
						preferences.edit().putString("normetec_my_level", levelResult._data._level).commit();

						TextView tv_lvl = (TextView)activity1.findViewById(R.id.new_side_menu_layout_level_text);
						tv_lvl.setText(levelResult._data._level);

						try{

							// Percent toward the next level, truncated: 150 of 200 points gives
							// 0.75, then 75, shown as 75%. Non-numeric values throw and are
							// ignored, leaving the side-menu bar as it was.
							int lvl = Integer.parseInt(levelResult._data._experience_points);
							int nxt_lvl = Integer.parseInt(levelResult._data._next_level_exp);
							double progress = (double)lvl/(double)nxt_lvl;
							progress = progress*100;

							TextView tv_progress = (TextView)activity1.findViewById(R.id.new_side_menu_layout_level_progress_text);
							tv_progress.setText(((int)progress)+"%");
							ProgressBar prog_bar = (ProgressBar)activity1.findViewById(R.id.new_side_menu_layout_level_progressbar);
							prog_bar.setProgress((int)progress);
						}catch(Exception e){

						}
					} else {

						// A result with false status is retried the same way as a null one.
						getLevel(authToken);
					}
				}
			}
			
			if (result.getAction() == ServiceAction.ActionGetInboxThreadMessages) {

				final InboxMessagesResult messagesReturned = (InboxMessagesResult) result.getData();

				if (messagesReturned == null) {

					getMessages(authToken, String.valueOf(_thread_id));
				} else {

					if (messagesReturned._status) {

						// The list rebuild, adapter swap and listener setup are posted to the UI
						// thread.
						getActivity().runOnUiThread(new Runnable() {

							public void run() {

								Common.progressDialog.dismiss();

								Common.notificationThreadId="";
								
								_List_Messages = new ArrayList<InboxMessage>();

								// Copies the returned list in reverse order, so server order c, b,
								// a is displayed as a, b, c.
								for (int i = messagesReturned._list.size() - 1; i > -1; i--) {

									_List_Messages.add(messagesReturned._list.get(i));

								}

								_MessagesAdapter = new MessagesAdapter(getActivity(),getActivity(),_List_Messages, _my_user_id, _my_picture, _my_display_name,  _isSelectForDelete);

								_ListView_Messages.setAdapter(_MessagesAdapter);
								
								
								// A long press vibrates for 100 ms, offers Delete Message, then
								// asks for confirmation; position is captured so Yes deletes the
								// message at that index in _List_Messages.
								_ListView_Messages.setOnItemLongClickListener(new OnItemLongClickListener() {

			                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			                        	
			                        	vibrator.vibrate(100);
			                        	
			                        	final CharSequence[] items = {"Delete Message"};

			                            // Creating and Building the Dialog
			                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			                            builder.setItems(items, new DialogInterface.OnClickListener() {

		                             		public void onClick(DialogInterface dialog, int item) {

		                             			AlertDialog.Builder builder;

			                                		builder = new AlertDialog.Builder(getActivity());
			                                		builder.setMessage("Are you sure you want to delete selected message?").setTitle("Warning!");

			                                		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	
			                                			public void onClick(DialogInterface dialog, int id) {

			                                				String _msg_id =  String.valueOf(_List_Messages.get(position).message_id);
			                                				deleteMessages(authToken, _msg_id);
			                                				
			                                				// Rebuilds the adapter from the unchanged list right
			                                				// away; the entry disappears only after the delete
			                                				// result triggers a refetch.
			                                				updateLayout();

			                                			}
			                                		});
		
		                                			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
		                                				public void onClick(DialogInterface dialog, int id) {
			
		                                				}
		                                			});
		
		                                			/* Displaying the AlertDialog. */
		                                			AlertDialog dialog1 = builder.create();
		                                			dialog1.show();
			                                	}
			                                });
			                                
			                                // Displaying the ListAlertDialog 
			                                AlertDialog alert = builder.create();
			                                alert.show();

			                        return true;
			                        }
			           });
							}
			});
					} else {

					Common.progressDialog.dismiss();
					
					_mainApp.showError(getActivity(),
					getActivity(), messagesReturned._message,
					"Error");
					}
				}
			}

			if (result.getAction() == ServiceAction.ActionSendReplyMessage) {

				GeneralResult sendReplyResult = (GeneralResult) result.getData();

				if (sendReplyResult == null) {
					
					Common.progressDialog.dismiss();
					activateGUI();

					_mainApp
							.showError(
									getActivity(),
									getActivity(),
									"Failed to load data. Please make sure that the connection is OK, then try again.",
									null);

					// Returns early because the status check below would otherwise read a null
					// result.
					return;
				}

				if (sendReplyResult._status) {
					
					trackFragment();
					
					Common.progressDialog.dismiss();
					
					// Clears the reply box only on success, so a failed send keeps the typed text
					// for another try.
					EditText ed =(EditText) v.findViewById(R.id.new_inbox_pm_content_layout_sending_content);
					ed.setText("");
					
					activateGUI();
					// Refetching the thread shows the new reply.
					getMessages(authToken, String.valueOf(_thread_id));

				} else {

					Common.progressDialog.dismiss();
					activateGUI();
					_mainApp.showError(getActivity(), getActivity(),
							sendReplyResult._message, "Error");
				}
			}

			if (result.getAction() == ServiceAction.ActionDeleteMessages) {

				GeneralResult deleteMessagesResult = (GeneralResult) result.getData();

				if (deleteMessagesResult == null) {

					Common.progressDialog.dismiss();
					_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);

				} else {

					if (deleteMessagesResult._status) {

						Common.progressDialog.dismiss();
						getMessages(authToken, String.valueOf(_thread_id));

					} else {

						Common.progressDialog.dismiss();

						_mainApp.showError(getActivity(), getActivity(), deleteMessagesResult._message, "Error");
					}
				}
			}
		}
	}
	
	/**
	 * Re-enables the send button that replyMessage disables before submitting.
	 */
	private void activateGUI() {

		((Button) v.findViewById(R.id.new_pm_send_message))
				.setEnabled(true);

	}

	private void deactivateGUI() {

		((Button) v.findViewById(R.id.new_pm_send_message))
				.setEnabled(false);

	}

	/**
	 * Empty text gets a toast. Otherwise each whitespace-separated word is lowercased and compared
	 * with the black list, and any match blocks sending. For example, "Hello BAD day" becomes
	 * hello, bad, day; if the list holds bad, retainAll leaves one entry and an error is shown.
	 * Words keep attached punctuation, so bad! would not match, and black-list entries are
	 * compared as stored.
	 */
	private void replyMessage() {

		EditText ed =(EditText) v.findViewById(R.id.new_inbox_pm_content_layout_sending_content);

		if(ed.getText().toString().equals("")==false){

			ArrayList<String>strBlackList=new ArrayList<String>();

			for(int x=0;x<Common.black_list_words.size();x++){

				strBlackList.add(Common.black_list_words.get(x));
			}

			String str=ed.getText().toString();

			// Check each word of the message against the black list,
			// not the whole sentence:
			String[] comment_strs=str.split("\\s+");

			List<String>wordList=Arrays.asList(comment_strs);

			ArrayList<String>wordsLowerCase=new ArrayList<String>();

			for(int i=0;i<wordList.size();i++){

				wordsLowerCase.add(wordList.get(i).toLowerCase());

			}

			List<String> common = new ArrayList<String>(strBlackList);
			// retainAll keeps only the black-list entries that also appear among the lowercased
			// words.
			common.retainAll(wordsLowerCase);

			if(common.size()!=0){

				_mainApp.showError(getActivity(),getActivity(),"Message contains black listed words.","Error");
				return;

			}

			deactivateGUI();

			// Sends the trimmed text; the button stays disabled until onCompleted handles the
			// reply result.
			sendReplyMessage(authToken, String.valueOf(_thread_id), str.trim());
		}else{

			Toast.makeText(getActivity(), "Write your message first.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void updateLayout() {

		_MessagesAdapter = new MessagesAdapter(getActivity(),getActivity(),_List_Messages, _my_user_id, _my_picture, _my_display_name,  _isSelectForDelete);
		_ListView_Messages.setAdapter(_MessagesAdapter);
	}

	/**
	 * Each request creates a new Service and replaces the field, so onDestroyView can stop only
	 * the latest one of each kind.
	 */
	private void getMessages(String auth_token, String thread_id) {

		Common.displayProgressDialog(getActivity(), true);
		_serviceGetMessages = new Service(this);
		_serviceGetMessages.getMessages(auth_token, thread_id);
	}

	private void sendReplyMessage(String auth_token, String thread_id,
			String content) {

		Common.displayProgressDialog(getActivity(), true);
		_serviceSendReplyMessage = new Service(this);
		_serviceSendReplyMessage.sendReplyMessage(auth_token, thread_id,
				content);
	}
	
	private void deleteMessages(String auth_token, String message_ids) {

		Common.displayProgressDialog(getActivity(), true);
		_serviceDeleteMessages = new Service(this);
		_serviceDeleteMessages.deleteMessages(auth_token, message_ids);
	}
	
	/**
	 * Unlike the message calls, profile and level requests show no progress dialog, so their
	 * results never dismiss it.
	 */
	private void getProfile(String auth_token) {

		_serviceGetProfile = new Service(this);
		_serviceGetProfile.getProfile(auth_token);
	}
	
	private void getLevel(String auth_token) {
		_serviceGetLevels = new Service(this);
		_serviceGetLevels.getLevel(auth_token);
	}

	/**
	 * Stops whichever requests were last started and clears the image downloader's cache.
	 */
	@Override
	public void onDestroyView() {

		super.onDestroyView();
		
		if(_serviceDeleteMessages!=null){
			_serviceDeleteMessages.stop();
		}
		
		if (_serviceGetMessages != null) {
			_serviceGetMessages.stop();
		}
		if(_serviceSendReplyMessage!=null){
			_serviceSendReplyMessage.stop();
		}
		if(_serviceGetLevels !=null){
			_serviceGetLevels .stop();
		}
		if(_serviceGetProfile!=null){
			_serviceGetProfile.stop();
		}
		
		 ImageDownloader im=new ImageDownloader(getActivity());
		 im.clearCache();
	}
}
