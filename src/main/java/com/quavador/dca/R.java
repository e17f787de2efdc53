package com.quavador.dca;

public final class R {

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131427328;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131623938;
        public static final int status_bar_notification_info_maxnum = 2131623939;
    }

    public static final class string {
        public static final int app_name = 2131230918;
        public static final int hello_blank_fragment = 2131230937;
        public static final int status_bar_notification_info_overflow = 2131230740;
    }

    public static final class color {
        public static final int primary_text_default_material_dark = 2131492975;
        public static final int ripple_material_light = 2131492982;
        public static final int secondary_text_default_material_dark = 2131492983;
        public static final int secondary_text_default_material_light = 2131492984;
        public static final int notification_action_color_filter = 2131492864;
        public static final int notification_icon_bg_color = 2131492967;
        public static final int notification_material_background_media_default_color = 2131492968;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130837736;
        public static final int notification_bg = 2130837737;
        public static final int notification_bg_low = 2130837738;
        public static final int notification_bg_low_normal = 2130837739;
        public static final int notification_bg_low_pressed = 2130837740;
        public static final int notification_bg_normal = 2130837741;
        public static final int notification_bg_normal_pressed = 2130837742;
        public static final int notification_icon_background = 2130837743;
        public static final int notification_tile_bg = 2130837744;
        public static final int notify_panel_notification_icon_bg = 2130837745;
        public static final int notification_template_icon_bg = 2130837817;
        public static final int notification_template_icon_low_bg = 2130837818;
    }

    public static final class id {
        public static final int action_container = 2131558998;
        public static final int action_image = 2131558999;
        public static final int action_text = 2131559000;
        public static final int action0 = 2131559001;
        public static final int cancel_action = 2131559002;
        public static final int status_bar_latest_event_content = 2131559003;
        public static final int media_actions = 2131559004;
        public static final int action_divider = 2131559005;
        public static final int notification_main_column_container = 2131559006;
        public static final int notification_main_column = 2131559007;
        public static final int right_side = 2131559008;
        public static final int chronometer = 2131559009;
        public static final int notification_background = 2131559010;
        public static final int actions = 2131559011;
        public static final int icon_group = 2131559012;
        public static final int line1 = 2131559013;
        public static final int text2 = 2131559014;
        public static final int line3 = 2131559015;
        public static final int end_padder = 2131559016;
        public static final int icon = 2131558492;
        public static final int title = 2131558493;
        public static final int info = 2131558778;
        public static final int time = 2131558879;
        public static final int right_icon = 2131558898;
        public static final int text = 2131558904;
        public static final int rootlayout = 2131558952;
        public static final int webview = 2131558425;
        public static final int normal = 2131558448;
    }

    public static final class dimen {
        public static final int notification_right_side_padding_top = 2131296272;
        public static final int notification_content_margin_start = 2131296274;
        public static final int notification_main_column_padding_top = 2131296275;
        public static final int notification_media_narrow_margin = 2131296276;
        public static final int notification_action_icon_size = 2131296373;
        public static final int notification_action_text_size = 2131296374;
        public static final int notification_big_circle_margin = 2131296375;
        public static final int notification_large_icon_height = 2131296376;
        public static final int notification_large_icon_width = 2131296377;
        public static final int notification_right_icon_size = 2131296378;
        public static final int notification_small_icon_background_padding = 2131296379;
        public static final int notification_small_icon_size_as_large = 2131296380;
        public static final int notification_subtext_size = 2131296381;
        public static final int notification_top_pad = 2131296382;
        public static final int notification_top_pad_large_text = 2131296383;
    }

    public static final class layout {
        public static final int fragment_web_view = 2130968750;
        public static final int notification_action = 2130968769;
        public static final int notification_action_tombstone = 2130968770;
        public static final int notification_media_action = 2130968771;
        public static final int notification_media_cancel_action = 2130968772;
        public static final int notification_template_big_media = 2130968773;
        public static final int notification_template_big_media_custom = 2130968774;
        public static final int notification_template_big_media_narrow = 2130968775;
        public static final int notification_template_big_media_narrow_custom = 2130968776;
        public static final int notification_template_custom_big = 2130968777;
        public static final int notification_template_icon_group = 2130968778;
        public static final int notification_template_lines_media = 2130968779;
        public static final int notification_template_media = 2130968780;
        public static final int notification_template_media_custom = 2130968781;
        public static final int notification_template_part_chronometer = 2130968782;
        public static final int notification_template_part_time = 2130968783;
    }

    public static final class style {
        public static final int auth_dialog = 2131362177;
    }
}
