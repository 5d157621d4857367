/*
 * Shows a message dialog in the library's own style, with a positive button and a negative one
 * that appears only when its text was set. The setters only store values, and onCreate reads them
 * once when the dialog is first created, so they must be called before the dialog is shown. A
 * button click dismisses the dialog and then tells the DialogClickListener, if one is set, which
 * button it was.
 */
package com.galtenor.yunui.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtenor.yunui.R;

/**
 * 通用提示弹窗: a message with a positive button and an optional negative button.
 */
public class YunCustomDialog extends Dialog implements View.OnClickListener {
    /**
     * Values set before onCreate are cached here and applied once the layout is inflated.
     */
    private String mMessage;
    private String mPositionMsg;
    /**
     * Null means the negative button is hidden and gets no click listener.
     */
    private String mNegativeMsg;
    private DialogClickListener mDialogClickListener;

    public YunCustomDialog(Context context) {
        super(context, R.style.YunCustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yun_custom_dialog);
        TextView messageView = findViewById(R.id.yun_dialog_message);
        Button positiveView = findViewById(R.id.yun_dialog_positive);
        Button negativeView = findViewById(R.id.yun_dialog_negative);
        // A null message or button text leaves the view empty, since TextView shows null as empty
        // text.
        messageView.setText(mMessage);
        positiveView.setText(mPositionMsg);
        positiveView.setOnClickListener(this);
        // The negative button shows only when its text was set.
        if (mNegativeMsg != null) {
            negativeView.setText(mNegativeMsg);
            negativeView.setOnClickListener(this);
        } else {
            // GONE so that the hidden button takes no room in the layout.
            negativeView.setVisibility(View.GONE);
        }
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setPositionMsg(String positionMsg) {
        mPositionMsg = positionMsg;
    }

    public void setNegativeMsg(String negativeMsg) {
        mNegativeMsg = negativeMsg;
    }

    public void setDialogListener(DialogClickListener dialogClickListener) {
        mDialogClickListener = dialogClickListener;
    }

    @Override
    public void onClick(View view) {
        // Closes the dialog before notifying the listener.
        this.dismiss();
        if (mDialogClickListener != null) {
            if (view.getId() == R.id.yun_dialog_positive) {
                mDialogClickListener.onPositiveClick();
            } else {
                mDialogClickListener.onNegativeClick();
            }
        }
    }

    public interface DialogClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
