/*
 * Feeds an expandable list of fixed help entries: each question is a group with exactly one child,
 * the answer at the same index. Rows are plain TextViews built by createView, with group and child
 * rows styled apart. A recycled view is reused by replacing its text.
 */
package com.bramerel.business.database;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bramerel.business.R;

public class QuestionListViewAdapter extends BaseExpandableListAdapter{

	
	private LayoutInflater inflater;
	/**
	 * questions and answers are parallel arrays that must keep the same length and order, since
	 * getChild picks the answer by group index alone.
	 */
	private String[] questions = {"○  终端播放广告图片如何导入?","○  广告同步需要在同一局域网吗?","○  能否远程删除，或者更改播放顺序?","○  云服务是否需要缴费?","○  能否播放视频?","○  如何将终端绑定到我的管理账户?",
		"○  终端需要定期清理内存吗?","○  终端如果被关闭会不会有提示?","○  国外能用不?"};
	
	private String[] answers = {"在官网acme.example登陆超级广告系统PC端制定播放列表","不需要。随时随地，wifi联网就行。","能。",
			"购买acme官方终端硬件，云服务永久免费。下载客户端软件安装于自有硬件上使用，按年收取服务费。",
			"图片版和视频版是两套独立系统。视频版将稍后上市。", "acme官方硬件出厂时已经绑定。下载客户端软件需要在使用前自行输入你的管理账户进行绑定。",
			"不用。无用的广告图片会根据PC端列播放表的变化自动删除。",
			"登陆PC端可以查看每台机器的实时工作状态。",
			"能上网的地方都能用。"};
	
	private Context mContext;
	public QuestionListViewAdapter(Context context)
	{
		mContext = context;
	}
	
	@Override
	public int getGroupCount() {
		return questions.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With one child per group, childPosition can only be 0 and is ignored elsewhere.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return questions[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return answers[groupPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across changes to the arrays.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		TextView myText;
		
		if(null!=convertView)
		{//复用convertView，避免重复创建View而占用过多的内存。
			// The cast holds for views built by createView; only the text changes, and the colour
			// and padding set at creation are kept.
			myText = (TextView)convertView;
			myText.setText(questions[groupPosition]);
		}
		else
		{
			myText = createView(questions[groupPosition],false);
		}
		return myText;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		TextView myText;
		
		if(null!=convertView)
		{//复用convertView，避免重复创建View而占用过多的内存。
			myText = (TextView)convertView;
			myText.setText(answers[groupPosition]);
		}
		else
		{
			myText = createView(answers[groupPosition],true);
		}
		
		
		return myText;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Child rows take the orange colour resource and a 30 px left inset with 20 px vertical
	 * padding; group rows take list_left with 10 px padding. Padding is in raw pixels, while
	 * setTextSize(14) is in scaled pixels.
	 */
	private TextView createView(String content,boolean is_child){
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);		

		TextView myText = new TextView(mContext);

		myText.setLayoutParams(layoutParams);
		
		if(is_child)
		{
			myText.setTextColor(mContext.getResources().getColor(R.color.orange));
			myText.setPadding(30, 20, 10, 20);
		}
		else
		{
			myText.setTextColor(mContext.getResources().getColor(R.color.list_left));
			myText.setPadding(0, 10, 10, 10);
		}
			
		myText.setTextSize(14);
		myText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		myText.setText(content);
		return myText;
	}
}
