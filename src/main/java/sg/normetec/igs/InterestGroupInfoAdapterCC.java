/*
 * Shows community-club interest-group rows with a like button and syncs likes with the API
 * service. The constructor drops rows whose igid repeats. Clicks flip the like state at once and
 * key the row by the request's Service in feedPositions. onCompleted then adjusts the count,
 * refreshes the list, reverts refused changes, and after a successful like fetches the external
 * feed id that a later unlike sends. A row tap opens the group's detail screen.
 */
package sg.normetec.igs;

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
import sg.normetec.data.ExFeedResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.InterestGroupInfo;
import sg.normetec.imageloader.ImageDownloader;

/**
 * Each Service created here is built with this adapter as listener, so every reply, including
 * feats calls, is routed to onCompleted.
 */
public class InterestGroupInfoAdapterCC extends BaseAdapter implements ServiceListener{

	private Context _context;
    private Activity _ac;
    private ArrayList<InterestGroupInfo> _data;
    private ImageDownloader _imageDowloader;
    private LayoutInflater _inflater;
    
    /**
     * These hold the count view and position of the row whose like button was pressed last.
     * onCompleted applies each reply to the row its request was sent for, kept in feedPositions.
     */
    private TextView temp_Like;
	private int temp_position;
	// The row each like, unlike and feed lookup was sent for, by the request's Service.
	private Map<Service, Integer> feedPositions = new IdentityHashMap<Service, Integer>();
	/**
	 * Passed to every detail screen opened from a row. Nothing in this class assigns it, so it
	 * stays false.
	 */
	private boolean _bRecommend = false;
	
	/**
	 * Sent as the token with every request made here; only setAuth_token changes it.
	 */
	private String _au = "";
	private MainApplication _mainApp = null;
    
	public InterestGroupInfoAdapterCC(Activity ac, Context context, ArrayList<InterestGroupInfo> data){

		_context = context;
		_ac = ac;
		_data = data;
		_imageDowloader = new ImageDownloader(context);
        _inflater = (LayoutInflater)ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _mainApp = MainApplication.getInstance();
        
        initData();
	}
	
	@Override
	public int getCount() {
		return _data.size();
	}

	@Override
	public Object getItem(int position) {
		return _data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setAuth_token (String au) {
		_au = au;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		InterestGroupInfoHolder holder;
		
		// The views are inflated and looked up only for a new row and kept in its tag. A recycled
		// row reuses them, so each field below must be reset per position to avoid showing another
		// row's data.
		if(convertView == null) {
            holder = new InterestGroupInfoHolder();
            convertView = _inflater.inflate(R.layout.ig_info_row, null);
            
            holder.image = (ImageView)convertView.findViewById(R.id.ig_info_row_image);
            holder.tv_title = (TextView)convertView.findViewById(R.id.ig_info_row_title_text);
            holder.tv_desc = (TextView)convertView.findViewById(R.id.ig_info_row_description_text);
            
            holder.ig_like_view = (LinearLayout) convertView.findViewById(R.id.ig_like_view);
            holder.tv_like_count = (TextView) convertView.findViewById(R.id.ig_like_count);
            holder.like_btn = (ImageView) convertView.findViewById(R.id.ig_like_btn);
            
            convertView.setTag(holder);
        } else {
            holder = (InterestGroupInfoHolder)convertView.getTag();
        }

		holder.tv_title.setText(_data.get(position).title);
		holder.tv_desc.setText(_data.get(position).content);

		String imgUrl = _data.get(position).image;
		// Both "null" as text and an empty string give the default group drawable; other values
		// are downloaded with that drawable as placeholder.
		if(imgUrl.equals("null")||imgUrl.equals("")){
			holder.image.setImageResource(R.drawable.default_interestgroup);
		}else {
		_imageDowloader.download(imgUrl, R.drawable.default_interestgroup, holder.image);
		}
		
	   	 // likeview
	    if(MainApplication.isLoggedIn) {
			holder.ig_like_view.setVisibility(View.VISIBLE);
		} else {
			holder.ig_like_view.setVisibility(View.GONE);
		}
	    
	    if(_data.get(position).isLiked) {
	    	holder.like_btn.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_liked));
		} else {
			holder.like_btn.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_like));
		}
	    // An empty or missing count displays as "0", the same value onCompleted starts from.
	    if(_data.get(position).like_count == null || _data.get(position).like_count.equals("")) {
	    	holder.tv_like_count.setText("0");
	    }else {
	    	holder.tv_like_count.setText(_data.get(position).like_count);
	    }
	    
	    // The anonymous click listener needs a final reference to this row's views.
	    final InterestGroupInfoHolder listenerHolder = holder;
	    
	    holder.like_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The URI combines the row's CC id, group id and PA id. onCompleted rebuilds the
				// same URI from the same three fields for the feed lookup.
				source_uri = createSourceURI(_data.get(position).ccid, _data.get(position).igid, _data.get(position).paid);
				
				String source_title = _data.get(position).title;
				String source_image = _data.get(position).image;
				String source_description = _data.get(position).content;				
				
               //for real time update the like count
			    
				temp_Like = listenerHolder.tv_like_count;
                // likeExFeed and unlikeFeed record temp_position as the request's row, so it is
                // set first.
                temp_position = position;
			    
                // The state is flipped optimistically, and onCompleted undoes it if the server
                // answers with a failure. An unlike sends the feed_id saved by the lookup after
                // the earlier like.
                if(_data.get(position).isLiked) {
                   // unlike action				
                	unlikeFeed(_au, _data.get(position).feed_id);
               
				    listenerHolder.like_btn.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_like));
				    _data.get(position).isLiked = false;
				
				} else {
				   // like action
				    likeExFeed(_au, source_uri, source_title, source_image, source_description);
				
				    listenerHolder.like_btn.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_liked));
				    _data.get(position).isLiked = true;
				}

			}
		});
	   	 
		// A row tap opens the detail screen with the group id, image, the "cc" marker and
		// _bRecommend.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	    		SlidingMain.main.switchContentDetails(new InterestGroupDetailActivity(_data.get(position).igid, _data.get(position).image, "cc", _bRecommend));
			}
		});
		
		
		return convertView;
	}
	
	private class InterestGroupInfoHolder {
		public ImageView image;
		public TextView tv_title;
		public TextView tv_desc;
		
		public LinearLayout ig_like_view;
        public TextView tv_like_count;
        public ImageView like_btn;
	}
	
	// remove duplicate entries
		private void initData() {
			// Removes later rows sharing an igid from the caller's list, keeping the first.
			// Stepping j back rechecks the row that shifted into j, so igids X, X, X leave just X.
			// A list of zero or one row skips the loop.
			for(int i=0; i<_data.size()-1; i++){
				for(int j=i+1; j<_data.size();j++){
					if(_data.get(i).igid.equals(_data.get(j).igid)) {
						_data.remove(j);
						j--;
					}
				}
			}
		}
		
		
		// source_uri is built from the CC id, interest group id and PA id
		
		private String source_uri ="";
		protected String createSourceURI (String _ccid, String _ig_id, String _pa_id) {
			// The three ids are concatenated unencoded into the query values of a fixed CC-group
			// address.
			String _exSource_uri = "http://www.portal.example/cc/activities/groups/?type=cc&ccid="+_ccid+"&ig_id="+_ig_id+"&pa_id="+_pa_id;

			return _exSource_uri;
		}
		
		
		// Like External Feed
		
		private void likeExFeed (final String _au,
								  final String _source_uri,
								  final String _source_title,
								  final String _source_image,
								  final String _source_description
				) {
						
					
			// The like and unlike branches of onCompleted dismiss this dialog on success, failure
			// and null data.
			Common.displayProgressDialog(_ac, true);
			final Service ser = new Service(InterestGroupInfoAdapterCC.this);
			// Recording the row under this Service lets onCompleted update the right row even
			// after other rows are clicked.
			feedPositions.put(ser, temp_position);
			ser.likeExFeed(_au, _source_uri, _source_title, _source_image, _source_description);

		}
		
		
		// Unlike functions 
		
		private void unlikeFeed(final String _au, final String _feed_id) {
			
			Common.displayProgressDialog(_ac, true);
			final Service _serviceUnlikingFeed = new Service(InterestGroupInfoAdapterCC.this);
			feedPositions.put(_serviceUnlikingFeed, temp_position);
			_serviceUnlikingFeed.unlikeFeed(_au, _feed_id);

		}
		
		/**
		 * Sent after a confirmed unlike (featsLike after a like) with no row recorded in
		 * feedPositions.
		 */
		public void featsUnlike (final String _au) {
			
			final Service _service = new Service(InterestGroupInfoAdapterCC.this);
			_service.featsUnlike(_au);
			
		}
		
		public void featsLike (final String _au) {
			
			final Service _service = new Service(InterestGroupInfoAdapterCC.this);
			_service.featsLike(_au);
			
		}
		

		//get ExFeedID
		private void getExFeed (final String _source_uri) {
			
		
			// Without a login no lookup is sent and feed_id is left unchanged.
			if(MainApplication.isLoggedIn) {
			
				Service ser = new Service(InterestGroupInfoAdapterCC.this);
				// At this point temp_position holds the row just taken from the like reply.
				feedPositions.put(ser, temp_position);
				
				ser.getExFeed(_au, _source_uri);
			}
		}
		

		
		@Override
		public void onCompleted(Service service, ServiceResponse result) {
			
			// With no response the dialog is closed and an error shown. isLiked keeps its
			// optimistic value, and the request's feedPositions entry is not removed.
			if(result == null){
				//error loading data from server
				Common.progressDialog.dismiss();
				_mainApp.showError(_ac , _ac, "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
				
			}else {
				
				if(result.getAction() == ServiceAction.ActionLikeExFeed){
					
					// The row is taken from the map by the replying Service and unboxed into
					// temp_position.
					temp_position = feedPositions.remove(service);
					GeneralResult likeResult = (GeneralResult)result.getData(); 
					if(likeResult==null) {
						Common.progressDialog.dismiss();
						_mainApp.showError(_ac, _ac, "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
						return;
					}
					if(likeResult._status){
						// liked this feed
						Common.progressDialog.dismiss();

						String str = _data.get(temp_position).like_count;
						// Missing or empty counts start from 0. For example "0" becomes "1", and
						// "12" becomes "13".
						int count = (str == null || str.equals("")) ? 0 : Integer.parseInt(str);
						count = count+1;
						String likecount = String.valueOf(count);
						
						_data.get(temp_position).like_count = likecount;// for real time update the like count
					
						_data.get(temp_position).isLiked = true;
								
						notifyDataSetChanged();
						// The feats call goes out first, then the feed-id lookup for this row's
						// rebuilt URI.
						featsLike(_au);
						getExFeed(createSourceURI(_data.get(temp_position).ccid, _data.get(temp_position).igid, _data.get(temp_position).paid));// get EX feed id
						
					}else {
						// The server refused the like, so the flag and, after the refresh, the
						// icon go back to not liked.
						Common.progressDialog.dismiss();
						_data.get(temp_position).isLiked = false;
						notifyDataSetChanged();
					}
					
				}
				
				if(result.getAction() == ServiceAction.ActionUnlikeFeed){
					temp_position = feedPositions.remove(service);
					GeneralResult unlikeResult = (GeneralResult)result.getData(); 
					if(unlikeResult==null) {
						Common.progressDialog.dismiss();
						_mainApp.showError(_ac, _ac, "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
						return;
					}
					if(unlikeResult._status){
						// unliked this feed
						Common.progressDialog.dismiss();
					
						String str = _data.get(temp_position).like_count;
						int count = (str == null || str.equals("")) ? 0 : Integer.parseInt(str);
					
						// For example "13" becomes "12".
						count = count-1;
						String likecount = String.valueOf(count);
						// Clamps at zero; e.g. a count of "0" minus one would give "-1", which
						// is kept as "0".
						if(likecount.equals("-1")) {
							_data.get(temp_position).like_count = "0";// no display for -1
						} else {
							_data.get(temp_position).like_count = likecount;// for real time update likecount
						}
						_data.get(temp_position).isLiked = false;
					
					    notifyDataSetChanged();
					    featsUnlike(_au);	
					}else {
						// On a refused unlike the row shows as liked again.
						Common.progressDialog.dismiss();
						_data.get(temp_position).isLiked = true;
						notifyDataSetChanged();
					}
				}
				
				if(result.getAction() == ServiceAction.ActionGetExFeed){
				  ExFeedResult feedResult = (ExFeedResult)result.getData(); 
				  // Lookups open no dialog, so none is dismissed. A null result is ignored without
				  // an error.
				  int feedPosition = feedPositions.remove(service);
					if(feedResult==null) {
						return;
					}
					if(feedResult._status){
						// Stored on the row the lookup was sent for.
						_data.get(feedPosition).feed_id = feedResult._exFeed._feed_id;
					}

				}
				
				
			}
				
		}
		
}
