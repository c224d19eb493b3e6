/*
 * Feeds a ListView with nearby friends, each row showing the friend's full name, profile picture
 * and the straight-line distance from the viewer to the friend's check-in. The viewer's position
 * comes from setUserLatLng, and tapping a row opens that friend's profile in the sliding main
 * screen. Rows are recycled through a view holder stored in the view's tag.
 */
package sg.normetec.nearby;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.data.FriendsNearby;
import sg.normetec.data.LatLogCalculator;
import sg.normetec.friends.SwipeyFriendProfileActivity;
import sg.normetec.imageloader.ImageDownloader;

public class NearbyFriendsAdapter extends BaseAdapter {
	 
    private Activity ac;
    private Context context;
    private List<FriendsNearby> data;
    private ImageDownloader downloader;
    private LatLogCalculator cal;

    private LayoutInflater inflater=null;
    Date strDate;
	private double userLat;
	private double userLng;
    
    public NearbyFriendsAdapter(Activity ac, Context context, List<FriendsNearby> data) {
    	this.ac = ac;
    	this.context = context;
    	this.data = data;
    	downloader = new ImageDownloader(context);
    	cal = new LatLogCalculator();
    	inflater = (LayoutInflater)ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	/**
	 * Until this is called both values stay 0, so distances are measured from latitude 0,
	 * longitude 0.
	 */
	public void setUserLatLng(double lat, double lng) {
		userLat = lat;
		userLng = lng;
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
		return position;
	}
	
    private class NearbyFriendViewHolder {
        public ImageView _image;
        public TextView _tv_name;
        public TextView _tv_dis;
    }
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		NearbyFriendViewHolder holder;
		if (view == null) {
			holder = new NearbyFriendViewHolder();
			view = inflater.inflate(R.layout.nearby_friends_row, null);
	           
			holder._image = (ImageView) view.findViewById(R.id.nearby_logged_in_layout_friend_image);
			holder._tv_name = (TextView) view.findViewById(R.id.nearby_logged_in_layout_friend_text);
			holder._tv_dis = (TextView) view.findViewById(R.id.nearby_logged_in_layout_friend_distance_text);
			
			view.setTag(holder);
	        
		}else{
			holder = (NearbyFriendViewHolder) view.getTag();
		}
        
        holder._tv_name.setText(data.get(position).profile.first_name + " " +data.get(position).profile.last_name);

        try{
	        String imgUrl = data.get(position).profile.picture_url;
	        // The literal text "null" means no picture; a null URL throws and the catch sets the
	        // same default.
	        if(!imgUrl.equals("null")){
	        	downloader.download(imgUrl, holder._image);
	        }
	        else{
				holder._image.setImageResource(R.drawable.album_default);
	        }
        }
        catch(Exception e) {
			holder._image.setImageResource(R.drawable.album_default);
        	e.printStackTrace();
        }
        
        float[] distance = new float[1];
        // Location.distanceBetween writes the distance in metres into distance[0], which is then
        // rounded to a whole number, e.g. 1234.6 gives "1235m away".
        Location.distanceBetween(userLat, userLng, data.get(position).checkin.lat, data.get(position).checkin.lng, distance);
        holder._tv_dis.setText(String.valueOf(Math.round(distance[0])) + "m away");
        
		// Set on every bind because views are recycled; it captures position so the tap opens the
		// friend now shown in this row.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes the user id as text, plus the names and picture URL taken straight from
				// the row's data.
				SlidingMain.main.switchContentDetails(new SwipeyFriendProfileActivity(
						String.valueOf(data.get(position).profile.user_id),
						data.get(position).profile.first_name, 
						data.get(position).profile.last_name,
						data.get(position).profile.picture_url));
			}
		});
        
		return view;
	}
}
