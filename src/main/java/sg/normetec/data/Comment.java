/*
 * Describes one comment with author details, a like count kept as a string, a liked flag and the
 * list of likers. The constructor empties every string, clears bLiked and creates an empty like
 * list.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class Comment {
	public String comment_id;
	public String comment_content;
	public String user_id;
	public String user_firstName;
	public String user_lastName;
	public String user_image;
	public String like_count;
	public String date;
	public boolean bLiked;
	public ArrayList<CommentLikeDetails> likes;
	
	public Comment(){
		comment_id  	 = "";
		comment_content  = "";
		user_id  		 = "";
		user_firstName 	 = "";
		user_lastName 	 = "";
		user_image 		 = "";
		like_count 		 = "";
		date 			 = "";
		bLiked 			 = false;
		likes = new ArrayList<CommentLikeDetails>(); 
	}
}
