/*
 * Turns a list of SearchDetail records into rows that show each record's title, and makes each row
 * open a detail screen when tapped. A tap turns the row gray for one second and swaps the search
 * header back to the main header. It then picks a screen by the first matching substring in the
 * record's link, in the order icourse, iinterestgroup, ioutlet, ievent, ifacility. It reads the id
 * from the link's query string and passes the new screen to SlidingMain.main.switchContentDetails.
 * A link with none of these substrings gets the highlight and header swap but opens nothing.
 */
package sg.normetec.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.course.SwipeyCourseDetailActivity;
import sg.normetec.data.SearchDetail;
import sg.normetec.event.SwipeyEventDetailActivity;
import sg.normetec.facility.FacilityDetailActivity;
import sg.normetec.igs.InterestGroupDetailActivity;
import sg.normetec.outlet.SwipeyOutletDetailActivity;

public class SearchAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list by reference, so getCount and getItem always reflect its current
	 * contents.
	 */
	private List<SearchDetail> data;  
	private LayoutInflater inflater = null;
	private Context context;
    private Activity activity;
    
    public SearchAdapter(Activity activity, Context context, List<SearchDetail> d) {
 
        this.activity = activity;
        this.context = context;
        
        data = d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        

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
		// The row id is just the position, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		SearchDetailHolder holder;

		// A holder is built only for a freshly inflated row; a recycled row brings its holder back
		// through its tag, which avoids a second findViewById.
		if (view == null) {
			holder = new SearchDetailHolder();
			view = inflater.inflate(R.layout.new_side_search_item, null);
			holder._title = (TextView) view.findViewById(R.id.search_title);
		
			view.setTag(holder);
		} else
			holder = (SearchDetailHolder) view.getTag();
		
		holder._title.setText(data.get(position).title);
		// Reset to white on every bind, because a recycled row may still be gray from a tap less
		// than a second ago.
		view.setBackgroundColor(Color.WHITE);
		
		// A new listener is attached on every bind so that it captures this call's position rather
		// than the position the view was first built for.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				
				// briefly highlight the tapped row
				v.setBackgroundColor(Color.GRAY);
		    	new Handler().postDelayed(new Runnable()
			    {

			        @Override
			        public void run()
			        {
			        	v.setBackgroundColor(Color.WHITE);
			        }
			    }, 1000);
		    	
		    	SlidingMain.main.mainHeaderLayout.setVisibility(View.VISIBLE);
		    	SlidingMain.main.searchHeaderLayout.setVisibility(View.INVISIBLE);
		    	
				// open the detail screen matching the link type, taking the id from the query string
				if(data.get(position).link.contains("icourse"))
				{			
					// Takes the value of the first query parameter. For example,
					// "x?course_id=12&y=3" gives "course_id=12&y=3", then "course_id=12", then
					// "12". The link must contain a '?' followed by a name=value pair.
					String[] url = data.get(position).link.split("\\?");
					String[] course_id = url[1].split("\\&");
					String[] c_ids = course_id[0].split("\\=");
					String id = c_ids[1]; 
					SlidingMain.main.switchContentDetails(new SwipeyCourseDetailActivity(id));
				}
				else if(data.get(position).link.contains("iinterestgroup"))
				{	
					// Text after the first '&' is cut off: "id=7&x=1" splits on '=' into
					// "id", "7&x", "1", and "7&x" becomes "7".
					String[] url = data.get(position).link.split("\\?");
					String[] ig_id = url[1].split("\\=");
					String id = ig_id[1].split("\\&")[0]; 
					SlidingMain.main.switchContentDetails(new InterestGroupDetailActivity("cc",id,""));
				}
				else if(data.get(position).link.contains("ioutlet"))
				{	
					// Parsed the same way as the interest-group id.
					String[] url = data.get(position).link.split("\\?");
					String[] ig_id = url[1].split("\\=");
					String id = ig_id[1].split("\\&")[0]; 
					SlidingMain.main.switchContentDetails(new SwipeyOutletDetailActivity(id));
				}
				else if(data.get(position).link.contains("ievent"))
				{
					String[] url = data.get(position).link.split("\\?");
					String[] ig_id = url[1].split("\\=");
					String id = ig_id[1].split("\\&")[0]; 
					SlidingMain.main.switchContentDetails(new SwipeyEventDetailActivity(id));
				}
				else if(data.get(position).link.contains("ifacility"))
				{
					String[] url = data.get(position).link.split("\\?");
					String[] ig_id = url[1].split("\\=");
					String id = ig_id[1].split("\\&")[0]; 
					// Facilities also receive the row title along with the id.
					SlidingMain.main.switchContentDetails(new FacilityDetailActivity(data.get(position).title,id,false,true));
				}
			}
		});
		
		return view;
	}
	
	private class SearchDetailHolder {
		public TextView _title;
	}
}
