/*
 * Supplies rows for an adapter-backed widget, each pairing a text with an image loaded from a URL.
 * The two parallel lists share indices, so position i shows text i and image i. Rows are recycled
 * through a view holder stored in the row tag, and image loading is delegated to ImageDownloader.
 */
package sg.normetec.util.adapter;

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
import sg.normetec.imageloader.ImageDownloader;

public class ImageTextHorizontalAdapter extends BaseAdapter 
{
	private Activity _ac = null;
	private Context _context = null;
	private ArrayList<String> _lstImages = new ArrayList<String>();
	private ArrayList<String> _lstTexts = new ArrayList<String>();
	
	private LayoutInflater _inflater = null;
	private ImageDownloader _imageDownloader = null;
	
	public ImageTextHorizontalAdapter(Context context)
	{
		_imageDownloader = new ImageDownloader(context);		
	}
	
	public ImageTextHorizontalAdapter(Activity ac, Context context, ArrayList<String> images, ArrayList<String> texts)
	{
		_ac = ac;
		_context = context;
		_lstImages = images;
		_lstTexts = texts;
		_inflater = (LayoutInflater)_ac.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		_imageDownloader = new ImageDownloader(context);
	}
	
	@Override
	public int getCount() 
	{
		// The count follows the longer list; for 3 images and 2 texts it is 3.
		return Math.max(_lstImages.size(), _lstTexts.size());
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return (long)position;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) 
	{
		ImageViewHolder holder  = new ImageViewHolder();
				
		// A row is inflated only when no recycled view is passed in. Its child views are cached in
		// a holder kept as the tag, so recycled rows skip findViewById.
		if (view == null)
	    {
	        view = _inflater.inflate(R.layout.layout_image_name_horizonal_row, null);
	        holder.iv = (ImageView)view.findViewById(R.id.layout_image_name_horizontal_image);
	        holder.tv = (TextView)view.findViewById(R.id.layout_image_name_horizontal_name);
	        view.setTag(holder);
	    }
	    else 
	        holder=(ImageViewHolder)view.getTag();
		
	    holder.tv.setText(_lstTexts.get(index));
	    String imageUrl = _lstImages.get(index);
	    
	    // The literal text "null" and the empty string both mean no image; the drawable is then
	    // cleared so a recycled row does not keep the previous row's picture.
	    if (!imageUrl.equals("null") && !imageUrl.equals(""))
	    	_imageDownloader.download(imageUrl, holder.iv);
	    else
	    	holder.iv.setImageDrawable(null);
	    
		return view;
	}
	
	//Holder class for retaining the image and name objects reference
	private class ImageViewHolder 
	{ 
	    public ImageView iv; 
	    public TextView tv; 
	}
	
	
}
