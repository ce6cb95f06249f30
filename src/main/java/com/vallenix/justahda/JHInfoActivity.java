/*
 * Shows the app's help screen. onCreate inflates the layout, wires the back button to finish the
 * activity, evens out text sizes through JHCommonUtil.fixTextSize, and fills the help view from
 * the raw help resource read by readRawTextFile. The view with id textView1 is fetched twice, as
 * mTitle and as mInstructionView, so it ends up showing IDS_TITLE_INSTRUCTION.
 */
package com.vallenix.justahda;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JHInfoActivity extends Activity {

	private TextView mTextView;
	private TextView mURLView;
	private TextView mCompany;
	private TextView mTitle;
	private TextView mInstructionView;
	private Button backBtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jhinfo);
		
		//Back button//////////////
		backBtn = (Button)findViewById(R.id.button_back);
		backBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){

				JHInfoActivity.this.finish();

			}
		});			//If cliked 'back' button, finish this activity.
		JHCommonUtil.fixTextSize(this, backBtn);
		////////////////////////
		
		// Titles
		mTitle = (TextView) findViewById(R.id.textView1);
		JHCommonUtil.fixTextSize(this, mTitle);
		
		//Initialize text view
		mURLView = (TextView) findViewById(R.id.textView3);
		JHCommonUtil.fixTextSize(this, mURLView);
		
		//Initialize text view
		mCompany = (TextView) findViewById(R.id.textView2);
		JHCommonUtil.fixTextSize(this, mCompany);
		
		//Initialize text view
		mTextView = (TextView) findViewById(R.id.textView_help);
		JHCommonUtil.fixTextSize(this, mTextView);
		
		// The resource is read synchronously on the UI thread before the text is set.
		String help = readRawTextFile(R.raw.help);
		
		mTextView.setGravity(Gravity.CENTER_VERTICAL);
		mTextView.setText(help);

		// Instruction
		mInstructionView = (TextView) findViewById(R.id.textView1);
		mInstructionView.setText(getResources().getString(
				R.string.IDS_TITLE_INSTRUCTION));
		
	}

	
	/**
	 * Reads a raw resource line by line and appends '\n' after each line, so a file without a
	 * final newline gains one. On a missing resource or a read error it logs the exception and
	 * returns whatever was read so far, which may be empty.
	 */
	public String readRawTextFile(int id)
	{
	String line;StringBuilder text = new StringBuilder();

	try {
	InputStream inputStream = getResources().openRawResource(id);

	InputStreamReader in = new InputStreamReader(inputStream);
	BufferedReader buf = new BufferedReader(in);
	while (( line = buf.readLine()) != null) text.append(line).append('\n');
	buf.close();
	} catch (Resources.NotFoundException ne) {
	    ne.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return text.toString();
	}
	
}
