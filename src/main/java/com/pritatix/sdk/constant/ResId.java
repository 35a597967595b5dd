/*
 * Nested classes are named after resource types, so ResId.layout.x reads like R.layout.x but holds
 * only the name. That name is resolved at runtime, in the way SdkActivity calls
 * ResUtil.getResId(this, type, name).
 */
package com.pritatix.sdk.constant;

/**
 * Names of the SDK's resources and of the service classes it loads by reflection.
 */
public class ResId {

    public static class layout {
        /**
         * Each value equals its field name, so renaming a resource means updating both.
         */
        public static final String lt_activate_dialog = "lt_activate_dialog";
        public static final String custom_scale_dialog = "custom_scale_dialog";
    }

    public static class id {
        public static final String lt_activate_edit = "lt_activate_edit";
        public static final String lt_common_submit = "lt_common_submit";
        public static final String lt_common_close = "lt_common_close";
        public static final String alertdialog_title_text = "alertdialog_title_text";
        public static final String alertdialog_message = "alertdialog_message";
        public static final String btn_negative = "btn_negative";
        public static final String btn_positive = "btn_positive";
        public static final String btn_single = "btn_single";
        public static final String btn_two = "btn_two";
        // Looked up as a style resource.
        public static final String lt_common_dialog_style = "lt_common_dialog_style";
    }

    public static class string {
        public static final String lt_confirm_text = "lt_confirm_text";
        public static final String lt_input_activate_msg = "lt_input_activate_msg";
    }

    public static class clazz {
        // The official-channel service; this build does not ship it.
        public static final String pritatix_service = "com.pritatix.sdk.channel.pritatix.PritatixService";
        /**
         * This must match ChannelService's fully qualified name; renaming that package breaks
         * loading unless this string changes too.
         */
        public static final String channel_service = "com.pritatix.sdk.channel.ChannelService";
    }
}
