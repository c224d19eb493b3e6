/*
 * Holds six feed slots (user, external, level, badge, photo and check-in), each null until set.
 */
package sg.normetec.data;

public class Target {
    public UserFeed _user_feed;
    public ExternalFeed _external_feed;
    public LevelFeed _level_feed;
    public BadgeFeed _badge_feed;
    public PhotoFeed _photo_feed;
    public CheckInFeed _checkin_feed;
}
