/*
 * Lists nearby places of one kind (food outlets, CC items or events) and lets the user check in at
 * one by tapping its row. The kind fixed in the constructor decides which data class each element
 * is cast to and which default picture is shown, and a private ItemOject carries the shared title,
 * picture, distance and coordinates to the row. A tap opens a confirmation dialog whose OK calls
 * checkin, which shows the shared progress dialog and sends the request with the auth token read
 * from shared preferences. onCompleted closes that dialog, reports the result and, after a
 * successful check-in, sends a follow-up feats request that also reports back to onCompleted.
 */
package sg.normetec.nearby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.CCItem;
import sg.normetec.data.EventItem;
import sg.normetec.data.FoodItem;
import sg.normetec.data.GeneralResult;
import sg.normetec.imageloader.ImageDownloader;

public class NearbyCheckinItemsAdapter extends BaseAdapter implements ServiceListener {

    private Activity ac;
    private Context context;
    private ServiceListener serviceListener;
    private ArrayList<?> data;
    /**
     * One of ITEM_TYPE_FOOD, ITEM_TYPE_CC or ITEM_TYPE_EVENT; any other value matches no case, so
     * rows stay blank and get no default picture.
     */
    private final int _nItemType;
    public Service _serviceGetFoodItem;
	private ImageDownloader downloader;
	private LayoutInflater inflater=null;
	private SharedPreferences p ;
	private MainApplication mainApp;
	private String au;
	/**
	 * Set by checkin to "food", "cc" or "event" and read by onCompleted to pick the follow-up
	 * call; it holds only the most recent check-in.
	 */
	private String type="";
	
	public final static int ITEM_TYPE_FOOD = 0;
	public final static int ITEM_TYPE_CC = 1;
	public final static int ITEM_TYPE_EVENT = 2;
	
	private class NearbyItemViewHolder{
		public TextView title = null;
		public TextView distance = null;
		public ImageView image = null;
	}
	
	/**
	 * Flattens the three item classes into one shape so getView and the dialog can treat them
	 * alike.
	 */
	private class ItemOject{
		public String title = "";
		public String image_url = "";
		public String distance = "";
		public double lat = 0;
		public double lng = 0;
	}
	
    public NearbyCheckinItemsAdapter(Activity ac, Context context, ServiceListener serviceListener, ArrayList<?> data, int type) {
    	this.ac = ac;
    	this.context = context;
    	this.serviceListener = serviceListener;
    	this.data = data;
    	_nItemType = type;
    	downloader = new ImageDownloader(context);
    	inflater = (LayoutInflater)ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	mainApp = MainApplication.getInstance();
    	p = ac.getSharedPreferences("normetec_prefs", 0);
    	// Read once when the adapter is built; an empty string is passed on when no token is
    	// saved.
    	au = p.getString("normetec_auth_token", "");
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
	
	@Override
	public View getView(int position, View view, ViewGroup parent){
		
		// This holder is discarded when a recycled view supplies its own from the tag.
		NearbyItemViewHolder holder = new NearbyItemViewHolder();
		
		if (view == null) {
			view = inflater.inflate(R.layout.nearby_checkin_item_row, null);
			
			holder.image = (ImageView) view.findViewById(R.id.nearby_item_row_layout_photo_image);
			holder.title = (TextView) view.findViewById(R.id.nearby_item_row_layout_title_text);
			holder.distance = (TextView) view.findViewById(R.id.nearby_item_row_layout_distance_text);
			
			view.setTag(holder);
		}else{
			holder = (NearbyItemViewHolder) view.getTag();
		}
		
		// Built fresh for each row and captured as final by the click listeners, so each dialog
		// checks in at the row it was opened from.
		final ItemOject itemData = new ItemOject();
		switch(_nItemType){
		case ITEM_TYPE_FOOD:
			getFoodItemData(itemData, data.get(position));
			break;
		case ITEM_TYPE_CC:
			getCCItemData(itemData, data.get(position));
			break;
		case ITEM_TYPE_EVENT:
			getEventItemData(itemData, data.get(position));
			break;
		}
		
        holder.title.setText(itemData.title.trim());
        holder.distance.setText(itemData.distance.trim());
		try{
	        String imgUrl = itemData.image_url;
        	// A URL must be non-empty, not the text "null" and contain "http" to be downloaded;
        	// anything else gets the type's default picture.
        	if(!imgUrl.equals("") && !imgUrl.equals("null") &&  imgUrl.contains("http")){
				downloader.download(imgUrl, holder.image);
	        }
	        else{
	        	setDefaultImage(holder.image);
	        }
		}catch (Exception e) {
			e.printStackTrace();
		}
        
        
        // Replaced on every bind because rows are recycled; a listener left from an earlier bind
        // would check in at the item the view showed before.
        view.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        		builder.setTitle(null)
        		           .setMessage("Are you sure you want to check-in?")
        		           .setCancelable(false)
        		           .setPositiveButton(ac.getString(R.string.ok), new DialogInterface.OnClickListener() {
        		               @Override
        		               public void onClick(DialogInterface dialog, int id) {
        		            	   // The item's name and coordinates are sent with an empty postal
        		            	   // code and an empty shout-out.
        		            	   switch(_nItemType){
        		        		   case ITEM_TYPE_FOOD:
        		        		      checkin(au,itemData.title, itemData.lat,itemData.lng,"","", "food");
	            		               break;
        		           		   case ITEM_TYPE_CC:
	            		               checkin(au,itemData.title, itemData.lat,itemData.lng,"","", "cc");
	            		        	   break;
        		           		   case ITEM_TYPE_EVENT:
	            		               checkin(au,itemData.title, itemData.lat,itemData.lng,"","", "event");
	            		        	   break;
        		        		   }
        		               }
        		           })
        		           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        		               @Override
        		               public void onClick(DialogInterface dialog, int id) {
        		                    dialog.cancel();
        		               }
        		         
        		           });
        		AlertDialog alert = builder.create();
        		alert.show();
           	}
		});
        
		return view;
	}
    private void setDefaultImage(ImageView image) {
		switch(_nItemType){
		case ITEM_TYPE_FOOD:
			image.setImageResource(R.drawable.icon_food);
			break;
		case ITEM_TYPE_CC:
			image.setImageResource(R.drawable.default_outlet);
			break;
		case ITEM_TYPE_EVENT:
			image.setImageResource(R.drawable.default_event);
			break;
		}
	}
    
	private void getFoodItemData(ItemOject item, Object data){
    	FoodItem itemFood = (FoodItem) data;
    	item.title = itemFood.company_name;
		item.image_url = itemFood.main_photo_url;
		item.lat = itemFood.latitude;
		item.lng = itemFood.longitude;
		// getDistanceToReference is scaled by 1000 and printed in metres with no decimals, e.g.
		// 0.2504 gives "250m away".
		item.distance = String.format("%.0fm away", itemFood.getDistanceToReference()*1000.0);
	}
	
	private void getCCItemData(ItemOject item, Object data){
    	CCItem itemCC = (CCItem) data;
    	item.title = itemCC.name;
		item.image_url = itemCC.image;
		item.lat = itemCC.latitude;
		item.lng = itemCC.longitude;
		item.distance = String.format("%.0fm away", itemCC.getDistanceToReference()*1000.0);
	}
	private void getEventItemData(ItemOject item, Object data){
    	EventItem itemEvent = (EventItem) data;
    	item.title = itemEvent.name;
		item.image_url = itemEvent.image;
		item.lat = itemEvent.latitude;
		item.lng = itemEvent.longitude;
		item.distance = String.format("%.0fm away", itemEvent.getDistanceToReference()*1000.0);
	}
	private void requestFoodInfo(){
		_serviceGetFoodItem = new Service(serviceListener);
	}
    
    public void featsCheckInEvent(String auth_token) {
		Service ser = new Service(this);
		ser.featsCheckInEvent(auth_token);
	}
	public void featsCheckIn(String auth_token) {
		Service ser = new Service(this);
		ser.featsCheckIn(auth_token);
	}
	private void checkin(String au, String location_name,
			double lat, double lng, String postal_code, String shoutOut, String type) {
		// Shows the shared progress dialog that onCompleted dismisses.
		Common.displayProgressDialog(ac, true);

		Service checkin = new Service(this);
		checkin.checkIn(au, location_name, lat, lng, postal_code, shoutOut);
		// Remembered after sending so onCompleted knows which feats call to make.
		this.type = type;
	}
	
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		// A null result closes the progress dialog and is reported as a connection error.
		if (result == null) {
			// A null result from any request sent with this listener, including the follow-up
			// feats calls, ends up here.
			Common.progressDialog.dismiss();
			mainApp.showError(ac, ac,
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							"Op!");
			return;
		}
		// Responses with any other action are ignored.
		if (result.getAction() == ServiceAction.ActionCheckIn) {
			GeneralResult checkinesult = (GeneralResult) result.getData();
			Common.progressDialog.dismiss();
			if (checkinesult == null) {
				mainApp.showError(ac, ac,
								"Failed to load data. Please make sure that the connection is OK, then try again.",
								"Op!");
			} else {
				if (checkinesult._status) {
					mainApp.showError(ac, context, "Check-in Successful.", null);
	    			
					// Only an event check-in uses featsCheckInEvent; food, cc and any other value
					// use featsCheckIn.
					if(type.equals("event")){
	    				featsCheckInEvent(au);
	    			}else if(type.equals("cc")){
	    				featsCheckIn(au);
	    			}else if(type.equals("food")){
	    				featsCheckIn(au);
	    			}else{
	    				featsCheckIn(au);
	    			}
				} else {
					mainApp.showError(ac, ac,
									checkinesult._message,
									"Op");
				}
			}
		}
	}
}
