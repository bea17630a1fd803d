/*
 * Declares a fixed table of named int identifiers, one public static final field per name, with no
 * methods or instance state. Most fields get their value inline. Twelve are declared without a
 * value and get it from the static block at the end. Read across the file, the values rise as the
 * names go down alphabetically, and each value appears only once. Code elsewhere reads these
 * fields directly; the only order that matters is that the JVM finishes the static block before
 * any field is read.
 */
package app.resources;

/**
 * Only static fields are declared, and final stops subclassing. No constructor is declared, so the
 * default public one still exists, although an instance holds nothing.
 */
public final class DimenIds
{
  /**
   * A field with an inline literal is a compile-time constant, so javac copies the number into
   * every class that uses it. If a value here changes, those classes must be recompiled or they
   * keep the old number.
   */
  public static final int abc_action_bar_content_inset_material = 2131165844;
  public static final int abc_action_bar_content_inset_with_nav = 2131165845;
  public static final int abc_action_bar_default_height_material = 2131165846;
  public static final int abc_action_bar_default_padding_end_material = 2131165847;
  public static final int abc_action_bar_default_padding_start_material = 2131165848;
  public static final int abc_action_bar_elevation_material = 2131165849;
  public static final int abc_action_bar_icon_vertical_padding_material = 2131165850;
  public static final int abc_action_bar_overflow_padding_end_material = 2131165851;
  public static final int abc_action_bar_overflow_padding_start_material = 2131165852;
  /**
   * This field and the next have no inline value and are set in the static block, so they are not
   * constant expressions. Callers read them from this class at run time, which also triggers class
   * initialization. They cannot be used as switch case labels or annotation values.
   */
  public static final int abc_action_bar_stacked_max_height;
  public static final int abc_action_bar_stacked_tab_max_width;
  /**
   * The inline sequence resumes here at 2131165855, just after the two values the static block
   * supplies for the fields above (2131165853 and 2131165854).
   */
  public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165855;
  public static final int abc_action_bar_subtitle_top_margin_material = 2131165856;
  public static final int abc_action_button_min_height_material = 2131165857;
  public static final int abc_action_button_min_width_material = 2131165858;
  public static final int abc_action_button_min_width_overflow_material = 2131165859;
  public static final int abc_alert_dialog_button_bar_height = 2131165860;
  public static final int abc_alert_dialog_button_dimen = 2131165861;
  public static final int abc_button_inset_horizontal_material = 2131165862;
  public static final int abc_button_inset_vertical_material = 2131165863;
  public static final int abc_button_padding_horizontal_material = 2131165864;
  public static final int abc_button_padding_vertical_material = 2131165865;
  /**
   * Another pair of blank finals. Their static-block values, 2131165866 and 2131165867, fill the
   * hole between 2131165865 above and 2131165868 below.
   */
  public static final int abc_cascading_menus_min_smallest_width;
  public static final int abc_config_prefDialogWidth;
  public static final int abc_control_corner_material = 2131165868;
  public static final int abc_control_inset_material = 2131165869;
  public static final int abc_control_padding_material = 2131165870;
  public static final int abc_dialog_corner_radius_material = 2131165871;
  public static final int abc_dialog_fixed_height_major = 2131165872;
  public static final int abc_dialog_fixed_height_minor = 2131165873;
  public static final int abc_dialog_fixed_width_major = 2131165874;
  public static final int abc_dialog_fixed_width_minor = 2131165875;
  public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165876;
  public static final int abc_dialog_list_padding_top_no_title = 2131165877;
  public static final int abc_dialog_min_width_major = 2131165878;
  public static final int abc_dialog_min_width_minor = 2131165879;
  public static final int abc_dialog_padding_material = 2131165880;
  public static final int abc_dialog_padding_top_material = 2131165881;
  public static final int abc_dialog_title_divider_material = 2131165882;
  public static final int abc_disabled_alpha_material_dark = 2131165883;
  public static final int abc_disabled_alpha_material_light = 2131165884;
  /**
   * These two take 2131165885 and 2131165886 from the static block, which is why the inline value
   * on the next line starts at 2131165887.
   */
  public static final int abc_dropdownitem_icon_width;
  public static final int abc_dropdownitem_text_padding_left;
  public static final int abc_dropdownitem_text_padding_right = 2131165887;
  public static final int abc_edit_text_inset_bottom_material = 2131165888;
  public static final int abc_edit_text_inset_horizontal_material = 2131165889;
  public static final int abc_edit_text_inset_top_material = 2131165890;
  public static final int abc_floating_window_z = 2131165891;
  public static final int abc_list_item_height_large_material = 2131165892;
  public static final int abc_list_item_height_material = 2131165893;
  public static final int abc_list_item_height_small_material = 2131165894;
  public static final int abc_list_item_padding_horizontal_material = 2131165895;
  public static final int abc_panel_menu_list_width = 2131165896;
  public static final int abc_progress_bar_height_material = 2131165897;
  /**
   * The static block supplies 2131165898 and 2131165899 here, keeping the run unbroken from
   * 2131165897 to 2131165900.
   */
  public static final int abc_search_view_preferred_height;
  public static final int abc_search_view_preferred_width;
  public static final int abc_seekbar_track_background_height_material = 2131165900;
  public static final int abc_seekbar_track_progress_height_material = 2131165901;
  public static final int abc_select_dialog_padding_start_material = 2131165902;
  public static final int abc_switch_padding = 2131165903;
  public static final int abc_text_size_body_1_material = 2131165904;
  public static final int abc_text_size_body_2_material = 2131165905;
  public static final int abc_text_size_button_material = 2131165906;
  public static final int abc_text_size_caption_material = 2131165907;
  public static final int abc_text_size_display_1_material = 2131165908;
  public static final int abc_text_size_display_2_material = 2131165909;
  public static final int abc_text_size_display_3_material = 2131165910;
  public static final int abc_text_size_display_4_material = 2131165911;
  public static final int abc_text_size_headline_material = 2131165912;
  public static final int abc_text_size_large_material = 2131165913;
  public static final int abc_text_size_medium_material = 2131165914;
  public static final int abc_text_size_menu_header_material = 2131165915;
  public static final int abc_text_size_menu_material = 2131165916;
  public static final int abc_text_size_small_material = 2131165917;
  public static final int abc_text_size_subhead_material = 2131165918;
  public static final int abc_text_size_subtitle_material_toolbar = 2131165919;
  public static final int abc_text_size_title_material = 2131165920;
  public static final int abc_text_size_title_material_toolbar = 2131165921;
  /**
   * The numbers jump from 2131165921 to 2131165927 at this point. Nothing in this class depends on
   * the values being contiguous, only on each being distinct.
   */
  public static final int compat_button_inset_horizontal_material = 2131165927;
  public static final int compat_button_inset_vertical_material = 2131165928;
  public static final int compat_button_padding_horizontal_material = 2131165929;
  public static final int compat_button_padding_vertical_material = 2131165930;
  public static final int compat_control_corner_material = 2131165931;
  public static final int compat_notification_large_icon_max_height = 2131165932;
  public static final int compat_notification_large_icon_max_width = 2131165933;
  /**
   * Another jump, from 2131165933 to 2131165978. It is followed by smaller ones to 2131165984 and
   * 2131165987.
   */
  public static final int disabled_alpha_material_dark = 2131165978;
  public static final int disabled_alpha_material_light = 2131165979;
  public static final int highlight_alpha_material_colored = 2131165984;
  public static final int highlight_alpha_material_dark = 2131165985;
  public static final int highlight_alpha_material_light = 2131165986;
  public static final int hint_alpha_material_dark = 2131165987;
  public static final int hint_alpha_material_light = 2131165988;
  public static final int hint_pressed_alpha_material_dark = 2131165989;
  public static final int hint_pressed_alpha_material_light = 2131165990;
  /**
   * The largest jump in the file, from 2131165990 to 2131166099. Within this block of names the
   * values are consecutive again up to 2131166113.
   */
  public static final int notification_action_icon_size = 2131166099;
  public static final int notification_action_text_size = 2131166100;
  public static final int notification_big_circle_margin = 2131166101;
  public static final int notification_content_margin_start = 2131166102;
  public static final int notification_large_icon_height = 2131166103;
  public static final int notification_large_icon_width = 2131166104;
  public static final int notification_main_column_padding_top = 2131166105;
  public static final int notification_media_narrow_margin = 2131166106;
  public static final int notification_right_icon_size = 2131166107;
  public static final int notification_right_side_padding_top = 2131166108;
  public static final int notification_small_icon_background_padding = 2131166109;
  public static final int notification_small_icon_size_as_large = 2131166110;
  public static final int notification_subtext_size = 2131166111;
  public static final int notification_top_pad = 2131166112;
  public static final int notification_top_pad_large_text = 2131166113;
  /**
   * The last block starts at 2131166122. Its two missing pairs (2131166125–2131166126 and
   * 2131166128–2131166129) belong to the blank finals and are set in the static block.
   */
  public static final int tooltip_corner_radius = 2131166122;
  public static final int tooltip_horizontal_padding = 2131166123;
  public static final int tooltip_margin = 2131166124;
  public static final int tooltip_precise_anchor_extra_offset;
  public static final int tooltip_precise_anchor_threshold;
  public static final int tooltip_vertical_padding = 2131166127;
  public static final int tooltip_y_offset_non_touch;
  public static final int tooltip_y_offset_touch;

  /**
   * Runs once, when the class is initialized and before any outside code can read the fields. Java
   * requires every blank final to be assigned exactly once here. Removing a line makes compilation
   * fail, and adding an assignment to an inline-valued field is also rejected.
   */
  static
  {
    // The assignments follow the same order as the declarations. For example, 2131165853 sits
    // between abc_action_bar_overflow_padding_start_material (2131165852) and
    // abc_action_bar_subtitle_bottom_margin_material (2131165855).
    abc_action_bar_stacked_max_height = 2131165853;
    abc_action_bar_stacked_tab_max_width = 2131165854;
    abc_cascading_menus_min_smallest_width = 2131165866;
    abc_config_prefDialogWidth = 2131165867;
    abc_dropdownitem_icon_width = 2131165885;
    abc_dropdownitem_text_padding_left = 2131165886;
    abc_search_view_preferred_height = 2131165898;
    abc_search_view_preferred_width = 2131165899;
    // These four values complete the tooltip run. 2131166125 and 2131166126 fall between
    // tooltip_margin (2131166124) and tooltip_vertical_padding (2131166127). 2131166128 and
    // 2131166129 follow it.
    tooltip_precise_anchor_extra_offset = 2131166125;
    tooltip_precise_anchor_threshold = 2131166126;
    tooltip_y_offset_non_touch = 2131166128;
    tooltip_y_offset_touch = 2131166129;
  }
}
