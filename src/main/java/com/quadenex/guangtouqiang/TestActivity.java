/*
 * Runs a tree-cutting screen in which a two-way grid draws trees whose types live in treeStates.
 * Tapping a tree selects it and shows it in the top view. Tapping the top area plays the person's
 * animation and sound, and 320 ms later counts one chop. Once a tree has taken its type plus two
 * chops, it is marked cut, the total saved in account_file grows, and an interstitial may be
 * requested.
 */
package com.quadenex.guangtouqiang;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.sdk.AnalyticsAgent;
import com.quadenex.baselibrary.BaseAdActivity;
import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class TestActivity extends BaseAdActivity implements View.OnClickListener {
	private ImageView topTreeView;
	private int treeSize;
	private ImageView personView;
	private TextView countText;
	private Resources resources;
	private String packageName;
	private int selectedPosition = -1;	//当前选中位置，-1表示空
	private int[] treeDrawables = {R.drawable.tree_10, R.drawable.tree_20, R.drawable.tree_30};	//树木图片资源
	/**
	 * Per-position tree type: 0 to 2 index treeDrawables and -1 marks a cut tree. The list only
	 * grows, in batches of 99.
	 */
	private ArrayList<Integer> treeStates = new ArrayList<Integer>();

	private ImageView arrowView;
	private boolean arrowDismissed = false;		//箭头动画是否隐藏
	private int maxVisiblePosition = 0;			//最后可见位置
	private boolean timerElapsed = false;		//访问GridView是否超过了3秒
	private boolean resumeReported = false;
	private boolean pauseReported = false;

	private int cutCount = 0;					//砍伐次数
	private boolean adPending = false;


	private BaseAdapter treeAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return treeStates.size();
		}
		@Override
		public Object getItem(int pos) {
			return treeStates.get(pos);
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		public View getView(int pos, View convertView, ViewGroup parent) {
			// When the requested position is within the last 19 entries, another batch is
			// appended. For example, with 99 entries, position 80 exceeds 79 and the list grows to
			// 198.
			if(pos > treeStates.size() - 20) {
				fillTrees();	//再填充树木
			}
			ImageView treeView;
			if(convertView == null) {
				treeView = new ImageView(TestActivity.this);
				treeView.setLayoutParams(new TwoWayAbsListView.LayoutParams(treeSize, treeSize));
				treeView.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView = treeView;
			}
			//前3秒记录最后可见位置，之后显示位置超过该位置时隐藏箭头
			if(!arrowDismissed) {
				// The timer starts at the first getView, not at onCreate, and is only checked when
				// a view is drawn, so timerElapsed flips on the first draw after 3 seconds.
				// maxVisiblePosition also bounds the cut-all check in playPersonAnimation.
				if(!timerElapsed){
					if(startTime == -1) {
						startTime = System.currentTimeMillis();
					} else {
						if(System.currentTimeMillis() - startTime > 3000) {
							timerElapsed = true;
						}
					}
					maxVisiblePosition = Math.max(maxVisiblePosition, pos);
				} else if(maxVisiblePosition < pos 
						&& arrowView.getVisibility() == View.VISIBLE) {
					//3秒以后，显示位置超过了之前的最后可见位置时，取消箭头
					arrowView.clearAnimation();
					arrowView.setVisibility(View.GONE);
					arrowDismissed = true;
				}
			}
			// 每次刷新树木
			updateTreeImage((ImageView) convertView, pos);
			convertView.setOnClickListener(itemClickListener);
			convertView.setTag(pos);
			return convertView;
		}
	};
	
	private long startTime = -1;	//-1表示尚未开始计时
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cut trees and the selected tree are drawn invisible, so taps on them are ignored.
			if(v.getVisibility() == View.VISIBLE) {
				// Changing the selection restarts the chop count, so a partly chopped tree starts
				// over when reselected.
				clickCount = 0;
				int pos = (Integer) v.getTag();
				selectedPosition = pos; //当前选择的树木位置
				int type = treeStates.get(pos);	//树木类型
				if(type >= 0){
					topTreeView.setImageResource(treeDrawables[type]);
					topTreeView.setVisibility(View.VISIBLE);
					treeAdapter.notifyDataSetChanged();
				}
				reportTreeSelection(false, pos, type + 1);	//上报
			}
		}
	};
	
	/**
	 * 上报
	 */
	private void reportTreeSelection(boolean isCut, int pos, int type) {
		final HashMap<String, String> map = new HashMap<String, String>();
		// Attribute keys bucket positions by 998; for example, position 1500 is sent as position_1
		// with value p_1500.
		map.put("position_" + pos / 998, "p_" + pos);
		map.put("tree_type","t_" + type);
		AnalyticsAgent.onEventWithAttributes(this, isCut ? "cut_tree_position" : "select_tree_position" , map);
	}
	
	/**
	 * 上报
	 */
	private void reportCount(boolean isResume, int count) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("count_" + count / 998, "a_" + count);
		AnalyticsAgent.onEventWithAttributes(this, isResume ? "onResume_all_count" : "onPause_all_count", map);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		initViews();
		//音乐实例化
		SoundManager.getInstance().init(this);
	}

	@Override
	protected void onDestroy() {
		//音乐管理类释放资源
		SoundManager.getInstance().release();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//用户一次停留期间,只上报一次账号
		if(!resumeReported) {
			reportCount(true, getAccount());
			resumeReported = true;
		}
	}

	// app压后台的时候
	@Override
	protected void onPause() {
		super.onPause();
		if(!pauseReported) {
			reportCount(false, getAccount());
			pauseReported = true;
		}
	}
	
	private void initViews() {
		resources = getResources();
		packageName = getPackageName();
		treeSize = resources.getDimensionPixelSize(R.dimen.item_size);
		topTreeView = findViewById(R.id.top_tree);
		topTreeView.setVisibility(View.INVISIBLE);
		
		personView = findViewById(R.id.top_person);
		countText = findViewById(R.id.textview);
		refreshAccount(0); //刷新砍伐树木个数
		findViewById(R.id.top_layout).setOnClickListener(this);
		
		TwoWayGridView gridView = findViewById(R.id.gridview);
		// Filled before the adapter is attached because fillTrees is otherwise called only from
		// getView, which never runs while the list is empty.
		fillTrees();
		gridView.setAdapter(treeAdapter);
		
		arrowView = findViewById(R.id.arrow_img);
		arrowView.setVisibility(View.GONE); // 默認消失
	}

	/**
	 * 更新树木显示
	 */
	private void updateTreeImage(ImageView view, int pos) {
		int index = treeStates.get(pos);	// 获取树木状态
		// 不是被人物砍过的状态，更改树木图片
		if(index >= 0 && pos != selectedPosition) {
			view.setImageResource(treeDrawables[index]);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
		treeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 填充树木
	 */
	private void fillTrees() {
		treeStates.add(0);
		treeStates.add(1);
		treeStates.add(2); // 其余为0~2的随机值
		Random r = new Random();
		// Each batch starts with types 0, 1 and 2. The other 96 entries draw k from 0 to 6: 6
		// gives type 2, 4 or 5 give type 1, and 0 to 3 give type 0, so about 1, 2 and 4 in 7.
		for(int i = 3; i < 99; i++) {
			int k = r.nextInt(7);
			if(k == 6) {
				treeStates.add(2);
			} else if(k == 5 || k == 4) {
				treeStates.add(1);
			} else {
				treeStates.add(0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout:
			playPersonAnimation();
			break;
		default:break;
		}
	}

	private AnimationDrawable personAnim = null;
	private int clickCount = 0;
			
	//点击人物动画
	private void playPersonAnimation() {
		//播放人物帧动画
		if(personAnim == null) {
			personAnim = (AnimationDrawable) personView.getDrawable();
		}
		// start does nothing while the animation is running, so stopping first lets every tap
		// start it again.
		personAnim.stop();
		personAnim.start();
		//播放声音
		SoundManager.getInstance().playCutSound();
		personView.postDelayed(new Runnable() {
			@Override
			public void run() {
				personView.clearAnimation();
				if(selectedPosition >= 0) {
					int index = treeStates.get(selectedPosition);	// 获取树木状态
					if(index >= 0) {
						clickCount++;
						showTreeImage(index, clickCount);				//显示每次树木被砍之后的图片
						
						// A tree of type t falls on chop t + 2; for example, type 0 falls on the
						// second chop and type 2 on the fourth.
						if(clickCount > index + 1) {					//若砍完，则清除树木
							reportTreeSelection(true, selectedPosition, (index + 1));	//上报
							// Adds clickCount - 1, which equals type + 1, so types 0 to 2 add 1 to
							// 3 to the saved total. The argument is never 0 here, which
							// refreshAccount would treat as display-only.
							refreshAccount(clickCount - 1);				// 奖励账号
							
							clickCount = 0;
							treeStates.set(selectedPosition, -1);		// 树木状态为-1
							selectedPosition = -1;						//恢复选中位置默认值
							treeAdapter.notifyDataSetChanged();
							
							cutCount++;
							// Requests an interstitial on the 5th cut and on every 25th cut after
							// that (25, 50, 75 and so on). cutCount starts from zero in each new
							// activity instance.
							if(cutCount == 5 || (cutCount % 25 == 0)) {
								showInterstitialAd();
							}
							//箭头尚未隐藏时，检查可见范围内的树是否都已砍完
							if(!arrowDismissed) {
								boolean cutAll = true;
								// Only positions up to maxVisiblePosition are checked, so the hint
								// appears once every tree drawn during the first 3 seconds is cut.
								for(int i = 0; i <= maxVisiblePosition; i++) {
									if(treeStates.get(i) != -1) {
										cutAll = false;
										break;
									}
								}
								if(cutAll) {
									//已砍完可见范围内的全部树木，提示滑动
									showArrowAnimation();
								}
							}
						}
					}
				}
			}
		}, 320);
	}
	
	//显示每次树木被砍之后的图片
	private void showTreeImage(int index, int type) {
		// The type and chop count are joined as text; for example, index 2 with type 3 gives
		// tree_33.
		int imageResId = resources.getIdentifier("tree_" + (index + 1) + type, "drawable", packageName);
		topTreeView.setVisibility(View.VISIBLE);
		topTreeView.setImageResource(imageResId);
	}

	/**
	 * 增加砍伐完树木个数
	 */
	private int addAccount(int num) {  
		// Reads, adds and writes back synchronously with commit, returning the new total.
		int originNum = getAccount() ;
		originNum += num ;	

		SharedPreferences sp = getSharedPreferences("account_file", Context.MODE_PRIVATE);
		sp.edit().putInt("account_number", originNum).commit();
		
		return  originNum ;  
	}
	
	/**
	 * 获取砍伐完树木个数
	 * @return account number
	 */
	private int getAccount() {  
		SharedPreferences acsp = getSharedPreferences("account_file", Context.MODE_PRIVATE);
		return acsp.getInt("account_number", 0);
	}
	
	/**
	 * 刷新砍伐完 树木个数显示，增加砍掉树木后，调用该函数
	 */
	private void refreshAccount(int addNum) {
		int account = 0;	//待显示的砍树个数
		if(addNum == 0) {	//初始化显示
			 account = getAccount();	//获取树木个数
		} else {	//增加计算后的显示
			 account = addAccount(addNum);
		}
		// A total of 0 shows an empty label rather than 0.
		if(account == 0) {
			countText.setText("");
		} else {
			countText.setText(account + "");
		}
	}


	/**
	 * 显示引导动画
	 */
	private void showArrowAnimation() {
		// Slides the arrow from treeSize pixels to the right back to its place once a second,
		// restarting 700 times.
		TranslateAnimation mAnim = new TranslateAnimation(treeSize, 0, 0.0f, 0);
		mAnim.setRepeatMode(Animation.RESTART);
		mAnim.setRepeatCount(700);
		mAnim.setDuration(1000);
		arrowView.clearAnimation();
		arrowView.setVisibility(View.VISIBLE);
		arrowView.startAnimation(mAnim);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only touch-down events change the ad state, and every event still goes on to super.
		// After showInterstitialAd sets adPending, a touch-down inside the visible
		// adview_container2 sets adShown, and the next touch-down anywhere hides the container.
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			if(adShown) {
				ViewGroup container = findViewById(R.id.adview_container2);
				container.setVisibility(View.GONE);
				adShown = false;
			} else if(adPending) {
				ViewGroup container = findViewById(R.id.adview_container2);
				if(container.getVisibility() == View.VISIBLE) {
					int pos[] = new int[2];
					container.getLocationOnScreen(pos);
					Rect r = new Rect(pos[0], pos[1], pos[0] + container.getWidth(), pos[1] + container.getHeight());
					if(r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
						adShown = true;
						adPending = false;
					}
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean adShown = false;

	/**
	 * 显示插屏广告，之后点击广告区域再点击任意处隐藏adview_container2
	 */
	private void showInterstitialAd() {
		// adPending is set before showAd so the touch handling above can track the taps that
		// follow.
		adPending = true;
		showAd();
	}
}
