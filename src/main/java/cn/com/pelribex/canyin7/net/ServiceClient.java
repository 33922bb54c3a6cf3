/*
 * Sends one XmlRequest to the server as a SOAP call over OkHttp, or in demo mode answers it from
 * an asset file named after the request's CMD. sendRequest wraps doRequest with a loading dialog,
 * a retry prompt and a login prompt. doRequest picks the local or network path, and
 * ResponseCallback or requestLocal turns the reply into a DOM element whose Result attribute
 * decides success. OkHttp calls back on its own worker thread, so every listener call is posted to
 * the constructor's handler.
 */
package cn.com.pelribex.canyin7.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;

import cn.com.pelribex.canyin7.AppSession;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.crm.view.LoadingDialog;
import cn.com.pelribex.canyin7.request.XmlRequest;
import cn.com.pelribex.canyin7.server.Mob_Login;
import cn.com.pelribex.canyin7.service.WriteLogIntentService;
import cn.com.pelribex.canyin7.utils.ActivityStackManager;
import cn.com.pelribex.canyin7.utils.ConfirmDialog2;
import cn.com.pelribex.canyin7.utils.LogUtil;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.b.a.g;
import org.b.a.i;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class ServiceClient
{
    private XmlRequest xmlRequest;
    private AppSession system;
    private Handler handler;
    /**
     * Written into the buffer ahead of the serialized envelope in buildSoapEnvelope; no code here
     * reassigns it.
     */
    private String pendingXml = "";

    public ServiceClient(XmlRequest xmlRequest, AppSession system, Handler handler) {
        this.xmlRequest = xmlRequest;
        this.handler = handler;
        this.system = system;
    }

    /**
     * Does nothing when the context's activity is no longer in the stack, so no dialog appears on
     * a finished screen.
     */
    public void sendRequest(final Context context, final ResponseListener listener) {
        if(!ActivityStackManager.getInstance().isContextInStack(context))
            return;
        if (context == null)
            return;
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        final  ConfirmDialog2 confirmDialog = new ConfirmDialog2(context);
        loadingDialog.show();
        doRequest(context, new ResponseListener() {
            @Override
            public void onSuccess(final Element response) {
                loadingDialog.dismiss();
                // The caller's success callback runs 200 ms after the loading dialog is dismissed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(response);
                    }
                }, 200);
            }

            @Override
            public void onError(final boolean retry, final Element response, final IOException e) {
                loadingDialog.dismiss();
                // Confirming re-runs the whole sendRequest, which creates fresh dialogs;
                // cancelling passes the original error through to the caller.
                if (retry) {
                    confirmDialog.setContent(context.getResources().getString(R.string.ReTryConnect), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            sendRequest(context, listener);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            listener.onError(retry, response, e);

                        }
                    });
                } else {
                    String message = "";
                    // A missing Msg element throws inside the try, and the caught exception leaves
                    // message empty.
                    try {
                        message = response.getElementsByTagName("Msg").item(0).getTextContent();
                    } catch (Exception ex)
                    {

                    }
                    // When the message asks the user to log in, the dialog offers to open
                    // Mob_Login, and the caller's listener is never called on this path.
                    if (message!=null && message.contains("请先登录"))
                    {

                        confirmDialog.setContent(response.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                Intent intent = new Intent();
                                intent.setClass(context, Mob_Login.class);
                                context.startActivity(intent);

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();

                            }
                        });
                    } else {
                        listener.onError(retry, response, e);
                    }






                }

            }
        });
    }

    private void writeServiceLog(Context context,String msg){
        if (!msg.contains("CMD=\"CheckWuuOrder\"")){//不记录CheckWuuOrder请求的日志
            Intent intent = new Intent(context, WriteLogIntentService.class);
            intent.putExtra("msg",msg);
            context.startService(intent);
        }
    }

    /**
     * Unlike sendRequest, this shows no UI. Demo mode skips both the activity-stack check and the
     * network.
     */
    public void doRequest(final Context context, final ResponseListener listener) {
        LogUtil.log("way",xmlRequest.toXml());

        if (system.isDemoMode())
        {
            requestLocal(context,listener);
        }else {
            if(!ActivityStackManager.getInstance().isContextInStack(context))
                return;

            // A new client is made for each call. Connect, read and write timeouts all use the
            // session timeout in seconds, e.g. 30 gives 30 s for each phase.
            final OkHttpClient client = new OkHttpClient();
            if (system == null) {
                Log.e("xxx", "tcslSystem is null!");
            } else {
                Log.e("xxx", "tcslSystem isn't null!");
            }
            long time = system.getTimeout();
            client.setConnectTimeout(time, TimeUnit.SECONDS);
            client.setReadTimeout(time, TimeUnit.SECONDS);
            client.setWriteTimeout(time, TimeUnit.SECONDS);

            String reqxml = this.xmlRequest.toXml();
            // The outgoing request XML is logged before it is wrapped in the envelope.
            writeServiceLog(context, reqxml);

            RequestBody body = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), buildSoapEnvelope(reqxml).getBytes());
            String ip =  system.getServerIp();
            String port =  system.getServerPorts();
            // An empty IP or port falls back to a fixed default, and the service name is passed as
            // a query parameter on the /SOAP path.
            String url = "http://"+(ip.equals("")?"127.0.0.2":ip)+":"+(port.equals("")?"9000":port)+"/SOAP?service=TCSLService";
            // enqueue returns at once, and the reply arrives later on an OkHttp thread in
            // ResponseCallback.
            client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new ResponseCallback(context,listener));
        }
    }

    private void requestLocal(final Context context, final ResponseListener listener)
    {
        // The 100 ms delay and the handler posts keep demo replies asynchronous, so callers see
        // the same ordering as with network replies.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                final Element element = loadLocalResponse(context);
                if (element == null) {
                    // This already runs on the handler, so the error is delivered directly; retry
                    // is true, as for a network failure.
                    listener.onError(true, null, new IOException("local data error"));
                    return;
                }
                // "1" is the only success value. Anything else, including a missing attribute
                // (which getAttribute returns as an empty string), goes to onError with retry
                // false.
                if (element.getAttribute("Result").equals("1")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(element);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(false, element, null);
                        }
                    });
                }

            }
        }, 100);
    }

    private class ResponseCallback implements Callback {
        private ResponseListener listener;
        private Context context;

        public ResponseCallback(Context context, ResponseListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onFailure(Request request, final IOException e) {
            // A null listener means the reply is read nowhere, and nothing is posted.
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(true, null, e);
                    }
                });
            }
        }

        @Override
        public void onResponse(Response response) throws IOException {
            if (listener != null) {


                String body = "";
                try {
                    // The body can be read only once, and a failure while reading it is reported
                    // as retryable.
                    body = response.body().string();
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(true, null, e);
                        }
                    });
                    return;
                }
                String data = "";
                try {

                    // The reply XML sits HTML-escaped inside the AResponseXML element. It is cut
                    // out by splitting on the exact v1-prefixed tags and then unescaped, e.g.
                    // &lt;R Result=&quot;1&quot;/&gt; becomes <R Result="1"/>. Without the start
                    // tag, split returns one piece and index 1 throws, which is reported as a
                    // server data error.
                    data = Html.fromHtml(body.split("<v1:AResponseXML>")[1].split("</v1:AResponseXML>")[0]).toString();
                    LogUtil.log(data);
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(true, null, new IOException("server data error"));
                        }
                    });
                    return;
                }

                final Element element = XmlUtils.parse(data).getDocumentElement();
                LogUtil.log(data);

                // The decoded reply goes to the same service log as the request and passes through
                // the same CheckWuuOrder filter.
                writeServiceLog(context, data);

                if (element.getAttribute("Result").equals("1")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(element);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(false, element, null);
                        }
                    });
                }
            }
        }
    }

    private Element loadLocalResponse(Context context)
    {
        // The CMD attribute of the request's own XML selects the asset, e.g. CMD="GetMenu" reads
        // GetMenu.xml. Any exception while parsing returns null, which requestLocal reports as a
        // retryable error.
        Element request = XmlUtils.parse(xmlRequest.toXml()).getDocumentElement();
        String cmd = request.getAttribute("CMD");

        try {
            String msg = AssetReader.readAsset(context.getAssets(), cmd + ".xml");
            LogUtil.log(msg);
            return XmlUtils.parse(msg).getDocumentElement();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * The raw request is passed under ARequestXML alongside an empty AResponseXML. The returned
     * text is pendingXml's bytes, then the serializer's output, then CRLF.
     */
    private String buildSoapEnvelope(String xml) {
        final String APP_NS="http://tempuri.org/";

        g requestEnvelope = new g(APP_NS,"Request");

        requestEnvelope.a("ARequestXML",xml);
        requestEnvelope.a("AResponseXML","");

        // SOAP 1.1
        i soapEnvelope = new i(110);
        soapEnvelope.n=false;
        soapEnvelope.a(requestEnvelope);
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        XmlSerializer xmlSerializer = new org.kxml2.io.KXmlSerializer();
        try {
            bos.write(pendingXml.getBytes());
            xmlSerializer.setOutput(bos,null);
            soapEnvelope.a(xmlSerializer);
            xmlSerializer.flush();
            bos.write( '\r' );
            bos.write( '\n' );
            bos.flush();
        }catch(IOException e) {
            Log.e("ServiceRequest", Log.getStackTraceString(e));
        }
        return bos.toString();
    }

    /**
     * Both callbacks arrive on the handler's thread. onError receives either a server element with
     * retry false, or an exception with retry true and a null element.
     */
    public interface ResponseListener {
        void onError(boolean retry, Element response, IOException e);
        void onSuccess(Element element);
    }
}
