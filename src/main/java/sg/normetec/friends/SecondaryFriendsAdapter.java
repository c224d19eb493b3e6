package sg.normetec.friends;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import sg.normetec.SlidingMain;
import sg.normetec.data.Friend;
import sg.normetec.profile.FriendsAdapter;
import sg.normetec.profile.SwipeyMyProfileActivity;

/**
 * Lists a friend's friends as cells of avatar and full name. Tapping a cell opens the user's own
 * profile, a friend's profile or a stranger's profile, by the user's own id and friend ids.
 */
public class SecondaryFriendsAdapter extends FriendsAdapter
{
    private List<String> _my_friend_ids;
    private String _current_user_id;

	public SecondaryFriendsAdapter(Activity ac, Context context, List<Friend> data, List<String> myFriendIds)
	{
		super(ac, context, data);
		this._my_friend_ids = myFriendIds;

		SharedPreferences p = ac.getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		_current_user_id = p.getString("normetec_profile_user_id", "");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
        convertView = super.getView(position, convertView, parent);

        // Own profile is checked first, then the user's friend ids; anyone else is a stranger.
        convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Friend friend = _data.get(position);
                    if (_current_user_id.equals(friend._user_id)) {
                        SlidingMain.main.switchContentDetails(new SwipeyMyProfileActivity());
                    } else if (_my_friend_ids.contains(friend._user_id)) {
                        SlidingMain.main.switchContentDetails(new SwipeyFriendProfileActivity(friend._user_id,
                        		friend._first_name, friend._last_name, friend._picture));
                    } else {
                        SlidingMain.main.switchContentDetails(new StrangerProfileActivity(friend._user_id,
                        		friend._first_name, friend._last_name, friend._picture));
                    }
                }
        });

        return convertView;
	}
}
