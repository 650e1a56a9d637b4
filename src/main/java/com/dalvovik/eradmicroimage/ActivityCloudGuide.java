/*
 * Shows read-only details of the report held in MyApplication: patient name, accession number,
 * patient phone, imaging findings and conclusion. The back button only closes the page.
 */
package com.dalvovik.eradmicroimage;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.help.MyApplication;

/**
 * 云指导页面（需报告审核权限）：显示当前报告在MyApplication中保存的患者、检查号、影像诊断和结论。
 */
public class ActivityCloudGuide extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloudguide);
		// Values are read once here, so changes made to MyApplication after the page opens are not
		// shown.
		MyApplication mApp = (MyApplication) getApplication();
		((TextView) findViewById(R.id.txt_guide_name)).setText("患者：" + mApp.getPatientName());
		((TextView) findViewById(R.id.txt_guide_jch)).setText("检查号：" + mApp.getAccessionNumber2());
		((TextView) findViewById(R.id.txt_guide_phone)).setText("患者电话：" + mApp.getPatientsPhone());
		((TextView) findViewById(R.id.txt_guide_evidences)).setText(mApp.getReportsEvidences());
		((TextView) findViewById(R.id.txt_guide_conclusion)).setText(mApp.getReportsConclusion());
		((RelativeLayout) findViewById(R.id.btn_back_guide)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
