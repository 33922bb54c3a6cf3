/*
 * Sends order requests through ServiceClient and turns each XML reply into an OrderView call.
 * submitOrder sends raw request XML and reports the reply's BSID, SSID and Msg. settleOrder sends
 * a GetLoginMsgRequest for a bsid, checks the settle flag and the permission, and copies discount
 * settings into the shared AppSession before reporting success. Errors reach the view only when
 * onError's retry flag is false.
 */
package cn.com.pelribex.canyin7.xiaomai.home.model2;

import android.content.Context;
import android.os.Handler;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.GetLoginMsgRequest;
import cn.com.pelribex.canyin7.request.RawXmlRequest;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OrderModelImpl implements OrderModel {
    private OrderView view;
    private AppSession dataSource;
    /**
     * The no-argument constructor binds the Handler to the constructing thread's Looper, so this
     * object must be built on a thread that has one. Every ServiceClient created here gets the
     * same handler.
     */
    private Handler handler;

    public OrderModelImpl(AppSession session, OrderView view) {
        handler = new Handler();
        this.view = view;
        this.dataSource = session;
    }

    @Override
    public void submitOrder(Context context, String requestXml) {
        RawXmlRequest request = new RawXmlRequest(requestXml);
        ServiceClient ls = new ServiceClient(request, dataSource, handler);
        ls.sendRequest(context, new ServiceClient.ResponseListener(){

            @Override
            public void onSuccess(Element response) {
                android.util.Log.e("HttpModel", "bus_submitorder onSucceeded " + XmlUtils.toXmlString(response));

                // Only the first element with each tag is read.
                String ssid = response.getElementsByTagName("SSID").item(0).getTextContent();
                String bsid  = response.getElementsByTagName("BSID").item(0).getTextContent();
                String msg = "";
                // Msg is optional: if it is absent, item(0) returns null, the exception is caught,
                // and an empty message is passed on.
                try {
                    msg =  response.getElementsByTagName("Msg").item(0).getTextContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                view.onSubmitSucceeded(bsid, ssid, msg);

            }

            @Override
            public void onError(boolean retry, Element response, IOException e) {
                android.util.Log.e("HttpModel", "onFailed ");

                // With retry true the view is not called. With retry false, the error response's
                // Msg becomes the failure text.
                if (!retry) {
                    String msg = response.getElementsByTagName("Msg").item(0).getTextContent();
                    view.onSubmitFailed(msg);
                }
            }



        });

    }

    @Override
    public void settleOrder(Context context, String bsid) {
        GetLoginMsgRequest request = new GetLoginMsgRequest(bsid);
        ServiceClient ls = new ServiceClient(request, dataSource, handler);
        ls.sendRequest(context, new ServiceClient.ResponseListener() {

            @Override
            public void onSuccess(Element response) {
                // Settflg 为 0 表示没有结算模块，Config.AllowSett 为 0 表示没有结算权限
                Element settflgNode = (Element) response.getElementsByTagName("Settflg").item(0);
                // A missing Settflg element skips this check instead of failing it.
                if (settflgNode != null && ("0".equals(settflgNode.getTextContent()))) {
                    view.onSettleFailed("抱歉，没有结算模块");
                } else {
                    Node allowSett = response.getElementsByTagName("Config").item(0);
                    String allow = allowSett.getAttributes().getNamedItem("AllowSett").getTextContent();
                    if ("0".equals(allow)) {
                        view.onSettleFailed("抱歉，您没有结算权限");
                    } else {
                        // Settings are written to the session before onSettleSucceeded, so the
                        // view can already read them inside that callback. MinDiscScale and
                        // UseMoney have no fallback.
                        String minDiscscale = response.getElementsByTagName("MinDiscScale").item(0).getTextContent();
                        dataSource.setDiscScale(minDiscscale);
                        String useMoney = response.getElementsByTagName("Config").item(0).getAttributes().getNamedItem("UseMoney").getTextContent();
                        dataSource.setUseMoney(useMoney);
                        // FixDisc and DiscPlanID are optional: if one is absent, the session gets
                        // "0" or an empty string instead. For example, a reply with AllowSett="1"
                        // and no FixDisc stores a max discount of "0" and still succeeds.
                        try {
                            String fixDisc = response.getElementsByTagName("FixDisc").item(0).getTextContent();
                            dataSource.setMaxDisc(fixDisc);
                        } catch (Exception e) {
                            dataSource.setMaxDisc("0");
                        }
                        try {
                            String discPlanID = response.getElementsByTagName("DiscPlanID").item(0).getTextContent();
                            dataSource.setDiscPlanId(discPlanID);
                        } catch (Exception e) {
                            dataSource.setDiscPlanId("");
                        }

                        view.onSettleSucceeded();
                    }

                }

            }

            @Override
            public void onError(boolean retry, Element response, IOException e) {
                // Same rule as in submitOrder: when retry is true the view hears nothing.
                if (!retry) {
                    String msg = response.getElementsByTagName("Msg").item(0).getTextContent();
                    view.onSettleFailed(msg);
                }
            }



        });
    }

}
