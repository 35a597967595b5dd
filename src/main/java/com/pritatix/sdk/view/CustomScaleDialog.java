/*
 * Provides a DialogFragment whose window size is a fraction of the display and whose content
 * layout is found by name. Setters store the content name, size ratios and listeners; onCreateView
 * reads them once to compute mWidth and mHeight, inflate the layout into a frame and pass the view
 * to IOnCreateViewListener. onResume then applies the stored size to the window. Orientation comes
 * from the "screenOrientation" property, not from the device. show(Activity) adds the fragment
 * under mDialogName as its tag, and dismiss() removes it after calling PhoneUtil.setFullScreen.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

public class CustomScaleDialog extends DialogFragment {

	//两种样式
	public static final int DIALOG_TYPE_WITH_LOGO = 0;

	/**
	 * newInstance gives a landscape width of 0.5 for this type and 0.8 for DIALOG_TYPE_WITH_LOGO;
	 * both use a portrait width of 0.85.
	 */
	public static final int DIALOG_TYPE_NORMAL = 1;

	/**
	 * Used as the fragment tag when show(Activity) adds the fragment.
	 */
	protected String mDialogName = "";

	/**
	 * In each ratio, zero or less means wrap content. A width above 1 means match parent, while a
	 * height of 1 or more means match parent, so a width of exactly 1.0 is computed as the full
	 * display width in pixels.
	 */
	private float mPortraitWidthRatio = 0.9f;

	private float mPortraitHeightRatio = 0.0f;

	private float mLandscapeWidthRatio = 0.7f;

	private float mLandscapeHeightRatio = 0.7f;

	/**
	 * The width divided by the height, used to fill in whichever side is wrap content; zero or
	 * less turns this off.
	 */
	private float mRatio = 0f;

	private IOnCreateViewListener mOnCreateViewListener;

	private String mContentViewName;

	private boolean mCanceledOnTouchOutside;

	/**
	 * Holds pixels or a WindowManager.LayoutParams constant, computed in onCreateView and applied
	 * to the window in onResume.
	 */
	private int mWidth;

	private int mHeight;

	private KeyListener mKeyListener;

	private CancelDismissListener mCancelDismissListener;

	private LifeCycleListener mLifeCycleListener;

	/**
	 * 1 selects the portrait ratios and the "_portrait" layout; 0 selects the landscape ones.
	 */
	public int mScreenOrientation;
	/**
	 * 为 true 时直接使用布局名，不加横竖屏后缀
	 */
	private boolean isAutoAdaptLayout = false;

	public CustomScaleDialog()
	{
		super();
		// Theme 0 means no extra style resource; newInstance sets one.
		setStyle(STYLE_NO_FRAME, 0);
	}

	public static CustomScaleDialog newInstance(Context context, int dialogType) {
		CustomScaleDialog dialog = new CustomScaleDialog();
		dialog.setStyle(STYLE_NO_FRAME, ResUtil.getResId(context, "style", ResId.id.lt_common_dialog_style));

		if(dialogType == DIALOG_TYPE_WITH_LOGO){
			dialog.setLayoutRatio(0.85f, -1, 0.8f, -1);
		} else{
			dialog.setLayoutRatio(0.85f, -1, 0.5f, -1);
		}
		return dialog;
	}

	public void setContentView(String contentNamePrefix, boolean isAutoAdaptLayout) {
		// When false, onCreateView appends "_portrait" or "_landscape" to the name according to
		// mScreenOrientation.
		this.isAutoAdaptLayout = isAutoAdaptLayout;
		this.mContentViewName = contentNamePrefix;
	}

	public void setDialogName(String dialogName) {
		this.mDialogName = dialogName;
	}

	/**
	 * 设置两种方向的 宽高比率
	 * 输入规则：1.如果某项不大于0 则此项是 wrap
	 * 2.如果某项大于 1 则是 match
	 * @param portraitWidthRatio
	 * @param portraitHeightRatio
	 * @param landscapeWidthRatio
	 * @param landscapeHeightRatio
	 */
	public void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio, float landscapeWidthRatio, float landscapeHeightRatio) {
		// This overload leaves mRatio unchanged, so a ratio set earlier still applies.
		mPortraitWidthRatio = portraitWidthRatio;
		mPortraitHeightRatio = portraitHeightRatio;
		mLandscapeWidthRatio = landscapeWidthRatio;
		mLandscapeHeightRatio = landscapeHeightRatio;
	}

	/**
	 * 设置两种方向的 宽高比率
	 * 输入规则：1.如果某项不大于0 则此项是 wrap
	 * 2.如果某项大于 1 则是 match
	 * 3.如果两个都是 wrap 或 match 则 宽高比率无效
	 * 4.如果一项是wrap,另一项不为wrap或match，则wrap项按宽高比率计算
	 * @param portraitWidthRatio --竖版中 宽的比例
	 * @param portraitHeightRatio --竖版中 高的比例
	 * @param landscapeWidthRatio --横版中 宽的比例
	 * @param landscapeHeightRatio --横版中 高的比例
	 * @param widthHeightRatio --宽与高的比例
	 */
	public void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio, float landscapeWidthRatio, float landscapeHeightRatio,
					  float widthHeightRatio) {
		mPortraitWidthRatio = portraitWidthRatio;
		mPortraitHeightRatio = portraitHeightRatio;
		mLandscapeWidthRatio = landscapeWidthRatio;
		mLandscapeHeightRatio = landscapeHeightRatio;
		mRatio = widthHeightRatio;
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		this.mCanceledOnTouchOutside = cancel;
	}

	public void setKeyListener(KeyListener listener) {
		mKeyListener = listener;
	}

	public void setCancelDismissListener(CancelDismissListener listener) {
		mCancelDismissListener = listener;
	}

	public void setLifeCycleListener(LifeCycleListener listener) {
		mLifeCycleListener = listener;
	}

	@Override
	public void onResume() {
		super.onStart();
		super.onResume();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// The size is applied here because the window exists after the view was created; it is
			// applied again on every resume.
			dialog.getWindow().setLayout(mWidth, mHeight);
		}
		DialogStack.getInstance().onStart(getActivity());
		if (mLifeCycleListener != null) {
			mLifeCycleListener.onResume();
		}
	}

    @Override
    public void onPause() {
		super.onPause();
        if (mLifeCycleListener != null) {
			mLifeCycleListener.onPause();
        }
    }

	/**
	 * display() and hide() only toggle the existing Dialog without a fragment transaction; hide()
	 * closes the soft keyboard first.
	 */
	public void display() {
		Dialog dialog = getDialog();
		if (null != dialog) {
			dialog.show();
		}
	}

	public void hide() {
		Dialog dialog = getDialog();
		if (null == dialog) {
			return;
		}
		Window window = dialog.getWindow();
		if(window != null) {
			View parentView = window.getDecorView();
			hideKeyboard(parentView);
		}
		dialog.hide();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//返回键监听

		Dialog dialog = getDialog();
		dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {


			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back press is consumed only when mCanceledOnTouchOutside is true and a
				// KeyListener is set; returning false lets the dialog handle back itself.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					if(mCanceledOnTouchOutside) {
						if (mKeyListener != null) {
							mKeyListener.pressBackKey();
							return true;
						}
					}
				}

				return false;
			}
		});

		Activity activity = getActivity();
		String screenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// A blank property gives the same landscape sizing as "0"; any other value gives portrait.
		if (PreCheck.isAnyBlank(screenOrientation)){
			mScreenOrientation = 0;
			if(mLandscapeWidthRatio <= 0){
				mWidth = WindowManager.LayoutParams.WRAP_CONTENT;
			}else if(mLandscapeWidthRatio > 1){
				mWidth = WindowManager.LayoutParams.MATCH_PARENT;
			}else{
				mWidth = (int) (displayMetrics.widthPixels * mLandscapeWidthRatio);
			}
			if(mLandscapeHeightRatio <= 0){
				mHeight = WindowManager.LayoutParams.WRAP_CONTENT;
			}else if(mLandscapeHeightRatio >= 1){
				mHeight = WindowManager.LayoutParams.MATCH_PARENT;
			}else{
				mHeight = (int) (displayMetrics.heightPixels * mLandscapeHeightRatio);
			}
		} else	if (screenOrientation.equalsIgnoreCase("0")){
			mScreenOrientation = 0;
			if(mLandscapeWidthRatio <= 0){
				mWidth = WindowManager.LayoutParams.WRAP_CONTENT;
			}else if(mLandscapeWidthRatio > 1){
				mWidth = WindowManager.LayoutParams.MATCH_PARENT;
			}else{
				mWidth = (int) (displayMetrics.widthPixels * mLandscapeWidthRatio);
			}
			if(mLandscapeHeightRatio <= 0){
				mHeight = WindowManager.LayoutParams.WRAP_CONTENT;
			}else if(mLandscapeHeightRatio >= 1){
				mHeight = WindowManager.LayoutParams.MATCH_PARENT;
			}else{
				mHeight = (int) (displayMetrics.heightPixels * mLandscapeHeightRatio);
			}
		}else {
			mScreenOrientation = 1;
			if(mPortraitWidthRatio <= 0) {
				mWidth = WindowManager.LayoutParams.WRAP_CONTENT;
			} else if(mPortraitWidthRatio > 1) {
				mWidth = WindowManager.LayoutParams.MATCH_PARENT;
			} else {
				// For example, a 1080px wide display with a 0.9 ratio gives a width of 972px.
				mWidth = (int) (displayMetrics.widthPixels * mPortraitWidthRatio);
			}
			if(mPortraitHeightRatio <= 0){
				mHeight = WindowManager.LayoutParams.WRAP_CONTENT;
			}else if(mPortraitHeightRatio >= 1){
				mHeight = WindowManager.LayoutParams.MATCH_PARENT;
			}else{
				mHeight = (int) (displayMetrics.heightPixels * mPortraitHeightRatio);
			}
		}
		// For example, a width of 0.96 × 1080 = 1036px, wrap height and a ratio of 1.78 give a
		// height of 582px. A side set to match parent is left unchanged.
		if(mRatio > 0) {
			if (mWidth > 0 && mHeight == WindowManager.LayoutParams.WRAP_CONTENT) {
				mHeight = (int) (mWidth / mRatio);
			} else if (mHeight > 0 && mWidth == WindowManager.LayoutParams.WRAP_CONTENT) {
				mWidth = (int) (mHeight * mRatio);
			}
		}

		int rId;
		if(isAutoAdaptLayout){
			rId = ResUtil.getResId(activity, "layout", mContentViewName);
		} else {
			// The resource names are, for example, "lt_custom_alert_dialog_portrait" or
			// "custom_scale_dialog" in auto mode.
			rId = (mScreenOrientation == 1) ? ResUtil.getResId(activity, "layout", mContentViewName + "_portrait") : ResUtil
					.getResId(activity, "layout", mContentViewName + "_landscape");
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		SupportGrayFrameLayout root = new SupportGrayFrameLayout(activity);
		root.setLayoutParams(layoutParams);
		try
		{
			// An inflation failure or a listener exception is printed, and the empty root frame is
			// still returned.
			View parentView = View.inflate(activity, rId, null);

			if (parentView != null) {
				root.addView(parentView);
			}

			// The listener gets the inflated view even if it is null.
			if (mOnCreateViewListener != null) {
				mOnCreateViewListener.setViewAction(parentView, mScreenOrientation);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return root;
	}

	public void setOnCreateViewListener(IOnCreateViewListener listener) {
		mOnCreateViewListener = listener;
	}

	public void show(Activity context)
	{
		FragmentManager fm;
		try
		{
			fm = context.getFragmentManager();

			// A fragment already added is only shown again. Otherwise any stale transaction is
			// removed and the fragment is added with its tag; state-loss commits avoid exceptions
			// after the activity saved its state.
			if (isAdded())
			{
				fm.beginTransaction().show(this).commitAllowingStateLoss();
			}
			else
			{
				fm.beginTransaction().remove(this).commitAllowingStateLoss();
				fm.beginTransaction().add(this, mDialogName).commitAllowingStateLoss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		try {
			// Full-screen mode is restored before removal, and a failure there does not stop the
			// dismiss.
			PhoneUtil.setFullScreen(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A fragment that is not added is left alone. On Android 7.0 and later it is removed
		// synchronously with commitNow; earlier versions use dismissAllowingStateLoss.
		if (!isAdded()) {

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 7.0
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commitNowAllowingStateLoss();
		} else {
			dismissAllowingStateLoss();
		}
	}


	/**
	 * Only the five size ratios are copied; the layout name, listeners and flags of the target are
	 * kept.
	 */
	public void cloneDialog(CustomScaleDialog dialog) {
		if (dialog != null) {
			dialog.setLayoutRatio(mPortraitWidthRatio, mPortraitHeightRatio, mLandscapeWidthRatio, mLandscapeHeightRatio, mRatio);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The framework cancel and dismiss callbacks are passed on after the DialogFragment
		// handling.
		if(mCancelDismissListener != null){
			mCancelDismissListener.onCancel();
		}
	}
	@Override
    public void onDismiss(DialogInterface dialog) {
	    super.onDismiss(dialog);
		if(mCancelDismissListener != null){
			mCancelDismissListener.onDismiss();
		}
    }

	/**
	 * Hides the soft keyboard for the given view's window; any exception is printed and ignored.
	 */
	public static void hideKeyboard(View basePanel) {
		try {
			InputMethodManager imm = (InputMethodManager) basePanel.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (null != imm)
			{
				imm.hideSoftInputFromWindow(basePanel.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static interface IOnCreateViewListener {

		/**
		 * screen_orientation is mScreenOrientation: 1 for portrait, 0 for landscape.
		 */
		void setViewAction(View contentView, int screen_orientation);
	}

	public static interface KeyListener {
		void pressBackKey();
	}

	public static interface CancelDismissListener {
		void onCancel();
		void onDismiss();
	}

	public static interface LifeCycleListener {
		void onResume();
		void onPause();
	}
}
