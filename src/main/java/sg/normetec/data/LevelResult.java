/*
 * Wraps one Level in _data, created at construction, together with a status flag and a message.
 */
package sg.normetec.data;

public class LevelResult {
     public boolean _status = false;
     public String _message = "";
     public Level _data = new Level();
     public LevelResult() {
    	 
     }
}
