package com.dalvovik.eradmicroimage.dicomview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import com.dalvovik.eradmicroimage.R;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ViewerActivity extends Activity {
	private SeekBar imgseekbar = null;
	private int m_nBaseSeriesIndex = 0;		
	private int m_nSeriesIndex = 0;		
	private View framesView = null;		
	private AlertDialog FramesDialog = null;	
	private Timer timer = null;			
	private TimerTask task;				
	private int m_nIndexMFrames = 0;	
	/**
	 * This field is static, so every instance of the activity shares the same file.
	 */
	private static DicomFile dicomFile;
	private boolean m_bMFramesPlay = false;	
	private SeekBar seekbar = null;		
	private boolean m_bLayout=false;
	
	private View.OnClickListener button_mframesplay_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button btnPlay = (Button)framesView.findViewById(R.id.btnmframesplay);
			if (!m_bMFramesPlay) {
		        // A cancelled Timer cannot be scheduled again, so each press of play creates a new
		        // daemon timer.
		        timer = new Timer(true);  
		        task = new TimerTask() {  
		            @Override  
		            public void run() {  
		                if (dicomFile == null)
		                    return;
		                // Runs on the timer thread and wraps to frame 0 after the last frame.
		                // Drawing is left to the handler, which receives message 5.
		                if (dicomFile.GetFramesCount() - 1 > m_nIndexMFrames)
		    				m_nIndexMFrames += 1;
		    			else
		    				m_nIndexMFrames = 0;
		                
		                Message message = mHandler.obtainMessage(5, "多帧文件显示");
		                message.sendToTarget();
		            }  
		        };  
		        // Sets the timer period in milliseconds from the speed bar, so progress 5 gives
		        // 1000 / 5 = 200 ms, or 5 frames per second. A progress of 0 is treated as 1 (one
		        // frame per second) so the division never hits zero.
		        int rate = 1000 / (seekbar.getProgress() > 0 ? seekbar.getProgress() : 1);  
		        timer.schedule(task, 0, rate); 
		        btnPlay.setText("暂停");
			}
			else {
		        timer.cancel();
		        btnPlay.setText("播放");
			}
			
			m_bMFramesPlay = !m_bMFramesPlay;
		}
	};
	
	private View.OnClickListener button_mframesnext_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dicomFile == null)
				return;
			
			if (dicomFile.GetFramesCount() - 1 > m_nIndexMFrames)
				m_nIndexMFrames += 1;
			else
				m_nIndexMFrames = 0;
			
			Message message = mHandler.obtainMessage(5, "多帧文件显示");
			message.sendToTarget();
		}
	}; 
	
	private View.OnClickListener button_mframesclose_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The timer is stopped before the dialog is hidden so that no frame messages are
			// posted after it closes.
			if (m_bMFramesPlay) {
				timer.cancel(); 
				m_bMFramesPlay = false;
			}
			FramesDialog.hide();
		}
	};
	
	private View.OnClickListener button_delallimages_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// listFiles() returns null when the directory is missing. In that case nothing is
			// deleted, but the success dialog is still shown.
			File[] files=new File(getFilesDir() + "/dicomImage/").listFiles();
			if (files != null) {
				for(int i=0;i<files.length;i++){ 
					DeleteFile(files[i]);
				}
			}
			
			new AlertDialog.Builder(ViewerActivity.this)
			.setTitle("提示")
			.setMessage("删除成功")
			.setPositiveButton("确定", null)
			.show();
			// The series list is emptied in both modes. Only the redraw call depends on the layout
			// mode.
			if(m_bLayout){
				seriesArrayList.clear();
				UpdateLayoutDrawImageView();	
			}else{
				seriesArrayList.clear();
				UpdateDrawImageView();
			}
		}
	};
	
	private View.OnClickListener button_delcurimages_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each study is stored in its own directory, named by the study number, under
			// dicomImage.
			File file=new File(getFilesDir() + "/dicomImage/"+m_strStudyNO);  
			if(!file.exists()) 
				return;

			DeleteFile(file);
			new AlertDialog.Builder(ViewerActivity.this)
			.setTitle("提示")
			.setMessage("删除成功")
			.setPositiveButton("确定", null)
			.show();
			if(m_bLayout){
				seriesArrayList.clear();
				UpdateLayoutDrawImageView();	
			}else{
				seriesArrayList.clear();
				UpdateDrawImageView();
			}
		}
	};
	
	private View.OnClickListener button_del30images_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			File[] files = new File(getFilesDir() + "/dicomImage/").listFiles();

			Calendar cal = Calendar.getInstance();
			// Calendar is lenient, so a day below 1 rolls back into the previous month. Top-level
			// entries last modified at or before this cutoff are deleted.
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 30);
			java.util.Date nowDate = cal.getTime();

			Date firstDate;
			if (files != null) {
				for (int i = files.length - 1; i >= 0; i--) {
					firstDate = new Date(files[i].lastModified());
					if (nowDate.getTime() - firstDate.getTime() >= 0) {
						DeleteFile(files[i]);
					}
				}
			}

			new AlertDialog.Builder(ViewerActivity.this)
					.setTitle("提示")
					.setMessage("删除成功")
					.setPositiveButton("确定", null)
					.show();
		}
	}; 	
	
	private View.OnClickListener button_del7images_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			File[] files = new File(getFilesDir() + "/dicomImage/").listFiles();

			Calendar cal = Calendar.getInstance();
			// Same rule as above, with a cutoff 7 days back.
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 7);
			java.util.Date nowDate = cal.getTime();

			Date firstDate;
			if (files != null) {
				for (int i = files.length - 1; i >= 0; i--) {
					firstDate = new Date(files[i].lastModified());
					if (nowDate.getTime() - firstDate.getTime() >= 0) {
						DeleteFile(files[i]);
					}
				}
			}

			new AlertDialog.Builder(ViewerActivity.this)
					.setTitle("提示")
					.setMessage("删除成功")
					.setPositiveButton("确定", null)
					.show();
		}
	};
	
	private View.OnClickListener button_del1images_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			File[] files = new File(getFilesDir() + "/dicomImage/").listFiles();

			Calendar cal = Calendar.getInstance();
			// Same rule as above, with a cutoff 1 day back.
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
			java.util.Date nowDate = cal.getTime();

			Date firstDate;
			if (files != null) {
				for (int i = files.length - 1; i >= 0; i--) {
					firstDate = new Date(files[i].lastModified());
					if (nowDate.getTime() - firstDate.getTime() >= 0) {
						DeleteFile(files[i]);
					}
				}
			}

			new AlertDialog.Builder(ViewerActivity.this)
					.setTitle("提示")
					.setMessage("删除成功")
					.setPositiveButton("确定", null)
					.show();
		}
	}; 
	
	private View.OnClickListener button_prechangeser_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The list position is the page base plus the slot within the page.
			int totalIndex = m_nBaseSeriesIndex + m_nSeriesIndex;
			Series series = null;
			if (totalIndex < seriesArrayList.size())
				series = seriesArrayList.get(totalIndex);
			if (series == null || series.local_files.size() == 0) {
				series = null;
			}
			if (series == null)
				return;
			if(totalIndex==0)
				return;
			// Moves the current series one step left. For [A,B,C] with B current, a copy A' goes
			// in at 2, giving [A,B,A',C]. Removing A then gives [B,A',C]. remove(Object) drops the
			// first match, which sits before the copy.
			Series preSeries=seriesArrayList.get(totalIndex-1);
			
			// Only these four fields are carried over to the copy that takes the series' place.
			Series rseries = new Series();
			rseries.strSeriesName = preSeries.strSeriesName;
			rseries.local_imageInfo = preSeries.local_imageInfo;
			rseries.local_files = preSeries.local_files;
			rseries.url_files = preSeries.url_files;	
			
			seriesArrayList.add(m_nBaseSeriesIndex+m_nSeriesIndex+1, rseries);
			
			seriesArrayList.remove(preSeries);
			UpdateLayoutDrawImageView();
		}
	}; 
	
	private  View.OnClickListener button_nextchangeser_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int totalIndex = m_nBaseSeriesIndex + m_nSeriesIndex;
			Series series = null;
			if (totalIndex < seriesArrayList.size())
				series = seriesArrayList.get(totalIndex);
			if (series == null || series.local_files.size() == 0) {
				series = null;
			}
			if (series == null)
				return;
			if(totalIndex==seriesArrayList.size()-1)
				return;
			// This is the current series, not the one after it. For [A,B,C] with B current, a copy
			// B' goes in at 3, giving [A,B,C,B']. Removing B then gives [A,C,B'], so the current
			// series moves one step right.
			Series nextSeries=seriesArrayList.get(totalIndex);
			
			Series rseries = new Series();
			rseries.strSeriesName = nextSeries.strSeriesName;
			rseries.local_imageInfo = nextSeries.local_imageInfo;
			rseries.local_files = nextSeries.local_files;
			rseries.url_files = nextSeries.url_files;	
			seriesArrayList.add(m_nBaseSeriesIndex+m_nSeriesIndex+2, rseries);
			
			seriesArrayList.remove(nextSeries);
			UpdateLayoutDrawImageView();
		}
	}; 
	
	private  View.OnClickListener button_lastchangeser_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int totalIndex = m_nBaseSeriesIndex + m_nSeriesIndex;
			Series series = null;
			if (totalIndex < seriesArrayList.size())
				series = seriesArrayList.get(totalIndex);
			if (series == null || series.local_files.size() == 0) {
				series = null;
			}
			if (series == null)
				return;
			if(totalIndex==seriesArrayList.size()-1)
				return;
			// Moves the current series to the end. For [A,B,C] with A current, the result is
			// [B,C,A'].
			Series lastSeries=seriesArrayList.get(totalIndex);
			
			Series rseries = new Series();
			rseries.strSeriesName = lastSeries.strSeriesName;
			rseries.local_imageInfo = lastSeries.local_imageInfo;
			rseries.local_files = lastSeries.local_files;
			rseries.url_files = lastSeries.url_files;	
			seriesArrayList.add(rseries);
			
			seriesArrayList.remove(lastSeries);
			UpdateLayoutDrawImageView();
		}
	};
	
	
	private  View.OnClickListener button_sliderleft_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (DIVImage.m_Series == null || DIVImage.m_Series.local_files.size() == 0)
				return;

			Series series = DIVImage.m_Series;
			// Stepping left from the first image wraps round to the last local image.
			if (series.m_nImageIndex == 0)
				series.m_nImageIndex = series.local_files.size() - 1;
			else
				series.m_nImageIndex -= 1;
			
			// The seek bar is 1-based, so image index 0 is shown as progress 1.
			imgseekbar.setProgress(series.m_nImageIndex+1);
			System.out.println("滑动在哪里3："+(series.m_nImageIndex+1));
		}
	}; 
	
	private  View.OnClickListener button_sliderright_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (DIVImage.m_Series == null || DIVImage.m_Series.local_files.size() == 0)
				return;
				
			Series series = DIVImage.m_Series;
			// Past the last local file, an index that still falls within url_files starts a
			// download of that image. Otherwise the index wraps to 0.
			if (series.local_files.size() - 1 > series.m_nImageIndex)
				series.m_nImageIndex += 1;
			else {
				series.m_nImageIndex +=1;
				if (series.url_files.size() == 0 ||	series.m_nImageIndex > series.url_files.size() - 1) {
					series.m_nImageIndex = 0;
				}
				else {
					// Image not downloaded yet: fetch it from the server
					series.m_bOne = true;
					System.out.println("20190428ceshi  qingsao:"+String.valueOf(series.m_nImageIndex));
					DownLoadImage task = new DownLoadImage(ViewerActivity.this, series, m_strPatientsID, m_strStudyNO, true,series.m_nImageIndex);
					task.m_viewer = m_pViewer;
					task.DownLoadStart();
					DIVProg.setVisibility(View.VISIBLE);
				}
			}
			
			imgseekbar.setProgress(series.m_nImageIndex+1);
			String o=String.valueOf(series.m_nImageIndex);
			System.out.println("滑动在哪里4:" + o);
			
			UpdateDrawImageView();	
		}
	};
	
	private CompoundButton.OnCheckedChangeListener switch_autodelallimages = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences preferences = getSharedPreferences("SETTING_INFOS", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// apply() writes the setting in the background. It persists under SETTING_INFOS /
			// bAutoDelAllImages.
			editor.putBoolean("bAutoDelAllImages", isChecked);
			editor.apply();
		}
	};

	private String m_strStudyNO = null;			
	private String m_strPatientsID = null;
	private DrawImageView DIVImage = null;		
	private ArrayList<Series> seriesArrayList = null;
	private ViewerActivity m_pViewer = null;
	private ProgressBar DIVProg = null;
}
