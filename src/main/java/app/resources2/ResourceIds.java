/*
 * Holds int resource identifiers as public static final constants, grouped by name prefix, and has
 * no methods. Some fields are set where they are declared; the rest are blank finals given a value
 * once in the static block. Both kinds read the same to callers, but only the inline ones are
 * compile-time constants.
 */
package app.resources2;

public final class ResourceIds {
  /**
   * Constants are listed in ascending value order, and each value is an int literal below
   * Integer.MAX_VALUE (2147483647), so none overflows.
   */
  public static final int abc_action_bar_home_description = 2131689473;
  public static final int abc_action_bar_up_description = 2131689474;
  public static final int abc_action_menu_overflow_description = 2131689475;
  public static final int abc_action_mode_done = 2131689476;
  public static final int abc_activity_chooser_view_see_all = 2131689477;
  public static final int abc_activitychooserview_choose_application = 2131689478;
  public static final int abc_capital_off = 2131689479;
  public static final int abc_capital_on = 2131689480;
  /**
   * Gaps in the numbering, such as 2131689480 to 2131689491 here, are not filled by any constant
   * in this class.
   */
  public static final int abc_search_hint = 2131689491;
  public static final int abc_searchview_description_clear = 2131689492;
  public static final int abc_searchview_description_query = 2131689493;
  public static final int abc_searchview_description_search = 2131689494;
  public static final int abc_searchview_description_submit = 2131689495;
  public static final int abc_searchview_description_voice = 2131689496;
  public static final int abc_shareactionprovider_share_with = 2131689497;
  public static final int abc_shareactionprovider_share_with_application = 2131689498;
  public static final int abc_toolbar_collapse_description = 2131689499;
  public static final int appbar_scrolling_view_behavior = 2131689524;
  public static final int bottom_sheet_behavior = 2131689533;
  public static final int character_counter_pattern = 2131689550;
  /**
   * The mdtp_ entries run one apart, in alphabetical name order, from mdtp_am (2131689692) through
   * mdtp_year_picker_description (2131689732), whether set here or in the static block.
   */
  public static final int mdtp_am = 2131689692;
  /**
   * Blank final with no initializer: Java requires exactly one assignment in the static block, so
   * dropping its line there is a compile error. Because it is not a constant expression, it cannot
   * serve as a switch case label, and each read goes through the field rather than being inlined.
   */
  public static final int mdtp_ampm_circle_radius_multiplier;
  public static final int mdtp_button_typeface;
  public static final int mdtp_cancel;
  public static final int mdtp_circle_radius_multiplier;
  public static final int mdtp_circle_radius_multiplier_24HourMode;
  /**
   * Inline-initialized fields like this one are compile-time constants, so other classes copy the
   * value when they compile; changing it means rebuilding those callers.
   */
  public static final int mdtp_date = 2131689698;
  public static final int mdtp_date_v1_monthyear = 2131689699;
  public static final int mdtp_date_v2_daymonthyear = 2131689700;
  public static final int mdtp_day_of_week_label_typeface;
  public static final int mdtp_day_picker_description;
  public static final int mdtp_deleted_key;
  public static final int mdtp_done_label = 2131689704;
  public static final int mdtp_hour_picker_description;
  public static final int mdtp_item_is_selected;
  public static final int mdtp_minute_picker_description;
  public static final int mdtp_next_month_arrow = 2131689708;
  public static final int mdtp_numbers_radius_multiplier_inner;
  public static final int mdtp_numbers_radius_multiplier_normal;
  public static final int mdtp_numbers_radius_multiplier_outer;
  public static final int mdtp_ok;
  public static final int mdtp_pm = 2131689713;
  public static final int mdtp_previous_month_arrow = 2131689714;
  public static final int mdtp_radial_numbers_typeface;
  public static final int mdtp_sans_serif;
  public static final int mdtp_second_picker_description;
  public static final int mdtp_select_day;
  public static final int mdtp_select_hours;
  public static final int mdtp_select_minutes;
  public static final int mdtp_select_seconds;
  public static final int mdtp_select_year;
  public static final int mdtp_selection_radius_multiplier;
  public static final int mdtp_text_size_multiplier_inner;
  public static final int mdtp_text_size_multiplier_inner_v2;
  public static final int mdtp_text_size_multiplier_normal;
  public static final int mdtp_text_size_multiplier_outer;
  public static final int mdtp_text_size_multiplier_outer_v2;
  public static final int mdtp_time = 2131689729;
  public static final int mdtp_time_placeholder;
  public static final int mdtp_time_separator = 2131689731;
  public static final int mdtp_year_picker_description;
  /**
   * These last entries sit above the mdtp_ range, again in ascending order.
   */
  public static final int password_toggle_content_description = 2131689804;
  public static final int path_password_eye = 2131689805;
  public static final int path_password_eye_mask_strike_through = 2131689806;
  public static final int path_password_eye_mask_visible = 2131689807;
  public static final int path_password_strike_through = 2131689808;
  public static final int search_menu_title = 2131689840;
  public static final int status_bar_notification_info_overflow = 2131689867;

  static {
    // Assignments run once, when the class is first initialized, in the same order as the
    // declarations; for example mdtp_ampm_circle_radius_multiplier is mdtp_am plus 1.
    mdtp_ampm_circle_radius_multiplier = 2131689693;
    mdtp_button_typeface = 2131689694;
    mdtp_cancel = 2131689695;
    mdtp_circle_radius_multiplier = 2131689696;
    mdtp_circle_radius_multiplier_24HourMode = 2131689697;
    mdtp_day_of_week_label_typeface = 2131689701;
    mdtp_day_picker_description = 2131689702;
    mdtp_deleted_key = 2131689703;
    mdtp_hour_picker_description = 2131689705;
    mdtp_item_is_selected = 2131689706;
    mdtp_minute_picker_description = 2131689707;
    mdtp_numbers_radius_multiplier_inner = 2131689709;
    mdtp_numbers_radius_multiplier_normal = 2131689710;
    mdtp_numbers_radius_multiplier_outer = 2131689711;
    mdtp_ok = 2131689712;
    mdtp_radial_numbers_typeface = 2131689715;
    mdtp_sans_serif = 2131689716;
    mdtp_second_picker_description = 2131689717;
    mdtp_select_day = 2131689718;
    mdtp_select_hours = 2131689719;
    mdtp_select_minutes = 2131689720;
    mdtp_select_seconds = 2131689721;
    mdtp_select_year = 2131689722;
    mdtp_selection_radius_multiplier = 2131689723;
    mdtp_text_size_multiplier_inner = 2131689724;
    mdtp_text_size_multiplier_inner_v2 = 2131689725;
    mdtp_text_size_multiplier_normal = 2131689726;
    mdtp_text_size_multiplier_outer = 2131689727;
    mdtp_text_size_multiplier_outer_v2 = 2131689728;
    mdtp_time_placeholder = 2131689730;
    // Last assignment, mdtp_am plus 40; the block holds one line for each of the 31 blank finals
    // declared above.
    mdtp_year_picker_description = 2131689732;
  }
}
