package com.alibaba.baichuan.android;

/**
 * 百川资源ID
 *
 */
public final class R {
	public static final class style {
		public static final int CustomWindowTitleBackground = 2131296334;
		public static final int alibc_auth_dialog = 2131296419;
		
		public static final int feedback_title = 2131296420;
		
		public static final int tae_sdk_login_qr_activity_style = 2131296422;
	}
	
	public static final class string {
		public static final int alisdk_message_10000_action = 2131100043;
		public static final int alisdk_message_10000_message = 2131100044;
		public static final int alisdk_message_10000_name = 2131100045;
		public static final int alisdk_message_10000_type = 2131100046;
		public static final int alisdk_message_10002_action = 2131100047;
		public static final int alisdk_message_10002_message = 2131100048;
		public static final int alisdk_message_10002_name = 2131100049;
		public static final int alisdk_message_10002_type = 2131100050;
		public static final int alisdk_message_10003_action = 2131100051;
		public static final int alisdk_message_10003_message = 2131100052;
		public static final int alisdk_message_10003_name = 2131100053;
		public static final int alisdk_message_10003_type = 2131100054;
		public static final int alisdk_message_10004_action = 2131100055;
		public static final int alisdk_message_10004_message = 2131100056;
		public static final int alisdk_message_10004_name = 2131100057;
		public static final int alisdk_message_10004_type = 2131100058;
		public static final int alisdk_message_10005_action = 2131100059;
		public static final int alisdk_message_10005_message = 2131100060;
		public static final int alisdk_message_10005_name = 2131100061;
		public static final int alisdk_message_10005_type = 2131100062;
		public static final int alisdk_message_10008_action = 2131100063;
		public static final int alisdk_message_10008_message = 2131100064;
		public static final int alisdk_message_10008_name = 2131100065;
		public static final int alisdk_message_10008_type = 2131100066;
		public static final int alisdk_message_10009_action = 2131100067;
		public static final int alisdk_message_10009_message = 2131100068;
		public static final int alisdk_message_10009_name = 2131100069;
		public static final int alisdk_message_10009_type = 2131100070;
		public static final int alisdk_message_10010_action = 2131100071;
		public static final int alisdk_message_10010_message = 2131100072;
		public static final int alisdk_message_10010_name = 2131100073;
		public static final int alisdk_message_10010_type = 2131100074;
		public static final int alisdk_message_10011_action = 2131100075;
		public static final int alisdk_message_10011_message = 2131100076;
		public static final int alisdk_message_10011_name = 2131100077;
		public static final int alisdk_message_10011_type = 2131100078;
		public static final int alisdk_message_10012_action = 2131100079;
		public static final int alisdk_message_10012_message = 2131100080;
		public static final int alisdk_message_10012_name = 2131100081;
		public static final int alisdk_message_10012_type = 2131100082;
		public static final int alisdk_message_10014_action = 2131100083;
		public static final int alisdk_message_10014_message = 2131100084;
		public static final int alisdk_message_10014_name = 2131100085;
		public static final int alisdk_message_10014_type = 2131100086;
		public static final int alisdk_message_10015_action = 2131100087;
		public static final int alisdk_message_10015_message = 2131100088;
		public static final int alisdk_message_10015_name = 2131100089;
		public static final int alisdk_message_10015_type = 2131100090;
		public static final int alisdk_message_10022_action = 2131100091;
		public static final int alisdk_message_10022_message = 2131100092;
		public static final int alisdk_message_10022_name = 2131100093;
		public static final int alisdk_message_10022_type = 2131100094;
		public static final int alisdk_message_100_action = 2131100095;
		public static final int alisdk_message_100_message = 2131100096;
		public static final int alisdk_message_100_name = 2131100097;
		public static final int alisdk_message_100_type = 2131100098;
		public static final int alisdk_message_101_action = 2131100099;
		public static final int alisdk_message_101_message = 2131100100;
		public static final int alisdk_message_101_name = 2131100101;
		public static final int alisdk_message_101_type = 2131100102;
		public static final int alisdk_message_12_action = 2131100103;
		public static final int alisdk_message_12_message = 2131100104;
		public static final int alisdk_message_12_name = 2131100105;
		public static final int alisdk_message_12_type = 2131100106;
		public static final int alisdk_message_13_action = 2131100107;
		public static final int alisdk_message_13_message = 2131100108;
		public static final int alisdk_message_13_name = 2131100109;
		public static final int alisdk_message_13_type = 2131100110;
		public static final int alisdk_message_14_action = 2131100111;
		public static final int alisdk_message_14_message = 2131100112;
		public static final int alisdk_message_14_name = 2131100113;
		public static final int alisdk_message_14_type = 2131100114;
		public static final int alisdk_message_15_action = 2131100115;
		public static final int alisdk_message_15_message = 2131100116;
		public static final int alisdk_message_15_name = 2131100117;
		public static final int alisdk_message_15_type = 2131100118;
		public static final int alisdk_message_16_action = 2131100119;
		public static final int alisdk_message_16_message = 2131100120;
		public static final int alisdk_message_16_name = 2131100121;
		public static final int alisdk_message_16_type = 2131100122;
		public static final int alisdk_message_17_action = 2131100123;
		public static final int alisdk_message_17_message = 2131100124;
		public static final int alisdk_message_17_name = 2131100125;
		public static final int alisdk_message_17_type = 2131100126;
		public static final int alisdk_message_18_action = 2131100127;
		public static final int alisdk_message_18_message = 2131100128;
		public static final int alisdk_message_18_name = 2131100129;
		public static final int alisdk_message_18_type = 2131100130;
		public static final int alisdk_message_1_action = 2131100131;
		public static final int alisdk_message_1_message = 2131100132;
		public static final int alisdk_message_1_name = 2131100133;
		public static final int alisdk_message_1_type = 2131100134;
		public static final int alisdk_message_2_action = 2131100135;
		public static final int alisdk_message_2_message = 2131100136;
		public static final int alisdk_message_2_name = 2131100137;
		public static final int alisdk_message_2_type = 2131100138;
		public static final int alisdk_message_651_action = 2131100139;
		public static final int alisdk_message_651_message = 2131100140;
		public static final int alisdk_message_651_name = 2131100141;
		public static final int alisdk_message_651_type = 2131100142;
		public static final int alisdk_message_801_action = 2131100143;
		public static final int alisdk_message_801_message = 2131100144;
		public static final int alisdk_message_801_name = 2131100145;
		public static final int alisdk_message_801_type = 2131100146;
		public static final int alisdk_message_802_action = 2131100147;
		public static final int alisdk_message_802_message = 2131100148;
		public static final int alisdk_message_802_name = 2131100149;
		public static final int alisdk_message_802_type = 2131100150;
		public static final int alisdk_message_803_action = 2131100151;
		public static final int alisdk_message_803_message = 2131100152;
		public static final int alisdk_message_803_name = 2131100153;
		public static final int alisdk_message_803_type = 2131100154;
		public static final int alisdk_message_804_action = 2131100155;
		public static final int alisdk_message_804_message = 2131100156;
		public static final int alisdk_message_804_name = 2131100157;
		public static final int alisdk_message_804_type = 2131100158;
		public static final int alisdk_message_805_action = 2131100159;
		public static final int alisdk_message_805_message = 2131100160;
		public static final int alisdk_message_805_name = 2131100161;
		public static final int alisdk_message_805_type = 2131100162;
		public static final int alisdk_message_806_action = 2131100163;
		public static final int alisdk_message_806_message = 2131100164;
		public static final int alisdk_message_806_name = 2131100165;
		public static final int alisdk_message_806_type = 2131100166;
		public static final int alisdk_message_807_action = 2131100167;
		public static final int alisdk_message_807_message = 2131100168;
		public static final int alisdk_message_807_name = 2131100169;
		public static final int alisdk_message_807_type = 2131100170;
		public static final int alisdk_message_808_action = 2131100171;
		public static final int alisdk_message_808_message = 2131100172;
		public static final int alisdk_message_808_name = 2131100173;
		public static final int alisdk_message_808_type = 2131100174;
		public static final int alisdk_message_809_message = 2131100175;
		public static final int alisdk_message_951_action = 2131100176;
		public static final int alisdk_message_951_message = 2131100177;
		public static final int alisdk_message_951_name = 2131100178;
		public static final int alisdk_message_951_type = 2131100179;
		public static final int alisdk_message_952_action = 2131100180;
		public static final int alisdk_message_952_message = 2131100181;
		public static final int alisdk_message_952_name = 2131100182;
		public static final int alisdk_message_952_type = 2131100183;
		/**
		 * Application name
		 */
		public static final int app_name = 2131099697;
		public static final int com_taobao_nb_sdk_loading_progress_message = 2131100210;
		public static final int com_taobao_tae_sdk_alert_message = 2131100211;
		public static final int com_taobao_tae_sdk_authorize_title = 2131100212;
		/**
		 * 返回
		 */
		public static final int com_taobao_tae_sdk_back_message = 2131100213;
		/**
		 * 关闭
		 */
		public static final int com_taobao_tae_sdk_close_message = 2131100215;
		/**
		 * 正在加载...
		 */
		public static final int com_taobao_tae_sdk_loading_progress_message = 2131100218;
		public static final int com_taobao_tae_sdk_login_progress_message = 2131100219;
		/**
		 * 退出登录失败
		 */
		public static final int com_taobao_tae_sdk_logout_fail_message = 2131100220;
		/**
		 * 更多
		 */
		public static final int com_taobao_tae_sdk_more_message = 2131100221;
		/**
		 * 网络不可用
		 */
		public static final int com_taobao_tae_sdk_network_not_available_message = 2131100222;
		public static final int com_taobao_tae_sdk_qr_login_title_bar_text = 2131100223;
		public static final int com_taobao_tae_sdk_system_exception = 2131100226;
		public static final int com_taobao_tae_sdk_web_view_activity_basewebviewactivity_strings_menulist_copy = 2131100227;
		public static final int com_taobao_tae_sdk_web_view_activity_feedback_strings_titlebar_title = 2131100228;
		public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_email_edit = 2131100229;
		public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_edit = 2131100230;
		public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_feedbackcomplete = 2131100231;
		public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_invalidcontact = 2131100232;
		public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_invalidcontent = 2131100233;
		public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_maximages = 2131100234;
		public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_nocontact = 2131100235;
		public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_nocontent = 2131100236;
		public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_nowifi = 2131100237;

		public static final int init_success = 2131100238;
		public static final int pull_to_refresh_pull_label = 2131100239;
		/**
		 * Pull to refresh strings
		 */
		public static final int pull_to_refresh_refreshing_label = 2131100240;
		public static final int pull_to_refresh_release_label = 2131100241;
		public static final int pull_to_refresh_tap_label = 2131100242;
		/**
		 * qr login icon text
		 */
		public static final int tae_sdk_login_qr_icon_close = 2131100243;
		public static final int tae_sdk_login_qr_icon_taobao = 2131100244;
		public static final int tae_sdk_qr_login_icon_password = 2131100245;
		public static final int tae_sdk_qr_login_icon_scan = 2131100246;
		public static final int umeng_example_home_btn_plus = 2131100247;
		/**
		 * Back
		 */
		public static final int umeng_socialize_back = 2131100248;
		public static final int umeng_socialize_cancel_btn_str = 2131100249;
		public static final int umeng_socialize_comment = 2131100250;
		public static final int umeng_socialize_comment_detail = 2131100251;
		public static final int umeng_socialize_content_hint = 2131100252;
		/**
		 * 朋友圈 friends circle
		 */
		public static final int umeng_socialize_friends = 2131100253;
		public static final int umeng_socialize_img_des = 2131100254;
		public static final int umeng_socialize_login = 2131100255;
		public static final int umeng_socialize_login_qq = 2131100256;
		public static final int umeng_socialize_msg_hor = 2131100257;
		public static final int umeng_socialize_msg_min = 2131100258;
		public static final int umeng_socialize_msg_sec = 2131100259;
		public static final int umeng_socialize_near_At = 2131100260;
		public static final int umeng_socialize_network_break_alert = 2131100261;
		public static final int umeng_socialize_send = 2131100262;
		public static final int umeng_socialize_send_btn_str = 2131100263;
		public static final int umeng_socialize_share = 2131100264;
		public static final int umeng_socialize_share_content = 2131100265;
		public static final int umeng_socialize_text_add_custom_platform = 2131100266;
		public static final int umeng_socialize_text_authorize = 2131100267;
		public static final int umeng_socialize_text_choose_account = 2131100268;
		public static final int umeng_socialize_text_comment_hint = 2131100269;
		public static final int umeng_socialize_text_douban_key = 2131100270;
		public static final int umeng_socialize_text_friend_list = 2131100271;
		public static final int umeng_socialize_text_loading_message = 2131100272;
		public static final int umeng_socialize_text_login_fail = 2131100273;
		public static final int umeng_socialize_text_qq_key = 2131100274;
		public static final int umeng_socialize_text_qq_zone_key = 2131100275;
		public static final int umeng_socialize_text_renren_key = 2131100276;
		public static final int umeng_socialize_text_sina_key = 2131100277;
		public static final int umeng_socialize_text_tencent_key = 2131100278;
		public static final int umeng_socialize_text_tencent_no_connection = 2131100279;
		public static final int umeng_socialize_text_tencent_no_install = 2131100280;
		public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131100281;
		public static final int umeng_socialize_text_tencent_version_no_match = 2131100282;
		public static final int umeng_socialize_text_ucenter = 2131100283;
		public static final int umeng_socialize_text_unauthorize = 2131100284;
		public static final int umeng_socialize_text_visitor = 2131100285;
		public static final int umeng_socialize_text_waitting = 2131100286;
		public static final int umeng_socialize_text_waitting_message = 2131100287;
		public static final int umeng_socialize_text_waitting_qq = 2131100288;
		public static final int umeng_socialize_text_waitting_qzone = 2131100289;
		public static final int umeng_socialize_text_waitting_redirect = 2131100290;
		public static final int umeng_socialize_text_waitting_share = 2131100291;
		public static final int umeng_socialize_text_waitting_weixin = 2131100292;
		public static final int umeng_socialize_text_waitting_weixin_circle = 2131100293;
		public static final int umeng_socialize_text_waitting_yixin = 2131100294;
		public static final int umeng_socialize_text_waitting_yixin_circle = 2131100295;
		public static final int umeng_socialize_text_weixin_circle_key = 2131100296;
		public static final int umeng_socialize_text_weixin_key = 2131100297;
		public static final int umeng_socialize_tip_blacklist = 2131100298;
		public static final int umeng_socialize_tip_loginfailed = 2131100299;
		public static final int umeng_socialize_ucenter_login_title_guide = 2131100300;
		public static final int umeng_socialize_ucenter_login_title_platform = 2131100301;
	}
	
	public static final class raw {
		public static final int keep = 2131034113;
	}

	public static final class layout {
		/**
		 * 授权Activity
		 */
		public static final int com_alibc_auth_actiivty = 2130903131;
		
		public static final int com_taobao_nb_sdk_web_view_activity = 2130903132;
		
		public static final int com_taobao_nb_sdk_web_view_title_bar = 2130903133;
	}
	
	public static final class id {
		public static final int com_alibc_auth_progressbar = 2131558644;
		
		public static final int com_taobao_nb_sdk_web_view_title_bar = 2131558645;
		
		public static final int com_taobao_nb_sdk_web_view_title_bar_back_button = 2131558646;
		
		public static final int com_taobao_nb_sdk_web_view_title_bar_close_button = 2131558648;
		
		public static final int com_taobao_nb_sdk_web_view_title_bar_title = 2131558647;
		
		public static final int com_taobao_nb_sdk_webview_click = 2131558403;
		/**
		 * 取消
		 */
		public static final int open_auth_btn_cancel = 2131558643;
		public static final int open_auth_btn_close = 2131558639;
		/**
		 * 确认授权
		 */
		public static final int open_auth_btn_grant  = 2131558642;
		public static final int open_auth_desc = 2131558641;
		public static final int open_auth_rl = 2131558638;
		public static final int open_auth_title  = 2131558640;
	}
	
	public static final class drawable{
		/**
		 * 授权取消按钮
		 */
		public static final int com_alibaba_bc_auth_cancle_btn = 2130837625;
		/**
		 * 授权背景图
		 */
		public static final int com_alibaba_bc_auth_ll_bg = 2130837626;
		/**
		 * 授权确认按钮
		 */
		public static final int com_alibaba_bc_auth_success_btn = 2130837627;
		public static final int com_alibc_trade_auth_close = 2130837628;
		
		public static final int com_taobao_nb_sdk_web_view_activity_sendfeedback_addpicture = 2130837629;
		
		public static final int com_taobao_nb_sdk_web_view_title_bar_back = 2130837630;
		
		public static final int com_taobao_nb_sdk_web_view_title_bar_close = 2130837631;
		
		public static final int com_taobao_nb_sdk_web_view_title_bar_more = 2130837632;
		
		public static final int com_taobao_tae_nb_web_view_activity_sendfeedback_newimagewithdelete_delete_drawable = 2130837633;
	}
	
	public static final class dimen {
		public static final int activity_horizontal_margin = 2131230734;
		
		public static final int activity_vertical_margin = 2131230742;

		public static final int alphabet_size = 2131230743;
		
		public static final int umeng_socialize_pad_window_height = 2131230764;
		
		public static final int umeng_socialize_pad_window_width = 2131230765;
	}
	
	public static final class color {
		public static final int alibc_transparent = 2131493036;
		public static final int tae_sdk_login_qr_colors_highlight = 2131493046;
		public static final int umeng_socialize_color_group = 2131493047;
		public static final int umeng_socialize_comments_bg = 2131493048;
		public static final int umeng_socialize_divider = 2131493049;
		public static final int umeng_socialize_edit_bg = 2131493050;
		public static final int umeng_socialize_grid_divider_line = 2131493051;
		public static final int umeng_socialize_list_item_bgcolor = 2131493052;
		public static final int umeng_socialize_list_item_textcolor = 2131493053;
		public static final int umeng_socialize_text_friends_list = 2131493054;
		public static final int umeng_socialize_text_share_content = 2131493055;
		public static final int umeng_socialize_text_time = 2131493056;
		public static final int umeng_socialize_text_title = 2131493057;
		public static final int umeng_socialize_text_ucenter = 2131493058;
		public static final int umeng_socialize_ucenter_bg = 2131493059;
	}
}
