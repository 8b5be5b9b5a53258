/*
 * Holds int ids, named after drawables, as static final fields of one final class that has no
 * methods. Every value is unique, and values rise in declaration order with gaps where no field
 * takes a number. Most fields are constant variables, so their numbers are copied into callers at
 * compile time. A few are blank finals that the static block fills in when the class is
 * initialized.
 */
package app.resources;

/**
 * No constructor is declared, so Java supplies a public no-argument one. Every member is static,
 * so no instance is needed to read an id, and final prevents subclassing.
 */
public final class DrawableIds {
    /**
     * A field with an initializer is a constant variable. A caller compiled against it keeps its
     * own copy of the number and reads it without initializing this class, so editing a value here
     * reaches callers only after they are recompiled. This field through
     * abc_spinner_textfield_background_material take 2131230727 to 2131230789, one number each.
     */
    public static final int abc_ab_share_pack_mtrl_alpha =
        2131230727;
    public static final int abc_action_bar_item_background_material =
        2131230728;
    public static final int abc_btn_borderless_material =
        2131230729;
    public static final int abc_btn_check_material =
        2131230730;
    public static final int abc_btn_check_material_anim =
        2131230731;
    public static final int abc_btn_check_to_on_mtrl_000 =
        2131230732;
    public static final int abc_btn_check_to_on_mtrl_015 =
        2131230733;
    public static final int abc_btn_colored_material =
        2131230734;
    public static final int abc_btn_default_mtrl_shape =
        2131230735;
    public static final int abc_btn_radio_material =
        2131230736;
    public static final int abc_btn_radio_material_anim =
        2131230737;
    public static final int abc_btn_radio_to_on_mtrl_000 =
        2131230738;
    public static final int abc_btn_radio_to_on_mtrl_015 =
        2131230739;
    public static final int abc_btn_switch_to_on_mtrl_00001 =
        2131230740;
    public static final int abc_btn_switch_to_on_mtrl_00012 =
        2131230741;
    public static final int abc_cab_background_internal_bg =
        2131230742;
    public static final int abc_cab_background_top_material =
        2131230743;
    public static final int abc_cab_background_top_mtrl_alpha =
        2131230744;
    public static final int abc_control_background_material =
        2131230745;
    public static final int abc_dialog_material_background =
        2131230746;
    public static final int abc_edit_text_material =
        2131230747;
    public static final int abc_ic_ab_back_material =
        2131230748;
    public static final int abc_ic_arrow_drop_right_black_24dp =
        2131230749;
    public static final int abc_ic_clear_material =
        2131230750;
    public static final int abc_ic_commit_search_api_mtrl_alpha =
        2131230751;
    public static final int abc_ic_go_search_api_material =
        2131230752;
    public static final int abc_ic_menu_copy_mtrl_am_alpha =
        2131230753;
    public static final int abc_ic_menu_cut_mtrl_alpha =
        2131230754;
    public static final int abc_ic_menu_overflow_material =
        2131230755;
    public static final int abc_ic_menu_paste_mtrl_am_alpha =
        2131230756;
    public static final int abc_ic_menu_selectall_mtrl_alpha =
        2131230757;
    public static final int abc_ic_menu_share_mtrl_alpha =
        2131230758;
    public static final int abc_ic_search_api_material =
        2131230759;
    public static final int abc_ic_voice_search_api_material =
        2131230760;
    public static final int abc_item_background_holo_dark =
        2131230761;
    public static final int abc_item_background_holo_light =
        2131230762;
    public static final int abc_list_divider_material =
        2131230763;
    public static final int abc_list_divider_mtrl_alpha =
        2131230764;
    public static final int abc_list_focused_holo =
        2131230765;
    public static final int abc_list_longpressed_holo =
        2131230766;
    public static final int abc_list_pressed_holo_dark =
        2131230767;
    public static final int abc_list_pressed_holo_light =
        2131230768;
    public static final int abc_list_selector_background_transition_holo_dark =
        2131230769;
    public static final int abc_list_selector_background_transition_holo_light =
        2131230770;
    public static final int abc_list_selector_disabled_holo_dark =
        2131230771;
    public static final int abc_list_selector_disabled_holo_light =
        2131230772;
    public static final int abc_list_selector_holo_dark =
        2131230773;
    public static final int abc_list_selector_holo_light =
        2131230774;
    public static final int abc_menu_hardkey_panel_mtrl_mult =
        2131230775;
    public static final int abc_popup_background_mtrl_mult =
        2131230776;
    public static final int abc_ratingbar_indicator_material =
        2131230777;
    public static final int abc_ratingbar_material =
        2131230778;
    public static final int abc_ratingbar_small_material =
        2131230779;
    public static final int abc_scrubber_control_off_mtrl_alpha =
        2131230780;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 =
        2131230781;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 =
        2131230782;
    public static final int abc_scrubber_primary_mtrl_alpha =
        2131230783;
    public static final int abc_scrubber_track_mtrl_alpha =
        2131230784;
    public static final int abc_seekbar_thumb_material =
        2131230785;
    public static final int abc_seekbar_tick_mark_material =
        2131230786;
    public static final int abc_seekbar_track_material =
        2131230787;
    public static final int abc_spinner_mtrl_am_alpha =
        2131230788;
    public static final int abc_spinner_textfield_background_material =
        2131230789;
    /**
     * No field uses 2131230790 or 2131230791, so the sequence jumps from 2131230789 to 2131230792
     * here and stays ascending.
     */
    public static final int abc_switch_thumb_material =
        2131230792;
    public static final int abc_switch_track_mtrl_alpha =
        2131230793;
    public static final int abc_tab_indicator_material =
        2131230794;
    public static final int abc_tab_indicator_mtrl_alpha =
        2131230795;
    public static final int abc_text_cursor_material =
        2131230796;
    /**
     * 2131230797 through 2131230799 are skipped between abc_text_cursor_material and this field.
     */
    public static final int abc_textfield_activated_mtrl_alpha =
        2131230800;
    public static final int abc_textfield_default_mtrl_alpha =
        2131230801;
    public static final int abc_textfield_search_activated_mtrl_alpha =
        2131230802;
    public static final int abc_textfield_search_default_mtrl_alpha =
        2131230803;
    public static final int abc_textfield_search_material =
        2131230804;
    public static final int abc_vector_test =
        2131230805;
    /**
     * The ids jump from abc_vector_test at 2131230805 to 2131230818, which leaves twelve numbers
     * without a field.
     */
    public static final int avd_hide_password =
        2131230818;
    public static final int avd_show_password =
        2131230819;
    /**
     * The checkbox ids run 2131230832 to 2131230835, and the radio ids resume at 2131230838 after
     * two unused numbers.
     */
    public static final int btn_checkbox_checked_mtrl =
        2131230832;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation =
        2131230833;
    public static final int btn_checkbox_unchecked_mtrl =
        2131230834;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation =
        2131230835;
    public static final int btn_radio_off_mtrl =
        2131230838;
    public static final int btn_radio_off_to_on_mtrl_animation =
        2131230839;
    public static final int btn_radio_on_mtrl =
        2131230840;
    public static final int btn_radio_on_to_off_mtrl_animation =
        2131230841;
    public static final int design_fab_background =
        2131230896;
    public static final int design_ic_visibility =
        2131230897;
    public static final int design_ic_visibility_off =
        2131230898;
    /**
     * This blank final is read at run time, and reading it initializes DrawableIds. It cannot be a
     * switch case label. The static block gives it 2131230899, between design_ic_visibility_off at
     * 2131230898 and design_snackbar_background at 2131230900, so numeric order still follows
     * declaration order.
     */
    public static final int design_password_eye;
    public static final int design_snackbar_background =
        2131230900;
    public static final int ic_clock_black_24dp =
        2131230934;
    /**
     * 2131230935 to 2131230937 have no field. From here through ic_mtrl_chip_close_circle the ids
     * run 2131230938 to 2131230942.
     */
    public static final int ic_keyboard_black_24dp =
        2131230938;
    public static final int ic_mtrl_checked_circle =
        2131230939;
    public static final int ic_mtrl_chip_checked_black =
        2131230940;
    public static final int ic_mtrl_chip_checked_circle =
        2131230941;
    public static final int ic_mtrl_chip_close_circle =
        2131230942;
    public static final int material_cursor_drawable =
        2131230962;
    /**
     * This field is set to 2131230963 in the static block. It and material_ic_edit_black_24dp
     * (2131230965) interleave with initialized neighbours, so material_cursor_drawable through
     * material_ic_menu_arrow_up_black_24dp cover 2131230962 to 2131230971 with no hole.
     */
    public static final int material_ic_calendar_black_24dp;
    public static final int material_ic_clear_black_24dp =
        2131230964;
    public static final int material_ic_edit_black_24dp;
    public static final int material_ic_keyboard_arrow_left_black_24dp =
        2131230966;
    public static final int material_ic_keyboard_arrow_next_black_24dp =
        2131230967;
    public static final int material_ic_keyboard_arrow_previous_black_24dp =
        2131230968;
    public static final int material_ic_keyboard_arrow_right_black_24dp =
        2131230969;
    public static final int material_ic_menu_arrow_down_black_24dp =
        2131230970;
    public static final int material_ic_menu_arrow_up_black_24dp =
        2131230971;
    public static final int mtrl_dialog_background =
        2131230976;
    /**
     * This field, mtrl_ic_cancel and mtrl_navigation_bar_item_background are blank finals
     * (2131230977, 2131230980, 2131230982). Mixed with the initialized fields,
     * mtrl_dialog_background to mtrl_tabs_default_indicator use every number from 2131230976 to
     * 2131230985.
     */
    public static final int mtrl_dropdown_arrow;
    public static final int mtrl_ic_arrow_drop_down =
        2131230978;
    public static final int mtrl_ic_arrow_drop_up =
        2131230979;
    public static final int mtrl_ic_cancel;
    public static final int mtrl_ic_error =
        2131230981;
    public static final int mtrl_navigation_bar_item_background;
    public static final int mtrl_popupmenu_background =
        2131230983;
    public static final int mtrl_popupmenu_background_dark =
        2131230984;
    public static final int mtrl_tabs_default_indicator =
        2131230985;
    /**
     * This field gets 2131230986 in the static block. 2131230987 is unused, and the notification
     * ids start at 2131230988.
     */
    public static final int navigation_empty_icon;
    public static final int notification_action_background =
        2131230988;
    public static final int notification_bg =
        2131230989;
    public static final int notification_bg_low =
        2131230990;
    public static final int notification_bg_low_normal =
        2131230991;
    public static final int notification_bg_low_pressed =
        2131230992;
    public static final int notification_bg_normal =
        2131230993;
    public static final int notification_bg_normal_pressed =
        2131230994;
    public static final int notification_icon_background =
        2131230995;
    /**
     * 2131230996 is skipped between notification_icon_background and this field.
     */
    public static final int notification_template_icon_bg =
        2131230997;
    public static final int notification_template_icon_low_bg =
        2131230998;
    public static final int notification_tile_bg =
        2131230999;
    public static final int notify_panel_notification_icon_bg =
        2131231000;
    /**
     * test_custom_background is 2131231030, and the tooltip frames at 2131231036 and 2131231037
     * hold the highest values in the class.
     */
    public static final int test_custom_background =
        2131231030;
    public static final int tooltip_frame_dark =
        2131231036;
    public static final int tooltip_frame_light =
        2131231037;

    static {
        // Runs once, on first initialization of the class, before any blank final here can be
        // read. Java requires each blank final to be assigned exactly once. Dropping a line here
        // fails compilation, and so does also giving one of these fields an initializer.
        design_password_eye = 2131230899;
        material_ic_calendar_black_24dp = 2131230963;
        material_ic_edit_black_24dp = 2131230965;
        mtrl_dropdown_arrow = 2131230977;
        mtrl_ic_cancel = 2131230980;
        mtrl_navigation_bar_item_background = 2131230982;
        navigation_empty_icon = 2131230986;
    }
}
