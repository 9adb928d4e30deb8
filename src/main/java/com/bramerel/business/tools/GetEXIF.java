/*
 * Reads a photo's EXIF tags through ExifInterface and flattens them into a list of strings whose
 * positions callers rely on, as listed on getEXIF. The capture time is normalised to epoch
 * milliseconds, and a weekday name is derived from it. Orientation is reduced to the codes 0 to 3
 * that FileManagement.CreateThumbnails also switches on. If the ExifInterface constructor throws
 * IOException, the list comes back empty, so check its size before indexing. Coordinates stay as
 * raw fraction strings, in the form getDecimalDegrees parses.
 */
package com.bramerel.business.tools;

import android.content.Context;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

//获取照片的EXIF信息
public class GetEXIF {
	private Context mcontext;

	public GetEXIF(Context context) {
		this.mcontext = context;
	}
	/**
	 * 获取照片的EXIF信息
	 * 0：拍摄时间
	 * 1：周几
	 * 2：焦距
	 * 3：曝光时间
	 * 4：光圈值
	 * 5：ISO感光度
	 * 6：白平衡
	 * 7：相机品牌
	 * 8：相机型号
	 * 9：照片方向
	 * 10：图片宽度
	 * 11：图片高度
	 * 12：纬度
	 * 13：经度
	 * 14：空字符串
	 * @param stringpath
	 * @param take_Time_long
	 * @return
	 */
	public List<String> getEXIF(String stringpath,long take_Time_long) {
		List<String> exif_list=new ArrayList<String>();
		Log.e("pic_string",stringpath);
		File file = new File(stringpath);
		ExifInterface exif = null;
		try {
			//初始化一个 ExifInterface对象 , 构造参数为照片绝对路径
			exif = new ExifInterface(stringpath);
		} catch (IOException e) {
			Log.i("getEXIF", "faill");
			Log.e("error",e.getMessage());
		}
		if(exif!=null) {
			String take_photo = exif.getAttribute(ExifInterface.TAG_DATETIME);
			String take_time;
			// Runs when DATETIME is absent or holds the blank colon placeholder. A take_Time_long
			// of 0 means the caller supplied no time, so the file's modification time is used.
			if (take_photo == null||take_photo.equals(":  :     :  :")) {
				if(take_Time_long==0) {
					long last_modify = file.lastModified();
					take_time = String.valueOf(last_modify);
				}
				else{
					// The caller's milliseconds become text; the dashed-pattern parse is only an
					// attempt, and if it throws, the millisecond string is kept.
					take_time=String.valueOf(take_Time_long);
					try {
						SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						take_time=String.valueOf(sformat.parse(take_time).getTime());
					} catch (Exception e) {
					}
				}
			} else {
				take_time = take_photo;
				try {
//			把 字符串类型的日期时间，转换为long型的时间戳。
					SimpleDateFormat sformat = new SimpleDateFormat(
							"yyyy:MM:dd HH:mm:ss");
					// EXIF dates use colons, hence yyyy:MM:dd. An unparsable value falls back to
					// the modification time, so every branch leaves index 0 holding a millisecond
					// count as text.
					take_time = String.valueOf(sformat
							.parse(take_time).getTime());
					Log.e("take_time", take_time);
				} catch (ParseException e) {
					e.printStackTrace();
					take_time=String.valueOf(file.lastModified());
				}
			}
			exif_list.add(take_time);//0：拍摄时间
			// Resolves to the private String overload, which reads this millisecond text and
			// returns the 星期 form of the day name.
			String week = getWeek(take_time);
			exif_list.add(week);//获取周几
			String f_len = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
			exif_list.add(f_len);//获取焦距
			String exposure = exif
					.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
			Log.e("exposure!!1",exposure+"");
			String temp=exposure+"";
			// exposure + "" equals "null" only when the tag is missing, which skips the
			// conversion. Values below one second become 1/N with N truncated, so 0.25 becomes
			// 1/4, while 1 or more stays as stored.
			if(!temp.equals("null")){
			double tv=Double.parseDouble(exposure);
			if(tv<1)
				exposure="1/"+(int)(1/tv);
			};
			exif_list.add(exposure);//获取曝光时间
			String aperture = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
			exif_list.add(aperture);//获取光圈值
			String iso = exif.getAttribute(ExifInterface.TAG_ISO);
			exif_list.add(iso);//获取ISO感光度
			String white_balance = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
			exif_list.add(white_balance);//获取白平衡
			String brand= exif.getAttribute(ExifInterface.TAG_MAKE);
			exif_list.add(brand);//获取照相机品牌
			String model= exif.getAttribute(ExifInterface.TAG_MODEL);
			exif_list.add(model);//获取照相机型号
			// Mirrored and transposed orientations fall to the default and read as 0, meaning
			// unrotated.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			String angle;
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					angle = "1";
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					angle = "2";
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					angle = "3";
					break;
				default:
					angle = "0";
			}
			exif_list.add(angle);//获取照片方向
			String width= exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			exif_list.add(width);//图片宽度
			String height= exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			exif_list.add(height);//图片高度
			String latitude=exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			exif_list.add(latitude);//纬度
			String longitude=exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			exif_list.add(longitude);//经度
			// Keeps index 14 present, so a successful read always yields exactly 15 entries.
			exif_list.add("");
			Log.e("orientation",angle);
		}
		return exif_list;
	}
	/**
	 * 将度分秒转化成为经纬度的double类型
	 *
	 * @param tmp
	 * @return
	 */
	private double getDecimalDegrees(String tmp) {
		// Sums three comma-separated fractions as degrees + minutes/60 + seconds/3600, returning 0
		// on any failure, as GetCityNetwork does.
		double location = 0;
		try {
			String degree = tmp.substring(0, tmp.indexOf(","));
			String minute = tmp.substring(tmp.indexOf(",") + 1,
					tmp.lastIndexOf(","));
			String second = tmp.substring(tmp.lastIndexOf(",") + 1,
					tmp.length());

			location = FractoDouble(degree) + FractoDouble(minute) / 60
					+ FractoDouble(second) / 3600;

		} catch (Exception e) {

		}
		return location;
	}

	private double FractoDouble(String frac) {
		double d = 0;
		try {
			String numerator = frac.substring(0, frac.indexOf("/"));
			String denominator = frac.substring(frac.indexOf("/") + 1, frac.length());
			d = Double.parseDouble(numerator) / Double.parseDouble(denominator);
		} catch (Exception e) {

		}
		return d;
	}
	/**
	 * 获取当前周几：参数为时间戳（毫秒数）
	 *
	 * @param time
	 * @return
	 */
	public String getWeek(long time) {
		// Formatting to a date and parsing it back sets the calendar to local midnight of that
		// day; this overload returns the short 周 names.
		String week = "";
		SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd");
		String datetime = sformat.format(new Date(time));
		Calendar c = Calendar.getInstance();
		try{
			c.setTime(sformat.parse(datetime));
		}catch (ParseException e){
			e.printStackTrace();
		}
		// 1 Sunday 2 Monday
		switch (c.get(Calendar.DAY_OF_WEEK)) {
			case 1:
				week = "周日";
				break;
			case 2:
				week = "周一";
				break;
			case 3:
				week = "周二";
				break;
			case 4:
				week = "周三";
				break;
			case 5:
				week = "周四";
				break;
			case 6:
				week = "周五";
				break;
			case 7:
				week = "周六";
				break;
		}
		return week;
	}
	/**
	 * 获取当前周几：参数为毫秒数字符串，或以 yyyy-MM-dd 开头的日期字符串
	 * @param d
	 * @return
	 */
	private static String getWeek(String d) {
		String week = "";
		SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd");
		String datatime;
		try {
			// A numeric string is taken as epoch milliseconds; otherwise its first 10 characters
			// are read as yyyy-MM-dd. A null string or one shorter than 10 characters throws out
			// of this method.
			long data = Long.parseLong(d);
			datatime = sformat.format(new Date(data));
		}catch (Exception e) {
			datatime = d.substring(0, 10);
		}
		Calendar c = Calendar.getInstance();
		try{
			c.setTime(sformat.parse(datatime));
		}catch (ParseException e){
			e.printStackTrace();
		}
		// 1 Sunday 2 Monday
		switch (c.get(Calendar.DAY_OF_WEEK)) {
			case 1:
				week = "星期日";
				break;
			case 2:
				week = "星期一";
				break;
			case 3:
				week = "星期二";
				break;
			case 4:
				week = "星期三";
				break;
			case 5:
				week = "星期四";
				break;
			case 6:
				week = "星期五";
				break;
			case 7:
				week = "星期六";
				break;
		}
		return week;
	}


}
