/*
 * Shows the logged-in doctor's profile screen. Once the host activity exists, init looks up the
 * views, fills them from the first entry of the application's doctor list and wires the buttons.
 * The password and quit buttons go through this fragment's onClick, while the privacy link and the
 * share button have their own listeners. Tapping share builds a full-screen PopupWindow holding a
 * ViewPager whose MyAdapter pages through photoId. onActivityCreated swaps photoId for the small
 * variant when registration is disabled.
 */
package com.dalvovik.eradmicroimage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.ActivityChangPwd;
import com.dalvovik.eradmicroimage.ActivityLogin;
import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.SecretActivity;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.modle.Doctor;
import com.dalvovik.eradmicroimage.modle.Success;
import com.dalvovik.eradmicroimage.view.PhotoView;

import java.util.Timer;

/**
 * 个人主界面页面
 */
public class PersonalFragment extends Fragment implements OnClickListener

{
    private RelativeLayout btn_revise, btn_quit;
    private TextView txt_jobid,txt_yrz,txt_docotorname, txt_address, txt_hospital, txt_department, txt_jobname, txt_goodat, txt_abstract;
    private LinearLayout lay_parent;
    // 获取父控件的高度
    private int Height;
    private int Width;
    private View lay_top;
    private View contentView;     //弹窗视图
    ViewPager viewPager;
    private RelativeLayout btn_share;
    private RelativeLayout  btn_back;

    private TextView txt_secret;
    MyApplication mApp;
    MyHelp myHelp;
    Success success;
    private EditText edt_oldpwd, edt_newpwd, edt_code;
    private Button btn_getcode;

    private RelativeLayout btn_ok;
    private Timer mTimer;
    private String publickey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2+JnwV69Se5IlkrqrCy+SpuLW\r" +
            "NKSFaqEg4JO0JkXbrTQAJlAwWPMm6ta6B+ZfgfBIdHB4WRvpB9mTqCaawH7ujXfP\r" +
            "tQxLtapfVTPSrt/LxEM8DhZTdXsaJSZ+dyqtoDGZANSxsUV698QCk4GyPD/042Yf\r" +
            "dHKLy9DhH38GF/HWlQIDAQAB";
    private int itime = 120;


    /**
     * Drawables paged by MyAdapter, one entry each; onActivityCreated may replace this reference
     * with photoIdsmal, so the popup's single page then shows the small image.
     */
    private int[] photoId = {R.drawable.sharebig, };
    private int[] photoIdsmal = {R.drawable.sharesmall, };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grzx, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs both getView() and getActivity() to be non-null, which holds here because
        // onCreateView has already returned the layout and the activity is attached.
        init();
        // The swap runs after init, but that is early enough: the adapter is only created in
        // showpupwindow on a share tap, and it reads photoId at that time.
        if(!mApp.getMID_EnabledRegister()){
            photoId = photoIdsmal;
        }
    }

    public void init() {
        myHelp = new MyHelp();
        mApp = (MyApplication) getActivity().getApplication();
        // The share button is looked up in the host activity's layout rather than in this
        // fragment's view, so it must exist there for setOnClickListener to work.
        btn_share=(RelativeLayout) getActivity().findViewById(R.id.btn_sharewy);
        btn_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is sized from the screen dimensions stored in MyApplication, and they
                // are read at tap time, so any later update to them is used.
                showpupwindow(mApp.getScreenWidth(),mApp.getScreenHeight());
            }
        });
        txt_jobid = (TextView) getView().findViewById(R.id.txt_jobid);
        txt_yrz= (TextView)getView().findViewById(R.id.txt_yrz);
        txt_docotorname = (TextView) getView().findViewById(R.id.txt_docotorname);
        txt_address = (TextView) getView().findViewById(R.id.txt_address);
        txt_hospital = (TextView) getView().findViewById(R.id.txt_hospital);
        txt_department = (TextView) getView().findViewById(R.id.txt_department);
        txt_jobname = (TextView) getView().findViewById(R.id.txt_jobname);
        txt_goodat = (TextView) getView().findViewById(R.id.txt_goodat);

        txt_abstract = (TextView) getView().findViewById(R.id.txt_abstract);
        btn_revise = (RelativeLayout) getView().findViewById(R.id.btn_revisepwd);
        lay_parent = (LinearLayout) getView().findViewById(R.id.lay_parent);
        lay_top = getView().findViewById(R.id.view_top);
        btn_revise.setOnClickListener(this);
        txt_secret = (TextView) getView().findViewById(R.id.txt_secret);
        txt_secret.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(getActivity(), SecretActivity.class);
                startActivity(mIntent);
            }
        });
        btn_quit = (RelativeLayout) getView().findViewById(R.id.btn_quit);
        btn_quit.setOnClickListener(this);
        // Only the first doctor entry is shown; with an empty list the text views keep whatever
        // the layout defines. The last three fields always get fixed placeholder text rather than
        // data.
        if (mApp.getDocotorList().size() > 0) {
            txt_jobid.setText("工号：" + mApp.getDocotorList().get(0).getDoctorCode());
            txt_docotorname.setText("" + mApp.getDocotorList().get(0).getDoctorName());
            txt_address.setText("" + mApp.getDocotorList().get(0).getHospitalRemark());
            txt_hospital.setText("" + mApp.getDocotorList().get(0).getHospitalName());
            txt_department.setText("" + mApp.getDocotorList().get(0).getDepartmentName());
            txt_jobname.setText("暂无职称信息");
            txt_goodat.setText("暂无擅长信息");
            txt_abstract.setText("暂无简介信息");
        }

       // The listener stays registered, so Height and Width are refreshed with the measured size
       // of lay_parent on every layout pass, not just the first.
       lay_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
       {
           @Override
           public void onGlobalLayout()
           {
               Height = lay_parent.getMeasuredHeight();
               Width = lay_parent.getMeasuredWidth();
           }
       });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_revisepwd: //修改密码
                startActivity(new Intent(getActivity(), ActivityChangPwd.class));
                break;
            // Quitting opens the login screen and finishes the host activity, which removes it
            // from the back stack.
            case R.id.btn_quit:
                startActivity(new Intent(getActivity(), ActivityLogin.class));
                getActivity().finish();
                break;
        }
    }
    /**
     * Holds the most recent popup; the back button's listener reads this field when tapped, so it
     * dismisses whichever window showpupwindow created last.
     */
    PopupWindow popupWindow = null;
    public void showpupwindow(int width,int height)
    {
        // Each call inflates a fresh layout and PopupWindow; the true argument below makes the
        // window focusable.
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pup_imageview, null);
        //设置popupWindow弹出窗体的宽和高
        popupWindow =new PopupWindow(contentView,width,height,true);
        viewPager= (ViewPager)contentView.findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyAdapter());
        ((RelativeLayout)contentView.findViewById(R.id.btn_backw)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        //设置弹窗内容可点击
        popupWindow.setTouchable(true);
        // Returning false lets every touch continue to the popup's normal handling instead of
        // being consumed here.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //设置背景，没有背景点击外部无法关闭
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.pupback));
        //设置好参数之后再show
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);


    }
    /**
     * 弹窗中图片的适配器
     */
    public class MyAdapter extends PagerAdapter {
        /**
         * One page per drawable in photoId, read at call time so the swap in onActivityCreated is
         * seen.
         */
        @Override
        public int getCount() {
            return photoId.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity and destroyItem can cast the key back to a View.
            PhotoView photoView=new PhotoView(container.getContext());
            photoView.setImageResource(photoId[position]);
            container.addView(photoView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
