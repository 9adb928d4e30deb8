/*
 * Runs a full-screen picture slideshow that plays images stored in a local album database, keeps
 * that album in step with a server, and shows a toolbar, clock and scrolling subtitle over it.
 * Playback runs through `handler` messages: message 1 calls onClickNext, which goes to SetView,
 * and SetView queues the next message 1 after delay_time. Message 0 stops that chain. Polling runs
 * through RequestHasNewPic, a Timer that starts GetNewPictures every ask_period. When new pictures
 * are reported, GetXmlFile fetches the list, syncs it, and then Initialization rebuilds playback
 * and polling restarts. A tap pauses playback and shows the toolbar, and a one-shot timer later
 * hides it and resumes. The methods share picIndex, mCurrPos, picCounts, delay_time, show_time and
 * the Setting_Pref preferences.
 */
package com.bramerel.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bramerel.business.database.AsynImagesLoader;
import com.bramerel.business.database.MyAlbumDatabase;
import com.bramerel.business.tools.ExitListener;
import com.bramerel.business.tools.GetEXIF;
import com.bramerel.business.tools.GetNetState;
import com.bramerel.business.tools.InfoToast;
import com.bramerel.business.tools.MarqueueTextView;
import com.bramerel.business.tools.RecoverListener;
import com.bramerel.business.updatetool.UpdateManualVersion;
import com.bramerel.business.webconnect.DownloadStoplistener;
import com.bramerel.business.webconnect.DownloadXML;
import com.bramerel.business.webconnect.GetNewPictures;
import com.bramerel.business.webconnect.UnbindingAdminUser;
import com.bramerel.business.webconnect.UpdateState;
import com.bramerel.business.webconnect.UpdateXMLVersions;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own touch listener for the gallery and its own click listener for every
 * toolbar button; both kinds of event are dispatched through the switch statements below.
 */
public class MainActivity extends Activity implements OnTouchListener,OnClickListener{

	/**
	 * 
	 * 主页面
	 * 
	 */

	private static int hide_delay=20000;
	/**
	 * Seconds each picture stays on screen. It is loaded from preferences (default 5) and
	 * overwritten by the server's "second" value. It is static, so it keeps its value across
	 * instances in the same process.
	 */
	private static int frequency=0;
	/**
	 * Animation mode passed to SetNextAnimation. With 0 every transition is a fade; 3 picks one of
	 * the other modes at random on each change.
	 */
	private static int modespin=0;
	/**
	 * Holds at most two ImageViews, because makeView, SetView and Initialization each remove the
	 * oldest child before adding a new one.
	 */
	private ViewFlipper MyGallery;
	private TextView txt_number;
	private ImageButton btn_wifi,btn_refresh;
	private Button btn_bind,btn_update;
	private Button btn_previous,btn_next,btn_question,toggle_time;
	private RelativeLayout tool_bar;
	private LinearLayout time_layout;
	private TextView textView_time,textView_date;
	private MarqueueTextView subtitleView;

	private Handler handler=null;
	/**
	 * Position that makeView and SetView use to compute next_pos; it is reset together with
	 * picIndex.
	 */
	private int mCurrPos=0;
	/**
	 * Index of the picture being shown, kept within 0..picCounts-1 by wrapping. It is the index
	 * passed to getEXIFinfo.
	 */
	private int picIndex=0;
	/**
	 * True while the toolbar is shown; the back key uses it to decide between hiding the toolbar
	 * and exiting.
	 */
	private boolean toolbar_visibility=false;
	/**
	 * The hide timer, its task and tool_handler form one unit; cancelToolTask cancels all three
	 * and sets them to null.
	 */
	private TimerTask tool_task=null;
	private Timer tool_Timer=null;
	private Handler tool_handler=null;

	/**
	 * Machine number loaded from preferences. It is sent with every server request and shown on
	 * the toolbar.
	 */
	private static String bsq_number="";
	private String SETTING_PREF="Setting_Pref";
	private SharedPreferences sharedPreferences;
	private Editor editor;

	private String androidID="";
	private String binding_user="";
	private String root_ip_address="";
	private String getXml_ip_address="";
	private String getImg_ip_address="";
	/**
	 * Compared with the installed package's version code in UpdateXmlToServer. When they differ,
	 * the server's XML version record is updated before polling starts.
	 */
	private int versionCode=106;
	private String subtitle_str="";

	private SyncImageListDialog syncDialog;
	private MyAlbumDatabase myAlbumsqlbase;
	private AsynImagesLoader asynImagesLoader;
	/**
	 * Number of pictures in the album database, set by Initialization. Browsing wraps around this
	 * count.
	 */
	private int picCounts;
	/**
	 * Keys in the Setting_Pref file. readPreference reads them; set_time, set_subTitle,
	 * set_showTime and set_admin are also written back by the handlers below.
	 */
	private String set_number="BSQnumber_software";
	private String set_machine="machine_id_software";
	private String set_admin="bindingUser";
	private String set_time="Interval_time_software";
	private String set_name="BSQnam_software";
	private String set_showTime="show_time_software";
	private String set_ip_address="ip_address_software";
	private String set_xml_address="xml_address_software";
	private String set_app_version="app_version_software";
	private String set_subTitle="subtitle_software";

	private boolean show_time=false;
	/**
	 * Milliseconds between pictures. It is recomputed as frequency*1000 whenever a positive
	 * frequency is loaded.
	 */
	private int delay_time=5000;
	private Timer getNp_timer;
	private TimerTask getNp_timetask;
	private Handler getNewPic_handler;
	private boolean is_conn;
	private Timer clock_timer;
	private Handler clock_handler;
	private TimerTask clockTask;
	private long ONE_DAY=1000*60*60*24;
	private boolean screen_on=true;
	/**
	 * Set from the database row in makeView and SetView, then overwritten with the file's real
	 * bounds by calculateInSampleSize. loadImage reads them to choose the scale type.
	 */
	private int pic_width;
	private int pic_height;
	/**
	 * Defaults only; onCreate replaces both with 1.3 times the display size. They are the target
	 * size for decoding pictures and for the subtitle width check.
	 */
	private int screen_H=600;
	private int screen_W=800;
	private List<String> play_list=new ArrayList<String>();
	HashMap<String, Object> pic_info=null;
	/**
	 * Request codes for startActivityForResult; the wifi button passes SET_WIFI.
	 */
	private int SET_WIFI=0;
	private int SET_AUDIO=1;
	private int SET_WEB=2;
	private int continue_count=0;
	private int period=60;
	private int intCounter=0;
	/**
	 * Polling interval in milliseconds for GetNewPictures, which is 30 seconds.
	 */
	private int ask_period=30000;
	/**
	 * Makes the first poll answer fetch the picture list even when no new pictures are reported;
	 * it is cleared after that fetch.
	 */
	private boolean first_open=true;
	/**
	 * Set true when message 1 is handled and false when message 0 is handled. GetXmlFile's failure
	 * path uses it so that autoplay is restarted only when it is stopped.
	 */
	private boolean is_playing=false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.play_layout);		
		picIndex=0;
		mCurrPos=picIndex;
		// Display size scaled by 1.3. For example, an 800x600 display gives screen_W 1040 and
		// screen_H 780, so pictures are decoded at a little above screen size.
		int screen_w=getWindowManager().getDefaultDisplay().getWidth();
		int screen_h=getWindowManager().getDefaultDisplay().getHeight();
		Log.e("screen",screen_w+"   "+screen_h);
		screen_W=Math.round(screen_w*1.3f);
		screen_H=Math.round(screen_h*1.3f);

		// Runs before text_number is filled because it loads bsq_number. It may also start the
		// server poll.
		readPreference();

		txt_number=findViewById(R.id.text_number);
		btn_bind=findViewById(R.id.btn_binding);
		toggle_time=findViewById(R.id.toggle_time);
		btn_wifi=findViewById(R.id.btn_wifi);
		btn_question=findViewById(R.id.btn_question);		
		btn_update=findViewById(R.id.btn_update);
		btn_refresh=findViewById(R.id.btn_refresh);
		btn_previous=findViewById(R.id.btn_pervious);
		btn_next=findViewById(R.id.btn_next);
		time_layout=findViewById(R.id.time_area);
		textView_time=findViewById(R.id.time_line);
		textView_date=findViewById(R.id.date_line);

		txt_number.setText("机器号"+bsq_number);
		btn_bind.setText("更换账户");

		btn_bind.setOnClickListener(this);
		txt_number.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		btn_wifi.setOnClickListener(this);
		btn_question.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		toggle_time.setOnClickListener(this);

		btn_previous.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		MyGallery=findViewById(R.id.gallery_pic1);
		MyGallery.setOnTouchListener(this);


		tool_bar=findViewById(R.id.quick_set);

		// The toolbar and arrows start hidden; singleClick shows them.
		tool_bar.setVisibility(View.GONE);
		btn_previous.setVisibility(View.GONE);
		btn_next.setVisibility(View.GONE);

		// The database must exist before Initialization counts its pictures.
		myAlbumsqlbase=new MyAlbumDatabase(MainActivity.this);
		asynImagesLoader=new AsynImagesLoader();
		Initialization();
		// Applies the stored show_time to the clock area and the toggle button's label.
		SetTime_Toolbar();
		continue_count=0;
		CheckUpdate();

		subtitleView=findViewById(R.id.subtitle);
		subtitleView.setVisibility(View.INVISIBLE);
		Runnable runnable=new Runnable(){
			public void run(){
				SetSubTitleView();
			}
		};
		// The subtitle is applied one second after creation, through a Handler on the main thread.
		new Handler().postDelayed(runnable, 1000);
	}

	/**
	 * Shows subtitle_str and scrolls it only when it is wider than the screen less 150. For
	 * example, with screen_W 1040 the limit is 890, so a text 1000 wide scrolls and a text 800
	 * wide stays still at its start. An empty string hides the view and stops scrolling.
	 */
	private void SetSubTitleView() {
		if(subtitle_str.length()>0)
		{
			subtitleView.setVisibility(View.VISIBLE);
			subtitleView.setText(subtitle_str);
			Log.e("subtitle_width_str",subtitle_str);
			Log.e("subtitle_width", screen_W+"dp"+subtitleView.getTextWidth());
			if(subtitleView.getTextWidth()>(screen_W-150))
			{
				subtitleView.setWidth(subtitleView.getTextWidth());
				subtitleView.startScroll(period,screen_W);
				Log.e("subtitle_width_m1", subtitleView.getMeasuredWidth()+"dp");
			}
			else
			{
				subtitleView.scrollToStart();
				subtitleView.setWidth(subtitleView.getTextWidth());
				subtitleView.stopScroll();
				Log.e("subtitle_width_m2", subtitleView.getMeasuredWidth()+"dp");
			}			
		}
		else {
			subtitleView.setVisibility(View.INVISIBLE);
			subtitleView.stopScroll();				
		}
	}


	/**
	 * Runs UpdateManualVersion in the background and styles btn_update from its reply. If an
	 * update exists, the button shows the server version in white on the toolbar background.
	 * Otherwise it shows the current version in the no_reg colour on a transparent background. Any
	 * exception in the handler, such as a missing bundle value, is logged and ignored.
	 */
	private void CheckUpdate() {

		Handler handler_update=new Handler(){
			public void handleMessage(Message msg) {
				try
				{
					Bundle b=msg.getData();				
					boolean update=b.getBoolean("Update");
					String n_ver=b.getString("nowVersion");
					String s_ver=b.getString("VersionName");

					if(update)
					{
						btn_update.setText("最新V"+s_ver);	
						btn_update.setTextColor(getResources().getColor(R.color.white));
						btn_update.setBackgroundResource(R.drawable.toolbar_button);
					}
					else
					{
						btn_update.setText("最新V"+n_ver);
						btn_update.setTextColor(getResources().getColor(R.color.no_reg));
						btn_update.setBackgroundResource(android.R.color.transparent);					
					}	
				}catch(Exception e){Log.e("networj", "not gelivable");}
			}
		};

		UpdateManualVersion updateManualVersion=new UpdateManualVersion(MainActivity.this,handler_update);
		updateManualVersion.start();	
	}

	private void readPreference() {
		sharedPreferences = getSharedPreferences(
				SETTING_PREF, Context.MODE_PRIVATE);

		// 从文件中取出存储数据
		androidID = sharedPreferences.getString(set_machine, "");
		bsq_number = sharedPreferences.getString(set_number, "");
		binding_user=sharedPreferences.getString(set_admin, "");
		frequency=sharedPreferences.getInt(set_time, 5);
		root_ip_address=sharedPreferences.getString(set_ip_address, "ad-server.example");
		getXml_ip_address=sharedPreferences.getString(set_xml_address, "");
		// With the default frequency of 5, delay_time is 5000 ms.
		delay_time=frequency*1000;
		show_time=sharedPreferences.getBoolean(set_showTime, false);
		subtitle_str=sharedPreferences.getString(set_subTitle, "");

		Log.e("config", bsq_number);

		GetNetState getnet=new GetNetState(MainActivity.this);
		is_conn=getnet.GetNetState();
		// Server work starts only when an address is stored.
		if(!root_ip_address.equals(""))
			UpdateXmlToServer();
	}

	/**
	 * If the installed version code matches versionCode, polling starts at once. If it differs and
	 * the network is up, UpdateXMLVersions runs first, and its "update" reply either starts
	 * polling or shows a connection-failure toast. If it differs and there is no network, nothing
	 * is started.
	 */
	private void UpdateXmlToServer() {

		int currentCode=getCurrentVersionCode();
		if(currentCode!=this.versionCode)
		{
			GetNetState getnet=new GetNetState(MainActivity.this);
			is_conn=getnet.GetNetState();
			if(is_conn)
			{
				Handler handler_version=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						boolean has_update=msg.getData().getBoolean("update");
						if(has_update)
						RequestHasNewPic(false);
						else {
							new InfoToast(MainActivity.this);
							Toast toast=InfoToast.makeText(MainActivity.this, "服务器连接失败", Gravity.CENTER, Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				};
				UpdateXMLVersions updateXMLVersions=new UpdateXMLVersions(MainActivity.this, bsq_number, root_ip_address, handler_version);
				updateXMLVersions.start();
			}
		}
		else 
		{
			RequestHasNewPic(false);
		} 

	}

	/**
	 * At most one poll timer exists, because any earlier timer is cancelled before a new one is
	 * made. Each tick starts a GetNewPictures thread, and its reply arrives on this main-thread
	 * handler. With resume true the first poll waits a full ask_period (30 s); with false it comes
	 * after 1 s.
	 */
	private void RequestHasNewPic(boolean resume) {
		intCounter=0;

		Cancel_RequestNewPic();

		getNewPic_handler=new Handler(){
			public void handleMessage(Message msg) {
				Boolean has_new=msg.getData().getBoolean("HasNew");
				Log.e("pic_getNewOne"+intCounter,has_new+" ");
				if(has_new||first_open)
				{	
					// Polling stops before the list is fetched. The sync-complete path or the
					// failure path in GetXmlFile restarts it.
					Cancel_RequestNewPic();
					GetXmlFile();
					first_open=false;

				}		
			}
		};

		getNp_timetask=new TimerTask(){
			public void run(){	
				intCounter++;
				GetNewPictures getPicInfo=new GetNewPictures(bsq_number,root_ip_address,getNewPic_handler);
				getPicInfo.start();
			}
		};

		// A fresh Timer is needed because java.util.Timer cannot schedule tasks once it has been
		// cancelled.
		getNp_timer=new Timer();
		if(resume)
			getNp_timer.schedule(getNp_timetask, ask_period, ask_period);
		else
			getNp_timer.schedule(getNp_timetask, 1000, ask_period);
	}

	/**
	 * The fields are kept after cancelling. Cancelling an already cancelled Timer or TimerTask
	 * again has no effect.
	 */
	private void Cancel_RequestNewPic() {
		if(getNp_timer!=null){
			getNp_timer.cancel();		
		}
		if(getNp_timetask!=null){
			getNp_timetask.cancel();		
		}
	}

	/**
	 * Starts DownloadXML in the background. Its handler reads "second", "subtitle", "imgUrl" and
	 * "imglist" from the bundle, saves the settings, then replaces the album either through the
	 * sync dialog or directly.
	 */
	private void GetXmlFile() {

		Handler handler_xml=new Handler(){
			public void handleMessage(Message msg) {
				try
				{

					Bundle b=msg.getData();				
					frequency=b.getInt("second");
					// The empty message of a failed download carries no subtitle; the current one stays.
					subtitle_str=b.getString("subtitle", subtitle_str);
					getImg_ip_address=b.getString("imgUrl");
					// Only a positive value is applied. On a failed download "second" reads as 0,
					// so frequency becomes 0 but delay_time keeps its old value. A reply of 8
					// stores 8 and sets delay_time to 8000.
					if(frequency>0)
					{
						editor=sharedPreferences.edit();
						editor.putInt(set_time, frequency);
						editor.commit();		
						delay_time=frequency*1000;
						Log.e("play time", frequency+" ");
					}
					editor=sharedPreferences.edit();
					editor.putString(set_subTitle, subtitle_str);
					editor.commit();
					SetSubTitleView();
					final ArrayList<HashMap<String, Object>> imgList=(ArrayList<HashMap<String, Object>>) b.getSerializable("imglist");
					// With a non-empty list, setHidden runs and playback pauses before the sync
					// dialog opens. DeleteOlderPhoto, the index reset, the polling restart and
					// Initialization wait until the dialog's listener reports that it is done.
					if(imgList.size()>0)
					{
						Log.e("img length", imgList.size()+" ");						
						myAlbumsqlbase.setHidden();
						Log.e("img", "pause play");
						if(handler!=null)
						{
							Log.e("img length", "pause");
							// Message 0 stops autoplay while pictures download.
							handler.sendEmptyMessage(0);
						}
						syncDialog=new SyncImageListDialog(MainActivity.this,getImg_ip_address,imgList);
						DownloadStoplistener stoplistener=new DownloadStoplistener(){
							@Override
							public void resume(boolean download_all) {
								syncDialog.CloseDialog();									
								myAlbumsqlbase.DeleteOlderPhoto();
								picIndex=0;
								mCurrPos=picIndex;
								picCounts=imgList.size();	
								RequestHasNewPic(true);
								Initialization();										
								// The server state is reported only when every picture has
								// downloaded.
								if(download_all)
									new UpdateState(bsq_number,root_ip_address).start();
							}
						};
						syncDialog.setListener(stoplistener);	
						syncDialog.OpenDialog();
					}
					else
					{
						// With an empty list there is nothing to download, so the album cleanup,
						// polling restart and state report happen at once.
						if(handler!=null)
						{
							Log.e("img no length", "pause");
							handler.sendEmptyMessage(0);
						}
						Log.e("img length", imgList.size()+" ");
						myAlbumsqlbase.setHidden();
						myAlbumsqlbase.DeleteOlderPhoto();
						picIndex=0;
						mCurrPos=picIndex;								
						picCounts=imgList.size();
						RequestHasNewPic(true);	
						new UpdateState(bsq_number,root_ip_address).start();
						Initialization();
					}

					Log.e("time", frequency+" ");
				}catch(Exception e){e.printStackTrace();Log.e("update_xml", "download parse fail");if(picCounts>1&&handler!=null&&!is_playing){
					Message message=handler.obtainMessage(1);							
					handler.sendMessageDelayed(message, delay_time);}
				RequestHasNewPic(false);	
				}

			}
		};
		DownloadXML downloadXML=new DownloadXML(bsq_number,getXml_ip_address, handler_xml);
		downloadXML.start();
	}

	/**
	 * Builds a tool_handler that resumes autoplay and hides the toolbar, then posts a runnable
	 * that shows and starts the clock or hides it, according to show_time.
	 */
	private void SetTime_Toolbar() {

		tool_handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:
					if(handler!=null)
					{
						Message message=handler.obtainMessage(1);
						handler.sendMessageDelayed(message, delay_time);
					}

					tool_bar.setVisibility(View.GONE);
					btn_previous.setVisibility(View.GONE);
					btn_next.setVisibility(View.GONE);
					cancelToolTask();
					toolbar_visibility=false;
					break;
				}
			}
		};

		Runnable runnable=new Runnable(){
			public void run(){
				if(show_time)
				{
					Log.e("time","show");
					time_layout.setVisibility(View.VISIBLE);
					toggle_time.setText("隐藏时间");
					long c_time=System.currentTimeMillis();

					// The date carries year, month and day markers, followed by the weekday that
					// GetEXIF.getWeek returns.
					SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日"); 
					String date = format.format(new Date(c_time)); 
					String week=new GetEXIF(MainActivity.this).getWeek(c_time);
					textView_date.setText(date+" "+week); 

					SimpleDateFormat format1 = new SimpleDateFormat("HH:mm:ss"); 
					String time = format1.format(new Date(c_time)); 
					textView_time.setText(time); 

					UpdateClock();
				}
				else{
					time_layout.setVisibility(View.GONE);
					toggle_time.setText("显示时间");
					CancelClockUpdate();

				}
			}
		};

		Handler handler=new Handler();
		handler.post(runnable);

	}

	/**
	 * Re-reads the picture count. With zero pictures it shows the loading_pic placeholder, plus a
	 * toast if a machine number is set. Otherwise it shows picture 0 and builds a new playback
	 * handler. The first message 1 is queued only when there are at least two pictures, so a
	 * single picture is never advanced.
	 */
	private void Initialization() {
		picCounts=myAlbumsqlbase.getCount();
		play_list.clear();
		if(picCounts==0)
		{
			Log.e("img", "no img");
			Options opt = new Options();
			// RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888 uses.
			opt.inPreferredConfig = Bitmap.Config.RGB_565; 
			opt.inPurgeable = true;  
			opt.inInputShareable = true;
			try
			{
				Bitmap bmp = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.loading_pic), null, opt);  
				ImageView img=new ImageView(MainActivity.this);
				img.setScaleType(ScaleType.CENTER_CROP);
				if(MyGallery.getChildCount()>1)
					MyGallery.removeViewAt(0);
				img.setImageBitmap(bmp);
				MyGallery.addView(img, MyGallery.getChildCount());
				SetNextAnimation(modespin);
				MyGallery.showPrevious();
				if(bsq_number.length()>0)
				{
					new InfoToast(MainActivity.this);
					Toast toast=InfoToast.makeText(MainActivity.this, "管理员尚未发布广告位", Gravity.CENTER, Toast.LENGTH_SHORT);
					toast.show();
				}	
			}catch(Exception e){}			
		}
		else
		{
			Log.e("pic_initial"+picCounts, mCurrPos+"index"+picIndex+"all");
			picIndex=0;
			mCurrPos=picIndex;
			makeView(mCurrPos,0);
			handler = new Handler() {  
				public void handleMessage(Message msg) {    
					switch (msg.what) { 						
					case 0:
						Log.e("pause", "play next");
						// Message 0 also removes any queued message 1, so the chain in SetView
						// cannot continue.
						is_playing=false;
						handler.removeMessages(1);
						break;
					case 1: 
						is_playing=true;
						Log.e("start", "play next");
						onClickNext();
						break;
					}    
					super.handleMessage(msg);  
				}  
			};  
			if(picCounts>1&&handler!=null){
				Log.e("start", "play tread"+delay_time);
				Message message=handler.obtainMessage(1);					
				handler.sendMessageDelayed(message, delay_time);
			}
		}
	}

	/**
	 * Mode 3 draws 0, 1 or 2 from Math.random()*3 and recurses once with that value.
	 */
	private void SetNextAnimation(int mode_type) {

		switch(mode_type)
		{
		case 0:
			MyGallery.setInAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in));
			MyGallery.setOutAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out));
			break;
		case 1:
			MyGallery.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_right));
			MyGallery.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_left));
			break;
		case 2:
			MyGallery.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.left_out_back));
			MyGallery.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.right_in_font));
			break;
		case 3:
			int mode0=(int)(Math.random()*3);
			SetNextAnimation(mode0);
			break;
		default: break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		int event=motionEvent.getAction();
		float x=motionEvent.getX();
		switch(event)
		{
		case MotionEvent.ACTION_DOWN:
			touchdownX=x;
			break;

		case MotionEvent.ACTION_UP:		
			touchupX=x;
			if(touchupX-touchdownX<30&&touchupX-touchdownX>-30){
				Log.e("single", "click");								
				singleClick();		
			}
			break;			
		}
		return true;
	}

	/**
	 * Moves picIndex back with wraparound: index 0 among 5 pictures becomes 4.
	 */
	public void onClickLast(){				
		if(picIndex>0)
			picIndex--;
		else
			picIndex=picCounts-1;	

		SetView(mCurrPos,-1);
		MyGallery.showNext();
	}

	/**
	 * Moves picIndex forward with wraparound: index 4 among 5 becomes 0. SetView then loads it and
	 * queues the next step.
	 */
	public void onClickNext(){
		Log.e("pic_last"+picCounts, picIndex+"");								
		if(picIndex<picCounts-1)
			picIndex++;
		else
			picIndex=0;

		Log.e("pic_current"+picCounts, picIndex+"");

		SetView(mCurrPos,1);

	}


	private float touchdownX=0,touchupX=0;	

	/**
	 * Restores full brightness if the screen was dimmed, pauses playback, refreshes the wifi icon
	 * and update button, shows the toolbar, and shows the arrows only when there are at least two
	 * pictures. It arms a hide after hide_delay and restarts polling with the full 30 s delay.
	 */
	private void singleClick() {
		continue_count=0;
		try{
			if(!screen_on){
				Log.e("bright", "bring to light");
				WindowManager.LayoutParams params = getWindow().getAttributes(); 
				params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; 
				// 255 * (1/255) is 1.0, which is full brightness.
				params.screenBrightness = Float.valueOf(255) * (1f/255f);  
				getWindow().setAttributes(params);  
				screen_on=true;
				if(show_time)
					UpdateClock();
			}}catch(Exception e){Log.e("bright", "bring to light fail");}
		if(handler!=null)
		{
			Log.e("single click length", "pause");
			handler.sendEmptyMessage(0);
		}
		GetNetState getnet=new GetNetState(MainActivity.this);
		is_conn=getnet.GetNetState();
		if(is_conn)
		{
			btn_wifi.setImageDrawable(getResources().getDrawable(R.drawable.wifi_on));
			CheckUpdate();
		}
		else
		{
			btn_wifi.setImageDrawable(getResources().getDrawable(R.drawable.wifi_off));
		}
		tool_bar.setVisibility(View.VISIBLE);

		if(picCounts>1)
		{
			btn_previous.setVisibility(View.VISIBLE);
			btn_next.setVisibility(View.VISIBLE);
		}


		toolbar_visibility=true;
		cancelToolTask();
		SetToolTimetask(hide_delay);			
		RequestHasNewPic(true);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

		// Manual browsing uses makeView, which queues no autoplay. Re-arming the hide timer keeps
		// the toolbar open for hide_delay after the last press. For example, pressing previous at
		// index 0 among 5 pictures shows index 4.
		case R.id.btn_pervious:
			cancelToolTask();

			if(picIndex>0)
				picIndex--;
			else
				picIndex=picCounts-1;	
			mCurrPos=picIndex;

			makeView(mCurrPos,0);
			SetToolTimetask(hide_delay);	
			break;
		case R.id.btn_next:				
			cancelToolTask();

			if(picIndex<picCounts-1)
				picIndex++;
			else
				picIndex=0;	

			mCurrPos=picIndex;					     					

			makeView(mCurrPos,0);
			SetToolTimetask(hide_delay);						
			break;

		case R.id.toggle_time:
			continue_count=0;
			show_time=!show_time;
			// The clock choice is persisted, so SetTime_Toolbar restores it on the next launch.
			editor=sharedPreferences.edit();
			editor.putBoolean(set_showTime, show_time);
			editor.commit();

			if(show_time)
			{
				time_layout.setVisibility(View.VISIBLE);
				toggle_time.setText("隐藏时间");
				UpdateClock();
			}
			else{
				time_layout.setVisibility(View.GONE);
				toggle_time.setText("显示时间");
				CancelClockUpdate();
			}

			break;

		// Confirming the dialog calls UnbindUser.
		case R.id.btn_binding:
			UnbindingDialog unbindingDialog = new UnbindingDialog(
					MainActivity.this, binding_user);
			UnbindingListener listener=new UnbindingListener(){
				@Override
				public void Unbinding() {
					UnbindUser();		
				}		
			};
			unbindingDialog.setListener(listener);
			unbindingDialog.showDialog();
			break;

		case R.id.btn_wifi:

			// Playback pauses before the system settings screen opens.
			if(handler!=null)
			{
				handler.sendEmptyMessage(0);
			}
			continue_count=0;
			startActivityForResult(new
					Intent("android.settings.SETTINGS"),SET_WIFI);
			break;
		case R.id.btn_question:

			continue_count=0;
			QuestionActivity questionActivity = new QuestionActivity(
					MainActivity.this);
			questionActivity.showDialog();
			break;

		case R.id.btn_refresh:
			// Restarts polling, with the first poll after 1 s.
			Cancel_RequestNewPic();			
			RequestHasNewPic(false);	
			break;
		// Works like CheckUpdate but also acts on the reply: an update opens the notice dialog,
		// and no update shows a toast.
		case R.id.btn_update:
			continue_count=0;
			Handler handler_update=new Handler(){
				public void handleMessage(Message msg) {
					Bundle b=msg.getData();				
					boolean update=b.getBoolean("Update");
					String n_ver=b.getString("nowVersion");
					String s_ver=b.getString("VersionName");
					String des=b.getString("description");
					String url=b.getString("url");

					if(update)
					{
						btn_update.setText("最新V"+s_ver);	
						btn_update.setTextColor(getResources().getColor(R.color.white));
						btn_update.setBackgroundResource(R.drawable.toolbar_button);
						checkUpdateInfo(n_ver,s_ver,des,url);
					}
					else
					{
						btn_update.setText("最新V"+n_ver);
						btn_update.setTextColor(getResources().getColor(R.color.no_reg));
						btn_update.setBackground(null);
						new InfoToast(MainActivity.this);
						InfoToast.makeText(MainActivity.this, "已是最新版本",Gravity.CENTER, Toast.LENGTH_LONG).show();
					}
				}
			};
			UpdateManualVersion updateManualVersion=new UpdateManualVersion(MainActivity.this,handler_update);
			updateManualVersion.start();		
			break;

		}
	}

	/**
	 * Acts only on a reply of "1". It clears the stored admin, stops autoplay and sets handler to
	 * null so later callbacks skip playback, then stops polling and the clock, releases views,
	 * clears the album, opens LoginActivity and finishes.
	 */
	private void UnbindUser() {
		Handler handler_unbind=new Handler(){
			public void handleMessage(Message msg) {
				if(msg.getData().getString("binding_result").equals("1"))
				{
					binding_user="";
					editor=sharedPreferences.edit();					
					editor.putString(set_admin, binding_user);
					editor.commit();

					if(handler!=null){
						handler.removeMessages(1);
						handler=null;
					}
					Cancel_RequestNewPic();
					if(show_time)
						CancelClockUpdate();		
					deactivate();			
					Runtime.getRuntime().gc();
					myAlbumsqlbase.ClearAllList();
					Intent intent=new Intent(MainActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}			
			}
		};
		new UnbindingAdminUser(binding_user,androidID,bsq_number,handler_unbind).start();
	}

	/**
	 * With a non-empty current version the message names the new version and its description;
	 * otherwise it only asks whether to update.
	 */
	public void checkUpdateInfo(String n_ver,String s_ver,String des,String url){

		String str;
		if(n_ver.length()>0){
			str="超级广告机"+s_ver+"新版发布\n"+des;
		}
		else{
			str="是否更新？";
		}

		showNoticeDialog(str,url);
	}

	/**
	 * Confirming pauses playback, stops polling and the clock, and opens DownloadDialog. If that
	 * dialog recovers, a new playback handler is built, autoplay and polling resume, and
	 * preferences are re-read. That re-read may call RequestHasNewPic again, which replaces the
	 * timer just started.
	 */
	private void showNoticeDialog(String str,final String url) {
		final UpdateConfirmDialog updateConfirmDialog=new UpdateConfirmDialog(this, str);
		final ExitListener exitListener=new ExitListener(){
			@Override
			public void finishActivity() {
				updateConfirmDialog.hidDialog();
				if(handler!=null)	
					handler.sendEmptyMessage(0);					
				Cancel_RequestNewPic();
				if(show_time)
					CancelClockUpdate();

				DownloadDialog downloadDialog=new DownloadDialog(MainActivity.this, MainActivity.this, url);
				RecoverListener listener=new RecoverListener(){
					@Override
					public void recoverActivity() {


						// This handler does not update is_playing, unlike the one built in
						// Initialization.
						handler = new Handler() {  
							public void handleMessage(Message msg) {   
								switch (msg.what) { 															
								case 0:							
									handler.removeMessages(1);
									break;
								case 1: 
									onClickNext();
									break;
								}    
								super.handleMessage(msg);  
							}  
						};  
						Message message=handler.obtainMessage(1);					
						handler.sendMessageDelayed(message, delay_time);
						RequestHasNewPic(true);
						if(show_time)
							UpdateClock();
						readPreference();
					}			
				};

				downloadDialog.setListener(listener);
				downloadDialog.showDialog();

			}};
			updateConfirmDialog.setDialogListener(exitListener);
			updateConfirmDialog.showDialog();	

	}

	/**
	 * Called on teardown: unbinding, back-key exit and onDestroy. It checks each ImageView's
	 * bitmap, then clears asynImagesLoader, ignoring any exception.
	 */
	protected void deactivate() {  

		if(MyGallery != null){  
			int size =MyGallery.getChildCount();  
			for(int index= 0; index< size; index++){  
				View childView =MyGallery.getChildAt(index);  

				if((childView != null)&&(childView instanceof ImageView)){  
					BitmapDrawable bitmapDrawable =(BitmapDrawable) ((ImageView) childView).getDrawable();  
					try
					{
						bitmapDrawable.getBitmap().isRecycled();
					} catch (Exception e) {  
						e.getMessage();
					}
				}  
			}  
		}  

		try
		{
			asynImagesLoader.clear();
		}catch(Exception e){}
	}  

	/**
	 * Decodes the file through readBitMap, which overwrites pic_width and pic_height with the
	 * file's bounds. For example, 1600x1000 is under 2:1 and is cropped to fill. Portrait
	 * 1000x1600 and panorama 3000x1000 are fitted, with a blurred background built from the same
	 * bitmap.
	 */
	private void loadImage(ImageView imv,String pic_path,String thumb_path) {  

		long freeStart=Runtime.getRuntime().freeMemory();   
		Log.e("PIC_path"+picIndex, pic_path);
		Log.e("memory"+picIndex,""+freeStart);
		Bitmap bmp=readBitMap(pic_path);

		// Landscape pictures up to 2:1 fill the screen; others are fitted over a blurred background
		if(pic_width>pic_height&&pic_width<pic_height*2)
			imv.setScaleType(ScaleType.CENTER_CROP);		
		else
		{
			imv.setScaleType(ScaleType.FIT_CENTER);
			MakeBlurBackground makeBlurBackground=new MakeBlurBackground(MainActivity.this,screen_W,screen_H,imv,bmp);
			makeBlurBackground.execute(0);
		}
		imv.setImageBitmap(bmp);  

	}  

	/**
	 * Decodes in two passes: the first reads only the bounds, which gives the sample size, and the
	 * second decodes the pixels.
	 */
	public Bitmap readBitMap(String pic_path) {
		Bitmap bitmap=null;
		Options opt = new Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888; 
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		opt.inJustDecodeBounds = true;     
		BitmapFactory.decodeFile(pic_path, opt);

		opt.inSampleSize= calculateInSampleSize(opt);
		opt.inJustDecodeBounds = false; 
		int attempts=0;
		FileInputStream fs=null;
		BufferedInputStream bs=null;		
		// On out of memory retry with a larger sample size, up to four times
		while (attempts<4)
		{
			try
			{
				fs=new FileInputStream(pic_path);
				bs=new BufferedInputStream(fs);				
				bitmap= BitmapFactory.decodeStream(bs,null,opt);				
				break;
			}			
			catch (FileNotFoundException e)
			{				
				// A missing file returns null without retrying.
				break;
			}
			catch (OutOfMemoryError outError)
			{
				attempts++;
				Log.e("read_bitmap"+opt.inSampleSize, "out of memory");
				Runtime.getRuntime().gc(); 
				// The sample size grows by one on each retry, for example 2, 3, 4, 5. After four
				// failures the method returns null.
				opt.inSampleSize++;
			}
			finally
			{
				try{bs.close();fs.close();}catch(Exception e){}
			}
		}

		return bitmap;

	}

	/**
	 * Also stores the bounds in pic_height and pic_width. For example, with a 1040x780 target, a
	 * 4000x3000 picture has both ratios at round(3.85)=4 and so uses 4.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options){

		pic_height=options.outHeight;
		pic_width=options.outWidth;
		int sampleSize=1;
		if (pic_height > screen_H || pic_width > screen_W) {
			// Calculate ratios of height and width to requested height and width  
			int heightRatio = Math.round((float) pic_height / (float) screen_H);  
			int widthRatio = Math.round((float) pic_width / (float) screen_W); 
			// Choose the smallest ratio as inSampleSize value, this will guarantee  
			// a final image with both dimensions larger than or equal to the  
			// requested height and width.  
			if(heightRatio<widthRatio)
				sampleSize= heightRatio;
			else
				sampleSize=widthRatio;
		}
		// A ratio can round to 0. For example, a 1100x300 picture gives a height ratio of
		// round(0.38)=0, which is less than the width ratio of 1, so the result is clamped to 1.
		if(sampleSize==0)
			sampleSize=1;
		Log.e("sample",sampleSize+" ");
		return sampleSize;
	}

	/**
	 * Loads the record at picIndex; curr_pos only feeds next_pos. The new view is added as the
	 * newest child and shown without an animation change, and no autoplay message is queued. If
	 * the load fails, onClickNext moves on to the next picture.
	 */
	private void makeView(int curr_pos,int add_order) {
		ImageView img=new ImageView(MainActivity.this); 
		img.setScaleType(ScaleType.CENTER_CROP);
		if(MyGallery.getChildCount()>1)
			MyGallery.removeViewAt(0);

		// next_pos is clamped at both ends. For example, curr_pos 0 with -1 stays 0, and the last
		// index with +1 stays last. With add_order 0 it equals curr_pos.
		int next_pos=curr_pos+add_order;
		if(add_order==-1&&curr_pos==0)
			next_pos=0;
		else if(add_order==1&&curr_pos==picCounts-1)
			next_pos=picCounts-1;
		try
		{
			pic_info=myAlbumsqlbase.getEXIFinfo(picIndex);
			String pic_path=pic_info.get("pic_path").toString();
			String thumb_path=pic_info.get("thumb_path").toString();
			pic_height=Integer.valueOf(pic_info.get("height").toString());
			pic_width=Integer.valueOf(pic_info.get("width").toString());
			loadImage(img,pic_path,thumb_path);
			MyGallery.addView(img, MyGallery.getChildCount());
			MyGallery.showPrevious();
			mCurrPos=next_pos;
		}catch(Exception e){
			Log.e("set view", "failed");
			onClickNext();
		}		
	}


	/**
	 * Same loading as makeView, but it sets the transition animation before showPrevious and keeps
	 * autoplay queued.
	 */
	private void SetView(int curr_pos, int add_order) {
		ImageView img=new ImageView(MainActivity.this); 
		img.setScaleType(ScaleType.CENTER_CROP);	
		if(MyGallery.getChildCount()>1)
			MyGallery.removeViewAt(0);

		int next_pos=curr_pos+add_order;
		if(add_order==-1&&curr_pos==0)
			next_pos=0;
		else if(add_order==1&&curr_pos==picCounts-1)
			next_pos=picCounts-1;		
		try
		{
			pic_info=myAlbumsqlbase.getEXIFinfo(picIndex);
			String pic_path=pic_info.get("pic_path").toString();
			String thumb_path=pic_info.get("thumb_path").toString();
			pic_height=Integer.valueOf(pic_info.get("height").toString());
			pic_width=Integer.valueOf(pic_info.get("width").toString());
			loadImage(img,pic_path,thumb_path);			
			MyGallery.addView(img, MyGallery.getChildCount());
			mCurrPos=next_pos;
			SetNextAnimation(modespin);
			MyGallery.showPrevious();

			// Queuing message 1 here keeps autoplay going. Message 1 calls onClickNext, which
			// comes back here and queues the next one delay_time later. makeView does not queue,
			// so manual browsing does not add a second chain. Before Initialization makes the
			// handler there is nothing to queue.
			if(handler!=null)
			{
				Message message=handler.obtainMessage(1);
				handler.sendMessageDelayed(message, delay_time);
			}

		}catch(Exception e){
			// A picture that fails to load is skipped; onClickNext comes back here with the next
			// index.
			Log.e("set view", "failed");
			onClickNext();
		}

	}



	/**
	 * Builds a new tool_handler and a one-shot Timer that posts message 1 after hide_time.
	 * Handling it resumes autoplay after delay_time, hides the toolbar and arrows, and cancels the
	 * timer unit.
	 */
	private void SetToolTimetask(int hide_time) {
		tool_handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:

					if(handler!=null)
					{
						Message message=handler.obtainMessage(1);
						handler.sendMessageDelayed(message, delay_time);
					}

					tool_bar.setVisibility(View.GONE);
					btn_previous.setVisibility(View.GONE);
					btn_next.setVisibility(View.GONE);
					cancelToolTask();
					Log.e("hide","auto hide");
					toolbar_visibility=false;
					break;
				}
			}
		};

		tool_task=new TimerTask(){
			@Override
			public void run() {
				// The post runs on the Timer thread, but the handler was created on the main
				// thread, so the view changes run there.
				Message message=new Message();
				message.what=1;
				tool_handler.sendMessage(message);
			}			
		};

		tool_Timer=new Timer();
		tool_Timer.schedule(tool_task, hide_time);
	}

	/**
	 * Removing a pending message 1 stops a cancelled hide from resuming autoplay. Setting the
	 * fields to null makes the next SetToolTimetask start fresh.
	 */
	private void cancelToolTask() {
		Log.e("cancel","toolbar hide");
		if(tool_Timer!=null)
		{
			tool_Timer.cancel();
			tool_Timer=null;
		}
		if(tool_task!=null)
		{
			tool_task.cancel();
			tool_task=null;
		}
		if(tool_handler!=null)
		{
			tool_handler.removeMessages(1);	
			tool_handler=null;
		}
	}

	/**
	 * Cancels any running clock first, so only one timer ticks. The daemon Timer fires at once and
	 * then every 1000 ms, and each tick redraws the date and time on the main thread.
	 */
	private void UpdateClock() {
		CancelClockUpdate();		
		clock_handler=new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what==1){	

					long current_time=System.currentTimeMillis();

					SimpleDateFormat sformat=new SimpleDateFormat("yyyy年MM月dd日");
					String date = sformat.format(new Date(current_time)); 
					String week=new GetEXIF(MainActivity.this).getWeek(current_time);
					textView_date.setText(date+" "+week);


					SimpleDateFormat sformat1=new SimpleDateFormat("HH:mm:ss");
					String time = sformat1.format(new Date(current_time)); 
					textView_time.setText(time);
				}
			}
		};

		clockTask=new TimerTask(){

			@Override
			public void run() {
				Message message=new Message();
				message.what=1;
				clock_handler.sendMessage(message);				
			}

		};
		clock_timer=new Timer(true);
		clock_timer.schedule(clockTask,0,1000);
	}

	private void CancelClockUpdate() {
		if (clock_timer!=null) {
			clock_timer.cancel();
		}

		if(clockTask!=null){
			clockTask.cancel();
		}

		if(clock_handler!=null)
		{
			clock_handler.removeMessages(1);
			clock_handler=null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		// Repeat events are ignored, so holding the key down does not exit.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() ==0){  
			// With the toolbar shown, the first back press only hides it and resumes autoplay. A
			// second press stops playback, polling and the clock, releases views, finishes, and
			// ends the process with System.exit(0).
			if(toolbar_visibility){
				Log.e("hide","toolbar");
				continue_count=0;
				if(handler!=null)
				{
					Message message=handler.obtainMessage(1);
					handler.sendMessageDelayed(message, delay_time);
				}
				tool_bar.setVisibility(View.GONE);
				btn_previous.setVisibility(View.GONE);
				btn_next.setVisibility(View.GONE);
				cancelToolTask();
				toolbar_visibility=false;
			}
			else{
				if(handler!=null)	
				{
					handler.sendEmptyMessage(0);					
				}
				Cancel_RequestNewPic();	
				if(show_time)
					CancelClockUpdate();
				deactivate();
				finish();
				System.exit(0);
			}			
			return true;  		
		} 		
		// Any other key is left unhandled.
		return false;  
	}

	/**
	 * Returns 0 if the package is not found.
	 */
	public int getCurrentVersionCode()  
	{  		
		int versionCode = 0;  
		try {  
			String pkName = MainActivity.this.getPackageName();  
			versionCode = MainActivity.this.getPackageManager().getPackageInfo(pkName, 0).versionCode;  
		} catch (PackageManager.NameNotFoundException e) {  
			e.printStackTrace();  
		}  
		return versionCode;  
	} 

	@Override
	protected void onDestroy() {

		Log.e("destory", "destory");
		// Setting handler to null makes network callbacks that check it skip playback after the
		// activity is destroyed.
		if(handler!=null){
			handler.removeMessages(1);
			handler=null;
		}
		Cancel_RequestNewPic();
		if(show_time)
			CancelClockUpdate();
		deactivate();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

}
