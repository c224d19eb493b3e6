/*
 * Declares an empty public class with no members.
 */
package sg.normetec.nearby;

public class SwipeyNearbyCCDetails
{
}
