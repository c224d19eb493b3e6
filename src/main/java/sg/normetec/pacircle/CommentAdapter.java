/*
 * Shows comments with avatar, name, text, date and like count, and lets the user like or unlike
 * any comment and delete their own. The signed-in user's token and id come from shared preferences
 * and decide both which comments show as liked and which offer the delete menu. A like or unlike
 * sends a request whose answer goes to a per-row listener; that listener records the row's count
 * view and position in temp_Like and temp_position, then calls this adapter's onCompleted, which
 * updates the count text, the comment's likes and its liked flag before passing the response on to
 * the outer listener. Deletes report straight to the outer listener.
 */
package sg.normetec.pacircle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.Comment;
import sg.normetec.data.CommentLikeDetails;
import sg.normetec.data.GeneralResult;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.util.DateTime;

public class CommentAdapter extends BaseAdapter implements ServiceListener {
	
	private MainApplication _mainApp = null;
	
	private ArrayList<Comment> data;
	private Context context;
	private LayoutInflater inflater;
	private ImageDownloader downloader;
	private DateTime dateTool;
	private String au, user_id;
	private Activity ac;
	private ServiceListener serviceListener;
	private TextView temp_Like;
	private int temp_position;
	private SharedPreferences p;
	Vibrator vibrator;
	
	/**
	 * Leaves every other field null, so only getCount and getItem on the empty list work; getView
	 * needs the other constructor.
	 */
	public CommentAdapter() {
		data = new ArrayList<Comment>();
	}

	public CommentAdapter(Activity ac, Context context, ServiceListener serviceListener ,
			String auth_token, String user_id, ArrayList<Comment> data) {
		this.ac = ac;
		this.context = context;
		this.data = data;
		this.serviceListener = serviceListener;
		this.user_id = user_id;
		au = auth_token;
		inflater = (LayoutInflater) ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		downloader = new ImageDownloader(context);
		dateTool = new DateTime();
		_mainApp = MainApplication.getInstance();
		// The auth_token and user_id arguments are overwritten here by the stored values; a
		// missing key yields an empty string.
		p = ac.getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		au = p.getString("normetec_auth_token", "");
		this.user_id = p.getString("normetec_profile_user_id", "");
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View view, ViewGroup parent) {
		final CommentHolder holder;
		if (view == null) {
			holder = new CommentHolder();
			view = inflater.inflate(R.layout.feed_comment_row, null);
			
			holder.iv_avatar = (ImageView) view
					.findViewById(R.id.feed_comment_avatar);
			holder.tv_user_name = (TextView) view
					.findViewById(R.id.feed_comment_name);
			holder.tv_comment = (TextView) view
					.findViewById(R.id.feed_comment_content);
			holder.tv_date = (TextView) view
					.findViewById(R.id.feed_comment_date);
			holder.tv_like_count = (TextView) view
					.findViewById(R.id.feed_comment_like_count);
			holder.like_comment = (ImageButton) view
					.findViewById(R.id.feed_image_like);
			view.setTag(holder);
		} else {
			holder = (CommentHolder) view.getTag();
		}
		// Records which comment this recycled view now shows, so a late like response can tell
		// whether the view still belongs to its row.
		holder.position = position;
		String imgUrl = data.get(position).user_image;
		// An empty URL or the literal text null falls back to the default album image.
		if (!imgUrl.equals("") && !imgUrl.equals("null")) {			
			downloader.download(imgUrl, holder.iv_avatar);
		} else {
			holder.iv_avatar.setImageResource(R.drawable.album_default);
		}
		
		holder.tv_user_name.setText(data.get(position).user_firstName + " " + data.get(position).user_lastName);
		
		holder.tv_comment.setText(data.get(position).comment_content);
		
		String date = dateTool.convertDateTime(data.get(position).date, "yyyy-MM-dd hh:mm:ss", "MMM dd 'at' hh:mma");
		holder.tv_date.setText(date);
		
		holder.tv_like_count.setText(data.get(position).like_count);
		
		// The comment counts as liked if any of its likes belongs to the current user
		for(int x = 0; x < data.get(position).likes.size(); x++){
			// When likes is empty this body never runs, so bLiked keeps the value it held before;
			// otherwise the flag ends true on the first match and false if none matches.
			if(data.get(position).likes.get(x).userId.equals(user_id)) {
				data.get(position).bLiked = true;
				break;
			}
			else
				data.get(position).bLiked = false;
		}
		
		if(data.get(position).bLiked)
			holder.like_comment.setImageResource(R.drawable.btn_liked);
		else
			holder.like_comment.setImageResource(R.drawable.btn_like);
		
		holder.like_comment.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Each request carries its own row and position. The icon flips before the
				// server answers and is set from the stored flag once it does.
				if(data.get(position).bLiked){
					holder.like_comment.setImageResource(R.drawable.btn_like);
					unLikeComment(au, data.get(position).comment_id, likeListener(holder, position));
				}
				else{
					holder.like_comment.setImageResource(R.drawable.btn_liked);
					likeComment(au, data.get(position).comment_id, likeListener(holder, position));
				}
			}
		});
		
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				// Only the comment's author gets the Delete menu; the long press returns false
				// either way, so it is not reported as consumed.
				if(user_id.equals(data.get(position).user_id)){
					vibrator.vibrate(100);
					final CharSequence[] items = 
		    		{	"Delete" };
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ac);
			    	builder.setItems(items, new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int item) {
			    			switch(item){
			    				
			    			case 0:
			    				AlertDialog.Builder builder = new AlertDialog.Builder(ac);
			    	    		builder.setMessage("Are you sure you want to delete this comment?")
			    	    			   .setTitle(null);
			    	    		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			    	    		   public void onClick(DialogInterface dialog, int id) {
			    	    			   // The comment id is read when Yes is tapped, using the
			    	    			   // position this row had when it was bound.
			    	    			   deleteComment(au, data.get(position).comment_id);
			    	    		   }
			    	    		});
			    	    		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			    	    			   public void onClick(DialogInterface dialog, int id) {
			    	    			   }
			    	    		});
			    	    		AlertDialog dialog1 = builder.create();
			    	    		dialog1.show();
			    				break;
				    		
			    			}
			    		}
			    	});
			    	
			    	AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(true);
			    	alert.show();
			     }
				return false;
			}
		}); 
		
		return view;
	}

    private void likeComment(String auth_token, String comment_id, ServiceListener listener) {
    	// Each like request gets the per-row listener, so its answer carries the row and position
    	// it was sent for.
    	Service ser = new Service(listener);
		ser.likeComment(auth_token, comment_id);
    }
    
    private void unLikeComment(String auth_token, String comment_id, ServiceListener listener) {
    	Service ser = new Service(listener);
		ser.unLikeComment(auth_token, comment_id);
    }
    
    private void deleteComment(String auth_token, String comment_id) {
    	// The result of a delete goes to the outer serviceListener rather than through this
    	// adapter's onCompleted.
    	Common.displayProgressDialog(ac, true);
    	Service ser = new Service(serviceListener);
		ser.deleteComment(auth_token, comment_id);
    }

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		// A null response shows a connection error and, unlike every other response, is not
		// forwarded at the end.
		if (result == null){
			_mainApp.showError(ac, ac, "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
		}
		else if(result.getAction() == ServiceAction.ActionLikeComment){
			final GeneralResult resultLike = (GeneralResult)result.getData();
			if(resultLike != null && resultLike._status){
				if(temp_Like != null){
				// Example: count text 3 becomes 4 and is stored back as like_count; temp_Like is
				// null when the view now shows another comment, and then the count text and
				// like_count stay unchanged while likes and bLiked still change.
				String str = temp_Like.getText().toString();
				int count = Integer.parseInt(str);
				String likecount = String.valueOf(count + 1);
				temp_Like.setText(likecount);
				data.get(temp_position).like_count = likecount;
				}
				
				// The user's like joins the row's likes, which getView reads the liked flag from.
				CommentLikeDetails like = new CommentLikeDetails();
				like.userId = user_id;
				data.get(temp_position).likes.add(like);
				data.get(temp_position).bLiked = true;
			}
		}
		else if(result.getAction() == ServiceAction.ActionUnlikeComment){
			final GeneralResult resultLike = (GeneralResult)result.getData();
			if(resultLike != null && resultLike._status){
				if(temp_Like != null){
				String str = temp_Like.getText().toString();
				int count = Integer.parseInt(str);
				String likecount = String.valueOf(count - 1);
				
				// Example: text 0 gives -1, which is shown and stored as 0, so the count never
				// drops below zero here.
				if(likecount.equals("-1"))
					temp_Like.setText("0");
				else
					temp_Like.setText(likecount);
				data.get(temp_position).like_count = temp_Like.getText().toString();
				}
				
				// Walks backwards so that removing an entry does not shift those still to be
				// checked; every like by this user is removed.
				for (int x = data.get(temp_position).likes.size() - 1; x >= 0; x--)
					if (data.get(temp_position).likes.get(x).userId.equals(user_id))
						data.get(temp_position).likes.remove(x);
				data.get(temp_position).bLiked = false;
			}
		}
		// Every non-null response, including actions this method does not handle, is passed on to
		// the outer listener.
		if (result != null)
			serviceListener.onCompleted(service, result);
	}

	private ServiceListener likeListener(final CommentHolder holder, final int position) {
		return new ServiceListener() {
			@Override
			public void onCompleted(Service service, ServiceResponse result) {
				// holder.position differs from position once the view has been recycled for
				// another comment; temp_Like is then null so that row's count text is left alone,
				// while temp_position still points at the comment the request was for.
				temp_Like = (holder.position == position) ? holder.tv_like_count : null;
				temp_position = position;
				CommentAdapter.this.onCompleted(service, result);
				// Resets the icon from the stored flag, which undoes the early flip when the
				// request failed and bLiked was left unchanged.
				if (holder.position == position)
					holder.like_comment.setImageResource(data.get(position).bLiked ? R.drawable.btn_liked : R.drawable.btn_like);
			}
		};
	}

	private class CommentHolder {
		/**
		 * Position of the comment this view currently displays, updated on each bind.
		 */
		public int position;
		public ImageView iv_avatar;
		public TextView tv_user_name, tv_comment, tv_date, tv_like_count;
		public ImageButton like_comment;
	}

}
