/*
 * Returns an AlertDialog builder with its icon taken from ToastUtil's type mapping and the message
 * set as its title.
 */
package com.synevo.knowledge.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 带图标的对话框
 * 
 */
public class AlertDialogUtil {
	/** 返回设好图标和内容的Builder，按钮和show由调用者完成 */
	public static AlertDialog.Builder AlertDialogShowWithType(String msg, String type, Context context) {
		return new AlertDialog.Builder(context).setIcon(ToastUtil.typeIcon(type)).setTitle(msg);
	}
}
