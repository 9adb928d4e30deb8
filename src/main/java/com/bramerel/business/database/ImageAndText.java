/*
 * Holds one picture's record: paths, id, name, dates and string flags for new and favourite, plus
 * an in-memory selection flag and an optional placeholder drawable. The first constructor keeps a
 * separate source path; the second also uses imageUrl as the source path and fills in the dates
 * and thumbnail path.
 */
package com.bramerel.business.database;

import android.graphics.drawable.Drawable;

public class ImageAndText { // 图像的一系列信息
	private String imageUrl;// 图像路径

	private String thumb_path;// 缩略图路径
	private String s_path;
	private String is_new; // 是否是刚刚导入
	private String love; // 是否我喜欢
	private String image_id; // 图像的id
	private String pic_name; // 图像名称
	private boolean is_select; // 是否被选中
	private Drawable dis_img; // 可选照片的默认图片
	private String import_date;//导入日期
	private String take_date;//拍摄日期
	/**
	 * Leaves thumb_path and both dates null until set, so getThumbPath returns null for objects
	 * built here.
	 */
	public ImageAndText(String imageUrl, String is_n, String is_l, String id, String sph, String name) {
		this.imageUrl = imageUrl;
		is_new = is_n;
		love = is_l;
		image_id = id;
		s_path = sph;
		pic_name = name;
		is_select = false;
		dis_img = null;
	}

	/**
	 * s_path is set to imageUrl here, so getSourcePath returns the image URL for these objects.
	 */
	public ImageAndText(String is_n, String is_l, String id, String imageUrl, String name, String import_date, String take_date,String t_path) {
		is_new = is_n;
		love = is_l;
		image_id = id;
		this.imageUrl = imageUrl;
		s_path = imageUrl;
		pic_name = name;
		is_select = false;
		dis_img = null;
		this.import_date =import_date;
		this.take_date = take_date;
		thumb_path = t_path;
		
	}

	public String getThumbPath() { // 返回缩略图路径
		return thumb_path;
	}
	public String getSourcePath(){
		return s_path;
	}
	public String getNew() {
		return is_new;
	}

	/**
	 * Only 0 maps to "0"; every other value, including negatives, stores "1".
	 */
	public void setNew(int s) {
		if (s == 0) {
			is_new = "0";
		} else {
			is_new = "1";
		}
	}

	public String getLove() {
		return love;
	}

	/**
	 * Uses the same mapping as setNew: 0 gives "0" and anything else gives "1".
	 */
	public void setLove(int s) {
		if (s == 0) {
			love = "0";
		} else {
			love = "1";
		}
	}

	public String getId() {
		return image_id;
	}

	public void SetThumbPath(String t_path) {
		thumb_path = t_path;
	}

	public void SetIsSelect(boolean flag) {
		is_select = flag;
	}

	public boolean getIsSelect() {
		return is_select;
	}

	public String getName() {
		return pic_name;
	}

	public void setDrawable(Drawable dw) {
		dis_img = dw;

	}

	public Drawable getDrawable() {
		return dis_img;
	}
	
	/**
	 * True once setDrawable has stored a non-null drawable; setDrawable(null) makes it false
	 * again.
	 */
	public boolean hasCacheDrawable(){
		return (dis_img!=null);
	}
	public String GetImportTime(){
		return import_date;
	}
	public String GetTakeTime(){
		return take_date;
	}
}
