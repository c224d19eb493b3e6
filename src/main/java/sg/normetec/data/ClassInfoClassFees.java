/*
 * Holds one fee type with member, non-member and other fee strings.
 */
package sg.normetec.data;

public class ClassInfoClassFees {
	public String fee_type;
	public String member_fee;
	public String nonmember_fee;
	public String other_fee;
}
