package cn.com.pelribex.canyin7.card;

public interface CardReadListener {
    void onStart();

    void onCardRead(String cardNo);

    void onCardError(String msg);
}
