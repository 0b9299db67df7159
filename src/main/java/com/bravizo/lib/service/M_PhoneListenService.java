/*
 * Keeps a call-state listener registered with the telephony service for as long as this service
 * lives. onStartCommand registers one listener, and only when the start intent carries
 * ACTION_REGISTER_LISTENER and no listener is held yet, so repeated starts do not stack listeners.
 * onDestroy unregisters it with LISTEN_NONE, and binding is not offered.
 */
package com.bravizo.lib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bravizo.lib.listener.M_CustomPhoneStateListener;
import com.bravizo.lib.util.M_ZLog;

/**
 * Started by the txt reader with action "action_register_listener": registers
 * M_CustomPhoneStateListener for call state changes (once), so a ringing call stops the reading
 * aloud. Needs READ_PHONE_STATE on newer systems.
 */
public class M_PhoneListenService extends Service {
	public static final String ACTION_REGISTER_LISTENER = "action_register_listener";

	private M_CustomPhoneStateListener m_listener;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system recreates this sticky service; nothing is
		// registered then.
		if (intent != null && ACTION_REGISTER_LISTENER.equals(intent.getAction()) && m_listener == null) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				m_listener = new M_CustomPhoneStateListener(this);
				try {
					tm.listen(m_listener, PhoneStateListener.LISTEN_CALL_STATE);
				} catch (SecurityException e) {
					M_ZLog.log("M_PhoneListenService no phone state permission");
					// Cleared so that a later start with the same action can try to register
					// again, for example once the permission has been granted.
					m_listener = null;
				}
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (m_listener != null) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				tm.listen(m_listener, PhoneStateListener.LISTEN_NONE);
			}
			m_listener = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
