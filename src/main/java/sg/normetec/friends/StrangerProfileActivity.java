package sg.normetec.friends;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import sg.normetec.ClickListener;
import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.configs.Configs;
import sg.normetec.data.InviteFriendResult;
import sg.normetec.imageloader.ImageDownloader;

/**
 * Profile of a user who is not a friend yet: picture, name and an "Add Friend" button, which
 * sends a friend request. The button's android:onClick="onClicked" reaches onClicked through
 * SlidingMain while currentFragment is StrangerProfile.
 */
public class StrangerProfileActivity extends Fragment implements
		ServiceListener, ClickListener {

	// stored preferences: auth token
	private SharedPreferences p;
	// this is the header token of auth-code
	private String au;

	private View v;
	private ImageView iv_avatar;
	private TextView tv_name;
	private Button add_friend_button;

	private Service _serviceInviteFriend;
	private MainApplication _mainApp;
	private ImageDownloader downloader;

	private String _stranger_user_id = "", _stranger_first_name = "",
			_stranger_last_name = "", _stranger_picture = "";

	/**
	 * The picture is a path relative to Configs.API_URL from the feed, the ranking and the photo
	 * screens, a full address from the likers list, and empty from the contacts list.
	 */
	public StrangerProfileActivity(String id, String first_name,
			String last_name, String image) {

		_stranger_user_id = id;
		_stranger_first_name = first_name;
		_stranger_last_name = last_name;
		_stranger_picture = image;

	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		if (hidden) return;

		SlidingMain.currentFragment = FragmentLocation.StrangerProfile;
		SlidingMain.main.text_header.setText("Profile");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		SlidingMain.currentFragment = FragmentLocation.StrangerProfile;
		SlidingMain.main.text_header.setText("Profile");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);

		p = getActivity().getSharedPreferences("normetec_prefs",
				Context.MODE_PRIVATE);
		au = p.getString("normetec_auth_token", "");

		_mainApp = MainApplication.getInstance();

		v = inflater.inflate(R.layout.stranger_profile_layout, container,
				false);

		iv_avatar = (ImageView) v.findViewById(R.id.stranger_profile_picture);
		tv_name = (TextView) v.findViewById(R.id.stranger_profile_name);
		add_friend_button = (Button) v
				.findViewById(R.id.stranger_profile_add_friend_button);

		tv_name.setText(_stranger_first_name + " " + _stranger_last_name);

		// Image downloader object
		downloader = new ImageDownloader(getActivity());
		// An empty or "null" picture keeps the default picture of the layout.
		if (_stranger_picture != null && _stranger_picture.length() != 0
				&& !_stranger_picture.equals("null")) {
			String link = _stranger_picture.contains("http") ? _stranger_picture
					: Configs.API_URL + _stranger_picture;
			downloader.download(true, link, R.drawable.default_prof_pic,
					iv_avatar);
		}

		return v;
	}

	@Override
	public void onClicked(View view) {
		switch (view.getId()) {
		case R.id.stranger_profile_add_friend_button:
			inviteFriend(au, _stranger_user_id);
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the progress dialog, which onCompleted dismisses.
	 */
	private void inviteFriend(String auth_token, String friend_id) {
		Common.displayProgressDialog(getActivity(), true);
		_serviceInviteFriend = new Service(this);
		_serviceInviteFriend.inviteFriend(auth_token, friend_id);
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		// Closes the progress dialog that inviteFriend opened, whatever the outcome.
		Common.progressDialog.dismiss();
		if (result == null) {
			_mainApp.showError(
					getActivity(),
					getActivity(),
					"Failed to load data. Please make sure that the connection is OK, then try again.",
					null);
		} else if (result.getAction() == ServiceAction.ActionInviteFriend) {

			InviteFriendResult inviteResult = (InviteFriendResult) result
					.getData();

			if (inviteResult == null) {
				_mainApp.showError(
						getActivity(),
						getActivity(),
						"Failed to load data. Please make sure that the connection is OK, then try again.",
						null);
			} else if (inviteResult._status.equals("1000")) {
				// The request is sent once; the button stays disabled on this screen.
				add_friend_button.setEnabled(false);
				add_friend_button.setText("Request Sent");
				Toast.makeText(getActivity(), inviteResult._message,
						Toast.LENGTH_SHORT).show();
			} else {
				_mainApp.showError(getActivity(), getActivity(),
						inviteResult._message, "Error");
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (_serviceInviteFriend != null) {
			_serviceInviteFriend.stop();
		}

		downloader.clearCache();
		iv_avatar.setImageBitmap(null);
	}
}
