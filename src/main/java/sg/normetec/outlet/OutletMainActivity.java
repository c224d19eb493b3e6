/*
 * Fragment that lists the outlets of one type, fetched from the server, with a drop-down list of
 * five types that replaces the shown outlets when one is picked. Creating the view sets the shared
 * header and search button, hides both lists and loads the first type, and onResume then attaches
 * the type adapter. getOutlet starts a request and keeps it in ser, and onCompleted ignores an
 * answer from any service other than the latest before it fills the outlet list or shows an error.
 * onClicked toggles the type list, and onDestroyView stops the pending request and clears the
 * image cache.
 */
package sg.normetec.outlet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sg.normetec.ClickListener;
import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.ResultCode;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.CC;
import sg.normetec.data.CCResult;
import sg.normetec.data.Type;
import sg.normetec.imageloader.ImageDownloader;

public class OutletMainActivity extends Fragment implements ServiceListener, ClickListener {
    private TextView _textview_outletType;
    private ListView _listview_outlet;
    private RelativeLayout _progress_dialog;
    private ListView _listview_type;  
    
    private OutletAdapter _adapter_outlet;
    private OutletTypeAdapter _adapter_type;
    private View v;
    
    private MainApplication _mainApp;
    
    /**
     * Each entry pairs the label shown in the type list with the keyword sent to the server; index
     * 0 is the type loaded when the view is created.
     */
    private final Type[] OUTLET_TYPES = {
    	new Type( "COMMUNITY CLUB", "cc" ),
		new Type( "COMMUNITY DEVELOPMENT COUNCIL", "cdc" ),
		new Type( "NATIONAL COMMUNITY LEADERSHIP INSTITUTES", "ncli" ),
		new Type( "OUTWARD BOUND SINGAPORE", "obs" ),
		new Type( "WATER-VENTURE", "wv" )
    };
    
    /**
     * Restores the shared header when the fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	if (hidden) return;
    	SlidingMain.currentFragment = FragmentLocation.Outlet;
    	SlidingMain.main.text_header.setText("Outlets");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SlidingMain.currentFragment = FragmentLocation.Outlet;
		SlidingMain.main.text_header.setText("Outlets");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		_mainApp = MainApplication.getInstance();
		
		v = inflater.inflate(R.layout.outlet_main_layout, container, false);
		
		_textview_outletType = (TextView)v.findViewById(R.id.outlet_textview);
		
		_listview_outlet = (ListView)v.findViewById(R.id.outlet_main_listview);
		_listview_outlet.setVisibility(View.GONE);
		
		_listview_type = (ListView)v.findViewById(R.id.listViewType);
		_listview_type.setVisibility(View.GONE);
		
		_progress_dialog = (RelativeLayout)v.findViewById(R.id.outlet_main_progress_dialog_layout);
		_progress_dialog.setVisibility(View.GONE);
		
		// The views must be found before this call, since getOutlet changes their visibility.
		getOutlet( OUTLET_TYPES[0].keyword );
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The adapter is built from OUTLET_TYPES itself, so a row's position indexes the same
		// array inside its click handler.
		_adapter_type = new OutletTypeAdapter(getActivity(), getActivity(), OUTLET_TYPES);
		_listview_type.setAdapter(_adapter_type);
	}

	public class OutletTypeAdapter extends BaseAdapter {
		private Type[] _data;
		private Activity _ac;
		private Context _context;
		private LayoutInflater _inflater;
		
		public OutletTypeAdapter(Activity ac, Context context, Type[] outletTypes) {
			_ac = ac;
			_context = context;
			_data = outletTypes;
			
	    	_inflater = (LayoutInflater)_ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
		
		@Override
		public int getCount() {
			return _data.length;
		}

		@Override
		public Object getItem(int position) {
			return _data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			OutletHolder holder = new OutletHolder();
			if (view == null) {
				view = _inflater.inflate(R.layout.outlet_type_row, null);

				holder.tv_name = (TextView)view.findViewById(R.id.outlet_row_name_text);
				view.setTag(holder);
			} else
				holder = (OutletHolder)view.getTag();
			
			holder.tv_name.setText(_data[position].name);
	
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {  
					// OUTLET_TYPES and _data are the same array here, so the keyword sent and the
					// label shown come from one entry.
					Type type = OUTLET_TYPES[position];
					
					_listview_type.setVisibility(View.GONE);
					_textview_outletType.setText(_data[position].name);
					
					getOutlet( type.keyword );
				}  
			});
			
			return view;
		}
		
		private class OutletHolder {
			TextView tv_name;
		}
	}
	
	/**
	 * Holds the most recent request; onCompleted compares against it so that answers to earlier,
	 * replaced requests are dropped.
	 */
	Service ser;
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		// Example: picking a second type before the first answer arrives makes ser point at the
		// new Service, so the first answer returns here without touching the views.
		if (service != ser)
			return;
		if (result == null){
			_progress_dialog.setVisibility(View.GONE);
			_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null );
		}
		else {
			if(result.getAction() == ServiceAction.ActionGetOutLet){
				final CCResult ccResult = (CCResult)result.getData();
				if(ccResult == null){
					// A null payload with MovedTemp offers a redirect. Any other null payload
					// shows the connection error.
					if( result.getCode().equals( ResultCode.MovedTemp ) )
						Common.redirectToWebsiteMessage( getActivity(), getActivity(), "Redirect to OnePA?", null );
					else {
						_progress_dialog.setVisibility(View.GONE);
						_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null );
					}
				}
				else if(ccResult._status){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_listview_outlet.setVisibility(View.VISIBLE);
							_progress_dialog.setVisibility(View.GONE);
							
							ArrayList<CC> cc_items = new ArrayList<CC>();
							// Drops entries whose name starts with PA- or T-Net; from PA-Alpha,
							// T-Net Beta and Gamma CC only Gamma CC is kept, so row positions can
							// differ from positions in the returned list.
							for( int i = 0; i < ccResult._list.size(); i ++ ) {
								if( !ccResult._list.get(i).name.startsWith( "PA-" ) && !ccResult._list.get(i).name.startsWith( "T-Net" ) )
									cc_items.add(ccResult._list.get(i));
							}
							
							_adapter_outlet = new OutletAdapter( getActivity(), getActivity(), cc_items);
							_listview_outlet.setAdapter(_adapter_outlet);				
						}
					});
				}
				else {
					// A payload with status false shows the server's own message under the title
					// Error.
					_listview_outlet.setVisibility(View.GONE);
					_progress_dialog.setVisibility(View.GONE);
					
					_mainApp.showError(getActivity(), getActivity(), ccResult._message, "Error");
				}
			}
		}
	}
	
	private void getOutlet( String type ) {
		// Both lists stay hidden and the progress view shows until onCompleted handles the answer.
		_listview_type.setVisibility(View.GONE);
		_listview_outlet.setVisibility(View.GONE);
		_progress_dialog.setVisibility(View.VISIBLE);
		
		// A new Service per request; assigning it to ser makes the answer to any earlier request
		// stale.
		ser = new Service(this);
		ser.getOutlet( type );
	}

	/**
	 * Called through the ClickListener interface; it only toggles the type list and fetches
	 * nothing.
	 */
	@Override
	public void onClicked(View v) {
		if(_listview_type.getVisibility() == View.VISIBLE)
			_listview_type.setVisibility(View.GONE);
		else
			_listview_type.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// ser stays null until the first getOutlet call, so the check avoids calling stop before
		// any request exists.
		if( ser != null ) {
			ser.stop();
		}
		// A fresh ImageDownloader is created only to clear the cache and is not kept.
		ImageDownloader img=new ImageDownloader(getActivity());
		img.clearCache();
	}
}
