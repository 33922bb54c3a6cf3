/*
 * Drives a member-card payment against the bill shared from Mob_Pay_Bill. The query button passes
 * the trimmed number to onResult, which posts a CrmCardRequest and hands the reply to showCard.
 * showCard either lists several matching cards or, for a single card, records it on the bill and
 * opens the card-info fragment with the amount to pay. Complete closes the screen with RESULT_OK
 * only once that fragment's submitPayment returns true.
 */
package cn.com.pelribex.canyin7.server;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.request.CrmCardRequest;
import cn.com.pelribex.canyin7.server.pay.TextCallback;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * The older pay screen's member payment (request 7 of Mob_Pay_Bill, extras PayWayTypeID, PayWayID, amount): looks
 * the typed card up (CRMCard), lets the user pick one of several cards (Fragment_Vip_Cards) and takes stored value,
 * points and coupons from it (Fragment_Card_Info), which writes them into the bill.
 */
public class Mob_Pay_VIP extends TCSLActivity implements Fragment_Card_Info.FragmentCallback, TextCallback {
	/** the bill being paid, shared with Mob_Pay_Bill while this screen is open */
	public static PayBill payBill;

	private EditText cardNoEdit;
	private ConfirmDialog messageDialog;
	private Fragment_Card_Info cardInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_pay_vip);
		// Copied from Mob_Pay_Bill's static field, which must already be set, because onResult
		// later reads its last total.
		payBill = Mob_Pay_Bill.payBill;
		messageDialog = new ConfirmDialog(this);
		cardNoEdit = (EditText) findViewById(R.id.edt_card_no);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.member_pay);
		findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.btn_query)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onResult(cardNoEdit.getText().toString().trim());
			}
		});
		findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While no card fragment exists, or while the card list is showing, cardInfo is
				// null and the tap does nothing; a false submitPayment also keeps the screen open.
				if (cardInfo != null && cardInfo.submitPayment()) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	/** A card number, typed or picked from the card list: looks it up. */
	public void onResult(String cardNo) {
		// The bill's last total is sent along with the card number, so the lookup is made against
		// the current amount.
		CrmCardRequest request = new CrmCardRequest(cardNo, payBill.getLastTotal());
		new ServiceClient(request, appSession, session).sendRequest(this, new ServiceClient.ResponseListener() {
			public void onSuccess(Element response) {
				showCard(response);
			}

			public void onError(boolean retry, Element response, IOException e) {
				// Only a non-retry error shows the server's Msg text; a retryable error shows
				// nothing here.
				if (!retry) {
					messageDialog.showMessage(response.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	private void showCard(Element response) {
		Bundle args = new Bundle();
		args.putString("xml", XmlUtils.elementToString(response));
		Fragment fragment;
		if ("1".equals(response.getElementsByTagName("RetType").item(0).getTextContent())) {
			fragment = new Fragment_Vip_Cards();
			fragment.setArguments(args);
			// Cleared so that Complete cannot submit through a fragment from an earlier lookup
			// while the user picks among the listed cards.
			cardInfo = null;
		} else {
			// For a single card, its number, kind ID and member price are written to the bill
			// before the fragment opens, so the bill carries them even if payment is never
			// completed.
			payBill.setCardNO(response.getElementsByTagName("CardNO").item(0).getTextContent());
			payBill.setCRMCardKindID(response.getElementsByTagName("CardKindID").item(0).getTextContent());
			payBill.setCardMemberPri(response.getElementsByTagName("MemPrice").item(0).getTextContent());
			payBill.setCRMMember("1");
			// A missing amount extra becomes 0.
			args.putFloat("mNeedPay", getIntent().getFloatExtra("amount", 0f));
			args.putString("PayWayID", getIntent().getStringExtra("PayWayID"));
			args.putString("PayWayTypeID", getIntent().getStringExtra("PayWayTypeID"));
			cardInfo = Fragment_Card_Info.newInstance(args);
			fragment = cardInfo;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_card, fragment).commit();
	}

	public void onFragmentReady() {
	}
}
