/*
 * Grid adapter for a twelve-key keypad; each tap is matched by its label and turned into an
 * append, delete or clear call on a KeyListener.
 */
package cn.com.pelribex.canyin7.xiaomai.home.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;

public class SignPlateKeyboardAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Position in this array is the grid position; "退格" maps to deleteInput and "C" to clearInput,
     * and every other label is appended as is.
     */
    private String[] keys = {"1", "2", "3",
                             "4", "5", "6",
                             "7", "8", "9",
                             "退格", "0", "C"};
    private KeyListener listener;

    public SignPlateKeyboardAdapter(KeyListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    @Override
    public Object getItem(int position) {
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sign_plate_kbd, parent, false);
            holder = new ViewHolder();
            holder.keyText = (TextView) convertView.findViewById(R.id.kbd_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.keyText.setText(keys[position]);
        // The position is stored on the key view so onClick can look up its label; recycled views
        // get a fresh tag and listener on each bind.
        holder.keyText.setTag(position);
        holder.keyText.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // For example, position 10 gives "0", which is appended; position 9 gives "退格", which
        // deletes one character.
        int position = (Integer) v.getTag();
        String value = keys[position];
        if (value.equals("C")) {
            listener.clearInput();
        } else if (value.equals("退格")) {
            listener.deleteInput();
        } else {
            listener.appendInput(value);
        }
    }

    private class ViewHolder {
        TextView keyText;
    }

    /**
     * Implemented by the caller, which owns the typed text; the adapter holds no input state.
     */
    public interface KeyListener {
        public void appendInput(String value);

        public void clearInput();

        public void deleteInput();

    }
}
