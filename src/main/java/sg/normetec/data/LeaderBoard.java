/*
 * Holds one leaderboard row, with the user's names, id and picture as strings and the points and
 * ranking as ints.
 */
package sg.normetec.data;

public class LeaderBoard {
	public String _first_name;
	public String _last_name;
	public String _user_id;
	public String _picture;
	public int _points;
	public int _ranking;
}
