/*
 * Shows event rows with an image, title, description and a like button with its count, and lets a
 * signed-in user like or unlike an event through asynchronous Service calls. _bRecommend is false
 * here, so like requests and the detail screen use the URI form without ccid. The constructor
 * removes rows that repeat an activity_id. A like tap flips the row's icon and flag at once and
 * records the row in feedPositions against the request's Service. onCompleted uses that row to
 * confirm or revert the flag, adjust the count and, after a successful like, fetch the feed_id
 * that a later unlike sends.
 */
package sg.normetec.event;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.EventInfo;
import sg.normetec.data.ExFeedResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.imageloader.ImageDownloader;

/**
 * Each Service it creates is given this adapter as listener, so all replies arrive at onCompleted.
 */
public class EventInfoAdapterCC extends BaseAdapter implements ServiceListener
{
	private Context _context;
	private Activity _ac;
	private ArrayList<EventInfo> _data;
	private ImageDownloader _imageDowloader;
	private LayoutInflater _inflater;
	/**
	 * Always false in this adapter, so createSourceURI builds the form without ccid, and the
	 * detail screen receives false.
	 */
	private boolean _bRecommend = false;
	/**
	 * Token for every request made here; it stays empty until setAuth_token is called.
	 */
	private String _au = "";
	/**
	 * temp_Like and temp_position hold the row of the last tapped like button; a like or unlike
	 * reply updates the row its request was sent for, kept in feedPositions.
	 */
	private TextView temp_Like ;
	/**
	 * Holds the URI from the latest like tap; the likeExFeed parameter with the same name shadows
	 * it.
	 */
	private String source_uri ="";
	private MainApplication _mainApp = null;
	private int temp_position;
	// The row each like, unlike and feed lookup was sent for, by the request's Service.
	private Map<Service, Integer> feedPositions = new IdentityHashMap<Service, Integer>();
	
	public EventInfoAdapterCC(Activity ac, Context context,
			ArrayList<EventInfo> data) 
	{
		_context = context;
		_ac = ac;
		_data = data;
		
		// Removes duplicates before the adapter serves any row, so _data must not be null. The
		// caller's list is edited directly, since _data refers to it.
		initData();
		_imageDowloader = new ImageDownloader(context);
		_inflater = (LayoutInflater) ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_imageDowloader.setDefaultImage(R.drawable.default_event);
		this._mainApp = MainApplication.getInstance();
	}

	@Override
	public int getCount() 
	{
		return _data == null ? 0 : _data.size();
	}

	@Override
	public Object getItem(int index)
	{
		return _data == null ? null : _data.get(index);
	}

	@Override
	public long getItemId(int index) 
	{
		return index;
	}
	public void setAuth_token(String au) 
	{
		this._au = au;
	}
	/**
	 * Binds a row, inflating it once and then reusing the holder kept in the view's tag. Text,
	 * image, icon, count and both listeners are reset on every call, so a recycled view shows only
	 * the current row.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		EventInfoHolder holder;
		if (view == null) 
		{
			// Create new view
			holder = new EventInfoHolder();
			view = _inflater.inflate(R.layout.event_info_row, null);

			holder.image = (ImageView) view
					.findViewById(R.id.event_info_row_image);
			holder.tv_title = (TextView) view
					.findViewById(R.id.event_info_row_title_text);
			holder.tv_desc = (TextView) view
					.findViewById(R.id.event_info_row_description_text);
			holder.like_btn = (ImageView) view
					.findViewById(R.id.event_like_btn);
			holder.event_like_view = (LinearLayout)view
					.findViewById(R.id.event_like_view);
			
			holder.tv_like_count = (TextView) view
					.findViewById(R.id.event_list_like_count);
			view.setTag(holder);
		} 
		else 
		{
			holder = (EventInfoHolder) view.getTag();
		}
		holder.tv_title.setText(_data.get(position).name);
		
		holder.tv_desc.setText(_data.get(position).description);
		
		String imgUrl = _data.get(position).image;
		
		// Both the literal text "null" and an empty string fall back to the default picture
		// instead of a download.
		if(imgUrl.equals("null") || imgUrl.equals("")) 
		{
		
			holder.image.setImageResource(R.drawable.default_event);
		}
		else 
		{
		
			_imageDowloader.download(imgUrl,holder.image);
		}
		
		 // Like controls appear only while the user is signed in, checked on every bind.
		 if(MainApplication.isLoggedIn)
			 	
			 	holder.event_like_view.setVisibility(View.VISIBLE);
			 else
				 holder.event_like_view.setVisibility(View.GONE);
		 
		 
		 if(_data.get(position).isLiked)
			 
			 holder.like_btn.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_liked));
		 else 
			 
			 holder.like_btn.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_like));
		 
		 
		 // A missing or empty count displays as "0".
		 if(_data.get(position).like_count == null || _data.get(position).like_count.equals(""))
		 
			 holder.tv_like_count.setText("0");
		 else
			 holder.tv_like_count.setText(_data.get(position).like_count);
		 
		 
		 
		 // The listener closes over this call's position; binding the view again installs a fresh
		 // listener.
		 holder.like_btn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					 
					source_uri = createSourceURI(_data.get(position).ccid, _data.get(position).pa_id, _data.get(position).activity_id,_bRecommend);
					
					String source_title = _data.get(position).name;
					
					String source_image = _data.get(position).image;
				
					String source_description = _data.get(position).description;
					
					// Setting temp_position first matters because likeExFeed and unlikeFeed file
					// it under their Service. The icon and isLiked are updated optimistically, and
					// a failed reply flips the flag back.
					temp_Like = holder.tv_like_count;
					temp_position = position;
					if(_data.get(position).isLiked == true)
					{
						// The feed_id sent here is the one a getExFeed reply stored after an
						// earlier successful like.
						unlikeFeed(_au, _data.get(position).feed_id);
						holder.like_btn.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_like));		
						
						_data.get(position).isLiked = false;
					}
					else
					{
						
						likeExFeed(_au, source_uri, source_title, source_image, source_description);
						holder.like_btn.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_liked));
						
						
						_data.get(position).isLiked = true;
					}
					
				}
				
			});
		 
		// The detail screen gets this row's ccid, pa_id and activity_id and the adapter's
		// _bRecommend.
		view.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
			
				SlidingMain.main.switchContentDetails(new SwipeyEventDetailActivity(_data.get(position).ccid,_data.get(position).pa_id,_data.get(position).activity_id,_bRecommend));
			}
		});
		
		return view;
	}
	
	/**
	 * Holds the row's child views, so lookups happen only on inflation.
	 */
	private class EventInfoHolder 
	{
		public ImageView image;
		public ImageView like_btn;
		public TextView tv_title;
		public TextView tv_desc;
		public TextView tv_like_count;
		public LinearLayout event_like_view;
	}
	/**
	 * For each entry, later entries with the same activity_id are removed, so only the first
	 * survives; for example, ids X, Y, X, X leave X, Y. Stepping j back after a removal rechecks
	 * the entry that moved into that slot. A list of zero or one entries is left as is.
	 */
	private void initData()
	{
		for (int i = 0; i < _data.size()-1; i++) 
		{
			for (int j = i+1;j < _data.size();j++) {
				if (_data.get(i).activity_id.equals(_data.get(j).activity_id)) {
					_data.remove(j);
					j--;
				}
			}
		}
	}
	
	/**
	 * true yields the form with ccid, pa_id and ActivityID, and false yields the form with only
	 * pa_id and ActivityID. The _bRecommend parameter hides the field, and every call passes the
	 * field.
	 */
	private String createSourceURI(String _ccid, String _pa_id,String _activityID,boolean _bRecommend)
	{
		
		String _exSource_uri = "";
		
		if(_bRecommend)
		{
			_exSource_uri = "http://www.portal.example/activities/events/?type=cc&ccid=" + _ccid +"&pa_id="+_pa_id+"&ActivityID="+_activityID;
		}
		else 
		{
			_exSource_uri = "http://www.portal.example/recommended/events?pa_id=" + _pa_id +"&ActivityID="+_activityID;
		
		}
		return _exSource_uri;
	}
	
	private void likeExFeed(String auth_token,String source_uri,String source_title,String source_image,String source_description)
	{
		// This dialog stays up until onCompleted handles the like reply.
		Common.displayProgressDialog(_ac, true);
		
		Service ser = new Service(this);
		// Keying by this Service instance lets the reply find its own row, whatever temp_position
		// holds when the reply arrives.
		feedPositions.put(ser, temp_position);
		// Writes the request's source fields to standard output before sending.
		System.out.print("source_uri="+source_uri+"&source_tile="+source_title+"&source_image="+source_image+"&source_description="+source_description);
		ser.likeExFeed(auth_token, source_uri, source_title, source_image, source_description);
	}
	
	private void unlikeFeed(String auth_token,String feed_id)
	{
		Common.displayProgressDialog(_ac, true);
		
		Service _serviceUnlikingFeed = new Service(this);
		feedPositions.put(_serviceUnlikingFeed, temp_position);
		// Writes the feed_id being unliked to standard output.
		System.out.println("feed_id="+feed_id);
		_serviceUnlikingFeed.unlikeFeed(auth_token, feed_id);

	}
	/**
	 * Neither feats call is recorded in feedPositions.
	 */
	public void featsUnlike(String auth_token)
	{
		Service _service = new Service(this);
		_service.featsUnlike(auth_token);
	}
	public void featsLike(String auth_token)
	{
		Service _service = new Service(this);
		_service.featsLike(auth_token);
	}
	
	
	/**
	 * Skipped when signed out. Otherwise it files temp_position, which onCompleted has just set to
	 * the liked row, under the new Service.
	 */
	private void getExFeed(String source_uri)
	{
		if (MainApplication.isLoggedIn) 
		{
			Service ser = new Service(this);
			feedPositions.put(ser, temp_position);
			
			ser.getExFeed(_au, source_uri);
		
		}
		
	}
	/**
	 * Each branch matches one action and takes its Service out of feedPositions, leaving only
	 * replies still pending in the map.
	 */
	@Override
	public void onCompleted(final Service service, 
			final ServiceResponse result) {
		
		// No reply at all: close the like or unlike call's progress dialog, show the error and stop.
		if(result == null)
		{
			Common.progressDialog.dismiss();
			this._mainApp.showError(_ac, _ac, "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
			return;
		}
		
		// like ex feed
		
		if(result.getAction() == ServiceAction.ActionLikeExFeed)
		{
			temp_position = feedPositions.remove(service);
			GeneralResult likeResult = (GeneralResult) result.getData();
			
			if(likeResult == null)
			{
				Common.progressDialog.dismiss();
				this._mainApp.showError(_ac, _ac, "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
				return;
			}
			if(likeResult._status)
			{
				Common.progressDialog.dismiss();
				// The row's count is parsed and raised by one, e.g. "4" becomes "5".
				String str = _data.get(temp_position).like_count;
				 // Treats a null or empty count as 0, so the result is "1"; a non-numeric count
				 // makes parseInt throw.
				 int count = (str == null || str.equals("")) ? 0 : Integer.parseInt(str);
				 String likecount =String.valueOf(count+1); 
				 _data.get(temp_position).like_count = likecount;
				_data.get(temp_position).isLiked = true;
				
				notifyDataSetChanged();
				featsLike(_au);
				// Fetching the feed here is what stores the feed_id that the next unlike of this
				// row needs.
				getExFeed(createSourceURI(_data.get(temp_position).ccid, _data.get(temp_position).pa_id, _data.get(temp_position).activity_id,_bRecommend));
					
			}
			else
			{
				Common.progressDialog.dismiss();
				// The server refused the like, so the optimistic isLiked is undone and the count
				// stays the same.
				_data.get(temp_position).isLiked = false;
				notifyDataSetChanged();
			}
		}
		
		// unlike exfeed
		
		if(result.getAction() == ServiceAction.ActionUnlikeFeed)
		{
			temp_position = feedPositions.remove(service);
			GeneralResult unlikeResult = (GeneralResult) result.getData();
			
			if(unlikeResult == null)
			{
				Common.progressDialog.dismiss();
				this._mainApp.showError(_ac, _ac, "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
				return;
			}
			
			if(unlikeResult._status)
			{
				Common.progressDialog.dismiss();
				String str = _data.get(temp_position).like_count;
				 int count = (str == null || str.equals("")) ? 0 : Integer.parseInt(str);
				 String likecount =String.valueOf(count-1);
				 // Keeps the count from going below zero: "0" gives -1, kept as "0"; "5" shows
				 // "4".
				 if(likecount.equals("-1"))
				 {
					 _data.get(temp_position).like_count = "0";
				 }
				 else
				 {
					 _data.get(temp_position).like_count = likecount;
				 }
				 
				_data.get(temp_position).isLiked = false;
				notifyDataSetChanged();
				featsUnlike(_au);
			}
			else
			{
				Common.progressDialog.dismiss();
				// The server refused the unlike, so isLiked goes back to true and the count is
				// unchanged.
				_data.get(temp_position).isLiked = true;
				notifyDataSetChanged();
			}
		}
		
		// The feed_id goes to the row the lookup was sent for.
		if(result.getAction() == ServiceAction.ActionGetExFeed)
		{
			ExFeedResult feedResult = (ExFeedResult) result.getData();
			int feedPosition = feedPositions.remove(service);
			
			// A null or unsuccessful lookup leaves the row's feed_id as it was.
			if(!(feedResult == null) && feedResult._status)
			{
				_data.get(feedPosition).feed_id = feedResult._exFeed._feed_id;
			}
		}
		
		
	}
}
