package com.dalnolin.linktodo._main.write_todo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.write_todo.WriteToDoActivity;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.common.custom.ToastHelper;
import com.dalnolin.linktodo.common.link.ImageLoader;
import com.dalnolin.sdk.annontation.CustomAnnontation;
import com.dalnolin.sdk.annontation.CustomAnnontationInterface.FindView;
import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.KeyboardUtil;
import com.dalnolin.sdk.util.StringUtils;

public class TitleFragment extends Fragment {
    @FindView(textsize = 15)
    View btn_cancel;
    @FindView(textsize = 15)
    View btn_next;
    @FindView(textsize = 15)
    EditText ed_title;
    @FindView(textsize = 15)
    View btn_prev;

    @FindView
    ImageView iv_img;

    WriteToDoActivity mContext;

    public static TitleFragment newInstance(int position) {
        TitleFragment f = new TitleFragment();
        Bundle args = new Bundle();
        args.putInt("step", position);
        f.setArguments(args);

        return f;
    }

    private void submitTitle() {
        String title = ed_title.getText().toString();
        if (StringUtils.isEmpty(title)) {
            // Stays on this page; nothing is stored.
            ToastHelper.show(mContext, getString(R.string.error_title));
            return;
        }
        // The trimmed text is stored, while the emptiness check above sees the untrimmed text.
        mContext.getToDoParams().setTitle(title.trim());
        // a new item with a preset tag is saved right away, skipping tag selection
        if (StringUtils.isEmpty(mContext.getTagID()) || !mContext.isIsNew()) {
            // The third step is the tag list.
            mContext.Step(WriteToDoActivity.STEP_3);
        } else {
            mContext.save();
        }
    }

    public void initLayout(Bundle bundle) {

        btn_cancel.setOnClickListener(v -> mContext.finish());
        // Goes back to the URL step.
        btn_prev.setOnClickListener(v -> mContext.Step(WriteToDoActivity.STEP_1));
        btn_next.setOnClickListener(v -> submitTitle());
        // Tapping the image hides the keyboard.
        iv_img.setOnClickListener(v -> KeyboardUtil.hideKeyboard(mContext));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = (WriteToDoActivity) getActivity();

        View v = inflater.inflate(R.layout.fragment_write_todo_2, container, false);
        FontUtils.setViewGroupFont((ViewGroup) v, AppUtils.getDefaultFont(mContext), AppUtils.SIZE_FONT_DEFAULT, View.class);
        new CustomAnnontation(mContext, this, v);

        initLayout(savedInstanceState);

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // mContext is set only in onCreateView, and the pager can call this before the view
        // exists, so the null checks skip that early call.
        if (isVisibleToUser && null != mContext && null != mContext.getToDoParams()) {
            String title = mContext.getToDoParams().getTitle();
            ed_title.setText(title);
            // The length is read back from the field, so a null title gives 0 and takes the focus
            // branch.
            int len = ed_title.getText().length();
            if (len > 0) {
                // The whole title is selected, so typing replaces it.
                ed_title.setSelection(0, len);
            } else {
                ed_title.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }

            // The image is reloaded from the params each time the page is shown.
            ImageLoader.set(mContext, iv_img, mContext.getToDoParams().getImg(), false);
        }
    }
}
