/*
 * Shows an expandable list backed by QuestionListViewAdapter in an inner dialog built with the
 * mask_dialog style; its back button or an outside touch closes it.
 */
package com.bramerel.business;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.bramerel.business.database.QuestionListViewAdapter;

public class QuestionActivity extends Dialog {
	private ExpandableListView olist;  
	private Button btn_back;
	private Dialog dialog;
	private Context context;
	public QuestionActivity(Context c) {
		super(c);
		context = c;
		dialog = new Dialog(context, R.style.mask_dialog);
		LinearLayout popView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.qlist_layout, null);
		// Width wraps the content, while height is fixed at 400, a value LayoutParams takes as
		// pixels.
		dialog.setContentView(popView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,400));
		dialog.setCanceledOnTouchOutside(true);
		btn_back = popView.findViewById(R.id.btn_back);
		olist=popView.findViewById(R.id.expandableListView); 
		QuestionListViewAdapter questions = new QuestionListViewAdapter(context);
		olist.setAdapter(questions);
		
		
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses the inner dialog, which is the one actually shown; the Dialog this
				// class extends is never shown.
				hideDialog();
			}
		});		
	}
	public void showDialog() {
		dialog.show();
	}
	
	public void hideDialog() {
		dialog.dismiss();
	}

}
