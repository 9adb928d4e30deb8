/*
 * Runs the user-facing update prompt. checkUpdateInfo builds the message text, remembers the
 * download URL in downUrl and opens a confirmation dialog. When that dialog's listener receives
 * finishActivity, the confirmation is hidden and a DownloadDialog is opened with the stored URL.
 * Because downUrl is shared state read later by the listener path, checkUpdateInfo must run before
 * any download dialog can appear.
 */
package com.bramerel.business.updatetool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.bramerel.business.DownloadDialog;
import com.bramerel.business.UpdateConfirmDialog;
import com.bramerel.business.tools.ExitListener;

public class UpdateManagement {
	/*更新中*/
    private static final int DOWN_UPDATE = 1;
    
    /*更新结束*/
    private static final int DOWN_OVER = 2;
	private ProgressBar mProgress;
    
    private Dialog noticeDialog;
    
    /*下载地址*/
	private String downUrl;
    
    /*记录进度条数量*/
    private int progress;
                
    /*是否取消更新*/
    private boolean interceptFlag = false;
                        
    private Context mContext;
    
    private Thread downLoadThread; 
    
    private String updateMsg = "是否更新？";
    
    /*Activity*/
    private Activity activity;

    public UpdateManagement(Context context, Activity activity) {
        this.mContext = context;
        this.activity = activity;
    }
                
    /**
     * 外部接口让主Activity调用
     * @param n_ver        新版本号
     * @param s_ver        版本名
     * @param des          描述
     * @param url          文件下载地址
     */
    public void checkUpdateInfo(String n_ver,String s_ver,String des,String url){
    	String str;
    	// Only whether n_ver is empty matters, and a null n_ver throws here. For s_ver "2.1", the
    	// text is the fixed prefix, then "2.1", the release phrase, a newline and des; a
    	// parser-built des already starts with "\n", giving a blank line.
    	if (n_ver.length() > 0) {
    		str = "超级广告机" + s_ver + "新版发布\n" + des;
    	} else {
    		str = "是否更新？";
    	}
    	// Stored before the dialog is shown, because showDownloadDialog reads it only after the
    	// user confirms.
    	downUrl = url;
    	showNoticeDialog(str);
    }
    
    /**
     * 显示更新对话框
     */
    private void showNoticeDialog(String updateMsg) {
    	final UpdateConfirmDialog updateConfirmDialog = new UpdateConfirmDialog(mContext, updateMsg);
    	// The anonymous listener captures the final dialog so it can hide that same instance.
    	ExitListener dl = new ExitListener() {

			@Override
			public void finishActivity() {
				updateConfirmDialog.hidDialog();
				// The download dialog is opened only after the confirmation is hidden, so the two
				// are never shown together.
				showDownloadDialog();
			}
		};
		updateConfirmDialog.setDialogListener(dl);
		updateConfirmDialog.showDialog();
	}
                
    /**
     * 下载文件
     */
    private void showDownloadDialog() {
    	DownloadDialog downloadDialog = new DownloadDialog(mContext, activity, downUrl);
    	downloadDialog.showDialog();
    }
              
}
