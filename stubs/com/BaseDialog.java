// Stand-in for the dialog library's dialog and Builder: an android.app.Dialog with an optional
// title, content, item list, custom view and positive/negative buttons. A button or item runs its
// callback, then dismisses the dialog.
package com;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class BaseDialog extends Dialog {

    public interface ButtonCallback {
        void onClick(BaseDialog dialog, DialogButton which);
    }

    public interface ListCallback {
        void onSelection(BaseDialog dialog, View itemView, int position, CharSequence text);
    }

    private final int padding;
    private View customView;
    private TextView positiveButton;
    private TextView negativeButton;

    protected BaseDialog(final Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touch-outside first: enabling it would turn cancelable back on.
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        setCancelable(builder.cancelable);
        padding = (int) (24 * builder.context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        root.setBackgroundColor(builder.backgroundColor);

        if (builder.title != null) {
            root.addView(text(builder.title, 20, builder.titleColor, builder.mediumFont));
        }
        if (builder.content != null) {
            root.addView(text(builder.content, 16, builder.contentColor, builder.regularFont));
        }
        if (builder.items != null) {
            for (int i = 0; i < builder.items.length; i++) {
                final int position = i;
                final CharSequence item = builder.items[i];
                TextView row = text(item, 16, builder.itemsColor, builder.regularFont);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (builder.listCallback != null) {
                            builder.listCallback.onSelection(BaseDialog.this, v, position, item);
                        }
                        dismiss();
                    }
                });
                root.addView(row);
            }
        }
        if (builder.customViewRes != 0) {
            customView = LayoutInflater.from(builder.context).inflate(builder.customViewRes, root, false);
            if (builder.widgetColor != 0) {
                tint(customView, builder.widgetColor);
            }
            if (builder.wrapInScrollView) {
                ScrollView scrollView = new ScrollView(builder.context);
                scrollView.addView(customView);
                root.addView(scrollView);
            } else {
                root.addView(customView);
            }
        }

        LinearLayout buttons = new LinearLayout(builder.context);
        buttons.setGravity(Gravity.END);
        negativeButton = button(builder.negativeText, builder.negativeColor, builder.mediumFont,
                DialogButton.NEGATIVE, builder.onNegative);
        positiveButton = button(builder.positiveText, builder.positiveColor, builder.mediumFont,
                DialogButton.POSITIVE, builder.onPositive);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(buttons);

        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        int width = (int) (builder.context.getResources().getDisplayMetrics().widthPixels * 0.85f);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View getCustomView() {
        return customView;
    }

    public View getActionButton(DialogButton which) {
        return which == DialogButton.POSITIVE ? positiveButton : negativeButton;
    }

    private TextView text(CharSequence value, int sizeSp, int color, Typeface typeface) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        view.setPadding(0, padding / 4, 0, padding / 4);
        return view;
    }

    private TextView button(CharSequence label, int color, Typeface typeface, final DialogButton which,
                            final ButtonCallback callback) {
        TextView view = text(label, 15, color, typeface);
        view.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        view.setVisibility(label == null ? View.GONE : View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(BaseDialog.this, which);
                }
                dismiss();
            }
        });
        return view;
    }

    /** Gives every EditText in the custom view the widget colour. */
    private static void tint(View view, int color) {
        if (view instanceof EditText) {
            view.setBackgroundTintList(ColorStateList.valueOf(color));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tint(group.getChildAt(i), color);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence[] items;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private int titleColor = Color.BLACK;
        private int contentColor = Color.DKGRAY;
        private int itemsColor = Color.BLACK;
        private int positiveColor = Color.BLACK;
        private int negativeColor = Color.BLACK;
        private int widgetColor;
        private int backgroundColor = Color.WHITE;
        private Typeface mediumFont;
        private Typeface regularFont;
        private int customViewRes;
        private boolean wrapInScrollView;
        private ListCallback listCallback;
        private ButtonCallback onPositive;
        private ButtonCallback onNegative;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public final Context getContext() {
            return context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder titleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder content(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        public Builder contentText(String text) {
            content = text;
            return this;
        }

        public Builder contentColor(int color) {
            contentColor = color;
            return this;
        }

        public Builder items(int arrayRes) {
            items = context.getResources().getTextArray(arrayRes);
            return this;
        }

        public Builder itemsColor(int color) {
            itemsColor = color;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            listCallback = callback;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            customViewRes = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder widgetColor(int color) {
            widgetColor = color;
            return this;
        }

        /** medium is used for the title and buttons, regular for the content and items. */
        public Builder typeface(Typeface medium, Typeface regular) {
            mediumFont = medium;
            regularFont = regular;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder onPositive(ButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(ButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public BaseDialog build() {
            return new BaseDialog(this);
        }

        public BaseDialog show() {
            BaseDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
