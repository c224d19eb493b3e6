/*
 * Holds one action's id, name and experience points, all as strings.
 */
package sg.normetec.data;

public class UserAction {
    public String _action_id;
    public String _name;
    public String _experience_points;
}
