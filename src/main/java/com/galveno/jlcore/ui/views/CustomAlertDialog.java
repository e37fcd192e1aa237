/*
 * Builds and shows a two-button alert dialog whose style, layout and views are all looked up by
 * resource name at runtime. Callers set the texts, listeners and cancel flag on the Builder, then
 * call create or show. create inflates the layout, fills only the text views whose strings are
 * non-empty, and wires the two button views to one shared handler. That handler logs a click
 * event, dismisses the dialog and then runs the caller's listener. show also logs a popup event
 * carrying the four strings after the dialog is displayed.
 */
package com.galveno.jlcore.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jl.common.event.EventsApi;
import com.jl.common.proxy.Pair;
import com.jl.common.tools.ResourceUtils;

/**
 * 自定义提示框
 *
 */
public class CustomAlertDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.create; the themed style and a transparent
     * window background are applied here once.
     */
    private CustomAlertDialog(Context context) {
        super(context, ResourceUtils.getStyleIdByName(context, "jl_common_dialog"));

        // getWindow can return null, so the background is set only when a window exists.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(ResourceUtils.getColorIdByName(context, "jl_transparent"));
        }
    }

    /**
     * CustomAlertDialog的创建者
     */
    @SuppressWarnings("FieldCanBeLocal")
    public static class Builder {
        public String                    info;
        public String                    title;
        public String                    positiveText;
        public String                    negativeText;
        public boolean                   cancelable;
        public View.OnClickListener      positiveClickListener;
        public View.OnClickListener      negativeClickListener;

        /**
         * Returns a listener bound to one button tag ("positive" or "negative") and the dialog it
         * closes; the tag picks both the text that is logged and the listener that is called.
         */
        private View.OnClickListener defaultClickListener(String click, CustomAlertDialog dialog) {
            return new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Any tag other than "positive" logs negativeText, so the log text and the
                    // listener choice below must stay in step with the tags used in create.
                    EventsApi.log("popup_click", new Pair("btn_text", "positive".equals(click) ? positiveText : negativeText));

                    // The dialog is dismissed before the caller's listener runs, so the listener
                    // sees it already closed; with a null listener the click only logs and
                    // dismisses.
                    dialog.dismiss();

                    View.OnClickListener listener     = null;
                    if ("positive".equals(click)) {
                        listener = positiveClickListener;
                    } else if ("negative".equals(click)) {
                        listener = negativeClickListener;
                    }
                    if (listener != null) {
                        listener.onClick(view);
                    }
                }
            };
        }

        /**
         * 创建一个警告框
         */
        public CustomAlertDialog create(Context context) {
            CustomAlertDialog dialog = new CustomAlertDialog(context);
            View              layout = LayoutInflater.from(context)
                    .inflate(ResourceUtils.getLayoutIdByName(context, "jl_custom_alert_dialog"), null);

            // The three arrays are parallel: index 0 is the title, 1 the message, 2 the positive
            // button and 3 the negative button; an empty entry in clicks means that view gets no
            // click handler.
            String[]          names  = new String[]{title, info, positiveText, negativeText};
            String[]          views  = new String[]{
                    "jl_custom_alert_dialog_title",
                    "jl_custom_alert_dialog_message",
                    "jl_custom_alert_dialog_positive_btn",
                    "jl_custom_alert_dialog_negative_btn"
            };
            String[]          clicks = new String[]{
                    "", "",
                    "positive",
                    "negative"
            };

            for (int index = 0; index < names.length; index++) {
                // Null or empty strings are skipped, so their views keep the visibility the layout
                // gives them; for example, setting only info and positiveText fills the message
                // and one button.
                if (TextUtils.isEmpty(names[index])) {
                    continue;
                }

                // The result is used without a null check, so the layout must contain every view
                // named in the views array.
                TextView view = layout.findViewById(ResourceUtils.getViewIdByName(context, views[index]));
                view.setVisibility(View.VISIBLE);
                view.setText(names[index]);
                if (!TextUtils.isEmpty(clicks[index])) {
                    view.setOnClickListener(defaultClickListener(clicks[index], dialog));
                }
            }

            // cancelable is false unless setCancelable(true) was called, so by default the back
            // key does not cancel the dialog.
            dialog.setCancelable(cancelable);
            dialog.setContentView(layout);

            return dialog;
        }

        /**
         * 该弹框是否可取消
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 弹框文字
         */
        public Builder setInfo(String info) {
            this.info = info;
            return this;
        }

        /**
         * 第二个按钮 即取消
         */
        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeClickListener = listener;
            return this;
        }

        /**
         * 第一个按钮 即确定
         */
        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveClickListener = listener;
            return this;
        }

        /**
         * 弹框标题
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 直接显示
         */
        public void show(Context context) {
            // Each call inflates a new dialog; the popup event is logged only after show returns.
            create(context).show();

            EventsApi.log("popup",
                    new Pair("title", title),
                    new Pair("msg", info),
                    new Pair("confirm_text", positiveText),
                    new Pair("deny_text", negativeText));
        }
    }
}
