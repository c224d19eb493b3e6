/*
 * Shows two endless, looping galleries on one screen, one of treats and one of deals. onCreateView
 * scales item sizes against a 480x800 baseline, then sends one Service request for each list. Both
 * requests report to onCompleted, which tells them apart by action and installs an adapter once a
 * non-empty list arrives. Each adapter reports Integer.MAX_VALUE items and folds every position
 * back into its list with a modulo, so one row of data repeats in both directions. Thumbnails come
 * from a shared memory cache, or else from a background task that tries the file cache and then
 * the network.
 */
package sg.normetec.treatanddeals;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import sg.normetec.ClickListener;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.DealsResult;
import sg.normetec.data.TreatsResult;
import sg.normetec.imageloader.FileCache;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.imageloader.MemoryCache;

/************************************************************************************
 * @description This Fragment is used to create and display all the Treats and Deals 
 * details.
 ************************************************************************************/
public class TreatAndDeals extends Fragment implements ServiceListener, ClickListener
{
	private View rootView;
	private SharedPreferences prefs;
	DealsCircleGallery dealsGallery;
	TreatsCircleGallery treatGallery;
	/**
	 * Latest lists from onCompleted; the click listeners index into them with the gallery position
	 * taken modulo the list size.
	 */
	TreatsResult treatResult;
	DealsResult dealResult;
	private MainApplication mainApp;
	/**
	 * Read once in onCreateView; onCompleted reuses it when a reply carries no data and the
	 * request is sent again.
	 */
	private String authToken;
	/**
	 * Held so onDestroyView can stop the requests; each getTreats/getDeals call replaces the
	 * reference with a new Service.
	 */
	Service serDeals;
	Service serTreats;
	ImageDownloader imageLoader;
	int temp = 0;
	/********************For getting the actual screen dimensions*******************/
	public static double addedWidth = 0;
	/**
	 * Together with addedWidth, the ratio of the real screen to the 480x800 baseline. They are
	 * static so TreatsCircleGallery scales by the same factors, and both stay 0 until onCreateView
	 * sets them.
	 */
	public static double addedHeight = 0;
	/**
	 * Baseline screen size that every hard-coded item dimension in this file and in
	 * TreatsCircleGallery is written for.
	 */
	private double def_screenWidth = 480;
	private double def_screenHeight = 800;
	/*****************************Memory and fileCache**********************************/
	FileCache fileCache;
	/**
	 * Keyed by thumbnail URL: getView checks it before starting a download, and DownloadImage
	 * fills it. It is created in onCreateView and cleared in onDestroyView.
	 */
	MemoryCache memoryCache;
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		// This runs on both hide and show. Only on show is the header reset and both lists
		// requested again. prefs is only assigned in onCreateView, so the view must
		// have been created first.
		super.onHiddenChanged(hidden);
		if(hidden)
			return;
		SlidingMain.currentFragment = FragmentLocation.TreatsNDeals;
		SlidingMain.main.text_header.setText("Treats & Deals");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		getTreats(prefs.getString("normetec_auth_token", ""));
		getDeals(prefs.getString("normetec_auth_token", ""));
	}

	/************************************************************************************
	 * @description : Super method to create the View.
	 * @params :
	 *  (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	 * @return : View of this Fragment.
	 ************************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		// The same header setup as in onHiddenChanged; on first display the screen is set up here.
		SlidingMain.currentFragment = FragmentLocation.TreatsNDeals;
		SlidingMain.main.text_header.setText("Treats & Deals");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
        rootView = inflater.inflate(R.layout.deals_treats, container, false);
        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
        
        // The caches are created before any request is sent, because the adapters and
        // DownloadImage read them as soon as data arrives.
        memoryCache = new MemoryCache();
		fileCache = new FileCache(getActivity());
		/*****************for getting the actual dimension of the screen************************/
    	mainApp = MainApplication.getInstance();
		DisplayMetrics displaymetrics = new DisplayMetrics();
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	// Example: a 720x1280 screen gives addedHeight 1280/800 = 1.6 and addedWidth 720/480 =
    	// 1.5, so a 280-wide baseline box becomes 420 px.
    	addedHeight = (double)displaymetrics.heightPixels/def_screenHeight;
    	addedWidth = (double)displaymetrics.widthPixels/def_screenWidth;
		// The layout declares these views as the gallery subclasses, so the casts hold.
		treatGallery = (TreatsCircleGallery) rootView.findViewById(R.id.gallery_treats);
		dealsGallery = (DealsCircleGallery) rootView.findViewById(R.id.gallery_deals);
		
		prefs = getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		authToken = prefs.getString("normetec_auth_token", "");
		// Both requests are sent at once; their replies reach onCompleted independently and in
		// either order.
		getTreats(prefs.getString("normetec_auth_token", ""));
		getDeals(prefs.getString("normetec_auth_token", ""));
		
		dealsGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The gallery position is far beyond the list, so it is folded back: with 5 deals,
				// position 1073741827 gives index 2.
				SlidingMain.main.switchContentDetails(new DealsDetail(dealResult._list.get(pos%dealResult._list.size()).id));
			}}
		);
		
		treatGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				SlidingMain.main.switchContentDetails(new TreatsDetail(treatResult._list.get(pos%treatResult._list.size()).id));
			}}
		);
		return rootView;
	}
	
	/**
	 * Each call makes a new Service with this fragment as its listener, so the reply comes back
	 * through onCompleted.
	 */
	private void getTreats(String auth_token)
	{
		/************************************To Get the Treats Items****************************************/
		serTreats = new Service(this);
		serTreats.getTreats(auth_token);
	}
	
	private void getDeals(String auth_token)
	{
		/***********************************To Get the Deals Items****************************************/
		serDeals = new Service(this);
		serDeals.getDeals(auth_token);
	}
	
	@Override
	public void onCompleted(Service service, ServiceResponse result)
	{
		// A null response gets the connection error. Otherwise the action tells which of the two
		// requests replied.
		if(result == null)
			mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		else if(result.getAction() == ServiceAction.ActionTreats)
		{
			treatResult = (TreatsResult) result.getData();
			// With no data, the same request is sent again with the token stored in onCreateView,
			// and its reply comes back through this method.
			if(treatResult == null)
				getTreats(authToken);
			else if (treatResult._status)
			{
				// An empty list leaves the gallery without an adapter; the modulo math below needs
				// a size above zero.
				if(treatResult._list.size() != 0)
				{
					// For the selection below, with 5 treats: (1073741823 % 5) + 1073741823 - 1 =
					// 3 + 1073741822 = 1073741825, which getPosition folds to index 0.
					treatGallery.setAdapter(new ImageAdapterTreatsCircleGallery(getActivity(), treatResult));
					// start near the middle of the endless gallery so it can scroll both ways
					treatGallery.setSelection((Integer.MAX_VALUE/2)%treatResult._list.size()+Integer.MAX_VALUE/2-1);	
				}
					
			}
			else
				mainApp.showError(getActivity(), getActivity(), treatResult._message, "Error");
		}
		else if(result.getAction() == ServiceAction.ActionDeals)
		{
			dealResult = (DealsResult) result.getData();
			if(dealResult == null)
				getDeals(authToken);
			else if (dealResult._status)
			{
				if(dealResult._list.size() != 0)
				{
					// Same centring as for treats, using the deals list size.
					dealsGallery.setAdapter(new ImageAdapterDealsCircleGallery(getActivity(), dealResult));
					// start near the middle of the endless gallery so it can scroll both ways
					dealsGallery.setSelection((Integer.MAX_VALUE/2)%dealResult._list.size()+Integer.MAX_VALUE/2-1);
				}
				
			}
			else
				mainApp.showError(getActivity(), getActivity(), dealResult._message, "Error");
		}
	}
	
	/**
	 * Endless adapter over one TreatsResult. Every position passes through getPosition, and
	 * getView builds each item at the unselected size that TreatsCircleGallery also restores.
	 */
	public class ImageAdapterTreatsCircleGallery extends BaseAdapter
	{
		/*************************************************************************************
		 *@param : context 
		 *@description : constructor of the ImageAdapter class
		 ************************************************************************************/
		public  ImageAdapterTreatsCircleGallery(Context c, TreatsResult result)
		{
			mContext = c;
			this.result = result;
			// This assigns the fragment's imageLoader field, which onDestroyView later clears.
			imageLoader=new ImageDownloader(c);
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		LayoutInflater inflater;
		/*********************************************************************************
		 * @param : None
		 * @description : returns the total number of the images to be displayed
		 * @return : int
		 ********************************************************************************/
		
		public int getCount() 
		{
			// A huge count lets the gallery start near the middle and scroll far either way; real
			// items repeat every _list.size() positions.
			return Integer.MAX_VALUE;
		}
		
		public Object getItem(int position) 
		{
    		// Returns the folded index, not a list entry; the click listeners do their own modulo
    		// on the raw position.
    		return getPosition(position);
	    }
		
		public long getItemId(int position) 
		{
			return getPosition(position);
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			try {
				// Folded first, so every lookup below uses an index inside result._list.
				position = getPosition(position);
		  
				// A fresh item view is inflated on each call, so the sizes set below always start
				// from the layout.
				convertView = inflater.inflate(R.layout.treats_item, parent, false);
				holder = new ViewHolder();
		
				holder.details = (TextView) convertView.findViewById(R.id.treats_detail);
				holder.image = (ImageView) convertView.findViewById(R.id.treats_image);
				holder.orig_price = (TextView) convertView.findViewById(R.id.treats_orig_price);
				holder.orig_price.setText("-");
				holder.orig_price_text = (TextView) convertView.findViewById(R.id.original_price_text);
				holder.free_text = (TextView) convertView.findViewById(R.id.free_text_item);		
				
				holder.orig_price_layout = (LinearLayout) convertView.findViewById(R.id.item_original_price_layout);
				holder.image_layout = (LinearLayout) convertView.findViewById(R.id.item_image_layout);
				holder.bottom_price_layout = (LinearLayout) convertView.findViewById(R.id.item_price_bottom_layout);
				holder.title_layout = (LinearLayout) convertView.findViewById(R.id.item_title_layout);
				
				// At 1.5/1.6 scale this box is 255x59. These four sizes must equal the values
				// TreatsCircleGallery restores when an item loses selection, or items would change
				// size on deselect.
				LinearLayout.LayoutParams layoutParamsprice = new LinearLayout.LayoutParams((int)(170*addedWidth),(int)(37*addedHeight));
				holder.orig_price_layout.setLayoutParams(layoutParamsprice);
				
				LinearLayout.LayoutParams layoutParamsbottomprice = new LinearLayout.LayoutParams((int)(280*addedWidth),(int)(60*addedHeight));
				holder.bottom_price_layout.setLayoutParams(layoutParamsbottomprice);
				
				LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams((int)(280*addedWidth),(int)(120*addedHeight));
				holder.image_layout.setLayoutParams(layoutParamsImage);
				
				LinearLayout.LayoutParams layoutParamsTitle= new LinearLayout.LayoutParams((int)(280*addedWidth),(int)(60*addedHeight));
				holder.title_layout.setLayoutParams(layoutParamsTitle);
				
				// On a cache hit the thumbnail is shown at once. On a miss, DownloadImage sets it
				// later on the UI thread.
				Bitmap bitmap = memoryCache.get(result._list.get(position).images_thumb);
				if(bitmap == null)
				{
					try
					{
						new DownloadImage(holder.image).execute(result._list.get(position).images_thumb);
					}
					catch(Exception e1)
					{
						
					}
				}
				else
				{
					Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
					holder.image.setBackgroundDrawable(bitmapDrawable);
				}
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(250*addedWidth), (int)(260*addedHeight));
				
				// 10 px sides and 30 px top at baseline. The selected item instead gets 30 px
				// sides and no top padding in TreatsCircleGallery.
				convertView.setPadding((int)(10*addedWidth), (int) (30 * addedHeight), (int)(10*addedWidth), 0);
				
				holder.details.setText(result._list.get(position).title);
				holder.free_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				holder.orig_price_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				holder.orig_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				
				holder.details.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				holder.details.setSingleLine(false);
				holder.details.setEllipsize(TextUtils.TruncateAt.END);
				// Exactly two title lines when unselected; the selected item grows to three.
				holder.details.setMaxLines(2);
				holder.details.setMinLines(2);
								
				// The item box is 250x260 at baseline, for example 375x416 at 1.5/1.6 scale.
				convertView.setLayoutParams(new Gallery.LayoutParams(layoutParams));
			
			} catch (Exception e) {
				// The view is returned even after a failure, holding whatever was filled before
				// the exception.
				e.printStackTrace();
			} 
			return convertView;

		}
		
		public int checkPosition(int position)
		{
			return getPosition(position);
		}
		
		int getPosition(int position)
		{
			try {
				// Positions below the size pass unchanged. Larger ones wrap: with 4 treats,
				// position 10 becomes 2. An empty list would make the modulo throw; that is caught
				// and the position is returned unchanged.
				if (position >= result._list.size()) {		
					position = position % result._list.size();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return position;
		}
		private Context mContext;
		TreatsResult result;
	}
	
	/**
	 * Endless adapter over one DealsResult, with the same folding and scaling scheme as the treats
	 * adapter, using the deals_item layout and price fields.
	 */
	public class ImageAdapterDealsCircleGallery extends BaseAdapter
	{
		/*************************************************************************************
		 *@param : context 
		 *@description : constructor of the ImageAdapter class
		 ************************************************************************************/
		public  ImageAdapterDealsCircleGallery(Context c, DealsResult result)
		{
			mContext = c;
			this.result = result;
			imageLoader=new ImageDownloader(c);
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		LayoutInflater inflater;
		/*********************************************************************************
		 * @param : None
		 * @description : returns the total number of the images to be displayed
		 * @return : int
		 ********************************************************************************/
		
		public int getCount() 
		{
			return Integer.MAX_VALUE;
		}
		
		public Object getItem(int position) 
		{
    		return getPosition(position);
	    }
		
		public long getItemId(int position) 
		{
			return getPosition(position);
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolderDeals holder;
			
			try {
				position = getPosition(position);
		  
				convertView = inflater.inflate(R.layout.deals_item, parent, false);
				holder = new ViewHolderDeals();
		
				holder.details = (TextView) convertView.findViewById(R.id.deals_detail);
				holder.price = (TextView) convertView.findViewById(R.id.deals_price_item);
				holder.savings = (TextView) convertView.findViewById(R.id.deals_savings);
				holder.save = (TextView) convertView.findViewById(R.id.deals_save);
				holder.image = (ImageView) convertView.findViewById(R.id.deals_image);
      			holder.details.setText(result._list.get(position).title);
				
				holder.price_arrow_layout = (LinearLayout) convertView.findViewById(R.id.item_price_layout);
				holder.image_layout = (LinearLayout) convertView.findViewById(R.id.item_image_layout);
				holder.bottom_price_layout = (LinearLayout) convertView.findViewById(R.id.item_price_bottom_layout);
				holder.title_layout = (LinearLayout) convertView.findViewById(R.id.item_title_layout);
				
				// The price box is 150 wide here against 170 for treats; the other three sizes
				// match the treats item.
				LinearLayout.LayoutParams layoutParamsprice = new LinearLayout.LayoutParams((int)(150*addedWidth),(int)(37*addedHeight));
				holder.price_arrow_layout.setLayoutParams(layoutParamsprice);
				
				LinearLayout.LayoutParams layoutParamsbottomprice = new LinearLayout.LayoutParams((int)(280*addedWidth),(int)(60*addedHeight));
				holder.bottom_price_layout.setLayoutParams(layoutParamsbottomprice);
				
				LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams((int)(280*addedWidth),(int)(120*addedHeight));
				holder.image_layout.setLayoutParams(layoutParamsImage);
				
				LinearLayout.LayoutParams layoutParamsTitle= new LinearLayout.LayoutParams((int)(280*addedWidth),(int)(60*addedHeight));
				holder.title_layout.setLayoutParams(layoutParamsTitle);
				
				Bitmap bitmap = memoryCache.get(result._list.get(position).images_thumb);
				if(bitmap == null)
				{
					try
					{
						new DownloadImage(holder.image).execute(result._list.get(position).images_thumb);
					}
					catch(Exception e1)
					{
						
					}
				}

				else
				{
					Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
					holder.image.setBackgroundDrawable(bitmapDrawable);
				}
								
				// Sale and original prices get a "$" prefix; savings is shown as delivered.
				holder.price.setText("$"+result._list.get(position).sale_price);
				holder.save.setText(result._list.get(position).savings);
				holder.savings.setText("$"+result._list.get(position).original_price);
				
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(250*addedWidth), (int)(260*addedHeight));
				
				convertView.setPadding((int)(10*addedWidth), (int) (30 * addedHeight), (int)(10*addedWidth), 0);
				
				// The length is checked on the raw sale_price, without the "$": "1234.5" has 6
				// characters and gets 14sp, while "99.90" gets 16sp.
				if(result._list.get(position).sale_price.length() >= 6)
				{
					holder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}

				else
				{
					holder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				
				holder.save.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				holder.savings.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				holder.details.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				holder.details.setSingleLine(false);
				holder.details.setEllipsize(TextUtils.TruncateAt.END);
				holder.details.setMaxLines(2);
				holder.details.setMinLines(2);
								
				convertView.setLayoutParams(new Gallery.LayoutParams(layoutParams));
			
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return convertView;

		}
		
		public int checkPosition(int position)
		{
			return getPosition(position);
		}
		
		int getPosition(int position)
		{
			try {
				if (position >= result._list.size()) {		
					position = position % result._list.size();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return position;
		}
		private Context mContext;
		DealsResult result;
	}
	
	/**
	 * Groups the views looked up in one treats_item while getView fills it.
	 */
	private class ViewHolder
	{
		ImageView image;
		TextView details;
		TextView orig_price;
		TextView free_text;
		TextView orig_price_text;
		LinearLayout orig_price_layout;
		LinearLayout image_layout;
		LinearLayout bottom_price_layout;
		LinearLayout title_layout;
	}
	
	/**
	 * Same grouping for one deals_item.
	 */
	private class ViewHolderDeals
	{
		ImageView image;
		TextView details;
		TextView price;
		TextView savings;
		TextView save;
		LinearLayout price_arrow_layout;
		LinearLayout image_layout;
		LinearLayout bottom_price_layout;
		LinearLayout title_layout;
	}

	@Override
	public void onClicked(View v)
	{
		// Routes the two "all" links to the full treats or deals listing; other ids do nothing.
		int id = v.getId();
		if (id == R.id.deals_treats_all_treats)
			SlidingMain.main.switchContentDetails(new TreatsListing());
		else if (id == R.id.deals_treats_all_deals)
			SlidingMain.main.switchContentDetails(new DealsListing());
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Shows the search button in the main header only while the user is logged in.
		if(MainApplication.isLoggedIn)
			SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.VISIBLE);
		// Both services are stopped so their replies no longer arrive after the view is gone.
		if(serDeals != null)
			serDeals.stop();
		if(serTreats != null)
			serTreats.stop();
		try
		{
			// The three caches are cleared together. Any exception is swallowed so that the search
			// button line below still runs.
			imageLoader.clearCache();
			fileCache.clear();
			memoryCache.clear();
		}
		catch(Exception e)
		{
			
		}
		
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
	}	
	/**
	 * Loads one thumbnail off the UI thread and sets it as the background of the ImageView given
	 * at construction.
	 */
	private class DownloadImage extends AsyncTask<String, Void, Bitmap>
	{
		ImageView layoutimage;
		public DownloadImage(ImageView Image)
		{
			layoutimage = Image;
		}
		
		@Override
		protected Bitmap doInBackground(String... Image_URL) 
		{
		    String Downloadimage = Image_URL[0];
	        Bitmap bitmap = null;
		    try{
		         // try the file cache first, then download from the URL
		         File f = fileCache.getFile(Downloadimage);
		         // A missing cache file throws here, which sends control to the catch block and a
		         // direct download.
		         FileInputStream fis = new FileInputStream(f);
		         Bitmap b;
		         try {
		        	 b = BitmapFactory.decodeStream(fis);
		         } finally {
		        	 fis.close();
		         }
	             // A null decode means the cached file could not be read as an image, so the image
	             // is downloaded from the URL instead.
	             if(b != null)
	             {
	            	 bitmap = b;
	             }
	             else if(b == null)
	             {
	            	 InputStream input = new java.net.URL(Downloadimage).openStream();
	            	 try {
		        		bitmap = BitmapFactory.decodeStream(input);
	            	 } finally {
	            		 input.close();
	            	 }
	             }

		       //save the image to memory cache
		        memoryCache.put(Downloadimage, bitmap);
		    }catch(Exception e)
		    {
		    	// Reached when any step above throws; it downloads straight from the URL. If that
		    	// fails as well, the task returns null.
		    	try
		    	{
		    		InputStream input = new java.net.URL(Downloadimage).openStream();
		    		try {
	        			bitmap = BitmapFactory.decodeStream(input);
		    		} finally {
		    			input.close();
		    		}
	        		memoryCache.put(Downloadimage, bitmap);
		    	}catch(Exception e1)
		    	{
		    		bitmap = null;
		    	}
		    }
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			try
			{
				// Runs on the UI thread with the bitmap from doInBackground; any failure is
				// ignored and leaves the image unset.
				Drawable bitmapProfile = new BitmapDrawable(getResources(), result);
		        layoutimage.setBackgroundDrawable(bitmapProfile);
		   		
			}
			catch(Exception e)
			{
				
			}
		}
		@Override
		protected void onPreExecute() {
			
		}
	}

}
