/*
 * Runs each request on its own new daemon thread, so calls return at once and several may be in
 * flight together; their replies reach the listener in the order the server answers, not the order
 * of the calls. The public methods name an action, a path and the form pairs, send owns threading
 * and delivery, request owns the HTTP exchange, and read picks the DataParser getter. The stopped
 * flag is written on the caller's thread and read on the main thread just before delivery, so a
 * request already sent still reaches the server after stop().
 */
package sg.normetec.apiservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import sg.normetec.configs.Configs;
import sg.normetec.data.DataParser;
import sg.normetec.data.DataType;

/**
 * The app's client of its server. Each request method sends one form-encoded (UTF-8) HTTP POST to
 * Configs.API_URL + its path on a background thread, the form fields named as the method's
 * parameters (doubles and booleans as String.valueOf, a Bitmap as a base64 JPEG; a null value is
 * sent empty). The reply text goes through DataParser and the getter of the request's action, and
 * the listener gets onCompleted(service, new ServiceResponse(action, data, code)) on the main
 * thread: code OK with the getter's result for a 2xx reply (data null when the text isn't JSON),
 * code MovedTemp with null data for a 302 or 307 reply, and a null response for any other status
 * or a transport failure (or a getter that throws). After stop() nothing more is delivered.
 *
 * The feats requests and getAnnouncementsDetails carry a null action and a GeneralResult.
 * getDealsListing and getTreatsListing answer with the action they were given (not sent).
 *
 * Paths and form fields (the server under stubs/server mirrors this table):
 *
 * method                       path                        form fields
 * acceptAlert                  inbox/accept_alert          authToken, alert_id
 * addAlbum                     album/create                auth_token, album_name
 * callChangeMobile             user/change_mobile          auth_token, COUNTRY_CODE, mobile
 * callChangePassword           user/change_password        auth_token, old_password, new_password, confirm_password
 * callCheckStatus              user/status                 authToken, device_token
 * callDeleteAlbum              album/delete                auth_token, _album_id
 * callGetPhotoAlbum            album/info                  auth_token, action
 * callLikePhoto                photo/like                  auth_token, photo_id
 * callRename                   album/rename                auth_token, _album_name, _album_id
 * callRequestSession           auth/session                -
 * callRequestToken             auth/token                  session_key, md5_auth_key
 * callSetAsAlbumCover          album/set_cover             auth_token, album_id, photo_id
 * callSetProfilePicture        photo/set_profile_picture   auth_token, photo_id
 * callUnlikePhoto              photo/unlike                auth_token, photo_id
 * callUserLogin                user/login                  auth_token, username, password, device_type, device_token
 * callUserLogout               user/logout                 auth_token, device_token
 * callUserRegister             user/register               auth_token, email, mobile, country_code, password, confirm_password, first_name, last_name, gender, birthday, nric, additional_info
 * callUserResetEmail           user/change_email           auth_token, new_email
 * callUserResetPassword        user/reset_password         auth_token, email
 * checkAllContacts             friend/check_all_contacts   auth_token, all_mobiles
 * checkContact                 friend/check_contact        auth_token, mobile
 * checkIn                      nearby/check_in             au, location_name, lat, lng, postal_code, shoutOut
 * commentExFeed                exfeed/comment              auth_token, source_uri, source_title, source_image, source_description, comment
 * Commenting                   feed/comment                authToken, feed_id, comment
 * deleteAnnouncement           inbox/delete_announcement   auth_token, id
 * deleteComment                feed/delete_comment         auth_token, comment_id
 * deleteFeed                   feed/delete                 auth_token, feed_id
 * deleteMessages               inbox/delete_messages       auth_token, message_ids
 * deletePhoto                  photo/delete                auth_token, photo_id
 * deleteThread                 inbox/delete_thread         auth_token, thread_id
 * featsCheckIn                 feats/check_in              auth_token
 * featsCheckInEvent            feats/check_in_event        auth_token
 * featsComment                 feats/comment               auth_token
 * featsLike                    feats/like                  auth_token
 * featsShare                   feats/share                 auth_token
 * featsUnlike                  feats/unlike                auth_token
 * featsUpload                  feats/upload                auth_token
 * getActionList                feed/action_list            auth_token
 * getActivities                achievement/activities      auth_token, user_id
 * getAds                       ad/list                     -
 * getAlerts                    inbox/alerts                auth_token
 * getAllBadges                 achievement/all_badges      auth_token
 * getAnnouncements             inbox/announcements         auth_token
 * getAnnouncementsDetails      inbox/announcement_detail   auth_token, id
 * getBadges                    achievement/badges          auth_token, user_id
 * getBlackListWords            inbox/blacklist_words       auth_token
 * getCalendarEventDetail       calendar/event_detail       auth_token, event_id
 * getCalendarEventInfoDay      calendar/day_events         auth_token, date, view
 * getCC                        cc/list                     -
 * getCouponDetails             wallet/coupon_detail        auth_token, ecoupon_id
 * getCoupons                   wallet/coupons              auth_token
 * getCourse                    course/list                 -
 * getCourseDetail              course/detail               course_id, ccid
 * getCoursesCC                 course/list_cc              ccid
 * getDealDetails               deal/detail                 auth_token, id
 * getDeals                     deal/list                   auth_token
 * getDealsBuy                  deal/buy                    auth_token, user_id, items
 * getDealsListing              deal/nearby                 auth_token, latitude, longitude
 * getDealsMerchant             deal/merchant               auth_token, id
 * getDealsRedeem               deal/redeem                 auth_token, voucher_code
 * getEventDetail               event/detail                event_id
 * getEvents                    event/list                  -
 * getEventsCC                  event/list_cc               ccid
 * getExFeed                    exfeed/get                  auth_token, source_uri
 * getFacilities                facility/list               -
 * getFacilitiesCC              facility/list_cc            ccid
 * getFacilityDetail            facility/detail             facility_id, _bRecommended
 * getFeedDetails               feed/detail                 authToken, feed_id
 * getFeeds                     feed/list                   auth_token, startOffset, limit
 * getFeedsPublic               feed/list_public            auth_token, startOffset, limit
 * getFeedsPublicPullScroll     feed/list_public            auth_token, startOffset, limit
 * getFeedsPullScroll           feed/list                   auth_token, startOffset, limit
 * getFoodInfo                  nearby/food_info            foodId
 * getFriends                   friend/list                 auth_token
 * getFriendsNearby             friend/nearby               auth_token, lat, lng
 * getInterestGroupDetail       interest_group/detail       igid
 * getInterestGroupDetailCC     interest_group/detail_cc    igid
 * getInterestGroups            interest_group/list         -
 * getInterestGroupsCC          interest_group/list_cc      ccid
 * getLatestVersion             app/latest_version          auth_token
 * getLeaderBoard               achievement/leaderboard     auth_token
 * getLevel                     achievement/level           auth_token
 * getMessages                  inbox/messages              auth_token, thread_id
 * getMessageThreads            inbox/threads               auth_token
 * getNearbyList                nearby/list                 lat, lng
 * getOutlet                    outlet/list                 type
 * getOutletDetails             outlet/detail               ccid
 * getOwnerAlbum                album/owner                 auth_token
 * getPhoto                     photo/list                  auth_token, album_id
 * getPhotoDetail               photo/detail                authToken, photo_id
 * getProfile                   profile/get                 auth_token
 * getthreadInfo                inbox/thread_info           auth_token, user_ids
 * getTnDVouchersDeals          wallet/deal_vouchers        authToken
 * getTnDVouchersDealsDetails   wallet/deal_voucher_detail  auth_token, user_id, voucher_code
 * getTnDVouchersTreats         wallet/treat_vouchers       authToken
 * getTnDVouchersTreatsDetails  wallet/treat_voucher_detail auth_token, user_id, voucher_code
 * getTreatDetails              treat/detail                auth_token, id
 * getTreats                    treat/list                  auth_token
 * getTreatsGrab                treat/grab                  auth_token, str_id, id
 * getTreatsListing             treat/nearby                auth_token, latitude, longtiude
 * getTreatsMerchant            treat/merchant              auth_token, id
 * getTreatsRedeem              treat/redeem                auth_token, voucher_code
 * getUserActivites             profile/activities          user_id, auth_token, offset, limit
 * getUserAlbumInfo             album/user                  auth_token, user_id
 * getUserFriends               friend/user_friends         auth_token, user_id
 * inviteFriend                 friend/invite               auth_token, friend_id
 * likeComment                  feed/like_comment           auth_token, comment_id
 * likeExFeed                   exfeed/like                 auth_token, source_uri, source_title, source_image, source_description
 * likeFeed                     feed/like                   auth_token, feed_id
 * postPhotoComment             photo/comment               auth_token, comment, photo_id
 * rejectAlert                  inbox/reject_alert          authToken, alert_id
 * reportFeed                   feed/report                 auth_token, feed_id
 * reportPhoto                  photo/report                auth_token, photo_id
 * requestRedeem                wallet/redeem               auth_token, ecoupon_id
 * scanARPhoto                  scan/ar_photo               authToken, arphoto_id, lat, lng
 * scanCoupon                   scan/coupon                 authToken, coupon_id, lat, lng
 * scanEvent                    scan/event                  authToken, event_id, coupon_id, lat, lng
 * search                       search/query                s
 * sendReplyMessage             inbox/reply                 auth_token, thread_id, content
 * shareExFeed                  exfeed/share                auth_token, source_uri, source_title, source_image, source_description
 * startThread                  inbox/start_thread          fauth_token, ids, msg
 * submitEventCreation          calendar/create_event       auth_token, type, title, description, location, start_date, end_date, all_day, start_time, end_time, user_ids
 * submitEventUpdate            calendar/update_event       auth_token, event_id, type, title, description, location, all_day, start_time, end_time
 * unLikeComment                feed/unlike_comment         auth_token, comment_id
 * unLikeExFeed                 exfeed/unlike               auth_token, source_uri, source_title, source_image, source_description
 * unlikeFeed                   feed/unlike                 auth_token, feed_id
 * updateProfile                profile/update              auth_token, firstName, lastName, nric, gender, birthday
 * updateProfilePicture         profile/upload_picture      auth_token, filename, _BitmapOut
 * updatePublicShoutOut         profile/shout_out_public    auth_token, string, is_public
 * updateShoutOut               profile/shout_out           auth_token, shoutout
 * uploadPhoto                  photo/upload                auth_token, album_id, filename, _BitmapOut
 */
public class Service {
	/**
	 * The receiver of delivered responses; when null, requests still go out and are parsed, but
	 * nothing is delivered.
	 */
	private final ServiceListener listener;
	/**
	 * Bound to the main looper, so onCompleted runs on the UI thread whichever thread built this
	 * Service.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because stop() writes it on one thread while the delivery runnable reads it on the
	 * main thread; it is never reset, so a stopped Service stays silent for later calls too.
	 */
	private volatile boolean stopped = false;

	/**
	 * Each Service has its own stopped flag, so stopping one leaves the replies of other Service
	 * objects flowing.
	 */
	public Service(ServiceListener listener) {
		this.listener = listener;
	}

	/**
	 * Drops every reply of this Service that has not been delivered yet, and all later ones.
	 */
	public void stop() {
		// Aborts no thread or connection: a request already sent completes on the server, and its
		// reply is dropped at the main-thread check in send.
		stopped = true;
	}

	/**
	 * Reply read by DataParser.acceptAlert; the token goes in a field named authToken, not
	 * auth_token.
	 */
	public void acceptAlert(String authToken, String alert_id) {
		send(ServiceAction.ActionAcceptInboxAlerts, "inbox/accept_alert",
				"authToken", authToken, "alert_id", alert_id);
	}

	/**
	 * Reply read by createAlbum, the getter ActionCreateAlbum maps to in read.
	 */
	public void addAlbum(String auth_token, String album_name) {
		send(ServiceAction.ActionCreateAlbum, "album/create", "auth_token", auth_token, "album_name", album_name);
	}

	/**
	 * Reply read by getUserChangeMobile; the country code travels under the upper-case field name
	 * COUNTRY_CODE.
	 */
	public void callChangeMobile(String auth_token, String COUNTRY_CODE, String mobile) {
		send(ServiceAction.ActionUserChangeMobile, "user/change_mobile",
				"auth_token", auth_token, "COUNTRY_CODE", COUNTRY_CODE, "mobile", mobile);
	}

	/**
	 * Reply read by getUserChangePassword; the new password and its confirmation are sent as
	 * given, with no comparison here.
	 */
	public void callChangePassword(String auth_token, String old_password, String new_password, String confirm_password) {
		send(ServiceAction.ActionUserChangePassword, "user/change_password",
				"auth_token", auth_token, "old_password", old_password, "new_password", new_password,
				"confirm_password", confirm_password);
	}

	/**
	 * Shares the getUserLogout getter with callUserLogout, so the listener gets the same data
	 * class for both actions.
	 */
	public void callCheckStatus(String authToken, String device_token) {
		send(ServiceAction.ActionCheckStatus, "user/status", "authToken", authToken, "device_token", device_token);
	}

	/**
	 * Reply read by deleteAlbum; the id goes in a field whose name keeps the leading underscore.
	 */
	public void callDeleteAlbum(String auth_token, String _album_id) {
		send(ServiceAction.ActionDeleteAlbum, "album/delete", "auth_token", auth_token, "_album_id", _album_id);
	}

	/**
	 * The action argument becomes a form field only; the response action stays ActionGetAlbumInfo,
	 * read by getPhotoAlbumInfo like getUserAlbumInfo.
	 */
	public void callGetPhotoAlbum(String auth_token, String action) {
		send(ServiceAction.ActionGetAlbumInfo, "album/info", "auth_token", auth_token, "action", action);
	}

	/**
	 * Reply read by likePhoto.
	 */
	public void callLikePhoto(String auth_token, String photo_id) {
		send(ServiceAction.ActionLikePhoto, "photo/like", "auth_token", auth_token, "photo_id", photo_id);
	}

	/**
	 * Reply read by renameAlbum; both field names keep the leading underscore.
	 */
	public void callRename(String auth_token, String _album_name, String _album_id) {
		send(ServiceAction.ActionRenameAlbum, "album/rename",
				"auth_token", auth_token, "_album_name", _album_name, "_album_id", _album_id);
	}

	/**
	 * With no form pairs the body is empty and its fixed streaming length is 0; the reply goes
	 * through getRequestSession.
	 */
	public void callRequestSession() {
		send(ServiceAction.ActionRequestSession, "auth/session");
	}

	/**
	 * Reply read by getRequestToken; both values are sent exactly as passed, with no hashing here.
	 */
	public void callRequestToken(String session_key, String md5_auth_key) {
		send(ServiceAction.ActionRequestToken, "auth/token",
				"session_key", session_key, "md5_auth_key", md5_auth_key);
	}

	/**
	 * Reply read by setAsAlbumCover.
	 */
	public void callSetAsAlbumCover(String auth_token, String album_id, String photo_id) {
		send(ServiceAction.ActionSetAsAlbumCover, "album/set_cover",
				"auth_token", auth_token, "album_id", album_id, "photo_id", photo_id);
	}

	/**
	 * Reply read by setProfilePicture.
	 */
	public void callSetProfilePicture(String auth_token, String photo_id) {
		send(ServiceAction.ActionSetProfilePicture, "photo/set_profile_picture",
				"auth_token", auth_token, "photo_id", photo_id);
	}

	/**
	 * Reply read by unlikePhoto.
	 */
	public void callUnlikePhoto(String auth_token, String photo_id) {
		send(ServiceAction.ActionUnlikePhoto, "photo/unlike", "auth_token", auth_token, "photo_id", photo_id);
	}

	/**
	 * Reply read by getUserLogin; a null device_token is sent as an empty "device_token=" pair
	 * rather than left out.
	 */
	public void callUserLogin(String auth_token, String username, String password, String device_type, String device_token) {
		send(ServiceAction.ActionUserLogin, "user/login",
				"auth_token", auth_token, "username", username, "password", password, "device_type", device_type,
				"device_token", device_token);
	}

	/**
	 * Reply read by getUserLogout, the same getter callCheckStatus uses.
	 */
	public void callUserLogout(String auth_token, String device_token) {
		send(ServiceAction.ActionUserLogout, "user/logout", "auth_token", auth_token, "device_token", device_token);
	}

	/**
	 * Twelve pairs make a 24-element form; the reply is read by getUserRegister.
	 */
	public void callUserRegister(String auth_token, String email, String mobile, String country_code, String password, String confirm_password, String first_name, String last_name, String gender, String birthday, String nric, String additional_info) {
		send(ServiceAction.ActionUserRegister, "user/register",
				"auth_token", auth_token, "email", email, "mobile", mobile, "country_code", country_code,
				"password", password, "confirm_password", confirm_password, "first_name", first_name,
				"last_name", last_name, "gender", gender, "birthday", birthday, "nric", nric,
				"additional_info", additional_info);
	}

	/**
	 * Maps to ActionUserChangeEmail and getUserChangeEmail despite the reset name.
	 */
	public void callUserResetEmail(String auth_token, String new_email) {
		send(ServiceAction.ActionUserChangeEmail, "user/change_email",
				"auth_token", auth_token, "new_email", new_email);
	}

	/**
	 * Reply read by getUserResetPassword.
	 */
	public void callUserResetPassword(String auth_token, String email) {
		send(ServiceAction.ActionUserResetPassword, "user/reset_password",
				"auth_token", auth_token, "email", email);
	}

	/**
	 * all_mobiles is sent as one string, so any joining of numbers is the caller's; the reply is
	 * read by checkAllContacts.
	 */
	public void checkAllContacts(String auth_token, String all_mobiles) {
		send(ServiceAction.ActionCheckAllContact, "friend/check_all_contacts",
				"auth_token", auth_token, "all_mobiles", all_mobiles);
	}

	/**
	 * Reply read by checkContact.
	 */
	public void checkContact(String auth_token, String mobile) {
		send(ServiceAction.ActionCheckContact, "friend/check_contact", "auth_token", auth_token, "mobile", mobile);
	}

	/**
	 * Coordinates go through String.valueOf, so 1.3521 is sent as "1.3521" but 0.0005 as "5.0E-4";
	 * the token field is named au, and the reply is read by nearbyCheckin.
	 */
	public void checkIn(String au, String location_name, double lat, double lng, String postal_code, String shoutOut) {
		send(ServiceAction.ActionCheckIn, "nearby/check_in",
				"au", au, "location_name", location_name, "lat", String.valueOf(lat), "lng", String.valueOf(lng),
				"postal_code", postal_code, "shoutOut", shoutOut);
	}

	/**
	 * ActionCommentExFeed has no getter of its own in read and falls to getGeneralResult.
	 */
	public void commentExFeed(String auth_token, String source_uri, String source_title, String source_image, String source_description, String comment) {
		send(ServiceAction.ActionCommentExFeed, "exfeed/comment",
				"auth_token", auth_token, "source_uri", source_uri, "source_title", source_title,
				"source_image", source_image, "source_description", source_description, "comment", comment);
	}

	/**
	 * read hands the sent feed_id back to DataParser.commenting through field, so the parser gets
	 * the id of the commented feed.
	 */
	public void Commenting(String authToken, String feed_id, String comment) {
		send(ServiceAction.ActionCommenting, "feed/comment",
				"authToken", authToken, "feed_id", feed_id, "comment", comment);
	}

	/**
	 * ActionDeleteInboxAnnouncements falls through to getGeneralResult in read.
	 */
	public void deleteAnnouncement(String auth_token, String id) {
		send(ServiceAction.ActionDeleteInboxAnnouncements, "inbox/delete_announcement",
				"auth_token", auth_token, "id", id);
	}

	/**
	 * Reply read by deleteComment.
	 */
	public void deleteComment(String auth_token, String comment_id) {
		send(ServiceAction.ActionDeleteComment, "feed/delete_comment",
				"auth_token", auth_token, "comment_id", comment_id);
	}

	/**
	 * Reply read by deleteFeed.
	 */
	public void deleteFeed(String auth_token, String feed_id) {
		send(ServiceAction.ActionDeleteFeed, "feed/delete", "auth_token", auth_token, "feed_id", feed_id);
	}

	/**
	 * message_ids is one string; the reply is read by deleteMessages.
	 */
	public void deleteMessages(String auth_token, String message_ids) {
		send(ServiceAction.ActionDeleteMessages, "inbox/delete_messages",
				"auth_token", auth_token, "message_ids", message_ids);
	}

	/**
	 * Reply read by deletePhoto.
	 */
	public void deletePhoto(String auth_token, String photo_id) {
		send(ServiceAction.ActionDeletePhoto, "photo/delete", "auth_token", auth_token, "photo_id", photo_id);
	}

	/**
	 * Reply read by deleteThread.
	 */
	public void deleteThread(String auth_token, String thread_id) {
		send(ServiceAction.ActionDeleteThread, "inbox/delete_thread",
				"auth_token", auth_token, "thread_id", thread_id);
	}

	/**
	 * A null action skips the switch in read and yields a GeneralResult; as the response action is
	 * null too, the listener cannot tell the feats replies apart by action.
	 */
	public void featsCheckIn(String auth_token) {
		send(null, "feats/check_in", "auth_token", auth_token);
	}

	/**
	 * Same null-action path as featsCheckIn.
	 */
	public void featsCheckInEvent(String auth_token) {
		send(null, "feats/check_in_event", "auth_token", auth_token);
	}

	/**
	 * Same null-action path as featsCheckIn.
	 */
	public void featsComment(String auth_token) {
		send(null, "feats/comment", "auth_token", auth_token);
	}

	/**
	 * Same null-action path as featsCheckIn.
	 */
	public void featsLike(String auth_token) {
		send(null, "feats/like", "auth_token", auth_token);
	}

	/**
	 * Same null-action path as featsCheckIn.
	 */
	public void featsShare(String auth_token) {
		send(null, "feats/share", "auth_token", auth_token);
	}

	/**
	 * Same null-action path as featsCheckIn.
	 */
	public void featsUnlike(String auth_token) {
		send(null, "feats/unlike", "auth_token", auth_token);
	}

	/**
	 * Same null-action path as featsCheckIn.
	 */
	public void featsUpload(String auth_token) {
		send(null, "feats/upload", "auth_token", auth_token);
	}

	/**
	 * Reply read by getActionList.
	 */
	public void getActionList(String auth_token) {
		send(ServiceAction.ActionGetActionList, "feed/action_list", "auth_token", auth_token);
	}

	/**
	 * Reply read by getActivities.
	 */
	public void getActivities(String auth_token, String user_id) {
		send(ServiceAction.ActionGetActivities, "achievement/activities",
				"auth_token", auth_token, "user_id", user_id);
	}

	/**
	 * No form pairs, so the body is empty; the reply is read by getAdResult.
	 */
	public void getAds() {
		send(ServiceAction.ActionGetAds, "ad/list");
	}

	/**
	 * Maps to ActionGetInboxAlerts and getInboxAlerts.
	 */
	public void getAlerts(String auth_token) {
		send(ServiceAction.ActionGetInboxAlerts, "inbox/alerts", "auth_token", auth_token);
	}

	/**
	 * Reply read by getAllBadges.
	 */
	public void getAllBadges(String auth_token) {
		send(ServiceAction.ActionGetAllBadges, "achievement/all_badges", "auth_token", auth_token);
	}

	/**
	 * Maps to ActionGetInboxAnnouncements and getInboxAnnouncements.
	 */
	public void getAnnouncements(String auth_token) {
		send(ServiceAction.ActionGetInboxAnnouncements, "inbox/announcements", "auth_token", auth_token);
	}

	/**
	 * Unlike getAnnouncements this sends a null action, so its reply is a GeneralResult and the
	 * response carries no action.
	 */
	public void getAnnouncementsDetails(String auth_token, String id) {
		send(null, "inbox/announcement_detail", "auth_token", auth_token, "id", id);
	}

	/**
	 * Reply read by getBadges.
	 */
	public void getBadges(String auth_token, String user_id) {
		send(ServiceAction.ActionGetBadges, "achievement/badges", "auth_token", auth_token, "user_id", user_id);
	}

	/**
	 * Reply read by getBlackListWords.
	 */
	public void getBlackListWords(String auth_token) {
		send(ServiceAction.ActionGetBlackListWords, "inbox/blacklist_words", "auth_token", auth_token);
	}

	/**
	 * Reply read by getCalendarEventDetail.
	 */
	public void getCalendarEventDetail(String auth_token, String event_id) {
		send(ServiceAction.ActionGetCalendarEventDetail, "calendar/event_detail",
				"auth_token", auth_token, "event_id", event_id);
	}

	/**
	 * date and view are sent as the strings given; the reply is read by getCalendarEventInfoDay.
	 */
	public void getCalendarEventInfoDay(String auth_token, String date, String view) {
		send(ServiceAction.ActionGetCalendarEventInfoDay, "calendar/day_events",
				"auth_token", auth_token, "date", date, "view", view);
	}

	/**
	 * ActionGetCC shares the getCC getter with the ActionGetOutLet of getOutlet.
	 */
	public void getCC() {
		send(ServiceAction.ActionGetCC, "cc/list");
	}

	/**
	 * Reply read by getCouponDetails.
	 */
	public void getCouponDetails(String auth_token, String ecoupon_id) {
		send(ServiceAction.ActionGetCouponDetails, "wallet/coupon_detail",
				"auth_token", auth_token, "ecoupon_id", ecoupon_id);
	}

	/**
	 * Reply read by getCoupons.
	 */
	public void getCoupons(String auth_token) {
		send(ServiceAction.ActionGetCoupons, "wallet/coupons", "auth_token", auth_token);
	}

	/**
	 * Reply read by getCourse(true); getCoursesCC uses the same getter with false.
	 */
	public void getCourse() {
		send(ServiceAction.ActionGetCourses, "course/list");
	}

	/**
	 * Reply read by getCourseDetail.
	 */
	public void getCourseDetail(String course_id, String ccid) {
		send(ServiceAction.ActionGetCourseDetail, "course/detail", "course_id", course_id, "ccid", ccid);
	}

	/**
	 * Reply read by getCourse(false).
	 */
	public void getCoursesCC(String ccid) {
		send(ServiceAction.ActionGetCoursesCC, "course/list_cc", "ccid", ccid);
	}

	/**
	 * Reply read by getDealDetails.
	 */
	public void getDealDetails(String auth_token, String id) {
		send(ServiceAction.ActionDealDetails, "deal/detail", "auth_token", auth_token, "id", id);
	}

	/**
	 * Reply read by getDeals, the getter also used for ActionDealsNearby.
	 */
	public void getDeals(String auth_token) {
		send(ServiceAction.ActionDeals, "deal/list", "auth_token", auth_token);
	}

	/**
	 * items is one string; the reply is read by getDealsBuy.
	 */
	public void getDealsBuy(String auth_token, String user_id, String items) {
		send(ServiceAction.ActionDealsBuy, "deal/buy",
				"auth_token", auth_token, "user_id", user_id, "items", items);
	}

	/**
	 * The action is not sent, only echoed into the response: ActionDeals or ActionDealsNearby read
	 * through getDeals, another action gets its own case's getter or getGeneralResult, and a null
	 * action gives a GeneralResult.
	 */
	public void getDealsListing(ServiceAction action, String auth_token, String latitude, String longitude) {
		send(action, "deal/nearby", "auth_token", auth_token, "latitude", latitude, "longitude", longitude);
	}

	/**
	 * Reply read by getDealsMerchant.
	 */
	public void getDealsMerchant(String auth_token, String id) {
		send(ServiceAction.ActionDealsMerchant, "deal/merchant", "auth_token", auth_token, "id", id);
	}

	/**
	 * ActionDealsRedeem shares getTreatsRedeem with treat redemption, so both replies have the
	 * same data class.
	 */
	public void getDealsRedeem(String auth_token, String voucher_code) {
		send(ServiceAction.ActionDealsRedeem, "deal/redeem",
				"auth_token", auth_token, "voucher_code", voucher_code);
	}

	/**
	 * Reply read by getEventDetail.
	 */
	public void getEventDetail(String event_id) {
		send(ServiceAction.ActionGetEventDetail, "event/detail", "event_id", event_id);
	}

	/**
	 * Reply read by getEvent, shared with getEventsCC.
	 */
	public void getEvents() {
		send(ServiceAction.ActionGetEvents, "event/list");
	}

	/**
	 * Reply read by getEvent, like getEvents.
	 */
	public void getEventsCC(String ccid) {
		send(ServiceAction.ActionGetEventsCC, "event/list_cc", "ccid", ccid);
	}

	/**
	 * Reply read by getExFeed.
	 */
	public void getExFeed(String auth_token, String source_uri) {
		send(ServiceAction.ActionGetExFeed, "exfeed/get", "auth_token", auth_token, "source_uri", source_uri);
	}

	/**
	 * Reply read by getFacility.
	 */
	public void getFacilities() {
		send(ServiceAction.ActionGetFacilities, "facility/list");
	}

	/**
	 * Reply read by getFacilitiesCC.
	 */
	public void getFacilitiesCC(String ccid) {
		send(ServiceAction.ActionGetFacilitiesCC, "facility/list_cc", "ccid", ccid);
	}

	/**
	 * The flag both picks the action and is sent as "true" or "false"; true reads the reply with
	 * getFacilityDetail(true), false with getFacilityDetail(false).
	 */
	public void getFacilityDetail(String facility_id, boolean _bRecommended) {
		send(_bRecommended ? ServiceAction.ActionGetFacilityDetailRecommended : ServiceAction.ActionGetFacilityDetail, "facility/detail",
				"facility_id", facility_id, "_bRecommended", String.valueOf(_bRecommended));
	}

	/**
	 * The token field is authToken; the reply is read by getFeedDetails.
	 */
	public void getFeedDetails(String authToken, String feed_id) {
		send(ServiceAction.ActionGetFeedDetails, "feed/detail", "authToken", authToken, "feed_id", feed_id);
	}

	/**
	 * Reply read by getFeeds; getFeedsPullScroll posts the same path and fields and differs only
	 * in its action.
	 */
	public void getFeeds(String auth_token, String startOffset, String limit) {
		send(ServiceAction.ActionGetFeeds, "feed/list",
				"auth_token", auth_token, "startOffset", startOffset, "limit", limit);
	}

	/**
	 * Reply read by getFeedsPublic, shared with the pull-scroll variant.
	 */
	public void getFeedsPublic(String auth_token, String startOffset, String limit) {
		send(ServiceAction.ActionGetFeedsPublic, "feed/list_public",
				"auth_token", auth_token, "startOffset", startOffset, "limit", limit);
	}

	/**
	 * Same request as getFeedsPublic; the distinct action is all that tells the two replies apart.
	 */
	public void getFeedsPublicPullScroll(String auth_token, String startOffset, String limit) {
		send(ServiceAction.ActionGetFeedsPublicPullScroll, "feed/list_public",
				"auth_token", auth_token, "startOffset", startOffset, "limit", limit);
	}

	/**
	 * Same request as getFeeds; only the action differs, and both read through getFeeds.
	 */
	public void getFeedsPullScroll(String auth_token, String startOffset, String limit) {
		send(ServiceAction.ActionGetFeedsPullScroll, "feed/list",
				"auth_token", auth_token, "startOffset", startOffset, "limit", limit);
	}

	/**
	 * Reply read by getFoodInfo.
	 */
	public void getFoodInfo(String foodId) {
		send(ServiceAction.ActionGetFoodInfo, "nearby/food_info", "foodId", foodId);
	}

	/**
	 * Reply read by getFriends.
	 */
	public void getFriends(String auth_token) {
		send(ServiceAction.ActionGetFriends, "friend/list", "auth_token", auth_token);
	}

	/**
	 * lat and lng go through String.valueOf as in checkIn; the reply is read by getFriendsNearby.
	 */
	public void getFriendsNearby(String auth_token, double lat, double lng) {
		send(ServiceAction.ActionGetFriendsNearby, "friend/nearby",
				"auth_token", auth_token, "lat", String.valueOf(lat), "lng", String.valueOf(lng));
	}

	/**
	 * Reply read by getInterestGroupDetail, shared with the CC variant.
	 */
	public void getInterestGroupDetail(String igid) {
		send(ServiceAction.ActionGetInterestGroupDetail, "interest_group/detail", "igid", igid);
	}

	/**
	 * Reply read by getInterestGroupDetail, the same getter as the non-CC request.
	 */
	public void getInterestGroupDetailCC(String igid) {
		send(ServiceAction.ActionGetInterestGroupDetailCC, "interest_group/detail_cc", "igid", igid);
	}

	/**
	 * Reply read by getInterestGroup.
	 */
	public void getInterestGroups() {
		send(ServiceAction.ActionGetInterestGroups, "interest_group/list");
	}

	/**
	 * Reply read by getInterestGroupCC.
	 */
	public void getInterestGroupsCC(String ccid) {
		send(ServiceAction.ActionGetInterestGroupsCC, "interest_group/list_cc", "ccid", ccid);
	}

	/**
	 * Reply read by getLatestVersion.
	 */
	public void getLatestVersion(String auth_token) {
		send(ServiceAction.ActionGetLatestVersion, "app/latest_version", "auth_token", auth_token);
	}

	/**
	 * Reply read by getLeaderBoard.
	 */
	public void getLeaderBoard(String auth_token) {
		send(ServiceAction.ActionGetLeaderBoard, "achievement/leaderboard", "auth_token", auth_token);
	}

	/**
	 * Reply read by getLevel.
	 */
	public void getLevel(String auth_token) {
		send(ServiceAction.ActionGetLevel, "achievement/level", "auth_token", auth_token);
	}

	/**
	 * Maps to ActionGetInboxThreadMessages and getMessages.
	 */
	public void getMessages(String auth_token, String thread_id) {
		send(ServiceAction.ActionGetInboxThreadMessages, "inbox/messages",
				"auth_token", auth_token, "thread_id", thread_id);
	}

	/**
	 * Maps to ActionGetInboxMessageThreads and getInboxMessageThreads.
	 */
	public void getMessageThreads(String auth_token) {
		send(ServiceAction.ActionGetInboxMessageThreads, "inbox/threads", "auth_token", auth_token);
	}

	/**
	 * Sends no token; coordinates go through String.valueOf, and the reply is read by
	 * getNearbyList.
	 */
	public void getNearbyList(double lat, double lng) {
		send(ServiceAction.ActionGetNearbyList, "nearby/list",
				"lat", String.valueOf(lat), "lng", String.valueOf(lng));
	}

	/**
	 * ActionGetOutLet reads through getCC, the same getter as the getCC request.
	 */
	public void getOutlet(String type) {
		send(ServiceAction.ActionGetOutLet, "outlet/list", "type", type);
	}

	/**
	 * Reply read by getOutletDetail.
	 */
	public void getOutletDetails(String ccid) {
		send(ServiceAction.ActionGetOutletDetail, "outlet/detail", "ccid", ccid);
	}

	/**
	 * Reply read by getOwnerAlbum.
	 */
	public void getOwnerAlbum(String auth_token) {
		send(ServiceAction.ActionGetOwnerAlbum, "album/owner", "auth_token", auth_token);
	}

	/**
	 * Reply read by getPhoto.
	 */
	public void getPhoto(String auth_token, String album_id) {
		send(ServiceAction.ActionGetPhoto, "photo/list", "auth_token", auth_token, "album_id", album_id);
	}

	/**
	 * The token field is authToken; the reply is read by getPhotoDetails.
	 */
	public void getPhotoDetail(String authToken, String photo_id) {
		send(ServiceAction.ActionGetPhotoDetail, "photo/detail", "authToken", authToken, "photo_id", photo_id);
	}

	/**
	 * Reply read by getProfile.
	 */
	public void getProfile(String auth_token) {
		send(ServiceAction.ActionGetProfile, "profile/get", "auth_token", auth_token);
	}

	/**
	 * Reply read by getThreadInfo.
	 */
	public void getthreadInfo(String auth_token, String user_ids) {
		send(ServiceAction.ActionGetThreadInfo, "inbox/thread_info",
				"auth_token", auth_token, "user_ids", user_ids);
	}

	/**
	 * The token field is authToken; the reply is read by getVoucherDeals.
	 */
	public void getTnDVouchersDeals(String authToken) {
		send(ServiceAction.ActionGetTnDVoucherDeals, "wallet/deal_vouchers", "authToken", authToken);
	}

	/**
	 * Reply read by getVoucherDealsDetail.
	 */
	public void getTnDVouchersDealsDetails(String auth_token, String user_id, String voucher_code) {
		send(ServiceAction.ActionGetTnDVoucherDealsDetail, "wallet/deal_voucher_detail",
				"auth_token", auth_token, "user_id", user_id, "voucher_code", voucher_code);
	}

	/**
	 * The token field is authToken; the reply is read by getVoucherTreats.
	 */
	public void getTnDVouchersTreats(String authToken) {
		send(ServiceAction.ActionGetTnDVoucherTreats, "wallet/treat_vouchers", "authToken", authToken);
	}

	/**
	 * Reply read by getVoucherTreatsDetail.
	 */
	public void getTnDVouchersTreatsDetails(String auth_token, String user_id, String voucher_code) {
		send(ServiceAction.ActionGetTnDVoucherTreatsDetail, "wallet/treat_voucher_detail",
				"auth_token", auth_token, "user_id", user_id, "voucher_code", voucher_code);
	}

	/**
	 * Reply read by getTreatDetail.
	 */
	public void getTreatDetails(String auth_token, String id) {
		send(ServiceAction.ActionTreatDetails, "treat/detail", "auth_token", auth_token, "id", id);
	}

	/**
	 * Reply read by getTreats, also used for ActionTreatsNearby.
	 */
	public void getTreats(String auth_token) {
		send(ServiceAction.ActionTreats, "treat/list", "auth_token", auth_token);
	}

	/**
	 * Reply read by getTreatGrab.
	 */
	public void getTreatsGrab(String auth_token, String str_id, String id) {
		send(ServiceAction.ActionTreatsGrab, "treat/grab", "auth_token", auth_token, "str_id", str_id, "id", id);
	}

	/**
	 * As in getDealsListing the action is not sent; ActionTreats or ActionTreatsNearby read
	 * through getTreats, and the longitude goes under the field name longtiude exactly as spelled.
	 */
	public void getTreatsListing(ServiceAction action, String auth_token, String latitude, String longtiude) {
		send(action, "treat/nearby", "auth_token", auth_token, "latitude", latitude, "longtiude", longtiude);
	}

	/**
	 * Reply read by getTreatsMerchant.
	 */
	public void getTreatsMerchant(String auth_token, String id) {
		send(ServiceAction.ActionTreatsMerchant, "treat/merchant", "auth_token", auth_token, "id", id);
	}

	/**
	 * Reply read by getTreatsRedeem, shared with getDealsRedeem.
	 */
	public void getTreatsRedeem(String auth_token, String voucher_code) {
		send(ServiceAction.ActionTreatsRedeem, "treat/redeem",
				"auth_token", auth_token, "voucher_code", voucher_code);
	}

	/**
	 * user_id comes ahead of the token, and pair order sets field order in the body; the reply is
	 * read by getUserActivities.
	 */
	public void getUserActivites(String user_id, String auth_token, String offset, String limit) {
		send(ServiceAction.ActionUserActivities, "profile/activities",
				"user_id", user_id, "auth_token", auth_token, "offset", offset, "limit", limit);
	}

	/**
	 * Reply read by getPhotoAlbumInfo, shared with callGetPhotoAlbum.
	 */
	public void getUserAlbumInfo(String auth_token, String user_id) {
		send(ServiceAction.ActionGetUserAlbumInfo, "album/user", "auth_token", auth_token, "user_id", user_id);
	}

	/**
	 * Reply read by getUserFriends.
	 */
	public void getUserFriends(String auth_token, String user_id) {
		send(ServiceAction.ActionGetUserFriends, "friend/user_friends",
				"auth_token", auth_token, "user_id", user_id);
	}

	/**
	 * Reply read by getInviteFriendResult.
	 */
	public void inviteFriend(String auth_token, String friend_id) {
		send(ServiceAction.ActionInviteFriend, "friend/invite", "auth_token", auth_token, "friend_id", friend_id);
	}

	/**
	 * Reply read by likeComment, while unLikeComment gets a GeneralResult.
	 */
	public void likeComment(String auth_token, String comment_id) {
		send(ServiceAction.ActionLikeComment, "feed/like_comment",
				"auth_token", auth_token, "comment_id", comment_id);
	}

	/**
	 * ActionLikeExFeed falls to getGeneralResult.
	 */
	public void likeExFeed(String auth_token, String source_uri, String source_title, String source_image, String source_description) {
		send(ServiceAction.ActionLikeExFeed, "exfeed/like",
				"auth_token", auth_token, "source_uri", source_uri, "source_title", source_title,
				"source_image", source_image, "source_description", source_description);
	}

	/**
	 * Reply read by likeFeed.
	 */
	public void likeFeed(String auth_token, String feed_id) {
		send(ServiceAction.ActionLikeFeed, "feed/like", "auth_token", auth_token, "feed_id", feed_id);
	}

	/**
	 * Reply read by postPhotoComment.
	 */
	public void postPhotoComment(String auth_token, String comment, String photo_id) {
		send(ServiceAction.ActionPostPhotoComment, "photo/comment",
				"auth_token", auth_token, "comment", comment, "photo_id", photo_id);
	}

	/**
	 * The token field is authToken; the reply is read by rejectAlert.
	 */
	public void rejectAlert(String authToken, String alert_id) {
		send(ServiceAction.ActionRejectInboxAlerts, "inbox/reject_alert",
				"authToken", authToken, "alert_id", alert_id);
	}

	/**
	 * ActionReportFeed shares the reportPhoto getter with photo reports.
	 */
	public void reportFeed(String auth_token, String feed_id) {
		send(ServiceAction.ActionReportFeed, "feed/report", "auth_token", auth_token, "feed_id", feed_id);
	}

	/**
	 * Reply read by reportPhoto.
	 */
	public void reportPhoto(String auth_token, String photo_id) {
		send(ServiceAction.ActionReportPhoto, "photo/report", "auth_token", auth_token, "photo_id", photo_id);
	}

	/**
	 * Reply read by requestRedeem.
	 */
	public void requestRedeem(String auth_token, String ecoupon_id) {
		send(ServiceAction.ActionRequestRedeem, "wallet/redeem",
				"auth_token", auth_token, "ecoupon_id", ecoupon_id);
	}

	/**
	 * Coordinates arrive here as strings and are sent unchanged, unlike the requests that take
	 * doubles; the reply is read by scanARPhotoResult.
	 */
	public void scanARPhoto(String authToken, String arphoto_id, String lat, String lng) {
		send(ServiceAction.ActionScanARPhoto, "scan/ar_photo",
				"authToken", authToken, "arphoto_id", arphoto_id, "lat", lat, "lng", lng);
	}

	/**
	 * Reply read by scanCouponResult.
	 */
	public void scanCoupon(String authToken, String coupon_id, String lat, String lng) {
		send(ServiceAction.ActionScanCoupon, "scan/coupon",
				"authToken", authToken, "coupon_id", coupon_id, "lat", lat, "lng", lng);
	}

	/**
	 * Reply read by scanEventResult.
	 */
	public void scanEvent(String authToken, String event_id, String coupon_id, String lat, String lng) {
		send(ServiceAction.ActionScanEvent, "scan/event",
				"authToken", authToken, "event_id", event_id, "coupon_id", coupon_id, "lat", lat, "lng", lng);
	}

	/**
	 * Sends no token; maps to ActionGetSearchResult and getSearchResult.
	 */
	public void search(String s) {
		send(ServiceAction.ActionGetSearchResult, "search/query", "s", s);
	}

	/**
	 * Reply read by sendReplyMessage.
	 */
	public void sendReplyMessage(String auth_token, String thread_id, String content) {
		send(ServiceAction.ActionSendReplyMessage, "inbox/reply",
				"auth_token", auth_token, "thread_id", thread_id, "content", content);
	}

	/**
	 * ActionShareExFeed falls to getGeneralResult.
	 */
	public void shareExFeed(String auth_token, String source_uri, String source_title, String source_image, String source_description) {
		send(ServiceAction.ActionShareExFeed, "exfeed/share",
				"auth_token", auth_token, "source_uri", source_uri, "source_title", source_title,
				"source_image", source_image, "source_description", source_description);
	}

	/**
	 * The token field is fauth_token; the reply is read by startThread.
	 */
	public void startThread(String fauth_token, String ids, String msg) {
		send(ServiceAction.ActionStartThread, "inbox/start_thread",
				"fauth_token", fauth_token, "ids", ids, "msg", msg);
	}

	/**
	 * start_date and end_date are sent here but not by submitEventUpdate; the reply is read by
	 * getEventCreation.
	 */
	public void submitEventCreation(String auth_token, String type, String title, String description, String location, String start_date, String end_date, String all_day, String start_time, String end_time, String user_ids) {
		send(ServiceAction.ActionCreationEvent, "calendar/create_event",
				"auth_token", auth_token, "type", type, "title", title, "description", description,
				"location", location, "start_date", start_date, "end_date", end_date, "all_day", all_day,
				"start_time", start_time, "end_time", end_time, "user_ids", user_ids);
	}

	/**
	 * Reply read by getEventUpdate.
	 */
	public void submitEventUpdate(String auth_token, String event_id, String type, String title, String description, String location, String all_day, String start_time, String end_time) {
		send(ServiceAction.ActionUpdateEvent, "calendar/update_event",
				"auth_token", auth_token, "event_id", event_id, "type", type, "title", title,
				"description", description, "location", location, "all_day", all_day, "start_time", start_time,
				"end_time", end_time);
	}

	/**
	 * ActionUnlikeComment falls to getGeneralResult, unlike likeComment.
	 */
	public void unLikeComment(String auth_token, String comment_id) {
		send(ServiceAction.ActionUnlikeComment, "feed/unlike_comment",
				"auth_token", auth_token, "comment_id", comment_id);
	}

	/**
	 * ActionUnLikeExFeed falls to getGeneralResult.
	 */
	public void unLikeExFeed(String auth_token, String source_uri, String source_title, String source_image, String source_description) {
		send(ServiceAction.ActionUnLikeExFeed, "exfeed/unlike",
				"auth_token", auth_token, "source_uri", source_uri, "source_title", source_title,
				"source_image", source_image, "source_description", source_description);
	}

	/**
	 * Reply read by unlikeFeed.
	 */
	public void unlikeFeed(String auth_token, String feed_id) {
		send(ServiceAction.ActionUnlikeFeed, "feed/unlike", "auth_token", auth_token, "feed_id", feed_id);
	}

	/**
	 * Reply read by DataParser.updateProfile.
	 */
	public void updateProfile(String auth_token, String firstName, String lastName, String nric, String gender, String birthday) {
		send(ServiceAction.ActionUpdateProfile, "profile/update",
				"auth_token", auth_token, "firstName", firstName, "lastName", lastName, "nric", nric,
				"gender", gender, "birthday", birthday);
	}

	/**
	 * The bitmap is compressed and base64-encoded on the calling thread, before the background
	 * thread starts; ActionUploadUserPicture gets a GeneralResult.
	 */
	public void updateProfilePicture(String auth_token, String filename, Bitmap _BitmapOut) {
		send(ServiceAction.ActionUploadUserPicture, "profile/upload_picture",
				"auth_token", auth_token, "filename", filename, "_BitmapOut", encode(_BitmapOut));
	}

	/**
	 * Maps to ActionUpdateStatusAll, read by updateStatus like updateShoutOut.
	 */
	public void updatePublicShoutOut(String auth_token, String string, String is_public) {
		send(ServiceAction.ActionUpdateStatusAll, "profile/shout_out_public",
				"auth_token", auth_token, "string", string, "is_public", is_public);
	}

	/**
	 * Maps to ActionUpdateStatus and updateStatus.
	 */
	public void updateShoutOut(String auth_token, String shoutout) {
		send(ServiceAction.ActionUpdateStatus, "profile/shout_out", "auth_token", auth_token, "shoutout", shoutout);
	}

	/**
	 * Encodes the bitmap on the calling thread like updateProfilePicture; the reply is read by
	 * uploadPhoto.
	 */
	public void uploadPhoto(String auth_token, String album_id, String filename, Bitmap _BitmapOut) {
		send(ServiceAction.ActionUploadPhoto, "photo/upload",
				"auth_token", auth_token, "album_id", album_id, "filename", filename,
				"_BitmapOut", encode(_BitmapOut));
	}

	/**
	 * A null bitmap gives "", so the field is still sent, empty.
	 */
	private static String encode(Bitmap bitmap) {
		if (bitmap == null)
			return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90 whatever the source format, so any alpha channel is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// NO_WRAP keeps the base64 on one line; the form encoder later turns +, / and = into %2B,
		// %2F and %3D.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Posts the form (names and values in turn) on a background thread and delivers the reply.
	 */
	private void send(final ServiceAction action, final String path, final String... form) {
		// One thread per call; nothing bounds how many run at once.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; request catches every Exception and returns null
				// instead.
				final ServiceResponse response = request(action, path, form);
				// Delivery is posted, so it runs once the main thread finishes its current work.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked at delivery, not at send, so a stop() between the two drops a
						// reply already fetched.
						if (!stopped && listener != null)
							listener.onCompleted(Service.this, response);
					}
				});
			}
		});
		// A daemon thread does not keep the VM from exiting.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Builds the body, posts it and maps the status: 302 or 307 first, then anything outside 200
	 * to 299 to null, then parses a 2xx body.
	 */
	private static ServiceResponse request(ServiceAction action, String path, String[] form) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			// form holds name, value, name, value and so on; an odd count would read past the end
			// at form[i + 1], and the catch turns that into a null response.
			for (int i = 0; i < form.length; i += 2) {
				// '&' goes between pairs, never before the first.
				if (i > 0)
					body.append('&');
				// Example: pairs auth_token "a b" and limit "10" give "auth_token=a+b&limit=10"; a
				// null value leaves just "name=".
				body.append(URLEncoder.encode(form[i], "UTF-8")).append('=');
				if (form[i + 1] != null)
					body.append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			// Counted after encoding, so the fixed length matches the bytes written.
			byte[] bytes = body.toString().getBytes("UTF-8");

			// The path is appended to Configs.API_URL with no separator added, so the base must
			// end where the path can follow directly.
			connection = (HttpURLConnection) new URL(Configs.API_URL + path).openConnection();
			// Redirects are left unfollowed so a 302 or 307 reaches getResponseCode as such.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sets Content-Length to the encoded size and streams without buffering; writing more
			// or fewer bytes than bytes.length makes the exchange fail.
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.close();

			// Blocks until the server answers; an I/O failure here lands in the catch as a null
			// response.
			int status = connection.getResponseCode();
			// Tested before the 2xx range, so a redirect gets MovedTemp with no data; 301 or 303
			// fall to the next test and give null.
			if (status == 302 || status == 307)
				return new ServiceResponse(action, null, ResultCode.MovedTemp);
			if (status < 200 || status > 299)
				return null;
			// The body is read just for 2xx answers.
			String text = readText(connection.getInputStream());
			DataParser parser = new DataParser();
			// read is called just when parse returns true for JSON; the form goes along so the
			// feed_id of Commenting can reach its getter.
			Object data = parser.parse(text, DataType.JSON) ? read(action, parser, form) : null;
			return new ServiceResponse(action, data, ResultCode.OK);
		} catch (Exception e) {
			// Any Exception, including one a getter throws, ends here; only the stack trace
			// records it.
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every return path, the redirect and error ones included.
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Collects all bytes before decoding, so a UTF-8 character split across two 8192-byte reads is
	 * decoded whole; the stream is closed even when a read fails.
	 */
	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Returns the value of the first pair whose name matches, or null when none does; names
	 * compare exactly, so "feed_id" does not match "Feed_id".
	 */
	private static String field(String[] form, String name) {
		for (int i = 0; i < form.length; i += 2)
			if (form[i].equals(name))
				return form[i + 1];
		return null;
	}

	/**
	 * The DataParser getter that returns the class the handlers of the action cast getData() to.
	 */
	private static Object read(ServiceAction action, DataParser parser, String[] form) {
		// A switch on a null enum throws a NullPointerException, so null actions are answered
		// before it.
		if (action == null)
			return parser.getGeneralResult();
		switch (action) {
		case ActionRequestSession: return parser.getRequestSession();
		case ActionRequestToken: return parser.getRequestToken();
		case ActionUserRegister: return parser.getUserRegister();
		case ActionUserLogin: return parser.getUserLogin();
		// ActionCheckStatus falls through to the getter of ActionUserLogout.
		case ActionCheckStatus:
		case ActionUserLogout: return parser.getUserLogout();
		case ActionUserResetPassword: return parser.getUserResetPassword();
		case ActionUserChangePassword: return parser.getUserChangePassword();
		case ActionUserChangeEmail: return parser.getUserChangeEmail();
		case ActionUserChangeMobile: return parser.getUserChangeMobile();
		case ActionGetLatestVersion: return parser.getLatestVersion();
		case ActionGetAds: return parser.getAdResult();
		case ActionGetSearchResult: return parser.getSearchResult();
		case ActionUserActivities: return parser.getUserActivities();
		case ActionGetLeaderBoard: return parser.getLeaderBoard();
		case ActionGetBadges: return parser.getBadges();
		case ActionGetAllBadges: return parser.getAllBadges();
		case ActionGetActivities: return parser.getActivities();
		case ActionGetActionList: return parser.getActionList();
		case ActionGetBlackListWords: return parser.getBlackListWords();
		case ActionGetProfile: return parser.getProfile();
		case ActionGetLevel: return parser.getLevel();
		case ActionUpdateProfile: return parser.updateProfile();
		case ActionUpdateStatus:
		case ActionUpdateStatusAll: return parser.updateStatus();
		// The pull-scroll actions share their first-load getter, so both loads yield the same data
		// class.
		case ActionGetFeeds:
		case ActionGetFeedsPullScroll: return parser.getFeeds();
		case ActionGetFeedsPublic:
		case ActionGetFeedsPublicPullScroll: return parser.getFeedsPublic();
		case ActionGetExFeed: return parser.getExFeed();
		case ActionGetFeedDetails: return parser.getFeedDetails();
		case ActionGetAlbumInfo:
		case ActionGetUserAlbumInfo: return parser.getPhotoAlbumInfo();
		case ActionGetOwnerAlbum: return parser.getOwnerAlbum();
		case ActionLikeFeed: return parser.likeFeed();
		case ActionUnlikeFeed: return parser.unlikeFeed();
		case ActionDeleteFeed: return parser.deleteFeed();
		case ActionCommenting: return parser.commenting(field(form, "feed_id"));
		case ActionDeleteComment: return parser.deleteComment();
		case ActionLikeComment: return parser.likeComment();
		case ActionGetFriends: return parser.getFriends();
		case ActionGetUserFriends: return parser.getUserFriends();
		case ActionInviteFriend: return parser.getInviteFriendResult();
		case ActionGetPhoto: return parser.getPhoto();
		case ActionRenameAlbum: return parser.renameAlbum();
		case ActionDeleteAlbum: return parser.deleteAlbum();
		case ActionCreateAlbum: return parser.createAlbum();
		case ActionGetPhotoDetail: return parser.getPhotoDetails();
		case ActionUploadPhoto: return parser.uploadPhoto();
		case ActionLikePhoto: return parser.likePhoto();
		case ActionUnlikePhoto: return parser.unlikePhoto();
		case ActionPostPhotoComment: return parser.postPhotoComment();
		case ActionSetProfilePicture: return parser.setProfilePicture();
		case ActionSetAsAlbumCover: return parser.setAsAlbumCover();
		case ActionDeletePhoto: return parser.deletePhoto();
		// Feed and photo reports share one getter.
		case ActionReportFeed:
		case ActionReportPhoto: return parser.reportPhoto();
		case ActionGetFriendsNearby: return parser.getFriendsNearby();
		case ActionGetNearbyList: return parser.getNearbyList();
		case ActionGetFoodInfo: return parser.getFoodInfo();
		case ActionCheckIn: return parser.nearbyCheckin();
		case ActionCheckContact: return parser.checkContact();
		case ActionCheckAllContact: return parser.checkAllContacts();
		case ActionGetInboxMessageThreads: return parser.getInboxMessageThreads();
		case ActionGetInboxAlerts: return parser.getInboxAlerts();
		case ActionGetInboxAnnouncements: return parser.getInboxAnnouncements();
		case ActionGetThreadInfo: return parser.getThreadInfo();
		case ActionGetInboxThreadMessages: return parser.getMessages();
		case ActionAcceptInboxAlerts: return parser.acceptAlert();
		case ActionRejectInboxAlerts: return parser.rejectAlert();
		case ActionSendReplyMessage: return parser.sendReplyMessage();
		case ActionDeleteMessages: return parser.deleteMessages();
		case ActionDeleteThread: return parser.deleteThread();
		case ActionStartThread: return parser.startThread();
		case ActionGetCoupons: return parser.getCoupons();
		case ActionGetCouponDetails: return parser.getCouponDetails();
		case ActionRequestRedeem: return parser.requestRedeem();
		case ActionGetCalendarEventInfoDay: return parser.getCalendarEventInfoDay();
		case ActionGetCalendarEventDetail: return parser.getCalendarEventDetail();
		case ActionCreationEvent: return parser.getEventCreation();
		case ActionUpdateEvent: return parser.getEventUpdate();
		// The boolean tells getCourse which list the reply belongs to: true for course/list, false
		// for course/list_cc.
		case ActionGetCourses: return parser.getCourse(true);
		case ActionGetCoursesCC: return parser.getCourse(false);
		case ActionGetCourseDetail: return parser.getCourseDetail();
		case ActionGetEvents:
		case ActionGetEventsCC: return parser.getEvent();
		case ActionGetEventDetail: return parser.getEventDetail();
		case ActionGetFacilities: return parser.getFacility();
		case ActionGetFacilitiesCC: return parser.getFacilitiesCC();
		case ActionGetFacilityDetail: return parser.getFacilityDetail(false);
		case ActionGetFacilityDetailRecommended: return parser.getFacilityDetail(true);
		case ActionGetInterestGroups: return parser.getInterestGroup();
		case ActionGetInterestGroupsCC: return parser.getInterestGroupCC();
		case ActionGetInterestGroupDetail:
		case ActionGetInterestGroupDetailCC: return parser.getInterestGroupDetail();
		// ActionTreatsNearby reaches here through the action given to getTreatsListing.
		case ActionTreats:
		case ActionTreatsNearby: return parser.getTreats();
		case ActionTreatsMerchant: return parser.getTreatsMerchant();
		case ActionTreatDetails: return parser.getTreatDetail();
		case ActionTreatsGrab: return parser.getTreatGrab();
		case ActionTreatsRedeem:
		case ActionDealsRedeem: return parser.getTreatsRedeem();
		case ActionGetTnDVoucherTreats: return parser.getVoucherTreats();
		case ActionGetTnDVoucherTreatsDetail: return parser.getVoucherTreatsDetail();
		case ActionGetTnDVoucherDeals: return parser.getVoucherDeals();
		case ActionGetTnDVoucherDealsDetail: return parser.getVoucherDealsDetail();
		// ActionDealsNearby reaches here through the action given to getDealsListing.
		case ActionDeals:
		case ActionDealsNearby: return parser.getDeals();
		case ActionDealsMerchant: return parser.getDealsMerchant();
		case ActionDealDetails: return parser.getDealDetails();
		case ActionDealsBuy: return parser.getDealsBuy();
		case ActionGetCC:
		case ActionGetOutLet: return parser.getCC();
		case ActionGetOutletDetail: return parser.getOutletDetail();
		case ActionScanCoupon: return parser.scanCouponResult();
		case ActionScanEvent: return parser.scanEventResult();
		case ActionScanARPhoto: return parser.scanARPhotoResult();
		// These actions have no getter of their own and share the default; any action without a
		// case here also lands on getGeneralResult.
		case ActionCommentExFeed:
		case ActionLikeExFeed:
		case ActionUnLikeExFeed:
		case ActionShareExFeed:
		case ActionUnlikeComment:
		case ActionDeleteInboxAnnouncements:
		case ActionUploadUserPicture:
		default: return parser.getGeneralResult();
		}
	}
}
