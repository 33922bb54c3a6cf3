/*
 * Holds either a card number or a failure prompt. The string factory leaves message null, and the
 * int factory leaves data null and takes its message from CardError.
 */
package cn.com.pelribex.canyin7.server.cardread;

/**
 * 读卡结果: 卡号 (data), 或失败时的提示 (message)
 */
class CardResult {
    public final String data;
    public final String message;

    private CardResult(String data, String message) {
        this.data = data;
        this.message = message;
    }

    public static CardResult of(String data) {
        return new CardResult(data, null);
    }

    public static CardResult of(int errorCode) {
        return new CardResult(null, CardError.of(errorCode).message);
    }
}
