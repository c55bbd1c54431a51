/*
 * Collects a custom tip, either as a percentage or as a dollar amount, and passes it to
 * BillSplit.calculateGratuity when the user confirms. The EditText eTxtGratuity holds only the
 * typed digits. A TextWatcher reformats them on each change into the label txtGratuity, and
 * confirm parses that label back into a number. The two type labels share one click listener,
 * which reads the tip type from the clicked view's tag, sets the input limits and clears the
 * entry. onCreateDialog builds billTip and every view before any of the handlers can run.
 */
package com.prinovia.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prinovia.consumer.R;
import com.prinovia.merchant.billsplit.BillSplit;
import com.prinovia.model.Tip;

@SuppressLint("ValidFragment")
public class OtherGratuityDialog extends DialogFragment{
	EditText eTxtGratuity;
	EditText txtGratuityAmount;
	private TextView txtGratuity;
	private TextView txtTipAbsolute;
	private TextView txtTipPercentage;
	private Tip billTip;
	Dialog dialog;
	
	InputMethodManager imm;
	
	ImageButton btnConfirm;
	ImageButton btnCancel;
	
	Context context;
	Activity activity;
	private final BillSplit billSplit;
	
	/**
	 * The context is cast to Activity, so it must be an Activity.
	 */
	public OtherGratuityDialog(Context context, BillSplit billsplit) {
		this.context = context;
		this.activity = (Activity)context;
		this.billSplit = billsplit;
	}

	// For the system, which re-creates a shown dialog; without the constructor's arguments it closes.
	public OtherGratuityDialog() {
		billSplit = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null context means the system built this instance with the no-argument constructor;
		// setShowsDialog(false) keeps onCreateDialog from running with a null activity.
		if (context == null) {
			setShowsDialog(false);
			dismiss();
		}
	}
	
	// Absolute amounts are typed as cents: the last two digits become the decimals
	private void FormatCurrency(EditText editText, TextView textView, String type) {
		  
        String s = editText.getText().toString();
        int stringLen = s.length();
        // Empty input clears the label so that its hint shows.
        if(stringLen==0){
        	textView.setText("");
        	
        }else{
	        if(type.equals("percentage")){
	        	// Percent digits are shown as typed, for example "15" gives "15%".
	        	textView.setText(String.format("%d%%", Integer.parseInt(s)));
	        
	        }else{
		        if(stringLen<3){
					// One or two digits are cents only, for example "5" gives "$0.05" and "42"
					// gives "$0.42".
					textView.setText(String.format("$0.%02d", Integer.parseInt(s)));
		        }else{
			        // The last two digits become cents, for example "1234" gives whole "12" and
			        // cents "34", shown as "$12.34".
			        String whole = s.substring(0, stringLen - 2);
			        int wholeInt = Integer.parseInt(whole);
			
			        String decimals = s.substring(stringLen - 2, stringLen);
			        int decimalsInt = Integer.parseInt(decimals);
			        textView.setText(String.format("$%d.%02d", wholeInt, decimalsInt));
		        }
	        }
        }

    }
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		 
		dialog = new CustomBottomDialog(R.layout.other_gratuity_dialog, WindowManager.LayoutParams.WRAP_CONTENT);
		
		// The tip starts at zero as a percentage; the performClick at the end of this method then
		// sets the real type from a tag.
		billTip = new Tip();
		billTip.setAmount(0.0);
		billTip.setType("percentage");
		 
		imm = (InputMethodManager)activity.getSystemService(context.INPUT_METHOD_SERVICE);
		
		txtTipAbsolute = (TextView)dialog.findViewById(R.id.txtTipAbsolute);
		txtTipPercentage = (TextView)dialog.findViewById(R.id.txtTipPercentage);

		btnConfirm = (ImageButton)dialog.findViewById(R.id.btnConfirm);
		btnCancel = (ImageButton)dialog.findViewById(R.id.btnCancel);
		
		eTxtGratuity = (EditText)dialog.findViewById(R.id.eTxtGratuity);
		
		txtGratuity = (TextView)dialog.findViewById(R.id.txtGratuity);
		txtGratuity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the formatted label moves focus into the input with the caret at the end
				// and forces the soft keyboard open.
				if(eTxtGratuity.requestFocus()){
					eTxtGratuity.setSelection(eTxtGratuity.getText().length());
					eTxtGratuity.requestFocus();
					imm = (InputMethodManager)activity.getSystemService(context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(eTxtGratuity, InputMethodManager.SHOW_FORCED);
			    }
			}
		});
		
		TextWatcher totalDueTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Formatting uses the tip type at the time of each keystroke, so setTipType must
				// have run before any input.
				FormatCurrency(eTxtGratuity, txtGratuity, billTip.getType());	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		eTxtGratuity.addTextChangedListener(totalDueTextWatcher);
		  
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				
			}
		});
		
		btnConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String gratuityAmount = "0.00";
				// An empty label means nothing was typed, so the amount stays "0.00".
				if(txtGratuity.getText().length() > 0){
					// Stripping the symbols gives the same plain number for either type, for
					// example "$12.34" gives "12.34" and "15%" gives "15".
					gratuityAmount = txtGratuity.getText().toString().replace("$", "").replace("%", "");
				}
				
				billTip.setAmount(Double.parseDouble(gratuityAmount));
				billSplit.calculateGratuity(billTip);
				dialog.dismiss();
			}
		});
		OnClickListener tipClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				

				// Clearing both labels and then selecting the tapped one makes them act as a
				// two-way choice.
				txtTipAbsolute.setSelected(false);
				txtTipPercentage.setSelected(false);
				
				view.setSelected(true);
				setTipType(view);
			}
		};
		
		txtTipAbsolute.setOnClickListener(tipClick); 
		txtTipPercentage.setOnClickListener(tipClick);
		
		// Absolute is selected by default, which runs setTipType with that view's tag.
		txtTipAbsolute.performClick();
		return dialog; 
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		System.out.println("ondestroy imm = " + imm);
	
		// imm is set only once onCreateDialog has run; the activity window is then told to keep
		// the keyboard hidden.
		if(imm != null ){
			activity.getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);			
		}
	}
	
	private void setTipType(View v){
		 
		// billTip is null until onCreateDialog has built it.
		if(billTip != null){
			
			// Only a tag of "percentage" selects percent mode; any other tag is treated as an
			// absolute amount.
			billTip.setType( v.getTag().toString() ); 
			
			if(billTip.getType().equals("percentage") ){
				txtGratuity.setHint("0%");
				// Three digits allow up to 999%, and five cent digits allow up to $999.99.
				eTxtGratuity.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
			}else{ 
				txtGratuity.setHint("$0.00");
				eTxtGratuity.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
			}
			
			// Both fields are cleared so that a value entered in the old unit does not carry over
			// into the new one.
			txtGratuity.setText(""); 
			eTxtGratuity.setText("");
		}
		
	}

}
