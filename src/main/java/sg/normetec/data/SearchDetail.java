/*
 * Holds one search hit as a title and a link, both empty by default.
 */
package sg.normetec.data;

public class SearchDetail {

	public String title = "";
	public String link = "";
	public SearchDetail() {
		
	}
}
