/*
 * Plain int constants for drawable resources, named by button style (icon or text), theme (dark or
 * light) and state; nothing here looks them up or checks them.
 */
package app.fileops.resids;

/**
 * Drawable resource ids.
 */
public final class ResourceIds {

    /**
     * Being compile-time constants, these values are copied into every class that uses them, so
     * they must match the ids the resource build assigns.
     */
    public static final int common_full_open_on_phone = 0x7f080071;

    /**
     * Each dark or light variant has a base entry plus focused, normal and normal_background
     * entries, while disabled has no theme split.
     */
    public static final int common_google_signin_btn_icon_dark = 0x7f080072;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f080073;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f080074;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f080075;
    public static final int common_google_signin_btn_icon_disabled = 0x7f080076;
    public static final int common_google_signin_btn_icon_light = 0x7f080077;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f080078;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f080079;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f08007a;
    public static final int common_google_signin_btn_text_dark = 0x7f08007b;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f08007c;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f08007d;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f08007e;
    public static final int common_google_signin_btn_text_disabled = 0x7f08007f;
    public static final int common_google_signin_btn_text_light = 0x7f080080;
    public static final int common_google_signin_btn_text_light_focused = 0x7f080081;
    public static final int common_google_signin_btn_text_light_normal = 0x7f080082;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f080083;

    public static final int googleg_disabled_color_18 = 0x7f08008c;
    public static final int googleg_standard_color_18 = 0x7f08008d;
}
