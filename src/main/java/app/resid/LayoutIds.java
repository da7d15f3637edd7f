/*
 * Lists int constants in the same shape as the other id tables: names in alphabetical order,
 * values strictly ascending and all distinct. Every field except crop_activity is a compile-time
 * constant inlined into readers; crop_activity is a blank final set in the static initializer.
 */
package app.resid;

public final class LayoutIds {
    /**
     * Twenty-eight fields, through abc_tooltip, count up by one from 2131558418 to 2131558445.
     */
    public static final int abc_action_bar_title_item = 2131558418;
    public static final int abc_action_bar_up_container = 2131558419;
    public static final int abc_action_menu_item_layout = 2131558420;
    public static final int abc_action_menu_layout = 2131558421;
    public static final int abc_action_mode_bar = 2131558422;
    public static final int abc_action_mode_close_item_material = 2131558423;
    public static final int abc_activity_chooser_view = 2131558424;
    public static final int abc_activity_chooser_view_list_item = 2131558425;
    public static final int abc_alert_dialog_button_bar_material = 2131558426;
    public static final int abc_alert_dialog_material = 2131558427;
    public static final int abc_alert_dialog_title_material = 2131558428;
    public static final int abc_cascading_menu_item_layout = 2131558429;
    public static final int abc_dialog_title_material = 2131558430;
    public static final int abc_expanded_menu_layout = 2131558431;
    public static final int abc_list_menu_item_checkbox = 2131558432;
    public static final int abc_list_menu_item_icon = 2131558433;
    public static final int abc_list_menu_item_layout = 2131558434;
    public static final int abc_list_menu_item_radio = 2131558435;
    public static final int abc_popup_menu_header_item_layout = 2131558436;
    public static final int abc_popup_menu_item_layout = 2131558437;
    public static final int abc_screen_content_include = 2131558438;
    public static final int abc_screen_simple = 2131558439;
    public static final int abc_screen_simple_overlay_action_mode = 2131558440;
    public static final int abc_screen_toolbar = 2131558441;
    public static final int abc_search_dropdown_item_icons_2line = 2131558442;
    public static final int abc_search_view = 2131558443;
    public static final int abc_select_dialog_material = 2131558444;
    public static final int abc_tooltip = 2131558445;
    /**
     * Blank final assigned in the static block, so it is read from the field at run time and is
     * not usable as a switch case label; its value 2131558527 sits two below custom_dialog.
     */
    public static final int crop_activity;
    public static final int custom_dialog = 2131558529;
    public static final int filtershow_actionbar = 2131558607;
    /**
     * Gaps separate the remaining values, for example 2131558836 to 2131558843, so none follows
     * from its neighbour by a fixed step.
     */
    public static final int notification_action = 2131558835;
    public static final int notification_action_tombstone = 2131558836;
    public static final int notification_template_custom_big = 2131558843;
    public static final int notification_template_icon_group = 2131558844;
    public static final int notification_template_part_chronometer = 2131558848;
    public static final int notification_template_part_time = 2131558849;
    /**
     * The three select_dialog fields count up by one from 2131558879 to 2131558881.
     */
    public static final int select_dialog_item_material = 2131558879;
    public static final int select_dialog_multichoice_material = 2131558880;
    public static final int select_dialog_singlechoice_material = 2131558881;
    public static final int support_simple_spinner_dropdown_item = 2131558894;

    static {
        // Sole assignment of crop_activity, made once during class initialization.
        crop_activity = 2131558527;
    }
}
