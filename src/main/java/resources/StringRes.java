/*
 * Maps string resource names to integer IDs, one constant each, rising in name order.
 */
package resources;

public final class StringRes {

    /**
     * The seven call notification strings take consecutive IDs 2131820589 to 2131820595.
     */
    public static final int call_notification_answer_action = 2131820589;
    public static final int call_notification_answer_video_action = 2131820590;
    public static final int call_notification_decline_action = 2131820591;
    public static final int call_notification_hang_up_action = 2131820592;
    public static final int call_notification_incoming_text = 2131820593;
    public static final int call_notification_ongoing_text = 2131820594;
    public static final int call_notification_screening_text = 2131820595;
    public static final int status_bar_notification_info_overflow = 2131820876;
}
