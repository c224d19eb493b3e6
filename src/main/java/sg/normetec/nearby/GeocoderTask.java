/*
 * Looks up a typed place name off the main thread, then marks the first match on a GoogleMap if it
 * lies in Singapore. doInBackground asks the platform Geocoder for up to three matches and stores
 * the first match's country code in a field. onPostExecute reads that field, clears the map, drops
 * a custom marker, zooms to level 15 and writes the coordinates to static fields of
 * NearbyLoggedinActivity. getSearchedLocation returns null until a match has been placed.
 */
package sg.normetec.nearby;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

import sg.normetec.R;

public class GeocoderTask extends AsyncTask<String, Void, List<Address>> {

    private Context _context;
	private GoogleMap _map;
	private LatLng _searchedLatlng;
	/**
	 * Starts empty and is set only when the first match has a country code, so a failed lookup
	 * never passes the Singapore check.
	 */
	private String country_code = "";
	
	GeocoderTask(Context context, GoogleMap map) {
		_context = context;
		_map = map;
		_searchedLatlng = null;
	}	

    // Finding addresses from location name
    @Override
    protected List<Address> doInBackground(String... locationName) {

        Geocoder geocoder = new Geocoder(_context);
        List<Address> addresses = null;

        try {
            // A network or service failure is caught below and leaves addresses null; an empty
            // list makes get(0) throw into the inner catch, which keeps country_code empty.
            addresses = geocoder.getFromLocationName(locationName[0], 3);
            try{
            	country_code = addresses.get(0).getCountryCode().toString();
            	Log.e("ADDRESS", "COUNTRY CODE: " + addresses.get(0).getCountryCode().toString());
            }catch(Exception e){
            	e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return addresses;
    }

    // Executed after the complete execution of doInBackground() method
    @Override
    protected void onPostExecute(List<Address> addresses) {

    	// The method goes on after this toast; country_code is still empty, so the map is cleared
    	// and the not-in-Singapore toast follows.
    	if(addresses==null || addresses.size()==0){ 
            Toast.makeText(_context, "No Location found", Toast.LENGTH_SHORT).show();                     
        }
    	//remove all markers
    	_map.clear();
    	if(country_code.equals("SG")){
	        // Adding a marker on Google Map for the first matching address
	        for(int i=0;i<addresses.size();i++){
	 
	            Address address = addresses.get(0);
	     
	            // Creating a LatLng, to display in Google Map
	            LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
	     
	            String addressText = String.format("%s, %s",
	                    address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
	                    address.getCountryName());
	            
	            // Only the first pass places a marker and moves the camera, so at most one marker
	            // is shown however many matches came back.
	            if(i==0){
	            	// These shared static fields let the other screen read the searched point.
	            	NearbyLoggedinActivity._searchedLat = address.getLatitude();
	            	NearbyLoggedinActivity._searchedLng = address.getLongitude();
	            	Log.e("GEOCODER TASK",(address.getLatitude() +"   "+address.getLongitude()));
	            	_searchedLatlng = latLng;
	            	
	 	            MarkerOptions markerOptions = new MarkerOptions();
	                markerOptions.position(_searchedLatlng);
	                markerOptions.title(addressText);
	                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(_context.getResources(), R.drawable.marker)));
				
	                _map.addMarker(markerOptions);
	                
					_map.animateCamera(CameraUpdateFactory.newLatLngZoom(_searchedLatlng, 15));  
	            }
			}
    	}else{
    		Toast.makeText(_context, "Location is not in Singapore area.", Toast.LENGTH_LONG).show();
    	}
    }
    
    public LatLng getSearchedLocation(){
    	return _searchedLatlng;
    }
}
