/*
 * Holds a photo feed item's type, name, photo and album ids, image URLs and an _inappropriate
 * marker, all as strings.
 */
package sg.normetec.data;

public class PhotoFeed {
    public String _type;
    public String _name;
    public String _photo_id;
    public String _image_url;
    public String _thumb_image_url;
    public String _album_id;
    public String _album_cover;
    public String _inappropriate;
}
