/*
 * Inflates the loading layout, starts a rotation animation on its image, sets the message, and
 * places the inner dialog_view layout into a dialog styled as a loading dialog.
 */
package com.synevo.knowledge.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synevo.knowledge.R;

/**
 * 加载等待框
 * 
 */
public class DialogUtil {
	/** 带旋转图片和提示文字的等待框，由调用者show和dismiss */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.widget_loading_dialog, null);
		// The dialog's content is this inner layout, not the root of the inflated tree, and it is
		// sized to wrap its content.
		LinearLayout dialog_view = (LinearLayout) view.findViewById(R.id.dialog_view);
		ImageView loading_img = (ImageView) view.findViewById(R.id.loading_img);
		TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
		// The animation starts while the dialog is being built, so the image is already rotating
		// when the caller shows it.
		loading_img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.widget_loading_animation));
		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Back presses and outside taps do not close it. Only a dismiss call from the caller
		// removes it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(dialog_view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return loadingDialog;
	}
}
