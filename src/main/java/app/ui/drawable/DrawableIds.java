/*
 * Holds a flat table of named int identifiers for drawable assets, declared in ascending value
 * order and grouped by name prefix. Callers read the fields directly; nothing is computed and no
 * state changes after class initialization. Most fields have literal initializers, so they are
 * compile-time constants that javac copies into each caller's class file. ic_compass and ic_logo
 * are blank finals filled in by the static initializer, so their values are read from this class
 * at run time, and the first such read initializes it.
 */
package app.ui.drawable;

/**
 * Declared final so it cannot be subclassed. With no explicit constructor, the implicit public
 * constructor still allows instances, but they hold nothing because every field is static.
 */
public final class DrawableIds {
    
    /**
     * Values rise in declaration order but are not contiguous: abc_btn_check_material is
     * 2131165195 and the next field is 2131165197. Each identifier must therefore be taken from
     * its own field, never computed as an offset from a neighbour.
     */
    public final static int abc_ab_share_pack_mtrl_alpha = 2131165192;
    
    public final static int abc_action_bar_item_background_material = 2131165193;
    
    public final static int abc_btn_borderless_material = 2131165194;
    
    public final static int abc_btn_check_material = 2131165195;
    
    public final static int abc_btn_check_to_on_mtrl_000 = 2131165197;
    
    public final static int abc_btn_check_to_on_mtrl_015 = 2131165198;
    
    public final static int abc_btn_colored_material = 2131165199;
    
    public final static int abc_btn_default_mtrl_shape = 2131165200;
    
    public final static int abc_btn_radio_material = 2131165201;
    
    /**
     * Another gap: abc_btn_radio_material is 2131165201 and this field is 2131165203, so nothing
     * here may rely on values being consecutive.
     */
    public final static int abc_btn_radio_to_on_mtrl_000 = 2131165203;
    
    public final static int abc_btn_radio_to_on_mtrl_015 = 2131165204;
    
    public final static int abc_btn_switch_to_on_mtrl_00001 = 2131165205;
    
    public final static int abc_btn_switch_to_on_mtrl_00012 = 2131165206;
    
    public final static int abc_cab_background_internal_bg = 2131165207;
    
    public final static int abc_cab_background_top_material = 2131165208;
    
    public final static int abc_cab_background_top_mtrl_alpha = 2131165209;
    
    public final static int abc_control_background_material = 2131165210;
    
    public final static int abc_dialog_material_background = 2131165211;
    
    public final static int abc_edit_text_material = 2131165212;
    
    public final static int abc_ic_ab_back_material = 2131165213;
    
    public final static int abc_ic_arrow_drop_right_black_24dp = 2131165214;
    
    public final static int abc_ic_clear_material = 2131165215;
    
    public final static int abc_ic_commit_search_api_mtrl_alpha = 2131165216;
    
    public final static int abc_ic_go_search_api_material = 2131165217;
    
    public final static int abc_ic_menu_copy_mtrl_am_alpha = 2131165218;
    
    public final static int abc_ic_menu_cut_mtrl_alpha = 2131165219;
    
    public final static int abc_ic_menu_overflow_material = 2131165220;
    
    public final static int abc_ic_menu_paste_mtrl_am_alpha = 2131165221;
    
    public final static int abc_ic_menu_selectall_mtrl_alpha = 2131165222;
    
    public final static int abc_ic_menu_share_mtrl_alpha = 2131165223;
    
    public final static int abc_ic_search_api_material = 2131165224;
    
    public final static int abc_ic_star_black_16dp = 2131165225;
    
    public final static int abc_ic_star_black_36dp = 2131165226;
    
    public final static int abc_ic_star_black_48dp = 2131165227;
    
    public final static int abc_ic_star_half_black_16dp = 2131165228;
    
    public final static int abc_ic_star_half_black_36dp = 2131165229;
    
    public final static int abc_ic_star_half_black_48dp = 2131165230;
    
    public final static int abc_ic_voice_search_api_material = 2131165231;
    
    public final static int abc_item_background_holo_dark = 2131165232;
    
    public final static int abc_item_background_holo_light = 2131165233;
    
    public final static int abc_list_divider_material = 2131165234;
    
    public final static int abc_list_divider_mtrl_alpha = 2131165235;
    
    public final static int abc_list_focused_holo = 2131165236;
    
    public final static int abc_list_longpressed_holo = 2131165237;
    
    public final static int abc_list_pressed_holo_dark = 2131165238;
    
    public final static int abc_list_pressed_holo_light = 2131165239;
    
    public final static int abc_list_selector_background_transition_holo_dark = 2131165240;
    
    public final static int abc_list_selector_background_transition_holo_light = 2131165241;
    
    public final static int abc_list_selector_disabled_holo_dark = 2131165242;
    
    public final static int abc_list_selector_disabled_holo_light = 2131165243;
    
    public final static int abc_list_selector_holo_dark = 2131165244;
    
    public final static int abc_list_selector_holo_light = 2131165245;
    
    public final static int abc_menu_hardkey_panel_mtrl_mult = 2131165246;
    
    public final static int abc_popup_background_mtrl_mult = 2131165247;
    
    public final static int abc_ratingbar_indicator_material = 2131165248;
    
    public final static int abc_ratingbar_material = 2131165249;
    
    public final static int abc_ratingbar_small_material = 2131165250;
    
    public final static int abc_scrubber_control_off_mtrl_alpha = 2131165251;
    
    public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131165252;
    
    public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131165253;
    
    public final static int abc_scrubber_primary_mtrl_alpha = 2131165254;
    
    public final static int abc_scrubber_track_mtrl_alpha = 2131165255;
    
    public final static int abc_seekbar_thumb_material = 2131165256;
    
    public final static int abc_seekbar_tick_mark_material = 2131165257;
    
    public final static int abc_seekbar_track_material = 2131165258;
    
    public final static int abc_spinner_mtrl_am_alpha = 2131165259;
    
    public final static int abc_spinner_textfield_background_material = 2131165260;
    
    public final static int abc_switch_thumb_material = 2131165261;
    
    public final static int abc_switch_track_mtrl_alpha = 2131165262;
    
    public final static int abc_tab_indicator_material = 2131165263;
    
    public final static int abc_tab_indicator_mtrl_alpha = 2131165264;
    
    public final static int abc_text_cursor_material = 2131165265;
    
    public final static int abc_text_select_handle_left_mtrl_dark = 2131165266;
    
    public final static int abc_text_select_handle_left_mtrl_light = 2131165267;
    
    public final static int abc_text_select_handle_middle_mtrl_dark = 2131165268;
    
    public final static int abc_text_select_handle_middle_mtrl_light = 2131165269;
    
    public final static int abc_text_select_handle_right_mtrl_dark = 2131165270;
    
    public final static int abc_text_select_handle_right_mtrl_light = 2131165271;
    
    public final static int abc_textfield_activated_mtrl_alpha = 2131165272;
    
    public final static int abc_textfield_default_mtrl_alpha = 2131165273;
    
    public final static int abc_textfield_search_activated_mtrl_alpha = 2131165274;
    
    public final static int abc_textfield_search_default_mtrl_alpha = 2131165275;
    
    public final static int abc_textfield_search_material = 2131165276;
    
    public final static int abc_vector_test = 2131165277;
    
    /**
     * A blank final with no initializer, so the compiler requires exactly one assignment in a
     * static initializer, supplied below. Because its value is not a constant expression, it
     * cannot serve as a switch case label or an annotation element value. Reading it from another
     * class triggers initialization of this class.
     */
    public final static int ic_compass;
    
    /**
     * Assigned in the static block like ic_compass. Its value 2131165343 lies between ic_compass
     * at 2131165322 and mapbox_compass_icon at 2131165376, which keeps the declaration order
     * sorted by value.
     */
    public final static int ic_logo;
    
    /**
     * From here on the fields are constant-initialized again, so javac embeds each literal at its
     * use sites. Changing one of these values only reaches other classes once they are recompiled,
     * and reading one does not initialize this class.
     */
    public final static int mapbox_compass_icon = 2131165376;
    
    public final static int mapbox_info_bg_selector = 2131165377;
    
    public final static int mapbox_info_icon_default = 2131165378;
    
    public final static int mapbox_info_icon_selected = 2131165379;
    
    public final static int mapbox_logo_helmet = 2131165380;
    
    public final static int mapbox_logo_icon = 2131165381;
    
    public final static int mapbox_marker_icon_default = 2131165382;
    
    public final static int mapbox_markerview_icon_default = 2131165383;
    
    public final static int mapbox_mylocation_bg_shape = 2131165384;
    
    public final static int mapbox_mylocation_icon_bearing = 2131165385;
    
    public final static int mapbox_mylocation_icon_default = 2131165386;
    
    public final static int mapbox_popup_window_transparent = 2131165387;
    
    public final static int mapbox_rounded_corner = 2131165388;
    
    public final static int mapbox_user_bearing_icon = 2131165389;
    
    public final static int mapbox_user_icon = 2131165390;
    
    public final static int mapbox_user_icon_shadow = 2131165391;
    
    public final static int mapbox_user_icon_stale = 2131165392;
    
    public final static int mapbox_user_puck_icon = 2131165393;
    
    public final static int mapbox_user_stroke_icon = 2131165394;
    
    public final static int mapir_marker_icon_default = 2131165395;
    
    /**
     * The values jump from 2131165395 to 2131165418 here. Within this notification_ group they
     * then run one apart, twelve fields ending at 2131165429.
     */
    public final static int notification_action_background = 2131165418;
    
    public final static int notification_bg = 2131165419;
    
    public final static int notification_bg_low = 2131165420;
    
    public final static int notification_bg_low_normal = 2131165421;
    
    public final static int notification_bg_low_pressed = 2131165422;
    
    public final static int notification_bg_normal = 2131165423;
    
    public final static int notification_bg_normal_pressed = 2131165424;
    
    public final static int notification_icon_background = 2131165425;
    
    public final static int notification_template_icon_bg = 2131165426;
    
    public final static int notification_template_icon_low_bg = 2131165427;
    
    public final static int notification_tile_bg = 2131165428;
    
    public final static int notify_panel_notification_icon_bg = 2131165429;
    
    /**
     * The two tooltip_frame values, 2131165464 and 2131165465, are the largest in the table, which
     * therefore spans 2131165192 to 2131165465.
     */
    public final static int tooltip_frame_dark = 2131165464;
    
    public final static int tooltip_frame_light = 2131165465;
    
    // Assigned at class initialization, so these are not compile-time constants
    static {
        // These assignments run once, when the class is first initialized, for example on the
        // first read of ic_compass from another class. Their order does not matter because each
        // right-hand side is a literal. Removing either line would be a compile error, since a
        // blank static final must be definitely assigned.
        ic_compass = 2131165322;
        ic_logo = 2131165343;
    }
}
