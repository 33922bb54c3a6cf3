package cn.com.pelribex.canyin7.push.socket;

/**Websocket操作回调接口*/
public interface SocketListener {
    /**websocket连接方法*/
    void onOpen();

    /**websocket接收服务器发来的数据*/
    void onMessage(String message);

    /**websocket关闭webscoket连接方法*/
    void onClose(int code, String reason, boolean remote);

    /**websocket连接出错方法*/
    void onError();
}
