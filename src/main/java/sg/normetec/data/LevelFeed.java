/*
 * Holds the type and name strings of a level feed item; both start null.
 */
package sg.normetec.data;

public class LevelFeed {
   public String _type;
   public String _name;	
}
