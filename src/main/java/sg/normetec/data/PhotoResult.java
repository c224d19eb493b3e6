/*
 * Pairs a status flag and message with a list of photos, which starts null.
 */
package sg.normetec.data;

import java.util.List;

public class PhotoResult {
    public boolean _status;
    public String _message;
    public List<Photo> _list;
}
