package androidx.core;

public final class R {

	private R() {}

	public static final class attr {
		public static final int alpha = 0x7F030027;
		public static final int font = 0x7F0300D8;
		public static final int fontProviderAuthority = 0x7F0300DA;
		public static final int fontProviderCerts = 0x7F0300DB;
		public static final int fontProviderFetchStrategy = 0x7F0300DC;
		public static final int fontProviderFetchTimeout = 0x7F0300DD;
		public static final int fontProviderPackage = 0x7F0300DE;
		public static final int fontProviderQuery = 0x7F0300DF;
		public static final int fontStyle = 0x7F0300E0;
		public static final int fontVariationSettings = 0x7F0300E1;
		public static final int fontWeight = 0x7F0300E2;
		public static final int ttcIndex = 0x7F03021C;

		private attr() {}
	}

	public static final class color {
		public static final int notification_action_color_filter = 0x7F05008D;
		public static final int notification_icon_bg_color = 0x7F05008E;
		public static final int ripple_material_light = 0x7F0500A4;
		public static final int secondary_text_default_material_light = 0x7F0500A6;

		private color() {}
	}

	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 0x7F060054;
		public static final int compat_button_inset_vertical_material = 0x7F060055;
		public static final int compat_button_padding_horizontal_material = 0x7F060056;
		public static final int compat_button_padding_vertical_material = 0x7F060057;
		public static final int compat_control_corner_material = 0x7F060058;
		public static final int compat_notification_large_icon_max_height = 0x7F060059;
		public static final int compat_notification_large_icon_max_width = 0x7F06005A;
		public static final int notification_action_icon_size = 0x7F0600E7;
		public static final int notification_action_text_size = 0x7F0600E8;
		public static final int notification_big_circle_margin = 0x7F0600E9;
		public static final int notification_content_margin_start = 0x7F0600EA;
		public static final int notification_large_icon_height = 0x7F0600EB;
		public static final int notification_large_icon_width = 0x7F0600EC;
		public static final int notification_main_column_padding_top = 0x7F0600ED;
		public static final int notification_media_narrow_margin = 0x7F0600EE;
		public static final int notification_right_icon_size = 0x7F0600EF;
		public static final int notification_right_side_padding_top = 0x7F0600F0;
		public static final int notification_small_icon_background_padding = 0x7F0600F1;
		public static final int notification_small_icon_size_as_large = 0x7F0600F2;
		public static final int notification_subtext_size = 0x7F0600F3;
		public static final int notification_top_pad = 0x7F0600F4;
		public static final int notification_top_pad_large_text = 0x7F0600F5;

		private dimen() {}
	}

	public static final class drawable {
		public static final int notification_action_background = 0x7F070142;
		public static final int notification_bg = 0x7F070143;
		public static final int notification_bg_low = 0x7F070144;
		public static final int notification_bg_low_normal = 0x7F070145;
		public static final int notification_bg_low_pressed = 0x7F070146;
		public static final int notification_bg_normal = 0x7F070147;
		public static final int notification_bg_normal_pressed = 0x7F070148;
		public static final int notification_icon_background = 0x7F070149;
		public static final int notification_template_icon_bg = 0x7F07014A;
		public static final int notification_template_icon_low_bg = 0x7F07014B;
		public static final int notification_tile_bg = 0x7F07014C;
		public static final int notify_panel_notification_icon_bg = 0x7F07014D;

		private drawable() {}
	}

	public static final class id {
		public static final int accessibility_action_clickable_span = 0x7F08001C;
		public static final int accessibility_custom_action_0 = 0x7F08001D;
		public static final int accessibility_custom_action_1 = 0x7F08001E;
		public static final int accessibility_custom_action_10 = 0x7F08001F;
		public static final int accessibility_custom_action_11 = 0x7F080020;
		public static final int accessibility_custom_action_12 = 0x7F080021;
		public static final int accessibility_custom_action_13 = 0x7F080022;
		public static final int accessibility_custom_action_14 = 0x7F080023;
		public static final int accessibility_custom_action_15 = 0x7F080024;
		public static final int accessibility_custom_action_16 = 0x7F080025;
		public static final int accessibility_custom_action_17 = 0x7F080026;
		public static final int accessibility_custom_action_18 = 0x7F080027;
		public static final int accessibility_custom_action_19 = 0x7F080028;
		public static final int accessibility_custom_action_2 = 0x7F080029;
		public static final int accessibility_custom_action_20 = 0x7F08002A;
		public static final int accessibility_custom_action_21 = 0x7F08002B;
		public static final int accessibility_custom_action_22 = 0x7F08002C;
		public static final int accessibility_custom_action_23 = 0x7F08002D;
		public static final int accessibility_custom_action_24 = 0x7F08002E;
		public static final int accessibility_custom_action_25 = 0x7F08002F;
		public static final int accessibility_custom_action_26 = 0x7F080030;
		public static final int accessibility_custom_action_27 = 0x7F080031;
		public static final int accessibility_custom_action_28 = 0x7F080032;
		public static final int accessibility_custom_action_29 = 0x7F080033;
		public static final int accessibility_custom_action_3 = 0x7F080034;
		public static final int accessibility_custom_action_30 = 0x7F080035;
		public static final int accessibility_custom_action_31 = 0x7F080036;
		public static final int accessibility_custom_action_4 = 0x7F080037;
		public static final int accessibility_custom_action_5 = 0x7F080038;
		public static final int accessibility_custom_action_6 = 0x7F080039;
		public static final int accessibility_custom_action_7 = 0x7F08003A;
		public static final int accessibility_custom_action_8 = 0x7F08003B;
		public static final int accessibility_custom_action_9 = 0x7F08003C;
		public static final int action_container = 0x7F08000E;
		public static final int action_divider = 0x7F080010;
		public static final int action_image = 0x7F080011;
		public static final int action_text = 0x7F080019;
		public static final int actions = 0x7F08001A;
		public static final int async = 0x7F080023;
		public static final int blocking = 0x7F08002A;
		public static final int chronometer = 0x7F08007B;
		public static final int forever = 0x7F0800CD;
		public static final int icon = 0x7F0800D6;
		public static final int icon_group = 0x7F0800D7;
		public static final int info = 0x7F0800E0;
		public static final int italic = 0x7F0800E2;
		public static final int line1 = 0x7F080148;
		public static final int line3 = 0x7F080149;
		public static final int normal = 0x7F08017A;
		public static final int notification_background = 0x7F08017C;
		public static final int notification_main_column = 0x7F08017D;
		public static final int notification_main_column_container = 0x7F08017E;
		public static final int right_icon = 0x7F0801AB;
		public static final int right_side = 0x7F0801AC;
		public static final int tag_accessibility_actions = 0x7F08003F;
		public static final int tag_accessibility_clickable_spans = 0x7F080040;
		public static final int tag_accessibility_heading = 0x7F080041;
		public static final int tag_accessibility_pane_title = 0x7F080042;
		public static final int tag_screen_reader_focusable = 0x7F080043;
		public static final int tag_transition_group = 0x7F0801FE;
		public static final int tag_unhandled_key_event_manager = 0x7F0801FF;
		public static final int tag_unhandled_key_listeners = 0x7F080200;
		public static final int text = 0x7F080205;
		public static final int text2 = 0x7F080206;
		public static final int time = 0x7F080211;
		public static final int title = 0x7F080212;

		private id() {}
	}

	public static final class integer {
		public static final int status_bar_notification_info_maxnum = 0x7F090012;

		private integer() {}
	}

	public static final class layout {
		public static final int notification_action = 0x7F0B00F4;
		public static final int notification_action_tombstone = 0x7F0B00F5;
		public static final int notification_template_custom_big = 0x7F0B00FC;
		public static final int notification_template_icon_group = 0x7F0B00FD;
		public static final int notification_template_part_chronometer = 0x7F0B0101;
		public static final int notification_template_part_time = 0x7F0B0102;

		private layout() {}
	}

	public static final class string {
		public static final int status_bar_notification_info_overflow = 0x7F0F014A;

		private string() {}
	}

	public static final class style {
		public static final int TextAppearance_Compat_Notification = 0x7F10013E;
		public static final int TextAppearance_Compat_Notification_Info = 0x7F10013F;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7F100141;
		public static final int TextAppearance_Compat_Notification_Time = 0x7F100144;
		public static final int TextAppearance_Compat_Notification_Title = 0x7F100146;
		public static final int Widget_Compat_NotificationActionContainer = 0x7F1001F3;
		public static final int Widget_Compat_NotificationActionText = 0x7F1001F4;

		private style() {}
	}

	public static final class styleable {
		public static final int ColorStateListItem_alpha = 2;
		public static final int ColorStateListItem_android_alpha = 1;
		public static final int ColorStateListItem_android_color = 0;
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_ttcIndex = 3;
		public static final int FontFamilyFont_font = 5;
		public static final int FontFamilyFont_fontStyle = 6;
		public static final int FontFamilyFont_fontVariationSettings = 7;
		public static final int FontFamilyFont_fontWeight = 8;
		public static final int FontFamilyFont_ttcIndex = 9;
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int GradientColorItem_android_color = 0;
		public static final int GradientColorItem_android_offset = 1;
		public static final int GradientColor_android_centerColor = 7;
		public static final int GradientColor_android_centerX = 3;
		public static final int GradientColor_android_centerY = 4;
		public static final int GradientColor_android_endColor = 1;
		public static final int GradientColor_android_endX = 10;
		public static final int GradientColor_android_endY = 11;
		public static final int GradientColor_android_gradientRadius = 5;
		public static final int GradientColor_android_startColor = 0;
		public static final int GradientColor_android_startX = 8;
		public static final int GradientColor_android_startY = 9;
		public static final int GradientColor_android_tileMode = 6;
		public static final int GradientColor_android_type = 2;

		public static final int[] ColorStateListItem = {
				0x010101A5,
				0x0101031F,
				0x7F030027,
		};
		public static final int[] FontFamily = {
				0x7F0300DA,
				0x7F0300DB,
				0x7F0300DC,
				0x7F0300DD,
				0x7F0300DE,
				0x7F0300DF,
		};
		public static final int[] FontFamilyFont = {
				0x01010532,
				0x01010533,
				0x0101053F,
				0x0101056F,
				0x01010570,
				0x7F0300D8,
				0x7F0300E0,
				0x7F0300E1,
				0x7F0300E2,
				0x7F03021C,
		};
		public static final int[] GradientColor = {
				0x0101019D,
				0x0101019E,
				0x010101A1,
				0x010101A2,
				0x010101A3,
				0x010101A4,
				0x01010201,
				0x0101020B,
				0x01010510,
				0x01010511,
				0x01010512,
				0x01010513,
		};
		public static final int[] GradientColorItem = {
				0x010101A5,
				0x01010514,
		};

		private styleable() {}
	}

}
