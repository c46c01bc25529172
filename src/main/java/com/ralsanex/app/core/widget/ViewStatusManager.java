/*
 * A FrameLayout that wraps one child declared in XML as its content, and swaps it with loading,
 * empty and error views according to a ViewStatus. Each status change hides every status view and
 * then shows the one for the new status. The built-in loading, empty and error views are created
 * and added as children the first time they are needed. Custom status views must be supplied
 * through setStatusView before the first status change; tip text and click handlers can be changed
 * at any time. Tapping the built-in error view, when a StatusChangeListener is set, switches to
 * loading and then calls ReLoad.
 */
package com.ralsanex.app.core.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SpanUtils;
import com.ralsanex.app.core.R;

public class ViewStatusManager extends FrameLayout {


    public void setTranslateDuration(int translateDuration) {
        this.translateDuration = translateDuration;
    }

    /**
     * Field initializers run before init() in the three-argument constructor, so the animator
     * always gets this 400 ms value. A later setTranslateDuration only changes the field, not the
     * animator already built.
     */
    private int translateDuration = 400;

    public ViewStatusManager(@NonNull Context context) {
        this(context, null);
    }

    public ViewStatusManager(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setStatusChangeListener(StatusChangeListener statusChangeListener) {
        mStatusChangeListener = statusChangeListener;
    }

    private StatusChangeListener mStatusChangeListener;
    private ValueAnimator mValueAnimator;

    public ViewStatusManager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor preview, the animator is not built.
        if (isInEditMode()) {
            return;
        }
        init();
    }

    private void init() {
        // Builds a fade from alpha 1 to 0, applied to this whole layout on each frame. The
        // animator is set up here but not started.
        mValueAnimator = ValueAnimator.ofFloat(1f, 0f);
        mValueAnimator.setDuration(translateDuration);
        mValueAnimator.setInterpolator(new AccelerateInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                setAlpha(value);
            }
        });

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview, contentView stays unset.
        if (isInEditMode()) {
            return;
        }
        initChildView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isInEditMode()) {
            return;
        }
    }


    private void initChildView() {
        // At most one XML child is allowed. With none, getChildAt(0) is null, so the layout must
        // declare its content child before any status is set.
        if (getChildCount() > 1) {

            throw new IllegalArgumentException("the ViewStatusManager can't have many childs,only one");
        }
        // The XML child becomes the view shown only for the success status.
        contentView = getChildAt(0);
    }


    /**
     * Builds the default empty view: an icon over a line of text, centred in a full-size vertical
     * layout. The text gets the id R.id.textView so that setTipsText can find it again.
     */
    private View drawEmptyView() {
        LinearLayout empty = new LinearLayout(getContext());
        empty.setOrientation(LinearLayout.VERTICAL);
        // The view fills the frame with its icon and text centred.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        empty.setGravity(Gravity.CENTER);
        ImageView imgview = new ImageView(getContext());
        imgview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        imgview.setImageResource(R.mipmap.icon_nodata);

        TextView text = new TextView(getContext());
        text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        text.setText("当前无数据");
        text.setId(R.id.textView);
        text.setTextColor(Color.parseColor("#666666"));
        // These padding values are pixels, not dp.
        text.setPadding(0, 32, 0, 32);
        empty.addView(imgview);
        empty.addView(text);
        empty.setLayoutParams(params);
        // The no-op handler makes the view clickable, so taps stop on it. setListenerForStatusView
        // can replace the handler.
        empty.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return empty;
    }

    private View drawLoadingView() {
        ProgressBar mProgressBar = new ProgressBar(getContext());
        // FrameLayout parameters with CENTER gravity keep the spinner in the middle of the frame.
        mProgressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return mProgressBar;
    }

    private View drawErrorView() {
        LinearLayout error = new LinearLayout(getContext());
        error.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        error.setGravity(Gravity.CENTER);
        ImageView imgview = new ImageView(getContext());
        imgview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        imgview.setImageResource(R.mipmap.icon_nodata);


        TextView text = new TextView(getContext());
        text.setId(R.id.textView);
        text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Two lines of spanned text. The first line is grey #666666 at the default size. The
        // second line is 12sp in a lighter #888888.
        text.setText(new SpanUtils().append("当前无网络").setForegroundColor(Color.parseColor("#666666")).append("\n").append("请检查您的网络设置").setFontSize(12, true).setForegroundColor(Color.parseColor("#888888")).create());
        text.setTextColor(Color.parseColor("#666666"));
        text.setPadding(0, 32, 0, 32);
        text.setGravity(Gravity.CENTER);
        error.addView(imgview);
        error.addView(text);
        error.setLayoutParams(params);
        error.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap on the default error view does nothing. With one, the
                // status moves to loading first so the spinner is showing while ReLoad runs.
                if (mStatusChangeListener != null) {
                    setStatus(ViewStatus.loading);
                    mStatusChangeListener.ReLoad();
                }
            }
        });

        return error;
    }


    /**
     * Sets the message of the empty or error view, creating the default view if none exists yet;
     * a view created here shows only while its status is current. Loading and success are ignored.
     */
    public void setTipsText(ViewStatus status, CharSequence text) {
        switch (status) {
            case loading:
                break;
            case success:
                break;
            case empty:
                if (emptyView == null) {
                    emptyView = drawEmptyView();
                    addView(emptyView);
                    // A child added with addView starts visible, so it is hidden here unless empty
                    // is the current status. For example, while the status is success, this
                    // creates the empty view and leaves it GONE.
                    showEmptyView(mCurrentStatus == ViewStatus.empty);
                }
                // A custom view from setStatusView may lack a TextView with this id. findViewById
                // then returns null, or a non-TextView fails the cast. The exception is logged and
                // the text is not applied.
                try {
                    ((TextView) emptyView.findViewById(R.id.textView)).setText(text);
                } catch (Exception e) {
                    Log.e("appdev", "setTipsText: can not find textView,if you want change it ,please use default View");
                }

                break;
            case error:
                if (errorView == null) {
                    errorView = drawErrorView();
                    addView(errorView);
                    showErrorView(mCurrentStatus == ViewStatus.error);
                }
                try {
                    ((TextView) errorView.findViewById(R.id.textView)).setText(text);
                } catch (Exception e) {
                    Log.e("appdev", "setTipsText: can not find textView,if you want change it ,please use default View");
                }
                break;
        }
    }


    /**
     * Stays null until the first setStatus; setStatusView relies on this to reject late
     * replacements.
     */
    private ViewStatus mCurrentStatus;
    private View contentView;
    private View emptyView;
    private View loadingView;
    private View errorView;

    public synchronized void setStatus(ViewStatus status) {
        // Asking for the current status again does nothing, so the views are not toggled or
        // recreated.
        if (mCurrentStatus == status) {
            return;
        }
        changeStatus(status);
    }

    /**
     * The same pattern is used for the empty and loading views below. The view is created on its
     * first show, and a new child is already visible. Only an existing view needs VISIBLE, and
     * hiding a view that does not exist yet is a no-op.
     */
    private void showErrorView(boolean show) {
        if (show) {
            if (errorView == null) {
                errorView = drawErrorView();
                addView(errorView);
            } else {
                errorView.setVisibility(VISIBLE);
            }
        } else {
            if (errorView != null) {
                errorView.setVisibility(GONE);
            }
        }
    }


    private void showEmptyView(boolean show) {
        if (show) {
            if (emptyView == null) {
                emptyView = drawEmptyView();
                addView(emptyView);
            } else {
                emptyView.setVisibility(VISIBLE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }
        }
    }

    private void showLoadingView(boolean show) {

        if (show) {
            if (loadingView == null) {
                loadingView = drawLoadingView();
                addView(loadingView);
            } else {
                loadingView.setVisibility(VISIBLE);
            }
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }
        }
    }

    /**
     * Every view is hidden first, then only the one for the new status is shown. For example,
     * going from error to success sets the error view GONE, leaves the empty and loading views
     * GONE if they exist, and makes the content visible.
     */
    private void changeStatus(ViewStatus status) {
        mCurrentStatus = status;
        showErrorView(false);
        showEmptyView(false);
        showLoadingView(false);
        contentView.setVisibility(GONE);
        switch (status) {
            case loading:
                showLoadingView(true);
                break;
            case success:
                contentView.setVisibility(VISIBLE);
                break;
            case empty:
                showEmptyView(true);
                break;
            case error:
                showErrorView(true);
                break;
        }
    }

    /**
     * 如果不喜欢自带的View样式，可以自己定义，前提是要提前设置
     */
    public void setStatusView(ViewStatus status, View view) {


        // Once any status has been set, replacing a view is refused.
        if (mCurrentStatus != null) {
            throw new RuntimeException("the view muse be set before change status");
        }
        switch (status) {
            case loading:
                loadingView = view;
                // The custom view is added and immediately set GONE, so it stays hidden until its
                // status is chosen.
                addView(this.loadingView);
                showLoadingView(false);
                break;
            case success:
                // The success view is always the XML child captured in onFinishInflate.
                throw new IllegalArgumentException("cant set the contentView,because the contentView has set in xml");
            case empty:
                emptyView = view;
                addView(emptyView);
                showEmptyView(false);

                break;
            case error:
                errorView = view;
                addView(errorView);
                showErrorView(false);
                break;
        }
    }

    /**
     * Replaces the click listener of the empty or error view, creating the default view if needed
     * (shown only while its status is current). For the error view this also replaces the built-in
     * reload tap.
     */
    public void setListenerForStatusView(ViewStatus mViewStatus, OnClickListener onClickListener) {
        switch (mViewStatus) {
            // Loading and success have no click hook here and are ignored.
            case loading:
                break;
            case success:
                break;
            case empty:
                if (emptyView == null) {
                    emptyView = drawEmptyView();
                    addView(emptyView);
                    showEmptyView(mCurrentStatus == ViewStatus.empty);
                }
                emptyView.setOnClickListener(onClickListener);
                break;
            case error:
                if (errorView == null) {
                    errorView = drawErrorView();
                    addView(errorView);
                    showErrorView(mCurrentStatus == ViewStatus.error);
                }
                errorView.setOnClickListener(onClickListener);
                break;
        }
    }


    /**
     * Returns null until setStatus has been called for the first time.
     */
    public ViewStatus getStatus() {
        return mCurrentStatus;
    }

    public enum ViewStatus {
        error, empty, success, loading
    }

    /**
     * Nothing in this class moves the status on after ReLoad. The status stays loading until the
     * caller sets the next one.
     */
    public interface StatusChangeListener {
        void ReLoad();
    }
}
