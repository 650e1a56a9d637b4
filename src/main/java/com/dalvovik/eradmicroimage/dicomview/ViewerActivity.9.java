package com.dalvovik.eradmicroimage.dicomview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dalvovik.eradmicroimage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewerActivity extends Activity {

	/**
	 * Button bar height in raw pixels, with no density scaling. Every layout here offsets its
	 * views by this value, so changing it moves all panes.
	 */
	public static int BTNHEIGHT = 45;
	/**
	 * Status bar height, refreshed by InitUIContrast and InitUIlandscape. InitLayout reads
	 * whatever value was stored last.
	 */
	private static int STATUS = 0;
	/**
	 * Static, so it is shared by every instance of this activity. It must be assigned before
	 * LoadImage or InitLayout run, since both call it without a null check.
	 */
	private static DicomFile dicomFile;
	private DisplayMetrics display;
	private View view;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	
	private String m_strPatientsID = null;
	
	private ArrayList<DrawImageView> DIVSeriesArray = null; //序列显示对象列表
	private List<ProgressBar> m_aryProgress = null;         //序列加载状态
	private List<TextView> m_aryTxtprog = null;
	private DrawImageView DIVImage = null;			    	//序列图像显示对象
	
	private ArrayList<Series> seriesArrayList = null;       //序列数组
	private ViewerActivity m_pViewer = null;
	
	private SeekBar  imgseekbar = null;
	
	@SuppressLint("InlinedApi")
	private void InitUIContrast(){
		RelativeLayout frameLayout = (RelativeLayout)this.findViewById(R.id.frameLayout);
		frameLayout.setBackgroundColor(Color.BLACK);
		frameLayout.invalidate();
				
		if(imgseekbar != null){
			imgseekbar.setVisibility(View.INVISIBLE);
		}
		
		  int btn_h = BTNHEIGHT;
		  STATUS = ViewerActivity.getStatusHeight(this);
		  display = this. getResources().getDisplayMetrics();
		  mScreenWidth = display.widthPixels;
		  mScreenHeight= display.heightPixels;
		  // Splits the usable height into two stacked panes. Example: 1920 high, 45 button bar and
		  // 75 status gives (1920-45-75)/2 = 900 per pane.
		  mScreenHeight = (mScreenHeight- btn_h - STATUS)/2; //Activity中的top是相对可使用窗口范围的位置 需要自定义top
		  
		  //按钮栏
		  int nwidth = mScreenWidth;
		  int nheight = btn_h;
		  LinearLayout btnlayout = (LinearLayout)this.findViewById(R.id.btnlayout);      
	      // The constructor's 2 and 4 are placeholders; height and width are overwritten just
	      // below.
	      RelativeLayout.LayoutParams lr = new RelativeLayout.LayoutParams(2, 4); 
	      lr.height = nheight;
	      lr.width = nwidth;
	      lr.leftMargin = 0;  
	      lr.topMargin = 0;  
	      btnlayout.setLayoutParams(lr); 
	      
	      btnlayout.bringToFront();
	      
		
		// Five square thumbnails share one pane height, e.g. 900/5 = 180 px each.
		int nnheight = mScreenHeight/5;
		int nn = 0;
		int nid = 0;
		
	
		if(DIVSeriesArray != null){

			// Indexes 0..4 directly, so the list is expected to hold exactly the five thumbnails
			// built below.
			for(int i = 0; i < 5; i++){
				DrawImageView div = DIVSeriesArray.get(i);
				frameLayout.removeView(div);
			}
			frameLayout.invalidate();
			
			DIVSeriesArray.clear();
		}else{
			DIVSeriesArray = new ArrayList<DrawImageView>(); 
		}
		
		for(int m = 0; m < 5; m++ ){
			nn = m;
			
			int ntop = nnheight*nn + btn_h;
			int nleft= 0;
			
			DrawImageView div = new DrawImageView(this);
			// Ids run 0..4 for the thumbnails, 5 for the main view, 6..10 for the contrast
			// thumbnails and 11 for the contrast main view.
			div.setId(nid);
		    nid++;
		    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
		     
		     rl.height = nnheight;
		     rl.width  = nnheight;
		     
		     rl.leftMargin = nleft;  
		     rl.topMargin = ntop;        		     
		     
		     div.setBackgroundColor(Color.BLACK);

		     div.setLayoutParams(rl); 
		     
		     div.mScreenHeight = nnheight;
			 div.mScreenWidth = nnheight;
						     
			 // The first thumbnail of each strip starts out selected.
			 if(m == 0){
				 div.m_bSelected = true;
			 }
				
		     frameLayout.addView(div);
		    
		     DIVSeriesArray.add(div);
		     
		}
		
	
		// A 1 px gap separates the strip from the main view, e.g. 1080-1-180 = 899 wide starting
		// at x = 181. The height loses 1 px so the two panes do not touch.
		int nnWidth = mScreenWidth - 1 - nnheight;
		int nnHeight= mScreenHeight - 1;
		
		int ntop = BTNHEIGHT;
		int nleft= nnheight + 1;
		
		if(DIVImage != null){
			frameLayout.removeView(DIVImage);
			DIVImage = null;
		}
		
		DIVImage = new DrawImageView(this);
		DIVImage.setId(nid);
		nid++;
	    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(2, 4); 
	     
	    rl.height = nnHeight;
	    rl.width  = nnWidth;
	     
	    rl.leftMargin = nleft;  
	    rl.topMargin = ntop;        		     
	     
	    DIVImage.setBackgroundColor(Color.BLACK);
	    DIVImage.setLayoutParams(rl); 
	     
	    DIVImage.mScreenHeight = nnHeight;
	    DIVImage.mScreenWidth = nnWidth;
					     
	
		frameLayout.addView(DIVImage);
		
		DIVImage.m_viewer = m_pViewer;
		
		//contrast
		nnheight = mScreenHeight + BTNHEIGHT;
		nnWidth = mScreenWidth;
		
		// Five pixels are held back for the 1 px steps added per thumbnail below. With 900: 895/5
		// = 179, and the last thumbnail ends at 945+4*179+4+179 = 1844, inside the 1845 limit.
		int nnheight2 = (mScreenHeight - 5)/5;
		int nn2 = 0;
		
		if(DIVSeriesArray_Contrast != null){

			for(int i = 0; i < 5; i++){
				DrawImageView div = DIVSeriesArray_Contrast.get(i);
				frameLayout.removeView(div);
			}
			frameLayout.invalidate();
			
			DIVSeriesArray_Contrast.clear();
		}else{
			DIVSeriesArray_Contrast = new ArrayList<DrawImageView>(); 
		}
		
		for(int m = 0; m < 5; m++ ){
			nn2 = m;
			
			int ntop2 = nnheight + nnheight2*nn2 + m;
			int nleft2= 0;
			
			DrawImageView div = new DrawImageView(this);
			div.setId(nid);
		    nid++;
		    
		    RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
		     
		     rl2.height = nnheight2;
		     rl2.width  = nnheight2;
		     
		     rl2.leftMargin = nleft2;  
		     rl2.topMargin = ntop2;        		     
		     
		     div.setBackgroundColor(Color.BLACK);
		     div.setLayoutParams(rl2); 
		     
		     div.mScreenHeight = nnheight2;
			 div.mScreenWidth = nnheight2;
						     
			 if(m == 0){
				 div.m_bSelected = true;
			 }
				
		     frameLayout.addView(div);
		    
		     DIVSeriesArray_Contrast.add(div);
		     
		}
		
	
		nnWidth = mScreenWidth - 1 - nnheight2;
		nnHeight= mScreenHeight;
		
		ntop = mScreenHeight + BTNHEIGHT;
		nleft= nnheight2 + 1;
		
		if(DIVImage_Contrast != null){
			frameLayout.removeView(DIVImage_Contrast);
			DIVImage_Contrast = null;
		}
		
		DIVImage_Contrast = new DrawImageView(this);
		DIVImage_Contrast.setId(nid);
	    nid++;
	    RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(2, 4); 
	     
	    rl2.height = nnHeight;
	    rl2.width = nnWidth;
	     
	    rl2.leftMargin = nleft;  
	    rl2.topMargin = ntop;        		     
	     
	    DIVImage_Contrast.setBackgroundColor(Color.BLACK);
	    DIVImage_Contrast.setLayoutParams(rl2); 
	     
	    DIVImage_Contrast.mScreenHeight = nnHeight;
		DIVImage_Contrast.mScreenWidth = nnWidth;
					     
	
		frameLayout.addView(DIVImage_Contrast);
		
		DIVImage_Contrast.m_viewer = m_pViewer;
	}
	
	//初始化布局
	private void InitLayout(){
        
		RelativeLayout frameLayout = (RelativeLayout)this.findViewById(R.id.frameLayout);
		
		if(imgseekbar != null){
			imgseekbar.setVisibility(View.INVISIBLE);
		}
         
		if(DIVImage != null){
			frameLayout.removeView(DIVImage);
			DIVImage = null;
		}
		
		// The size check skips the index loop after an earlier clear left the list empty.
		if(DIVSeriesArray != null && DIVSeriesArray.size() > 0){
			for(int i = 0; i < 5; i++){
				DrawImageView div = DIVSeriesArray.get(i);
				frameLayout.removeView(div);
			}
			frameLayout.invalidate();
			
			DIVSeriesArray.clear();
		}
		
		if(DIVSeriesArray_Contrast != null && DIVSeriesArray_Contrast.size() > 0){
			for(int i = 0; i < 5; i++){
				DrawImageView div = DIVSeriesArray_Contrast.get(i);
				frameLayout.removeView(div);
			}
			frameLayout.invalidate();
			
			DIVSeriesArray_Contrast.clear();
		}
		
		if(DIVSeriesArrayLayout != null && DIVSeriesArrayLayout.size() > 0){

			// The layout list holds the four cells of the 2x2 grid.
			for(int i = 0; i < 4; i++){
				DrawImageView div = DIVSeriesArrayLayout.get(i);
				frameLayout.removeView(div);
			}
			frameLayout.invalidate();
			
			DIVSeriesArrayLayout.clear();
		}else{
			DIVSeriesArrayLayout = new ArrayList<DrawImageView>(); 
		}
	    
        display = this. getResources().getDisplayMetrics();
        mScreenWidth = display.widthPixels;
        mScreenHeight= display.heightPixels;
    
        int nWidth = mScreenWidth/2;
        // Each grid cell is half the width and half the usable height. The status height comes
        // from the last UI init call.
        int nHeight= (mScreenHeight - BTNHEIGHT - STATUS)/2;
        
        int nSeriescount = 0;
        if(seriesArrayList != null){
        	nSeriescount = seriesArrayList.size();
        }
        
        int nSeriesindex = 0;
        for(int i = 0; i < 2; i++){
        	
        	for(int j = 0; j < 2; j++){
        		int ntop = i*nHeight + BTNHEIGHT;
        		int nleft= j*nWidth;
        		
        		DrawImageView div = new DrawImageView(this);
        		
        		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
        	     
        	     rl.height = nHeight;
        	     rl.width  = nWidth;
        	     
        	     rl.leftMargin = nleft;  
        	     rl.topMargin = ntop;        		     
        	     div.setLayoutParams(rl); 
        	     
        	     div.mScreenHeight = nHeight;
        		 div.mScreenWidth = nWidth;
        		 
        		 div.setBackgroundColor(Color.BLACK);
        		         		 
        		 // The top-left cell becomes the active view, so later code using DIVImage acts on
        		 // it.
        		 if(i == 0 && j == 0){
        			 div.m_bViewSelected = true;
        			 DIVImage = div;
        		 }else{
        			 div.m_bViewSelected = false;
        		 }
        		 
        		 frameLayout.addView(div);
        		 DIVSeriesArrayLayout.add(div);
        		 
        		 div.m_viewer = m_pViewer;
        		 
        		 if(nSeriesindex < nSeriescount){
        			 // Cells are filled in order starting at m_nBaseSeriesIndex: top-left,
        			 // top-right, bottom-left, bottom-right.
        			 Series pSeries = seriesArrayList.get(m_nBaseSeriesIndex + nSeriesindex);
        			 nSeriesindex++;
        		     
        			 if(pSeries != null){
        				div.clearImagePatInfo();
						String image_filename = "";
						// An image index past the end of the list falls back to the first file.
						if(pSeries.m_nImageIndex >= pSeries.local_files.size()){
							image_filename = pSeries.local_files.get(0);
						}else{
							image_filename = pSeries.local_files.get(pSeries.m_nImageIndex);
						}
						
       			        ImagePatInfo imgPatInfo = new ImagePatInfo();
        			     
        			    imgPatInfo.m_nLevel = pSeries.nLevel;
        		        imgPatInfo.m_nWidth = pSeries.nWidth;
        		  
        			    imgPatInfo.m_nLevelOffset = pSeries.nLevelOffset;
        			    imgPatInfo.m_nWidthOffset = pSeries.nWidthOffset;
        			    
        			    // Each cell writes to its own output file, test0.jpg to test3.jpg,
        			    // numbered i*2+j.
        			    StringBuffer strbuf = new StringBuffer();
        			    strbuf.append(getFilesDir());
        			    strbuf.append("/dicomImage/");
        			    strbuf.append("test");
        			    strbuf.append(String.valueOf(i*2 + j));
        			    strbuf.append(".jpg");

        			    File fliet = new File(strbuf.toString());
        			    // The old file is removed first, so the existence check after Open shows
        			    // whether this call produced an image.
        			    if (fliet.exists()) {
							fliet.delete();
						}
        			    
        			    boolean open_bGood = dicomFile.Open(image_filename, strbuf.toString(), imgPatInfo);
        			    System.out.println("tuxiang 777777777777:"+open_bGood);

        	        	open_bGood = dicomFile.Open(image_filename, strbuf.toString(), imgPatInfo);
        	        	
        	        	// No JPG means the file is read as ECG channels. If none are found, the
        	        	// return leaves InitLayout entirely, skipping the remaining cells and the
        	        	// button placement below.
        	        	if(!fliet.exists()){
    	        		     div.m_strImageJpg = null;
    	        			 div.m_aryECGChannel = dicomFile.GetECGInfo(image_filename);   	        			 
    	        			 if(div.m_aryECGChannel == null){
    	        				open_bGood = false;
    	        				return;
    	        			 }	        			
    	        		}else{
    	        			 div.m_aryECGChannel = null;
    	        		}

						div.m_ImagePatInfo = imgPatInfo;
						
						div.m_strImageFile = image_filename;
						div.m_strImageJpg  = strbuf.toString();
						div.m_Series = pSeries;
						
					    // ECG views keep no JPG path.
					    if(div.m_aryECGChannel != null){//解析心电图
					    	div.m_strImageJpg = null;
					    }
						
					    div.postInvalidate();
        			 }
        		 }
        	}
        }
        
        ImageButton btnAnti = (ImageButton)this.findViewById(R.id.hidebtn);  
		
		RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(2, 4);   
		rr.height = 96;
		rr.width = 96;
		rr.leftMargin = 10;
		// The hide button sits at the left edge, level with the boundary between the grid rows.
		rr.topMargin = nHeight;

		btnAnti.setLayoutParams(rr);
		btnAnti.bringToFront();
		
		btnAnti = (ImageButton)this.findViewById(R.id.hideseries);
		rr = new RelativeLayout.LayoutParams(2, 4);   
		rr.height = 96;
		rr.width = 96;
		// Aligned with the right edge of the grid, e.g. 2*540-96 = 984 on a 1080 wide screen.
		rr.leftMargin = (nWidth * 2) - 96;
		rr.topMargin = nHeight;

		btnAnti.setLayoutParams(rr);
		btnAnti.bringToFront();
		
		LinearLayout btnlayout = (LinearLayout)this.findViewById(R.id.btnchangeserlayout);
		rr = new RelativeLayout.LayoutParams(2, 4); 
		rr.height = 96*3/2;
		rr.width  = 96/2;
		// The 48x144 series switcher ends exactly on the vertical midline and is centred on
		// nHeight/2 from the frame top.
		rr.leftMargin = nWidth - 96/2;
		rr.topMargin = nHeight/2 - rr.height/2;
		btnlayout.setLayoutParams(rr);
		btnlayout.setVisibility(View.VISIBLE);
		btnlayout.bringToFront();
	}
	
	@SuppressLint("InlinedApi")
	private void InitUIlandscape(){	
        display = this. getResources().getDisplayMetrics();
        mScreenWidth = display.widthPixels;
        mScreenHeight= display.heightPixels;  
   	 
   	     RelativeLayout frameLayout = (RelativeLayout)this.findViewById(R.id.frameLayout);
   	     
    	 frameLayout.setBackgroundColor(Color.BLACK);
	   	 System.out.println("display: landscape w=" + String.valueOf(mScreenWidth) +  " h=" + String.valueOf(mScreenHeight));
   	     
   	     STATUS = ViewerActivity.getStatusHeight(this);
		 System.out.println("y=" + String.valueOf(STATUS));
		 
         // Landscape puts a column of five thumbnails on the right, e.g. (1080-60)/5 = 204 px
         // each.
         int nSize = (mScreenHeight-STATUS)/5;
         
         int ntop = 0;
         int nleft= mScreenWidth - nSize;
         
         if(DIVSeriesArray != null && DIVSeriesArray.size() > 0){
 			for(int i = 0; i < 5; i++){
 				DrawImageView div = DIVSeriesArray.get(i);
 				frameLayout.removeView(div);
 			}
 			frameLayout.invalidate();
 			
 			DIVSeriesArray.clear();
 		}else{
 			DIVSeriesArray = new ArrayList<DrawImageView>(); 
 		}
         
         
         int nId = 0;
         for(int i = 0; i < 5; i++){
        	 ntop = i * nSize;
	         
        	 DrawImageView div = new DrawImageView(this);
        	 div.setId(nId);
	         nId++;
	         
	         RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
	     
		     rl.height = nSize;
		     rl.width  = nSize;
		     
		     rl.leftMargin = nleft;  
		     rl.topMargin = ntop;        		     
		     
		     div.setBackgroundColor(Color.BLACK);

		     div.setLayoutParams(rl); 
		     
		     div.mScreenHeight = nSize;
			 div.mScreenWidth = nSize;
						     
			 if(i == 0){
				 div.m_bSelected = true;
			 }			
		     frameLayout.addView(div);   
		    
		     DIVSeriesArray.add(div);
		     
		     //显示加载进度文字
		     RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
		     rl2.height = 25;
		     rl2.width  = nSize;
		     rl2.leftMargin = nleft ;  
		     rl2.topMargin = ntop + nSize - 25; 
		     
		     // m_aryTxtprog and m_aryProgress must already hold at least five entries, one per
		     // thumbnail.
		     TextView text = m_aryTxtprog.get(i);
		     text.setLayoutParams(rl2); 
		     text.bringToFront();
		     
		     //显示进度球（旋转）
		     rl2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
		     rl2.width = nSize/2;
		     rl2.height= nSize/2;
		     // The spinner is half the thumbnail size and centred in it, offset nSize/4 on each
		     // axis.
		     rl2.leftMargin = nleft + nSize/4;
		     rl2.topMargin = ntop + nSize/4;
		     
		     ProgressBar pb = m_aryProgress.get(i);
		     pb.setLayoutParams(rl2);
		     pb.setVisibility(View.INVISIBLE);
         }
         
         
         ntop = 0  + 0; //状态栏高度 ： STATUS
         nleft= 0;
        	 
 		 LinearLayout btnlayout = (LinearLayout)this.findViewById(R.id.btnlayout);
 		       
         RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(2, 4); 
         rl.height = BTNHEIGHT;
         // The button bar spans the width left of the thumbnail column.
         rl.width = mScreenWidth - nleft - nSize;
         rl.leftMargin = nleft;  
         rl.topMargin = ntop;  
         btnlayout.setLayoutParams(rl); 
         
         btnlayout.bringToFront();
         
        int nWidth = mScreenWidth - nSize;
   	     int nHeight= mScreenHeight - BTNHEIGHT - STATUS;
        
        	int  i = 0;
        	ntop = BTNHEIGHT + (nHeight*i);
   	        nleft= 0;   		
    		
    		DIVImage = new DrawImageView(this);
    		
    		rl = new RelativeLayout.LayoutParams(2, 4); 
    	     
    	     rl.height = nHeight;
    	     rl.width  = nWidth;
    	     
    	     rl.leftMargin = nleft;  
    	     rl.topMargin = ntop;        		     
    	     DIVImage.setBackgroundColor(Color.BLACK);
    	     DIVImage.setLayoutParams(rl); 
    	     
    	     DIVImage.mScreenHeight = nHeight;
    	     DIVImage.mScreenWidth = nWidth;
    	    
	         frameLayout.addView(DIVImage);
	         
	         DIVImage.m_viewer = m_pViewer;
       
   	      ImageButton btnAnti = (ImageButton)this.findViewById(R.id.hidebtn);  
   	         
          RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(2, 4);   
   	      rr.height = BTNHEIGHT;
   	      rr.width = BTNHEIGHT;
   	      // Centres the hide button horizontally over the main view, 2 px below its top.
   	      rr.leftMargin = nWidth/2 + nleft - BTNHEIGHT/2;
   	      rr.topMargin = ntop + 2;

   	      btnAnti.setLayoutParams(rr);
   	      btnAnti.bringToFront();
   	      
   	      ImageButton btnpro = (ImageButton)this.findViewById(R.id.imageButton1);
   	      
   	      rr = new RelativeLayout.LayoutParams(2, 4);   
	      rr.height = 60;
	      rr.width = 60;
	      rr.leftMargin = mScreenWidth - 150;
	      rr.topMargin = mScreenHeight - 60 - 240 - STATUS;

	      btnpro.setLayoutParams(rr);
	      btnpro.bringToFront();
	      
	      btnAnti = (ImageButton)this.findViewById(R.id.hideseries);
	      btnAnti.setVisibility(View.INVISIBLE);
	      
	      // imageButton1 is positioned above but always ends up hidden.
	      btnpro.setVisibility(View.GONE);
	}
	
	/**
	 * 加载文件夹中所有图像
	 * 序列数组：列表序列，放入序列数组中
	 */
	public void LoadImage(String strStudyNO, List<Series> strFiles){
		System.out.println("ceshi:-------加载文件--"+strStudyNO);

		// A null or empty study number returns before either series list is cleared.
		if(strStudyNO == null || strStudyNO.length() <= 0){
			return;
		}	
		
		
		// In contrast mode with the contrast view selected, the contrast list is rebuilt.
		// Otherwise the primary list is rebuilt.
		if(m_bContrast && DIVImage_Contrast != null &&  DIVImage_Contrast.m_bViewSelected){
			if(seriesArrayList_Contrast == null){
				seriesArrayList_Contrast = new ArrayList<Series>();
			}else{
				seriesArrayList_Contrast.clear();
			}
		}else{
			if(seriesArrayList == null){
				seriesArrayList = new ArrayList<Series>();
			}else{
				seriesArrayList.clear();
			}
		}
			
		StringBuilder readfileName = new StringBuilder();

		readfileName.append(getFilesDir());
		readfileName.append("/dicomImage/");

		System.out.println("m_strPatientsID="+m_strPatientsID+"****************");

		System.out.println("strStudyNO="+strStudyNO+"****************");

		// The folder name gets the patient prefix unless the study number already contains it.
		// Example: patient P1 and study S9 give dicomImage/P1_S9.
		if(strStudyNO.contains(m_strPatientsID)){
			readfileName.append( strStudyNO);
		}else {
			readfileName.append( m_strPatientsID+"_"+strStudyNO);
		}

		System.out.println("-----20200804---file-:"+readfileName);

		String resultfile = readfileName.toString();
		File file = new File(resultfile);
	
	    // Both lists have already been cleared at this point, so a missing folder leaves the
	    // target list empty after the message is posted.
	    if(!file.exists()){
	    	mHandler.obtainMessage(0,"没有符合条件的图像文件！").sendToTarget();
	    	return;
	    }
	    
	    File[] files = file.listFiles();  
	    int size = files.length;
	    
	    List<String> arySeriesFiles = new ArrayList<String>();
		for(int i = 0; i < size; i++){	        			
			arySeriesFiles.add(files[i].toString());
		}
		// The sort compares strings, so "10" orders before "2".
		Collections.sort(arySeriesFiles);  //给列表排序，按照文件名的顺序

		for(int i = 0; i < size; i++){	        			
	        Series series = new Series();
	        	     
		    File sfile = new File(arySeriesFiles.get(i));
			series.strSeriesName = sfile.getName();

			if(strFiles != null){
				for(int m = 0; m < strFiles.size(); m++){
					Series serie = strFiles.get(m);
					// The first entry with the same folder name supplies the remote files and the
					// series UID.
					if(serie.strSeriesName.equals(sfile.getName())){
						series.url_files = serie.url_files;
						series.setStrSeriesUID(serie.getStrSeriesUID());
						break;
					}
				}
			}
			
			// Only subfolders receive local_files. An empty subfolder still gets an empty list and
			// is kept.
			if(sfile.isDirectory()){ 
				
	        	File[] sfiles = sfile.listFiles();  
	    	    int ssize = sfiles.length;
	    	    
	    	    //系列内的文件排序
	    	    List<String> strimageArr = new ArrayList<String>();
		        series.local_imageInfo = new ArrayList<SliceStruct>();
		        strimageArr.clear();
		        
		        if(ssize > 0){
		        	for(int j = 0; j < ssize; j++){
		        		strimageArr.add(sfiles[j].getAbsolutePath());
			        }
		        	
		        	Collections.sort(strimageArr);  
		        }
		        
		        series.local_files = strimageArr;
		        
		        series.m_bOne = true;
			   	for(int j = 0; j < series.local_files.size(); j++){
			   		String imagefile = series.local_files.get(j);
					SliceStruct struct = new SliceStruct();
					// Slice info is added in the same sorted order, so local_imageInfo[j]
					// describes local_files[j].
					dicomFile.SliceTag(imagefile,struct);
			   	    series.local_imageInfo.add(struct);
			    }    	    
	    	    
	        }
			
			if(series.local_files != null){
				if(m_bContrast && DIVImage_Contrast.m_bViewSelected){
					seriesArrayList_Contrast.add(series);
				}else{
					seriesArrayList.add(series);
				}
			}
	             
	    }
		
		if(m_bContrast && DIVImage_Contrast.m_bViewSelected){
			m_nBaseSeriesIndex_Contrast = 0;
			UpdateDrawImageView();
			// The primary views are refreshed before the contrast ones.
			UpdateDrawImageView_Contrast();
		}else{
			m_nBaseSeriesIndex = 0;
			UpdateDrawImageView();
			
			//序列图像滑动条设置
			int nSliceCount = 1;
			if(DIVImage.m_Series != null && DIVImage.m_Series.local_files != null && DIVImage.m_Series.local_files.size() > 0)
			{
				nSliceCount = DIVImage.m_Series.local_files.size();
			}
			imgseekbar.setMax(nSliceCount);
			// The slider ranges 0..nSliceCount and starts at 1.
			imgseekbar.setProgress(1);
		}
		
		System.out.println("ceshi:20190428-----------加载完成----------");
	}
	
	
	
	//////////////////////////对比
	private ArrayList<DrawImageView> DIVSeriesArray_Contrast = null; //序列显示对象列表
	private DrawImageView DIVImage_Contrast = null;			    	//序列图像显示对象
	private ArrayList<Series> seriesArrayList_Contrast = null;       //序列数组
	private int m_nBaseSeriesIndex_Contrast = 0;
	/**
	 * Offset into seriesArrayList of the series shown in the first grid cell.
	 */
	private int m_nBaseSeriesIndex = 0;
	
	private boolean m_bContrast = false;
	
	private ArrayList<DrawImageView> DIVSeriesArrayLayout = null;
	
}
