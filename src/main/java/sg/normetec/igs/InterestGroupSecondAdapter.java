/*
 * Binds a list of InterestGroupInfo items to list rows that show an image, a title, a description
 * and a like control, and handles the like round trip itself as a ServiceListener. A tap on the
 * like button flips the row's isLiked and icon at once, then sends a like or unlike Service
 * request. Each Service is stored in feedPositions with its row index, and onCompleted looks that
 * index up to update like_count, keep or revert isLiked, and redraw through notifyDataSetChanged.
 * After a successful like it requests the row's external feed so that feed_id, which a later
 * unlike sends, gets filled in. setAuth_token must be called before any like, or requests go out
 * with the empty default token.
 */
package sg.normetec.igs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.ExFeedResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.InterestGroupInfo;
import sg.normetec.imageloader.ImageDownloader;

public class InterestGroupSecondAdapter extends BaseAdapter implements ServiceListener{
    /**
     * This is the list the caller passed in, and it is changed in place: the click handler and
     * onCompleted write like_count, isLiked and feed_id on its items.
     */
    private ArrayList<InterestGroupInfo> _data;
    private Context _context;
    private Activity _ac;
    private LayoutInflater _inflater;
    private ImageDownloader _imageDowloader;
    /**
     * No code in this class changes _bRecommend, so every detail screen opened from a row gets
     * true.
     */
    private boolean _bRecommend = true;
    /**
     * Auth token for every like, unlike, feats and feed request; it stays empty until
     * setAuth_token is called.
     */
    private String _au = "";
    private MainApplication _mainApp = null;
    /**
     * These three fields hold the row that was tapped last. onCompleted applies each like, unlike
     * and feed response to the row its request was sent for, kept in feedPositions.
     */
    private String source_uri = "";
    private TextView temp_Like;
    /**
     * onCompleted also overwrites temp_position with the row removed from feedPositions, so a feed
     * lookup sent from there is filed under that same row.
     */
    private int temp_position;
    // The row each like, unlike and feed lookup was sent for, by the request's Service.
    private Map<Service, Integer> feedPositions = new IdentityHashMap<Service, Integer>();

    /**
     * ac supplies the inflater and the activity for progress dialogs and error messages; context
     * supplies resources and the image downloader.
     */
    public InterestGroupSecondAdapter(Activity ac,Context context, ArrayList<InterestGroupInfo> data) {
        _context = context;
        _ac = ac;
        _data = data;
        _imageDowloader = new ImageDownloader(context);

        _inflater =  (LayoutInflater)ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _mainApp = MainApplication.getInstance();
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object getItem(int arg0) {
        return _data.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    public void setAuth_token(String au){
        _au = au;
    }

    /**
     * A recycled row reuses the holder stored in its tag. Every field is then rebound from _data
     * at position, so nothing from the row's previous item stays on screen.
     */
    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        final InterestGroupInfoHolder holder;
        if(view == null) {
            holder = new InterestGroupInfoHolder();
            view = _inflater.inflate(R.layout.ig_info_row, null);
            holder.image = (ImageView)view.findViewById(R.id.ig_info_row_image);
            holder.tv_title = (TextView)view.findViewById(R.id.ig_info_row_title_text);
            holder.tv_desc = (TextView)view.findViewById(R.id.ig_info_row_description_text);
            holder.ig_like_view = (LinearLayout)view.findViewById(R.id.ig_like_view);
            holder.tv_like_count = (TextView)view.findViewById(R.id.ig_like_count);
            holder.like_btn = (ImageView)view.findViewById(R.id.ig_like_btn);
            view.setTag(holder);
        } else {
            holder = (InterestGroupInfoHolder) view.getTag();
        }
        holder.tv_title.setText(_data.get(position).title);
        holder.tv_desc.setText(_data.get(position).content);
        String imgUrl = _data.get(position).image;
        // Both the literal text "null" and an empty string count as no image and get the default
        // drawable; any other URL goes to the downloader together with that default.
        if(imgUrl.equals("null")||imgUrl.equals("")){
            holder.image.setImageResource(R.drawable.default_interestgroup);
        } else{
            _imageDowloader.download(imgUrl, R.drawable.default_interestgroup, holder.image);
        }
        // The like controls are shown only to logged-in users, and the flag is read again on each
        // bind.
        if (MainApplication.isLoggedIn){
            holder.ig_like_view.setVisibility(View.VISIBLE);
        }else{
            holder.ig_like_view.setVisibility(View.GONE);
        }

        // The icon follows isLiked, which onCompleted changes before calling notifyDataSetChanged.
        if (_data.get(position).isLiked){
            holder.like_btn.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_liked));
        }else{
            holder.like_btn.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_like));
        }

        // A missing or empty count is shown as "0", so the Integer.parseInt of this text in onCompleted gets
        // a number.
        if ((_data.get(position).like_count == null)||(_data.get(position).like_count.equals(""))){
            holder.tv_like_count.setText("0");
        }else{
            holder.tv_like_count.setText(_data.get(position).like_count);

        }

        // The listener is set again on every bind, so it always closes over this row's current
        // position and holder. The UI changes first: the icon and isLiked flip before any
        // response, and onCompleted sets isLiked back if the server reports failure.
        holder.like_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URI is built from the row's four ids and is the key the like request
                // registers the group under.
                source_uri = createSourceURI(_data.get(position).id, _data.get(position).paid,
                        _data.get(position).igid, _data.get(position).ccid);
                String source_title  =  _data.get(position).title;
                String source_image =  _data.get(position).image;
                String source_description = _data.get(position).content;
                temp_Like = holder.tv_like_count;
                temp_position = position;

                // An unlike sends the feed_id the row got from an earlier feed lookup; a like
                // sends the group's title, image and content along with its URI.
                if (_data.get(position).isLiked){
                    unlikeFeed(_au,_data.get(position).feed_id);
                    holder.like_btn.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_like));
                    _data.get(position).isLiked = false;
                }else{
                    likeExFeed(_au, source_uri,source_title,source_image,source_description);
                    holder.like_btn.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_liked));
                    _data.get(position).isLiked = true;
                }




            }
        });

        // A tap anywhere else on the row opens the detail screen with the item's fields, the type
        // "recommended" and _bRecommend.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SlidingMain.main.switchContentDetails(
                        new InterestGroupDetailActivity(_data.get(position).id, _data.get(position).paid,
                                _data.get(position).igid, _data.get(position).ccid, _data.get(position).image,
                                "recommended",_data.get(position).title, _data.get(position).content,
                                _data.get(position).cc_name,_data.get(position).date_to,_data.get(position).date_from,
                                _bRecommend));
            }
        });
        return view;
    }

    // Builds the URI that identifies this group in the external feed
    protected String createSourceURI(String id,String _pa_id, String _ig_id,String _ccid) {
        // Values are joined in as given, with no encoding. For id 7, pa_id 2, ig_id 3 and ccid 9
        // the query ends in "?type=recommended&id=7&pa_id=2&ig_id=3&ccid=9", the same string the
        // list fragment builds for that item.
        String _exSource_uri = "http://www.portal.example/cc/activities/groups/?type=recommended&id="+
                id+"&pa_id="+ _pa_id +"&ig_id=" + _ig_id+"&ccid="+_ccid;
        return _exSource_uri;
    }

    /**
     * Opens the progress dialog, which onCompleted dismisses, and files the row in temp_position
     * against this request's Service before sending.
     */
    private void likeExFeed(String auth_token, String source_uri, String source_title, String source_image, String source_description) {
        Common.displayProgressDialog(_ac, true);
        Service ser = new Service(InterestGroupSecondAdapter.this);
        feedPositions.put(ser, temp_position);
        ser.likeExFeed(auth_token, source_uri,source_title,source_image,source_description);
    }

    /**
     * Same steps as likeExFeed, for an unlike: the row is filed against this request's Service
     * before it is sent.
     */
    private void unlikeFeed(String auth_token, String feed_id) {
        Common.displayProgressDialog(_ac, true);
        Service _serviceUnlikingFeed = new Service(InterestGroupSecondAdapter.this);
        feedPositions.put(_serviceUnlikingFeed, temp_position);
        _serviceUnlikingFeed.unlikeFeed(auth_token,feed_id);
    }

    /**
     * Sent after a successful unlike or like; nothing here waits on its result.
     */
    public void featsUnlike(String auth_token) {
        Service _service = new Service(this);
        _service.featsUnlike(auth_token);
    }
    public void featsLike(String auth_token) {
        Service _service = new Service(this);
        _service.featsLike(auth_token);
    }

    /**
     * The lookup is sent only for logged-in users, and no progress dialog is opened for it. Its
     * response sets feed_id on the row filed for this request.
     */
    private void getExFeed(final String source_uri){
        if (MainApplication.isLoggedIn){
            Service ser = new Service(InterestGroupSecondAdapter.this);
            feedPositions.put(ser, temp_position);
            ser.getExFeed(_au, source_uri);
        }
    }

    /**
     * Handles the response to any request this adapter sent. A null result dismisses the dialog
     * and shows an error. Otherwise the action picks the branch, and the row comes from
     * feedPositions for the request's Service, not from the row tapped last.
     */
    @Override
    public void onCompleted(Service service, ServiceResponse result) {
        if (result == null) {
            Common.progressDialog.dismiss();
            _mainApp.showError(_ac, _ac,
                    "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
            return;
        } else {
            if (result.getAction() == ServiceAction.ActionLikeExFeed) {
                // temp_position is reset to this request's row, so the updates below and the feed
                // lookup that follows all target the row that was liked.
                temp_position = feedPositions.remove(service);
                GeneralResult likeResult = (GeneralResult)result.getData();

                if (likeResult == null) {
                    Common.progressDialog.dismiss();
                    _mainApp.showError(_ac, _ac,
                            "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
                    return;
                }

                if (likeResult._status){
                    Common.progressDialog.dismiss();
                    // The count is read from the row's item, a missing one as 0. For example, "4"
                    // becomes "5".
                    String str = _data.get(temp_position).like_count;
                    int count = (str == null || str.equals("")) ? 0 : Integer.parseInt(str);
                    String likecount =String.valueOf(count+1);
                    _data.get(temp_position).like_count = likecount;
                    _data.get(temp_position).isLiked = true;
                    notifyDataSetChanged();
                    featsLike(_au);

                    // Fetches the feed for this row so its feed_id is stored; a later unlike of
                    // the row sends that id.
                    getExFeed(createSourceURI(_data.get(temp_position).id, _data.get(temp_position).paid,
                            _data.get(temp_position).igid, _data.get(temp_position).ccid));


                } else {
                    // On a failed like the early isLiked is undone and the row redrawn, which
                    // brings back the plain icon.
                    Common.progressDialog.dismiss();
                    _data.get(temp_position).isLiked = false;
                    notifyDataSetChanged();
                }

            }

            if (result.getAction() == ServiceAction.ActionUnlikeFeed) {
                temp_position = feedPositions.remove(service);
                GeneralResult unlikeResult = (GeneralResult)result.getData();

                if (unlikeResult == null) {
                    Common.progressDialog.dismiss();
                    _mainApp.showError(_ac, _ac,
                            "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
                    return;
                }

                if (unlikeResult._status){
                    Common.progressDialog.dismiss();
                    // The count drops by one and never below zero: "3" gives "2", while "0" gives
                    // -1, which is stored as "0".
                    String str = _data.get(temp_position).like_count;
                    int count = (str == null || str.equals("")) ? 0 : Integer.parseInt(str);
                    String likecount =String.valueOf(count-1);
                    if (likecount.equals("-1")){
                        _data.get(temp_position).like_count = "0";
                    }else{
                        _data.get(temp_position).like_count = likecount;
                    }


                    _data.get(temp_position).isLiked = false;
                    notifyDataSetChanged();
                    featsUnlike(_au);


                } else {
                    // On a failed unlike the row goes back to liked and is redrawn with the liked
                    // icon.
                    Common.progressDialog.dismiss();
                    _data.get(temp_position).isLiked = true;
                    notifyDataSetChanged();
                }

            }

            // This branch dismisses no dialog; feed_id is stored on the row only when the response
            // reports success.
            if (result.getAction() == ServiceAction.ActionGetExFeed){
                ExFeedResult feedResult = (ExFeedResult)result.getData();
                int feedPosition = feedPositions.remove(service);
                if (feedResult!= null){
                    if (feedResult._status){
                        _data.get(feedPosition).feed_id = feedResult._exFeed._feed_id;
                    }
                }
            }


        }
    }

    /**
     * Holds a row's child views so that getView skips findViewById on recycled rows.
     */
    private class InterestGroupInfoHolder {
        public ImageView image;
        public TextView tv_title;
        public TextView tv_desc;
        public TextView tv_like_count;
        public LinearLayout ig_like_view;
        public ImageView like_btn;
    }
}
