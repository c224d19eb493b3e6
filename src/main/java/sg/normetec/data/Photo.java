/*
 * Holds one photo with its image and thumbnail URLs, album data, and like and comment counts;
 * _is_like is an int, not a boolean.
 */
package sg.normetec.data;

public class Photo {
    public String _photo_id;
    public String _image_url;
    public String _thumb_image_url;
    public String _album_id;
    public String _album_cover;
    public int _count_like;
    public int _count_comment;
    public int _is_like;
}
