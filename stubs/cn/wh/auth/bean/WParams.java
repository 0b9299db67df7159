// STAND-IN for the network-ID sign-in SDK cn.wh.auth (not served; no ID service here).
package cn.wh.auth.bean;

/**
 * Stand-in for the network-ID sign-in SDK's WParams (the SDK and its ID service are not served):
 * the merchant/app id, channel, customer/service number and environment (1 production, 2 test)
 * of a request.
 */
public class WParams {

    private final String mchId;
    private final String channelId;
    private final String custId;
    private final int env;

    public WParams(String mchId, String channelId, String custId, int env) {
        this.mchId = mchId;
        this.channelId = channelId;
        this.custId = custId;
        this.env = env;
    }

    public String getMchId() {
        return mchId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCustId() {
        return custId;
    }

    public int getEnv() {
        return env;
    }
}
