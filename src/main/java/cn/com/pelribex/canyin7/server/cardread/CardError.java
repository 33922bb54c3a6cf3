/*
 * Maps a numeric card-read code to a fixed prompt; CardResult uses it to turn a failure code into
 * text.
 */
package cn.com.pelribex.canyin7.server.cardread;

/**
 * 读卡错误码及提示
 */
class CardError {
    public final int code;
    public final String message;

    private CardError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static CardError of(int code) {
        // Codes -3, -6 and -7 get their own prompts; any other code, including 0 or a positive
        // number, falls to the generic failure text.
        switch (code) {
            case -3:
                return new CardError(code, "连接卡片失败，请重新放卡");
            case -6:
                return new CardError(code, "读卡服务不可用");
            case -7:
                return new CardError(code, "不支持的卡类型");
            default:
                return new CardError(code, "读取会员卡失败");
        }
    }
}
