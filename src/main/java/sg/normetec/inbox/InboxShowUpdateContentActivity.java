/*
 * Shows one announcement's sender and content, both passed to the constructor, and requests that
 * announcement's details with the stored auth token. onCreateView sets the header and the
 * current-fragment marker, fills the two text views, then starts the request. The completion
 * callback leaves the view as the constructor values set it.
 */
package sg.normetec.inbox;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sg.normetec.FragmentLocation;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;

public class InboxShowUpdateContentActivity extends Fragment implements ServiceListener  {

	private View v;

	private Service _serviceGetAnnouncements;
	private String _id = "", _sender = "", _content = "";
	SharedPreferences preferences = null;
	private String authToken = null;

	/**
	 * The three strings are used in onCreateView: sender and content fill the text views, and id
	 * names the announcement for the details request.
	 */
	public InboxShowUpdateContentActivity(String id, String sender, String content) {

		_id = id;
		_sender = sender;
		_content = content;
		SwipeyInboxMainActivity.refresh = true;//makes sure its fetch!
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		SlidingMain.currentFragment = FragmentLocation.InboxShowUpdateContent;
		SlidingMain.main.text_header.setText("Inbox");

		v = inflater.inflate(R.layout.inbox_update_content_layout, container,false);

		preferences = getActivity().getSharedPreferences("normetec_prefs",Activity.MODE_PRIVATE);
		authToken = preferences.getString("normetec_auth_token", "");

		TextView txTemp = (TextView) v.findViewById(R.id.inbox_update_itemt_layout_sender);
		txTemp.setText(_sender);

		TextView txTemp1 = (TextView) v.findViewById(R.id.inbox_update_itemt_layout_content);
		txTemp1.setText(_content);

		// The token defaults to an empty string when none is stored, and the request is still sent
		// with it.
		getAnnouncements(authToken, _id);

		return v;
	}

	public void onCompleted(Service service, ServiceResponse result) {
	}
	private void getAnnouncements(String auth_token, String id) {

		_serviceGetAnnouncements = new Service(this);
		_serviceGetAnnouncements.getAnnouncementsDetails(auth_token, id);
	}

}
