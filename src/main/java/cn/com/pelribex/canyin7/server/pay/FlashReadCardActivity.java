/*
 * Reads a member card, either from a hardware reader or from a typed number, and returns the
 * card's lookup XML plus any accepted password to the calling activity. Every card number goes to
 * readCard, which sends a card query along with the total passed in total_pay. handleCardResponse
 * then either offers a chooser when the reply lists several cards, feeding the chosen number back
 * into readCard, or checks whether the card has a password. A card with a password goes through
 * verifyPassword, which loops through PasswordDialog until the server accepts a password or stops
 * with error code -100. On success the activity finishes with RESULT_OK and the extras xml and
 * pwd.
 */
package cn.com.pelribex.canyin7.server.pay;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.binding.FlashCardActivityBinding;
import cn.com.pelribex.canyin7.card.CardReadListener;
import cn.com.pelribex.canyin7.card.CardReader;
import cn.com.pelribex.canyin7.card.CardReaderFactory;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.CrmCardRequest;
import cn.com.pelribex.canyin7.request.VerifyPassRequest;
import cn.com.pelribex.canyin7.server.pay.adapter.NameListAdapter;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.utils.ToastUtil;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlashReadCardActivity extends TCSLActivity {
    private FlashCardActivityBinding binding;
    /**
     * Created once in onCreate and shared by the radio buttons, the listener set in onResume and
     * the lifecycle methods; it is released in onDestroy.
     */
    private CardReader cardReader;
    private ConfirmDialog toaster;

    private String totalPay;
    private ArrayList<String> cardNumbers;
    /**
     * XML of the latest card query reply. This is what the result returns, even after a password
     * check, whose own reply is not kept.
     */
    private String cardXml;

    private SingleButtonDialog popup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_flash_card);
        cardReader = CardReaderFactory.create(this);
        totalPay = getIntent().getStringExtra("total_pay");

        // Equipment type 4 gets a radio group for choosing between contactless and magnetic
        // reading. Other equipment starts both kinds of reading in onResume.
        if (appSession.getEquipment() == 4) {
            binding.radioGroup.setVisibility(View.VISIBLE);
            binding.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    switch (checkedId) {
                        case R.id.tv_rf:
                            cardReader.readContactless();
                            break;
                        case R.id.tv_mag:
                            cardReader.readMagnetic();
                            break;
                    }
                }
            });
        }

        binding.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A typed number goes through the same readCard path as a hardware read.
                String cardNo = binding.etSearch.getText().toString();
                readCard(cardNo);
            }
        });
        binding.flPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (!appSession.isCardInput()) {
            binding.etSearch.setInputType(InputType.TYPE_NULL);
        }

        toaster = new ConfirmDialog(this);
        popup = new SingleButtonDialog(this);
    }

    /**
     * 根据会员卡号获取会员信息
     *
     * @param cardNumber 会员卡号
     */
    private void readCard(final String cardNumber) {
        // An empty number is ignored without any message.
        if (TextUtils.isEmpty(cardNumber))
            return;
        CrmCardRequest request = new CrmCardRequest(cardNumber, totalPay);
        ServiceClient client = new ServiceClient(request, appSession, session);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element doc) {
                cardXml = XmlUtils.toXmlString(doc);
                handleCardResponse(cardNumber, doc);
            }

            @Override
            public void onError(boolean retry, Element doc, IOException error) {
                // Nothing is shown when the client will retry; otherwise the reply is expected to
                // carry a Msg element, which is shown.
                if (!retry) {
                    NodeList msg = doc.getElementsByTagName("Msg");
                    toaster.showMessage(msg.item(0).getTextContent());
                }
            }
        });
    }

    private void handleCardResponse(String cardNumber, Element doc) {
        // RetType 1 means the reply holds several cards, so they are listed for a choice instead
        // of being returned.
        boolean hasMultiCards = "1".equals(doc.getElementsByTagName("RetType")
                .item(0).getTextContent());
        if (hasMultiCards) {
            parseCardNumbers();
            showCardChooser();
        } else {
            cardXml = XmlUtils.toXmlString(doc);
            //HasPasswdStatu为1时有密码
            boolean hasPwd = false;
            // If the reply has no HasPasswdStatu element, item(0) is null and the exception is
            // swallowed. hasPwd then stays false, so the card is returned without a password
            // check.
            try {
                String hasPasswdStatu = doc.getElementsByTagName("HasPasswdStatu")
                        .item(0).getTextContent();
                hasPwd = "1".equals(hasPasswdStatu);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hasPwd) {
                //先用默认密码校验，失败后再让用户输入密码
                String pwd = "111111";
                // If this first attempt is accepted, its password is the one returned in the pwd
                // extra.
                verifyPassword(cardNumber, pwd);
            } else {
                Intent data = new Intent();
                data.putExtra("xml", cardXml);
                // An empty pwd tells the caller the card needed no password.
                data.putExtra("pwd", "");
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private void verifyPassword(final String cardNumber, final String pwd) {
        VerifyPassRequest request = new VerifyPassRequest(cardNumber, pwd);
        ServiceClient client = new ServiceClient(request, appSession, session);
        client.sendRequest(this, new ServiceClient.ResponseListener() {
            @Override
            public void onSuccess(Element doc) {
                Intent data = new Intent();
                // Returns the card query XML saved earlier together with the password that just
                // passed.
                data.putExtra("xml", cardXml);
                data.putExtra("pwd", pwd);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(boolean retry, Element doc, IOException error) {
                if (!retry) {
                    String errorCode = doc.getElementsByTagName("ErrorCode").item(0).getTextContent();
                    // Error code -100 ends the loop and shows the server's Msg; any other code
                    // asks for a password again. For example, if the first password is refused
                    // with a different code, PasswordDialog opens, and each entry comes back into
                    // verifyPassword.
                    if (!"-100".equals(errorCode)) {
                        showPasswordDialog(cardNumber);
                    } else {
                        String msg = doc.getElementsByTagName("Msg").item(0).getTextContent();
                        popup.showMessage(msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popup.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }

    private void showPasswordDialog(final String cardNumber) {
        PasswordDialog dialog = new PasswordDialog();
        dialog.setCallback(new PasswordDialog.PasswordCallback() {
            @Override
            public void onPasswordEntered(String pwd, DialogFragment dialog) {
                // Each entry starts a new check with the same card number. Cancelling the dialog
                // leaves this activity open without a result.
                verifyPassword(cardNumber, pwd);
            }
        });
        dialog.show(getSupportFragmentManager(), "PasswordDialog");
    }

    private void parseCardNumbers() {
        // Parses the saved cardXml again and collects the CardNO attribute of every Card element
        // in document order, so a position in the list maps directly to its number.
        Document doc = XmlUtils.parse(cardXml);
        NodeList items = doc.getElementsByTagName("Card");
        cardNumbers = new ArrayList<>();
        for (int i = 0; i < items.getLength(); i++) {
            Node node = items.item(i);
            Element element = (Element) node;
            cardNumbers.add(element.getAttribute("CardNO"));
        }
    }

    private void showCardChooser() {
        final com.flyco.dialog.d.a_2 dialog = new com.flyco.dialog.d.a_2(this,
                new NameListAdapter(this, cardNumbers, R.layout.item_text_center));
        dialog.a(false);
        dialog.show();
        dialog.a(new com.flyco.dialog.b.a_2() {
            @Override
            public void a(AdapterView<?> parent, View view, int position, long l) {
                dialog.dismiss();
                readCard(cardNumbers.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reader setup runs in onResume, so the listener and reading restart each time the
        // activity comes to the front. On devices without reader support only the typed number
        // works.
        if (CardReader.isCardReaderSupported()) {
            cardReader.setListener(new CardReadListener() {
                @Override
                public void onNoReader() {
                    ToastUtil.showToastRes(FlashReadCardActivity.this, R.string.equipment_not_support_cardread);
                }

                @Override
                public void onCardRead(String cardNo) {
                    readCard(cardNo);
                }

                @Override
                public void onCardError(String msg) {
                    toaster.showMessage(msg);
                }
            });
            if (appSession.getEquipment() != 4) {
                cardReader.readMagnetic();
                cardReader.readContactless();
            } else {
                // Clicks the contactless option. When that changes the checked button, the group
                // listener starts contactless reading.
                binding.tvRf.performClick();
            }
        }
    }

    @Override
    protected void onPause() {
        cardReader.onResume();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cardReader.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents delivered to this running activity are passed to the reader before super handles
        // them.
        cardReader.onNewIntent(intent);
        super.onNewIntent(intent);
    }
}
