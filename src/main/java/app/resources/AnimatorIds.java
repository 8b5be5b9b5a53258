/*
 * Holds int ids as static final fields in one final class that has no methods. Values rise in
 * declaration order, mostly one step at a time with a single gap. Some fields get their value in
 * the declaration and the others in the static block, and Java makes each field be assigned
 * exactly once.
 */
package app.resources;

public final class AnimatorIds {
    public static final int design_appbar_state_list_animator =
        2130837504;
    /**
     * Blank finals like this one are not constant variables. Callers read them from the class at
     * run time, and they cannot be switch case labels. Their values are set in the static block
     * below.
     */
    public static final int design_fab_hide_motion_spec;
    public static final int design_fab_show_motion_spec;
    public static final int linear_indeterminate_line1_head_interpolator;
    public static final int linear_indeterminate_line1_tail_interpolator;
    public static final int linear_indeterminate_line2_head_interpolator;
    public static final int linear_indeterminate_line2_tail_interpolator;
    public static final int mtrl_btn_state_list_anim =
        2130837517;
    public static final int mtrl_btn_unelevated_state_list_anim =
        2130837518;
    public static final int mtrl_card_state_list_anim =
        2130837519;
    public static final int mtrl_chip_state_list_anim =
        2130837520;
    public static final int mtrl_extended_fab_change_size_collapse_motion_spec;
    public static final int mtrl_extended_fab_change_size_expand_motion_spec;
    public static final int mtrl_extended_fab_hide_motion_spec;
    public static final int mtrl_extended_fab_show_motion_spec;
    public static final int mtrl_extended_fab_state_list_animator =
        2130837525;
    public static final int mtrl_fab_hide_motion_spec =
        2130837526;
    public static final int mtrl_fab_show_motion_spec =
        2130837527;
    public static final int mtrl_fab_transformation_sheet_collapse_spec;
    public static final int mtrl_fab_transformation_sheet_expand_spec;

    static {
        design_fab_hide_motion_spec = 2130837505;
        design_fab_show_motion_spec = 2130837506;
        // The values jump from 2130837506 to 2130837513 here, so no field in this class uses
        // 2130837507 through 2130837512.
        linear_indeterminate_line1_head_interpolator = 2130837513;
        linear_indeterminate_line1_tail_interpolator = 2130837514;
        linear_indeterminate_line2_head_interpolator = 2130837515;
        linear_indeterminate_line2_tail_interpolator = 2130837516;
        mtrl_extended_fab_change_size_collapse_motion_spec = 2130837521;
        mtrl_extended_fab_change_size_expand_motion_spec = 2130837522;
        mtrl_extended_fab_hide_motion_spec = 2130837523;
        mtrl_extended_fab_show_motion_spec = 2130837524;
        mtrl_fab_transformation_sheet_collapse_spec = 2130837528;
        mtrl_fab_transformation_sheet_expand_spec = 2130837529;
    }
}
