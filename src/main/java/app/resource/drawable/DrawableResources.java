/*
 * Maps each name to one fixed int value, held in public static final fields that other code reads
 * by name. Every field except ic_had_sign gets its value from a literal at its declaration, which
 * makes it a compile-time constant that javac copies into each class that uses it. ic_had_sign is
 * assigned in the static block at the end, so readers fetch it from this class at run time.
 * Reading down the class, each value is larger than the one before and no two fields share a
 * value. The order of the values follows the character order of the names. No method changes any
 * field after class initialization.
 */
package app.resource.drawable;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so Java gives it an
 * implicit public no-argument constructor; an instance holds nothing, because every field is
 * static. Reading any of the literal-initialized fields does not trigger initialization of this
 * class, because javac places the number directly in the caller. Reading ic_had_sign does trigger
 * it, and the static block runs first. Code can treat the class as a read-only table of numbers
 * and needs no setup call before using any field.
 */
public final class DrawableResources {

    /**
     * This field and every other field with a literal initializer is a constant variable. It can
     * therefore appear in switch case labels and annotation values. Because javac copies the
     * number into every class that reads it, changing a value here has no effect on an already
     * compiled caller until that caller is recompiled. This field begins a run of 84 fields whose
     * values run without gaps from 2131230726 through 2131230809.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;

    /**
     * Inside the opening run, the field at position i (counting from 0 at
     * abc_ab_share_pack_mtrl_alpha) holds 2131230726 + i. This one is at position 1 and holds
     * 2131230727.
     */
    public static final int abc_action_bar_item_background_material = 2131230727;

    /**
     * Position 2 in the opening run, so 2131230726 + 2 = 2131230728. The rule holds only within
     * this run; the value jumps at abc_vector_test, so arithmetic must not cross it.
     */
    public static final int abc_btn_borderless_material = 2131230728;

    /**
     * The ordering is by the whole name, character by character. "abc_btn_check_material" comes
     * before "abc_btn_check_to_on_mtrl_000" because 'm' sorts before 't', and so its value is one
     * lower: 2131230729 against 2131230730.
     */
    public static final int abc_btn_check_material = 2131230729;

    /**
     * The digits at the end of the name do not predict the value. Here the suffix is 000 and the
     * value is 2131230730; the next field has suffix 015 yet holds only one more, 2131230731.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;

    /**
     * Suffix 015 holds 2131230731, one above suffix 000. Any code that maps these suffixes to
     * values must name both fields rather than add the suffix difference of 15.
     */
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;

    /**
     * "abc_btn_colored_material" sorts after every "abc_btn_check_" name because 'o' follows 'h'
     * in the fourth letter after "abc_btn_c". It therefore holds 2131230732, right after the last
     * check name at 2131230731.
     */
    public static final int abc_btn_colored_material = 2131230732;

    public static final int abc_btn_default_mtrl_shape = 2131230733;

    /**
     * The radio names form a block of three, 2131230734 through 2131230736. The first of them,
     * with the shorter "material" ending, is one below "to_on_mtrl_000" because 'm' sorts before
     * 't'.
     */
    public static final int abc_btn_radio_material = 2131230734;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;

    /**
     * As with the check and radio pairs, the numeric suffixes 00001 and 00012 sit on neighbouring
     * values, 2131230737 and 2131230738. The eleven-step gap in the suffix never appears in the
     * values.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;

    /**
     * The three cab names hold 2131230739, 2131230740 and 2131230741. "internal_bg" sorts before
     * "top_" since 'i' precedes 't', and "top_material" precedes "top_mtrl_alpha" because 'a'
     * precedes 't' at the second letter after "top_m".
     */
    public static final int abc_cab_background_internal_bg = 2131230739;

    public static final int abc_cab_background_top_material = 2131230740;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230741;

    /**
     * These two names sit at positions 16 and 17 of the opening run: 2131230726 + 16 = 2131230742
     * and 2131230726 + 17 = 2131230743.
     */
    public static final int abc_control_background_material = 2131230742;

    public static final int abc_dialog_material_background = 2131230743;

    public static final int abc_edit_text_material = 2131230744;

    /**
     * abc_ic_ab_back_material is at position 19 of the opening run, so it holds 2131230726 + 19 =
     * 2131230745. The abc_ic_ names that follow continue without a gap up to 2131230763.
     */
    public static final int abc_ic_ab_back_material = 2131230745;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;

    public static final int abc_ic_clear_material = 2131230747;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;

    public static final int abc_ic_go_search_api_material = 2131230749;

    /**
     * These five menu names hold 2131230750 through 2131230755 in character order, with one
     * exception: "overflow" (2131230752) falls between "cut" and "paste" because 'o' lies between
     * 'c' and 'p'.
     */
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;

    public static final int abc_ic_menu_overflow_material = 2131230752;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;

    public static final int abc_ic_search_api_material = 2131230756;

    /**
     * The three full-star sizes hold 2131230757, 2131230758 and 2131230759, and the three
     * half-star sizes follow at 2131230760 to 2131230762. For one size the half value is always
     * the full value plus 3; for example 16dp gives 2131230760 − 2131230757 = 3. That offset holds
     * only because the "black_" names sort as one group before every "half_" name.
     */
    public static final int abc_ic_star_black_16dp = 2131230757;

    public static final int abc_ic_star_black_36dp = 2131230758;

    public static final int abc_ic_star_black_48dp = 2131230759;

    /**
     * Same size order as the full stars above, three higher each. For 48dp: 2131230759 + 3 =
     * 2131230762.
     */
    public static final int abc_ic_star_half_black_16dp = 2131230760;

    public static final int abc_ic_star_half_black_36dp = 2131230761;

    public static final int abc_ic_star_half_black_48dp = 2131230762;

    public static final int abc_ic_voice_search_api_material = 2131230763;

    /**
     * In each dark/light pair the dark name sorts first ('d' before 'l'), so dark is light minus
     * one. Here 2131230764 and 2131230765.
     */
    public static final int abc_item_background_holo_dark = 2131230764;

    public static final int abc_item_background_holo_light = 2131230765;

    /**
     * "divider_material" (2131230766) comes before "divider_mtrl_alpha" (2131230767) because 'a'
     * sorts before 't' after the shared "divider_m".
     */
    public static final int abc_list_divider_material = 2131230766;

    public static final int abc_list_divider_mtrl_alpha = 2131230767;

    /**
     * "focused", "longpressed" and the two "pressed" names run in letter order, 2131230768 through
     * 2131230771. Within the pressed pair the dark/light rule from above gives 2131230770 and
     * 2131230771.
     */
    public static final int abc_list_focused_holo = 2131230768;

    public static final int abc_list_longpressed_holo = 2131230769;

    public static final int abc_list_pressed_holo_dark = 2131230770;

    public static final int abc_list_pressed_holo_light = 2131230771;

    /**
     * The selector names run from 2131230772 to 2131230777. "background_transition" sorts before
     * "disabled", and "disabled" before "holo", because 'b' < 'd' < 'h' after
     * "abc_list_selector_".
     */
    public static final int abc_list_selector_background_transition_holo_dark = 2131230772;

    public static final int abc_list_selector_background_transition_holo_light = 2131230773;

    public static final int abc_list_selector_disabled_holo_dark = 2131230774;

    public static final int abc_list_selector_disabled_holo_light = 2131230775;

    /**
     * The plain selector pair sorts last of the list names: 'h' in "holo" follows 'b' and 'd'.
     * Dark is 2131230776, light is 2131230777.
     */
    public static final int abc_list_selector_holo_dark = 2131230776;

    public static final int abc_list_selector_holo_light = 2131230777;

    /**
     * abc_menu_hardkey_panel_mtrl_mult is at position 52 of the opening run: 2131230726 + 52 =
     * 2131230778.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;

    public static final int abc_popup_background_mtrl_mult = 2131230779;

    /**
     * The ratingbar names hold 2131230780, 2131230781 and 2131230782. "indicator_material" sorts
     * before "material" ('i' < 'm'), and "material" sorts before "small_material" ('m' < 's').
     */
    public static final int abc_ratingbar_indicator_material = 2131230780;

    public static final int abc_ratingbar_material = 2131230781;

    public static final int abc_ratingbar_small_material = 2131230782;

    /**
     * The five scrubber names hold 2131230783 to 2131230787. As with the button suffixes, "_000"
     * and "_005" sit on neighbouring values 2131230784 and 2131230785, not five apart.
     */
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230787;

    /**
     * The seekbar names hold 2131230788 to 2131230790, in the order thumb, tick_mark, track. 'h'
     * sorts before 'i', and 'i' before 'r', at the second letter after "seekbar_t".
     */
    public static final int abc_seekbar_thumb_material = 2131230788;

    public static final int abc_seekbar_tick_mark_material = 2131230789;

    public static final int abc_seekbar_track_material = 2131230790;

    public static final int abc_spinner_mtrl_am_alpha = 2131230791;

    public static final int abc_spinner_textfield_background_material = 2131230792;

    /**
     * These four names run 2131230793 to 2131230796. "switch" sorts before "tab" since 's' < 't',
     * and within each pair "material" precedes "mtrl" as with the divider names.
     */
    public static final int abc_switch_thumb_material = 2131230793;

    public static final int abc_switch_track_mtrl_alpha = 2131230794;

    public static final int abc_tab_indicator_material = 2131230795;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230796;

    /**
     * "abc_text_cursor_material" holds 2131230797, ahead of the six select-handle names at
     * 2131230798–2131230803, since 'c' < 's'. Each handle side keeps the dark-then-light rule:
     * left is 2131230798 and 2131230799, middle is 2131230800 and 2131230801.
     */
    public static final int abc_text_cursor_material = 2131230797;

    public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;

    public static final int abc_text_select_handle_left_mtrl_light = 2131230799;

    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;

    public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;

    /**
     * The right handle pair holds 2131230802 and 2131230803 and closes the "abc_text_" names.
     * "abc_textfield_" names come next because '_' (0x5F) sorts below 'f' (0x66), so the
     * underscore name wins at the ninth character.
     */
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;

    public static final int abc_text_select_handle_right_mtrl_light = 2131230803;

    /**
     * abc_textfield_activated_mtrl_alpha is at position 78: 2131230726 + 78 = 2131230804. The five
     * textfield names fill 2131230804 through 2131230808, with "activated" before "default" and
     * "default" before "search", by letter.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230804;

    public static final int abc_textfield_default_mtrl_alpha = 2131230805;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;

    public static final int abc_textfield_search_material = 2131230808;

    /**
     * This is the last field of the gap-free opening run: position 83, so 2131230726 + 83 =
     * 2131230809. The next field holds 2131230824, a jump of 15, so neighbouring fields here
     * cannot be assumed to differ by 1.
     */
    public static final int abc_vector_test = 2131230809;

    /**
     * The ak_ names hold 2131230824, 2131230825 and 2131230829. The jump of 4 before the selector
     * means these three do not form a run that arithmetic could walk.
     */
    public static final int ak_dialog_black_btn_bg_pressed = 2131230824;

    public static final int ak_dialog_black_btn_bg_unpress = 2131230825;

    /**
     * The selector value 2131230829 sits 4 above the previous field, 2131230825. Code that needs
     * it must read this field by name.
     */
    public static final int ak_dialog_btn_bg_selector = 2131230829;

    /**
     * bg_pop holds 2131230895, which is 66 above the last ak_ value of 2131230829. It still
     * follows the name order, since "bg" sorts after "ak".
     */
    public static final int bg_pop = 2131230895;

    /**
     * The three btn_bottom_radius names run without a gap from 2131230926. The base name sorts
     * first because it is a prefix of the other two, and a shorter prefix sorts before any longer
     * name that starts with it.
     */
    public static final int btn_bottom_radius_bg = 2131230926;

    /**
     * _normal is 2131230927 and _pressed is 2131230928, in letter order 'n' before 'p'. Each is
     * one more than the field above.
     */
    public static final int btn_bottom_radius_bg_normal = 2131230927;

    public static final int btn_bottom_radius_bg_pressed = 2131230928;

    /**
     * comm_radius_bg_black holds 2131231017, which is 89 above btn_bottom_radius_bg_pressed at
     * 2131230928. It is the last field before the emoji_ names.
     */
    public static final int comm_radius_bg_black = 2131231017;

    /**
     * The emoji_ names form one gap-free run of 1622 fields, from 2131231048 here through
     * 2131232669 at emoji_871. Within it, the field at position i (counting from 0 here) holds
     * 2131231048 + i.
     */
    public static final int emoji_0023 = 2131231048;

    /**
     * This two-group name still sorts before emoji_0030 because its third character after
     * "emoji_", '2', is below '3'. It holds 2131231049.
     */
    public static final int emoji_002a_20e3 = 2131231049;

    /**
     * For the ten names emoji_0030 through emoji_0039 alone, the value is 2131231050 plus the
     * final digit: emoji_0035 holds 2131231050 + 5 = 2131231055. The rule ends at emoji_0039,
     * because the next name holds only 2131231060.
     */
    public static final int emoji_0030 = 2131231050;

    public static final int emoji_0031 = 2131231051;

    public static final int emoji_0032 = 2131231052;

    public static final int emoji_0033 = 2131231053;

    public static final int emoji_0034 = 2131231054;

    public static final int emoji_0035 = 2131231055;

    public static final int emoji_0036 = 2131231056;

    public static final int emoji_0037 = 2131231057;

    public static final int emoji_0038 = 2131231058;

    /**
     * emoji_0039 holds 2131231059, the end of the ten-value digit run. The next field follows at
     * 2131231060.
     */
    public static final int emoji_0039 = 2131231059;

    /**
     * In character order a lowercase letter sorts after any digit ('a' is 0x61, '9' is 0x39). That
     * is why emoji_00a9 (2131231060) and emoji_00ae (2131231061) follow emoji_0039.
     */
    public static final int emoji_00a9 = 2131231060;

    public static final int emoji_00ae = 2131231061;

    /**
     * emoji_1655 (2131231062) sits before emoji_1f004 (2131231063) because the second character,
     * '6', sorts before 'f'. The order comes from characters, not from the length of the name.
     */
    public static final int emoji_1655 = 2131231062;

    /**
     * emoji_1f004 is at position 15 of the emoji run: 2131231048 + 15 = 2131231063.
     */
    public static final int emoji_1f004 = 2131231063;

    public static final int emoji_1f0cf = 2131231064;

    public static final int emoji_1f170 = 2131231065;

    public static final int emoji_1f171 = 2131231066;

    public static final int emoji_1f17e = 2131231067;

    public static final int emoji_1f17f = 2131231068;

    /**
     * The names skip from the "18e" ending to "191", but the values do not: emoji_1f18e is
     * 2131231069 and emoji_1f191 is 2131231070. Values count fields, not name steps.
     */
    public static final int emoji_1f18e = 2131231069;

    public static final int emoji_1f191 = 2131231070;

    public static final int emoji_1f192 = 2131231071;

    public static final int emoji_1f193 = 2131231072;

    public static final int emoji_1f194 = 2131231073;

    public static final int emoji_1f195 = 2131231074;

    public static final int emoji_1f196 = 2131231075;

    public static final int emoji_1f197 = 2131231076;

    public static final int emoji_1f198 = 2131231077;

    public static final int emoji_1f199 = 2131231078;

    /**
     * emoji_1f19a holds 2131231079 and is the last single-group name before the paired names.
     * "1f19a" sorts before "1f1e6_…" because '9' precedes 'e' at the fifth character.
     */
    public static final int emoji_1f19a = 2131231079;

    /**
     * This field starts 257 paired names, which run without gaps from 2131231080 to 2131231336.
     * The count of names under each first group varies, from 1 to 23, so a value cannot be
     * computed from the two groups alone; each pair must be read by its own field.
     */
    public static final int emoji_1f1e6_1f1e8 = 2131231080;

    public static final int emoji_1f1e6_1f1e9 = 2131231081;

    public static final int emoji_1f1e6_1f1ea = 2131231082;

    public static final int emoji_1f1e6_1f1eb = 2131231083;

    public static final int emoji_1f1e6_1f1ec = 2131231084;

    /**
     * The second group skips from "1f1ec" to "1f1ee", but the values stay adjacent: 2131231084
     * then 2131231085.
     */
    public static final int emoji_1f1e6_1f1ee = 2131231085;

    public static final int emoji_1f1e6_1f1f1 = 2131231086;

    public static final int emoji_1f1e6_1f1f2 = 2131231087;

    public static final int emoji_1f1e6_1f1f4 = 2131231088;

    public static final int emoji_1f1e6_1f1f6 = 2131231089;

    public static final int emoji_1f1e6_1f1f7 = 2131231090;

    public static final int emoji_1f1e6_1f1f8 = 2131231091;

    public static final int emoji_1f1e6_1f1f9 = 2131231092;

    public static final int emoji_1f1e6_1f1fa = 2131231093;

    public static final int emoji_1f1e6_1f1fc = 2131231094;

    public static final int emoji_1f1e6_1f1fd = 2131231095;

    public static final int emoji_1f1e6_1f1ff = 2131231096;

    /**
     * A new first group begins only after every name under the previous one. The 17 names under
     * "1f1e6" end at 2131231096, so this first "1f1e7" name holds 2131231097.
     */
    public static final int emoji_1f1e7_1f1e6 = 2131231097;

    public static final int emoji_1f1e7_1f1e7 = 2131231098;

    public static final int emoji_1f1e7_1f1e9 = 2131231099;

    public static final int emoji_1f1e7_1f1ea = 2131231100;

    public static final int emoji_1f1e7_1f1eb = 2131231101;

    public static final int emoji_1f1e7_1f1ec = 2131231102;

    public static final int emoji_1f1e7_1f1ed = 2131231103;

    public static final int emoji_1f1e7_1f1ee = 2131231104;

    public static final int emoji_1f1e7_1f1ef = 2131231105;

    public static final int emoji_1f1e7_1f1f1 = 2131231106;

    public static final int emoji_1f1e7_1f1f2 = 2131231107;

    public static final int emoji_1f1e7_1f1f3 = 2131231108;

    public static final int emoji_1f1e7_1f1f4 = 2131231109;

    public static final int emoji_1f1e7_1f1f6 = 2131231110;

    public static final int emoji_1f1e7_1f1f7 = 2131231111;

    public static final int emoji_1f1e7_1f1f8 = 2131231112;

    public static final int emoji_1f1e7_1f1f9 = 2131231113;

    public static final int emoji_1f1e7_1f1fb = 2131231114;

    public static final int emoji_1f1e7_1f1fc = 2131231115;

    public static final int emoji_1f1e7_1f1fe = 2131231116;

    public static final int emoji_1f1e7_1f1ff = 2131231117;

    /**
     * The "1f1e7" group has 21 names, so its first name plus 21 gives this value: 2131231097 + 21
     * = 2131231118.
     */
    public static final int emoji_1f1e8_1f1e6 = 2131231118;

    public static final int emoji_1f1e8_1f1e8 = 2131231119;

    public static final int emoji_1f1e8_1f1e9 = 2131231120;

    public static final int emoji_1f1e8_1f1eb = 2131231121;

    public static final int emoji_1f1e8_1f1ec = 2131231122;

    public static final int emoji_1f1e8_1f1ed = 2131231123;

    public static final int emoji_1f1e8_1f1ee = 2131231124;

    public static final int emoji_1f1e8_1f1f0 = 2131231125;

    public static final int emoji_1f1e8_1f1f1 = 2131231126;

    public static final int emoji_1f1e8_1f1f2 = 2131231127;

    public static final int emoji_1f1e8_1f1f3 = 2131231128;

    public static final int emoji_1f1e8_1f1f4 = 2131231129;

    public static final int emoji_1f1e8_1f1f5 = 2131231130;

    public static final int emoji_1f1e8_1f1f7 = 2131231131;

    public static final int emoji_1f1e8_1f1fa = 2131231132;

    public static final int emoji_1f1e8_1f1fb = 2131231133;

    public static final int emoji_1f1e8_1f1fc = 2131231134;

    public static final int emoji_1f1e8_1f1fd = 2131231135;

    public static final int emoji_1f1e8_1f1fe = 2131231136;

    public static final int emoji_1f1e8_1f1ff = 2131231137;

    /**
     * The "1f1e8" group has 20 names, 2131231118 through 2131231137, so the "1f1e9" group starts
     * here at 2131231138 and runs for 7 names to 2131231144.
     */
    public static final int emoji_1f1e9_1f1ea = 2131231138;

    public static final int emoji_1f1e9_1f1ec = 2131231139;

    public static final int emoji_1f1e9_1f1ef = 2131231140;

    public static final int emoji_1f1e9_1f1f0 = 2131231141;

    public static final int emoji_1f1e9_1f1f2 = 2131231142;

    public static final int emoji_1f1e9_1f1f4 = 2131231143;

    public static final int emoji_1f1e9_1f1ff = 2131231144;

    /**
     * The "1f1ea" group has 9 names, 2131231145 through 2131231153, and the "1f1eb" group after it
     * has 6, ending at 2131231159.
     */
    public static final int emoji_1f1ea_1f1e6 = 2131231145;

    public static final int emoji_1f1ea_1f1e8 = 2131231146;

    public static final int emoji_1f1ea_1f1ea = 2131231147;

    public static final int emoji_1f1ea_1f1ec = 2131231148;

    public static final int emoji_1f1ea_1f1ed = 2131231149;

    public static final int emoji_1f1ea_1f1f7 = 2131231150;

    public static final int emoji_1f1ea_1f1f8 = 2131231151;

    public static final int emoji_1f1ea_1f1f9 = 2131231152;

    public static final int emoji_1f1ea_1f1fa = 2131231153;

    public static final int emoji_1f1eb_1f1ee = 2131231154;

    public static final int emoji_1f1eb_1f1ef = 2131231155;

    public static final int emoji_1f1eb_1f1f0 = 2131231156;

    public static final int emoji_1f1eb_1f1f2 = 2131231157;

    public static final int emoji_1f1eb_1f1f4 = 2131231158;

    public static final int emoji_1f1eb_1f1f7 = 2131231159;

    /**
     * The "1f1ec" group is the second largest, with 19 names from 2131231160 to 2131231178. Adding
     * 19 gives the next group start, 2131231179.
     */
    public static final int emoji_1f1ec_1f1e6 = 2131231160;

    public static final int emoji_1f1ec_1f1e7 = 2131231161;

    public static final int emoji_1f1ec_1f1e9 = 2131231162;

    public static final int emoji_1f1ec_1f1ea = 2131231163;

    public static final int emoji_1f1ec_1f1eb = 2131231164;

    public static final int emoji_1f1ec_1f1ec = 2131231165;

    public static final int emoji_1f1ec_1f1ed = 2131231166;

    public static final int emoji_1f1ec_1f1ee = 2131231167;

    public static final int emoji_1f1ec_1f1f1 = 2131231168;

    public static final int emoji_1f1ec_1f1f2 = 2131231169;

    public static final int emoji_1f1ec_1f1f3 = 2131231170;

    public static final int emoji_1f1ec_1f1f5 = 2131231171;

    public static final int emoji_1f1ec_1f1f6 = 2131231172;

    public static final int emoji_1f1ec_1f1f7 = 2131231173;

    public static final int emoji_1f1ec_1f1f8 = 2131231174;

    public static final int emoji_1f1ec_1f1f9 = 2131231175;

    public static final int emoji_1f1ec_1f1fa = 2131231176;

    public static final int emoji_1f1ec_1f1fc = 2131231177;

    public static final int emoji_1f1ec_1f1fe = 2131231178;

    public static final int emoji_1f1ed_1f1f0 = 2131231179;

    public static final int emoji_1f1ed_1f1f2 = 2131231180;

    public static final int emoji_1f1ed_1f1f3 = 2131231181;

    public static final int emoji_1f1ed_1f1f7 = 2131231182;

    public static final int emoji_1f1ed_1f1f9 = 2131231183;

    public static final int emoji_1f1ed_1f1fa = 2131231184;

    /**
     * Groups "1f1ee", "1f1f0" and "1f1f1" have 11 names each, but "1f1ef" between them has only 4
     * (2131231196–2131231199). Equal-sized groups therefore still cannot be stepped by a fixed
     * stride.
     */
    public static final int emoji_1f1ee_1f1e8 = 2131231185;

    public static final int emoji_1f1ee_1f1e9 = 2131231186;

    public static final int emoji_1f1ee_1f1ea = 2131231187;

    public static final int emoji_1f1ee_1f1f1 = 2131231188;

    public static final int emoji_1f1ee_1f1f2 = 2131231189;

    public static final int emoji_1f1ee_1f1f3 = 2131231190;

    public static final int emoji_1f1ee_1f1f4 = 2131231191;

    public static final int emoji_1f1ee_1f1f6 = 2131231192;

    public static final int emoji_1f1ee_1f1f7 = 2131231193;

    public static final int emoji_1f1ee_1f1f8 = 2131231194;

    public static final int emoji_1f1ee_1f1f9 = 2131231195;

    public static final int emoji_1f1ef_1f1ea = 2131231196;

    public static final int emoji_1f1ef_1f1f2 = 2131231197;

    public static final int emoji_1f1ef_1f1f4 = 2131231198;

    public static final int emoji_1f1ef_1f1f5 = 2131231199;

    public static final int emoji_1f1f0_1f1ea = 2131231200;

    public static final int emoji_1f1f0_1f1ec = 2131231201;

    public static final int emoji_1f1f0_1f1ed = 2131231202;

    public static final int emoji_1f1f0_1f1ee = 2131231203;

    public static final int emoji_1f1f0_1f1f2 = 2131231204;

    public static final int emoji_1f1f0_1f1f3 = 2131231205;

    public static final int emoji_1f1f0_1f1f5 = 2131231206;

    public static final int emoji_1f1f0_1f1f7 = 2131231207;

    public static final int emoji_1f1f0_1f1fc = 2131231208;

    public static final int emoji_1f1f0_1f1fe = 2131231209;

    public static final int emoji_1f1f0_1f1ff = 2131231210;

    public static final int emoji_1f1f1_1f1e6 = 2131231211;

    public static final int emoji_1f1f1_1f1e7 = 2131231212;

    public static final int emoji_1f1f1_1f1e8 = 2131231213;

    public static final int emoji_1f1f1_1f1ee = 2131231214;

    public static final int emoji_1f1f1_1f1f0 = 2131231215;

    public static final int emoji_1f1f1_1f1f7 = 2131231216;

    public static final int emoji_1f1f1_1f1f8 = 2131231217;

    public static final int emoji_1f1f1_1f1f9 = 2131231218;

    public static final int emoji_1f1f1_1f1fa = 2131231219;

    public static final int emoji_1f1f1_1f1fb = 2131231220;

    public static final int emoji_1f1f1_1f1fe = 2131231221;

    /**
     * The "1f1f2" group is the largest, with 23 names from 2131231222 to 2131231244. The "1f1f3"
     * group that follows has 12.
     */
    public static final int emoji_1f1f2_1f1e6 = 2131231222;

    public static final int emoji_1f1f2_1f1e8 = 2131231223;

    public static final int emoji_1f1f2_1f1e9 = 2131231224;

    public static final int emoji_1f1f2_1f1ea = 2131231225;

    public static final int emoji_1f1f2_1f1eb = 2131231226;

    public static final int emoji_1f1f2_1f1ec = 2131231227;

    public static final int emoji_1f1f2_1f1ed = 2131231228;

    public static final int emoji_1f1f2_1f1f0 = 2131231229;

    public static final int emoji_1f1f2_1f1f1 = 2131231230;

    public static final int emoji_1f1f2_1f1f2 = 2131231231;

    public static final int emoji_1f1f2_1f1f3 = 2131231232;

    public static final int emoji_1f1f2_1f1f4 = 2131231233;

    public static final int emoji_1f1f2_1f1f5 = 2131231234;

    public static final int emoji_1f1f2_1f1f6 = 2131231235;

    public static final int emoji_1f1f2_1f1f7 = 2131231236;

    public static final int emoji_1f1f2_1f1f8 = 2131231237;

    public static final int emoji_1f1f2_1f1f9 = 2131231238;

    public static final int emoji_1f1f2_1f1fa = 2131231239;

    public static final int emoji_1f1f2_1f1fb = 2131231240;

    public static final int emoji_1f1f2_1f1fc = 2131231241;

    public static final int emoji_1f1f2_1f1fd = 2131231242;

    public static final int emoji_1f1f2_1f1fe = 2131231243;

    public static final int emoji_1f1f2_1f1ff = 2131231244;

    public static final int emoji_1f1f3_1f1e6 = 2131231245;

    public static final int emoji_1f1f3_1f1e8 = 2131231246;

    public static final int emoji_1f1f3_1f1ea = 2131231247;

    public static final int emoji_1f1f3_1f1eb = 2131231248;

    public static final int emoji_1f1f3_1f1ec = 2131231249;

    public static final int emoji_1f1f3_1f1ee = 2131231250;

    public static final int emoji_1f1f3_1f1f1 = 2131231251;

    public static final int emoji_1f1f3_1f1f4 = 2131231252;

    public static final int emoji_1f1f3_1f1f5 = 2131231253;

    public static final int emoji_1f1f3_1f1f7 = 2131231254;

    public static final int emoji_1f1f3_1f1fa = 2131231255;

    public static final int emoji_1f1f3_1f1ff = 2131231256;

    /**
     * The "1f1f4" group has this single name, 2131231257. The "1f1f5" group after it starts at
     * 2131231258.
     */
    public static final int emoji_1f1f4_1f1f2 = 2131231257;

    public static final int emoji_1f1f5_1f1e6 = 2131231258;

    public static final int emoji_1f1f5_1f1ea = 2131231259;

    public static final int emoji_1f1f5_1f1eb = 2131231260;

    public static final int emoji_1f1f5_1f1ec = 2131231261;

    public static final int emoji_1f1f5_1f1ed = 2131231262;

    public static final int emoji_1f1f5_1f1f0 = 2131231263;

    public static final int emoji_1f1f5_1f1f1 = 2131231264;

    public static final int emoji_1f1f5_1f1f2 = 2131231265;

    public static final int emoji_1f1f5_1f1f3 = 2131231266;

    public static final int emoji_1f1f5_1f1f7 = 2131231267;

    public static final int emoji_1f1f5_1f1f8 = 2131231268;

    public static final int emoji_1f1f5_1f1f9 = 2131231269;

    public static final int emoji_1f1f5_1f1fc = 2131231270;

    public static final int emoji_1f1f5_1f1fe = 2131231271;

    /**
     * The "1f1f6" group also has one name, 2131231272. It is squeezed between the 14-name "1f1f5"
     * group and the 5-name "1f1f7" group.
     */
    public static final int emoji_1f1f6_1f1e6 = 2131231272;

    public static final int emoji_1f1f7_1f1ea = 2131231273;

    public static final int emoji_1f1f7_1f1f4 = 2131231274;

    public static final int emoji_1f1f7_1f1f8 = 2131231275;

    public static final int emoji_1f1f7_1f1fa = 2131231276;

    public static final int emoji_1f1f7_1f1fc = 2131231277;

    /**
     * The "1f1f8" group has 21 names, 2131231278 through 2131231298, and the "1f1f9" group has 17
     * more, through 2131231315.
     */
    public static final int emoji_1f1f8_1f1e6 = 2131231278;

    public static final int emoji_1f1f8_1f1e7 = 2131231279;

    public static final int emoji_1f1f8_1f1e8 = 2131231280;

    public static final int emoji_1f1f8_1f1e9 = 2131231281;

    public static final int emoji_1f1f8_1f1ea = 2131231282;

    public static final int emoji_1f1f8_1f1ec = 2131231283;

    public static final int emoji_1f1f8_1f1ed = 2131231284;

    public static final int emoji_1f1f8_1f1ee = 2131231285;

    public static final int emoji_1f1f8_1f1ef = 2131231286;

    public static final int emoji_1f1f8_1f1f0 = 2131231287;

    public static final int emoji_1f1f8_1f1f1 = 2131231288;

    public static final int emoji_1f1f8_1f1f2 = 2131231289;

    public static final int emoji_1f1f8_1f1f3 = 2131231290;

    public static final int emoji_1f1f8_1f1f4 = 2131231291;

    public static final int emoji_1f1f8_1f1f7 = 2131231292;

    public static final int emoji_1f1f8_1f1f8 = 2131231293;

    public static final int emoji_1f1f8_1f1f9 = 2131231294;

    public static final int emoji_1f1f8_1f1fb = 2131231295;

    public static final int emoji_1f1f8_1f1fd = 2131231296;

    public static final int emoji_1f1f8_1f1fe = 2131231297;

    public static final int emoji_1f1f8_1f1ff = 2131231298;

    public static final int emoji_1f1f9_1f1e6 = 2131231299;

    public static final int emoji_1f1f9_1f1e8 = 2131231300;

    public static final int emoji_1f1f9_1f1e9 = 2131231301;

    public static final int emoji_1f1f9_1f1eb = 2131231302;

    public static final int emoji_1f1f9_1f1ec = 2131231303;

    public static final int emoji_1f1f9_1f1ed = 2131231304;

    public static final int emoji_1f1f9_1f1ef = 2131231305;

    public static final int emoji_1f1f9_1f1f0 = 2131231306;

    public static final int emoji_1f1f9_1f1f1 = 2131231307;

    public static final int emoji_1f1f9_1f1f2 = 2131231308;

    public static final int emoji_1f1f9_1f1f3 = 2131231309;

    public static final int emoji_1f1f9_1f1f4 = 2131231310;

    public static final int emoji_1f1f9_1f1f7 = 2131231311;

    public static final int emoji_1f1f9_1f1f9 = 2131231312;

    public static final int emoji_1f1f9_1f1fb = 2131231313;

    public static final int emoji_1f1f9_1f1fc = 2131231314;

    public static final int emoji_1f1f9_1f1ff = 2131231315;

    public static final int emoji_1f1fa_1f1e6 = 2131231316;

    public static final int emoji_1f1fa_1f1ec = 2131231317;

    public static final int emoji_1f1fa_1f1f2 = 2131231318;

    public static final int emoji_1f1fa_1f1f8 = 2131231319;

    public static final int emoji_1f1fa_1f1fe = 2131231320;

    public static final int emoji_1f1fa_1f1ff = 2131231321;

    public static final int emoji_1f1fb_1f1e6 = 2131231322;

    public static final int emoji_1f1fb_1f1e8 = 2131231323;

    public static final int emoji_1f1fb_1f1ea = 2131231324;

    public static final int emoji_1f1fb_1f1ec = 2131231325;

    public static final int emoji_1f1fb_1f1ee = 2131231326;

    public static final int emoji_1f1fb_1f1f3 = 2131231327;

    public static final int emoji_1f1fb_1f1fa = 2131231328;

    public static final int emoji_1f1fc_1f1eb = 2131231329;

    public static final int emoji_1f1fc_1f1f8 = 2131231330;

    public static final int emoji_1f1fd_1f1f0 = 2131231331;

    public static final int emoji_1f1fe_1f1ea = 2131231332;

    public static final int emoji_1f1fe_1f1f9 = 2131231333;

    public static final int emoji_1f1ff_1f1e6 = 2131231334;

    public static final int emoji_1f1ff_1f1f2 = 2131231335;

    /**
     * This is the last paired name. Its value, 2131231336, equals 2131231080 + 256, which closes
     * the 257-entry block.
     */
    public static final int emoji_1f1ff_1f1fc = 2131231336;

    /**
     * Single-group names resume here at 2131231337. "1f201" sorts after every "1f1…" name because
     * its third character, '2', exceeds '1'.
     */
    public static final int emoji_1f201 = 2131231337;

    public static final int emoji_1f202 = 2131231338;

    public static final int emoji_1f21a = 2131231339;

    public static final int emoji_1f22f = 2131231340;

    public static final int emoji_1f232 = 2131231341;

    public static final int emoji_1f233 = 2131231342;

    public static final int emoji_1f234 = 2131231343;

    public static final int emoji_1f235 = 2131231344;

    public static final int emoji_1f236 = 2131231345;

    public static final int emoji_1f237 = 2131231346;

    public static final int emoji_1f238 = 2131231347;

    public static final int emoji_1f239 = 2131231348;

    public static final int emoji_1f23a = 2131231349;

    public static final int emoji_1f250 = 2131231350;

    public static final int emoji_1f251 = 2131231351;

    /**
     * emoji_1f300 is at position 304 of the emoji run: 2131231048 + 304 = 2131231352.
     */
    public static final int emoji_1f300 = 2131231352;

    public static final int emoji_1f301 = 2131231353;

    public static final int emoji_1f302 = 2131231354;

    public static final int emoji_1f303 = 2131231355;

    public static final int emoji_1f304 = 2131231356;

    public static final int emoji_1f305 = 2131231357;

    public static final int emoji_1f306 = 2131231358;

    public static final int emoji_1f307 = 2131231359;

    public static final int emoji_1f308 = 2131231360;

    public static final int emoji_1f309 = 2131231361;

    public static final int emoji_1f30a = 2131231362;

    public static final int emoji_1f30b = 2131231363;

    public static final int emoji_1f30c = 2131231364;

    public static final int emoji_1f30d = 2131231365;

    /**
     * "1f30e" (2131231366), "1f30f" (2131231367) and "1f310" (2131231368) stay in sequence. After
     * "1f30", the trailing letter sorts before anything starting "1f31", because '0' < '1' decides
     * first.
     */
    public static final int emoji_1f30e = 2131231366;

    public static final int emoji_1f30f = 2131231367;

    public static final int emoji_1f310 = 2131231368;

    public static final int emoji_1f311 = 2131231369;

    public static final int emoji_1f312 = 2131231370;

    public static final int emoji_1f313 = 2131231371;

    public static final int emoji_1f314 = 2131231372;

    public static final int emoji_1f315 = 2131231373;

    public static final int emoji_1f316 = 2131231374;

    public static final int emoji_1f317 = 2131231375;

    public static final int emoji_1f318 = 2131231376;

    public static final int emoji_1f319 = 2131231377;

    public static final int emoji_1f31a = 2131231378;

    public static final int emoji_1f31b = 2131231379;

    public static final int emoji_1f31c = 2131231380;

    public static final int emoji_1f31d = 2131231381;

    public static final int emoji_1f31e = 2131231382;

    public static final int emoji_1f31f = 2131231383;

    public static final int emoji_1f320 = 2131231384;

    /**
     * The names skip from "1f321" to "1f324", yet emoji_1f321 (2131231385) and emoji_1f324
     * (2131231386) are one apart.
     */
    public static final int emoji_1f321 = 2131231385;

    public static final int emoji_1f324 = 2131231386;

    public static final int emoji_1f325 = 2131231387;

    public static final int emoji_1f326 = 2131231388;

    public static final int emoji_1f327 = 2131231389;

    public static final int emoji_1f328 = 2131231390;

    public static final int emoji_1f329 = 2131231391;

    public static final int emoji_1f32a = 2131231392;

    public static final int emoji_1f32b = 2131231393;

    public static final int emoji_1f32c = 2131231394;

    public static final int emoji_1f32d = 2131231395;

    public static final int emoji_1f32e = 2131231396;

    public static final int emoji_1f32f = 2131231397;

    public static final int emoji_1f330 = 2131231398;

    public static final int emoji_1f331 = 2131231399;

    public static final int emoji_1f332 = 2131231400;

    public static final int emoji_1f333 = 2131231401;

    public static final int emoji_1f334 = 2131231402;

    public static final int emoji_1f335 = 2131231403;

    public static final int emoji_1f336 = 2131231404;

    public static final int emoji_1f337 = 2131231405;

    public static final int emoji_1f338 = 2131231406;

    public static final int emoji_1f339 = 2131231407;

    public static final int emoji_1f33a = 2131231408;

    public static final int emoji_1f33b = 2131231409;

    public static final int emoji_1f33c = 2131231410;

    public static final int emoji_1f33d = 2131231411;

    public static final int emoji_1f33e = 2131231412;

    public static final int emoji_1f33f = 2131231413;

    public static final int emoji_1f340 = 2131231414;

    public static final int emoji_1f341 = 2131231415;

    public static final int emoji_1f342 = 2131231416;

    public static final int emoji_1f343 = 2131231417;

    public static final int emoji_1f344 = 2131231418;

    public static final int emoji_1f345 = 2131231419;

    public static final int emoji_1f346 = 2131231420;

    public static final int emoji_1f347 = 2131231421;

    public static final int emoji_1f348 = 2131231422;

    public static final int emoji_1f349 = 2131231423;

    public static final int emoji_1f34a = 2131231424;

    public static final int emoji_1f34b = 2131231425;

    public static final int emoji_1f34c = 2131231426;

    public static final int emoji_1f34d = 2131231427;

    public static final int emoji_1f34e = 2131231428;

    public static final int emoji_1f34f = 2131231429;

    public static final int emoji_1f350 = 2131231430;

    public static final int emoji_1f351 = 2131231431;

    public static final int emoji_1f352 = 2131231432;

    public static final int emoji_1f353 = 2131231433;

    public static final int emoji_1f354 = 2131231434;

    public static final int emoji_1f355 = 2131231435;

    public static final int emoji_1f356 = 2131231436;

    public static final int emoji_1f357 = 2131231437;

    public static final int emoji_1f358 = 2131231438;

    public static final int emoji_1f359 = 2131231439;

    public static final int emoji_1f35a = 2131231440;

    public static final int emoji_1f35b = 2131231441;

    public static final int emoji_1f35c = 2131231442;

    public static final int emoji_1f35d = 2131231443;

    public static final int emoji_1f35e = 2131231444;

    public static final int emoji_1f35f = 2131231445;

    public static final int emoji_1f360 = 2131231446;

    public static final int emoji_1f361 = 2131231447;

    public static final int emoji_1f362 = 2131231448;

    public static final int emoji_1f363 = 2131231449;

    public static final int emoji_1f364 = 2131231450;

    public static final int emoji_1f365 = 2131231451;

    public static final int emoji_1f366 = 2131231452;

    public static final int emoji_1f367 = 2131231453;

    public static final int emoji_1f368 = 2131231454;

    public static final int emoji_1f369 = 2131231455;

    public static final int emoji_1f36a = 2131231456;

    public static final int emoji_1f36b = 2131231457;

    public static final int emoji_1f36c = 2131231458;

    public static final int emoji_1f36d = 2131231459;

    public static final int emoji_1f36e = 2131231460;

    public static final int emoji_1f36f = 2131231461;

    public static final int emoji_1f370 = 2131231462;

    public static final int emoji_1f371 = 2131231463;

    public static final int emoji_1f372 = 2131231464;

    public static final int emoji_1f373 = 2131231465;

    public static final int emoji_1f374 = 2131231466;

    public static final int emoji_1f375 = 2131231467;

    public static final int emoji_1f376 = 2131231468;

    public static final int emoji_1f377 = 2131231469;

    public static final int emoji_1f378 = 2131231470;

    public static final int emoji_1f379 = 2131231471;

    public static final int emoji_1f37a = 2131231472;

    public static final int emoji_1f37b = 2131231473;

    public static final int emoji_1f37c = 2131231474;

    public static final int emoji_1f37d = 2131231475;

    public static final int emoji_1f37e = 2131231476;

    public static final int emoji_1f37f = 2131231477;

    public static final int emoji_1f380 = 2131231478;

    public static final int emoji_1f381 = 2131231479;

    public static final int emoji_1f382 = 2131231480;

    public static final int emoji_1f383 = 2131231481;

    public static final int emoji_1f384 = 2131231482;

    /**
     * emoji_1f385 holds 2131231483, and the five names that extend it hold 2131231484 through
     * 2131231488. The field with the k-th of those suffixes therefore equals the base plus k.
     * Because of them, the next base name, emoji_1f386, holds 2131231489, which is 6 above this
     * one rather than 1.
     */
    public static final int emoji_1f385 = 2131231483;

    /**
     * This field is 2131231483 + 1. Its name sorts right after the base because the base is its
     * prefix, and before emoji_1f386 because '5' < '6'.
     */
    public static final int emoji_1f385_1f3fb = 2131231484;

    public static final int emoji_1f385_1f3fc = 2131231485;

    public static final int emoji_1f385_1f3fd = 2131231486;

    public static final int emoji_1f385_1f3fe = 2131231487;

    public static final int emoji_1f385_1f3ff = 2131231488;

    public static final int emoji_1f386 = 2131231489;

    public static final int emoji_1f387 = 2131231490;

    public static final int emoji_1f388 = 2131231491;

    public static final int emoji_1f389 = 2131231492;

    public static final int emoji_1f38a = 2131231493;

    public static final int emoji_1f38b = 2131231494;

    public static final int emoji_1f38c = 2131231495;

    public static final int emoji_1f38d = 2131231496;

    public static final int emoji_1f38e = 2131231497;

    public static final int emoji_1f38f = 2131231498;

    public static final int emoji_1f390 = 2131231499;

    public static final int emoji_1f391 = 2131231500;

    public static final int emoji_1f392 = 2131231501;

    public static final int emoji_1f393 = 2131231502;

    /**
     * The names skip from "1f393" to "1f396", but the values run on: 2131231502 then 2131231503.
     */
    public static final int emoji_1f396 = 2131231503;

    public static final int emoji_1f397 = 2131231504;

    public static final int emoji_1f399 = 2131231505;

    public static final int emoji_1f39a = 2131231506;

    public static final int emoji_1f39b = 2131231507;

    public static final int emoji_1f39e = 2131231508;

    public static final int emoji_1f39f = 2131231509;

    public static final int emoji_1f3a0 = 2131231510;

    public static final int emoji_1f3a1 = 2131231511;

    public static final int emoji_1f3a2 = 2131231512;

    public static final int emoji_1f3a3 = 2131231513;

    public static final int emoji_1f3a4 = 2131231514;

    public static final int emoji_1f3a5 = 2131231515;

    public static final int emoji_1f3a6 = 2131231516;

    public static final int emoji_1f3a7 = 2131231517;

    public static final int emoji_1f3a8 = 2131231518;

    public static final int emoji_1f3a9 = 2131231519;

    public static final int emoji_1f3aa = 2131231520;

    public static final int emoji_1f3ab = 2131231521;

    public static final int emoji_1f3ac = 2131231522;

    public static final int emoji_1f3ad = 2131231523;

    public static final int emoji_1f3ae = 2131231524;

    public static final int emoji_1f3af = 2131231525;

    public static final int emoji_1f3b0 = 2131231526;

    public static final int emoji_1f3b1 = 2131231527;

    public static final int emoji_1f3b2 = 2131231528;

    public static final int emoji_1f3b3 = 2131231529;

    public static final int emoji_1f3b4 = 2131231530;

    public static final int emoji_1f3b5 = 2131231531;

    public static final int emoji_1f3b6 = 2131231532;

    public static final int emoji_1f3b7 = 2131231533;

    public static final int emoji_1f3b8 = 2131231534;

    public static final int emoji_1f3b9 = 2131231535;

    public static final int emoji_1f3ba = 2131231536;

    public static final int emoji_1f3bb = 2131231537;

    public static final int emoji_1f3bc = 2131231538;

    public static final int emoji_1f3bd = 2131231539;

    public static final int emoji_1f3be = 2131231540;

    public static final int emoji_1f3bf = 2131231541;

    public static final int emoji_1f3c0 = 2131231542;

    public static final int emoji_1f3c1 = 2131231543;

    public static final int emoji_1f3c2 = 2131231544;

    /**
     * emoji_1f3c3 (2131231545) is followed by its five extended names at 2131231546–2131231550, so
     * emoji_1f3c4 lands at 2131231551. The next base, 1f3c5, sits another 6 higher at 2131231557,
     * for the same reason.
     */
    public static final int emoji_1f3c3 = 2131231545;

    public static final int emoji_1f3c3_1f3fb = 2131231546;

    public static final int emoji_1f3c3_1f3fc = 2131231547;

    public static final int emoji_1f3c3_1f3fd = 2131231548;

    public static final int emoji_1f3c3_1f3fe = 2131231549;

    public static final int emoji_1f3c3_1f3ff = 2131231550;

    public static final int emoji_1f3c4 = 2131231551;

    public static final int emoji_1f3c4_1f3fb = 2131231552;

    public static final int emoji_1f3c4_1f3fc = 2131231553;

    public static final int emoji_1f3c4_1f3fd = 2131231554;

    public static final int emoji_1f3c4_1f3fe = 2131231555;

    public static final int emoji_1f3c4_1f3ff = 2131231556;

    /**
     * emoji_1f3c5 and emoji_1f3c6 have no extended names between them, so they sit only one apart:
     * 2131231557 and 2131231558.
     */
    public static final int emoji_1f3c5 = 2131231557;

    public static final int emoji_1f3c6 = 2131231558;

    /**
     * emoji_1f3c7 again carries five extended names (2131231560–2131231564). The base-to-next-base
     * gap is therefore 6, as for 1f3c3 and 1f3c4.
     */
    public static final int emoji_1f3c7 = 2131231559;

    public static final int emoji_1f3c7_1f3fb = 2131231560;

    public static final int emoji_1f3c7_1f3fc = 2131231561;

    public static final int emoji_1f3c7_1f3fd = 2131231562;

    public static final int emoji_1f3c7_1f3fe = 2131231563;

    public static final int emoji_1f3c7_1f3ff = 2131231564;

    public static final int emoji_1f3c8 = 2131231565;

    public static final int emoji_1f3c9 = 2131231566;

    public static final int emoji_1f3ca = 2131231567;

    public static final int emoji_1f3ca_1f3fb = 2131231568;

    public static final int emoji_1f3ca_1f3fc = 2131231569;

    public static final int emoji_1f3ca_1f3fd = 2131231570;

    public static final int emoji_1f3ca_1f3fe = 2131231571;

    public static final int emoji_1f3ca_1f3ff = 2131231572;

    /**
     * emoji_1f3cb holds 2131231573, with extensions through 2131231578. emoji_1f3cc, which has
     * none, follows at 2131231579.
     */
    public static final int emoji_1f3cb = 2131231573;

    public static final int emoji_1f3cb_1f3fb = 2131231574;

    public static final int emoji_1f3cb_1f3fc = 2131231575;

    public static final int emoji_1f3cb_1f3fd = 2131231576;

    public static final int emoji_1f3cb_1f3fe = 2131231577;

    public static final int emoji_1f3cb_1f3ff = 2131231578;

    public static final int emoji_1f3cc = 2131231579;

    public static final int emoji_1f3cd = 2131231580;

    public static final int emoji_1f3ce = 2131231581;

    public static final int emoji_1f3cf = 2131231582;

    public static final int emoji_1f3d0 = 2131231583;

    public static final int emoji_1f3d1 = 2131231584;

    public static final int emoji_1f3d2 = 2131231585;

    public static final int emoji_1f3d3 = 2131231586;

    public static final int emoji_1f3d4 = 2131231587;

    public static final int emoji_1f3d5 = 2131231588;

    public static final int emoji_1f3d6 = 2131231589;

    public static final int emoji_1f3d7 = 2131231590;

    public static final int emoji_1f3d8 = 2131231591;

    public static final int emoji_1f3d9 = 2131231592;

    public static final int emoji_1f3da = 2131231593;

    public static final int emoji_1f3db = 2131231594;

    public static final int emoji_1f3dc = 2131231595;

    public static final int emoji_1f3dd = 2131231596;

    public static final int emoji_1f3de = 2131231597;

    public static final int emoji_1f3df = 2131231598;

    public static final int emoji_1f3e0 = 2131231599;

    public static final int emoji_1f3e1 = 2131231600;

    public static final int emoji_1f3e2 = 2131231601;

    public static final int emoji_1f3e3 = 2131231602;

    public static final int emoji_1f3e4 = 2131231603;

    public static final int emoji_1f3e5 = 2131231604;

    public static final int emoji_1f3e6 = 2131231605;

    public static final int emoji_1f3e7 = 2131231606;

    public static final int emoji_1f3e8 = 2131231607;

    public static final int emoji_1f3e9 = 2131231608;

    public static final int emoji_1f3ea = 2131231609;

    public static final int emoji_1f3eb = 2131231610;

    public static final int emoji_1f3ec = 2131231611;

    public static final int emoji_1f3ed = 2131231612;

    public static final int emoji_1f3ee = 2131231613;

    public static final int emoji_1f3ef = 2131231614;

    public static final int emoji_1f3f0 = 2131231615;

    /**
     * "1f3f0" (2131231615) is followed directly by "1f3f3" (2131231616); the names skip but the
     * values do not.
     */
    public static final int emoji_1f3f3 = 2131231616;

    public static final int emoji_1f3f4 = 2131231617;

    public static final int emoji_1f3f5 = 2131231618;

    public static final int emoji_1f3f7 = 2131231619;

    public static final int emoji_1f3f8 = 2131231620;

    public static final int emoji_1f3f9 = 2131231621;

    public static final int emoji_1f3fa = 2131231622;

    /**
     * These five single-group names hold 2131231623 to 2131231627. The same character groups
     * appear as suffixes on many other names, but those longer names have their own values;
     * emoji_1f385_1f3fb, for instance, is 2131231484, not this field.
     */
    public static final int emoji_1f3fb = 2131231623;

    public static final int emoji_1f3fc = 2131231624;

    public static final int emoji_1f3fd = 2131231625;

    public static final int emoji_1f3fe = 2131231626;

    public static final int emoji_1f3ff = 2131231627;

    /**
     * emoji_1f400 (2131231628) follows emoji_1f3ff (2131231627) because '4' sorts above '3' at the
     * fourth character.
     */
    public static final int emoji_1f400 = 2131231628;

    public static final int emoji_1f401 = 2131231629;

    public static final int emoji_1f402 = 2131231630;

    public static final int emoji_1f403 = 2131231631;

    public static final int emoji_1f404 = 2131231632;

    public static final int emoji_1f405 = 2131231633;

    public static final int emoji_1f406 = 2131231634;

    public static final int emoji_1f407 = 2131231635;

    public static final int emoji_1f408 = 2131231636;

    public static final int emoji_1f409 = 2131231637;

    public static final int emoji_1f40a = 2131231638;

    public static final int emoji_1f40b = 2131231639;

    public static final int emoji_1f40c = 2131231640;

    public static final int emoji_1f40d = 2131231641;

    public static final int emoji_1f40e = 2131231642;

    public static final int emoji_1f40f = 2131231643;

    public static final int emoji_1f410 = 2131231644;

    public static final int emoji_1f411 = 2131231645;

    public static final int emoji_1f412 = 2131231646;

    public static final int emoji_1f413 = 2131231647;

    public static final int emoji_1f414 = 2131231648;

    public static final int emoji_1f415 = 2131231649;

    public static final int emoji_1f416 = 2131231650;

    public static final int emoji_1f417 = 2131231651;

    public static final int emoji_1f418 = 2131231652;

    public static final int emoji_1f419 = 2131231653;

    public static final int emoji_1f41a = 2131231654;

    public static final int emoji_1f41b = 2131231655;

    public static final int emoji_1f41c = 2131231656;

    public static final int emoji_1f41d = 2131231657;

    public static final int emoji_1f41e = 2131231658;

    public static final int emoji_1f41f = 2131231659;

    public static final int emoji_1f420 = 2131231660;

    public static final int emoji_1f421 = 2131231661;

    public static final int emoji_1f422 = 2131231662;

    public static final int emoji_1f423 = 2131231663;

    public static final int emoji_1f424 = 2131231664;

    public static final int emoji_1f425 = 2131231665;

    public static final int emoji_1f426 = 2131231666;

    public static final int emoji_1f427 = 2131231667;

    public static final int emoji_1f428 = 2131231668;

    public static final int emoji_1f429 = 2131231669;

    public static final int emoji_1f42a = 2131231670;

    public static final int emoji_1f42b = 2131231671;

    public static final int emoji_1f42c = 2131231672;

    public static final int emoji_1f42d = 2131231673;

    public static final int emoji_1f42e = 2131231674;

    public static final int emoji_1f42f = 2131231675;

    public static final int emoji_1f430 = 2131231676;

    public static final int emoji_1f431 = 2131231677;

    public static final int emoji_1f432 = 2131231678;

    public static final int emoji_1f433 = 2131231679;

    public static final int emoji_1f434 = 2131231680;

    public static final int emoji_1f435 = 2131231681;

    public static final int emoji_1f436 = 2131231682;

    public static final int emoji_1f437 = 2131231683;

    public static final int emoji_1f438 = 2131231684;

    public static final int emoji_1f439 = 2131231685;

    public static final int emoji_1f43a = 2131231686;

    public static final int emoji_1f43b = 2131231687;

    public static final int emoji_1f43c = 2131231688;

    public static final int emoji_1f43d = 2131231689;

    public static final int emoji_1f43e = 2131231690;

    public static final int emoji_1f43f = 2131231691;

    public static final int emoji_1f440 = 2131231692;

    public static final int emoji_1f441 = 2131231693;

    /**
     * emoji_1f442 holds 2131231694, with five extensions at 2131231695–2131231699. The following
     * base, 1f443, is at 2131231700, 6 higher.
     */
    public static final int emoji_1f442 = 2131231694;

    public static final int emoji_1f442_1f3fb = 2131231695;

    public static final int emoji_1f442_1f3fc = 2131231696;

    public static final int emoji_1f442_1f3fd = 2131231697;

    public static final int emoji_1f442_1f3fe = 2131231698;

    public static final int emoji_1f442_1f3ff = 2131231699;

    public static final int emoji_1f443 = 2131231700;

    public static final int emoji_1f443_1f3fb = 2131231701;

    public static final int emoji_1f443_1f3fc = 2131231702;

    public static final int emoji_1f443_1f3fd = 2131231703;

    public static final int emoji_1f443_1f3fe = 2131231704;

    public static final int emoji_1f443_1f3ff = 2131231705;

    /**
     * emoji_1f444 (2131231706) and emoji_1f445 (2131231707) differ by 1 because neither has
     * extended names. Compare 1f44a and 1f44b below, which differ by 6.
     */
    public static final int emoji_1f444 = 2131231706;

    public static final int emoji_1f445 = 2131231707;

    public static final int emoji_1f446 = 2131231708;

    public static final int emoji_1f446_1f3fb = 2131231709;

    public static final int emoji_1f446_1f3fc = 2131231710;

    public static final int emoji_1f446_1f3fd = 2131231711;

    public static final int emoji_1f446_1f3fe = 2131231712;

    public static final int emoji_1f446_1f3ff = 2131231713;

    public static final int emoji_1f447 = 2131231714;

    public static final int emoji_1f447_1f3fb = 2131231715;

    public static final int emoji_1f447_1f3fc = 2131231716;

    public static final int emoji_1f447_1f3fd = 2131231717;

    public static final int emoji_1f447_1f3fe = 2131231718;

    public static final int emoji_1f447_1f3ff = 2131231719;

    public static final int emoji_1f448 = 2131231720;

    public static final int emoji_1f448_1f3fb = 2131231721;

    public static final int emoji_1f448_1f3fc = 2131231722;

    public static final int emoji_1f448_1f3fd = 2131231723;

    public static final int emoji_1f448_1f3fe = 2131231724;

    public static final int emoji_1f448_1f3ff = 2131231725;

    public static final int emoji_1f449 = 2131231726;

    public static final int emoji_1f449_1f3fb = 2131231727;

    public static final int emoji_1f449_1f3fc = 2131231728;

    public static final int emoji_1f449_1f3fd = 2131231729;

    public static final int emoji_1f449_1f3fe = 2131231730;

    public static final int emoji_1f449_1f3ff = 2131231731;

    /**
     * emoji_1f44a is 2131231732 and emoji_1f44b is 2131231738. The gap of 6 is the base plus its
     * five extensions, so a caller cannot find a base's neighbour by adding 1.
     */
    public static final int emoji_1f44a = 2131231732;

    public static final int emoji_1f44a_1f3fb = 2131231733;

    public static final int emoji_1f44a_1f3fc = 2131231734;

    public static final int emoji_1f44a_1f3fd = 2131231735;

    public static final int emoji_1f44a_1f3fe = 2131231736;

    public static final int emoji_1f44a_1f3ff = 2131231737;

    public static final int emoji_1f44b = 2131231738;

    public static final int emoji_1f44b_1f3fb = 2131231739;

    public static final int emoji_1f44b_1f3fc = 2131231740;

    public static final int emoji_1f44b_1f3fd = 2131231741;

    public static final int emoji_1f44b_1f3fe = 2131231742;

    public static final int emoji_1f44b_1f3ff = 2131231743;

    public static final int emoji_1f44c = 2131231744;

    public static final int emoji_1f44c_1f3fb = 2131231745;

    public static final int emoji_1f44c_1f3fc = 2131231746;

    public static final int emoji_1f44c_1f3fd = 2131231747;

    public static final int emoji_1f44c_1f3fe = 2131231748;

    public static final int emoji_1f44c_1f3ff = 2131231749;

    public static final int emoji_1f44d = 2131231750;

    public static final int emoji_1f44d_1f3fb = 2131231751;

    public static final int emoji_1f44d_1f3fc = 2131231752;

    public static final int emoji_1f44d_1f3fd = 2131231753;

    public static final int emoji_1f44d_1f3fe = 2131231754;

    public static final int emoji_1f44d_1f3ff = 2131231755;

    public static final int emoji_1f44e = 2131231756;

    public static final int emoji_1f44e_1f3fb = 2131231757;

    public static final int emoji_1f44e_1f3fc = 2131231758;

    public static final int emoji_1f44e_1f3fd = 2131231759;

    public static final int emoji_1f44e_1f3fe = 2131231760;

    public static final int emoji_1f44e_1f3ff = 2131231761;

    public static final int emoji_1f44f = 2131231762;

    public static final int emoji_1f44f_1f3fb = 2131231763;

    public static final int emoji_1f44f_1f3fc = 2131231764;

    public static final int emoji_1f44f_1f3fd = 2131231765;

    public static final int emoji_1f44f_1f3fe = 2131231766;

    public static final int emoji_1f44f_1f3ff = 2131231767;

    /**
     * emoji_1f450 is the last base in this stretch with five extensions, ending at 2131231773.
     * Plain single names then resume at emoji_1f451, 2131231774.
     */
    public static final int emoji_1f450 = 2131231768;

    public static final int emoji_1f450_1f3fb = 2131231769;

    public static final int emoji_1f450_1f3fc = 2131231770;

    public static final int emoji_1f450_1f3fd = 2131231771;

    public static final int emoji_1f450_1f3fe = 2131231772;

    public static final int emoji_1f450_1f3ff = 2131231773;

    public static final int emoji_1f451 = 2131231774;

    public static final int emoji_1f452 = 2131231775;

    public static final int emoji_1f453 = 2131231776;

    public static final int emoji_1f454 = 2131231777;

    public static final int emoji_1f455 = 2131231778;

    public static final int emoji_1f456 = 2131231779;

    public static final int emoji_1f457 = 2131231780;

    public static final int emoji_1f458 = 2131231781;

    public static final int emoji_1f459 = 2131231782;

    public static final int emoji_1f45a = 2131231783;

    public static final int emoji_1f45b = 2131231784;

    public static final int emoji_1f45c = 2131231785;

    public static final int emoji_1f45d = 2131231786;

    public static final int emoji_1f45e = 2131231787;

    public static final int emoji_1f45f = 2131231788;

    public static final int emoji_1f460 = 2131231789;

    public static final int emoji_1f461 = 2131231790;

    public static final int emoji_1f462 = 2131231791;

    public static final int emoji_1f463 = 2131231792;

    public static final int emoji_1f464 = 2131231793;

    public static final int emoji_1f465 = 2131231794;

    public static final int emoji_1f466 = 2131231795;

    public static final int emoji_1f466_1f3fb = 2131231796;

    public static final int emoji_1f466_1f3fc = 2131231797;

    public static final int emoji_1f466_1f3fd = 2131231798;

    public static final int emoji_1f466_1f3fe = 2131231799;

    public static final int emoji_1f466_1f3ff = 2131231800;

    public static final int emoji_1f467 = 2131231801;

    public static final int emoji_1f467_1f3fb = 2131231802;

    public static final int emoji_1f467_1f3fc = 2131231803;

    public static final int emoji_1f467_1f3fd = 2131231804;

    public static final int emoji_1f467_1f3fe = 2131231805;

    public static final int emoji_1f467_1f3ff = 2131231806;

    /**
     * emoji_1f468 (2131231807) has three kinds of follower: five single-suffix names
     * (2131231808–2131231812), ten longer names built on "200d" (2131231813–2131231822), and two
     * "2764" names (2131231823, 2131231824). They sort in that order because "1f3…" < "200d" and
     * "200d_1f4…" < "200d_2764".
     */
    public static final int emoji_1f468 = 2131231807;

    public static final int emoji_1f468_1f3fb = 2131231808;

    public static final int emoji_1f468_1f3fc = 2131231809;

    public static final int emoji_1f468_1f3fd = 2131231810;

    public static final int emoji_1f468_1f3fe = 2131231811;

    public static final int emoji_1f468_1f3ff = 2131231812;

    /**
     * Within the ten longer names, a shorter name that is a prefix of a longer one comes first. So
     * emoji_1f468_200d_1f468_200d_1f466 (2131231813) precedes the same name with "_200d_1f466"
     * appended (2131231814).
     */
    public static final int emoji_1f468_200d_1f468_200d_1f466 = 2131231813;

    public static final int emoji_1f468_200d_1f468_200d_1f466_200d_1f466 = 2131231814;

    public static final int emoji_1f468_200d_1f468_200d_1f467 = 2131231815;

    public static final int emoji_1f468_200d_1f468_200d_1f467_200d_1f466 = 2131231816;

    public static final int emoji_1f468_200d_1f468_200d_1f467_200d_1f467 = 2131231817;

    /**
     * Names whose second joined group is "1f469" start here at 2131231818, after the five "1f468"
     * ones, because '8' < '9' at that position.
     */
    public static final int emoji_1f468_200d_1f469_200d_1f466 = 2131231818;

    public static final int emoji_1f468_200d_1f469_200d_1f466_200d_1f466 = 2131231819;

    public static final int emoji_1f468_200d_1f469_200d_1f467 = 2131231820;

    public static final int emoji_1f468_200d_1f469_200d_1f467_200d_1f466 = 2131231821;

    public static final int emoji_1f468_200d_1f469_200d_1f467_200d_1f467 = 2131231822;

    public static final int emoji_1f468_200d_2764_fe0f_200d_1f468 = 2131231823;

    /**
     * This is the longest name in the class, with seven groups, yet it is still one int like every
     * other field: 2131231824. The next base, emoji_1f469, is 2131231825.
     */
    public static final int emoji_1f468_200d_2764_fe0f_200d_1f48b_200d_1f468 = 2131231824;

    /**
     * emoji_1f469 follows the same pattern as emoji_1f468: five single-suffix names, then five
     * "200d" names, then two "2764" names. That brings emoji_1f46a to 2131231825 + 13 =
     * 2131231838.
     */
    public static final int emoji_1f469 = 2131231825;

    public static final int emoji_1f469_1f3fb = 2131231826;

    public static final int emoji_1f469_1f3fc = 2131231827;

    public static final int emoji_1f469_1f3fd = 2131231828;

    public static final int emoji_1f469_1f3fe = 2131231829;

    public static final int emoji_1f469_1f3ff = 2131231830;

    public static final int emoji_1f469_200d_1f469_200d_1f466 = 2131231831;

    public static final int emoji_1f469_200d_1f469_200d_1f466_200d_1f466 = 2131231832;

    public static final int emoji_1f469_200d_1f469_200d_1f467 = 2131231833;

    public static final int emoji_1f469_200d_1f469_200d_1f467_200d_1f466 = 2131231834;

    public static final int emoji_1f469_200d_1f469_200d_1f467_200d_1f467 = 2131231835;

    public static final int emoji_1f469_200d_2764_fe0f_200d_1f469 = 2131231836;

    /**
     * This is the last of the twelve names after emoji_1f469, at 2131231837. emoji_1f46a follows
     * at 2131231838.
     */
    public static final int emoji_1f469_200d_2764_fe0f_200d_1f48b_200d_1f469 = 2131231837;

    public static final int emoji_1f46a = 2131231838;

    public static final int emoji_1f46b = 2131231839;

    public static final int emoji_1f46c = 2131231840;

    public static final int emoji_1f46d = 2131231841;

    public static final int emoji_1f46e = 2131231842;

    public static final int emoji_1f46e_1f3fb = 2131231843;

    public static final int emoji_1f46e_1f3fc = 2131231844;

    public static final int emoji_1f46e_1f3fd = 2131231845;

    public static final int emoji_1f46e_1f3fe = 2131231846;

    public static final int emoji_1f46e_1f3ff = 2131231847;

    public static final int emoji_1f46f = 2131231848;

    public static final int emoji_1f470 = 2131231849;

    public static final int emoji_1f470_1f3fb = 2131231850;

    public static final int emoji_1f470_1f3fc = 2131231851;

    public static final int emoji_1f470_1f3fd = 2131231852;

    public static final int emoji_1f470_1f3fe = 2131231853;

    public static final int emoji_1f470_1f3ff = 2131231854;

    public static final int emoji_1f471 = 2131231855;

    public static final int emoji_1f471_1f3fb = 2131231856;

    public static final int emoji_1f471_1f3fc = 2131231857;

    public static final int emoji_1f471_1f3fd = 2131231858;

    public static final int emoji_1f471_1f3fe = 2131231859;

    public static final int emoji_1f471_1f3ff = 2131231860;

    public static final int emoji_1f472 = 2131231861;

    public static final int emoji_1f472_1f3fb = 2131231862;

    public static final int emoji_1f472_1f3fc = 2131231863;

    public static final int emoji_1f472_1f3fd = 2131231864;

    public static final int emoji_1f472_1f3fe = 2131231865;

    public static final int emoji_1f472_1f3ff = 2131231866;

    public static final int emoji_1f473 = 2131231867;

    public static final int emoji_1f473_1f3fb = 2131231868;

    public static final int emoji_1f473_1f3fc = 2131231869;

    public static final int emoji_1f473_1f3fd = 2131231870;

    public static final int emoji_1f473_1f3fe = 2131231871;

    public static final int emoji_1f473_1f3ff = 2131231872;

    public static final int emoji_1f474 = 2131231873;

    public static final int emoji_1f474_1f3fb = 2131231874;

    public static final int emoji_1f474_1f3fc = 2131231875;

    public static final int emoji_1f474_1f3fd = 2131231876;

    public static final int emoji_1f474_1f3fe = 2131231877;

    public static final int emoji_1f474_1f3ff = 2131231878;

    public static final int emoji_1f475 = 2131231879;

    public static final int emoji_1f475_1f3fb = 2131231880;

    public static final int emoji_1f475_1f3fc = 2131231881;

    public static final int emoji_1f475_1f3fd = 2131231882;

    public static final int emoji_1f475_1f3fe = 2131231883;

    public static final int emoji_1f475_1f3ff = 2131231884;

    public static final int emoji_1f476 = 2131231885;

    public static final int emoji_1f476_1f3fb = 2131231886;

    public static final int emoji_1f476_1f3fc = 2131231887;

    public static final int emoji_1f476_1f3fd = 2131231888;

    public static final int emoji_1f476_1f3fe = 2131231889;

    public static final int emoji_1f476_1f3ff = 2131231890;

    public static final int emoji_1f477 = 2131231891;

    public static final int emoji_1f477_1f3fb = 2131231892;

    public static final int emoji_1f477_1f3fc = 2131231893;

    public static final int emoji_1f477_1f3fd = 2131231894;

    public static final int emoji_1f477_1f3fe = 2131231895;

    public static final int emoji_1f477_1f3ff = 2131231896;

    public static final int emoji_1f478 = 2131231897;

    public static final int emoji_1f478_1f3fb = 2131231898;

    public static final int emoji_1f478_1f3fc = 2131231899;

    public static final int emoji_1f478_1f3fd = 2131231900;

    public static final int emoji_1f478_1f3fe = 2131231901;

    public static final int emoji_1f478_1f3ff = 2131231902;

    /**
     * "1f479" through "1f47c" hold 2131231903 to 2131231906 without extensions in between. Then
     * 1f47c's five extensions push emoji_1f47d to 2131231912.
     */
    public static final int emoji_1f479 = 2131231903;

    public static final int emoji_1f47a = 2131231904;

    public static final int emoji_1f47b = 2131231905;

    public static final int emoji_1f47c = 2131231906;

    public static final int emoji_1f47c_1f3fb = 2131231907;

    public static final int emoji_1f47c_1f3fc = 2131231908;

    public static final int emoji_1f47c_1f3fd = 2131231909;

    public static final int emoji_1f47c_1f3fe = 2131231910;

    public static final int emoji_1f47c_1f3ff = 2131231911;

    public static final int emoji_1f47d = 2131231912;

    public static final int emoji_1f47e = 2131231913;

    public static final int emoji_1f47f = 2131231914;

    /**
     * Bases with and without five extensions alternate from here. 1f480 (2131231915) and 1f481
     * (2131231916) are adjacent, but 1f482 lands at 2131231922 because of 1f481's extensions.
     */
    public static final int emoji_1f480 = 2131231915;

    public static final int emoji_1f481 = 2131231916;

    public static final int emoji_1f481_1f3fb = 2131231917;

    public static final int emoji_1f481_1f3fc = 2131231918;

    public static final int emoji_1f481_1f3fd = 2131231919;

    public static final int emoji_1f481_1f3fe = 2131231920;

    public static final int emoji_1f481_1f3ff = 2131231921;

    public static final int emoji_1f482 = 2131231922;

    public static final int emoji_1f482_1f3fb = 2131231923;

    public static final int emoji_1f482_1f3fc = 2131231924;

    public static final int emoji_1f482_1f3fd = 2131231925;

    public static final int emoji_1f482_1f3fe = 2131231926;

    public static final int emoji_1f482_1f3ff = 2131231927;

    public static final int emoji_1f483 = 2131231928;

    public static final int emoji_1f483_1f3fb = 2131231929;

    public static final int emoji_1f483_1f3fc = 2131231930;

    public static final int emoji_1f483_1f3fd = 2131231931;

    public static final int emoji_1f483_1f3fe = 2131231932;

    public static final int emoji_1f483_1f3ff = 2131231933;

    public static final int emoji_1f484 = 2131231934;

    public static final int emoji_1f485 = 2131231935;

    public static final int emoji_1f485_1f3fb = 2131231936;

    public static final int emoji_1f485_1f3fc = 2131231937;

    public static final int emoji_1f485_1f3fd = 2131231938;

    public static final int emoji_1f485_1f3fe = 2131231939;

    public static final int emoji_1f485_1f3ff = 2131231940;

    public static final int emoji_1f486 = 2131231941;

    public static final int emoji_1f486_1f3fb = 2131231942;

    public static final int emoji_1f486_1f3fc = 2131231943;

    public static final int emoji_1f486_1f3fd = 2131231944;

    public static final int emoji_1f486_1f3fe = 2131231945;

    public static final int emoji_1f486_1f3ff = 2131231946;

    public static final int emoji_1f487 = 2131231947;

    public static final int emoji_1f487_1f3fb = 2131231948;

    public static final int emoji_1f487_1f3fc = 2131231949;

    public static final int emoji_1f487_1f3fd = 2131231950;

    public static final int emoji_1f487_1f3fe = 2131231951;

    public static final int emoji_1f487_1f3ff = 2131231952;

    public static final int emoji_1f488 = 2131231953;

    public static final int emoji_1f489 = 2131231954;

    public static final int emoji_1f48a = 2131231955;

    public static final int emoji_1f48b = 2131231956;

    public static final int emoji_1f48c = 2131231957;

    public static final int emoji_1f48d = 2131231958;

    public static final int emoji_1f48e = 2131231959;

    public static final int emoji_1f48f = 2131231960;

    public static final int emoji_1f490 = 2131231961;

    public static final int emoji_1f491 = 2131231962;

    public static final int emoji_1f492 = 2131231963;

    public static final int emoji_1f493 = 2131231964;

    public static final int emoji_1f494 = 2131231965;

    public static final int emoji_1f495 = 2131231966;

    public static final int emoji_1f496 = 2131231967;

    public static final int emoji_1f497 = 2131231968;

    public static final int emoji_1f498 = 2131231969;

    public static final int emoji_1f499 = 2131231970;

    public static final int emoji_1f49a = 2131231971;

    public static final int emoji_1f49b = 2131231972;

    public static final int emoji_1f49c = 2131231973;

    public static final int emoji_1f49d = 2131231974;

    public static final int emoji_1f49e = 2131231975;

    public static final int emoji_1f49f = 2131231976;

    public static final int emoji_1f4a0 = 2131231977;

    public static final int emoji_1f4a1 = 2131231978;

    public static final int emoji_1f4a2 = 2131231979;

    public static final int emoji_1f4a3 = 2131231980;

    public static final int emoji_1f4a4 = 2131231981;

    public static final int emoji_1f4a5 = 2131231982;

    public static final int emoji_1f4a6 = 2131231983;

    public static final int emoji_1f4a7 = 2131231984;

    public static final int emoji_1f4a8 = 2131231985;

    public static final int emoji_1f4a9 = 2131231986;

    /**
     * emoji_1f4aa holds 2131231987, with extensions to 2131231992. emoji_1f4ab therefore holds
     * 2131231993, 6 above this field, while emoji_1f4a9 just before it is only 1 below.
     */
    public static final int emoji_1f4aa = 2131231987;

    public static final int emoji_1f4aa_1f3fb = 2131231988;

    public static final int emoji_1f4aa_1f3fc = 2131231989;

    public static final int emoji_1f4aa_1f3fd = 2131231990;

    public static final int emoji_1f4aa_1f3fe = 2131231991;

    public static final int emoji_1f4aa_1f3ff = 2131231992;

    public static final int emoji_1f4ab = 2131231993;

    public static final int emoji_1f4ac = 2131231994;

    public static final int emoji_1f4ad = 2131231995;

    public static final int emoji_1f4ae = 2131231996;

    public static final int emoji_1f4af = 2131231997;

    public static final int emoji_1f4b0 = 2131231998;

    /**
     * emoji_1f4b1 is 2131231999 and emoji_1f4b2 is 2131232000. Crossing a round decimal number
     * changes nothing, because the values are plain counts.
     */
    public static final int emoji_1f4b1 = 2131231999;

    public static final int emoji_1f4b2 = 2131232000;

    public static final int emoji_1f4b3 = 2131232001;

    public static final int emoji_1f4b4 = 2131232002;

    public static final int emoji_1f4b5 = 2131232003;

    public static final int emoji_1f4b6 = 2131232004;

    public static final int emoji_1f4b7 = 2131232005;

    public static final int emoji_1f4b8 = 2131232006;

    public static final int emoji_1f4b9 = 2131232007;

    public static final int emoji_1f4ba = 2131232008;

    public static final int emoji_1f4bb = 2131232009;

    public static final int emoji_1f4bc = 2131232010;

    public static final int emoji_1f4bd = 2131232011;

    public static final int emoji_1f4be = 2131232012;

    public static final int emoji_1f4bf = 2131232013;

    public static final int emoji_1f4c0 = 2131232014;

    public static final int emoji_1f4c1 = 2131232015;

    public static final int emoji_1f4c2 = 2131232016;

    public static final int emoji_1f4c3 = 2131232017;

    public static final int emoji_1f4c4 = 2131232018;

    public static final int emoji_1f4c5 = 2131232019;

    public static final int emoji_1f4c6 = 2131232020;

    public static final int emoji_1f4c7 = 2131232021;

    public static final int emoji_1f4c8 = 2131232022;

    public static final int emoji_1f4c9 = 2131232023;

    public static final int emoji_1f4ca = 2131232024;

    public static final int emoji_1f4cb = 2131232025;

    public static final int emoji_1f4cc = 2131232026;

    public static final int emoji_1f4cd = 2131232027;

    public static final int emoji_1f4ce = 2131232028;

    public static final int emoji_1f4cf = 2131232029;

    public static final int emoji_1f4d0 = 2131232030;

    public static final int emoji_1f4d1 = 2131232031;

    public static final int emoji_1f4d2 = 2131232032;

    public static final int emoji_1f4d3 = 2131232033;

    public static final int emoji_1f4d4 = 2131232034;

    public static final int emoji_1f4d5 = 2131232035;

    public static final int emoji_1f4d6 = 2131232036;

    public static final int emoji_1f4d7 = 2131232037;

    public static final int emoji_1f4d8 = 2131232038;

    public static final int emoji_1f4d9 = 2131232039;

    public static final int emoji_1f4da = 2131232040;

    public static final int emoji_1f4db = 2131232041;

    public static final int emoji_1f4dc = 2131232042;

    public static final int emoji_1f4dd = 2131232043;

    public static final int emoji_1f4de = 2131232044;

    public static final int emoji_1f4df = 2131232045;

    public static final int emoji_1f4e0 = 2131232046;

    public static final int emoji_1f4e1 = 2131232047;

    public static final int emoji_1f4e2 = 2131232048;

    public static final int emoji_1f4e3 = 2131232049;

    public static final int emoji_1f4e4 = 2131232050;

    public static final int emoji_1f4e5 = 2131232051;

    public static final int emoji_1f4e6 = 2131232052;

    public static final int emoji_1f4e7 = 2131232053;

    public static final int emoji_1f4e8 = 2131232054;

    public static final int emoji_1f4e9 = 2131232055;

    public static final int emoji_1f4ea = 2131232056;

    public static final int emoji_1f4eb = 2131232057;

    public static final int emoji_1f4ec = 2131232058;

    public static final int emoji_1f4ed = 2131232059;

    public static final int emoji_1f4ee = 2131232060;

    public static final int emoji_1f4ef = 2131232061;

    public static final int emoji_1f4f0 = 2131232062;

    public static final int emoji_1f4f1 = 2131232063;

    public static final int emoji_1f4f2 = 2131232064;

    public static final int emoji_1f4f3 = 2131232065;

    public static final int emoji_1f4f4 = 2131232066;

    public static final int emoji_1f4f5 = 2131232067;

    public static final int emoji_1f4f6 = 2131232068;

    public static final int emoji_1f4f7 = 2131232069;

    public static final int emoji_1f4f8 = 2131232070;

    public static final int emoji_1f4f9 = 2131232071;

    public static final int emoji_1f4fa = 2131232072;

    public static final int emoji_1f4fb = 2131232073;

    public static final int emoji_1f4fc = 2131232074;

    public static final int emoji_1f4fd = 2131232075;

    /**
     * The names skip "1f4fe", but the values stay adjacent: emoji_1f4fd is 2131232075 and
     * emoji_1f4ff is 2131232076.
     */
    public static final int emoji_1f4ff = 2131232076;

    public static final int emoji_1f500 = 2131232077;

    public static final int emoji_1f501 = 2131232078;

    public static final int emoji_1f502 = 2131232079;

    public static final int emoji_1f503 = 2131232080;

    public static final int emoji_1f504 = 2131232081;

    public static final int emoji_1f505 = 2131232082;

    public static final int emoji_1f506 = 2131232083;

    public static final int emoji_1f507 = 2131232084;

    public static final int emoji_1f508 = 2131232085;

    public static final int emoji_1f509 = 2131232086;

    public static final int emoji_1f50a = 2131232087;

    public static final int emoji_1f50b = 2131232088;

    public static final int emoji_1f50c = 2131232089;

    public static final int emoji_1f50d = 2131232090;

    public static final int emoji_1f50e = 2131232091;

    public static final int emoji_1f50f = 2131232092;

    public static final int emoji_1f510 = 2131232093;

    public static final int emoji_1f511 = 2131232094;

    public static final int emoji_1f512 = 2131232095;

    public static final int emoji_1f513 = 2131232096;

    public static final int emoji_1f514 = 2131232097;

    public static final int emoji_1f515 = 2131232098;

    public static final int emoji_1f516 = 2131232099;

    public static final int emoji_1f517 = 2131232100;

    public static final int emoji_1f518 = 2131232101;

    public static final int emoji_1f519 = 2131232102;

    public static final int emoji_1f51a = 2131232103;

    public static final int emoji_1f51b = 2131232104;

    public static final int emoji_1f51c = 2131232105;

    public static final int emoji_1f51d = 2131232106;

    public static final int emoji_1f51e = 2131232107;

    public static final int emoji_1f51f = 2131232108;

    public static final int emoji_1f520 = 2131232109;

    public static final int emoji_1f521 = 2131232110;

    public static final int emoji_1f522 = 2131232111;

    public static final int emoji_1f523 = 2131232112;

    public static final int emoji_1f524 = 2131232113;

    public static final int emoji_1f525 = 2131232114;

    public static final int emoji_1f526 = 2131232115;

    public static final int emoji_1f527 = 2131232116;

    public static final int emoji_1f528 = 2131232117;

    public static final int emoji_1f529 = 2131232118;

    public static final int emoji_1f52a = 2131232119;

    public static final int emoji_1f52b = 2131232120;

    public static final int emoji_1f52c = 2131232121;

    public static final int emoji_1f52d = 2131232122;

    public static final int emoji_1f52e = 2131232123;

    public static final int emoji_1f52f = 2131232124;

    public static final int emoji_1f530 = 2131232125;

    public static final int emoji_1f531 = 2131232126;

    public static final int emoji_1f532 = 2131232127;

    public static final int emoji_1f533 = 2131232128;

    public static final int emoji_1f534 = 2131232129;

    public static final int emoji_1f535 = 2131232130;

    public static final int emoji_1f536 = 2131232131;

    public static final int emoji_1f537 = 2131232132;

    public static final int emoji_1f538 = 2131232133;

    public static final int emoji_1f539 = 2131232134;

    public static final int emoji_1f53a = 2131232135;

    public static final int emoji_1f53b = 2131232136;

    public static final int emoji_1f53c = 2131232137;

    public static final int emoji_1f53d = 2131232138;

    /**
     * The names jump from "1f53d" to "1f549", while the values go from 2131232138 to 2131232139.
     */
    public static final int emoji_1f549 = 2131232139;

    public static final int emoji_1f54a = 2131232140;

    public static final int emoji_1f54b = 2131232141;

    public static final int emoji_1f54c = 2131232142;

    public static final int emoji_1f54d = 2131232143;

    public static final int emoji_1f54e = 2131232144;

    public static final int emoji_1f550 = 2131232145;

    public static final int emoji_1f551 = 2131232146;

    public static final int emoji_1f552 = 2131232147;

    public static final int emoji_1f553 = 2131232148;

    public static final int emoji_1f554 = 2131232149;

    public static final int emoji_1f555 = 2131232150;

    public static final int emoji_1f556 = 2131232151;

    public static final int emoji_1f557 = 2131232152;

    public static final int emoji_1f558 = 2131232153;

    public static final int emoji_1f559 = 2131232154;

    public static final int emoji_1f55a = 2131232155;

    public static final int emoji_1f55b = 2131232156;

    public static final int emoji_1f55c = 2131232157;

    public static final int emoji_1f55d = 2131232158;

    public static final int emoji_1f55e = 2131232159;

    public static final int emoji_1f55f = 2131232160;

    public static final int emoji_1f560 = 2131232161;

    public static final int emoji_1f561 = 2131232162;

    public static final int emoji_1f562 = 2131232163;

    public static final int emoji_1f563 = 2131232164;

    public static final int emoji_1f564 = 2131232165;

    public static final int emoji_1f565 = 2131232166;

    public static final int emoji_1f566 = 2131232167;

    public static final int emoji_1f567 = 2131232168;

    /**
     * Another name jump, from "1f567" to "1f56f", with values 2131232168 and 2131232169.
     */
    public static final int emoji_1f56f = 2131232169;

    public static final int emoji_1f570 = 2131232170;

    public static final int emoji_1f573 = 2131232171;

    public static final int emoji_1f574 = 2131232172;

    public static final int emoji_1f575 = 2131232173;

    public static final int emoji_1f576 = 2131232174;

    public static final int emoji_1f577 = 2131232175;

    public static final int emoji_1f578 = 2131232176;

    public static final int emoji_1f579 = 2131232177;

    public static final int emoji_1f587 = 2131232178;

    public static final int emoji_1f58a = 2131232179;

    public static final int emoji_1f58b = 2131232180;

    public static final int emoji_1f58c = 2131232181;

    public static final int emoji_1f58d = 2131232182;

    /**
     * emoji_1f590 holds 2131232183, plus five extensions through 2131232188. The next base,
     * emoji_1f595, holds 2131232189 and has its own five extensions, so emoji_1f596 lands at
     * 2131232195.
     */
    public static final int emoji_1f590 = 2131232183;

    public static final int emoji_1f590_1f3fb = 2131232184;

    public static final int emoji_1f590_1f3fc = 2131232185;

    public static final int emoji_1f590_1f3fd = 2131232186;

    public static final int emoji_1f590_1f3fe = 2131232187;

    public static final int emoji_1f590_1f3ff = 2131232188;

    public static final int emoji_1f595 = 2131232189;

    public static final int emoji_1f595_1f3fb = 2131232190;

    public static final int emoji_1f595_1f3fc = 2131232191;

    public static final int emoji_1f595_1f3fd = 2131232192;

    public static final int emoji_1f595_1f3fe = 2131232193;

    public static final int emoji_1f595_1f3ff = 2131232194;

    public static final int emoji_1f596 = 2131232195;

    public static final int emoji_1f596_1f3fb = 2131232196;

    public static final int emoji_1f596_1f3fc = 2131232197;

    public static final int emoji_1f596_1f3fd = 2131232198;

    public static final int emoji_1f596_1f3fe = 2131232199;

    public static final int emoji_1f596_1f3ff = 2131232200;

    public static final int emoji_1f5a5 = 2131232201;

    public static final int emoji_1f5a8 = 2131232202;

    public static final int emoji_1f5b1 = 2131232203;

    public static final int emoji_1f5b2 = 2131232204;

    public static final int emoji_1f5bc = 2131232205;

    public static final int emoji_1f5c2 = 2131232206;

    public static final int emoji_1f5c3 = 2131232207;

    public static final int emoji_1f5c4 = 2131232208;

    public static final int emoji_1f5d1 = 2131232209;

    public static final int emoji_1f5d2 = 2131232210;

    public static final int emoji_1f5d3 = 2131232211;

    public static final int emoji_1f5dc = 2131232212;

    public static final int emoji_1f5dd = 2131232213;

    public static final int emoji_1f5de = 2131232214;

    public static final int emoji_1f5e1 = 2131232215;

    public static final int emoji_1f5e3 = 2131232216;

    public static final int emoji_1f5e8 = 2131232217;

    public static final int emoji_1f5ef = 2131232218;

    public static final int emoji_1f5f3 = 2131232219;

    public static final int emoji_1f5fa = 2131232220;

    public static final int emoji_1f5fb = 2131232221;

    public static final int emoji_1f5fc = 2131232222;

    public static final int emoji_1f5fd = 2131232223;

    public static final int emoji_1f5fe = 2131232224;

    public static final int emoji_1f5ff = 2131232225;

    /**
     * emoji_1f600 is at position 1178 of the emoji run: 2131231048 + 1178 = 2131232226. The names
     * from here to emoji_1f644 have no extensions, so they climb by 1 each.
     */
    public static final int emoji_1f600 = 2131232226;

    public static final int emoji_1f601 = 2131232227;

    public static final int emoji_1f602 = 2131232228;

    public static final int emoji_1f603 = 2131232229;

    public static final int emoji_1f604 = 2131232230;

    public static final int emoji_1f605 = 2131232231;

    public static final int emoji_1f606 = 2131232232;

    public static final int emoji_1f607 = 2131232233;

    public static final int emoji_1f608 = 2131232234;

    public static final int emoji_1f609 = 2131232235;

    public static final int emoji_1f60a = 2131232236;

    public static final int emoji_1f60b = 2131232237;

    public static final int emoji_1f60c = 2131232238;

    public static final int emoji_1f60d = 2131232239;

    public static final int emoji_1f60e = 2131232240;

    public static final int emoji_1f60f = 2131232241;

    public static final int emoji_1f610 = 2131232242;

    public static final int emoji_1f611 = 2131232243;

    public static final int emoji_1f612 = 2131232244;

    public static final int emoji_1f613 = 2131232245;

    public static final int emoji_1f614 = 2131232246;

    public static final int emoji_1f615 = 2131232247;

    public static final int emoji_1f616 = 2131232248;

    public static final int emoji_1f617 = 2131232249;

    public static final int emoji_1f618 = 2131232250;

    public static final int emoji_1f619 = 2131232251;

    public static final int emoji_1f61a = 2131232252;

    public static final int emoji_1f61b = 2131232253;

    public static final int emoji_1f61c = 2131232254;

    public static final int emoji_1f61d = 2131232255;

    public static final int emoji_1f61e = 2131232256;

    public static final int emoji_1f61f = 2131232257;

    public static final int emoji_1f620 = 2131232258;

    public static final int emoji_1f621 = 2131232259;

    public static final int emoji_1f622 = 2131232260;

    public static final int emoji_1f623 = 2131232261;

    public static final int emoji_1f624 = 2131232262;

    public static final int emoji_1f625 = 2131232263;

    public static final int emoji_1f626 = 2131232264;

    public static final int emoji_1f627 = 2131232265;

    public static final int emoji_1f628 = 2131232266;

    public static final int emoji_1f629 = 2131232267;

    public static final int emoji_1f62a = 2131232268;

    public static final int emoji_1f62b = 2131232269;

    public static final int emoji_1f62c = 2131232270;

    public static final int emoji_1f62d = 2131232271;

    public static final int emoji_1f62e = 2131232272;

    public static final int emoji_1f62f = 2131232273;

    public static final int emoji_1f630 = 2131232274;

    public static final int emoji_1f631 = 2131232275;

    public static final int emoji_1f632 = 2131232276;

    public static final int emoji_1f633 = 2131232277;

    public static final int emoji_1f634 = 2131232278;

    public static final int emoji_1f635 = 2131232279;

    public static final int emoji_1f636 = 2131232280;

    public static final int emoji_1f637 = 2131232281;

    public static final int emoji_1f638 = 2131232282;

    public static final int emoji_1f639 = 2131232283;

    public static final int emoji_1f63a = 2131232284;

    public static final int emoji_1f63b = 2131232285;

    public static final int emoji_1f63c = 2131232286;

    public static final int emoji_1f63d = 2131232287;

    public static final int emoji_1f63e = 2131232288;

    public static final int emoji_1f63f = 2131232289;

    public static final int emoji_1f640 = 2131232290;

    public static final int emoji_1f641 = 2131232291;

    public static final int emoji_1f642 = 2131232292;

    public static final int emoji_1f643 = 2131232293;

    public static final int emoji_1f644 = 2131232294;

    /**
     * emoji_1f645, 1f646 and 1f647 each carry five extensions, so their base values step by 6:
     * 2131232295, 2131232301 and 2131232307.
     */
    public static final int emoji_1f645 = 2131232295;

    public static final int emoji_1f645_1f3fb = 2131232296;

    public static final int emoji_1f645_1f3fc = 2131232297;

    public static final int emoji_1f645_1f3fd = 2131232298;

    public static final int emoji_1f645_1f3fe = 2131232299;

    public static final int emoji_1f645_1f3ff = 2131232300;

    public static final int emoji_1f646 = 2131232301;

    public static final int emoji_1f646_1f3fb = 2131232302;

    public static final int emoji_1f646_1f3fc = 2131232303;

    public static final int emoji_1f646_1f3fd = 2131232304;

    public static final int emoji_1f646_1f3fe = 2131232305;

    public static final int emoji_1f646_1f3ff = 2131232306;

    public static final int emoji_1f647 = 2131232307;

    public static final int emoji_1f647_1f3fb = 2131232308;

    public static final int emoji_1f647_1f3fc = 2131232309;

    public static final int emoji_1f647_1f3fd = 2131232310;

    public static final int emoji_1f647_1f3fe = 2131232311;

    public static final int emoji_1f647_1f3ff = 2131232312;

    /**
     * 1f648, 1f649 and 1f64a have no extensions and hold 2131232313, 2131232314 and 2131232315.
     * Then 1f64b returns to the step-by-6 pattern from 2131232316.
     */
    public static final int emoji_1f648 = 2131232313;

    public static final int emoji_1f649 = 2131232314;

    public static final int emoji_1f64a = 2131232315;

    public static final int emoji_1f64b = 2131232316;

    public static final int emoji_1f64b_1f3fb = 2131232317;

    public static final int emoji_1f64b_1f3fc = 2131232318;

    public static final int emoji_1f64b_1f3fd = 2131232319;

    public static final int emoji_1f64b_1f3fe = 2131232320;

    public static final int emoji_1f64b_1f3ff = 2131232321;

    public static final int emoji_1f64c = 2131232322;

    public static final int emoji_1f64c_1f3fb = 2131232323;

    public static final int emoji_1f64c_1f3fc = 2131232324;

    public static final int emoji_1f64c_1f3fd = 2131232325;

    public static final int emoji_1f64c_1f3fe = 2131232326;

    public static final int emoji_1f64c_1f3ff = 2131232327;

    public static final int emoji_1f64d = 2131232328;

    public static final int emoji_1f64d_1f3fb = 2131232329;

    public static final int emoji_1f64d_1f3fc = 2131232330;

    public static final int emoji_1f64d_1f3fd = 2131232331;

    public static final int emoji_1f64d_1f3fe = 2131232332;

    public static final int emoji_1f64d_1f3ff = 2131232333;

    public static final int emoji_1f64e = 2131232334;

    public static final int emoji_1f64e_1f3fb = 2131232335;

    public static final int emoji_1f64e_1f3fc = 2131232336;

    public static final int emoji_1f64e_1f3fd = 2131232337;

    public static final int emoji_1f64e_1f3fe = 2131232338;

    public static final int emoji_1f64e_1f3ff = 2131232339;

    /**
     * emoji_1f64f holds 2131232340, with extensions through 2131232345. emoji_1f680 follows at
     * 2131232346 despite the jump in the name.
     */
    public static final int emoji_1f64f = 2131232340;

    public static final int emoji_1f64f_1f3fb = 2131232341;

    public static final int emoji_1f64f_1f3fc = 2131232342;

    public static final int emoji_1f64f_1f3fd = 2131232343;

    public static final int emoji_1f64f_1f3fe = 2131232344;

    public static final int emoji_1f64f_1f3ff = 2131232345;

    public static final int emoji_1f680 = 2131232346;

    public static final int emoji_1f681 = 2131232347;

    public static final int emoji_1f682 = 2131232348;

    public static final int emoji_1f683 = 2131232349;

    public static final int emoji_1f684 = 2131232350;

    public static final int emoji_1f685 = 2131232351;

    public static final int emoji_1f686 = 2131232352;

    public static final int emoji_1f687 = 2131232353;

    public static final int emoji_1f688 = 2131232354;

    public static final int emoji_1f689 = 2131232355;

    public static final int emoji_1f68a = 2131232356;

    public static final int emoji_1f68b = 2131232357;

    public static final int emoji_1f68c = 2131232358;

    public static final int emoji_1f68d = 2131232359;

    public static final int emoji_1f68e = 2131232360;

    public static final int emoji_1f68f = 2131232361;

    public static final int emoji_1f690 = 2131232362;

    public static final int emoji_1f691 = 2131232363;

    public static final int emoji_1f692 = 2131232364;

    public static final int emoji_1f693 = 2131232365;

    public static final int emoji_1f694 = 2131232366;

    public static final int emoji_1f695 = 2131232367;

    public static final int emoji_1f696 = 2131232368;

    public static final int emoji_1f697 = 2131232369;

    public static final int emoji_1f698 = 2131232370;

    public static final int emoji_1f699 = 2131232371;

    public static final int emoji_1f69a = 2131232372;

    public static final int emoji_1f69b = 2131232373;

    public static final int emoji_1f69c = 2131232374;

    public static final int emoji_1f69d = 2131232375;

    public static final int emoji_1f69e = 2131232376;

    public static final int emoji_1f69f = 2131232377;

    public static final int emoji_1f6a0 = 2131232378;

    public static final int emoji_1f6a1 = 2131232379;

    public static final int emoji_1f6a2 = 2131232380;

    public static final int emoji_1f6a3 = 2131232381;

    public static final int emoji_1f6a3_1f3fb = 2131232382;

    public static final int emoji_1f6a3_1f3fc = 2131232383;

    public static final int emoji_1f6a3_1f3fd = 2131232384;

    public static final int emoji_1f6a3_1f3fe = 2131232385;

    public static final int emoji_1f6a3_1f3ff = 2131232386;

    public static final int emoji_1f6a4 = 2131232387;

    public static final int emoji_1f6a5 = 2131232388;

    public static final int emoji_1f6a6 = 2131232389;

    public static final int emoji_1f6a7 = 2131232390;

    public static final int emoji_1f6a8 = 2131232391;

    public static final int emoji_1f6a9 = 2131232392;

    public static final int emoji_1f6aa = 2131232393;

    public static final int emoji_1f6ab = 2131232394;

    public static final int emoji_1f6ac = 2131232395;

    public static final int emoji_1f6ad = 2131232396;

    public static final int emoji_1f6ae = 2131232397;

    public static final int emoji_1f6af = 2131232398;

    public static final int emoji_1f6b0 = 2131232399;

    public static final int emoji_1f6b1 = 2131232400;

    public static final int emoji_1f6b2 = 2131232401;

    public static final int emoji_1f6b3 = 2131232402;

    public static final int emoji_1f6b4 = 2131232403;

    public static final int emoji_1f6b4_1f3fb = 2131232404;

    public static final int emoji_1f6b4_1f3fc = 2131232405;

    public static final int emoji_1f6b4_1f3fd = 2131232406;

    public static final int emoji_1f6b4_1f3fe = 2131232407;

    public static final int emoji_1f6b4_1f3ff = 2131232408;

    public static final int emoji_1f6b5 = 2131232409;

    public static final int emoji_1f6b5_1f3fb = 2131232410;

    public static final int emoji_1f6b5_1f3fc = 2131232411;

    public static final int emoji_1f6b5_1f3fd = 2131232412;

    public static final int emoji_1f6b5_1f3fe = 2131232413;

    public static final int emoji_1f6b5_1f3ff = 2131232414;

    public static final int emoji_1f6b6 = 2131232415;

    public static final int emoji_1f6b6_1f3fb = 2131232416;

    public static final int emoji_1f6b6_1f3fc = 2131232417;

    public static final int emoji_1f6b6_1f3fd = 2131232418;

    public static final int emoji_1f6b6_1f3fe = 2131232419;

    public static final int emoji_1f6b6_1f3ff = 2131232420;

    public static final int emoji_1f6b7 = 2131232421;

    public static final int emoji_1f6b8 = 2131232422;

    public static final int emoji_1f6b9 = 2131232423;

    public static final int emoji_1f6ba = 2131232424;

    public static final int emoji_1f6bb = 2131232425;

    public static final int emoji_1f6bc = 2131232426;

    public static final int emoji_1f6bd = 2131232427;

    public static final int emoji_1f6be = 2131232428;

    public static final int emoji_1f6bf = 2131232429;

    public static final int emoji_1f6c0 = 2131232430;

    public static final int emoji_1f6c0_1f3fb = 2131232431;

    public static final int emoji_1f6c0_1f3fc = 2131232432;

    public static final int emoji_1f6c0_1f3fd = 2131232433;

    public static final int emoji_1f6c0_1f3fe = 2131232434;

    public static final int emoji_1f6c0_1f3ff = 2131232435;

    public static final int emoji_1f6c1 = 2131232436;

    public static final int emoji_1f6c2 = 2131232437;

    public static final int emoji_1f6c3 = 2131232438;

    public static final int emoji_1f6c4 = 2131232439;

    public static final int emoji_1f6c5 = 2131232440;

    public static final int emoji_1f6cb = 2131232441;

    public static final int emoji_1f6cc = 2131232442;

    public static final int emoji_1f6cd = 2131232443;

    public static final int emoji_1f6ce = 2131232444;

    public static final int emoji_1f6cf = 2131232445;

    public static final int emoji_1f6d0 = 2131232446;

    public static final int emoji_1f6e0 = 2131232447;

    public static final int emoji_1f6e1 = 2131232448;

    public static final int emoji_1f6e2 = 2131232449;

    public static final int emoji_1f6e3 = 2131232450;

    public static final int emoji_1f6e4 = 2131232451;

    public static final int emoji_1f6e5 = 2131232452;

    public static final int emoji_1f6e9 = 2131232453;

    public static final int emoji_1f6eb = 2131232454;

    public static final int emoji_1f6ec = 2131232455;

    public static final int emoji_1f6f0 = 2131232456;

    public static final int emoji_1f6f3 = 2131232457;

    /**
     * The name jumps from "1f6f3" to "1f910", while the values go from 2131232457 to 2131232458.
     */
    public static final int emoji_1f910 = 2131232458;

    public static final int emoji_1f911 = 2131232459;

    public static final int emoji_1f912 = 2131232460;

    public static final int emoji_1f913 = 2131232461;

    public static final int emoji_1f914 = 2131232462;

    public static final int emoji_1f915 = 2131232463;

    public static final int emoji_1f916 = 2131232464;

    public static final int emoji_1f917 = 2131232465;

    /**
     * emoji_1f918 holds 2131232466 and its five extensions hold 2131232467 to 2131232471. The next
     * name, emoji_1f980, is at 2131232472.
     */
    public static final int emoji_1f918 = 2131232466;

    public static final int emoji_1f918_1f3fb = 2131232467;

    public static final int emoji_1f918_1f3fc = 2131232468;

    public static final int emoji_1f918_1f3fd = 2131232469;

    public static final int emoji_1f918_1f3fe = 2131232470;

    public static final int emoji_1f918_1f3ff = 2131232471;

    public static final int emoji_1f980 = 2131232472;

    public static final int emoji_1f981 = 2131232473;

    public static final int emoji_1f982 = 2131232474;

    public static final int emoji_1f983 = 2131232475;

    public static final int emoji_1f984 = 2131232476;

    public static final int emoji_1f9c0 = 2131232477;

    /**
     * emoji_203c (2131232478) follows emoji_1f9c0 (2131232477) because its first character, '2',
     * exceeds '1'. Four-character names like this one sort among the five-character names by
     * character, not by length.
     */
    public static final int emoji_203c = 2131232478;

    public static final int emoji_2049 = 2131232479;

    public static final int emoji_2122 = 2131232480;

    public static final int emoji_2139 = 2131232481;

    public static final int emoji_2194 = 2131232482;

    public static final int emoji_2195 = 2131232483;

    public static final int emoji_2196 = 2131232484;

    public static final int emoji_2197 = 2131232485;

    public static final int emoji_2198 = 2131232486;

    public static final int emoji_2199 = 2131232487;

    public static final int emoji_21a9 = 2131232488;

    public static final int emoji_21aa = 2131232489;

    public static final int emoji_231a = 2131232490;

    public static final int emoji_231b = 2131232491;

    public static final int emoji_2328 = 2131232492;

    public static final int emoji_23e9 = 2131232493;

    public static final int emoji_23ea = 2131232494;

    public static final int emoji_23eb = 2131232495;

    public static final int emoji_23ec = 2131232496;

    public static final int emoji_23ed = 2131232497;

    public static final int emoji_23ee = 2131232498;

    public static final int emoji_23ef = 2131232499;

    public static final int emoji_23f0 = 2131232500;

    public static final int emoji_23f1 = 2131232501;

    public static final int emoji_23f2 = 2131232502;

    public static final int emoji_23f3 = 2131232503;

    public static final int emoji_23f8 = 2131232504;

    public static final int emoji_23f9 = 2131232505;

    public static final int emoji_23fa = 2131232506;

    public static final int emoji_24c2 = 2131232507;

    public static final int emoji_25aa = 2131232508;

    public static final int emoji_25ab = 2131232509;

    public static final int emoji_25b6 = 2131232510;

    public static final int emoji_25c0 = 2131232511;

    public static final int emoji_25fb = 2131232512;

    public static final int emoji_25fc = 2131232513;

    public static final int emoji_25fd = 2131232514;

    public static final int emoji_25fe = 2131232515;

    public static final int emoji_2600 = 2131232516;

    public static final int emoji_2601 = 2131232517;

    public static final int emoji_2602 = 2131232518;

    public static final int emoji_2603 = 2131232519;

    public static final int emoji_2604 = 2131232520;

    public static final int emoji_260e = 2131232521;

    public static final int emoji_2611 = 2131232522;

    public static final int emoji_2614 = 2131232523;

    public static final int emoji_2615 = 2131232524;

    public static final int emoji_2618 = 2131232525;

    /**
     * emoji_261d holds 2131232526 and has five extensions through 2131232531. emoji_2620 then
     * follows at 2131232532.
     */
    public static final int emoji_261d = 2131232526;

    public static final int emoji_261d_1f3fb = 2131232527;

    public static final int emoji_261d_1f3fc = 2131232528;

    public static final int emoji_261d_1f3fd = 2131232529;

    public static final int emoji_261d_1f3fe = 2131232530;

    public static final int emoji_261d_1f3ff = 2131232531;

    public static final int emoji_2620 = 2131232532;

    public static final int emoji_2622 = 2131232533;

    public static final int emoji_2623 = 2131232534;

    public static final int emoji_2626 = 2131232535;

    public static final int emoji_262a = 2131232536;

    public static final int emoji_262e = 2131232537;

    public static final int emoji_262f = 2131232538;

    public static final int emoji_2638 = 2131232539;

    public static final int emoji_2639 = 2131232540;

    public static final int emoji_263a = 2131232541;

    public static final int emoji_2648 = 2131232542;

    public static final int emoji_2649 = 2131232543;

    public static final int emoji_264a = 2131232544;

    public static final int emoji_264b = 2131232545;

    public static final int emoji_264c = 2131232546;

    public static final int emoji_264d = 2131232547;

    public static final int emoji_264e = 2131232548;

    public static final int emoji_264f = 2131232549;

    public static final int emoji_2650 = 2131232550;

    public static final int emoji_2651 = 2131232551;

    public static final int emoji_2652 = 2131232552;

    public static final int emoji_2653 = 2131232553;

    public static final int emoji_2660 = 2131232554;

    public static final int emoji_2663 = 2131232555;

    public static final int emoji_2665 = 2131232556;

    public static final int emoji_2666 = 2131232557;

    public static final int emoji_2668 = 2131232558;

    public static final int emoji_267b = 2131232559;

    public static final int emoji_267f = 2131232560;

    public static final int emoji_2692 = 2131232561;

    public static final int emoji_2693 = 2131232562;

    public static final int emoji_2694 = 2131232563;

    public static final int emoji_2696 = 2131232564;

    public static final int emoji_2697 = 2131232565;

    public static final int emoji_2699 = 2131232566;

    public static final int emoji_269b = 2131232567;

    public static final int emoji_269c = 2131232568;

    public static final int emoji_26a0 = 2131232569;

    public static final int emoji_26a1 = 2131232570;

    public static final int emoji_26aa = 2131232571;

    public static final int emoji_26ab = 2131232572;

    public static final int emoji_26b0 = 2131232573;

    public static final int emoji_26b1 = 2131232574;

    public static final int emoji_26bd = 2131232575;

    public static final int emoji_26be = 2131232576;

    public static final int emoji_26c4 = 2131232577;

    public static final int emoji_26c5 = 2131232578;

    public static final int emoji_26c8 = 2131232579;

    public static final int emoji_26ce = 2131232580;

    public static final int emoji_26cf = 2131232581;

    public static final int emoji_26d1 = 2131232582;

    public static final int emoji_26d3 = 2131232583;

    public static final int emoji_26d4 = 2131232584;

    public static final int emoji_26e9 = 2131232585;

    public static final int emoji_26ea = 2131232586;

    public static final int emoji_26f0 = 2131232587;

    public static final int emoji_26f1 = 2131232588;

    public static final int emoji_26f2 = 2131232589;

    public static final int emoji_26f3 = 2131232590;

    public static final int emoji_26f4 = 2131232591;

    public static final int emoji_26f5 = 2131232592;

    public static final int emoji_26f7 = 2131232593;

    public static final int emoji_26f8 = 2131232594;

    /**
     * emoji_26f9 holds 2131232595, with extensions to 2131232600, so emoji_26fa holds 2131232601.
     */
    public static final int emoji_26f9 = 2131232595;

    public static final int emoji_26f9_1f3fb = 2131232596;

    public static final int emoji_26f9_1f3fc = 2131232597;

    public static final int emoji_26f9_1f3fd = 2131232598;

    public static final int emoji_26f9_1f3fe = 2131232599;

    public static final int emoji_26f9_1f3ff = 2131232600;

    public static final int emoji_26fa = 2131232601;

    public static final int emoji_26fd = 2131232602;

    public static final int emoji_2702 = 2131232603;

    public static final int emoji_2705 = 2131232604;

    public static final int emoji_2708 = 2131232605;

    public static final int emoji_2709 = 2131232606;

    /**
     * The four bases 270a, 270b, 270c and 270d each carry five extensions, so their values step by
     * 6: 2131232607, 2131232613, 2131232619 and 2131232625. emoji_270f follows at 2131232631.
     */
    public static final int emoji_270a = 2131232607;

    public static final int emoji_270a_1f3fb = 2131232608;

    public static final int emoji_270a_1f3fc = 2131232609;

    public static final int emoji_270a_1f3fd = 2131232610;

    public static final int emoji_270a_1f3fe = 2131232611;

    public static final int emoji_270a_1f3ff = 2131232612;

    public static final int emoji_270b = 2131232613;

    public static final int emoji_270b_1f3fb = 2131232614;

    public static final int emoji_270b_1f3fc = 2131232615;

    public static final int emoji_270b_1f3fd = 2131232616;

    public static final int emoji_270b_1f3fe = 2131232617;

    public static final int emoji_270b_1f3ff = 2131232618;

    public static final int emoji_270c = 2131232619;

    public static final int emoji_270c_1f3fb = 2131232620;

    public static final int emoji_270c_1f3fc = 2131232621;

    public static final int emoji_270c_1f3fd = 2131232622;

    public static final int emoji_270c_1f3fe = 2131232623;

    public static final int emoji_270c_1f3ff = 2131232624;

    public static final int emoji_270d = 2131232625;

    public static final int emoji_270d_1f3fb = 2131232626;

    public static final int emoji_270d_1f3fc = 2131232627;

    public static final int emoji_270d_1f3fd = 2131232628;

    public static final int emoji_270d_1f3fe = 2131232629;

    public static final int emoji_270d_1f3ff = 2131232630;

    public static final int emoji_270f = 2131232631;

    public static final int emoji_2712 = 2131232632;

    public static final int emoji_2714 = 2131232633;

    public static final int emoji_2716 = 2131232634;

    public static final int emoji_271d = 2131232635;

    public static final int emoji_2721 = 2131232636;

    public static final int emoji_2728 = 2131232637;

    public static final int emoji_2733 = 2131232638;

    public static final int emoji_2734 = 2131232639;

    public static final int emoji_2744 = 2131232640;

    public static final int emoji_2747 = 2131232641;

    public static final int emoji_274c = 2131232642;

    public static final int emoji_274e = 2131232643;

    public static final int emoji_2753 = 2131232644;

    public static final int emoji_2754 = 2131232645;

    public static final int emoji_2755 = 2131232646;

    public static final int emoji_2757 = 2131232647;

    public static final int emoji_2763 = 2131232648;

    /**
     * emoji_2764 holds 2131232649. The same group appears inside the long joined names above,
     * which keep their own values, such as 2131231823.
     */
    public static final int emoji_2764 = 2131232649;

    public static final int emoji_2795 = 2131232650;

    public static final int emoji_2796 = 2131232651;

    public static final int emoji_2797 = 2131232652;

    public static final int emoji_27a1 = 2131232653;

    public static final int emoji_27b0 = 2131232654;

    public static final int emoji_27bf = 2131232655;

    public static final int emoji_2934 = 2131232656;

    public static final int emoji_2935 = 2131232657;

    public static final int emoji_2b05 = 2131232658;

    public static final int emoji_2b06 = 2131232659;

    public static final int emoji_2b07 = 2131232660;

    public static final int emoji_2b1b = 2131232661;

    public static final int emoji_2b1c = 2131232662;

    public static final int emoji_2b50 = 2131232663;

    public static final int emoji_2b55 = 2131232664;

    public static final int emoji_3030 = 2131232665;

    public static final int emoji_303d = 2131232666;

    public static final int emoji_3297 = 2131232667;

    public static final int emoji_3299 = 2131232668;

    /**
     * emoji_871 is the last emoji_ field at 2131232669. That equals 2131231048 + 1621, which
     * closes the 1622-entry run. It sorts after emoji_3299 (2131232668) because its first
     * character, '8', exceeds '3', even though its name is shorter.
     */
    public static final int emoji_871 = 2131232669;

    /**
     * ic_back_gray holds 2131232743, which is 74 above emoji_871. The ic_ fields that follow are
     * spread out and do not form a run.
     */
    public static final int ic_back_gray = 2131232743;

    /**
     * The values here climb unevenly: ic_clear_all is 2131232773, then 2131232778 and 2131232779.
     * The gaps of 30 and 5 mean these fields can only be looked up by name.
     */
    public static final int ic_clear_all = 2131232773;

    public static final int ic_comment_delete = 2131232778;

    public static final int ic_commet_clear = 2131232779;

    /**
     * "less" sorts before "more", giving 2131232817 and 2131232818 for this adjacent pair.
     */
    public static final int ic_expand_less_black_12dp = 2131232817;

    public static final int ic_expand_more_black_12dp = 2131232818;

    /**
     * This blank final has no initializer, so it is not a compile-time constant. It cannot be used
     * as a switch case label or annotation value, and each read goes through this class instead of
     * being copied into the caller. Java requires it to be assigned exactly once before class
     * initialization completes, which the static block does.
     */
    public static final int ic_had_sign;

    /**
     * ic_mark holds 2131232860. The value of ic_had_sign set in the static block, 2131232833,
     * falls between ic_expand_more_black_12dp (2131232818) and this field, so the ascending order
     * still holds across the blank final.
     */
    public static final int ic_mark = 2131232860;

    /**
     * ic_pen_setting, ic_save_signature and ic_stamp hold 2131232908, 2131232935 and 2131232960,
     * in name order with uneven gaps of 48, 27 and 25 from ic_mark onward.
     */
    public static final int ic_pen_setting = 2131232908;

    public static final int ic_save_signature = 2131232935;

    public static final int ic_stamp = 2131232960;

    /**
     * ios_thumb holds 2131233053, which is 93 above ic_stamp. ksw_md_thumb follows 4 higher at
     * 2131233057.
     */
    public static final int ios_thumb = 2131233053;

    public static final int ksw_md_thumb = 2131233057;

    /**
     * The first eight notification_ names run without a gap, 2131233137 through 2131233144. Within
     * them "bg" sorts before "bg_low" as a prefix, and "bg_low" before "bg_low_normal".
     */
    public static final int notification_action_background = 2131233137;

    public static final int notification_bg = 2131233138;

    public static final int notification_bg_low = 2131233139;

    public static final int notification_bg_low_normal = 2131233140;

    public static final int notification_bg_low_pressed = 2131233141;

    public static final int notification_bg_normal = 2131233142;

    public static final int notification_bg_normal_pressed = 2131233143;

    public static final int notification_icon_background = 2131233144;

    /**
     * The template names resume at 2131233146, one above the end of the eight-value run plus 1.
     * notification_tile_bg follows at 2131233148.
     */
    public static final int notification_template_icon_bg = 2131233146;

    public static final int notification_template_icon_low_bg = 2131233147;

    public static final int notification_tile_bg = 2131233148;

    /**
     * "notify_" sorts after every "notification_" name because 'y' exceeds 'c' at the fifth
     * character. This field holds 2131233151.
     */
    public static final int notify_panel_notification_icon_bg = 2131233151;

    /**
     * The five pattern_ names hold 2131233156 through 2131233160 without gaps. "btn_touched"
     * precedes "button_untouched" because 't' < 'u' at the second letter of the word after
     * "pattern_".
     */
    public static final int pattern_btn_touched = 2131233156;

    public static final int pattern_button_untouched = 2131233157;

    public static final int pattern_circle_blue = 2131233158;

    public static final int pattern_circle_green = 2131233159;

    public static final int pattern_circle_white = 2131233160;

    /**
     * The four pen_seek_bar_ names hold 2131233163 through 2131233166. "layer_list" sorts before
     * "selector", and "selector" before the two "thumb_" names, by first letter.
     */
    public static final int pen_seek_bar_layer_list = 2131233163;

    public static final int pen_seek_bar_selector = 2131233164;

    public static final int pen_seek_bar_thumb_pressed = 2131233165;

    public static final int pen_seek_bar_thumb_unpress = 2131233166;

    /**
     * radius_bg_dialog_ios holds 2131233229. The three switch_btn_ names after it hold 2131233337
     * to 2131233339.
     */
    public static final int radius_bg_dialog_ios = 2131233229;

    public static final int switch_btn_back_drawable = 2131233337;

    public static final int switch_btn_off = 2131233338;

    public static final int switch_btn_thumb_selector = 2131233339;

    /**
     * The tooltip pair holds 2131233361 and 2131233362. The second is the largest value in the
     * class and lies 16250285 below Integer.MAX_VALUE (2147483647), so every field fits in an int
     * as a positive number.
     */
    public static final int tooltip_frame_dark = 2131233361;

    public static final int tooltip_frame_light = 2131233362;

    // Assigned at class init, so callers read it at run time rather than inlining it
    static {
        // The static block runs once, when the class is initialized, and finishes before any other
        // thread can read this field from the initialized class. If the literal moved onto the
        // declaration, the field would become a compile-time constant, and callers would copy
        // 2131232833 into their own code.
        ic_had_sign = 2131232833;
    }
}
