/*
 * Binds a list of TreatsData to grid cells showing each item's title and thumbnail. getView reuses
 * cells through a view holder and tags the image view with the thumbnail URL. It then sets a
 * bitmap from the adapter's memory cache or starts a DownloadImage task. The task tries the file
 * cache first, then the network, and stores the bitmap in the memory cache. Back on the UI thread,
 * it sets the bitmap only if the view still carries the same URL.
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
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import sg.normetec.R;
import sg.normetec.data.TreatsData;
import sg.normetec.imageloader.FileCache;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.imageloader.MemoryCache;

public class TreatsListingAdapter extends BaseAdapter {
	List<TreatsData> treatResult;
	Context _context;
	Activity activity;
	ImageDownloader imageLoader;
	LayoutInflater inflater;
	/**
	 * Created per adapter, so the adapter built after each refresh starts with an empty memory
	 * cache and loads thumbnails again.
	 */
	public MemoryCache memoryCache;
	public FileCache fileCache;
	public TreatsListingAdapter(Activity a,Context con, List<TreatsData> data) {
		_context = con;
		// The list is held by reference; getCount and getView read it on every call.
		treatResult = data;
		activity = a;
		imageLoader = new ImageDownloader(_context);
	       inflater =(LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	       memoryCache = new MemoryCache();
			fileCache = new FileCache(_context);
	}

	@Override
	public int getCount() {
		return treatResult.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the data item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolderDeals holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.treat_listing_item, parent,
					false);
			holder = new ViewHolderDeals();
			holder.details = (TextView) convertView.findViewById(R.id.treats_detail);
			holder.image = (ImageView) convertView.findViewById(R.id.treats_image);
			// The holder goes in the cell's tag, while the image view's own tag holds the
			// thumbnail URL.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderDeals) convertView.getTag();
		}

		
		holder.details.setText(treatResult.get(position).title);
		// The thumbnail URL is the cache key. On a miss, the download fills this holder's image
		// view when it completes, unless the view has since been bound to another URL.
		holder.image.setTag(treatResult.get(position).images_thumb);
		Bitmap bitmap = memoryCache.get(treatResult.get(position).images_thumb);

		  if(bitmap == null) {
		   new DownloadImage(holder.image).execute(treatResult.get(position).images_thumb );
		  } else {
			  holder.image.setImageBitmap(bitmap);
		  }

		return convertView;
	}

	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

		ImageView layoutimage;
		/**
		 * The URL the view carried when the task was created; onPostExecute compares it to drop
		 * stale results.
		 */
		Object requestTag;

		public DownloadImage(ImageView Image){
			layoutimage = Image;
			requestTag = Image.getTag();
		}
		@Override
		protected void onPreExecute() {
				}

		@Override
		protected Bitmap doInBackground(String... Image_URL) {
			String Downloadimage = Image_URL[0];
			Bitmap bitmap=null;
			try {
				
				// A missing cache file makes FileInputStream throw, which sends control to the
				// network download in the catch block.
				File f = fileCache.getFile(Downloadimage);
				
				FileInputStream fileInput = new FileInputStream(f);
				try {
					bitmap = BitmapFactory.decodeStream(fileInput);
				} finally {
					closeQuietly(fileInput);
				}
				
				// A cache file that exists but decodes to null also falls back to the network.
				if (bitmap == null) {
					URL url = new URL(Downloadimage);
					InputStream input = url.openStream();
					try {
						// Decode Bitmap
						bitmap = BitmapFactory.decodeStream(input);
					} finally {
						closeQuietly(input);
					}
					
				}
				// The bitmap goes only into the memory cache, never into the file cache, and it is
				// stored even when decoding gave null.
				memoryCache.put(Downloadimage, bitmap);
				
				return bitmap;

			} catch (Exception e) {

				// A second attempt straight from the network. Any failure here yields null, which
				// still reaches onPostExecute.
				try {
					URL url = new URL(Downloadimage);
					InputStream input = url.openStream();
					try {
						// Decode Bitmap
						bitmap = BitmapFactory.decodeStream(input);
					} finally {
						closeQuietly(input);
					}
					memoryCache.put(Downloadimage, bitmap);

					return bitmap;
				} catch (Exception e1) {
					return null;
				}
			}
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			Object currentTag = layoutimage.getTag();
			// Null-safe tag check. If the cell is rebound from URL A to URL B while A downloads,
			// A's bitmap is dropped.
			if (requestTag == null ? currentTag != null : !requestTag.equals(currentTag)) {
				return;
			}
			layoutimage.setImageBitmap(result);

		}
	}

	/**
	 * Close failures are ignored, so they cannot replace a decoded bitmap or an exception already
	 * thrown.
	 */
	private static void closeQuietly(InputStream in) {
		try {
			in.close();
		} catch (IOException ignored) {
		}
	}

	private class ViewHolderDeals {
		TextView details;
		TextView price;
		TextView save;
		TextView savings;
		ImageView image;
	}
}
