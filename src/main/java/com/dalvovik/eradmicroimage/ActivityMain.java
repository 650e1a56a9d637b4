/*
 * Hosts the two main tabs in one container. Both fragments are added once and the personal one
 * starts hidden. Tapping a tab shows one fragment and hides the other, so neither is recreated and
 * each keeps its state. The tabs' selected state follows the visible fragment.
 */
package com.dalvovik.eradmicroimage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.fragment.MyPatientFragment;
import com.dalvovik.eradmicroimage.fragment.PersonalFragment;

/**
 * 主界面：底部两个标签切换“我的患者”（患者列表）和“个人中心”。
 */
public class ActivityMain extends BaseFragmentActivity implements View.OnClickListener {
	private TextView tab_patient, tab_personal;
	private Fragment patientFragment, personalFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tab_patient = (TextView) findViewById(R.id.tab_patient);
		tab_personal = (TextView) findViewById(R.id.tab_personal);
		tab_patient.setOnClickListener(this);
		tab_personal.setOnClickListener(this);

		patientFragment = new MyPatientFragment();
		personalFragment = new PersonalFragment();
		// Adding both in one transaction with the personal tab hidden makes the patient list the
		// first screen.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.lay_content, patientFragment)
				.add(R.id.lay_content, personalFragment)
				.hide(personalFragment)
				.commit();
		tab_patient.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_patient:
			showTab(0);
			break;
		case R.id.tab_personal:
			showTab(1);
			break;
		}
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Index 0 means the patient tab; any other value shows the personal tab.
		if (index == 0) {
			ft.show(patientFragment).hide(personalFragment);
		} else {
			ft.show(personalFragment).hide(patientFragment);
		}
		ft.commit();
		tab_patient.setSelected(index == 0);
		tab_personal.setSelected(index == 1);
	}
}
