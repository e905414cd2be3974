package dev.belvovik.eunomia;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 0x7f050013;

        private color() {}
    }

    public static final class drawable {
        public static int ic_action_mark_done = 0x7f070017;
        public static int ic_action_snooze = 0x7f070018;
        public static int ic_arrow_back = 0x7f070022;
        public static int ic_edit = 0x7f070023;
        public static int ic_location_pin = 0x7f070024;
        public static int ic_notification = 0x7f07001f;
        public static int ic_priority_high = 0x7f070025;
        public static int ic_priority_low = 0x7f070026;
        public static int ic_priority_medium = 0x7f070027;
        public static int ic_priority_none = 0x7f070028;
        public static int logo_mark = 0x7f070021;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_foreground = 0x7f0b0001;
        public static int ic_launcher_round = 0x7f0b0002;

        private mipmap() {}
    }

    public static final class plurals {
        public static int arrival_notification_text = 0x7f0c0000;
        public static int arrival_watching = 0x7f0c0001;

        private plurals() {}
    }

    public static final class string {
        public static int action_sign_in_to_sync = 0x7f0d0000;
        public static int action_sign_out = 0x7f0d0001;
        public static int app_name = 0x7f0d0003;
        public static int arrival_background_body = 0x7f0d0004;
        public static int arrival_background_cancel = 0x7f0d0005;
        public static int arrival_background_continue = 0x7f0d0006;
        public static int arrival_background_option_fallback = 0x7f0d0007;
        public static int arrival_background_title = 0x7f0d0008;
        public static int arrival_blocked_background = 0x7f0d0009;
        public static int arrival_blocked_precise = 0x7f0d000a;
        public static int arrival_channel_description = 0x7f0d000b;
        public static int arrival_channel_name = 0x7f0d000c;
        public static int arrival_fix = 0x7f0d000d;
        public static int arrival_notification_more = 0x7f0d000e;
        public static int arrival_notification_title = 0x7f0d000f;
        public static int arrival_off_body = 0x7f0d0010;
        public static int arrival_paused_background = 0x7f0d0011;
        public static int arrival_paused_location_off = 0x7f0d0012;
        public static int arrival_paused_location_off_play = 0x7f0d0013;
        public static int arrival_paused_notifications = 0x7f0d0014;
        public static int arrival_paused_precise = 0x7f0d0015;
        public static int arrival_platform_fallback = 0x7f0d0016;
        public static int arrival_platform_fallback_no_network = 0x7f0d0017;
        public static int arrival_registration_failed = 0x7f0d0018;
        public static int arrival_title = 0x7f0d0019;
        public static int arrival_unwatched = 0x7f0d001a;
        public static int arrival_watching_none = 0x7f0d001b;
        public static int calendar_go_to_today = 0x7f0d001c;
        public static int calendar_next_month = 0x7f0d001d;
        public static int calendar_no_tasks_due = 0x7f0d001e;
        public static int calendar_previous_month = 0x7f0d001f;
        public static int calendar_title = 0x7f0d0020;
        public static int categories_add = 0x7f0d0028;
        public static int categories_empty_state = 0x7f0d0029;
        public static int categories_title = 0x7f0d002a;
        public static int category_edit_color_label = 0x7f0d002b;
        public static int category_edit_delete = 0x7f0d002c;
        public static int category_edit_field_name = 0x7f0d002d;
        public static int category_edit_field_name_error = 0x7f0d002e;
        public static int category_edit_title_edit = 0x7f0d002f;
        public static int category_edit_title_new = 0x7f0d0030;
        public static int distance_kilometers = 0x7f0d0048;
        public static int distance_kilometers_decimal = 0x7f0d0049;
        public static int distance_meters = 0x7f0d004a;
        public static int location_edit_delete = 0x7f0d0051;
        public static int location_edit_field_coordinates = 0x7f0d0052;
        public static int location_edit_field_coordinates_error = 0x7f0d0053;
        public static int location_edit_field_coordinates_hint = 0x7f0d0054;
        public static int location_edit_field_name = 0x7f0d0055;
        public static int location_edit_field_name_error = 0x7f0d0056;
        public static int location_edit_fix_accuracy = 0x7f0d0057;
        public static int location_edit_fix_found = 0x7f0d0058;
        public static int location_edit_locating = 0x7f0d0059;
        public static int location_edit_no_maps_app = 0x7f0d005a;
        public static int location_edit_open_in_maps = 0x7f0d005b;
        public static int location_edit_radius_help = 0x7f0d005c;
        public static int location_edit_radius_label = 0x7f0d005d;
        public static int location_edit_save = 0x7f0d0115;
        public static int location_edit_title_edit = 0x7f0d005e;
        public static int location_edit_title_new = 0x7f0d005f;
        public static int location_edit_use_current = 0x7f0d0060;
        public static int location_map_apply = 0x7f0d0061;
        public static int location_map_attribution = 0x7f0d0062;
        public static int location_map_cancel = 0x7f0d0063;
        public static int location_map_center = 0x7f0d0064;
        public static int location_map_choose = 0x7f0d0065;
        public static int location_map_empty = 0x7f0d0066;
        public static int location_map_failed = 0x7f0d0067;
        public static int location_map_fit = 0x7f0d0068;
        public static int location_map_help = 0x7f0d0069;
        public static int location_map_privacy = 0x7f0d006a;
        public static int location_map_retry = 0x7f0d006b;
        public static int location_map_title = 0x7f0d006c;
        public static int locations_add = 0x7f0d006d;
        public static int locations_edit_location = 0x7f0d006e;
        public static int locations_empty_state = 0x7f0d006f;
        public static int locations_here_accuracy = 0x7f0d0070;
        public static int locations_here_at = 0x7f0d0071;
        public static int locations_here_check = 0x7f0d0072;
        public static int locations_here_intro = 0x7f0d0073;
        public static int locations_here_locating = 0x7f0d0074;
        public static int locations_here_nearest = 0x7f0d0075;
        public static int locations_here_nowhere = 0x7f0d0076;
        public static int locations_here_refresh = 0x7f0d0077;
        public static int locations_here_title = 0x7f0d0078;
        public static int locations_location_off = 0x7f0d0079;
        public static int locations_open_app_settings = 0x7f0d007a;
        public static int locations_permission_allow = 0x7f0d007b;
        public static int locations_permission_denied = 0x7f0d007c;
        public static int locations_section_distance = 0x7f0d007d;
        public static int locations_section_here = 0x7f0d007e;
        public static int locations_section_no_tasks = 0x7f0d007f;
        public static int locations_section_radius = 0x7f0d0080;
        public static int locations_title = 0x7f0d0081;
        public static int locations_try_again = 0x7f0d0082;
        public static int locations_turn_on_location = 0x7f0d0083;
        public static int locations_unavailable = 0x7f0d0084;
        public static int login_message = 0x7f0d0085;
        public static int login_not_now = 0x7f0d0086;
        public static int login_sign_in = 0x7f0d0087;
        public static int reminder_action_mark_done = 0x7f0d00cd;
        public static int reminder_action_snooze = 0x7f0d00ce;
        public static int reminder_channel_description = 0x7f0d00cf;
        public static int reminder_channel_name = 0x7f0d00d0;
        public static int reminder_notification_text = 0x7f0d00d1;
        public static int reminder_reliability_action_fix = 0x7f0d00d2;
        public static int reminder_reliability_battery_message = 0x7f0d00d3;
        public static int reminder_reliability_enable_notifications = 0x7f0d00d4;
        public static int reminder_reliability_exact_alarm_message = 0x7f0d00d5;
        public static int reminder_reliability_notification_settings = 0x7f0d00d6;
        public static int reminder_reliability_notifications_message = 0x7f0d00d7;
        public static int reminder_reliability_title = 0x7f0d00d8;
        public static int sync_status_error_message = 0x7f0d00dc;
        public static int sync_status_error_title = 0x7f0d00dd;
        public static int sync_status_offline_message = 0x7f0d00de;
        public static int sync_status_offline_title = 0x7f0d00df;
        public static int sync_status_retry = 0x7f0d00e0;
        public static int sync_status_syncing = 0x7f0d00e1;
        public static int task_detail_add_subtask = 0x7f0d00e3;
        public static int task_detail_edit = 0x7f0d00e4;
        public static int task_detail_no_subtasks = 0x7f0d00e5;
        public static int task_detail_notes_label = 0x7f0d00e6;
        public static int task_detail_parent_label = 0x7f0d00e7;
        public static int task_detail_recurrence_custom_summary = 0x7f0d00e8;
        public static int task_detail_subtasks_header = 0x7f0d00e9;
        public static int task_edit_back = 0x7f0d00ea;
        public static int task_edit_category_label = 0x7f0d00eb;
        public static int task_edit_category_none = 0x7f0d00ec;
        public static int task_edit_delete = 0x7f0d00ed;
        public static int task_edit_due_date_clear = 0x7f0d00ee;
        public static int task_edit_due_date_confirm = 0x7f0d0116;
        public static int task_edit_due_date_label = 0x7f0d00ef;
        public static int task_edit_due_date_none = 0x7f0d00f0;
        public static int task_edit_field_notes = 0x7f0d00f1;
        public static int task_edit_field_title = 0x7f0d00f2;
        public static int task_edit_field_title_error = 0x7f0d00f3;
        public static int task_edit_location_empty_hint = 0x7f0d00f4;
        public static int task_edit_location_label = 0x7f0d00f5;
        public static int task_edit_location_none = 0x7f0d00f6;
        public static int task_edit_parent_label = 0x7f0d00f7;
        public static int task_edit_parent_none = 0x7f0d00f8;
        public static int task_edit_priority_label = 0x7f0d00f9;
        public static int task_edit_recurrence_custom = 0x7f0d00fa;
        public static int task_edit_recurrence_daily = 0x7f0d00fb;
        public static int task_edit_recurrence_interval = 0x7f0d00fc;
        public static int task_edit_recurrence_label = 0x7f0d00fd;
        public static int task_edit_recurrence_monthly = 0x7f0d00fe;
        public static int task_edit_recurrence_none = 0x7f0d00ff;
        public static int task_edit_recurrence_cancel = 0x7f0d0117;
        public static int task_edit_recurrence_unit_days = 0x7f0d0100;
        public static int task_edit_recurrence_unit_months = 0x7f0d0101;
        public static int task_edit_recurrence_unit_weeks = 0x7f0d0102;
        public static int task_edit_recurrence_weekdays = 0x7f0d0103;
        public static int task_edit_recurrence_weekly = 0x7f0d0104;
        public static int task_edit_recurrence_yearly = 0x7f0d0105;
        public static int task_edit_save = 0x7f0d0106;
        public static int task_edit_title_edit = 0x7f0d0107;
        public static int task_edit_title_new = 0x7f0d0108;
        public static int task_priority_high = 0x7f0d0109;
        public static int task_priority_low = 0x7f0d010a;
        public static int task_priority_medium = 0x7f0d010b;
        public static int task_priority_none = 0x7f0d010c;
        public static int tasks_add_task = 0x7f0d010d;
        public static int tasks_empty_state = 0x7f0d010e;
        public static int tasks_filter_all = 0x7f0d010f;
        public static int tasks_filter_any_priority = 0x7f0d0110;
        public static int tasks_filter_show_completed = 0x7f0d0111;
        public static int tasks_uncategorized = 0x7f0d0112;
        public static int tasks_view_calendar = 0x7f0d0113;
        public static int tasks_view_locations = 0x7f0d0114;

        private string() {}
    }

    public static final class style {
        public static int Theme_Eunomia = 0x7f0e000f;
        public static int Theme_Eunomia_Splash = 0x7f0e0010;

        private style() {}
    }
}
