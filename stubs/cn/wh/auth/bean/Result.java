// STAND-IN for the network-ID sign-in SDK cn.wh.auth (not served; no ID service here).
package cn.wh.auth.bean;

/**
 * Stand-in for the network-ID sign-in SDK's Result (the SDK and its ID service are not served):
 * a result code ("C0000000" means the user was authenticated) and the authentication data.
 */
public class Result {

    private final String m_resultCode;
    private final ResultData m_resultData;

    public Result(String resultCode, ResultData resultData) {
        m_resultCode = resultCode;
        m_resultData = resultData;
    }

    public String getResultCode() {
        return m_resultCode;
    }

    public ResultData getResultData() {
        return m_resultData;
    }

    /** The encrypted identity, the key to it and extra data of an authenticated user. */
    public static class ResultData {

        private final String m_idCardAuthData;
        private final String m_certPwdData;
        private final String m_extrasData;

        public ResultData(String idCardAuthData, String certPwdData, String extrasData) {
            m_idCardAuthData = idCardAuthData;
            m_certPwdData = certPwdData;
            m_extrasData = extrasData;
        }

        public String getIdCardAuthData() {
            return m_idCardAuthData;
        }

        public String getCertPwdData() {
            return m_certPwdData;
        }

        public String getExtrasData() {
            return m_extrasData;
        }
    }
}
