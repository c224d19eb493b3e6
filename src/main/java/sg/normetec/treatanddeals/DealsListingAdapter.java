/*
 * Binds a list of deals to grid cells: title, "$"-prefixed sale and original prices, savings text
 * and a thumbnail. Thumbnails are first looked up in an in-memory cache; on a miss an AsyncTask
 * tries the file cache, then the network, and stores the decoded bitmap in memory. Each image view
 * is tagged with its thumbnail URL, so a download that finishes after the cell has been recycled
 * for another row leaves that cell's picture alone.
 */
package sg.normetec.treatanddeals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import sg.normetec.R;
import sg.normetec.data.DealsData;
import sg.normetec.imageloader.FileCache;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.imageloader.MemoryCache;

public class DealsListingAdapter extends BaseAdapter {

	// Data
	Context _context;
	/**
	 * Held by reference, not copied; DealsListing builds a new adapter for new data rather than
	 * changing this list.
	 */
	List<DealsData> dealResult;
	LayoutInflater inflater;
	Activity activity;
	ImageDownloader imageLoader;

	// Constructor
	public DealsListingAdapter(Activity activity, Context context, List<DealsData> messageReslt) {
		_context = context;
		this.dealResult = messageReslt;
		this.activity = activity;

		imageLoader = new ImageDownloader(this.activity);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		memoryCache = new MemoryCache();
		fileCache = new FileCache(context);
	}

	@Override
	public int getCount() {
		return dealResult.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the deal, so callers look deals up in their own list by
		// position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflate the convert view
		ViewHolderDeals holder;

		// Child views are looked up once per inflated cell and reused through the tag when the
		// grid recycles the cell.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.deals_listing_item, parent, false);
			holder = new ViewHolderDeals();

			// Inflate views
			holder.details = (TextView) convertView.findViewById(R.id.deals_detail);
			holder.price = (TextView) convertView.findViewById(R.id.deals_price);
			holder.savings = (TextView) convertView.findViewById(R.id.deals_savings);
			holder.save = (TextView) convertView.findViewById(R.id.deals_save);
			holder.image = (ImageView) convertView.findViewById(R.id.deals_image);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolderDeals) convertView.getTag();
		}

		// Bind data
		holder.details.setText(dealResult.get(position).title);
		Bitmap bitmap = memoryCache.get(dealResult.get(position).images_thumb);
		// The tag is set before any download starts so onPostExecute can check the cell still
		// shows this URL.
		holder.image.setTag(dealResult.get(position).images_thumb);
		// On a miss, a recycled cell keeps its previous bitmap until the download finishes.
		if(bitmap==null){
			new DownloadImage(holder.image).execute(dealResult.get(position).images_thumb);
		}else{
			holder.image.setImageBitmap(bitmap);
		}
		
		holder.price.setText("$"+dealResult.get(position).sale_price);
		holder.save.setText(dealResult.get(position).savings);
		holder.savings.setText("$"+dealResult.get(position).original_price);

		return convertView;
	}

	private class ViewHolderDeals {
		TextView details, price, savings, save;
		ImageView image;
	} 
	
	
	public FileCache fileCache;
	public MemoryCache memoryCache;


	/**
	 * Loads one thumbnail off the main thread and hands it to the image view only if the view's
	 * tag still matches.
	 */
	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
		ImageView layoutimage;
		String imageUrl;

		public DownloadImage(ImageView Image) {
			this.layoutimage = Image;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Bitmap doInBackground(String... Image_URL) {
			String Downloadimage = Image_URL[0];
			imageUrl = Downloadimage;
			Bitmap imag = null;

			try{

				// If the cached file is missing, FileInputStream throws and the catch below goes
				// to the network; if the file exists but does not decode, the else branch
				// downloads instead.
				File f = fileCache.getFile(Downloadimage);

				//from SD cache
				FileInputStream fis = new FileInputStream(f);
				Bitmap b;
				try {
					b = BitmapFactory.decodeStream(fis);
				} finally {
					fis.close();
				}
				if(b != null){
					imag = b;
				}else{
					URL myUrl;
					myUrl = new URL(Downloadimage);
					InputStream input = myUrl.openStream();
					try {
						imag = BitmapFactory.decodeStream(input);
					} finally {
						input.close();
					}
				}

				//put to memory cache
				memoryCache.put(Downloadimage, imag);

			} catch (Exception e) {
				try{

					URL myUrl;
					myUrl = new URL(Downloadimage);
					InputStream input = myUrl.openStream();
					try {
						imag = BitmapFactory.decodeStream(input);
					} finally {
						input.close();
					}

					//put to memory cache
					memoryCache.put(Downloadimage, imag);


				}catch(Exception ex){
					// Any network or decode failure ends in null, which onPostExecute then sets on
					// a still-matching cell.
					imag = null;
				}
			}
			return imag;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The reference check covers both being null; equals covers the same URL text held in
			// distinct string objects.
			if (imageUrl == layoutimage.getTag() || (imageUrl != null && imageUrl.equals(layoutimage.getTag()))) {
				layoutimage.setImageBitmap(result);
			}
		}
	}
}
