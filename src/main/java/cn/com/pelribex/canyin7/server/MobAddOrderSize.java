/*
 * Lets the user choose a size for the item named in the ItemName and ItemID extras. Sizes are read
 * from ItemSizeView into a list of maps, and a row marked default becomes the first selection and
 * shows its price. A grid draws one button per size, with the selected one in orange. Tapping a
 * size moves the selection and redraws the grid. Add returns "id", "price" and "sizeName" with
 * RESULT_OK, while close and back finish without setting a result.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择单品的时候选择规格
 */
@Deprecated
public class MobAddOrderSize extends TCSLActivity {

	private Button closeButton;
	private TextView nameText;
	private GridView sizeGrid;
	private Button addButton;
	private TextView priceText;

	/**
	 * These stay empty until a default row or a tap sets them. Add returns them as they are, so
	 * with no default and no tap the caller gets empty strings.
	 */
	private String selectedId = "";
	private String selectedName = "";
	private String selectedPrice = "";

	private Cursor cursor;
	private DatabaseHelper database;

	private SizeAdapter sizeAdapter;
	private ArrayList<HashMap<String, Object>> sizeList;
	private SizeClickListener clickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mob_addorder_size);
		initViews();
		initData();
		bindListeners();

	}

	@Override
	protected void onDestroy() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back finishes on key down with the slide-up animation, and the event still goes on to
		// the superclass.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void initViews() {
		closeButton = (Button) findViewById(R.id.btn_close);
		nameText = (TextView) findViewById(R.id.tv_name);
		sizeGrid = (GridView) findViewById(R.id.grid_size);
		addButton = (Button) findViewById(R.id.btn_add);
		priceText = (TextView) findViewById(R.id.tv_price);
	}

	private void initData() {
		database = appSession.getDataDb(this);
		nameText.setText(getIntent().getStringExtra("ItemName"));

		sizeList = new ArrayList<HashMap<String, Object>>();
		sizeList.clear();
		// 读本地文件
		loadSizes(sizeList);
		sizeAdapter = new SizeAdapter(this, sizeList);
		sizeGrid.setAdapter(sizeAdapter);
	}

	private void bindListeners() {
		clickListener = new SizeClickListener();
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The starting intent is reused, so the result also carries the extras the caller
				// sent.
				Intent intent = getIntent();
				intent.putExtra("id", selectedId);
				intent.putExtra("price", selectedPrice);
				intent.putExtra("sizeName", selectedName);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});

	}

	private void loadSizes(ArrayList<HashMap<String, Object>> sizes) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		String itemId = getIntent().getStringExtra("ItemID");
		// 转义单引号，防止拼接的 SQL 被篡改
		String sql = String
				.format("SELECT cSizeID,cSizeName, iDefault, mStdPrice  FROM ItemSizeView WHERE cItemID = '%s'",
						itemId == null ? null : itemId.replace("'", "''"));
		cursor = database.query(sql, null);
		// A failing read is ignored, which leaves only the rows added before it.
		try {
			while (cursor.moveToNext()) {
				map = new HashMap<String, Object>();
				map.put("cSizeID", cursor.getString(0));
				map.put("cSizeName", cursor.getString(1));
				map.put("mStdPrice", cursor.getDouble(3));
				// A row with iDefault 1 sets the selection, and if several do, the last one read
				// wins. The price is String.valueOf of the double, so 12 shows as "12.0".
				if (cursor.getInt(2) == 1) {
					selectedId = cursor.getString(0);
					selectedName = cursor.getString(1);
					selectedPrice = String.valueOf(cursor.getDouble(3));
					priceText.setText("\uffe5" + selectedPrice);
				}
				sizes.add(map);
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}

	}

	/**
	 * A holder kept per grid cell. getView overwrites its fields on every bind and also sets it as
	 * the button's tag, which is how the click listener reads the size.
	 */
	public final class SizeTag {
		public Button button;
		public String id = "";
		public String name = "";
		public String price = "";
	}

	public class SizeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> sizes;

		public SizeAdapter(Context context,
				ArrayList<HashMap<String, Object>> sizes) {
			super();
			inflater = LayoutInflater.from(context);
			this.sizes = sizes;
		}

		@Override
		public int getCount() {
			return sizes.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SizeTag tag = null;
			// A recycled cell keeps its holder, so only the first bind inflates the layout.
			if (convertView == null) {
				tag = new SizeTag();
				convertView = inflater.inflate(R.layout.list_addorder_size,
						null);
				tag.button = (Button) convertView.findViewById(R.id.btn_size);
				convertView.setTag(tag);
			} else {
				tag = (SizeTag) convertView.getTag();
			}
			tag.id = (String) sizes.get(position).get("cSizeID");
			tag.name = (String) sizes.get(position).get("cSizeName");
			// The stored Double is formatted the same way as the default row, so a tapped price
			// and a default price read alike.
			tag.price = String.valueOf(sizes.get(position).get("mStdPrice"));

			tag.button.setText(tag.name);
			// The highlight follows selectedId rather than the clicked view, so it stays correct
			// when cells are recycled.
			if (tag.id.equals(selectedId)) {
				tag.button.setBackgroundResource(R.drawable.shape_btn_orange);
				tag.button.setTextColor(getResources().getColor(R.color.orange_ff6622));
			} else {
				tag.button.setBackgroundResource(R.drawable.shape_btn_gray);
				tag.button.setTextColor(getResources().getColor(R.color.gray_3c));
			}

			tag.button.setTag(tag);
			tag.button.setOnClickListener(clickListener);

			return convertView;
		}
	}

	private class SizeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SizeTag tag = (SizeTag) v.getTag();
			if (tag != null) {
				selectedId = tag.id;
				selectedName = tag.name;
				selectedPrice = tag.price;
				priceText.setText("\uffe5" + tag.price);
				// Rebinding the cells moves the orange style from the old choice to this one.
				sizeAdapter.notifyDataSetChanged();
			}
		}
	}

}
