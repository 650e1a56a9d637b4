/*
 * Shows a privacy-policy popup on first launch and, once it is accepted, records that in the
 * "user" preferences so later launches go straight to ActivityLogin. The choice is made in
 * onWindowFocusChanged rather than onCreate, because the popup is anchored to lay_parent and
 * showAtLocation needs that view attached to a visible window. Accepting writes "isSecretShow" =
 * "1" and opens login; declining closes this screen.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivityFirst extends BaseFragmentActivity implements View.OnClickListener {
	private SharedPreferences preferences;

	private PopupWindow popupWindow_secret;// 协议弹出
	private View contentView_secret;
	private LinearLayout lay_parent;
	
	int screenWidth = 0;
	int screenHeight = 0;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		contentView_secret = LayoutInflater.from(this).inflate(R.layout.pup_secret, null);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		lay_parent=(LinearLayout)findViewById(R.id.lay_parent);
	}
	
	@Override   
	public void onWindowFocusChanged(boolean hasFocus) {   
	    super.onWindowFocusChanged(hasFocus);   
	    if(hasFocus){   
	    	// Any stored value other than "1", including no value at all, means the policy has not
	    	// been accepted yet.
	    	if(!preferences.getString("isSecretShow", "0").equals("1")){ 
	    		// The popup is 5/6 of the screen width and half its height; e.g. a 1080x1920
	    		// screen gives 900x960.
	    		showPopupWindow_secret(lay_parent, screenWidth * 5 / 6,screenHeight / 2 * 1);
	    	}
	    	else{
	    		Intent intent = new Intent(ActivityFirst.this, ActivityLogin.class);     				        			
	        	startActivity(intent);
	        	ActivityFirst.this.finish();
	    	}
	    }   
	}  
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		}
	}
	
	/**
	 * Sets the whole window's alpha; the dismiss listener resets it to 1 so the screen is fully
	 * opaque after the popup closes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {			
			backgroundAlpha(1f);
		}
	}
	
	private void showPopupWindow_secret(View parent, int w, int h) { 

		// Passing true makes the popup focusable, so it receives touches and the back key while
		// shown.
		popupWindow_secret = new PopupWindow(contentView_secret, w, h, true);	
		popupWindow_secret.setOnDismissListener(new poponDismissListener());
		RelativeLayout btn_sok=(RelativeLayout) contentView_secret.findViewById(R.id.btn_sok);
		RelativeLayout btn_scancel=(RelativeLayout) contentView_secret.findViewById(R.id.btn_scancel);
		
		TextView txt_content2=(TextView)contentView_secret.findViewById(R.id.txt_content2);		
		txt_content2.setText(Html.fromHtml("你可阅读<u>" +
				"《隐私政策》</u>了解详细信息。"+      
		            "如果你同意，请点击“确定”并开始接受我们的服务"));
		// Tapping the policy sentence opens SecretActivity on top while the popup stays open.
		txt_content2.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Intent intent = new Intent(ActivityFirst.this, SecretActivity.class);
				startActivity(intent);
		    }            
		}); 
		TextView txt_content=(TextView)contentView_secret.findViewById(R.id.txt_content);
		// Lets the agreement text scroll inside its fixed-size view.
		txt_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		btn_sok.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				popupWindow_secret.dismiss();
				// commit writes synchronously, so the flag is stored before this screen finishes.
				preferences.edit().putString("isSecretShow", "1").commit();
				
				Intent intent = new Intent(ActivityFirst.this, ActivityLogin.class);
				startActivity(intent);
				ActivityFirst.this.finish();
			}
		});
		btn_scancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow_secret.dismiss();
				// Declining stores nothing, so the popup appears again on the next launch.
				finish();
			}
		});
		
		popupWindow_secret.showAtLocation(parent, Gravity.CENTER, 0, 0);  
	}  

	

}
