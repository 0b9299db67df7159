/*
 * Declares operations for queuing OkHttp calls and cancelling the current call.
 */
package com.bravizo.lib;

import okhttp3.Call;

public interface M_Base {
    void m_add_callToQueue(Call call);

    void m_cancel_CurrentCall();
}
