/*
 * Backs the inbox list of conversation threads: each row shows the other participants' names, a
 * picture, the last message (bold while unread) and the thread's modified day, and rows are reused
 * through a view holder kept in the row's tag. A tap opens the thread's messages. A long press
 * vibrates and shows a pick dialog, then a confirm dialog, before deleteThread sends the delete
 * request. The adapter is its own ServiceListener, so onCompleted receives that request's answer,
 * closes the progress dialog opened in deleteThread and, on success, has the owning inbox activity
 * reload its threads.
 */
package sg.normetec.inbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Joiner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.configs.Configs;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.InboxMessageThread;
import sg.normetec.imageloader.ImageDownloader;

public class MessageThreadsAdapter extends BaseAdapter implements ServiceListener {
	private Activity activity;
	private Context context;

	/**
	 * Held by reference; both binding and the listeners that fire later index it by position, so a
	 * listener reads whatever the list holds at that position when it runs.
	 */
	private List<InboxMessageThread> data;

	private LayoutInflater inflater;
	private ImageDownloader downloader;
	/**
	 * Compared with the keys of thread_users so the signed-in user is left out of the shown names
	 * and picture.
	 */
	private String myUserId;
    private String authToken;
    
    private MainApplication _mainApp = null;
	/**
	 * Holds the service of the latest delete request; onCompleted tells replies apart by their
	 * action, not by this field.
	 */
	private Service _serviceDeleteThread = null;
	/**
	 * Asked to fetch the thread list again once a delete succeeds.
	 */
	private SwipeyInboxMainActivity inbox;
    
    Vibrator vibrator;

	public MessageThreadsAdapter(Activity activity, Context context, String auth_token, String user_id, List<InboxMessageThread> data, SwipeyInboxMainActivity inbox) {
		this.activity = activity;
		this.inbox = inbox;
		this.context = context;
		this.authToken = auth_token;
		this.myUserId = user_id;
		this.data = data;

		downloader = new ImageDownloader(context);

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_mainApp = MainApplication.getInstance();
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	public View getView(final int position, View convertView, ViewGroup parent) {
		MessageThreadsViewHolder holder = null;
		
		// A recycled row already carries its holder in its tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			
			holder = new MessageThreadsViewHolder();
			
			convertView = inflater.inflate(R.layout.new_inbox_thread_row, null);
			
			holder._image = (ImageView) convertView.findViewById(R.id.new_inbox_message_sender_image);
			holder._senderName = (TextView) convertView.findViewById(R.id.new_inbox_message_thread_sender_name);
			holder._message = (TextView) convertView.findViewById(R.id.new_inbox_message_thread_message);
			holder._date = (TextView) convertView.findViewById(R.id.new_inbox_message_thread_date);
			
			convertView.setTag(holder);
		} else {
			holder = (MessageThreadsViewHolder) convertView.getTag();
		}
		
		

	    ArrayList<String> names = new ArrayList<String>();
	    ArrayList<String> images = new ArrayList<String>();
	    // A recycled row still shows the previous thread's texts, and a failure below would skip
	    // the setters, so the fields are blanked first.
	    holder._senderName.setText("");
	    holder._message.setText("");
	    holder._date.setText("");
	    try {

	        @SuppressWarnings("unchecked")
	        Iterator<String> itr = data.get(position).thread_users.keys();

	        while (itr.hasNext()) {

	            String element = itr.next();

	            if(!element.equals(myUserId)) {
	             // For two other users this collects "first last" for each, and the join below
	             // turns them into "first last, first last".
	             names.add(data.get(position).thread_users.getJSONObject(element).getString("first_name") + " " + data.get(position).thread_users.getJSONObject(element).getString("last_name"));       

	             String imgUrl  = data.get(position).thread_users.getJSONObject(element).getString("picture");

	             // A picture of the text "null" or an empty one gets the default image; with
	             // several other users, each one sets the same ImageView, so the last user
	             // iterated decides the picture.
	             if (imgUrl.equals("null") || imgUrl.equals("")) {
		            holder._image.setImageResource(R.drawable.default_prof_pic);
		         } else {
		        	 downloader.download(Configs.API_URL + imgUrl,
			         R.drawable.default_prof_pic, holder._image);
		         }
	            }
	        }
	        String namesText = Joiner.on(", ").join(names);
	        holder._senderName.setText(namesText);
	        holder._message.setText(data.get(position).last_message);
	        
	        // Both typefaces are set explicitly because a recycled row may still be bold from an
	        // unread thread.
	        if (data.get(position).is_read == 0)
	        	holder._message.setTypeface(null, Typeface.BOLD);
	        else
	        	holder._message.setTypeface(null, Typeface.NORMAL);
	        // SimpleDateFormat.parse reads only as much of modified as the "yyyy-MM-dd" pattern
	        // needs and ignores any trailing time part; the result is shown as abbreviated month,
	        // day, comma and four-digit year.
	        SimpleDateFormat oriFormat = new SimpleDateFormat("yyyy-MM-dd");
	        Date convertedDate = new Date();
	        convertedDate = oriFormat.parse(data.get(position).modified);
	        SimpleDateFormat newFormat = new SimpleDateFormat("MMM dd',' yyyy");
	        holder._date.setText(newFormat.format(convertedDate));
	        
	        
	        
	    } catch (Exception e) {
	    	   // Any JSON or parse failure lands here: fields set before the failure keep their
	    	   // values, the rest stay blank, and the picture falls back to the default.
	    	   holder._image.setImageResource(R.drawable.default_prof_pic);
	    }

		// Returning true from this listener consumes the long press, so the tap listener below
		// does not also open the thread.
		convertView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				vibrator.vibrate(100);
				final CharSequence[] items = {"Delete Message"};

			    AlertDialog.Builder builder = new AlertDialog.Builder(context);
			    builder.setItems(items, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
			        	
			        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
			        	builder.setMessage("Are you sure you want to delete the conversation?")
			        	       .setTitle("Warning!");
			        	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The thread id is read only when Yes is pressed, from whatever
								// the list holds at this row's position at that moment.
								final String _thread_id = String.valueOf(data.get(position).thread_id);
			        	     
			        	    	deleteThread (authToken, _thread_id);
								
							}
						});
			        	
			        	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
			                    // User cancelled the dialog
			                }
			            });

			        	AlertDialog confirmDialog = builder.create();
			        	confirmDialog.show();
			        }
			    });
			    
			    AlertDialog alert = builder.create();
			    alert.show();
				
				return true;
			}
		});
		
		// Opens the conversation view for this thread, titled with the last sender's display name.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SlidingMain.main.switchContentDetails(new InboxShowPMContentActivity(data.get(position).thread_id, data.get(position).last_sender.display_name));
				
			}
		});

		return convertView;
	}
	
	 private void deleteThread(String auth_token, String thread_id) {
	    	// The progress dialog opened here is dismissed in onCompleted.
	    	Common.displayProgressDialog(activity, true);

			_serviceDeleteThread = new Service(this);
			_serviceDeleteThread.deleteThread(auth_token, thread_id);
	    }
	    
	    @Override
		public void onCompleted(Service service, ServiceResponse result) {
			// A null result means no usable response came back, so the user is asked to check the
			// connection.
			if (result == null) {
				Common.progressDialog.dismiss();
				_mainApp.showError(activity, activity,
						"Failed to load data. Please make sure that the connection is OK, then try again.", null);
			} else {
				
				// Only replies to the delete action are handled; other actions fall through
				// without touching the dialog.
				if (result.getAction() == ServiceAction.ActionDeleteThread) {
					
					GeneralResult deleteThreadResult = (GeneralResult) result.getData();

					if (deleteThreadResult == null) {
						Common.progressDialog.dismiss();
						_mainApp.showError(activity, activity,
								"Failed to load data. Please make sure that the connection is OK, then try again.", null);
					} else {
						if (deleteThreadResult._status) {
							Common.progressDialog.dismiss();
							_mainApp.showError(activity, activity, "The conversation was deleted successfully.", null);
							// On success the inbox that shows this list loads its threads again.
							inbox.getMessageThreads(authToken);
							
						} else {
							Common.progressDialog.dismiss();
							_mainApp.showError(activity, activity, deleteThreadResult._message, "Error");
						}
					}
				}
			}
		}
	
    /**
     * Caches the four views of a thread row so getView can refill a recycled row without looking
     * them up again.
     */
    private static class MessageThreadsViewHolder {
    	public ImageView _image;
		public TextView _senderName;
		public TextView _message;
		public TextView _date;
    }

}
