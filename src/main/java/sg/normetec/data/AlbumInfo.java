/*
 * Describes one album; its photo count is boxed, so it may be null.
 */
package sg.normetec.data;

public class AlbumInfo {
	public String album_id;
	public String album_name;
	public Integer count_photo;
	public String image_url;
	public String thumb_image_url;
}
