package com.dalnolin.linktodo._main.write_todo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.write_todo.WriteToDoActivity;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.common.dialog.MessageBox;
import com.dalnolin.linktodo.common.custom.LoadingDialog;
import com.dalnolin.sdk.annontation.CustomAnnontation;
import com.dalnolin.sdk.annontation.CustomAnnontationInterface.FindView;
import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.StringUtils;

public class UrlFragment extends Fragment {
    @FindView(textsize = 15)
    View btn_cancel;
    @FindView(textsize = 15)
    View btn_next;
    @FindView(textsize = 15)
    EditText ed_url;
    @FindView(textsize = AppUtils.SIZE_FONT_DEFAULT)
    TextView tv_http, tv_https, tv_dot_com, tv_dot_net;
    @FindView(textsize = 14)
    TextView tv_desc;
    @FindView(textsize = AppUtils.SIZE_FONT_DEFAULT)
    TextView tip_url;

    WriteToDoActivity mContext;

    /**
     * True from a Next tap until the fetch succeeds or a confirm dialog is answered.
     */
    boolean mRunning;

    public static UrlFragment newInstance(int position) {
        UrlFragment f = new UrlFragment();
        Bundle args = new Bundle();
        args.putInt("step", position);
        f.setArguments(args);

        return f;
    }

    public static void insertText(EditText editText, String textToInsert) {
        // get the cursor position of editText
        int startSelection = editText.getSelectionStart();
        int endSelection = editText.getSelectionEnd();
        // A negative selection index, such as -1 when there is no selection, is clamped to 0, so
        // the text then goes in at the start.
        startSelection = Math.max(startSelection, 0);
        endSelection = Math.max(endSelection, 0);

        // min/max allow a backward selection: in "abc" with start 3 and end 1, the span 1..3
        // becomes ".com", giving "a.com". With no selection both ends match and the text is simply
        // inserted.
        editText.getText().replace(Math.min(startSelection, endSelection), Math.max(startSelection, endSelection), textToInsert, 0, textToInsert.length());
    }

    public static void insertTextLeft(EditText editText, String textToInsert) {
        editText.getText().insert(0, textToInsert, 0, textToInsert.length());
    }

    private void checkAndSaveUrl() {
        // Ignores taps while a check is still in progress.
        if (mRunning) {
            return;
        }
        mRunning = true;

        String url = ed_url.getText().toString();
        url = AppUtils.extractUrl(url);
        if (StringUtils.isEmpty(url)) {
            // The dialog's answer clears mRunning; until then, Next does nothing.
            showConfirmDialog(R.string.error_invalid_url_save);
        } else {
            // The result is moved onto the UI thread because the branches touch dialogs and views.
            mContext.getOGTag(url, isSuccess -> mContext.runOnUiThread(() -> {
                if (isSuccess == false) {
                    showConfirmDialog(R.string.msg_save_url_failed);
                } else {
                    // On success the loading dialog is closed, the title step opens, and the guard
                    // is released.
                    LoadingDialog.show(mContext, false);
                    mContext.Step(WriteToDoActivity.STEP_2);
                    mRunning = false;
                }
            }));
        }
    }

    private void showConfirmDialog(int msg_id) {
        // Both answers close the loading dialog and release the guard; yes moves to the title step
        // without OG data, and no stays on this page.
        MessageBox.open(mContext, getString(msg_id), getString(R.string.yes), getString(R.string.no), new MessageBox.MessageBoxListener() {
            @Override
            public void OnNo() {
                LoadingDialog.show(mContext, false);
                mRunning = false;
            }

            @Override
            public void OnYes() {
                LoadingDialog.show(mContext, false);
                mContext.Step(WriteToDoActivity.STEP_2);
                mRunning = false;
            }
        });
    }

    public void initLayout(Bundle bundle) {
        btn_cancel.setOnClickListener(v -> mContext.finish());
        btn_next.setOnClickListener(v -> checkAndSaveUrl());
        // Prefill works as on the title page: existing text is selected in full; when the field is
        // empty, it is focused and the keyboard is forced up.
        String url = mContext.getToDoParams().getUrl();
        ed_url.setText(url);
        int len = ed_url.getText().length();
        if (len > 0) {
            ed_url.setSelection(0, len);
        } else {
            ed_url.requestFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        // The scheme labels prepend, while the domain labels replace the selection at the cursor.
        tv_http.setOnClickListener(v -> insertTextLeft(ed_url, "http://"));
        tv_https.setOnClickListener(v -> insertTextLeft(ed_url, "https://"));
        tv_dot_com.setOnClickListener(v -> insertText(ed_url, ".com"));
        tv_dot_net.setOnClickListener(v -> insertText(ed_url, ".net"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = (WriteToDoActivity) getActivity();

        View v = inflater.inflate(R.layout.fragment_write_todo_1, container, false);
        FontUtils.setViewGroupFont((ViewGroup) v, AppUtils.getDefaultFont(mContext), AppUtils.SIZE_FONT_DEFAULT, View.class);
        new CustomAnnontation(mContext, this, v);

        initLayout(savedInstanceState);

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only forwards to the base class; this page does nothing extra when shown.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
