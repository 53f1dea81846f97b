package hu.brarivan.display;

public final class R {

    public static final class anim {
        public static final int push_left_in = 2130771968;
        public static final int push_left_out = 2130771969;
        public static final int push_right_in = 2130771970;
        public static final int push_right_out = 2130771971;
    }

    public static final class array {
        public static final int aim_device_protocol_entries_titles = 2130837504;
        public static final int aim_device_protocol_entries_values = 2130837505;
        public static final int comm_mode_entries = 2130837506;
        public static final int comm_mode_entryvalues = 2130837507;
        public static final int device_entries_titles = 2130837508;
        public static final int device_entries_values = 2130837509;
        public static final int no_of_cylinders_entries_titles = 2130837510;
        public static final int no_of_cylinders_entries_values = 2130837511;
        public static final int protocol_labels = 2130837512;
        public static final int protocol_values = 2130837513;
        public static final int v3_device_protocol_entries_titles = 2130837514;
        public static final int v3_device_protocol_entries_values = 2130837515;
    }

    public static final class attr {
        public static final int font = 2130903040;
        public static final int fontProviderAuthority = 2130903041;
        public static final int fontProviderCerts = 2130903042;
        public static final int fontProviderFetchStrategy = 2130903043;
        public static final int fontProviderFetchTimeout = 2130903044;
        public static final int fontProviderPackage = 2130903045;
        public static final int fontProviderQuery = 2130903046;
        public static final int fontStyle = 2130903047;
        public static final int fontWeight = 2130903048;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034112;
        public static final int notification_icon_bg_color = 2131034113;
        public static final int notification_material_background_media_default_color = 2131034114;
        public static final int prefs_bg = 2131034115;
        public static final int primary_text_default_material_dark = 2131034116;
        public static final int ripple_material_light = 2131034117;
        public static final int secondary_text_default_material_dark = 2131034118;
        public static final int secondary_text_default_material_light = 2131034119;
        public static final int titlebackgroundcolor = 2131034120;
        public static final int transparent = 2131034121;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099648;
        public static final int compat_button_inset_vertical_material = 2131099649;
        public static final int compat_button_padding_horizontal_material = 2131099650;
        public static final int compat_button_padding_vertical_material = 2131099651;
        public static final int compat_control_corner_material = 2131099652;
        public static final int notification_action_icon_size = 2131099653;
        public static final int notification_action_text_size = 2131099654;
        public static final int notification_big_circle_margin = 2131099655;
        public static final int notification_content_margin_start = 2131099656;
        public static final int notification_large_icon_height = 2131099657;
        public static final int notification_large_icon_width = 2131099658;
        public static final int notification_main_column_padding_top = 2131099659;
        public static final int notification_media_narrow_margin = 2131099660;
        public static final int notification_right_icon_size = 2131099661;
        public static final int notification_right_side_padding_top = 2131099662;
        public static final int notification_small_icon_background_padding = 2131099663;
        public static final int notification_small_icon_size_as_large = 2131099664;
        public static final int notification_subtext_size = 2131099665;
        public static final int notification_top_pad = 2131099666;
        public static final int notification_top_pad_large_text = 2131099667;
    }

    public static final class drawable {
        public static final int addgaugeicon = 2131165184;
        public static final int aim_gold = 2131165185;
        public static final int aim_green = 2131165186;
        public static final int aim_red = 2131165187;
        public static final int bw_background = 2131165188;
        public static final int gauge36 = 2131165189;
        public static final int notification_action_background = 2131165190;
        public static final int notification_bg = 2131165191;
        public static final int notification_bg_low = 2131165192;
        public static final int notification_bg_low_normal = 2131165193;
        public static final int notification_bg_low_pressed = 2131165194;
        public static final int notification_bg_normal = 2131165195;
        public static final int notification_bg_normal_pressed = 2131165196;
        public static final int notification_icon_background = 2131165197;
        public static final int notification_template_icon_bg = 2131165198;
        public static final int notification_template_icon_low_bg = 2131165199;
        public static final int notification_tile_bg = 2131165200;
        public static final int notify_panel_notification_icon_bg = 2131165201;
        public static final int rounded_with_border = 2131165202;
        public static final int splash = 2131165203;
        public static final int tab_bg_selected = 2131165204;
        public static final int tab_bg_selector = 2131165205;
        public static final int tab_bg_unselected = 2131165206;
        public static final int tab_divider = 2131165207;
        public static final int tab_text_selector = 2131165208;
        public static final int vemslogo16 = 2131165209;
        public static final int vemslogo36 = 2131165210;
        public static final int vemslogo_icon = 2131165211;
    }

    public static final class id {
        public static final int RelativeLayout1 = 2131230720;
        public static final int ViewFlipper = 2131230721;
        public static final int action0 = 2131230722;
        public static final int action_container = 2131230723;
        public static final int action_divider = 2131230724;
        public static final int action_image = 2131230725;
        public static final int action_text = 2131230726;
        public static final int actions = 2131230727;
        public static final int add = 2131230728;
        public static final int addnewgaugecancel = 2131230729;
        public static final int addnewgaugechannel = 2131230730;
        public static final int addnewgaugedialog = 2131230731;
        public static final int addnewgaugegaugedescriptor = 2131230732;
        public static final int addnewgaugeok = 2131230733;
        public static final int addnewgaugesymbolgroup = 2131230734;
        public static final int addnewgaugetype = 2131230735;
        public static final int address_text = 2131230736;
        public static final int aicd_calibration_mode_spinner = 2131230737;
        public static final int aicd_channel_text = 2131230738;
        public static final int aicd_curve_spinner = 2131230739;
        public static final int aicd_measurement_system_spinner = 2131230740;
        public static final int aicd_offset_multiplier_spinner = 2131230741;
        public static final int aicd_offset_text = 2131230742;
        public static final int aicd_scale_multiplier_spinner = 2131230743;
        public static final int aicd_scale_text = 2131230744;
        public static final int aicd_type_spinner = 2131230745;
        public static final int app_realtime_frequency_text = 2131230746;
        public static final int app_status_text = 2131230747;
        public static final int async = 2131230748;
        public static final int blocking = 2131230749;
        public static final int bluetooth_settings_button1 = 2131230750;
        public static final int button_cancel = 2131230751;
        public static final int button_ok = 2131230752;
        public static final int cancel = 2131230753;
        public static final int cancel_action = 2131230754;
        public static final int cancel_button = 2131230755;
        public static final int chronometer = 2131230756;
        public static final int color = 2131230757;
        public static final int colored_areas_layout = 2131230758;
        public static final int colored_areas_tab = 2131230759;
        public static final int delete = 2131230760;
        public static final int descriptor = 2131230761;
        public static final int editModeButton = 2131230762;
        public static final int end_padder = 2131230763;
        public static final int forever = 2131230764;
        public static final int gotohomepage = 2131230765;
        public static final int group = 2131230766;
        public static final int height = 2131230767;
        public static final int icon = 2131230768;
        public static final int icon_group = 2131230769;
        public static final int imageView1 = 2131230770;
        public static final int info = 2131230771;
        public static final int italic = 2131230772;
        public static final int line1 = 2131230773;
        public static final int line3 = 2131230774;
        public static final int linearLayout1 = 2131230775;
        public static final int linearLayout2 = 2131230776;
        public static final int main_layout = 2131230777;
        public static final int main_tab = 2131230778;
        public static final int max = 2131230779;
        public static final int media_actions = 2131230780;
        public static final int min = 2131230781;
        public static final int name = 2131230782;
        public static final int normal = 2131230783;
        public static final int notification_background = 2131230784;
        public static final int notification_main_column = 2131230785;
        public static final int notification_main_column_container = 2131230786;
        public static final int ok = 2131230787;
        public static final int ok_button = 2131230788;
        public static final int position_x = 2131230789;
        public static final int position_y = 2131230790;
        public static final int right_icon = 2131230791;
        public static final int right_side = 2131230792;
        public static final int scrollview = 2131230793;
        public static final int status_bar_latest_event_content = 2131230794;
        public static final int symbol = 2131230795;
        public static final int tableRow1 = 2131230796;
        public static final int tableRow10 = 2131230797;
        public static final int tableRow2 = 2131230798;
        public static final int tableRow3 = 2131230799;
        public static final int tableRow4 = 2131230800;
        public static final int tableRow5 = 2131230801;
        public static final int tableRow6 = 2131230802;
        public static final int tableRow7 = 2131230803;
        public static final int tableRow8 = 2131230804;
        public static final int tableRow9 = 2131230805;
        public static final int tabsLayout = 2131230806;
        public static final int tabsText = 2131230807;
        public static final int text = 2131230808;
        public static final int text2 = 2131230809;
        public static final int textView1 = 2131230810;
        public static final int textView2 = 2131230811;
        public static final int textView3 = 2131230812;
        public static final int textView4 = 2131230813;
        public static final int textView5 = 2131230814;
        public static final int textView6 = 2131230815;
        public static final int textView7 = 2131230816;
        public static final int textView8 = 2131230817;
        public static final int textView9 = 2131230818;
        public static final int theme = 2131230819;
        public static final int tick_major_division_seek_bar = 2131230820;
        public static final int tick_major_division_text_view = 2131230821;
        public static final int tick_minor_division_seek_bar = 2131230822;
        public static final int tick_minor_division_text_view = 2131230823;
        public static final int tick_text_height_seek_bar = 2131230824;
        public static final int tick_text_height_text_view = 2131230825;
        public static final int ticks_and_heights_tab = 2131230826;
        public static final int ticktext_tv = 2131230827;
        public static final int ticktexth_slider = 2131230828;
        public static final int time = 2131230829;
        public static final int title = 2131230830;
        public static final int title_text_height_seek_bar = 2131230831;
        public static final int title_text_height_text_view = 2131230832;
        public static final int titletext_tv = 2131230833;
        public static final int titletexth_slider = 2131230834;
        public static final int unit_text_height_seek_bar = 2131230835;
        public static final int unit_text_height_text_view = 2131230836;
        public static final int unittext_tv = 2131230837;
        public static final int unittexth_slider = 2131230838;
        public static final int valtext_tv = 2131230839;
        public static final int value_text_height_seek_bar = 2131230840;
        public static final int value_text_height_text_view = 2131230841;
        public static final int valuetexth_slider = 2131230842;
        public static final int width = 2131230843;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296256;
        public static final int status_bar_notification_info_maxnum = 2131296257;
    }

    public static final class layout {
        public static final int addnewgaugedialog = 2131361792;
        public static final int analog_input_calibration_dialog = 2131361793;
        public static final int bluetooth_devices = 2131361794;
        public static final int bluetooth_settings = 2131361795;
        public static final int colored_area_line = 2131361796;
        public static final int customtitle = 2131361797;
        public static final int descrfontsize = 2131361798;
        public static final int gauge_descriptor_editor_main_tab = 2131361799;
        public static final int gaugesettings = 2131361800;
        public static final int main = 2131361801;
        public static final int notification_action = 2131361802;
        public static final int notification_action_tombstone = 2131361803;
        public static final int notification_media_action = 2131361804;
        public static final int notification_media_cancel_action = 2131361805;
        public static final int notification_template_big_media = 2131361806;
        public static final int notification_template_big_media_custom = 2131361807;
        public static final int notification_template_big_media_narrow = 2131361808;
        public static final int notification_template_big_media_narrow_custom = 2131361809;
        public static final int notification_template_custom_big = 2131361810;
        public static final int notification_template_icon_group = 2131361811;
        public static final int notification_template_lines_media = 2131361812;
        public static final int notification_template_media = 2131361813;
        public static final int notification_template_media_custom = 2131361814;
        public static final int notification_template_part_chronometer = 2131361815;
        public static final int notification_template_part_time = 2131361816;
        public static final int settings = 2131361817;
        public static final int splash = 2131361818;
        public static final int symbol_descriptor_editor = 2131361819;
        public static final int symbol_descriptor_editor_title = 2131361820;
        public static final int symbolchooser = 2131361821;
        public static final int tabs_bg = 2131361822;
    }

    public static final class raw {
        public static final int marker_fragment_shaders = 2131427328;
        public static final int marker_vertex_shader = 2131427329;
        public static final int table3d_fragment_shader = 2131427330;
        public static final int table3d_vertex_shader = 2131427331;
    }

    public static final class string {
        public static final int ADDNEWGAUGE = 2131492864;
        public static final int BINDSRV = 2131492865;
        public static final int add = 2131492866;
        public static final int add_new_gauge_on_the_current_screen_it_will_be_placed_in_the_top_left_corner_0px_0px_with_a_default_size_you_may_later_resize_it_and_set_it_position = 2131492867;
        public static final int addnewgauge = 2131492868;
        public static final int addres_title = 2131492869;
        public static final int aim_status = 2131492870;
        public static final int aim_status_offline = 2131492871;
        public static final int app_name = 2131492872;
        public static final int app_status_connected = 2131492873;
        public static final int app_status_connecting = 2131492874;
        public static final int app_status_demo = 2131492875;
        public static final int app_status_disconnected = 2131492876;
        public static final int app_status_offline = 2131492877;
        public static final int btdevices_name = 2131492878;
        public static final int color = 2131492879;
        public static final int delete = 2131492880;
        public static final int descriptor = 2131492881;
        public static final int descriptor_editor = 2131492882;
        public static final int dialog_title_comm_mode_pref = 2131492883;
        public static final int dialog_title_protocol = 2131492884;
        public static final int disablessaver = 2131492885;
        public static final int disablessaver2 = 2131492886;
        public static final int editmode = 2131492887;
        public static final int gauge_editor = 2131492888;
        public static final int gaugetheme = 2131492889;
        public static final int group = 2131492890;
        public static final int height = 2131492891;
        public static final int major_divisions = 2131492892;
        public static final int max = 2131492893;
        public static final int min = 2131492894;
        public static final int minor_divisions = 2131492895;
        public static final int name = 2131492896;
        public static final int next = 2131492897;
        public static final int position_x = 2131492898;
        public static final int position_y = 2131492899;
        public static final int pref_summary_protocol = 2131492900;
        public static final int pref_title_protocol = 2131492901;
        public static final int preferences_name = 2131492902;
        public static final int previous = 2131492903;
        public static final int selectsymbol = 2131492904;
        public static final int service_label = 2131492905;
        public static final int service_started = 2131492906;
        public static final int settings_gui_enable_pointer_peaks_title = 2131492907;
        public static final int settings_gui_title = 2131492908;
        public static final int status_bar_notification_info_overflow = 2131492909;
        public static final int summary_bluetooth_devices_pref = 2131492910;
        public static final int summary_comm_mode_pref = 2131492911;
        public static final int summary_comm_settings_mode_pref = 2131492912;
        public static final int summary_device_settings = 2131492913;
        public static final int summary_wifi_settings_pref = 2131492914;
        public static final int symbol = 2131492915;
        public static final int symbol_chooser_title = 2131492916;
        public static final int symbol_descriptor_editor_title = 2131492917;
        public static final int symbol_selector = 2131492918;
        public static final int theme = 2131492919;
        public static final int tick_height = 2131492920;
        public static final int tick_major_divisions = 2131492921;
        public static final int tick_minor_divisions = 2131492922;
        public static final int tick_text_height = 2131492923;
        public static final int title = 2131492924;
        public static final int title_bluetooth_devices_pref = 2131492925;
        public static final int title_comm_mode_pref = 2131492926;
        public static final int title_comm_settings_mode_pref = 2131492927;
        public static final int title_device_settings = 2131492928;
        public static final int title_fuel_consumption_settings = 2131492929;
        public static final int title_height = 2131492930;
        public static final int title_injector_flowrate = 2131492931;
        public static final int title_no_of_injectors = 2131492932;
        public static final int title_text_height = 2131492933;
        public static final int title_wifi_settings_pref = 2131492934;
        public static final int unit_height = 2131492935;
        public static final int unit_text_height = 2131492936;
        public static final int value_height = 2131492937;
        public static final int value_text_height = 2131492938;
        public static final int width = 2131492939;
    }

    public static final class style {
        public static final int ColoredAreaEditText = 2131558400;
        public static final int PreferencesTheme = 2131558401;
        public static final int TabWidgetStyle = 2131558402;
        public static final int TextAppearance_Compat_Notification = 2131558403;
        public static final int TextAppearance_Compat_Notification_Info = 2131558404;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558405;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558406;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558407;
        public static final int TextAppearance_Compat_Notification_Media = 2131558408;
        public static final int TextAppearance_Compat_Notification_Time = 2131558409;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558410;
        public static final int TextAppearance_Compat_Notification_Title = 2131558411;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558412;
        public static final int Widget_Compat_NotificationActionContainer = 2131558413;
        public static final int Widget_Compat_NotificationActionText = 2131558414;
        public static final int WindowTitleBackground = 2131558415;
        public static final int customTheme = 2131558416;
        public static final int listViewPrefs = 2131558417;
    }

    public static final class xml {
        public static final int preferences = 2131689472;
    }

    public static final class styleable {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
    }
}
