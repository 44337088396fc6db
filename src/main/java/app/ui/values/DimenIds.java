/*
 * Holds named int identifiers for dimension values, declared in ascending value order. Most are
 * compile-time constants that are inlined into callers. The five mapbox_ threshold and span fields
 * are blank finals assigned in the static block, so their values are read from this class at run
 * time, and the first access initializes it.
 */
package app.ui.values;

public final class DimenIds {
    
    public final static int compat_button_inset_horizontal_material = 2131099742;
    
    public final static int compat_button_inset_vertical_material = 2131099743;
    
    public final static int compat_button_padding_horizontal_material = 2131099744;
    
    public final static int compat_button_padding_vertical_material = 2131099745;
    
    public final static int compat_control_corner_material = 2131099746;
    
    /**
     * A blank final, so it must be assigned exactly once in the static block. It cannot be used
     * where a constant expression is required, such as a switch case label.
     */
    public final static int mapbox_defaultMultiTapMovementThreshold;
    
    public final static int mapbox_defaultScaleSpanSinceStartThreshold;
    
    public final static int mapbox_defaultShovePixelThreshold;
    
    public final static int mapbox_internalMinSpan23;
    
    public final static int mapbox_internalMinSpan24;
    
    /**
     * Values jump from 2131099830 to 2131100044 here, so neighbouring fields must not be treated
     * as offsets of each other.
     */
    public final static int notification_action_icon_size = 2131100044;
    
    public final static int notification_action_text_size = 2131100045;
    
    public final static int notification_big_circle_margin = 2131100046;
    
    public final static int notification_content_margin_start = 2131100047;
    
    public final static int notification_large_icon_height = 2131100048;
    
    public final static int notification_large_icon_width = 2131100049;
    
    public final static int notification_main_column_padding_top = 2131100050;
    
    public final static int notification_media_narrow_margin = 2131100051;
    
    public final static int notification_right_icon_size = 2131100052;
    
    public final static int notification_right_side_padding_top = 2131100053;
    
    public final static int notification_small_icon_background_padding = 2131100054;
    
    public final static int notification_small_icon_size_as_large = 2131100055;
    
    public final static int notification_subtext_size = 2131100056;
    
    public final static int notification_top_pad = 2131100057;
    
    public final static int notification_top_pad_large_text = 2131100058;
    
    // Assigned at class initialization, so these are not compile-time constants
    static {
        // Each literal falls between compat_control_corner_material at 2131099746 and
        // notification_action_icon_size at 2131100044, which keeps the declaration order sorted by
        // value.
        mapbox_defaultMultiTapMovementThreshold = 2131099821;
        mapbox_defaultScaleSpanSinceStartThreshold = 2131099822;
        mapbox_defaultShovePixelThreshold = 2131099823;
        mapbox_internalMinSpan23 = 2131099829;
        mapbox_internalMinSpan24 = 2131099830;
    }
}
