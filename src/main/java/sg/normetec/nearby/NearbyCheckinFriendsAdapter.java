/*
 * Feeds a ListView with friends' check-ins, each row showing the friend's full name, profile
 * picture and the check-in's stored distance in kilometres. Rows are recycled through a view
 * holder kept in the view's tag, and pictures load through ImageDownloader into the holder's
 * ImageView.
 */
package sg.normetec.nearby;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import sg.normetec.R;
import sg.normetec.data.FriendsNearby;
import sg.normetec.data.LatLogCalculator;
import sg.normetec.imageloader.ImageDownloader;

public class NearbyCheckinFriendsAdapter extends BaseAdapter {
	 
    private Activity ac;
    private Context context;
    private List<FriendsNearby> data;
    private ImageDownloader downloader;
    private LatLogCalculator cal;

    private LayoutInflater inflater=null;
    Date strDate;
	private double userLat;
	private double userLng;
    
    public NearbyCheckinFriendsAdapter(Activity ac, Context context, List<FriendsNearby> data) {
    	this.ac = ac;
    	this.context = context;
    	this.data = data;
    	downloader = new ImageDownloader(context);
    	cal = new LatLogCalculator();
    	inflater = (LayoutInflater)ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	/**
	 * Stores the viewer's position and gives it to the LatLogCalculator as its start point; the
	 * distance text in getView comes from the check-in record, not from this calculator.
	 */
	public void setUserLatLng(double lat, double lng) {
		userLat = lat;
		userLng = lng;
		
		cal.setlatlng(lat, lng);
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
		// The row index doubles as the id, so ids shift when the list changes.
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
		// A row is inflated only when the list has no view to reuse; otherwise the holder saved by
		// setTag supplies the child views without another lookup.
		if (view == null) {
			holder = new NearbyFriendViewHolder();
			view = inflater.inflate(R.layout.nearby_checkin_friends_row, null);
	           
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
	        // The literal text "null" marks a friend with no picture; a null URL throws here and
	        // the catch shows the same default image.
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
        // Each row resets the calculator's reference point to that friend's check-in.
        cal.setReferLatLng(data.get(position).checkin.lat, data.get(position).checkin.lng);
        // The distance is divided by 1000 and rounded, e.g. 2500 prints "3km away".
        holder._tv_dis.setText( String.format("%.0fkm away", data.get(position).checkin.distance/1000.0));
        
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
        
		return view;
	}
}
