/*
 * Shows a short toast with a custom view holding an icon and a message. The icon is chosen from a
 * type string by typeIcon, which AlertDialogUtil in the same package also uses.
 */
package com.synevo.knowledge.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synevo.knowledge.R;

/**
 * 带图标的提示
 * 
 */
public class ToastUtil {
	/** type：warning、succeed、error、question */
	public static void ToastShowWithType(Toast toast, String msg, String type, Context context) {
		// A new view is inflated on every call, so the toast passed in can be reused for several
		// messages.
		View view = LayoutInflater.from(context).inflate(R.layout.widget_toast_custom, null);
		ImageView tvImageToast = (ImageView) view.findViewById(R.id.tvImageToast);
		tvImageToast.setImageResource(typeIcon(type));
		TextView tvTextToast = (TextView) view.findViewById(R.id.tvTextToast);
		tvTextToast.setText(msg);
		// Replaces whatever view and duration the caller's toast had before it is shown.
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/** 类型对应的图标，未知类型用question */
	static int typeIcon(String type) {
		// Calling equals on the literal makes a null type safe: null, like any unknown type, falls
		// through to the question icon.
		if ("warning".equals(type)) {
			return R.drawable.warning;
		} else if ("succeed".equals(type)) {
			return R.drawable.succeed;
		} else if ("error".equals(type)) {
			return R.drawable.error;
		}
		return R.drawable.question;
	}
}
