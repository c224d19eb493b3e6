package sg.normetec.friends;

import android.app.Activity;
import android.content.Context;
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

/**
 * Lists the user's friends (or the ones a search kept) as rows of avatar and full name; the list
 * has no item listener, so tapping a row opens that friend's profile from here.
 */
public class AddedFriendAdapter extends BaseAdapter
{
    protected Context _context;
    protected List<Friend> _data;
    protected LayoutInflater _inflater;
    protected Activity _ac;
    
    private ImageDownloader imageLoader;

	public AddedFriendAdapter(Activity ac, Context context, List<Friend> data)
	{
		this._ac = ac;
		this._context = context;
		this._data = data;
		
        this._inflater = (LayoutInflater) ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = new ImageDownloader(context);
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
        
        // Set on every bind, because a recycled row still shows the previous friend.
        imageLoader.download(this._data.get(position)._picture, holder._avatar);

        String _name = this._data.get(position)._first_name + " " + this._data.get(position)._last_name;
        holder._name.setText(_name);
        
        // Replaced on every bind so the captured position matches the friend this row now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingMain.main.switchContentDetails(new SwipeyFriendProfileActivity( _data.get(position)._user_id,
                    														_data.get(position)._first_name,
                    														_data.get(position)._last_name,
                    														_data.get(position)._picture,
                    														_data.get(position)._shout_out,
                    														_data.get(position)._birthday,
                    														_data.get(position)._mobile,
                    														_data.get(position)._gender));
                }
        }); 
                
        return convertView;
	}
}
