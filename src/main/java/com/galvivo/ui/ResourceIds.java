/*
 * Layout and view ids from the generated R class are gathered into two nested classes, layout and
 * id, so other code refers to these resources through one fixed set of constants. Each constant
 * takes its value straight from the R entry with the same name. Renaming or removing a resource
 * therefore breaks the build here first.
 */
package com.galvivo.ui;

/**
 * The ids of the layouts and views that the view binding classes inflate and look up.
 */
public final class ResourceIds {
    /**
     * Each field copies the R.layout entry of the same name, so these names must stay in step with
     * the layout files.
     */
    public static final class layout {
        public static final int hive_default_popup = R.layout.hive_default_popup;
        public static final int hive_permission_content = R.layout.hive_permission_content;
        public static final int hive_permission_popup = R.layout.hive_permission_popup;
        public static final int hive_repayment = R.layout.hive_repayment;
        public static final int hive_repayment_rectangle_1 = R.layout.hive_repayment_rectangle_1;
        public static final int social_dialog = R.layout.social_dialog;
    }
    /**
     * View ids copied from R.id under their resource names; they must match ids that exist in the
     * layouts listed above.
     */
    public static final class id {
        public static final int hive_default_popup_dialog_close = R.id.hive_default_popup_dialog_close;
        public static final int hive_default_popup_dialog_main_button = R.id.hive_default_popup_dialog_main_button;
        public static final int hive_default_popup_dialog_message = R.id.hive_default_popup_dialog_message;
        public static final int hive_default_popup_dialog_sub_button = R.id.hive_default_popup_dialog_sub_button;
        public static final int hive_default_popup_dialog_timer = R.id.hive_default_popup_dialog_timer;
        public static final int hive_default_popup_dialog_title = R.id.hive_default_popup_dialog_title;
        public static final int hive_default_popup_scroll_view = R.id.hive_default_popup_scroll_view;
        public static final int hive_permission_dialog_main_button = R.id.hive_permission_dialog_main_button;
        public static final int hive_permission_dialog_message = R.id.hive_permission_dialog_message;
        public static final int hive_permission_dialog_title = R.id.hive_permission_dialog_title;
        public static final int hive_permission_scroll_content_linear = R.id.hive_permission_scroll_content_linear;
        public static final int hive_permission_scroll_view = R.id.hive_permission_scroll_view;
        public static final int hive_permission_string_text_view = R.id.hive_permission_string_text_view;
        public static final int hive_permission_top_margin = R.id.hive_permission_top_margin;
        public static final int hive_repayment_rectangle_1_content = R.id.hive_repayment_rectangle_1_content;
        public static final int hive_repayment_rectangle_1_title = R.id.hive_repayment_rectangle_1_title;
        public static final int popupLayout = R.id.popupLayout;
        public static final int popup_button_area_layout = R.id.popup_button_area_layout;
        public static final int popup_button_main_button = R.id.popup_button_main_button;
        public static final int social_BackToGame = R.id.social_BackToGame;
        public static final int social_BackToGameArrow = R.id.social_BackToGameArrow;
        public static final int social_DialogBottomWebview = R.id.social_DialogBottomWebview;
        public static final int social_DialogTopBar = R.id.social_DialogTopBar;
        public static final int social_HiveSpinner = R.id.social_HiveSpinner;
        public static final int social_HiveWebview = R.id.social_HiveWebview;
    }
}
