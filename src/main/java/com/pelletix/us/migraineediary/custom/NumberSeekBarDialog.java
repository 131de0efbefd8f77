/*
 * Shows a dialog with a seek bar for picking an integer between min and max, and reports the pick
 * as a string. show builds a fresh dialog on each call, the seek-bar listener keeps currentValue
 * and the label in step, and the OK button hands currentValue to the listener before dismissing.
 * The unit only affects the label text.
 */
package com.pelletix.us.migraineediary.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;

public class NumberSeekBarDialog implements View.OnClickListener {

    private final Context context;
    private final int max;
    private final int min;

    private Dialog dialog;
    private OnValueSelectedListener listener;
    private String unit = "";

    private TextView valueView;

    /**
     * The value shown: set by show, then by the progress listener as the bar moves.
     */
    private int currentValue = 0;

    public NumberSeekBarDialog(Context context, int min, int max) {
        this.context = context;
        this.max = max;
        this.min = min;
    }

    private String getUnit(){
        return this.unit;
    }

    /**
     * The bar runs from 0 to max - min, so progress is the value offset by min. With min 1, max 10
     * and value 4, the bar gets progress 3 of 9, and moving it to 9 makes currentValue 10.
     */
    public void show(int value){
        dialog = new Dialog(context);
        View mainView = LayoutInflater.from(context).inflate(R.layout.dialog_seekbar, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(mainView);

        mainView.findViewById(R.id.btn_ok).setOnClickListener(this);
        SeekBar seekBar = (SeekBar) mainView.findViewById(R.id.seekbar);
        seekBar.setProgress(value - min);
        seekBar.setMax(this.max - min);
        currentValue = value;

        valueView = (TextView) mainView.findViewById(R.id.txt_seekbar_value);
        // The first label always adds a space and the unit, even when the unit is empty; the
        // listener below leaves them out in that case.
        valueView.setText(value + " " + unit);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentValue = min + progress;

                if(!TextUtils.isEmpty(getUnit())) {
                    String value = currentValue + " " + getUnit();
                    valueView.setText(value);
                } else {
                    valueView.setText(String.valueOf(currentValue));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        dialog.show();
    }

    public void setListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Does nothing before show has run, since valueView is only set there; before that, setUnit is
     * the way to change the unit.
     */
    public void updateUnit(String unit) {
        if(valueView != null){
            this.unit = unit;
            valueView.setText(currentValue + " " + unit);
        }
    }

    @Override
    public void onClick(View v) {
        // The result is currentValue as text. A null listener just skips the callback, and the
        // dialog is dismissed either way.
        if(v.getId() == R.id.btn_ok) {
            if(listener != null){
                listener.onValueSelected(String.valueOf(currentValue));
            }

            if(dialog != null){
                dialog.dismiss();
            }
        }
    }

    public interface OnValueSelectedListener {
        void onValueSelected(String result);
    }
}
