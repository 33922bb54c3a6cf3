/*
 * Three outcomes a card read can report: no reader, a card number, or an error message.
 */
package cn.com.pelribex.canyin7.card;

public interface CardReadListener {
    void onNoReader();

    void onCardRead(String cardNo);

    void onCardError(String msg);
}
