package sg.normetec.friends;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.data.Friend;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.profile.SwipeyMyProfileActivity;

/**
 * Lists a friend's friends as cells of avatar and full name. Tapping a cell opens the user's own
 * profile, a friend's profile or a stranger's profile, by the user's own id and friend ids.
 */
public class SecondaryFriendsAdapter extends BaseAdapter
{
    protected Context _context;
    protected List<Friend> _data;
    protected LayoutInflater _inflater;
    protected Activity _ac;
    
    private ImageDownloader imageLoader;
    private List<String> _my_friend_ids;
    private String _current_user_id;

	public SecondaryFriendsAdapter(Activity ac, Context context, List<Friend> data, List<String> myFriendIds)
	{
		this._ac = ac;
		this._context = context;
		this._data = data;
		this._my_friend_ids = myFriendIds;
		
        this._inflater = (LayoutInflater) ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = new ImageDownloader(context);

		SharedPreferences p = ac.getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		_current_user_id = p.getString("normetec_profile_user_id", "");
	}

	@Override
	public int getCount()
	{
		return this._data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this._data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	protected class FriendViewHolder
	{
		public ImageView _avatar;
		public TextView _name;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
        FriendViewHolder holder = null;

        if (convertView == null)
        {
            convertView = _inflater.inflate(R.layout.friend_column, null);

            holder = new FriendViewHolder();
            holder._avatar = (ImageView) convertView.findViewById(R.id.friend_avatar);
            holder._name = (TextView) convertView.findViewById(R.id.friend_name);

            convertView.setTag(holder);
        }
        else
        {
            holder = (FriendViewHolder) convertView.getTag();
        }
        
        // Set on every bind, because a recycled cell still shows the previous person.
        imageLoader.download(this._data.get(position)._picture, holder._avatar);

        String _name = this._data.get(position)._first_name + " " + this._data.get(position)._last_name;
        holder._name.setText(_name);
        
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
