/*
 * Polls the scan code status endpoint through RsaCrmClient until the trade reports paid or closed,
 * then reports the outcome to a ScanCodeCallback. start stores the request and queries at once. A
 * state of 1, or a retryable failure, posts a Handler message 2000 ms later, and the handler runs
 * the query again with the same request. stop sets a flag that blocks further scheduling and
 * removes any pending message. A response already in flight can still deliver onPaid, onClosed or
 * onError.
 */
package cn.com.pelribex.canyin7.crm.pay;

import android.os.Handler;
import android.os.Message;

import cn.com.pelribex.canyin7.crm.bean.BaseResponseBean;
import cn.com.pelribex.canyin7.crm.bean.PayResultBean;
import cn.com.pelribex.canyin7.crm.bean.ScanCodeStatusRequestBean;
import cn.com.pelribex.canyin7.crm.bean.ScanCodeStatusResponseBean;
import cn.com.pelribex.canyin7.crm.http.ApiConstants;
import cn.com.pelribex.canyin7.crm.http.ResponseHandler;
import cn.com.pelribex.canyin7.crm.http.rsa.RsaCrmClient;

public class ScanCodePoller {

    private ScanCodeCallback callback;
    private ScanCodeStatusRequestBean request;
    private boolean stopped;

    public ScanCodePoller(ScanCodeCallback callback) {
        this.callback = callback;
    }

    public void start(ScanCodeStatusRequestBean request) {
        this.request = request;
        queryTradeStatus();
    }

    private final int pollMessageWhat = 1;

    private final int pollDelayMillis = 2000;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the poller, and delayed queries start on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            queryTradeStatus();
        }
    };

    private void queryTradeStatus() {
        // Clearing the flag here lets a poller run again after stop, which is also why stop must
        // remove any pending message.
        stopped = false;
        new RsaCrmClient().request(ApiConstants.SCAN_CODE_STATUS, request, new ResponseHandler(null, false) {

            @Override
            public void handleData(BaseResponseBean bean) {
                handleStatus((ScanCodeStatusResponseBean)bean);
            }

            public void handleStatus(ScanCodeStatusResponseBean resp) {
                PayResultBean payResultBean = resp.getData();
                // Only state 1 schedules the next query, 2000 ms later. Any state other than 0, 1
                // or 2, null included, ends polling with no callback, and this code expects data
                // to be present in every response.
                if ("0".equals(payResultBean.getTrade_state())) {
                    // 支付成功
                    callback.onPaid();
                } else if ("1".equals(payResultBean.getTrade_state())) {
                    // 支付中，稍后继续查询
                    scheduleQuery(pollDelayMillis);
                } else if ("2".equals(payResultBean.getTrade_state())) {
                    // 支付关闭
                    callback.onClosed();
                }
            }

            @Override
            public boolean handleRetryableFailure() {
                // 继续轮询
                scheduleQuery(pollDelayMillis);
                return true;
            }

            @Override
            public void showMessage(String message) {
                // Any message routed here goes to onError, and nothing on this path schedules
                // another query, so polling ends.
                callback.onError(message);
            }

            @Override
            public void retry() {
            }

        }, ScanCodeStatusResponseBean.class);
    }

    private void scheduleQuery(int delayMillis) {
        if (!stopped) {
            handler.sendEmptyMessageDelayed(pollMessageWhat, delayMillis);
        }
    }

    public void stop() {
        stopped = true;
        // a pending poll would otherwise restart the query and reset the stop flag
        handler.removeMessages(pollMessageWhat);
    }
}
