/*
 * Lets a cashier settle part of a bill with a member card by combining stored value, points and
 * coupons. onCreate reads the XML and amounts from the arguments. onCreateView calls setupViews,
 * which runs loadTickets to parse the card's tickets and balances and to mark tickets already on
 * the shared Mob_Pay_Bill.payBill as selected. Edits to either amount box and coupon clicks call
 * recalculatePayable to refresh the remaining amount. submitPayment validates the input, then
 * writes the amounts, the chosen tickets and one card pay-way entry back into the shared bill.
 */
package cn.com.pelribex.canyin7.server;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelribex.canyin7.BaseFragment;
import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.bean.PayBill;
import cn.com.pelribex.canyin7.utils.CalcUtils;
import cn.com.pelribex.canyin7.utils.ConfirmDialog;

import cn.com.pelribex.canyin7.utils.MoneyFormat;
import cn.com.pelribex.canyin7.utils.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host activity must implement FragmentCallback, because onAttach casts it without a check.
 */
public class Fragment_Card_Info extends BaseFragment {
	private TextView infoText,cardNoText,storedValueText,unitText,integralBalanceText,unitsText,couponText,couponCountText,maxLimitText;
	private RecyclerView couponList;
	private EditText storedValueEdit,integralEdit;
	private TicketAdapter ticketAdapter;
	public String cardNo;
	public Float tempStoredValue = 0f;
	public Float tempIntegral = 0f;
	/**
	 * Stored value already written to the bill; loadTickets reloads it, setupViews shows it again,
	 * and submitPayment overwrites it.
	 */
	public Float crmRealMoney = 0f;
	/**
	 * Points already written to the bill, handled the same way as crmRealMoney.
	 */
	public int integral = 0;
	/**
	 * This is static, so it is shared by every instance. It is recomputed from the selected
	 * tickets in updateNeedPay and
	 * rebuilt in submitPayment.
	 */
	public static Float ticketMoney = 0f; //记录优惠券总额
	

	/**
	 * Each map holds TicketCode, TicketName, Price (the raw XML string) and Status ("1" selected,
	 * "0" not); the adapter receives this same list, so status changes made by TicketClickHandler
	 * show up on rebind.
	 */
	ArrayList<HashMap<String, Object>> ticketList = new ArrayList<HashMap<String, Object>>();
	//提示框
	ConfirmDialog alertHelper;
	/**
	 * Starts as the amount passed in the arguments; recalculatePayable then turns it into what
	 * remains after the deductions, never below 0.
	 */
	private Float needPay = 0f; // 实际需要支付的金额
	/**
	 * Base amount the deductions are measured against: needPay plus any TakeMoney this pay way
	 * already has on the bill, e.g. 50 due plus 30 already taken by the card gives 80, since that
	 * earlier card entry is replaced on submit.
	 */
	private Float payableMoney = 0f;
	/**
	 * Amount paid beyond payableMoney, kept on the pay-way entry instead of being given back.
	 */
	private float changeMoney; //超出应付的金额(不找零)
	private Float  cardLeftMoney = 0f,cardLeftIntegral = 0f; // 会员剩余储值金额,剩余积分;
	/**
	 * maxTicketCount comes from the XML; ticketCount starts at the number of tickets on the bill
	 * and changes with each coupon click.
	 */
	private int maxTicketCount = 0,//最大优惠劵数目
			ticketCount = 0; // 已使用优惠劵数目
	View rootView;
	String XML;
	private TicketClickHandler ticketClickHandler;
	private String logTag = "Fragment_Card_Info";
	ArrayList<String> selectedTicketCodes;
	FragmentCallback callback;
	
	// 支付方式参数
		private String payWayName = "一卡通";// 支付方式名字
		private String payWayId = "";// 支付方式ID
		private String payWayTypeId = "";// 支付方式类型

		/**
		 * 创建一个实例
		 */
		public static Fragment_Card_Info newInstance(Bundle args) {
			// The bundle should carry the keys onCreate reads: xml, mNeedPay, PayWayID and
			// PayWayTypeID.
			Fragment_Card_Info fragment = new Fragment_Card_Info();		
			fragment.setArguments(args); // 设置参数
			return fragment;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Throws ClassCastException if the activity does not implement FragmentCallback.
			callback = (FragmentCallback) activity; // 宿主类实现FragmentCallback接口
		}
	/** 创建Fragment时调用，获得传递过来的XML、需支付金额、PayWayID和PayWayTypeID */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(logTag,"onCreate");
		// Relies on newInstance having set the arguments; getArguments() would be null otherwise.
		XML = getArguments().getString("xml");
		needPay = getArguments().getFloat("mNeedPay", 0f);
		payWayId = getArguments().getString("PayWayID");
		payWayTypeId = getArguments().getString("PayWayTypeID");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(logTag, "onCreateView");
		// All views must be found before setupViews runs, because it fills them in straight away.
		rootView = inflater.inflate(R.layout.fragment_vip_card, container, false);
		//findView
		infoText = (TextView) rootView.findViewById(R.id.tv_info);
		cardNoText = (TextView) rootView.findViewById(R.id.tv_card_no);
		storedValueText = (TextView) rootView.findViewById(R.id.tv_stored_value);
		storedValueEdit = (EditText) rootView.findViewById(R.id.edt_stored_value);
		unitText = (TextView) rootView.findViewById(R.id.tv_unit);
		integralBalanceText = (TextView) rootView.findViewById(R.id.tv_integral_balance);
		integralEdit = (EditText) rootView.findViewById(R.id.edt_integral_balance);
		unitsText = (TextView) rootView.findViewById(R.id.tv_units);	
		couponText = (TextView) rootView.findViewById(R.id.tv_coupon);
		couponCountText = (TextView) rootView.findViewById(R.id.tv_coupon_count);
		maxLimitText = (TextView) rootView.findViewById(R.id.tv_max_limit);
		couponList = (RecyclerView) rootView.findViewById(R.id.rv_coupon);

		setupViews();
		return rootView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {		
		super.onViewCreated(view, savedInstanceState);
		if (callback != null) {
			// Tells the host only after the views exist.
			callback.onFragmentReady();
		}
	}

	/**
	 * 初始化RecyclerView
	 */
	private void setupViews() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		couponList.setLayoutManager(layoutManager);
		// Must run before the adapter is built and the labels are set, since it fills ticketList,
		// cardNo, the balances and both ticket counts.
		loadTickets();
		//设置适配器
        ticketAdapter = new TicketAdapter(getActivity(), ticketList);
        couponList.setAdapter(ticketAdapter);		
        //为RecyclerView 添加监听事件
        ticketClickHandler = new TicketClickHandler();
        ticketAdapter.setOnItemClickListener(ticketClickHandler);
        cardNoText.setText(cardNo);
		couponText.setText(ticketList.size() + "");
		couponCountText.setText(ticketCount + "");
		maxLimitText.setText(maxTicketCount + "");
		storedValueText.setText(MoneyFormat.formatAmount(cardLeftMoney));
		integralBalanceText.setText(MoneyFormat.formatAmount(cardLeftIntegral));
		//为EditText设置监听，当有内容输入时，自动将已写入的金额重新计算
		storedValueEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				//内容改变后限制只能输入小数点后两位
				String tmpString = s.toString();  
		        int posDot = tmpString.indexOf(".");
		        // posDot > 0 skips a leading dot; for "12.345", posDot is 2 and 6-1-2 = 3 > 2, so
		        // index 5 is deleted to give "12.34". Deleting from the Editable fires the watcher
		        // again, so a pasted "1.2345" loses one digit per pass until two decimals remain.
		        if (posDot > 0 && (tmpString.length() - 1 - posDot) > 2) {
		            //删除小数点后第三位
		        	int start = posDot + 3;
		        	int end = posDot + 4;
		            s.delete(start, end);
		        }
				// Runs on every change, including the nested one caused by the trim above.
				recalculatePayable();
			}
		});
		integralEdit.addTextChangedListener(new TextWatcher() {		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The points box gets no decimal trimming.
				recalculatePayable(); //实时计算应收金额
			}
		});
		//应收金额
		infoText.setText(String.format(getActivity().getResources().getString(R.string.max_payment), needPay));
		//重现原来的储值余额
		if (crmRealMoney != 0) {
			// setText fires the stored-value watcher, so the payable amount is recalculated with
			// the restored value.
			storedValueEdit.setText(MoneyFormat.formatAmount(crmRealMoney));// 已写入过金额，则在编辑框中重现。）
		}
		//重现原来的积分
		if (integral != 0) {
			integralEdit.setText(integral + "");
		}
		// Created last; validateInput needs it to show the over-payment message.
		alertHelper = new ConfirmDialog(getActivity());
	}
	private void loadTickets() {
		//记录已选择的优惠券编码
		selectedTicketCodes = new ArrayList<String>();
		// Codes of tickets already on the shared bill; matching XML tickets start with Status "1".
		for(PayBill.Ticket iTicket : Mob_Pay_Bill.payBill.getTickets()){
				selectedTicketCodes.add(iTicket.Code); //先记下已选择的优惠券
		}
		Document XMLDoc = XmlUtils.parseDocument(XML);
		// The XML must contain TicketList, CardNO, CardLeftMoney, CardLeftIntegral and
		// MaxTicketCount; item(0) on a missing tag returns null and the following calls fail.
		Element root = (Element) XMLDoc.getElementsByTagName("TicketList").item(0);
		NodeList mXMLNodes = root.getElementsByTagName("Ticket");
		for (int i = 0; i < mXMLNodes.getLength(); i++) {
			Element mTempNode = (Element) mXMLNodes.item(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("TicketCode", mTempNode.getAttribute("Code"));
			map.put("TicketName", mTempNode.getAttribute("Name"));
			map.put("Price", mTempNode.getAttribute("Money"));
			if (selectedTicketCodes.contains(mTempNode.getAttribute("Code"))) {
				map.put("Status", "1");
			} else {
				map.put("Status", "0");
			}
			ticketList.add(map);
		}

		// The bill keeps these amounts as strings; Float.valueOf and Integer.valueOf throw
		// NumberFormatException on text that is not numeric.
		crmRealMoney = Float.valueOf(Mob_Pay_Bill.payBill.getCRMRealMoney());
		integral = Integer.valueOf(Mob_Pay_Bill.payBill.getCRMmIntegral());
		cardNo = XMLDoc.getElementsByTagName("CardNO").item(0).getTextContent();
		cardLeftMoney = Float.valueOf(XMLDoc.getElementsByTagName("CardLeftMoney").item(0).getTextContent());
		cardLeftIntegral = Float.valueOf(XMLDoc.getElementsByTagName("CardLeftIntegral").item(0).getTextContent());
		maxTicketCount = Integer.valueOf(XMLDoc.getElementsByTagName("MaxTicketCount").item(0).getTextContent());
		// Taken from the bill's ticket list, not from counting Status "1"; the two agree when
		// every bill ticket appears in the XML.
		ticketCount = Mob_Pay_Bill.payBill.getTickets().size();		

		payableMoney = needPay;
		for (PayBill.SettlePayWay iSettlePayWay : Mob_Pay_Bill.payBill.getSettlePayWayList()) {
			if (iSettlePayWay.PayWayID.equals(payWayId)) {
				// Only the first pay way with the same ID is added, e.g. TakeMoney 30 plus needPay
				// 50 gives 80.
				payableMoney = CalcUtils.addAsFloat(iSettlePayWay.TakeMoney, needPay);
				break;
			}
		}
		
	}
	/**
	 * 更新实际需要支付的金额
	 * @param payment 需支付金额
	 */
	public void updateNeedPay(String payment) {
		Log.i(logTag, "upDataNeedPay");
		// Formats then parses, so the new amount is held at the precision MoneyFormat produces.
		needPay = Float.valueOf(MoneyFormat.formatAmount(payment));
		// Resets the base to the new amount alone, without adding an existing pay-way TakeMoney as
		// loadTickets does.
		payableMoney = needPay;
		if (infoText != null) {
			infoText.setText(String.format(getActivity().getResources().getString(R.string.max_payment), payment));
		}
		// The static total may still hold another instance's value, so it is rebuilt from this
		// list's Status flags; this method does not call recalculatePayable itself.
		ticketMoney = 0f;
		for (HashMap<String, Object> map : ticketList) {
			if ("1".equals(map.get("Status"))) {
				ticketMoney = CalcUtils.addAsFloat(ticketMoney, map.get("Price"));
			}
		}
	}
	/**
	 * 重新计算实际需要支付的金额(原金额-储值-积分-优惠券) 
	 */
	public void recalculatePayable() {
		Float allPayment = 0f; // 最终输入的金额	
		// toFloat treats "" and "." as 0, so a half-typed entry does not throw.
		allPayment = toFloat(storedValueEdit.getText().toString());
		allPayment = CalcUtils.addAsFloat(allPayment, toFloat(integralEdit.getText().toString()));
		allPayment = CalcUtils.addAsFloat(allPayment, ticketMoney);
		// e.g. base 80, stored 30, points 20, coupons 10 leaves 20; if the deductions reach 100,
		// the result is clamped to 0 below.
		needPay = CalcUtils.subtractAsFloat(payableMoney, allPayment);
		if (needPay < 0) {
			needPay = 0f;
		}
		infoText.setText(String.format(getActivity().getResources().getString(R.string.max_payment), needPay + ""));
	}

	/**
	 * 校验通过后，将储值、积分、已选优惠券写入账单，并写入或更新一卡通支付方式
	 */
	public boolean submitPayment() {
		if (validateInput()) {
			crmRealMoney = toFloat(storedValueEdit.getText().toString());
			Mob_Pay_Bill.payBill.setCRMRealMoney(crmRealMoney+"");			
			// Points are parsed as an integer here, and each point counts as one unit of money in
			// the sums below.
			integral = toInt(integralEdit.getText().toString());
			Mob_Pay_Bill.payBill.setCRMmIntegral(integral + "");				
			// The coupon total is rebuilt from the Status flags instead of trusting the running
			// value kept by clicks.
			ticketMoney=0f;
			
			ArrayList<PayBill.Ticket> tickets = new ArrayList<PayBill.Ticket>();
			for(HashMap<String, Object> map : ticketList){
				if ("1".equals(map.get("Status"))) {
					PayBill.Ticket ticket = new PayBill.Ticket();
					ticket.Code = (String) map.get("TicketCode");
					ticket.Money = (String) map.get("Price");
					tickets.add(ticket);
					ticketMoney=ticketMoney + Float.valueOf(ticket.Money);
				}
			}			
			Mob_Pay_Bill.payBill.setTickets(tickets);
			// 优惠券总额
			Mob_Pay_Bill.payBill.setCRMSumTicketMoney(ticketMoney + "");
			// e.g. base 80, coupons 30, stored 40, points 20 gives 90 - 80 = 10 over; when there
			// is no excess the value is clamped to 0.
			changeMoney = ticketMoney + crmRealMoney + integral - payableMoney;			
			
			if (changeMoney < 0) {
				changeMoney = 0f;
			}
			PayBill.SettlePayWay mSettlePayWay = new PayBill.SettlePayWay();
			mSettlePayWay.PayWayID = payWayId;
			mSettlePayWay.PayWayTypeID = payWayTypeId;
			mSettlePayWay.PayWayName = payWayName;
			// Total deducted minus the excess, so in the example above TakeMoney and PayMoney are
			// both 80, which equals the base whenever there is an excess.
			mSettlePayWay.TakeMoney = ticketMoney + crmRealMoney + integral - changeMoney + "";// 收取的现金，
			mSettlePayWay.PayMoney = ticketMoney + crmRealMoney + integral - changeMoney + "";// 实际支付
			mSettlePayWay.TicketCount = ticketCount;// 优惠券数量
			mSettlePayWay.NoGiveChan = changeMoney + "";// 不找零
			mSettlePayWay.IsCRM = 1;// 对应着CRM
			
			boolean entryCRM = false; // 是否有CRM支付方式直接写入
			
			// The first entry with the same PayWayID is updated in place and the loop stops; a new
			// entry is appended only when none matches.
			for (int i =0; i<Mob_Pay_Bill.payBill.getSettlePayWayList().size();i++) {
				PayBill.SettlePayWay iSettlePayWay = Mob_Pay_Bill.payBill.getSettlePayWayList().get(i);
				if (iSettlePayWay.PayWayID.equals(payWayId)) {// 存在CRM支付方式，修改。
					iSettlePayWay.PayWayID = mSettlePayWay.PayWayID;
					iSettlePayWay.PayWayTypeID = mSettlePayWay.PayWayTypeID;
					iSettlePayWay.PayWayName = mSettlePayWay.PayWayName;
					iSettlePayWay.TakeMoney = mSettlePayWay.TakeMoney + "";// 收取的现金，
					iSettlePayWay.PayMoney = mSettlePayWay.PayMoney + "";// 实际支付
					iSettlePayWay.TicketCount = mSettlePayWay.TicketCount;// 优惠券数量
					iSettlePayWay.NoGiveChan = mSettlePayWay.NoGiveChan;// 不找零
					iSettlePayWay.IsCRM = 1;
					entryCRM = true;
					break;
				}
			}
			if (!entryCRM) {
				Mob_Pay_Bill.payBill.getSettlePayWayList().add(mSettlePayWay);
			}
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 校验输入框金额
	 */
	public boolean validateInput() {
		String storedValue=storedValueEdit.getText().toString();
		String integral  = integralEdit.getText().toString();
		// With both boxes empty the balance and total checks are skipped, so a coupon-only payment
		// passes.
		if (TextUtils.isEmpty(storedValue) && TextUtils.isEmpty(integral)) {
			return true;
		}
		// Each amount is checked against its own card balance before the combined check.
		if (!TextUtils.isEmpty(storedValue) && toFloat(storedValue) > cardLeftMoney) {
			storedValueEdit.setError("输入金额错误");
			return false;
		}
		if (!TextUtils.isEmpty(integral) && Float.valueOf(integral) > cardLeftIntegral) {
			integralEdit.setError("输入金额错误");
			return false;
		}
		// "." and "" become "0.0" so the addition below gets a number.
		String storedMoney = TextUtils.isEmpty(storedValue) || ".".equals(storedValue) ? "0.0" : storedValue;
		String integralMoney = TextUtils.isEmpty(integral) ?"0.0" : integral;
		// Coupons are left out, so stored 50 plus points 40 against a base of 80 fails even when
		// coupons alone would cover the bill.
		float total =  CalcUtils.addAsFloat(storedMoney, integralMoney);
		//优惠券金额不计入此校验
		if (total > payableMoney) {
			// Only this over-payment case uses the dialog; the balance errors are shown on the
			// boxes.
			alertHelper.showMessage("您所输入的储值金额和积分已经超过了还需支付金额！");
			return false;
		}
		return true;
	}

	/*******************************************************工具方法*****************************************************/
	private int toInt(String s){
		// Integer.valueOf throws on "1.5" or any non-integer text.
		return TextUtils.isEmpty(s) ? 0 : Integer.valueOf(s);
	}
	private Float toFloat(String s){
		// "." on its own counts as 0, since Float.valueOf would reject it.
		return TextUtils.isEmpty(s) || ".".equals(s) ? 0f : Float.valueOf(s);
	}
	/***************************************内部类Adapter************************************/
	/**
	 * 优惠券Adapter
	 */
	public class TicketAdapter extends RecyclerView.Adapter{
		//声明变量
		Context context;
		LayoutInflater inflater;
		ArrayList<HashMap<String, Object>> tickets; //TicketList
		//声明接口回调
		private OnItemClickListener clickListener;

		//构造函数
		public TicketAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
			super();
			this.context = context;
			// Keeps the caller's list rather than a copy, which is how status changes reach the
			// rows.
			this.tickets = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The cast is valid because createHolder always returns TicketViewHolder.
			bindHolder((TicketViewHolder)holder, position);
		}
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
		//TicketViewHolder初始化
		public TicketViewHolder createHolder(ViewGroup parent,int viewType){
			// Inflated with no parent, so the row layout's root layout params are not applied
			// against the RecyclerView.
			TicketViewHolder holder = new TicketViewHolder(inflater.inflate(R.layout.item_ticked_info, null));
			return holder;
		}
		//根据选中状态设置条目样式及点击事件
		public void bindHolder(TicketViewHolder holder, final int position){
			// Status picks both the background and the use/cancel label; every row that binds sets
			// both branches, so recycled rows keep no stale styling.
			if("1".equals(tickets.get(position).get("Status"))){
				holder.container.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_red));
				holder.useText.setText(getActivity().getResources().getString(R.string.click_cancel));
			} else {
				holder.container.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_gray));
				holder.useText.setText(getActivity().getResources().getString(R.string.click_use));
			}
			holder.nameText.setText((String)tickets.get(position).get("TicketName")); //Name
			holder.moneyText.setText((String)tickets.get(position).get("Price") +"元"); //Money
			// The position is captured at bind time; this works because the list is never
			// reordered and changed rows are rebound through notifyItemChanged.
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clickListener!= null){
						clickListener.onItemClick(v, position);
					}
				}
			});
		}
		@Override
		public int getItemCount() {
			return tickets == null ? 0 : tickets.size();
		}
		public void setOnItemClickListener(OnItemClickListener l){
			this.clickListener = l;
		}
	}
	/**
	 * 优惠券点击Item的控制：切换选中状态，更新已用数量和优惠券总额
	 */
	public class TicketClickHandler implements OnItemClickListener{
		@Override
		public void onItemClick(View v, int position) {
			// Deselecting is always allowed; selecting works only while ticketCount is below
			// maxTicketCount, and at the limit the click leaves the row unchanged but still
			// refreshes the totals.
			if(ticketList.get(position).get("Status").equals("1")){
				ticketList.get(position).put("Status", "0");
				ticketCount--;	
				// Price is passed as the XML string, the same value added when the ticket was
				// selected, so a select followed by a deselect cancels out.
				ticketMoney = CalcUtils.subtractAsFloat(ticketMoney,ticketList.get(position).get("Price"));
			} else {
				if (ticketCount < maxTicketCount) {
					ticketList.get(position).put("Status", "1");
					ticketCount ++;
					ticketMoney = CalcUtils.addAsFloat(ticketMoney,ticketList.get(position).get("Price"));
				} 
			}
			couponCountText.setText(ticketCount+ "");
			// Rebinds just this row so its background and label follow the new Status.
			ticketAdapter.notifyItemChanged(position);
			// Applies the changed coupon total to the remaining amount shown.
			recalculatePayable();
		}
	}
	/******************************************内部类ViewHolder**************************************/
	/**
	 * 优惠券显示ViewHolder，及TextView
	 */
	public class TicketViewHolder extends RecyclerView.ViewHolder{
		/**
		 * indexText and statusText are looked up here, but bindHolder never sets them.
		 */
		TextView moneyText,nameText,useText,indexText,statusText;
		LinearLayout container;

		public TicketViewHolder(View itemView) {
			super(itemView);
			this.container = (LinearLayout) itemView.findViewById(R.id.ll_father);
			this.moneyText = (TextView) itemView.findViewById(R.id.tv_money);
			this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
			this.useText = (TextView) itemView.findViewById(R.id.tv_use);
			this.indexText = (TextView) itemView.findViewById(R.id.tv_index);
			this.statusText = (TextView) itemView.findViewById(R.id.tv_status);
		}
	}
	/******************************************内部类、接口**************************************/

	/** Fragment的宿主类需要实现的接口，Fragment视图创建完成时回调 */
	public interface FragmentCallback {
		/**
		 * Called from onViewCreated once the fragment's views exist.
		 */
		void onFragmentReady();
	}
	/**
	 * 优惠券RecyclerView的条目点击事件
	 */
	public interface OnItemClickListener{
		/**
		 * Receives the clicked row's view and its adapter position as captured in bindHolder.
		 */
		void onItemClick(View v, int position);
	}
}
