/*
 * Holds one liker's id, names and picture, each starting as an empty string.
 */
package sg.normetec.data;

public class CommentLikeDetails {
	public String userId;
	public String firstName;
	public String lastName;
	public String picture;
	public CommentLikeDetails(){
		userId = "";
		firstName = "";
		lastName = "";
		picture = "";
	}
}
