/*
 * Tracks whether Wi-Fi is enabled, whether mobile data is connected and which mobile generation is
 * in use, and reports changes through an OnNetworkChangedCallback. The constructor seeds the three
 * fields from getNetType, and onReceive then updates them from two broadcasts. A Wi-Fi state
 * broadcast only changes m_wifi_on and calls nothing. A connectivity broadcast reads the active
 * network and usually calls the callback with the current flags. The callback given to the
 * constructor is called without a null check, so it has to be non-null.
 */
package com.bravizo.lib.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.bravizo.lib.util.M_ZLog;

public class M_NetworkConnectChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "networkChanged";
    public static final String TAG1 = "networkChanged1";

    /**
     * Set from Wi-Fi enable and disable broadcasts and from the constructor; passed to the
     * callback when the active network is mobile or not connected.
     */
    private boolean m_wifi_on;
    /**
     * True only after a connected mobile network was seen, or found at construction; cleared
     * whenever there is no connected active network.
     */
    private boolean m_mobile_on;
    /**
     * Holds NETWORK_NO_MOBILE, NETWORK_2G, NETWORK_3G or NETWORK_4G once set. It stays at its
     * default 0 when the receiver starts on Wi-Fi and no mobile or disconnect event has followed,
     * and a Wi-Fi callback then passes that 0.
     */
    private int m_mobile_state;

    /**
     * Not called for Wi-Fi state broadcasts, nor for a connected active network that is neither
     * Wi-Fi nor mobile.
     */
    OnNetworkChangedCallback m_networkChangedCallback;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 这个监听wifi的打开与关闭，与wifi的连接无关
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // Only the enabled and disabled states change m_wifi_on here; other Wi-Fi states are ignored.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            M_ZLog.log(TAG1, "wifiState"+ wifiState);
            // wifiState WIFI_STATE_ENABLED = 3; WIFI_STATE_DISABLED = 1;
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    m_wifi_on = false;
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    m_wifi_on = true;
                    break;
            }
        }
        // 这个监听网络连接的设置，包括wifi和移动数据的打开和关闭。.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            //获取联网状态的NetworkInfo对象
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            M_ZLog.log(TAG1, "CONNECTIVITY_ACTION");
            // A null result means no active network and takes the final else branch.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                //获取当前网络连接的类型信息
                if (info.isConnected()) {
                    // A Wi-Fi connection reports wifi_on as true without storing it in m_wifi_on,
                    // and passes the stored mobile values unchanged.
                    if ( info.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (info.isConnected()) {
                            m_networkChangedCallback.m_networkChanged(true, m_mobile_on, m_mobile_state);
                            M_ZLog.log(TAG, "当前WiFi连接可用 ");
                        }
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (info.isConnected()) {
                            M_ZLog.log(TAG, "当前移动网络连接可用 ");
                            int subType = info.getSubtype();
                            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            // Roaming matters here: LTE while roaming fails this test and matches
                            // none of the later ones, so it falls to the last else and is reported
                            // as 2G. UMTS and HSDPA count as 3G whether roaming or not.
                            if (subType == TelephonyManager.NETWORK_TYPE_LTE // 4g
                                    && !telephonyManager.isNetworkRoaming()) {
                                m_mobile_state = OnNetworkChangedCallback.NETWORK_4G;
                            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                                    || (subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                                    && !telephonyManager.isNetworkRoaming())) {
                                m_mobile_state = OnNetworkChangedCallback.NETWORK_3G;
                            } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                                    || subType == TelephonyManager.NETWORK_TYPE_EDGE
                                    || (subType == TelephonyManager.NETWORK_TYPE_CDMA
                                    && !telephonyManager.isNetworkRoaming())) {
                                m_mobile_state = OnNetworkChangedCallback.NETWORK_2G;
                            } else {
                                // Any subtype not listed above is reported as 2G.
                                m_mobile_state = OnNetworkChangedCallback.NETWORK_2G;
                            }
                            m_mobile_on = true;
                            m_networkChangedCallback.m_networkChanged(m_wifi_on, true, m_mobile_state);
                        }
                    }

                } else {
                    // An active network that is not connected, whatever its type, clears the
                    // mobile fields and reports the stored Wi-Fi flag.
                    m_mobile_state = OnNetworkChangedCallback.NETWORK_NO_MOBILE;
                    m_mobile_on = false;
                    m_networkChangedCallback.m_networkChanged(m_wifi_on, false, OnNetworkChangedCallback.NETWORK_NO_MOBILE);
                    M_ZLog.log(TAG, "当前没有网络连接，请确保你已经打开网络 ");
                }

                // These logs run for both connected and not-connected networks, since they sit
                // after the connected check.
                M_ZLog.log(TAG1, "info.getTypeName()" + info.getTypeName());//WIFI or MOBILE
                M_ZLog.log(TAG1, "getSubtypeName()" + info.getSubtypeName()); // MOBILE分类
                M_ZLog.log(TAG1, "getState()" + info.getState());             //CONNECTED or DISCONNECTED
                M_ZLog.log(TAG1, "getDetailedState()" + info.getDetailedState().name());  //CONNECTED or DISCONNECTED
                M_ZLog.log(TAG1, "getDetailedState()" + info.getExtraInfo());  // MOBILE_NET_NAME
                M_ZLog.log(TAG1, "getType()" + info.getType());

            } else {   //当前没有网络连接,请确保你已经打开网络
                M_ZLog.log(TAG, "当前没有网络连接，请确保你已经打开网络 ");
                // With no active network, both flags are reported as false, though m_wifi_on
                // itself is left unchanged.
                m_mobile_state = OnNetworkChangedCallback.NETWORK_NO_MOBILE;
                m_mobile_on = false;
                m_networkChangedCallback.m_networkChanged(false, false, OnNetworkChangedCallback.NETWORK_NO_MOBILE);
            }
        }
    }

    /**
     * NETWORK_NO and NETWORK_WIFI are returned by getNetType. The callback's mobile_state argument
     * carries a mobile generation, NETWORK_NO_MOBILE, or the field's default 0.
     */
    public interface OnNetworkChangedCallback {
        public int NETWORK_NO_MOBILE = -1;
        public int NETWORK_NO = 0;
        public int NETWORK_WIFI = 1;
        public int NETWORK_2G = 2;
        public int NETWORK_3G = 3;
        public int NETWORK_4G = 4;

        public void m_networkChanged(boolean wifi_on, boolean mobile_on, int mobile_state);
    }

    public M_NetworkConnectChangedReceiver(Context aCtx, OnNetworkChangedCallback aNetworkChangedCallback) {
        m_networkChangedCallback = aNetworkChangedCallback;
        // Seeds the flags from the current connection so later callbacks have a starting point.
        // For Wi-Fi the mobile fields keep their defaults, false and 0.
        int cur_net_type = getNetType(aCtx);
        switch (cur_net_type) {
            case OnNetworkChangedCallback.NETWORK_NO:
                m_mobile_on = false;
                m_wifi_on = false;
                m_mobile_state = OnNetworkChangedCallback.NETWORK_NO_MOBILE;
                break;
            case OnNetworkChangedCallback.NETWORK_WIFI:
                m_wifi_on = true;
                break;
            case OnNetworkChangedCallback.NETWORK_2G:
                m_mobile_state = OnNetworkChangedCallback.NETWORK_2G;
                m_mobile_on = true;
                break;
            case OnNetworkChangedCallback.NETWORK_3G:
                m_mobile_state = OnNetworkChangedCallback.NETWORK_3G;
                m_mobile_on = true;
                break;
            case OnNetworkChangedCallback.NETWORK_4G:
                m_mobile_state = OnNetworkChangedCallback.NETWORK_4G;
                m_mobile_on = true;
                break;
        }
    }


    /**
     * Applies the same subtype rules as onReceive but does not check isConnected, so an active
     * network that is not connected still yields its type's value.
     */
    public static int getNetType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            // 没有网络
            return OnNetworkChangedCallback.NETWORK_NO;
        }
        // 获取当前网络连接的类型信息
        int nType = info.getType();
        // 判断网络类型
        if (nType == ConnectivityManager.TYPE_WIFI) {
            return OnNetworkChangedCallback.NETWORK_WIFI;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            // 获取移动网络的类型信息
            int subType = info.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // 判断移动网络的类型
            if (subType == TelephonyManager.NETWORK_TYPE_LTE
                    && !telephonyManager.isNetworkRoaming()) {
                // 4g
                return OnNetworkChangedCallback.NETWORK_4G;
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || (subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    && !telephonyManager.isNetworkRoaming())) {
                // 3g
                return OnNetworkChangedCallback.NETWORK_3G;
            } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE
                    || (subType == TelephonyManager.NETWORK_TYPE_CDMA
                    && !telephonyManager.isNetworkRoaming())) {
                // 2g
                return OnNetworkChangedCallback.NETWORK_2G;
            } else {
                return OnNetworkChangedCallback.NETWORK_2G;
            }
        }
        // Active networks of other types, for example Ethernet, yield NETWORK_NO.
        return OnNetworkChangedCallback.NETWORK_NO;
    }
}
