package com.ixdetro.cartoon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdetro.cartoon.R;

/**
 * The app's alert and loading dialogs, built with {@link Builder}. An alert shows a title, a
 * message and up to two buttons; a loading dialog shows a spinner with the message and, when a
 * positive button is set, a cancel button. Button listeners close the dialog themselves.
 */
public class CustomAlertDialog extends Dialog {

	private CustomAlertDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	public static class Builder {
		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private boolean mIsLoadingDialog;
		private boolean mCancelable = true;
		private Boolean mCancelWithTouchOutside;
		private CharSequence mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mNegativeListener;
		private boolean mNegativeButtonSelected;
		private DialogInterface.OnKeyListener mOnKeyListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int resId) {
			return setTitle(mContext.getString(resId));
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int resId) {
			return setMessage(mContext.getString(resId));
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		/**
		 * A loading dialog shows a spinner with the message; the title and the negative button
		 * are not shown, and a positive button becomes its cancel button.
		 */
		public Builder setIsLoadingDialog(boolean isLoadingDialog) {
			mIsLoadingDialog = isLoadingDialog;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setCancelWithTouchOutside(boolean cancel) {
			mCancelWithTouchOutside = cancel;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getString(textId), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			mNegativeText = mContext.getString(textId);
			mNegativeListener = listener;
			return this;
		}

		/**
		 * Shows the negative button as the selected (highlighted) one.
		 */
		public Builder setNegativeButtonSelected(boolean selected) {
			mNegativeButtonSelected = selected;
			return this;
		}

		public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			mOnKeyListener = listener;
			return this;
		}

		/**
		 * Builds and shows the dialog. The context must be able to show windows (an Activity).
		 */
		public CustomAlertDialog show() {
			CustomAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}

		private CustomAlertDialog create() {
			final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view;
			if (mIsLoadingDialog) {
				view = inflater.inflate(R.layout.customdialog_loading, null);
				setText(view.findViewById(R.id.customdialog_loading_text), mMessage);
				setButton(dialog, view.findViewById(R.id.customdialog_loading_cancel),
						mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			} else {
				view = inflater.inflate(R.layout.customdialog, null);
				setText(view.findViewById(R.id.id_dialog_title), mTitle);
				setText(view.findViewById(R.id.id_dialog_content), mMessage);
				setButton(dialog, view.findViewById(R.id.id_dialog_commit),
						mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
				Button negative = view.findViewById(R.id.id_dialog_cancel);
				setButton(dialog, negative, mNegativeText, mNegativeListener,
						DialogInterface.BUTTON_NEGATIVE);
				if (mNegativeButtonSelected) {
					negative.setSelected(true);
					negative.setTextColor(mContext.getResources().getColor(android.R.color.holo_blue_dark));
				}
				if (mPositiveText == null && mNegativeText == null) {
					view.findViewById(R.id.dialog_button_layout).setVisibility(View.GONE);
				}
			}
			dialog.setContentView(view);
			dialog.setCancelable(mCancelable);
			if (mCancelWithTouchOutside != null) {
				dialog.setCanceledOnTouchOutside(mCancelWithTouchOutside);
			}
			if (mOnKeyListener != null) {
				dialog.setOnKeyListener(mOnKeyListener);
			}
			return dialog;
		}

		private static void setText(TextView textView, CharSequence text) {
			if (text == null) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setText(text);
				textView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Shows the button with the text when there is one; a click goes to the listener, or
		 * closes the dialog when there is none.
		 */
		private static void setButton(final CustomAlertDialog dialog, Button button, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
