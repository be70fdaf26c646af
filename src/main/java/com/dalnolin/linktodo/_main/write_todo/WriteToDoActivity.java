package com.dalnolin.linktodo._main.write_todo;

import io.fabric.sdk.android.Fabric;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.write_todo.adapter.WriteTodoPagerAdapter;
import com.dalnolin.linktodo._main.write_todo.model.ToDoParams;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.application.Keys;
import com.dalnolin.linktodo.network.AbstractResponseCallback;
import com.dalnolin.linktodo.network.ApiClient;
import com.dalnolin.linktodo.common.custom.CustomLockViewPager;
import com.dalnolin.linktodo.common.custom.LoadingDialog;
import com.dalnolin.linktodo.common.custom.ToastHelper;
import com.dalnolin.linktodo.util.ViewHelper;
import com.dalnolin.sdk.activity.PermissionActivity;
import com.dalnolin.sdk.annontation.CustomAnnontationInterface;
import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.PreferenceUtils;
import com.dalnolin.sdk.util.StringUtils;
import com.google.gson.Gson;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;

import java.util.HashMap;
import java.util.List;

public class WriteToDoActivity extends PermissionActivity {
    public final static int FRAGMENT_SIZE = 3;
    /**
     * Zero-based pager positions passed to setCurrentItem.
     */
    public final static int STEP_1 = 0;
    public final static int STEP_2 = 1;
    public final static int STEP_3 = 2;
    /**
     * Same object as this, set first in onCreate, so anonymous callbacks can reach the activity
     * without their own this shadowing it.
     */
    Activity mContext;
    /**
     * Title read from the crawled page in onPos and reset to "" at each getOGTag; applyPreview
     * uses it only when neither the caller nor the og:title supplied one.
     */
    String mFirstTitle;
    boolean mIsNew;
    WriteTodoPagerAdapter mPagerAdapter;
    /**
     * Single request object shared with the page fragments: built in initView, filled by
     * applyPreview, replaced in part by a tag result, and serialized whole by save.
     */
    ToDoParams mParams;
    String mTagID;
    TextCrawler mTextCrawler;
    String mTitle;
    String mToDoID;
    String mType;
    String mUrl;
    /**
     * initView dereferences this at once, so the annotation binding must be done before onCreate
     * reaches initView.
     */
    @CustomAnnontationInterface.FindView(id = R.id.layout_pager)
    CustomLockViewPager mViewPager;
    /**
     * Index of the shown page, kept in line by onPageSelected, Step, onBackPressed and the
     * post-crawl jump; onActivityResult uses it to find the fragment to forward to.
     */
    int mVisibleFragment;

    private void initView() {
        Fabric.with(this, new Crashlytics());
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("투두 작성"));

        // Stays hidden until the crawl listener runs, or is shown at once below when there is no
        // URL to crawl.
        mViewPager.setVisibility(View.INVISIBLE);
        mTextCrawler = new TextCrawler();

        mParams = new ToDoParams();
        mParams.setTag(mTagID);
        mParams.set_id(mToDoID);
        mParams.setTitle(mTitle);

        // The extracted value, not raw mUrl, is what gets crawled and stored; an empty result
        // skips crawling entirely.
        String url = AppUtils.extractUrl(mUrl);

        mParams.setUrl(url);

        mVisibleFragment = STEP_1;

        mPagerAdapter = new WriteTodoPagerAdapter(this, getSupportFragmentManager(), mViewPager);

        mViewPager.setAdapter(mPagerAdapter);

        // Records every page change so back navigation and result forwarding know the current
        // page.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mVisibleFragment = position;
            }
        });

        mViewPager.setLock(true);

        // The listener is wrapped in runOnUiThread before touching views; it closes the dialog
        // that getOGTag opened, and since this path always reports true, the pager opens on index
        // 1 without animation.
        if (StringUtils.isNotEmpty(url)) // 북마크 주소
            getOGTag(url, (isRelocate) -> runOnUiThread(() -> {
                LoadingDialog.show(mContext, false);
                mViewPager.setVisibility(View.VISIBLE);

                if (isRelocate) {
                    mVisibleFragment = STEP_2;
                    mViewPager.setCurrentItem(mVisibleFragment, false);
                }
            }));
        else
            mViewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Merges crawl results into the shared params. An og image overrides any image, while an og
     * title only fills an empty title. With no image yet, the first listed image whose URL
     * contains ".png" or ".jpg" is used: for ["a.gif", "b.jpg?w=1", "c.png"] that is "b.jpg?w=1",
     * since contains also matches mid-string. The title then falls back to mFirstTitle, and the
     * url is always overwritten.
     */
    @SuppressWarnings("unchecked")
    private void applyPreview(SourceContent ogTag) {
        HashMap metaTags = ogTag.getMetaTags();
        if (metaTags != null) {
            if (metaTags.containsKey("image"))
                getToDoParams().setImg(metaTags.get("image").toString());

            if (metaTags.containsKey("title")) {
                String title = metaTags.get("title").toString();
                if (StringUtils.isNotEmpty(title) && StringUtils.isEmpty(getToDoParams().getTitle()))
                    getToDoParams().setTitle(title);

            }
        }
        // 이미지 주소가 없을경우 다른패턴도 시도
        if (StringUtils.isEmpty(getToDoParams().getImg())) {
            List<String> listImages = ogTag.getImages();
            if (listImages != null && listImages.size() > 0) {
                for (int i = 0; i < listImages.size(); i++)
                    if (listImages.get(i).contains(".png") || listImages.get(i).contains(".jpg")) {
                        getToDoParams().setImg(ogTag.getImages().get(i));
                        break;
                    }
            }
        }

        if (StringUtils.isEmpty(getToDoParams().getTitle()))
            getToDoParams().setTitle(mFirstTitle);

        // Replaces the extracted URL set in initView with the crawler's final URL.
        getToDoParams().setUrl(ogTag.getFinalUrl());
    }

    /**
     * Shortcut for a new to-do under a tag, with no id, url or title.
     */
    public static void open(Activity activity, String tag) {
        open(activity, true, tag, null, null, null);
    }

    /**
     * Starts for result with request code 1000, so the code passed to setResult in save reaches
     * the caller's onActivityResult; the extras written here are the ones onCreate reads on a
     * fresh launch.
     */
    public static void open(Activity activity, boolean isnew, String tag, String todoid, String url, String title) {

        Intent intent = new Intent(activity, WriteToDoActivity.class);
        intent.putExtra("tag_id", tag);
        intent.putExtra("todo_id", todoid);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.putExtra("title", title);
        intent.putExtra("isnew", isnew);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 1000);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Context overload for callers without an Activity: same extras and flags, but started without
     * a result and without the fade transition.
     */
    public static void open(Context context, boolean isnew, String tag, String todoid, String url, String title) {

        Intent intent = new Intent(context, WriteToDoActivity.class);
        intent.putExtra("tag_id", tag);
        intent.putExtra("todo_id", todoid);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.putExtra("title", title);
        intent.putExtra("isnew", isnew);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Page switch for the fragments; the single-argument setCurrentItem uses the pager's default
     * smooth scroll, unlike the jump after crawling.
     */
    public void Step(int page) {
        mVisibleFragment = page;
        mViewPager.setCurrentItem(mVisibleFragment);
    }

    /**
     * Resets mFirstTitle, then either crawls url asynchronously or, for an empty url, clears the
     * image and title, stores the url and reports false synchronously.
     */
    public void getOGTag(String url, CompleteParseListener listener) {
        mFirstTitle = "";
        if (StringUtils.isNotEmpty(url)) {
            LoadingDialog.show(mContext, true);
            mTextCrawler.makePreview(new LinkPreviewCallback() {
                @Override
                public void onPre() {
                }

                @Override
                public void onPos(SourceContent ogTag, boolean b) {

                    mFirstTitle = ogTag.getTitle();

                    // Compared as a bare host string, lower-cased, so the case of the crawled
                    // value does not matter.
                    String host = ogTag.getCannonicalUrl();

                    if (StringUtils.isNotEmpty(host))
                        switch (host.toLowerCase()) {
                            case "blog.naver.com":
                                redirectNaverBlog(ogTag.getFinalUrl(), listener);
                                // Returning skips applyPreview and the listener here, because
                                // redirectNaverBlog calls both after its own crawl; the listener
                                // therefore fires once on this path.
                                return;
                        }

                    applyPreview(ogTag);

                    // Always true on the crawl path; the content returned by the crawl is not
                    // checked.
                    listener.OnCompleteParse(true);

                }
            }, url);
        } else {
            getToDoParams().setImg("");
            getToDoParams().setUrl(url);
            getToDoParams().setTitle("");
            listener.OnCompleteParse(false);
        }
    }

    public ToDoParams getToDoParams() {
        return mParams;
    }

    public String getTagID() {
        return mTagID;
    }

    public String getToDoID() {
        return mToDoID;
    }

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isIsNew() {
        return mIsNew;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 16 carries a chosen tag id: a non-empty one replaces the tag in mParams and
        // triggers save, which finishes the screen if the server reports success. Other results go
        // to the fragment findPagerFragment returns for the current page, and are dropped when it
        // returns null.
        if (requestCode == 1000)
            switch (resultCode) {
                case 16: // 태그 선택 결과
                    if (data != null) {
                        String strTag = data.getStringExtra("tag");
                        if (StringUtils.isNotEmpty(strTag)) {
                            mTagID = strTag;
                            mParams.setTag(mTagID);
                            save();
                        }
                    }
                    break;
                default:
                    Fragment fragment = findPagerFragment(mViewPager, mVisibleFragment);
                    if (fragment != null)
                        fragment.onActivityResult(requestCode, resultCode, data);
                    break;
            }


    }

    @Override
    public void onBackPressed() {
        // Pre-decrement keeps the field and the pager in step: from index 2, back goes to 1, then
        // to 0, and only at 0 does it close the screen.
        if (mVisibleFragment > 0)
            mViewPager.setCurrentItem(--mVisibleFragment);
        else {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        View rootLayout = LayoutInflater.from(this).inflate(R.layout.activity_write_todo, null);

        setContentView(rootLayout);

        FontUtils.setViewGroupFont((ViewGroup) rootLayout, AppUtils.getDefaultFont(mContext), AppUtils.SIZE_FONT_DEFAULT, View.class);

        ViewHelper.setStatusBarTranslucent(this, true);

        initialize(this, true, true, false);

        // A fresh launch reads the extras written by open, and a recreate reads the keys written
        // by onSaveInstanceState. A missing isnew defaults to true on launch but false on restore,
        // which is the Bundle default. initView then rebuilds mParams from these values alone.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            // open never sets a MIME type, so this is null for launches made through it.
            mType = intent.getType();
            mIsNew = intent.getBooleanExtra("isnew", true); // 새로운 북마크 입니다.
            mUrl = intent.getStringExtra(Intent.EXTRA_TEXT); //북마크 주소
            mToDoID = intent.getStringExtra("todo_id"); // 투두 아이디
            mTagID = intent.getStringExtra("tag_id"); // 태그 아이디
            mTitle = intent.getStringExtra("title");
        } else {
            mIsNew = savedInstanceState.getBoolean("isnew");
            mType = savedInstanceState.getString("type");
            mUrl = savedInstanceState.getString(Intent.EXTRA_TEXT);
            mToDoID = savedInstanceState.getString("todo_id");
            mTagID = savedInstanceState.getString("tag_id");
            mTitle = savedInstanceState.getString("title");
        }

        initView();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The null check covers a destroy before initView has created any crawler.
        if (mTextCrawler != null)
            mTextCrawler.cancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the launch inputs, under the same keys onCreate reads back on restore.
        outState.putString(Intent.EXTRA_TEXT, mUrl);
        outState.putString("type", mType);
        outState.putString("tag_id", mTagID);
        outState.putString("todo_id", mToDoID);
        outState.putString("title", mTitle);
        outState.putBoolean("isnew", mIsNew);
    }

    public void redirectNaverBlog(String url, CompleteParseListener listener) {

        // Held in mTextCrawler so that onDestroy cancels this crawl too.
        mTextCrawler = new TextCrawler();
        if (!url.toLowerCase().contains("://m.") && !url.toLowerCase().contains("://www"))
            url = url.replace("://", "://m.");

        mTextCrawler.makePreview(new LinkPreviewCallback() {
            @Override
            public void onPre() {
            }

            @Override
            public void onPos(SourceContent ogTag, boolean b) {

                applyPreview(ogTag);

                listener.OnCompleteParse(true);

            }
        }, url);
    }

    public void save() {
        // Serializes the whole shared params, including any tag set by a result, and posts it with
        // the key from Keys.getAKey.
        String json = new Gson().toJson(mParams);

        ApiClient.call().saveToDo(Keys.getAKey(mContext), json).enqueue(new AbstractResponseCallback(mContext, true) {
            @Override
            public void onResponse(boolean success, String body, String errBody) {

                // Closes the loading dialog on both outcomes; when success is false nothing here
                // leaves the screen, so the user stays on it.
                LoadingDialog.show(mContext, false);

                if (success) {
                    PreferenceUtils.write(mContext, "UPDATE_DATA", true);

                    ToastHelper.show(mContext, getString(R.string.msg_save_complete), true);

                    // 새 투두 저장은 9, 수정은 8
                    if (isIsNew())
                        setResult(9);
                    else
                        setResult(8);

                    // Finishing delivers the result code set above to whichever activity started
                    // this one for result.
                    mContext.finish();
                    mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });

    }

    /**
     * Changes only mUrl and what onSaveInstanceState stores; the url in mParams and any running
     * crawl are left as they are.
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Called once per getOGTag run: true after a crawl finishes, false when the url was empty.
     */
    public interface CompleteParseListener {
        void OnCompleteParse(boolean isSuccess);
    }
}
