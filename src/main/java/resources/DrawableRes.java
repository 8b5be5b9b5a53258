/*
 * Maps drawable resource names to integer IDs, one constant each, rising in the same order as the
 * names.
 */
package resources;

public final class DrawableRes {

    /**
     * The six call icons take consecutive IDs 2131230928 to 2131230933, each base icon followed by
     * its low variant.
     */
    public static final int ic_call_answer = 2131230928;
    public static final int ic_call_answer_low = 2131230929;
    public static final int ic_call_answer_video = 2131230930;
    public static final int ic_call_answer_video_low = 2131230931;
    public static final int ic_call_decline = 2131230932;
    public static final int ic_call_decline_low = 2131230933;
    /**
     * The thirteen notification drawables run without gaps from 2131230988 to 2131231000, so their
     * names sort the same as their IDs.
     */
    public static final int notification_action_background = 2131230988;
    public static final int notification_bg = 2131230989;
    public static final int notification_bg_low = 2131230990;
    public static final int notification_bg_low_normal = 2131230991;
    public static final int notification_bg_low_pressed = 2131230992;
    public static final int notification_bg_normal = 2131230993;
    public static final int notification_bg_normal_pressed = 2131230994;
    public static final int notification_icon_background = 2131230995;
    public static final int notification_oversize_large_icon_bg = 2131230996;
    public static final int notification_template_icon_bg = 2131230997;
    public static final int notification_template_icon_low_bg = 2131230998;
    public static final int notification_tile_bg = 2131230999;
    public static final int notify_panel_notification_icon_bg = 2131231000;
}
