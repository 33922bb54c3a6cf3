/*
 * A screen for confirming the quantities of weighed items. On create it loads the items and a BSID
 * through GetWeighItemRequest and lists them in a RecyclerView. Tapping a row opens an input
 * dialog, and an accepted positive value becomes that row's quantity and marks the row selected.
 * The commit button sends the BSID and the whole item list, edited or not, through
 * PutWeighItemRequest; tapping the server's message then closes the screen. A load error also
 * closes the screen after its message, while a commit error only closes the dialog.
 */
package cn.com.pelribex.canyin7.server.tablebusiness;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.adapter.OnItemClickListener;
import cn.com.pelribex.canyin7.adapter.RecyclerViewHolder;
import cn.com.pelribex.canyin7.net.ServiceClient;
import cn.com.pelribex.canyin7.net.ServiceClient.ResponseListener;
import cn.com.pelribex.canyin7.request.GetWeighItemRequest;
import cn.com.pelribex.canyin7.request.PutWeighItemRequest;
import cn.com.pelribex.canyin7.server.pay.DividerItemDecoration;
import cn.com.pelribex.canyin7.utils.InputDialog;
import cn.com.pelribex.canyin7.utils.SingleButtonDialog;
import cn.com.pelribex.canyin7.views.CommonTitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WeightConfirmActivity extends TCSLActivity {
	private CommonTitleBar titleBar;
	private LinearLayout orderTitleLayout;
	private ImageView selectAllImage;
	private RecyclerView dishList;
	private WeightConfirmAdapter dishAdapter;
	private List<WeightItem> items;
	private SingleButtonDialog errorDialog;
	private InputDialog inputDialog;
	private Button commitButton;
	private String bsid;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_confirm);
		initViews();
		// initAdapter uses dishList found by initViews and also starts the item load, so it must
		// run after the views are looked up.
		initAdapter();
		bindListeners();
	}

	private void bindListeners() {
		titleBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitWeights();
			}
		});
	}

	private void initAdapter() {
		items = new ArrayList<>();
		dishAdapter = new WeightConfirmAdapter(this, items);
		dishAdapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(RecyclerViewHolder holder, final int position) {
				showWeightInput(position);
			}
		});
		dishList.setAdapter(dishAdapter);
		loadItems();
		errorDialog = new SingleButtonDialog(this);
		inputDialog = new InputDialog(this);
	}

	private void showWeightInput(final int position) {
		// The dialog is pre-filled with the row's current quantity, which is passed as the last
		// argument of setup.
		WeightItem item = items.get(position);
		inputDialog.setup("请输入品项数量", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String input = inputDialog.getContent();
						// 数值校验
						if (!TextUtils.isEmpty(input) && isPositiveNumber(input)) {
							inputDialog.dismiss();
							items.get(position).setNum(input);
							// An edited row is marked selected with "1", the same string form as
							// the IsWeigh attribute it was loaded from.
							items.get(position).setSelected("1");
							dishAdapter.notifyItemChanged(position);
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						inputDialog.dismiss();
					}
				}, item.getNum());
	}

	/**
	 * Text that Float.valueOf cannot parse makes it throw, and this method returns false for it.
	 * Parsed values that are not greater than zero also give false.
	 */
	private static boolean isPositiveNumber(String input) {
		try {
			return Float.valueOf(input) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void initViews() {
		titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
		orderTitleLayout = (LinearLayout) findViewById(R.id.ll_order_title);
		selectAllImage = (ImageView) findViewById(R.id.iv_select_all);
		dishList = (RecyclerView) findViewById(R.id.rv_dish_info);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		dishList.setLayoutManager(layoutManager);
		dishList.addItemDecoration(new DividerItemDecoration(this, 1));// 添加分割线
		commitButton = (Button) findViewById(R.id.btn_commit);
	}

	/** 提交称重品项 */
	private void submitWeights() {
		// All items are sent, not only the edited ones, together with the BSID kept from the last
		// load.
		PutWeighItemRequest request = new PutWeighItemRequest(bsid, items);
		new ServiceClient(request, appSession, handler).sendRequest(this, new ResponseListener() {
			@Override
			public void onSuccess(Element response) {
				String msg = response.getElementsByTagName("Msg").item(0).getTextContent();
				// On success the message dialog's button closes the whole screen.
				errorDialog.showMessage(msg, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}

			@Override
			public void onError(boolean retry, Element response, IOException e) {
				if (!retry) {
					// A final commit failure only closes the dialog, so the user can edit and
					// submit again.
					String err = response.getElementsByTagName("Msg").item(0).getTextContent();
					errorDialog.showMessage(err, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							errorDialog.dismiss();
						}
					});
				}
			}
		});
	}

	private void loadItems() {
		GetWeighItemRequest request = new GetWeighItemRequest();
		new ServiceClient(request, appSession, handler).sendRequest(this, new ResponseListener() {
			@Override
			public void onSuccess(Element response) {
				parseItems(response);
			}

			@Override
			public void onError(boolean retry, Element response, IOException e) {
				if (!retry) {
					String err = response.getElementsByTagName("Msg").item(0).getTextContent();
					// A failed load leaves nothing to confirm, so the screen closes after the
					// message is acknowledged.
					errorDialog.showMessage(err, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
			}
		});
	}

	private void parseItems(Element response) {
		// Clearing first makes a reload replace the list instead of appending to it.
		items.clear();
		NodeList nodes = response.getElementsByTagName("Item");
		// The first BSID element's text is kept in a field for the later submit.
		bsid = response.getElementsByTagName("BSID").item(0).getTextContent();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			String id = e.getAttribute("SCID");
			String name = e.getAttribute("ItemName");
			// IsWeigh becomes the row's selected flag and LastQty its starting quantity. ItemId is
			// stored as the code, while SCID becomes the id.
			String selected = e.getAttribute("IsWeigh");
			String code = e.getAttribute("ItemId");
			String unit = e.getAttribute("UnitName");
			String count = e.getAttribute("LastQty");
			WeightItem item = new WeightItem();
			item.setId(id);
			item.setSelected(selected);
			item.setName(name);
			item.setUnit(unit);
			item.setCode(code);
			item.setNum(count);
			items.add(item);
		}
		dishAdapter.notifyDataSetChanged();
	}
}
