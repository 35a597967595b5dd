/*
 * Builds an alert with a title, a message and one or two buttons, and shows it through a
 * CustomScaleDialog fragment. Chained setters store the title, message, button labels, listeners
 * and cancel flag in fields. create() first tries createDialog(), which builds a dialog sized in
 * code when the custom_scale_dialog layout exists, and otherwise builds one from a prefixed layout
 * name. Both paths register a create-view callback that calls initDialogContent, which reads the
 * fields when the view is inflated, so setters called after create() but before show() still take
 * effect. show() and dismiss() go to mDialog when it exists, else to mAlertDialog.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

public class CustomAlertDialog {
	private Activity mActivity;

	private String mTitle;

	private String mMessage;

	private String mPositiveBtnName;

	private String mNegativeBtnName;

	private DialogInterface.OnClickListener mPositiveBtnListener;

	private DialogInterface.OnClickListener mNegativeBtnListener;

	private boolean isCancelable = true;

	private AlertDialog mAlertDialog;

	private CustomScaleDialog mDialog;

	/**
	 * Read once per instance; create() uses it only when createDialog() did not build a dialog.
	 */
	private String mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);

	public CustomAlertDialog(Activity activity) {
		mActivity = activity;
	}

	/**
	 * A null argument throws NullPointerException on toString(); a title that is never set stays
	 * null and hides the title view.
	 */
	public CustomAlertDialog setTitle(CharSequence title) {
		this.mTitle = title.toString();
		return this;
	}

	/**
	 * A null or empty title is set to GONE rather than left blank, so it takes no space in the
	 * layout.
	 */
	private void setTitle(View dialogContentView, String name) {
		TextView titleText = dialogContentView.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.alertdialog_title_text));
		if(TextUtils.isEmpty(name))
		{
			titleText.setVisibility(View.GONE);
		}
		else {
			titleText.setText(name);
			titleText.setVisibility(View.VISIBLE);
		}
	}

	public CustomAlertDialog setMessage(CharSequence message) {
		this.mMessage = message.toString();
		return this;
	}

	private void setMessage(View dialogContentView, String content) {
		TextView messageText = dialogContentView.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.alertdialog_message));
		messageText.setText(content);

		// Both "en" and regional tags such as "en-GB" get left alignment; other languages keep the
		// gravity set in the layout.
		String lang = PhoneUtil.getLanguage(mActivity);
		if (lang.equals("en") || lang.startsWith("en-")) {
			messageText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}

	public CustomAlertDialog setNegativeButton(CharSequence name, DialogInterface.OnClickListener listener) {
		// Whether both labels are non-null decides between the two-button and single-button
		// layouts in initDialogContent.
		this.mNegativeBtnName = name.toString();
		this.mNegativeBtnListener = listener;
		return this;
	}

	public CustomAlertDialog setPositiveButton(CharSequence name, DialogInterface.OnClickListener listener) {
		this.mPositiveBtnName = name.toString();
		this.mPositiveBtnListener = listener;
		return this;
	}

	public CustomAlertDialog setCancelable(boolean can) {
		this.isCancelable = can;
		return this;
	}

	public CustomAlertDialog create() {
		createDialog();
		// mDialog is still null only when createDialog() returned early because the
		// custom_scale_dialog layout resource was not found.
		if (mDialog == null) {
			Activity activity = mActivity;
			boolean autoAdaptLayout = false;
			String prefix;
			// For example, a numeric game value such as "1001" gives prefix "jys" with auto
			// layout, so the exact layout "jys_custom_alert_dialog" is used; "2001" or a
			// non-numeric value gives "lt", and CustomScaleDialog appends "_portrait" or
			// "_landscape".
			if (PreCheck.isNum(mGame) && !mGame.startsWith("2")) {
				prefix = "jys";
				autoAdaptLayout = true;
			} else {
				prefix = "lt";
			}
			mDialog = CustomScaleDialog.newInstance(activity, CustomScaleDialog.DIALOG_TYPE_NORMAL);
			mDialog.setContentView(prefix + "_custom_alert_dialog", autoAdaptLayout);
			if(!autoAdaptLayout){
				// All four ratios at -1 mean wrap content for width and height in both
				// orientations.
				mDialog.setLayoutRatio(-1, -1, -1, -1);
			}
			mDialog.setDialogName("ltAlertDialog");
			mDialog.setCancelable(isCancelable);
			mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
				@Override
				public void setViewAction(View view, int screenOrientation) {
					initDialogContent(mDialog.getDialog(), view);
				}
			});
		}
		return this;
	}

	public void show() {
		if (mDialog != null) {
			mDialog.show(mActivity);
		}else if (mAlertDialog != null){
			mAlertDialog.show();
		}
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		} else if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
	}

	/*代码适配(默认*/
	private void createDialog() {
		// The code-sized path needs the custom_scale_dialog layout; if the id lookup gives zero or
		// less, create() falls back to the prefixed layout.
		if (ResUtil.getResId(mActivity, "layout", ResId.layout.custom_scale_dialog) <= 0) {
			return;
		}
		mDialog = new CustomScaleDialog();
		mDialog.setContentView("custom_scale_dialog", true);
		mDialog.setDialogName("alertDialog");
		mDialog.setCancelable(isCancelable);

		FragmentManager manager = mActivity.getFragmentManager();
		// This looks up a fragment whose id equals the current back stack entry count. If that
		// fragment is a visible CustomScaleDialog, its ratios are copied so the alert matches it
		// in size.
		Fragment fragmentById = manager.findFragmentById(manager.getBackStackEntryCount());
		if( fragmentById instanceof CustomScaleDialog && fragmentById.isVisible()){
			((CustomScaleDialog) fragmentById).cloneDialog(mDialog);
		}else {
			// Portrait width 96%, landscape width 75%, and heights come from the 1.78
			// width-to-height ratio. For example, a width of 1036px gives a height of 582px.
			mDialog.setLayoutRatio(0.96f, -1, 0.75f, -1, 1.78f);
		}
		mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
			@Override
			public void setViewAction(View view, int screenOrientation) {
				initDialogContent(mDialog.getDialog(), view);
				adjustTextSize(mActivity, view);
			}
		});
		// In CustomScaleDialog this flag also gates back-key handling, so with it set the back key
		// reaches the KeyListener below.
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setKeyListener(new CustomScaleDialog.KeyListener() {
			@Override
			public void pressBackKey() {
				// A back press runs the negative listener with a null DialogInterface; nothing
				// here dismisses the dialog.
				if(mNegativeBtnListener != null){
					mNegativeBtnListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
	}

	/*适配纯代码弹框字体大小*/
	private void adjustTextSize(final Activity activity, final View contentView) {
		// The text sizes depend on the views' laid-out heights, so they are set in the first
		// pre-draw pass. The listener removes itself first, so the sizing runs only once.
		ViewTreeObserver vto = contentView.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				contentView.getViewTreeObserver().removeOnPreDrawListener(this);

				int titleId = ResUtil.getResId(activity, "id", ResId.id.alertdialog_title_text);
				TextView title = contentView.findViewById(titleId);
				// The title text takes 75% of its view height; for example, 40px gives 30px.
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getHeight() * 0.75f);

				int messageId = ResUtil.getResId(activity, "id", ResId.id.alertdialog_message);
				TextView message = contentView.findViewById(messageId);
				// Integer division comes first, so a 203px message view gives 40 × 0.8 = 32px
				// text, sized for about five lines.
				float messageTextSize = message.getHeight() / 5 * 0.8f;
				message.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize );

				int negativeId = ResUtil.getResId(activity, "id", ResId.id.btn_negative);
				Button btn = contentView.findViewById(negativeId);
				// A visible negative button means the two-button layout is shown, so the positive
				// button is sized here and the negative one at the shared line below. Otherwise
				// btn is switched to the single button.
				if (btn.getVisibility() != View.GONE) {
					int positiveId = ResUtil.getResId(activity, "id", ResId.id.btn_positive);
					Button positive = contentView.findViewById(positiveId);
					positive.setTextSize(TypedValue.COMPLEX_UNIT_PX, positive.getHeight() / 2 * 0.8f);

				} else{
					int singleId = ResUtil.getResId(activity, "id", ResId.id.btn_single);
					btn = contentView.findViewById(singleId);
				}
				// For example, a 90px button gives 45 × 0.8 = 36px text.
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn.getHeight() / 2 * 0.8f);
				return true;
			}
		});
	}

	/**
	 * This runs from the create-view callback, with view being the inflated layout and dialog the
	 * fragment's framework Dialog.
	 */
	private void initDialogContent(final Dialog dialog, final View view) {
		setTitle(view, mTitle);
		setMessage(view, mMessage);
		dialog.setCancelable(isCancelable);
		// With both labels set, each button calls its own listener with a null DialogInterface and
		// then dismisses the framework Dialog directly, without going through
		// CustomScaleDialog.dismiss().
		if (mPositiveBtnName != null && mNegativeBtnName != null) {
			Button positiveBtn = view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_positive));
			positiveBtn.setText(mPositiveBtnName);
			positiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPositiveBtnListener != null) {
						mPositiveBtnListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
					}
					dialog.dismiss();
				}
			});
			Button negativeBtn = view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_negative));
			negativeBtn.setText(mNegativeBtnName);
			negativeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mNegativeBtnListener != null) {
						mNegativeBtnListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
					}
					dialog.dismiss();
				}
			});
		} else {
			Button singleBtn = view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_single));
			String btnShowStr;
			// The label falls back from the positive label to the negative label, then to the
			// lt_confirm_text string.
			if(mPositiveBtnName != null) {
				btnShowStr = mPositiveBtnName;
			}else {
				btnShowStr = mNegativeBtnName;
			}
			if (btnShowStr == null){
				btnShowStr = ResUtil.getString(mActivity, ResId.string.lt_confirm_text);
			}
			singleBtn.setText(btnShowStr);
			singleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The single button fires every listener that is set, the positive one first.
					if(mPositiveBtnListener != null){
						mPositiveBtnListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
					}
					if(mNegativeBtnListener != null){
						mNegativeBtnListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
					}
					dialog.dismiss();
				}
			});
			singleBtn.setVisibility(View.VISIBLE);
			ViewGroup btnLayout = null;
			// When the btn_two container exists it is hidden as a whole; otherwise the positive
			// and negative buttons are hidden one by one.
			int btnLayoutId = ResUtil.getResId(mActivity, "id", ResId.id.btn_two);
			if(btnLayoutId > 0){
				btnLayout = view.findViewById(btnLayoutId);
			}
			if(btnLayout != null){
				btnLayout.setVisibility(View.GONE);
			} else{
				view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_positive)).setVisibility(View.GONE);
				view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_negative)).setVisibility(View.GONE);
			}
		}
	}

}
