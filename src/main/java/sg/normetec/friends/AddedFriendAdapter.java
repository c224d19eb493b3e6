package sg.normetec.friends;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import sg.normetec.data.Friend;
import sg.normetec.profile.FriendsAdapter;

/**
 * Lists the user's friends (or the ones a search kept) as profile.FriendsAdapter does: the list has
 * no item listener, so tapping a row opens that friend's profile from the adapter.
 */
public class AddedFriendAdapter extends FriendsAdapter
{
	public AddedFriendAdapter(Activity ac, Context context, List<Friend> data)
	{
		super(ac, context, data);
	}
}
