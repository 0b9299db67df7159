/*
 * Runs a task once a runtime permission is held. From Android M up it checks the permission and,
 * if it is missing, requests it with CODE instead of running the task. Older versions run the task
 * directly.
 */
package com.bravizo.lib.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 权限工具类
 */

public class M_PermissionUitl {

	public static void m_doWithCheckPermission(Activity activity, String permission, M_TODO todo, int CODE){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			// 检查该权限是否已经获取
			int i = activity.checkSelfPermission(permission);
			// 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
			if (i != PackageManager.PERMISSION_GRANTED) {
				activity.requestPermissions(new String[]{permission}, CODE);
				return;
			} else {
				todo.m_todo();
				return;
			}
		}

		todo.m_todo();
	}

	public interface M_TODO{
		void m_todo();
	}
}
