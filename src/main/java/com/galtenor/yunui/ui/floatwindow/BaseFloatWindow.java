/*
 * Keeps a small logo view floating over the screen through a WindowManager, lets the user drag it,
 * snaps it to the left or right edge on release, and turns quick taps into single-tap or multi-tap
 * callbacks for subclasses. The constructor gets the view from the subclass, creates the fade
 * timer and prepares the layout params; show adds the view and dismiss removes it. A touch runs
 * down, then moves, then up. On release a short animation posts position steps toward the edge,
 * and a delayed runnable reports the tap count. The side and the y offset are saved in a private
 * preferences file, so the logo comes back where it was left.
 */
package com.galtenor.yunui.ui.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

public abstract class BaseFloatWindow {

    private static final String TAG = "BaseFloatWindow";
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    //配置表相关
    private static final String X_LOCATION = "XLocation";
    /**
     * Preference keys: the X key holds the side constant (LEFT or RIGHT), not a pixel coordinate,
     * while this one holds wmParams.y in pixels.
     */
    private static final String Y_LOCATION = "YLocation";

    private int mDefaultLocation = RIGHT;
    /**
     * Side the logo snaps to; each release resets it from the half of the screen the finger was
     * in.
     */
    private int mHintLocation = mDefaultLocation;

    /**
     * Two handlers are kept so that clearing pending tap runnables with
     * removeCallbacksAndMessages(null) never drops queued position updates.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Handler mClickHandler = new Handler(Looper.getMainLooper());

    private Interpolator mAccelerateInterpolator = new AccelerateInterpolator();

    /**
     * Read by the hide timer and the tap runnable to skip fading and tap handling while the logo
     * is being moved.
     */
    private boolean mIsDraging = false;
    private float mXInScreen;
    private float mYInScreen;
    private float mXDownInScreen;
    private float mYDownInScreen;
    /**
     * Touch offset inside the view at press time, subtracted from raw screen coordinates so the
     * view does not jump under the finger.
     */
    private float mXInView;
    private float mYInView;
    private int mScreenWidth;
    /**
     * Snap animation progress from 0 to 1, used by reLocateViewPosition to interpolate x.
     */
    private float mResetLocationPercent;
    protected Context mContext;
    protected Activity mActivity;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    private View mLogoView;
    private boolean mIsOpenMenu = false;
    private boolean mIsShowing = false;

    private CountDownTimer mHideTimer;

    private int mClickCount = 0;
    /**
     * Milliseconds after a non-drag release during which further presses add to the tap count.
     */
    private int mClickDuration = 200;

    /**
     * getLogoView is called here, before any subclass constructor body runs, so an override can
     * rely only on mContext and mActivity.
     */
    public BaseFloatWindow(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        initFloatView();
        initTimer();
        initFloatWindow();
    }

    /**
     * 获取悬浮窗的logoView
     */
    protected abstract View getLogoView(LayoutInflater inflater);

    /**
     * 单击logoview的逻辑
     */
    protected abstract void doOpen();

    /**
     * 多次连续点击logoview的逻辑
     */
    protected abstract void doMultipleOpen(int count);

    private void initFloatView() {
        // Inflates with the activity when one is given, otherwise with the plain context.
        LayoutInflater inflater = LayoutInflater.from(mActivity != null ? mActivity : mContext);
        mLogoView = getLogoView(inflater);
        mLogoView.setOnTouchListener(mTouchListener);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initTimer() {
        // Five-second countdown ticking each second: it stops early once the menu is open, and if
        // it finishes while the logo is not dragged it fades the logo to half alpha.
        mHideTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mIsOpenMenu) {
                    mHideTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (mIsOpenMenu) {
                    mHideTimer.cancel();
                } else if (!mIsDraging) {
                    mLogoView.setAlpha(.5f);
                }
            }
        };
    }

    //手指触摸float监听.
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(TAG, "onTouch : " + event.getAction());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    floatEventDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    floatEventMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    floatEventUp();
                    break;
            }
            // Consuming every event keeps the move and up events of each gesture coming to this
            // view.
            return true;
        }
    };

    /**
     * Attaches to the activity's own window as an application window when an activity is given.
     * Otherwise it uses the system window service with TYPE_TOAST for KITKAT through M and
     * TYPE_PHONE on other levels. The screen width is read once here and reused for edge snapping.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void initFloatWindow() {
        wmParams = new WindowManager.LayoutParams();
        if (mActivity != null) {
            mWindowManager = mActivity.getWindowManager();
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }

        Point point = new Point();
        mWindowManager.getDefaultDisplay().getSize(point);
        mScreenWidth = point.x;
        int screenHeight = point.y;

        wmParams.format = PixelFormat.RGBA_8888;
        // With START and TOP gravity, x and y are offsets from the top-left corner.
        wmParams.gravity = Gravity.START | Gravity.TOP;

        // NOT_FOCUSABLE lets key input keep going to the window underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        mHintLocation = getSetting(X_LOCATION, mDefaultLocation);

        // One sixth of the screen height, e.g. 1920 px tall gives 320.
        int defaultY = screenHeight / 2 / 3;   //默认位置靠近屏幕顶部
        int y = getSetting(Y_LOCATION, defaultY);
        if (mHintLocation == LEFT) {
            wmParams.x = 0;
        } else {
            // The right side puts x at the full screen width.
            wmParams.x = mScreenWidth;
        }

        // A stored 0 also falls back to the default, so a saved y of 0 becomes 320 on a 1920 px
        // screen.
        if (y == 0 || y == defaultY) {
            wmParams.y = defaultY;
        } else {
            wmParams.y = y;
        }
        wmParams.alpha = 1;
        wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 悬浮图标触摸按下监听
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void floatEventDown(MotionEvent event) {
        mIsDraging = false;
        // The fade timer is cancelled and alpha restored so the logo stays fully visible while
        // touched.
        mHideTimer.cancel();
        mXInView = event.getX();
        mYInView = event.getY();
        mXDownInScreen = event.getRawX();
        mYDownInScreen = event.getRawY();
        mXInScreen = event.getRawX();
        mYInScreen = event.getRawY();
        mLogoView.setTranslationX(0);
        mLogoView.setAlpha(1.0f);
        // Each press adds to the count, and the count is only cleared by the delayed tap runnable,
        // by a real move or by a release that counts as a drag. Rapid presses therefore accumulate
        // into one multi-tap.
        mClickCount++;
    }

    /**
     * 悬浮图标触摸移动监听
     */
    private void floatEventMove(MotionEvent event) {
        // Any move sets the drag flag, even one below the threshold, which suppresses the pending
        // tap runnable.
        mIsDraging = true;
        mXInScreen = event.getRawX();
        mYInScreen = event.getRawY();
        //增加move的回调,判断是否进行拖拽功能
        if (Math.abs(mXInScreen - mXDownInScreen) > mLogoView.getWidth() / 4f ||
                Math.abs(mYInScreen - mYDownInScreen) > mLogoView.getWidth() / 4f) {   //即在拖拽,判断: x或y方向移动距离大于1/4logo宽度
            wmParams.x = (int) (mXInScreen - mXInView);
            // The y offset is lifted by half the logo height on top of the press offset.
            wmParams.y = (int) (mYInScreen - mYInView) - mLogoView.getHeight() / 2;
            updateViewPosition();
            mClickHandler.removeCallbacksAndMessages(null);
            mClickCount = 0;
        }
    }

    /**
     * Returns 0 when the system status bar dimension cannot be found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 悬浮图标触摸抬起监听
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void floatEventUp() {
        // Example: width 1080, release at x = 600 is past 540, so the logo snaps RIGHT.
        if (mXInScreen <= mScreenWidth / 2f) { //在左半屏抬起
            mHintLocation = LEFT;
        } else {
            mHintLocation = RIGHT;
        }
        // Animates toward 100 over 200 ms; each update divides the value by 100 and posts a snap
        // step to the main thread.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(100);
        valueAnimator.setInterpolator(mAccelerateInterpolator);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mResetLocationPercent = value / 100f;
                mHandler.post(mUpdatePositionRunnable);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            // Ending or cancelling both clear the drag flag and restart the five-second fade.
            @Override
            public void onAnimationCancel(Animator animation) {
                mIsDraging = false;
                mHideTimer.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsDraging = false;
                mHideTimer.start();
            }
        });
        if (!valueAnimator.isRunning()) {
            valueAnimator.start();
        }

        //判断是否进行了拖拽,否则按点击处理
        if (Math.abs(mXInScreen - mXDownInScreen) > mLogoView.getWidth() / 5f ||
                Math.abs(mYInScreen - mYDownInScreen) > mLogoView.getHeight() / 5f) {   //即在拖拽,判断: x方向移动距离大于1/5logo宽度或y方向移动距离大于1/5logo高度
            mIsDraging = false;
            mClickCount = 0;
        } else {
            // Only the latest release's runnable survives, so it fires 200 ms after the last quick
            // release and reads the total count. For example, three quick presses give
            // doMultipleOpen(3). If the drag flag is set when it runs, the taps are dropped.
            mClickHandler.removeCallbacksAndMessages(null);
            mClickHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mIsDraging) {
                        mClickHandler.removeCallbacksAndMessages(null);
                        mClickCount = 0;
                        return;
                    }
                    if (mClickCount == 1) {
                        doOpen();
                    } else if (mClickCount > 1) {
                        doMultipleOpen(mClickCount);
                    }
                    mClickCount = 0;
                }
            }, mClickDuration);
        }
    }

    private Runnable mUpdatePositionRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once per animation update on the main thread.
            mIsDraging = true;
            reLocateViewPosition();
        }
    };

    private void reLocateViewPosition() {
        //按动画进度贴边
        if (wmParams.x > 0 && wmParams.x < mScreenWidth) {
            if (mHintLocation == LEFT) {
                float change = mXInScreen * mResetLocationPercent;
                wmParams.x = (int) (mXInScreen - change);
            } else {
                float change = (mScreenWidth - mXInScreen) * mResetLocationPercent;
                wmParams.x = (int) (mXInScreen + change);
            }
            updateViewPosition();
        }
        mIsDraging = false;
    }

    private void updateViewPosition() {
        mIsDraging = true;
        try {
            // While the menu is open, position updates are skipped.
            if (!mIsOpenMenu) {
                // If the upper half of the logo would reach the top edge, y is clamped to the
                // status bar height, or to 25 px when that is unknown.
                if (wmParams.y - mLogoView.getHeight() / 2 <= 0) {
                    int h = getStatusBarHeight();
                    if (h > 0) {
                        wmParams.y = h;
                    } else {
                        wmParams.y = 25;
                    }
                    mIsDraging = true;
                }
                // updateViewLayout throws if the view is not attached; that is caught below. Each
                // successful step saves the side and y, so writes happen on every move and
                // animation frame.
                mWindowManager.updateViewLayout(mLogoView, wmParams);
                saveSetting(X_LOCATION, mHintLocation);
                saveSetting(Y_LOCATION, wmParams.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断悬浮框是否在显示
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * A repeated call returns early. mIsShowing becomes true only after addView succeeds, and
     * starting the timer begins the five-second fade.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        try {
            if (mWindowManager != null && wmParams != null && mLogoView != null) {
                mWindowManager.addView(mLogoView, wmParams);
                mIsShowing = true;
            }
            if (mHideTimer == null) {
                initTimer();
            }
            mHideTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        // The last position is saved before removal so the next show restores it.
        saveSetting(X_LOCATION, mHintLocation);
        saveSetting(Y_LOCATION, wmParams.y);
        mLogoView.clearAnimation();
        try {
            mHideTimer.cancel();
            // removeViewImmediate detaches synchronously; the state flags reset only if this does
            // not throw.
            mWindowManager.removeViewImmediate(mLogoView);
            mIsOpenMenu = false;
            mIsDraging = false;
            mIsShowing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void saveSetting(String key, int value) {
        try {
            SharedPreferences shareData = mContext.getSharedPreferences("floatLogo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shareData.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the default when the key is missing or reading fails.
     */
    private int getSetting(String key, int defaultValue) {
        try {
            SharedPreferences sharedata = mContext.getSharedPreferences("floatLogo", Context.MODE_PRIVATE);
            return sharedata.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
