/*
 * Maps color resource names to integer IDs, one constant each; the IDs rise in name order, and
 * each answer/decline pair is consecutive.
 */
package resources;

public final class ColorRes {

    public static final int androidx_core_ripple_material_light = 2131099676;
    public static final int androidx_core_secondary_text_default_material_light = 2131099677;
    public static final int call_notification_answer_color = 2131099717;
    public static final int call_notification_decline_color = 2131099718;
    public static final int notification_action_color_filter = 2131099899;
    public static final int notification_icon_bg_color = 2131099900;
}
