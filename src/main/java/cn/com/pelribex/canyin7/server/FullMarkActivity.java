/*
 * Lets the user pick whole-bill remarks and returns them as one comma-separated string. The
 * caller's current remarks arrive in the "data" extra. Stored remarks from TCB_FullBillRemark are
 * shown as toggle chips, and those whose name equals a passed name start selected. Passed names
 * with no stored match go into the edit box. Commit joins the selected chip names and the edit
 * text and sends them back under "data" with RESULT_OK.
 */
package cn.com.pelribex.canyin7.server;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLActivity;
import cn.com.pelribex.canyin7.bean.FullmarkBean;
import cn.com.pelribex.canyin7.database.DatabaseHelper;
import cn.com.pelribex.canyin7.views.CommonTitleBar;
import cn.com.pelribex.canyin7.views.flow.FlowAdapter;
import cn.com.pelribex.canyin7.views.flow.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class FullMarkActivity extends TCSLActivity{
	
	private CommonTitleBar titleBar;
	private FlowLayout flowLayout;
	private EditText editText;
	private FullMarkAdapter adapter;
	/**
	 * Stored remarks in query order; a remark's index here is its key in selectedFlags and the tag
	 * on its chip.
	 */
	private List<FullmarkBean> fullmarks;
	private SparseBooleanArray selectedFlags;
	/**
	 * Null when the extra was empty or absent; loadRemarks and the unmatched check both test for
	 * that null.
	 */
	private String[] presetNames;
	/**
	 * Index in presetNames mapped to whether some stored remark had exactly that name.
	 */
	private SparseBooleanArray presetMatched;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fullmark);
		initViews();
		initData();
		
	}
	
	private void initViews(){
		
		titleBar=(CommonTitleBar)findViewById(R.id.fullmark_titlebar);
		flowLayout=(FlowLayout)findViewById(R.id.fullmark_flow_layout);
		editText=(EditText)findViewById(R.id.fullmark_edit);
		
		titleBar.setBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		titleBar.setCommitClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitResult();
			}
		});
	}
	
	private void initData(){
		String presets=getIntent().getStringExtra("data");
		if(!TextUtils.isEmpty(presets)){
			parseData(presets);
		}
		// The maps and the list must exist before loadRemarks runs, because matchPreset writes
		// into them while rows are read.
		presetMatched=new SparseBooleanArray();
		selectedFlags=new SparseBooleanArray();
		fullmarks=new ArrayList<FullmarkBean>();
		loadRemarks();
		if(presetNames!=null){
			StringBuffer unmatched=new StringBuffer();
			for(int i=0;i<presetNames.length;i++){
				// Presets with no stored remark go into the edit box, joined by commas. For
				// example, presets "A,X,Y" with only A stored leave "X,Y" in the box.
				if(!presetMatched.get(i)){
					if(unmatched.length()>0){
						unmatched.append(",");
					}
					unmatched.append(presetNames[i]);
				}
			}
			if(unmatched.length()>0){
				editText.setText(unmatched.toString());
			}
		}
		// Built after loading so the adapter's count and initial selection cover every row read.
		adapter=new FullMarkAdapter();
		adapter.attachTo(flowLayout);
	}
	
	private void parseData(String presets){
		// Only the whole string is trimmed, so in "A, X" the second name keeps its leading space
		// and matches only a remark stored with that space.
		presetNames=presets.trim().split(",");
	}
	
	private void loadRemarks(){
		// On any exception the trace is printed and the list keeps the rows read so far; the
		// database is closed either way.
		DatabaseHelper database=null;
		try {
			database=appSession.getDataDb(this);
			Cursor cursor=database.query("SELECT cCode as _id,cRemark as cName FROM [TCB_FullBillRemark]", null);
			while(cursor.moveToNext()){
				FullmarkBean fullmark=new FullmarkBean();
				fullmark.setCode(cursor.getString(cursor.getColumnIndex("_id")));
				fullmark.setName(cursor.getString(cursor.getColumnIndex("cName")));
				fullmarks.add(fullmark);
				if(presetNames!=null){
					matchPreset(fullmark.getName(), fullmarks.size()-1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(database!=null){
				database.close();
			}
		}
	}
	
	private void matchPreset(String name,int pos){
		for(int i=0;i<presetNames.length;i++){
			// The loop stops at the first equal preset. Presets "A,A" with A stored therefore
			// select the chip but leave the second A unmatched, and it lands in the edit box.
			if(name.equals(presetNames[i])){
				selectedFlags.put(pos, true);
				presetMatched.put(i, true);
				break;
			}
		}
	}
	
	private class FullMarkAdapter extends FlowAdapter implements View.OnClickListener{
		
		@Override
		public int getCount() {
			return fullmarks.size();
		}

		@Override
		public View getView(int position, ViewGroup parent) {
			
			// A new item is inflated on each call; its position tag is what onClick uses to find
			// the flag.
			View convertView=LayoutInflater.from(FullMarkActivity.this).inflate(R.layout.adapter_fullmark_item, null);
			TextView nameText=(TextView)convertView.findViewById(R.id.fullmark_item_name);
			nameText.setText(fullmarks.get(position).getName());
			nameText.setOnClickListener(this);
			nameText.setTag(position);
			nameText.setSelected(selectedFlags.get(position));
			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			int position=(Integer)((TextView)v).getTag();
			// The view state and selectedFlags change together, so a rebuilt chip shows the same
			// selection.
			if(v.isSelected()){
				v.setSelected(false);
				selectedFlags.put(position, false);
			}else{
				v.setSelected(true);
				selectedFlags.put(position, true);
			}
		}
		
		public List<String> getSelectedNames(){
			List<String> selectedNames=new ArrayList<String>();
			// Names come out in stored order, not in the order they were tapped.
			for(int i=0;i<fullmarks.size();i++){
				if(selectedFlags.get(i)){
					selectedNames.add(fullmarks.get(i).getName());
				}
			}
			return selectedNames;
		}
	}
	
	private void submitResult(){
		List<String> selectedNames=adapter.getSelectedNames();
		StringBuffer sb=new StringBuffer();
		// Every piece, chip names first and then the whole edit text, gets a trailing comma and
		// the last comma is cut. With A and B selected and "X" typed this gives "A,B,X". With
		// nothing selected or typed it gives an empty string.
		if(selectedNames.size()>0){
			for(int i=0;i<selectedNames.size();i++){
				String name=selectedNames.get(i);
				sb.append(name).append(",");
			}
		}
		String inputText=editText.getText().toString();
		if(!TextUtils.isEmpty(inputText)){
			sb.append(inputText).append(",");
		}
		String remark="";
		if(sb.length()>0){
			remark=sb.substring(0, sb.length()-1);
		}
		Intent result=new Intent();
		result.putExtra("data", remark);
		setResult(RESULT_OK,result);
		hideKeyboard();
		finishActivity();
	}
	
	private void finishActivity(){
		// Shared by back and commit. On back no result is set, so the caller receives
		// RESULT_CANCELED.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void hideKeyboard(){
		if(editText.isFocused()){
			InputMethodManager inputManager=	(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

}
