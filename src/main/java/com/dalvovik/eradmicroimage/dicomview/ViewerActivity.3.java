package com.dalvovik.eradmicroimage.dicomview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.dalvovik.eradmicroimage.R;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Image viewer screen: a main DrawImageView and an optional contrast view whose window, flip and
 * rotation state is copied from the main one after every change.
 */
public class ViewerActivity extends Activity {

/**
 * Subtracted from the screen height when sizing the network popup, so the popup leaves this many
 * pixels uncovered.
 */
public static int BTNHEIGHT = 45;
/**
 * Static, so every instance of the screen shares the same query object.
 */
private static DicomFile dicomFile = null;

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    private String m_strStudyNO = null;

    private DrawImageView DIVImage = null;
    private DrawImageView DIVImage_Contrast = null;

    private boolean m_bRotateS=false;

    private boolean m_bWL = true;
    /**
     * Active drawing tool; every button handler here resets it to ToolsNone before doing its own
     * work.
     */
    private enum ImagesToolsType {
        ToolsNone, ToolsLine, ToolsAngle, ToolsArrow, ToolsRectangle, ToolsEllipse, ToolsWLRect, ToolsText, ToolsProbe
    }

    private PopupWindow popView = null;
    private PopupWindow popViewNet = null;
    private View view = null;
    private ListView lv_group = null;
    private GroupAdapter groupAdapter = null;
    private List<WLSetting> groups = null;
    /**
     * Written by both the WL list and the query result list; the WL edit and delete handlers read
     * it as an index into groups.
     */
    private int m_nSelectedPos = -1;
    private EditText edit_name = null;
    private EditText edit_w = null;
    private EditText edit_l = null;

    private TextView m_textStatus = null;
    private EditText m_editrPeer = null;
    private EditText m_editrTitle = null;
    private EditText m_editrPort = null;
    private EditText m_editourTitle = null;
    private EditText m_editourPort = null;
    private EditText m_editqueryPatID = null;
    private EditText m_editqueryPatName = null;
    private EditText m_editqueryStudyNO = null;
    private EditText m_editqueryDateS = null;
    private EditText m_editqueryDateE = null;
    private EditText m_editsReportsStatus = null;

    private ListView lv_findpat = null;
    private List<FindPatInfo> findPatInfoArray=null;
    private FindPatAdapter findpatAdapter=null;

    private ImagesToolsType m_typeImagesTools = ImagesToolsType.ToolsNone;

    private OnClickListener button_close_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is only hidden, not released, so a later open shows the same fields with
            // their previous contents.
            if(popViewNet!=null){
                popViewNet.dismiss();
            }
        }
    };

    private OnClickListener button_wlsetting_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;

            // Built once and reused, sized half the screen wide and a quarter high; the listeners
            // below are attached again on every open.
            if(popView==null) {
                LayoutInflater layoutFlater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutFlater.inflate(R.layout.group_list, null);

                lv_group = (ListView) view.findViewById(R.id.lvGroup);
                groupAdapter = new GroupAdapter(ViewerActivity.this, groups);
                lv_group.setAdapter(groupAdapter);
                popView = new PopupWindow(view, mScreenWidth/2, mScreenHeight/4);
            }
            popView.setFocusable(true);
            popView.setOutsideTouchable(true);
            // Same background requirement as the network popup, so outside taps and Back can close
            // it.
            popView.setBackgroundDrawable(new BitmapDrawable());
            int xPos = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()/2 - popView.getWidth()/2;
            Log.i("coder", "xPos:" + xPos);
            popView.showAsDropDown(v, 0, 0);//在控件Left下方显示

            lv_group.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("Coder:", "－－－－选中一条－－－－－－" );
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    Log.e("Coder:", "什么也没选中" );
                }
            });

            edit_name = (EditText)view.findViewById(R.id.editwlsetname);
            edit_l = (EditText)view.findViewById(R.id.editlset);
            edit_w = (EditText)view.findViewById(R.id.editwset);
            Button btnadd = (Button) view.findViewById(R.id.btnadd);
            btnadd.setOnClickListener(button_addwlset_listener);
            btnadd.bringToFront();
            Button btnedit = (Button) view.findViewById(R.id.btnedit);
            btnedit.setOnClickListener(button_editwlset_listener);
            btnedit.bringToFront();

            lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    groupAdapter.setSelectedPosition(position);
                    groupAdapter.notifyDataSetInvalidated();
                    // Recorded so the edit and delete buttons act on this row.
                    m_nSelectedPos = position;

                    WLSetting wlcur = groups.get(position);
                    Series series=DIVImage.m_Series;
                    if(series==null)
                        return;
                    // the "复位" entry restores the default window
                    if(wlcur.m_strName.compareTo("复位")==0)
                    {
                        // The edit fields are left unchanged for this entry.
                        series.nWidth = -1;
                        series.nLevel = 0;
                    }else
                    {
                        series.nWidth = wlcur.m_nWidth;
                        series.nLevel = wlcur.m_nLevel;
                        edit_name.setText(wlcur.m_strName);
                        edit_l.setText(String.valueOf(wlcur.m_nLevel));
                        edit_w.setText(String.valueOf(wlcur.m_nWidth));
                    }

                    Button btndel = (Button) view.findViewById(R.id.btndel);
                    btndel.setOnClickListener(button_deletewlset_listener);
                    btndel.bringToFront();

                    UpdateDrawImageView();

                    // Copy from the main series after it has been updated, so both views show the
                    // same window.
                    if(DIVImage_Contrast!=null) {
                        Series series_Contrast = DIVImage_Contrast.m_Series;
                        series_Contrast.nWidth = series.nWidth;
                        series_Contrast.nLevel = series.nLevel;
                        UpdateDrawImageView_Contrast();
                    }
                }
            });

        }
    };

    private OnClickListener button_fliph_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;

            // Toggles the horizontal flag, then clears m_bFlipToDe so the flip is drawn as a plain
            // flip.
            if(DIVImage!=null && DIVImage.m_bFlipHorz)
                DIVImage.m_bFlipHorz = false;
            else if(DIVImage!=null && !DIVImage.m_bFlipHorz)
                DIVImage.m_bFlipHorz = true;
            DIVImage.m_bFlipToDe=false;
            DIVImage.postInvalidate();
            if(DIVImage_Contrast!=null) {
                DIVImage_Contrast.m_bFlipHorz = DIVImage.m_bFlipHorz;
                DIVImage_Contrast.m_bFlipToDe = DIVImage.m_bFlipToDe;
                DIVImage_Contrast.postInvalidate();
            }

            // A flip starts a new sequence, so the next rotation re-checks the fold-back rules.
            m_bRotateS=false;
        }
    };

    private OnClickListener button_flipv_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;

            // Same toggle as the horizontal flip, on the vertical flag.
            if(DIVImage!=null && DIVImage.m_bFlipVert)
                DIVImage.m_bFlipVert = false;
            else if(DIVImage!=null && !DIVImage.m_bFlipVert)
                DIVImage.m_bFlipVert = true;
            DIVImage.m_bFlipToDe=false;
            DIVImage.postInvalidate();
            if(DIVImage_Contrast!=null) {
                DIVImage_Contrast.m_bFlipVert = DIVImage.m_bFlipVert;
                DIVImage_Contrast.m_bFlipToDe = DIVImage.m_bFlipToDe;
                DIVImage_Contrast.postInvalidate();
            }

            m_bRotateS=false;
        }
    };

    private OnClickListener button_rotate90_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;

            // With no flip active, rotation just adds 90 degrees.
            if(DIVImage.m_bFlipVert==false && DIVImage.m_bFlipHorz==false){
                DIVImage.m_bFlipToDe=false;
                DIVImage.m_nDegree+=90;
            }else{
                // a single flip combined with rotation is folded back into degree/flip state
                DIVImage.m_bFlipToDe=true;
                // Only the first rotation after a flip folds: 90 becomes 0, 270 keeps the degree
                // and swaps which axis is flipped, anything else adds 90. For example, degree 90
                // with a horizontal flip gives degree 0 with the flip kept.
                if(DIVImage.m_bFlipHorz && !DIVImage.m_bFlipVert && m_bRotateS==false){
                    if(DIVImage.m_nDegree==90){
                        DIVImage.m_nDegree=0;
                    }else if(DIVImage.m_nDegree==270){
                        DIVImage.m_bFlipHorz=false;
                        DIVImage.m_bFlipVert=true;
                    }else{
                        DIVImage.m_nDegree+=90;
                    }
                }else if(DIVImage.m_bFlipHorz==false && DIVImage.m_bFlipVert && m_bRotateS==false){
                    if(DIVImage.m_nDegree==90){
                        DIVImage.m_nDegree=0;
                    }else if(DIVImage.m_nDegree==270){
                        DIVImage.m_bFlipHorz=true;
                        DIVImage.m_bFlipVert=false;
                    }else{
                        DIVImage.m_nDegree+=90;
                    }
                }else{
                    // Both flips set, or a rotation has already happened since the last flip:
                    // plain +90.
                    DIVImage.m_nDegree+=90;
                }
            }
            // Keeps the degree within 0, 90, 180 or 270.
            if(DIVImage.m_nDegree==360)
                DIVImage.m_nDegree=0;

            // Marks that a rotation happened, so further presses skip the fold-back branch until
            // the next flip.
            m_bRotateS=true;

            DIVImage.postInvalidate();
            if(DIVImage_Contrast!=null) {
                // The contrast view copies all four values, since the fold-back may have changed
                // the flip flags as well as the degree.
                DIVImage_Contrast.m_nDegree = DIVImage.m_nDegree;
                DIVImage_Contrast.m_bFlipHorz = DIVImage.m_bFlipHorz;
                DIVImage_Contrast.m_bFlipVert = DIVImage.m_bFlipVert;
                DIVImage_Contrast.m_bFlipToDe = DIVImage.m_bFlipToDe;
                DIVImage_Contrast.postInvalidate();
            }
        }
    };

    @SuppressLint("SimpleDateFormat") private OnClickListener button_net_listener = new View.OnClickListener() {
        @SuppressLint("MissingInflatedId") @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;

            if(popViewNet==null) {
                // Cleared only when the popup is first built, so a stale WL index is not taken as
                // a result row.
                m_nSelectedPos = -1;
                // 一个自定义的布局，作为显示的内容
                LayoutInflater layoutFlater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutFlater.inflate(R.layout.net_pacsservice_view, null);

                lv_findpat = (ListView)view.findViewById(R.id.listfindpatinfo);
                // Row 0 is a fixed header holding the column titles; results come after it.
                findPatInfoArray = new ArrayList<>();
                FindPatInfo studyinfo = new FindPatInfo();
                studyinfo.m_strStudyNO = "检查号";
                studyinfo.m_strPatName = "病人姓名";
                studyinfo.m_strPatID = "病人ID";
                studyinfo.m_strStudyDate = "检查时间";
                studyinfo.m_strReportsStatus = "检查报告状态";
                findPatInfoArray.add(studyinfo);
                findpatAdapter = new FindPatAdapter(ViewerActivity.this, findPatInfoArray);
                lv_findpat.setAdapter(findpatAdapter);
                // Study root is the query model set up front; the radio group below switches
                // between patient and study root.
                if(dicomFile!=null)
                    dicomFile.SetQMStudyRoot();

                // Full screen width, height less BTNHEIGHT.
                popViewNet = new PopupWindow(view,mScreenWidth,mScreenHeight-BTNHEIGHT);

                m_textStatus = (TextView)view.findViewById(R.id.textstatus);
                m_editrPeer = (EditText)view.findViewById(R.id.editrip);
                m_editrTitle = (EditText)view.findViewById(R.id.editrtitle);
                m_editrPort = (EditText)view.findViewById(R.id.editrport);
                m_editourTitle = (EditText)view.findViewById(R.id.editltitle);
                m_editourPort = (EditText)view.findViewById(R.id.editlport);
                m_editqueryPatID = (EditText)view.findViewById(R.id.editquerypatid);
                m_editqueryPatName = (EditText)view.findViewById(R.id.editquerypatname);
                m_editqueryStudyNO = (EditText)view.findViewById(R.id.editstudyno);
                m_editsReportsStatus =(EditText)view.findViewById(R.id.editsReportsStatus);

                // Both date fields default to today as eight digits, year then month then day.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String sysDateStr = sdf.format(new Date(System.currentTimeMillis()));
                m_editqueryDateS = (EditText)view.findViewById(R.id.editsdate);
                m_editqueryDateE = (EditText)view.findViewById(R.id.editedate);
                m_editqueryDateS.setText(sysDateStr);
                m_editqueryDateE.setText(sysDateStr);

                RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroupquery);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int rb=group.getCheckedRadioButtonId();
                        if(rb==R.id.radiopat){
                            dicomFile.SetQMPatientRoot();
                        }else if(rb==R.id.radiostudy){
                            dicomFile.SetQMStudyRoot();
                        }
                    }
                });

                Button btnswitch = (Button) view.findViewById(R.id.btnswitch);
                btnswitch.setOnClickListener(button_switchlistener_listener);
                btnswitch.bringToFront();
                Button btntestlink = (Button) view.findViewById(R.id.btntestlink);
                btntestlink.setOnClickListener(button_testlink_listener);
                btntestlink.bringToFront();
                Button btnfind = (Button) view.findViewById(R.id.btnfind);
                btnfind.setOnClickListener(button_find_listener);
                btnfind.bringToFront();
                Button btnmove = (Button) view.findViewById(R.id.btnmove);
                btnmove.setOnClickListener(button_move_listener);
                btnmove.bringToFront();
                Button btnclose = (Button) view.findViewById(R.id.btnclose);
                btnclose.setOnClickListener(button_close_listener);
                btnclose.bringToFront();
                Button btnclear = (Button) view.findViewById(R.id.btnclear);
                btnclear.setOnClickListener(button_clear_listener);
                btnclear.bringToFront();
            }
            popViewNet.setFocusable(true);
            popViewNet.setOutsideTouchable(true);
            // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
            popViewNet.setBackgroundDrawable(new BitmapDrawable());
            popViewNet.showAsDropDown(v, 0, 0);//在控件Left下方显示

            lv_findpat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    findpatAdapter.setSelectedPosition(position);
                    findpatAdapter.notifyDataSetInvalidated();
                    m_nSelectedPos = position;

                    FindPatInfo curpatinfo = findPatInfoArray.get(position);
                    // Picking the header row clears the query fields instead of copying the titles
                    // into them.
                    if(position==0){
                        m_editqueryPatID.setText("");
                        m_editqueryPatName.setText("");
                        m_editqueryStudyNO.setText("");
                        m_editsReportsStatus.setText("");
                    }else{
                        m_editqueryPatID.setText(curpatinfo.m_strPatID);
                        m_editqueryPatName.setText(curpatinfo.m_strPatName);
                        m_editqueryStudyNO.setText(curpatinfo.m_strStudyNO);
                        m_editsReportsStatus.setText(curpatinfo.m_strReportsStatus);
                    }
                }
            });
        }
    };

    @SuppressLint("NewApi") private OnClickListener button_tools_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaves window-level mode; INVISIBLE keeps the WL bar's space while the tools bar is
            // shown in front of it.
            m_bWL = false;
            m_typeImagesTools = ImagesToolsType.ToolsNone;

            ((LinearLayout) findViewById(R.id.btnwllayout)).setVisibility(View.INVISIBLE);
            LinearLayout relv = (LinearLayout) findViewById(R.id.btntoolslayout);
            relv.setVisibility(View.VISIBLE);
            relv.bringToFront();
        }
    };

    private OnClickListener button_editwlset_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores edits when no row in range is selected, including the -1 set when the
            // network popup is built.
            if(m_nSelectedPos<0 || m_nSelectedPos>=groups.size())
                return;
            WLSetting wlcur = groups.get(m_nSelectedPos);
            // The name is stored before the number checks, so it is kept even when the level or
            // width below is rejected.
            wlcur.m_strName = edit_name.getText().toString();
            String strl = edit_l.getText().toString();
            // Text sorting at or after "L" is rejected; digit strings sort before it (for example
            // "40" < "L"), so numbers go on to be parsed.
            if(strl.compareTo("L")>=0)
                return;
            // The level is stored before the width is checked, so a rejected width still leaves
            // the new level in memory, not yet written.
            wlcur.m_nLevel = Integer.parseInt(strl);
            String strw = edit_w.getText().toString();
            if(strw.compareTo("W")>=0)
                return;
            wlcur.m_nWidth = Integer.parseInt(strw);

            // Saved only after both numbers have been accepted.
            WriteSettingInfo();
        }
    };

    private OnClickListener button_deletewlset_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            groups.remove(m_nSelectedPos);

            // Writes the list after the removal.
            WriteSettingInfo();
        }
    };

}
