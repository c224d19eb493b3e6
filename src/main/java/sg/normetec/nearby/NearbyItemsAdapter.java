/*
 * Feeds a list view with rows for nearby food places, outlets or events, chosen once by the item
 * type passed to the constructor. getView inflates a row or reuses one. It copies the title,
 * distance and image URL of the entry into a small holder object through the extractor that
 * matches the type. It then sets the row's text and either downloads the image or falls back to a
 * default icon for the type. The list is held by reference, so the count and the items follow
 * whatever the caller's list contains.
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

import java.util.ArrayList;

import sg.normetec.R;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.data.CCItem;
import sg.normetec.data.EventItem;
import sg.normetec.data.FoodItem;
import sg.normetec.imageloader.ImageDownloader;

public class NearbyItemsAdapter extends BaseAdapter {
	public Service _serviceGetFoodItem;
	private ImageDownloader downloader;
	private Context context;
	private Activity ac;
	
	/**
	 * Type codes 0, 1 and 2; getView and setDefaultImage both switch on the stored code and fill
	 * nothing for any other value.
	 */
	public final static int ITEM_TYPE_FOOD = 0;
	public final static int ITEM_TYPE_CC = ITEM_TYPE_FOOD + 1;
	public final static int ITEM_TYPE_EVENT = ITEM_TYPE_FOOD + 2;
	
	private final int _nItemType;
	

	private ArrayList<?> data ;
	private ServiceListener serviceListener;
	private LayoutInflater inflater=null;

	/**
	 * The activity supplies the layout inflater and the context builds the image downloader; the
	 * service listener is only used by requestFoodInfo.
	 */
	public NearbyItemsAdapter(Activity ac, Context context,
			ServiceListener serviceListener,
			ArrayList<?> data, int nItemType) {
		this.ac = ac;
        this.context = context;
        this.serviceListener = serviceListener;
        this.data = data;
		_nItemType = nItemType;
        downloader = new ImageDownloader(context);
		inflater = (LayoutInflater) ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		NearbyItemViewHolder holder;
		// A recycled row already carries its holder as a tag, so the child view lookups happen
		// only when a row is first inflated.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.nearby_item_row, null);
			holder = new NearbyItemViewHolder();
			
			holder.image = (ImageView) vi.findViewById(R.id.nearby_item_row_layout_photo_image);
			holder.title = (TextView) vi.findViewById(R.id.nearby_item_row_layout_title_text);
			holder.distance = (TextView) vi.findViewById(R.id.nearby_item_row_layout_distance_text);

			vi.setTag(holder);
		} else {
			holder = (NearbyItemViewHolder) vi.getTag();			
		}
		
		// Fields start as empty strings, so an unknown type code leaves title and distance blank
		// and the image check falls through to the default branch.
		ItemOject itemData = new ItemOject();	
		switch(_nItemType)
		{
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
			
			// Only a non-empty URL that is not the literal text null and contains http is
			// downloaded; anything else gets the default icon for the item type.
			if ( !imgUrl.equals("") && !imgUrl.equals("null") && imgUrl.contains("http") ){
				downloader.download(imgUrl, holder.image);
			}else{	
				setDefaultImage(holder.image);
			}
		}catch ( Exception err ){
			err.printStackTrace();
		}

		return vi;
	}
	
	private void setDefaultImage(ImageView image){
		switch(_nItemType)
		{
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

	/**
	 * Cached child views of one row, stored as that row's tag.
	 */
	private class NearbyItemViewHolder {
		public TextView title = null;
		public TextView distance = null;	
		public ImageView image = null;
		
	}

	private void getFoodItemData(ItemOject item, Object data){
		FoodItem itemFood = (FoodItem)data;
		item.title = itemFood.company_name;
		item.image_url = itemFood.main_photo_url;
		// The reference distance is multiplied by 1000 and rounded to a whole number, e.g. 0.3456
		// gives 345.6 and so "346m away".
		item.distance = String.format("%.0fm away", itemFood.getDistanceToReference() * 1000);		
	}
	
	private void getCCItemData(ItemOject item, Object data){
		CCItem itemCC = (CCItem)data;
		item.title = itemCC.name;
		item.image_url = itemCC.image;
		item.distance = String.format("%.0fm away", itemCC.getDistanceToReference() *1000 );
	}
	
	private void getEventItemData(ItemOject item, Object data){
		EventItem itemEvent = (EventItem)data;
		item.title = itemEvent.name;
		item.image_url = itemEvent.image;
		item.distance = String.format("%.0fm away", itemEvent.getDistanceToReference() *1000 );
	}
	
	private void requestFoodInfo(){
		_serviceGetFoodItem = new Service(serviceListener);
	}
	/**
	 * Holds the three strings a row shows, filled by one of the extractor methods before getView
	 * reads them.
	 */
	private class ItemOject{
		public String title = "";
		public String image_url = "";
		public String distance = "";
	}
}
