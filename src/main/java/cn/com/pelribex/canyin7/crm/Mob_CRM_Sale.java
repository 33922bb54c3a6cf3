/*
 * Runs the screen for opening a member card. Input fields and radio buttons fill a
 * SaleCardRequestBean, and a SalePrintBean of masked values is filled alongside it. Two modes
 * decide what is required: real card (come type "0") needs a card number, typed, read or scanned,
 * while virtual card (come type "1") needs a card kind picked from a dialog. submit validates in a
 * fixed order and hands the request to CrmService, which reports back through the SaleCardView
 * callbacks. On success it optionally prints, then offers recharge or return.
 */
package cn.com.pelribex.canyin7.crm;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.crm.bean.CrmInforResponseBean;
import cn.com.pelribex.canyin7.crm.bean.SaleCardRequestBean;
import cn.com.pelribex.canyin7.crm.bean.SaleCardResponseBean;
import cn.com.pelribex.canyin7.crm.service.CrmService;
import cn.com.pelribex.canyin7.crm.service.SaleCardView;
import cn.com.pelribex.canyin7.crm.util.CrmDataMasker;
import cn.com.pelribex.canyin7.crm.util.DateUtils;
import cn.com.pelribex.canyin7.crm.util.FormValidator;
import cn.com.pelribex.canyin7.crm.http.CrmPasswordHasher;
import cn.com.pelribex.canyin7.crm.pay.CrmSession;
import cn.com.pelribex.canyin7.crm.view.CardTypeAdapter;
import cn.com.pelribex.canyin7.crm.view.DialogFactory;
import cn.com.pelribex.canyin7.crm.view.SimpleDialog;
import cn.com.pelribex.canyin7.print.bean.SalePrintBean;
import cn.com.pelribex.canyin7.print.driver.BasePrinter;
import cn.com.pelribex.canyin7.utils.ShopModeChecker;
import com.stats.agent.StatisticsAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Mob_CRM_Sale extends CrmBaseActivity implements View.OnClickListener, SaleCardView {

	private EditText phone, name, card, pwd_before, pwd_after, id_card,
			recommend;
	private TextView type, birthday;
	private RadioButton male, female, gregorian, lunar;
	private ImageView pwdSwitch;
	private CrmService presenter;
	private CrmInforResponseBean crmInfoBean;
	private CardTypeAdapter typeAdapter;
	/**
	 * Built once from the loaded card types and kept, so later taps reuse the same instance.
	 */
	private com.flyco.dialog.d.a_2 typeDialog;
	/**
	 * Set when the user taps the type row before any card types are loaded, so that
	 * onCrmInfoLoaded opens the picker once data arrives.
	 */
	private boolean showTypeDialog;
	/**
	 * Single request object for the whole screen; every mode switch, picker and listener writes
	 * into it, and submit sends it as it stands.
	 */
	private SaleCardRequestBean requestBean;
	private SimpleDialog resultDialog;
	/**
	 * Receives masked mobile and name in submit, then date and card number after a successful
	 * sale.
	 */
	private SalePrintBean printBean;
	private SaleCardResponseBean responseBean;

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_sale;
    }

    @Override
    protected void initViews() {
        type = (TextView) findViewById(R.id.crm_sale_type);
        birthday = (TextView) findViewById(R.id.crm_sale_birthday);
        phone = (EditText) findViewById(R.id.crm_sale_mobile);
        name = (EditText) findViewById(R.id.crm_sale_name);
        card = (EditText) findViewById(R.id.crm_sale_card);
        pwd_before = (EditText) findViewById(R.id.crm_sale_pwd_first);
        pwd_after = (EditText) findViewById(R.id.crm_sale_pwd_confirm);
        id_card = (EditText) findViewById(R.id.crm_sale_identity);
        recommend = (EditText) findViewById(R.id.crm_sale_recommend);
        male = (RadioButton) findViewById(R.id.crm_sale_gender_male);
        female = (RadioButton) findViewById(R.id.crm_sale_gender_female);
        gregorian = (RadioButton) findViewById(R.id.crm_sale_birthday_gongli);
        lunar = (RadioButton) findViewById(R.id.crm_sale_birthday_nongli);
        pwdSwitch = (ImageView) findViewById(R.id.crm_sale_pwd_switch);

        // Without a supported shop mode, the read-card button is hidden and only typed or scanned
        // numbers remain.
        if (!ShopModeChecker.isSupportedMode()) {
            findViewById(R.id.crm_sale_read_card).setVisibility(View.GONE);
        }

        // In this mode the radio buttons get left-aligned text with a small padding.
        if (ShopModeChecker.isMode2()) {
            female.setPadding(5, 0, 0, 0);
            male.setPadding(5, 0, 0, 0);
            gregorian.setPadding(5, 0, 0, 0);
            lunar.setPadding(5, 0, 0, 0);
            male.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            female.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            gregorian.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            lunar.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
    }

    @Override
    protected void initData() {
        initPrinter();

        requestBean = new SaleCardRequestBean();
        // Matches the default real-card layout that showRealCardMode applies below.
        requestBean.setComeType("0");

        printBean = new SalePrintBean();
        printBean.setOperator(CrmSession.getInstance().getShopBranchKey());

        presenter = new CrmService(this);
        // Fetches card types up front; the result lands in onCrmInfoLoaded and is cached for
        // chooseCardType.
        presenter.loadCardTypes(this, false);

        //开卡流程默认是实体卡开通
        showRealCardMode();
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.crm_sale_back).setOnClickListener(this);
        findViewById(R.id.crm_sale_submit).setOnClickListener(this);
        findViewById(R.id.crm_sale_type_group).setOnClickListener(this);
        findViewById(R.id.crm_sale_pwd_switch).setOnClickListener(this);
        findViewById(R.id.crm_sale_read_card).setOnClickListener(this);
        findViewById(R.id.crm_sale_real).setOnClickListener(this);
        findViewById(R.id.crm_sale_virtual).setOnClickListener(this);
        birthday.setOnClickListener(this);

        //焦点变化时切换全选
        pwd_after.setOnFocusChangeListener(focusListener);
        pwd_before.setOnFocusChangeListener(focusListener);
        card.setOnFocusChangeListener(focusListener);
        id_card.setOnFocusChangeListener(focusListener);
        phone.setOnFocusChangeListener(focusListener);
        name.setOnFocusChangeListener(focusListener);
        recommend.setOnFocusChangeListener(focusListener);

        gregorian.setOnCheckedChangeListener(checkedListener);
        lunar.setOnCheckedChangeListener(checkedListener);
        male.setOnCheckedChangeListener(checkedListener);
        female.setOnCheckedChangeListener(checkedListener);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crm_sale_back:
			finish();
			break;
		case R.id.crm_sale_virtual:
			showVirtualCardMode();
			break;
		case R.id.crm_sale_real:
			showRealCardMode();
			break;
		case R.id.crm_sale_read_card:
		    StatisticsAgent.onEvent(this, "mob_crm_sale_read");
			readCard();
			break;
		case R.id.crm_sale_type_group:
			chooseCardType();
			break;
		case R.id.crm_sale_pwd_switch:
		    StatisticsAgent.onEvent(this, "mob_crm_sale_password");
			togglePwdVisibility();
			break;
		case R.id.crm_sale_birthday:
			showBirthdayPicker();
			break;
		case R.id.crm_sale_submit:
			submit();
			break;
		}
	}

	@Override
	protected void onCardRead(String cardNo) {
        // The request is updated as well as the field. For real cards, submit reads the field
        // again, so manual edits made after a read still win.
        card.setText(cardNo);
		requestBean.setCardNo(cardNo);
	}

	@Override
	protected void onCardBarcode(String cardNo) {
        // Same handling as onCardRead, for a scanned barcode.
        card.setText(cardNo);
		requestBean.setCardNo(cardNo);
	}

	private void chooseCardType() {
		// With no cached types, or an empty list, it requests them again and defers the picker
		// through showTypeDialog.
		if(crmInfoBean==null ||
				crmInfoBean.getCardtype()==null || crmInfoBean.getCardtype().size()==0){
			showTypeDialog = true;
			presenter.loadCardTypes(this, true);
		}else{
			showCardTypeDialog();
		}
	}

    private void showCardTypeDialog() {
        if (typeDialog == null) {
            // An empty or missing type list builds no dialog, so typeDialog stays null.
            if (crmInfoBean.getCardtype() != null && crmInfoBean.getCardtype().size() > 0) {
                typeAdapter = new CardTypeAdapter(crmInfoBean.getCardtype());
                typeDialog = new com.flyco.dialog.d.a_2(this, typeAdapter);
                typeDialog.c(0.7f);
                typeDialog.a(new com.flyco.dialog.b.a_2() {
                    @Override
                    public void a(AdapterView<?> parent, View view, int position, long id) {
                        //选择会员卡种类
                        type.setText(crmInfoBean.getCardtype().get(position).getKindName());
                        requestBean.setCardKindID(crmInfoBean.getCardtype()
                                .get(position).getCardKindId());
                        typeDialog.dismiss();
                    }
                });
                typeDialog.a(false);
                typeDialog.a(R.style.myDialogAnim);
            }
        } else {
            typeDialog.show();
        }

    }

    private void showBirthdayPicker() {
        // The picker opens at 1990-01-01 unless a birthday is already set; month is zero-based as
        // Calendar uses it.
        int year = 1990, month = 0, day = 1;

        String text = requestBean.getBirthday();
        if (!TextUtils.isEmpty(text)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // A birthday that fails to parse leaves the defaults in place.
                Date date = format.parse(requestBean.getBirthday());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog dlg = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month,
                                          int dayOfMonth) {
                        StringBuffer text = new StringBuffer().append(year)
                                .append("-");
                        // DatePicker months are zero-based. month 8 becomes "09" and month 9
                        // becomes "10", so the stored form is always yyyy-MM-dd.
                        if (month < 9) {
                            text.append(0).append(month + 1);
                        } else {
                            text.append(month + 1);
                        }
                        text.append("-");
                        // Days below 10 get a leading zero, for example 5 gives "05".
                        if (dayOfMonth < 10) {
                            text.append(0).append(dayOfMonth);
                        } else {
                            text.append(dayOfMonth);
                        }
                        String datetext = text.toString();
                        // The text colour switches from hint style to normal once a real date is
                        // shown.
                        birthday.setTextColor(getResources().getColor(
                                R.color.text_content_normal));
                        birthday.setText(datetext);
                        requestBean.setBirthday(datetext);
                    }
                }, year, month, day);
        dlg.show();
    }

    private void showRealCardMode() {
        // Come type "0" makes submit require and validate a card number. The type row is hidden
        // because the card kind is not asked for here.
        requestBean.setComeType("0");
        findViewById(R.id.crm_sale_type_group).setVisibility(View.GONE);
        findViewById(R.id.crm_sale_card_group).setVisibility(View.VISIBLE);
        findViewById(R.id.crm_sale_real_indicator).setVisibility(View.VISIBLE);
        findViewById(R.id.crm_sale_virtual_indicator).setVisibility(View.GONE);
        findViewById(R.id.crm_sale_real_text).setSelected(true);
        findViewById(R.id.crm_sale_virtual_text).setSelected(false);
    }

    private void showVirtualCardMode() {
        // Come type "1" drops the card number check and instead requires a card kind from the type
        // picker.
        requestBean.setComeType("1");
        findViewById(R.id.crm_sale_type_group).setVisibility(View.VISIBLE);
        findViewById(R.id.crm_sale_card_group).setVisibility(View.GONE);
        findViewById(R.id.crm_sale_real_indicator).setVisibility(View.GONE);
        findViewById(R.id.crm_sale_virtual_indicator).setVisibility(
                View.VISIBLE);
        findViewById(R.id.crm_sale_real_text).setSelected(false);
        findViewById(R.id.crm_sale_virtual_text).setSelected(true);
    }

    private void togglePwdVisibility() {
        // The switch's selected state is the only thing submit checks to decide whether a password
        // must be entered.
        if(pwdSwitch.isSelected()){
            pwdSwitch.setSelected(false);
            findViewById(R.id.crm_sale_pwd_group).setVisibility(View.GONE);
        }else{
            pwdSwitch.setSelected(true);
            findViewById(R.id.crm_sale_pwd_group).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validation runs phone, name, card number (real only), card kind (virtual only), password
     * (when switched on), then ID card. Each failure shows its message and stops without sending;
     * optional fields and statistics follow, then the sale request.
     */
    private void submit() {
        //校验手机号码
        String text = phone.getText().toString();
        String msg = FormValidator.validateMobile(this, text);

        // A non-null result is the error text; null means the number passed.
        if(msg!=null){
            showDialog(msg, null);
        }else{
            requestBean.setMobile(text);
            // The receipt only ever gets the masked forms of mobile and name.
            printBean.setMobile(CrmDataMasker.maskMobile(text));

            text = name.getText().toString();
            // An empty name only marks the field, and nothing after this runs.
            if(TextUtils.isEmpty(text)){
                name.setError(getString(R.string.crm_error_null_name));
            }else{
                requestBean.setName(text);
                printBean.setOwner(CrmDataMasker.maskName(text));

                // Only real cards carry a card number; virtual cards skip this check entirely.
                if("0".equals(requestBean.getComeType())){
                    //实体卡地方必须输入，虚拟卡没有卡号信息
                    text = card.getText().toString();
                    msg = FormValidator.validateCardNo(this, text);
                    if(msg!=null){
                        showDialog(msg, null);
                        return;
                    }else{
                        requestBean.setCardNo(text);
                    }
                }

                // A virtual card without a chosen kind stops here with a toast.
                if("1".equals(requestBean.getComeType()) &&
                		TextUtils.isEmpty(requestBean.getCardKindID())){
                    Toast.makeText(this, R.string.crm_error_null_cardtype, Toast.LENGTH_LONG).show();
                }else{
                	//密码
                	if(pwdSwitch.isSelected()){
                    	msg = pwd_before.getText().toString();
                    	// Both entries must be at least 6 characters. For example "12345" fails
                    	// here before the confirmation is even read.
                    	if(msg.length()<6){
                    		pwd_before.setError(getString(R.string.crm_pwd_hint_6));
                    		return;
                    	}else{
                    		text = pwd_after.getText().toString();
                    		if(text.length()<6){
                    			pwd_after.setError(getString(R.string.crm_pwd_hint_6));
                    			return;
                    		}else if(!msg.equals(text)){
                    			pwd_before.setError(getString(R.string.crm_error_pwd_not_match));
                    			pwd_after.setError(getString(R.string.crm_error_pwd_not_match));
                    			return;
                    		}else{
                    			// Only the hashed value goes into the request; the plain text
                    			// stays in the fields.
                    			requestBean.setPwd(CrmPasswordHasher.encrypt(msg));
                    		}
                    	}
                    }
                	
                	//身份证号码
                	text = id_card.getText().toString();
                	if(!TextUtils.isEmpty(text)){
	                	// The lowercased text is validated, but the text as typed is what gets
	                	// stored.
	                	msg = FormValidator.validateIdCard(text.toLowerCase());
	                	if(msg!=null){
	                		showDialog(msg, null);
	                		return;
	                	}
	                	requestBean.setIDCard(text);
	                }else {
	                	// An empty ID is stored as an empty string, so the statistics check below
	                	// reports it as not entered.
	                	requestBean.setIDCard(text);
					}

                	//推荐人
                	text = recommend.getText().toString();
                	requestBean.setIntroducer(text);
                	
                	//统计可选项是否在开卡时有输入
                	HashMap<String, String> map = new HashMap<String, String>();
                	if(TextUtils.isEmpty(requestBean.getIDCard())){
                		map.put("输入身份证号码","否");
                	}else {
						map.put("输入身份证号码","是");
					}
                	
                	if(TextUtils.isEmpty(requestBean.getIntroducer())){
                		map.put("输入推荐人","否");
                	}else {
						map.put("输入推荐人","是");
					}
                	
                	if(TextUtils.isEmpty(requestBean.getBirthday())){
                		map.put("选择生日","否");
                	}else {
						map.put("选择生日","是");
					}
                	
                	if(TextUtils.isEmpty(requestBean.getSex())){
                		map.put("选择性别","否");
                	}else {
						map.put("选择性别","是");
					}
                	
                	StatisticsAgent.onEvent(this, "mob_crm_sale_unnecessary",map);
                	// A separate event fires when a card number is present, which for virtual
                	// cards is only when an earlier read or scan left one in the request.
                	if(!TextUtils.isEmpty(requestBean.getCardNo())){
                		StatisticsAgent.onEvent(this, "mob_crm_sale_input_cardno");
                	}
                	
                    // The outcome arrives in onSaleCardLoaded or onSaleCardError.
                    presenter.saleCard(this, requestBean);
                }
            }
        }
    }

	@Override
	public void onCrmInfoLoaded(CrmInforResponseBean bean) {
		// Cached here so later taps on the type row open the picker without another request.
		this.crmInfoBean = bean;
		// The flag is cleared after use, so later loads only refresh the cache and do not pop the
		// dialog.
		if(showTypeDialog){
			showCardTypeDialog();
			showTypeDialog = false;
		}
	}

	@Override
	public void onCrmInfoError(String msg) {
		showToast(msg);
	}

	@Override
	public void onSaleCardError(String error) {
		showDialog(error, null);
	}

	@Override
	public void onCrmInfoFinished() {
		// Requests the card types again with the same arguments chooseCardType uses.
		presenter.loadCardTypes(this, true);
	}

	@Override
	public void onSaleCardFinished() {
		// Sends the same request object again, with whatever values it already holds.
		presenter.saleCard(this, requestBean);
	}

	@Override
	public void onSaleCardLoaded(SaleCardResponseBean result) {
		// Kept because the success dialog and the charge and consume screens read the card number
		// from it.
		this.responseBean = result;
		printBean.setDate(DateUtils.getCurrentTime());
		printBean.setCardNo(result.getCardno());
		
		// When printing, the success dialog is deferred to onPrintPreviewOk or onPrintSkipped, so
		// it still appears in either case.
		if(BasePrinter.isSupportedModel()){
			printHelper.printSale(printBean, new DefaultPrintCallback());
		}else{
			showSuccessDialog();
		}
	}

	@Override
	protected void onPrintPreviewOk() {
		showSuccessDialog();
	}

	@Override
	protected void onPrintSkipped() {
		showSuccessDialog();
	}

	private void showSuccessDialog() {
		// The message embeds the new card number. The options map 0 to recharge and 1 to close and
		// finish, and -1 is routed to the consume screen.
		resultDialog = DialogFactory.showOptionDialog(this, 
                getString(R.string.crm_sale_card_success) + "(" + responseBean.getCardno() + ")。" + getString(R.string.crm_option_select), 
                new String[]{ 
                		getString(R.string.crm_option_to_charge),
                		getString(R.string.crm_option_return)}, 
				new SimpleDialog.OptionListener() {
					@Override
					public void onOptionSelected(int which) {
						if(which==0){
							goToCharge();
						}else if(which==-1){
							goToConsume();
						}else if(which==1){
							resultDialog.dismiss();
							delayFinish();
						}
					}
				});
	}

	/**到消费界面*/
	private void goToConsume() {
		// Without consume permission it shows an authorisation message and the result dialog stays
		// open.
		if(CrmSession.getInstance().isConsumeEnabled()){
			Intent intent = new Intent().setClass(this, Mob_CRM_Consume.class);
            // The new card number is passed under "consume_cardno" so the consume screen opens on
            // this card.
            intent.putExtra("consume_cardno", responseBean.getCardno());
            startActivity(intent);
            resultDialog.dismiss();
            delayFinish();
        }else{
            showDialog(getString(R.string.crm_auth_no), null);
        }
	}

	/**到充值界面*/
	private void goToCharge() {
		// Same pattern as goToConsume, gated on recharge permission and passing "charge_cardno".
		if(CrmSession.getInstance().isRechargeEnabled()){
			Intent intent = new Intent().setClass(this, Mob_CRM_Charge.class);
			intent.putExtra("charge_cardno", responseBean.getCardno());
			startActivity(intent);
			resultDialog.dismiss();
			delayFinish();
		}else{
            showDialog(getString(R.string.crm_auth_no), null);
		}
	}
	
	/**
	 * Shared by every input field, so tabbing into one selects its whole text for overwriting.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        	if (v instanceof EditText) {
        		((EditText)v).setSelectAllOnFocus(hasFocus);
			}
        }
    };
    
    /**监听器  可选信息选择输入结果的监听*/
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only checked events write a value. Because the options are paired, the last checked
			// one in each pair is what the request holds.
			if (buttonView == gregorian) {
				if (isChecked) {
					requestBean.setBirthdaytype("GREGORIAN");
				}
			}else if (buttonView == lunar) {
				if (isChecked) {
					requestBean.setBirthdaytype("LUNAR");
				}
			}else if (buttonView == male) {
				if (isChecked) {
					requestBean.setSex("MALE");
				}
			}else if (buttonView == female) {
				if (isChecked) {
					requestBean.setSex("FEMALE");
				}
			}
		}
	};
}
