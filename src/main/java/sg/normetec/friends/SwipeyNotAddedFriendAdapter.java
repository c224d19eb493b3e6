/*
 * Backs a list of contacts who are not yet friends, with one row for each entry in the shared
 * list. Each row shows the contact's name and, when the contact has a non-empty user id, an image
 * marking them as a registered user. Tapping a row either opens that user's stranger profile
 * through the main sliding container or, for a contact with no user id, logs an analytics screen
 * view and opens an SMS composer with an invitation addressed to the contact's phone number.
 */
package sg.normetec.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

import sg.normetec.R;
import sg.normetec.SlidingMain;

public class SwipeyNotAddedFriendAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes the caller makes to this list show up once the adapter is
	 * notified.
	 */
	private ArrayList<SwipeyMyFriendsActivity.SSContacts> data;
	private LayoutInflater inflater;
	private Context context;
	private Activity ac;
	
	public SwipeyNotAddedFriendAdapter(Activity ac, Context context, ArrayList<SwipeyMyFriendsActivity.SSContacts> data) {
		super();
		this.ac = ac;
		this.context = context;
		this.data = data;
		this.inflater = (LayoutInflater) ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		NotFriendViewHolder holder;
		
		// A row is inflated and its name view cached in a holder only when no recycled view is
		// passed; otherwise the holder stored in the tag is reused, which avoids repeated view
		// lookups.
		if ( rowView == null ) {
			rowView = inflater.inflate(R.layout.friend_not_added_row, null);
			holder = new NotFriendViewHolder();
			holder._name = (TextView) rowView.findViewById(R.id.not_added_friend_nickname);
			
			rowView.setTag(holder);
		} else {
			holder = (NotFriendViewHolder)rowView.getTag();
		}
		
		holder._name.setText(data.get(position).getName());
		
		// The image view is looked up on every bind because the holder does not cache it.
		ImageView iv = (ImageView)rowView.findViewById(R.id.not_friend_image);
		
		// Visibility is set in both branches because a recycled row may still carry the state from
		// its previous contact; INVISIBLE keeps the image's space, so row layout does not shift.
		if ( data.get(position).getUserId().length() != 0 ) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.INVISIBLE);
		}

		// A new listener is attached on every bind, replacing the one from the row's earlier
		// position, so the captured position matches the data shown.
		rowView.setOnClickListener(new View.OnClickListener() {
			
				@Override
			public void onClick(View arg0) {
				if ( data.get(position).getUserId().length() != 0 ) {
					SlidingMain.main.switchContentDetails(new StrangerProfileActivity(data.get(position).getUserId(), 
							data.get(position).getFirst(), 
							data.get(position).getLast(),
							""));
				} else {
					// Sets the screen name before sending an app-view hit, so each invite tap is
					// counted as a view of the invite screen.
					Tracker easyTracker = EasyTracker.getInstance(ac);
					easyTracker.set("&cd", "Invite Friend to NormeTec");

					easyTracker.send(MapBuilder.createAppView().build());
					
					// ACTION_VIEW with the SMS directory type opens a messaging app pre-filled
					// from the "address" and "sms_body" extras; nothing is sent until the user
					// sends it.
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
			        sendIntent.setType("vnd.android-dir/mms-sms");
			        sendIntent.putExtra("address", data.get(position).getPhone());
			        sendIntent.putExtra("sms_body", "I would like to invite you to download the NormeTec Android application! You can get it here via http://play.google.com/store/apps/details?id=sg.normetec");
			        ac.startActivity(sendIntent);
				}
			}
		});
		
		return rowView;
	}
	
	// Views
	private static class NotFriendViewHolder {
		public TextView _name;
	}
}
