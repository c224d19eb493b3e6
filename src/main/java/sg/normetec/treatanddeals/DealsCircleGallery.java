/*
 * A Gallery that enlarges the selected item and shrinks the one selected before it. Every
 * constructor calls initiateAdapter, which top-aligns items and installs a selection listener. The
 * listener remembers the last selected item view. Each pixel size is a base number scaled by
 * TreatAndDeals.addedWidth or addedHeight, while text sizes stay in sp. Item views must contain
 * item_price_layout, item_image_layout, item_price_bottom_layout, item_title_layout,
 * deals_price_item and deals_detail, because each result is used without a null check.
 */
package sg.normetec.treatanddeals;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.normetec.R;

public class DealsCircleGallery extends Gallery{

	public DealsCircleGallery(Context context, AttributeSet attrs, int defStyle) 
	{
	        super(context, attrs, defStyle);
	        initiateAdapter(context);
	}

	public DealsCircleGallery(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        initiateAdapter(context);
	}

	public DealsCircleGallery(Context context) {
	        super(context);
	        initiateAdapter(context);
	}
	
	/**
	 * The only record of which item is enlarged. It is null until the first selection, so that
	 * selection only enlarges.
	 */
	View lastSelectedView = null;
	private void initiateAdapter(Context context) {         
	        setGravity(Gravity.TOP);
	        setOnItemSelectedListener(new OnItemSelectedListener() {

				// shrinks the previously selected item and enlarges the newly selected one
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
						// Restores the smaller sizes: price 150x37, bottom 280x60, image 280x120
						// and title 280x60, in an item of 250x260 base units. With addedWidth 1.5
						// and addedHeight 1.6 the item becomes (int)(250*1.5)=375 by
						// (int)(260*1.6)=416 px.
						if(lastSelectedView != null){
							LinearLayout price_linear_layout = (LinearLayout)lastSelectedView.findViewById(R.id.item_price_layout);
							LinearLayout image_linear_layout = (LinearLayout)lastSelectedView.findViewById(R.id.item_image_layout);
							LinearLayout price_linear_bottom = (LinearLayout)lastSelectedView.findViewById(R.id.item_price_bottom_layout);
							LinearLayout title_layout = (LinearLayout)lastSelectedView.findViewById(R.id.item_title_layout);
							LinearLayout.LayoutParams price_linear_layout_params = new LinearLayout.LayoutParams((int)(150*TreatAndDeals.addedWidth),(int)(37*TreatAndDeals.addedHeight));
							price_linear_layout.setLayoutParams(price_linear_layout_params);
							
							LinearLayout.LayoutParams price_linear_bottom_params = new LinearLayout.LayoutParams((int)(280*TreatAndDeals.addedWidth),(int)(60*TreatAndDeals.addedHeight));
							price_linear_bottom.setLayoutParams(price_linear_bottom_params);
							
							LinearLayout.LayoutParams image_linear_layout_params = new LinearLayout.LayoutParams((int)(280*TreatAndDeals.addedWidth),(int)(120*TreatAndDeals.addedHeight));
							image_linear_layout.setLayoutParams(image_linear_layout_params);
							
							LinearLayout.LayoutParams title_layout_params = new LinearLayout.LayoutParams((int)(280*TreatAndDeals.addedWidth),(int)(60*TreatAndDeals.addedHeight));
							title_layout.setLayoutParams(title_layout_params);
							
							TextView dealsprice = (TextView)lastSelectedView.findViewById(R.id.deals_price_item);
							TextView dealsdetail = (TextView)lastSelectedView.findViewById(R.id.deals_detail);
							
							// Text sizes use sp, so they follow the user's font scale rather than
							// the width and height ratios.
							dealsdetail.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f);
							
							dealsprice.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
							
							dealsdetail.setSingleLine(false);
							dealsdetail.setEllipsize(TextUtils.TruncateAt.END);
							// Equal min and max lines give every shrunk card a two-line detail,
							// ending in an ellipsis when longer.
							dealsdetail.setMaxLines(2);
							dealsdetail.setMinLines(2);
							
							
							// The 30-unit top padding pushes shrunk items down compared with the
							// selected item, which has zero top padding.
							lastSelectedView.setPadding((int)(10*TreatAndDeals.addedWidth),(int)(30*TreatAndDeals.addedHeight),(int)(10*TreatAndDeals.addedWidth), 0);
							
							lastSelectedView.setLayoutParams( new Gallery.LayoutParams((int)(250*TreatAndDeals.addedWidth), (int)(260*TreatAndDeals.addedHeight)));
							
						}
						
						LinearLayout price_linear_layout = (LinearLayout)arg1.findViewById(R.id.item_price_layout);
						LinearLayout image_linear_layout = (LinearLayout)arg1.findViewById(R.id.item_image_layout);
						LinearLayout price_linear_bottom = (LinearLayout)arg1.findViewById(R.id.item_price_bottom_layout);
						LinearLayout title_layout = (LinearLayout)arg1.findViewById(R.id.item_title_layout);
						// Enlarged sizes: price 185x42, image 280x145 and title 280x80, in an item
						// of 340x285 base units. With ratios 1.5 and 1.6 the item becomes 510 by
						// 456 px.
						LinearLayout.LayoutParams price_linear_layout_params = new LinearLayout.LayoutParams((int)(185*TreatAndDeals.addedWidth),(int)(42*TreatAndDeals.addedHeight));
						price_linear_layout.setLayoutParams(price_linear_layout_params);
						
						LinearLayout.LayoutParams price_linear_bottom_params = new LinearLayout.LayoutParams((int)(280*TreatAndDeals.addedWidth),(int)(60*TreatAndDeals.addedHeight));
						price_linear_bottom.setLayoutParams(price_linear_bottom_params);
						
						LinearLayout.LayoutParams image_linear_layout_params = new LinearLayout.LayoutParams((int)(280*TreatAndDeals.addedWidth),(int)(145*TreatAndDeals.addedHeight));
						image_linear_layout.setLayoutParams(image_linear_layout_params);
						
						LinearLayout.LayoutParams title_layout_params = new LinearLayout.LayoutParams((int)(280*TreatAndDeals.addedWidth),(int)(80*TreatAndDeals.addedHeight));
						title_layout.setLayoutParams(title_layout_params);
						
						TextView dealsprice = (TextView)arg1.findViewById(R.id.deals_price_item);
						TextView dealsdetail = (TextView)arg1.findViewById(R.id.deals_detail);
						
						// The price text size is not set on this path, so the item keeps whatever
						// size it already had, which is 16sp after it has been shrunk.
						dealsdetail.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f);
						
						
						dealsdetail.setSingleLine(false);
						dealsdetail.setEllipsize(TextUtils.TruncateAt.END);
						// Three lines here against two when shrunk, inside a title area that is 80
						// rather than 60 units tall.
						dealsdetail.setMaxLines(3);
						dealsdetail.setMinLines(3);
						
						
						
						
						arg1.setPadding((int)(30*TreatAndDeals.addedWidth),0,(int)(30*TreatAndDeals.addedWidth), 0);
						
						arg1.setLayoutParams( new Gallery.LayoutParams((int)(340*TreatAndDeals.addedWidth), (int)(285*TreatAndDeals.addedHeight)));
						

						
					
					// Stored only after resizing. If the same view is selected again, it is shrunk
					// and then enlarged again in one call.
					lastSelectedView = arg1;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
	        	
	        });
	          
	    }
	
	   
}
