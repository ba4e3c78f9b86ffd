/*
 * Lets the user choose a city and edit its taximeter fare settings through wheel pickers. One
 * UserSettingData object is the shared state between the on-screen rows, the wheels and the
 * network requests. Tapping a row rebuilds the wheels from that object and shows only that row's
 * wheel group; each wheel change then rewrites both the row text and the matching map entry.
 * Scrolling the city wheels downloads that city's settings, and the restore button fetches
 * defaults, or rebuilds them locally when offline; both report through Handlers made on the UI
 * thread, which refresh the rows. The finish button copies the row texts into the data, saves it,
 * uploads it, and closes the screen with RESULT_OK once the upload callback fires.
 */
package com.rallevik.taximeter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.taximeter.data.Preferences;
import com.rallevik.taximeter.data.UserSettingData;
import com.rallevik.taximeter.mode.CityList;
import com.rallevik.taximeter.net.GetCitySettingRequest;
import com.rallevik.taximeter.net.GetCitySettingRequestInterface;
import com.rallevik.taximeter.net.GetUserSettingRequest;
import com.rallevik.taximeter.net.GetUserSettingRequestInterface;
import com.rallevik.taximeter.net.HttpRequest;
import com.rallevik.taximeter.net.SetUserSettingRequest;
import com.rallevik.taximeter.net.SetUserSettingRequestInterface;
import com.rallevik.wheel.widget.ArrayWheelAdapter;
import com.rallevik.wheel.widget.OnWheelChangedListener;
import com.rallevik.wheel.widget.OnWheelScrollListener;
import com.rallevik.wheel.widget.WheelView;

import java.util.ArrayList;

/**
 * The five fare rows (start, night, waiting, overdistance, meterunit) each pair with a wheel
 * layout of the same suffix, and the title bar pairs with the city list. After each selection only
 * one of these six groups is visible, chosen either by disableAllWheel followed by enableWheelView
 * or by setCityNameSelect.
 */
public class SettingActivity extends Activity 
{
	// 设置用户属性
	Preferences m_prefs;
	
	// 城市列表
	CityList m_cityList;
	
	// 城市设置数据
	UserSettingData m_userSettingData;

	// 是否为第一次执行
	boolean m_bIsFirst;
	
	// 获取用户城市设置
	GetCitySettingRequest m_getCitySettingReq;
	
	// 获取用户设置。
	GetUserSettingRequest m_getUserSettingReq;
	
	// 设置用户设置
	SetUserSettingRequest m_setUserSettingReq;
	
	/**
	 * Builds the screen in a fixed order: data first, then the city wheels and button handlers,
	 * then row text, row click handlers, wheel contents and finally wheel listeners. The listeners
	 * are attached only after wheelViewInit has positioned every wheel. The last call,
	 * setCityNameSelect, clears the start-row highlight that userSettingListRegisterClickEvent has
	 * just applied, so the screen opens with the city picker shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		m_bIsFirst = true;
		m_cityList = new CityList();				// 城市列表
		m_prefs = new Preferences(this);			// 首选项
		m_userSettingData = new UserSettingData();
		// The data must be loaded before the city wheels below, which read its city_name to
		// position themselves.
		m_userSettingData.load(this);
		
		// 无可用网络连接
		HttpRequest.m_context = this;
		// HttpRequest keeps its context and no-network handler in static fields, so these
		// assignments replace whatever was set there before. The Toast is shown from
		// handleMessage, which runs on the thread that created this Handler, here the UI thread.
		HttpRequest.m_noNetworkHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				Toast.makeText(SettingActivity.this, "无可用的网络连接，请在设置中打开网络连接！", Toast.LENGTH_SHORT).show();
			}
		};
		
		// 完成按钮
		Button btn = (Button) findViewById(R.id.btn_finish);
		// Saving comes first because uploadUserSetting calls load on the data before sending, so
		// the edits from the rows must already be stored by then.
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// 完成设置
				saveUserSettingData();
				
				// 上传设置数据
				uploadUserSetting();
			}
		});
		
		// 城市名及城市选择轮询框
		final TextView tvCity = (TextView) findViewById(R.id.tv_city_name);
		// The title is filled from the stored city name and then read back to find the wheel
		// positions, so both wheels start at the saved city.
		tvCity.setText(m_userSettingData.m_Center.get("city_name"));
		// The raw list is used with element 0 as the group index into m_sotrList and element 1 as
		// the index within that group's city array, which is why both elements are cast to Integer
		// below.
		ArrayList cityIndex = m_cityList.getItemIndex(tvCity.getText().toString());
		WheelView sort = (WheelView) findViewById(R.id.wheel_city_sort);
		sort.setVisibleItems(7);
		sort.setAdapter(new ArrayWheelAdapter<String>(m_cityList.m_sotrList));
		sort.setCurrentItem((Integer) cityIndex.get(0));
		WheelView city = (WheelView) findViewById(R.id.wheel_city);
		city.setVisibleItems(7);
		// The city wheel holds only the cities of the chosen group, looked up in m_mapCityList by
		// the group's name taken from m_sotrList.
		String[] cities = m_cityList.m_mapCityList.get(m_cityList.m_sotrList[(Integer) cityIndex.get(0)]);
		city.setAdapter(new ArrayWheelAdapter<String>(cities));
		city.setCurrentItem((Integer) cityIndex.get(1));
		
		// 顶部城市名点击事件
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout_top);
		// Tapping the title bar switches the panel back to the city picker and re-syncs both city
		// wheels with the current title text.
		rl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				setCityNameSelect();
			}
		});
		
		// 获取城市设置进度条
		final ProgressBar prg = (ProgressBar) findViewById(R.id.progressBarGetCitySetting);

		// 获取城市设置完成事件
		final Handler hdlGetCitySetting = new Handler()
		{
			// Serves both the offline and the online restore paths. Besides refreshing the row
			// texts it rebuilds every wheel, so the wheel positions match the restored values at
			// once.
			@Override
			public void handleMessage(Message msg) 
			{
				// 隐藏进度条
				prg.setVisibility(View.INVISIBLE);
				
				// 设置列表数据
				userSettingListLoadData();
				
				// 设置轮询框
				wheelViewInit();
			}
		};
		
		// 恢复默认设置事件
		Button btnResume = (Button) findViewById(R.id.btn_resume);
		// Restores the current city's default settings, either fetched over the network or rebuilt
		// locally when there is no connection.
		btnResume.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// 显示进度条
				prg.setVisibility(View.VISIBLE);
				
				// 获取一次城市默认设置
				final Context ctx = SettingActivity.this;
				// Offline, the defaults are rebuilt locally: the stored data is deleted,
				// initialised and loaded again, and the title's city is then written back so the
				// city name survives the reset before saving.
				if (HttpRequest.isConnect(ctx) == false)
				{
					m_userSettingData.delete(ctx);
					m_userSettingData.init(ctx);
					m_userSettingData.load(ctx);
					m_userSettingData.m_Center.put("city_name", tvCity.getText().toString());
					m_userSettingData.save(ctx);

					// A Message is sent even on the offline path, so the same handler hides the
					// progress bar and refreshes the screen in both cases.
					Message msg = new Message();
					msg.obj = true;
					hdlGetCitySetting.sendMessage(msg);
				}
				else
				{
					// Any earlier default-settings request is stopped first, so the field only
					// ever holds the newest one, which onDestroy can then stop.
					if (m_getCitySettingReq != null) m_getCitySettingReq.stop();
					m_getCitySettingReq = new GetCitySettingRequest(new GetCitySettingRequestInterface()
					{
						@Override
						public void onGetCityDefaultSettingRequestResult(
								boolean bIsSuccess, String setting) 
						{
							// Only a successful reply replaces the data and is saved; on failure
							// the current data stays as it was, and the handler still runs so the
							// progress bar is hidden.
							if (bIsSuccess)
							{
								m_userSettingData.fromRequestString(setting);
								m_userSettingData.save(getApplicationContext());
							}
							
							// 报告成功或失败
							Message msg = new Message();
							msg.obj = bIsSuccess;
							hdlGetCitySetting.sendMessage(msg);
						}
					}, tvCity.getText().toString());
					m_getCitySettingReq.start();
				}
			}
		});
		
		// 数据部分
		userSettingListLoadData();
			
		// 注册列表点击事件
		userSettingListRegisterClickEvent();
		
		// 数据部分
		wheelViewInit();
		
		// 注册轮询框事件
		wheelViewRegisterCallback(this);
		
		// 初始化选择城市名控件
		setCityNameSelect();
	}
	
	/**
	 * Highlights the title bar and shows the city list in place of any fare wheel. Both city
	 * wheels are re-positioned from the title text on each call, so they follow a name set by a
	 * download or a restore. The city wheel's adapter is not replaced here, so the index from
	 * getItemIndex is applied to whichever group that wheel currently shows.
	 */
	private void setCityNameSelect()
	{
		clearItemSelected();
		disableAllWheel();
		TextView tvCity = (TextView) findViewById(R.id.tv_city_name);
		ArrayList cityIndex = m_cityList.getItemIndex(tvCity.getText().toString());
		WheelView sort = (WheelView) findViewById(R.id.wheel_city_sort);
		sort.setCurrentItem((Integer) cityIndex.get(0));
		WheelView city = (WheelView) findViewById(R.id.wheel_city);
		city.setCurrentItem((Integer) cityIndex.get(1));
		LinearLayout ly = (LinearLayout) findViewById(R.id.layout_city_list);
		ly.setVisibility(View.VISIBLE);
		TextView tv = (TextView) findViewById(R.id.tv_city_name);
		tv.setTextColor(Color.WHITE);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout_top);
		// The title bar gets the dka drawable and white text, the same look a selected fare row
		// gets.
		rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.dka));
	}
	
	/**
	 * Copies the text of every row into the five maps under the same keys userSettingListLoadData
	 * reads, then saves the data. The row text, not the wheel position, is the source: the wheel
	 * listeners keep the two in step, and a value such as "10.50" is stored exactly as it is
	 * shown.
	 */
	private void saveUserSettingData()
	{
		// 起步价
		TextView tvMinimumPrice = (TextView) findViewById(R.id.tv_minimum_price);
		m_userSettingData.m_Start.put("minimum_price", tvMinimumPrice.getText().toString());
		TextView tvMinimumKilometer = (TextView) findViewById(R.id.tv_minimum_kilometer);
		m_userSettingData.m_Start.put("minimum_kilometer", tvMinimumKilometer.getText().toString());
		TextView tvUnitPrice = (TextView) findViewById(R.id.tv_unit_price);
		m_userSettingData.m_Start.put("unit_price", tvUnitPrice.getText().toString());
		
		// 夜间
		TextView tvBeginTime = (TextView) findViewById(R.id.tv_begin_time);
		m_userSettingData.m_Night.put("begin_time", tvBeginTime.getText().toString());
		TextView tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		m_userSettingData.m_Night.put("end_time", tvEndTime.getText().toString());
		TextView tvAddPercent = (TextView) findViewById(R.id.tv_add_percent);
		m_userSettingData.m_Night.put("add_percent", tvAddPercent.getText().toString());
		
		// 超公里
		TextView tvKilometer = (TextView) findViewById(R.id.tv_kilometer);
		m_userSettingData.m_Overdistance.put("kilometer", tvKilometer.getText().toString());
		TextView tvAddPercentOver = (TextView) findViewById(R.id.tv_add_percent_over);
		m_userSettingData.m_Overdistance.put("add_percent", tvAddPercentOver.getText().toString());
		
		// 等候
		TextView tvMinuteUnit = (TextView) findViewById(R.id.tv_minute_unit);
		m_userSettingData.m_Waiting.put("minute_unit", tvMinuteUnit.getText().toString());
		TextView tvEqualKilometer = (TextView) findViewById(R.id.tv_equal_kilometer);
		m_userSettingData.m_Waiting.put("equal_kilometer", tvEqualKilometer.getText().toString());
		
		// 计价器单价
		TextView tvPrice = (TextView) findViewById(R.id.tv_price);
		m_userSettingData.m_Meterunit.put("price", tvPrice.getText().toString());
		
		// 保存设置
		m_userSettingData.save(this);
	}

	// 清除列表的选中项
	private void clearItemSelected()
	{
		// 起步价
		LinearLayout layoutStart = (LinearLayout) findViewById(R.id.layout_start);
		// Resets each of the five rows and the title bar to the unselected look, with the dkc
		// drawable and black text.
		layoutStart.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.dkc));
		LinearLayout layout = layoutStart;
		// Every child of a row is cast to TextView, so a row layout may hold only TextViews; any
		// other child throws ClassCastException here.
		for (int i = 0; i < layout.getChildCount(); i++) {
			TextView tv = (TextView) layout.getChildAt(i);
			tv.setTextColor(Color.BLACK);
		}

		// 夜间
		LinearLayout layoutNight = (LinearLayout) findViewById(R.id.layout_night);
		layoutNight.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.dkc));
		layout = layoutNight;
		for (int i = 0; i < layout.getChildCount(); i++) {
			TextView tv = (TextView) layout.getChildAt(i);
			tv.setTextColor(Color.BLACK);
		}

		// 等候
		LinearLayout layoutWaiting = (LinearLayout) findViewById(R.id.layout_waiting);
		layoutWaiting.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.dkc));
		layout = layoutWaiting;
		for (int i = 0; i < layout.getChildCount(); i++) {
			TextView tv = (TextView) layout.getChildAt(i);
			tv.setTextColor(Color.BLACK);
		}

		// 超公里
		LinearLayout layoutOverdistance = (LinearLayout) findViewById(R.id.layout_overdistance);
		layoutOverdistance.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.dkc));
		layout = layoutOverdistance;
		for (int i = 0; i < layout.getChildCount(); i++) {
			TextView tv = (TextView) layout.getChildAt(i);
			tv.setTextColor(Color.BLACK);
		}

		// 计价器单价
		LinearLayout layoutMeterunit = (LinearLayout) findViewById(R.id.layout_meterunit);
		layoutMeterunit.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.dkc));
		layout = layoutMeterunit;
		for (int i = 0; i < layout.getChildCount(); i++) {
			TextView tv = (TextView) layout.getChildAt(i);
			tv.setTextColor(Color.BLACK);
		}

		// 选城
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout_top);
		rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.dkc));
		TextView tv = (TextView) findViewById(R.id.tv_city_name);
		tv.setTextColor(Color.BLACK);
	}
	
	// 隐藏所有轮询框
	private void disableAllWheel()
	{
		// Hides with INVISIBLE rather than GONE, so the hidden groups keep their layout space. The
		// city list is hidden as well, which is why setCityNameSelect shows it again afterwards.
		LinearLayout layoutWheelStart = (LinearLayout) findViewById(R.id.layout_wheel_start);
		layoutWheelStart.setVisibility(View.INVISIBLE);
		LinearLayout layoutWheelNight = (LinearLayout) findViewById(R.id.layout_wheel_night);
		layoutWheelNight.setVisibility(View.INVISIBLE);
		LinearLayout layoutWheelWaiting = (LinearLayout) findViewById(R.id.layout_wheel_waiting);
		layoutWheelWaiting.setVisibility(View.INVISIBLE);
		LinearLayout layoutWheelOverdistance = (LinearLayout) findViewById(R.id.layout_wheel_overdistance);
		layoutWheelOverdistance.setVisibility(View.INVISIBLE);
		LinearLayout layoutWheelMeterunit = (LinearLayout) findViewById(R.id.layout_wheel_meterunit);
		layoutWheelMeterunit.setVisibility(View.INVISIBLE);
		LinearLayout layoutCityList = (LinearLayout) findViewById(R.id.layout_city_list);
		layoutCityList.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Callers hide every group with disableAllWheel first, so after this call only the group with
	 * resid is visible.
	 */
	private void enableWheelView(int resid) {
		LinearLayout ly = (LinearLayout) findViewById(resid);
		ly.setVisibility(View.VISIBLE);
	}

	// 设置列表
	private void userSettingListLoadData() {
		// 选城
		TextView tvCity = (TextView) findViewById(R.id.tv_city_name);
		// Writes each map value into its row. The keys match the ones saveUserSettingData writes,
		// so loading and saving round-trip the same eleven fare fields plus the city name.
		tvCity.setText(m_userSettingData.m_Center.get("city_name"));
		// 起步价
		TextView tvMinimumPrice = (TextView) findViewById(R.id.tv_minimum_price);
		tvMinimumPrice.setText(m_userSettingData.m_Start.get("minimum_price"));
		TextView tvMinimumKilometer = (TextView) findViewById(R.id.tv_minimum_kilometer);
		tvMinimumKilometer.setText(m_userSettingData.m_Start
				.get("minimum_kilometer"));
		TextView tvUnitPrice = (TextView) findViewById(R.id.tv_unit_price);
		tvUnitPrice.setText(m_userSettingData.m_Start.get("unit_price"));

		// 夜间
		TextView tvBeginTime = (TextView) findViewById(R.id.tv_begin_time);
		tvBeginTime.setText(m_userSettingData.m_Night.get("begin_time"));
		TextView tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		tvEndTime.setText(m_userSettingData.m_Night.get("end_time"));
		TextView tvAddPercent = (TextView) findViewById(R.id.tv_add_percent);
		tvAddPercent.setText(m_userSettingData.m_Night.get("add_percent"));

		// 等候
		TextView tvMinuteUnit = (TextView) findViewById(R.id.tv_minute_unit);
		tvMinuteUnit.setText(m_userSettingData.m_Waiting.get("minute_unit"));
		TextView tvEqualKilometer = (TextView) findViewById(R.id.tv_equal_kilometer);
		tvEqualKilometer.setText(m_userSettingData.m_Waiting
				.get("equal_kilometer"));

		// 超公里
		TextView tvKilometer = (TextView) findViewById(R.id.tv_kilometer);
		tvKilometer.setText(m_userSettingData.m_Overdistance.get("kilometer"));
		TextView tvAddPercentOver = (TextView) findViewById(R.id.tv_add_percent_over);
		tvAddPercentOver.setText(m_userSettingData.m_Overdistance
				.get("add_percent"));

		// 计价器单价
		TextView tvPrice = (TextView) findViewById(R.id.tv_price);
		tvPrice.setText(m_userSettingData.m_Meterunit.get("price"));
	}
	
	// 注册列表点击事件
	private void userSettingListRegisterClickEvent()
	{
		// 起步价
		LinearLayout layoutStart = (LinearLayout) findViewById(R.id.layout_start);
		// The start row gets the dka background before its click listener is attached; the steps
		// after the listener then make it the first selection.
		layoutStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.dka));
		layoutStart.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Each row click first rebuilds all wheels from m_userSettingData, so the wheel
				// positions match values a download or restore may have changed since. It then
				// clears the other highlights, marks this row and shows only its wheel group.
				wheelViewInit();
				clearItemSelected();
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.dka));
				LinearLayout ly2 = (LinearLayout) v;
				// v is the clicked row itself, so its children are recoloured white; the same
				// TextView-only rule as in clearItemSelected holds here.
				for (int i = 0; i < ly2.getChildCount(); i++) 
				{
					TextView tv2 = (TextView) ly2.getChildAt(i);
					tv2.setTextColor(Color.WHITE);
				}
				disableAllWheel();
				enableWheelView(R.id.layout_wheel_start);
			}
		});
		// Applies the same selection a start-row click makes, but without calling wheelViewInit,
		// which onCreate runs afterwards anyway. onCreate later replaces this selection with the
		// city picker.
		clearItemSelected();
		layoutStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.dka));
		LinearLayout layout = layoutStart;
		for (int i=0; i<layout.getChildCount(); i++)
		{
			TextView tv2 = (TextView) layout.getChildAt(i);
			tv2.setTextColor(Color.WHITE);
		}
		disableAllWheel();
		enableWheelView(R.id.layout_wheel_start);
		
		// 夜间
		LinearLayout layoutNight = (LinearLayout) findViewById(R.id.layout_night);
		// Same steps as the start row, but it shows the night wheels for begin time, end time and
		// the night percent.
		layoutNight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				wheelViewInit();
				clearItemSelected();
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.dka));
				LinearLayout ly2 = (LinearLayout) v;
				for (int i = 0; i < ly2.getChildCount(); i++) 
				{
					TextView tv2 = (TextView) ly2.getChildAt(i);
					tv2.setTextColor(Color.WHITE);
				}
				disableAllWheel();
				enableWheelView(R.id.layout_wheel_night);
			} 
		});
		
		// 超公里
		LinearLayout layoutOverdistance = (LinearLayout) findViewById(R.id.layout_overdistance);
		// Same steps, showing the over-distance kilometer and percent wheels.
		layoutOverdistance.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				wheelViewInit();
				clearItemSelected();
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.dka));
				LinearLayout ly2 = (LinearLayout) v;
				for (int i = 0; i < ly2.getChildCount(); i++) 
				{
					TextView tv2 = (TextView) ly2.getChildAt(i);
					tv2.setTextColor(Color.WHITE);
				}
				disableAllWheel();
				enableWheelView(R.id.layout_wheel_overdistance);
			} 
		});
		
		// 等候
		LinearLayout layoutWaiting = (LinearLayout) findViewById(R.id.layout_waiting);
		// Same steps, showing the waiting minute and equal-kilometer wheels.
		layoutWaiting.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				wheelViewInit();
				clearItemSelected();
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.dka));
				LinearLayout ly2 = (LinearLayout) v;
				for (int i = 0; i < ly2.getChildCount(); i++)
				{
					TextView tv2 = (TextView) ly2.getChildAt(i);
					tv2.setTextColor(Color.WHITE);
				}
				disableAllWheel();
				enableWheelView(R.id.layout_wheel_waiting);
			} 
		});
		
		// 计价器单价
		LinearLayout layoutMeterunit = (LinearLayout) findViewById(R.id.layout_meterunit);
		// Same steps, showing the meter unit price wheels.
		layoutMeterunit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				wheelViewInit();
				clearItemSelected();
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.dka));
				LinearLayout ly2 = (LinearLayout) v;
				for (int i = 0; i < ly2.getChildCount(); i++)
				{
					TextView tv2 = (TextView) ly2.getChildAt(i);
					tv2.setTextColor(Color.WHITE);
				}
				disableAllWheel();
				enableWheelView(R.id.layout_wheel_meterunit);
			} 
		});
	}
	
	/**
	 * Scans the adapter in order for the first item equal to val, with both trimmed and case
	 * ignored, so a padded item like " 5" matches "5". It returns 0 when nothing matches, which
	 * selects the first item. val must be non-null because trim is called on it.
	 */
	private int getWheelViewItem(WheelView wv, String val)
	{
		// 匹配值
		for (int i=0; i<wv.getAdapter().getItemsCount(); i++)
		{
			if (val.trim().equalsIgnoreCase(wv.getAdapter().getItem(i).trim()))
				return i;
		}
		return 0;
	}
	
	// 设置轮询框
	private void wheelViewInit() 
	{
		// Holds the settings object's monitor while all wheels are rebuilt from its maps.
		synchronized(m_userSettingData)
		{
			// 起步价
			WheelView wheelMinimumPriceYuan = (WheelView) findViewById(R.id.wheel_minimum_price_yuan);
			// Items 3 to 19, seventeen in all, each left-padded to two characters: "
			// ".substring(0, 2 - len) adds one space to "5", giving " 5", and none to "12". A
			// three-digit value would make the end index negative and throw, so every padded range
			// here stays below 100.
			String[] list = new String[20 - 3];
			for (int i = 3; i < 20; i++) {
				list[i - 3] = "" + i;
				list[i - 3] = "  ".substring(0, 2 - list[i - 3].length())
						+ list[i - 3];
			}
			wheelMinimumPriceYuan.setAdapter(new ArrayWheelAdapter<String>(list));
			// minimum_price is read as yuan.fen, e.g. "10.50", whose part "10" picks the yuan
			// wheel; a stored value without a dot makes index 1 out of range for the fen wheel.
			wheelMinimumPriceYuan.setCurrentItem(getWheelViewItem(wheelMinimumPriceYuan, m_userSettingData.m_Start.get("minimum_price").split("\\.")[0]));
			WheelView wheelMinimumPriceFen = (WheelView) findViewById(R.id.wheel_minimum_price_fen);
			// Fen items are 0, 10, ..., 90, padded so "0" becomes " 0".
			list = new String[10];
			for (int i = 0; i < 10; i++) {
				list[i] = "" + i * 10;
				list[i] = "  ".substring(0, 2 - list[i].length()) + list[i];
			}
			wheelMinimumPriceFen.setAdapter(new ArrayWheelAdapter<String>(list));
			// For "10.50" the part "50" matches item 5. A fen such as "05" matches no item and
			// falls back to index 0.
			wheelMinimumPriceFen.setCurrentItem(getWheelViewItem(wheelMinimumPriceFen, m_userSettingData.m_Start.get("minimum_price").split("\\.")[1]));
			WheelView wheelMinimumKilometer = (WheelView) findViewById(R.id.wheel_minimum_kilometer);
			list = new String[6 - 2];
			for (int i = 2; i < 6; i++) {
				list[i - 2] = "" + i;
				list[i - 2] = "  ".substring(0, 2 - list[i - 2].length())
						+ list[i - 2];
			}
			wheelMinimumKilometer.setAdapter(new ArrayWheelAdapter<String>(list));
			// The minimum distance is a whole number from 2 to 5, matched against the stored text
			// as a whole.
			wheelMinimumKilometer.setCurrentItem(getWheelViewItem(wheelMinimumKilometer, m_userSettingData.m_Start.get("minimum_kilometer")));
			WheelView wheelUnitPriceYuan = (WheelView) findViewById(R.id.wheel_unit_price_yuan);
			list = new String[6 - 1];
			for (int i = 1; i < 6; i++) {
				list[i - 1] = "" + i;
				list[i - 1] = "  ".substring(0, 2 - list[i - 1].length())
						+ list[i - 1];
			}
			wheelUnitPriceYuan.setAdapter(new ArrayWheelAdapter<String>(list));
			wheelUnitPriceYuan.setCurrentItem(getWheelViewItem(wheelUnitPriceYuan, m_userSettingData.m_Start.get("unit_price").split("\\.")[0]));
			WheelView wheelUnitPriceFen = (WheelView) findViewById(R.id.wheel_unit_price_fen);
			// One hundred items, 0 to 99, for the fen of the unit price.
			list = new String[100];
			for (int i = 0; i < 100; i++) {
				list[i] = "" + i;
				list[i] = "  ".substring(0, 2 - list[i].length()) + list[i];
			}
			wheelUnitPriceFen.setAdapter(new ArrayWheelAdapter<String>(list));
			// The stored fen has two digits, e.g. "05"; as a number it matches the item " 5".
			wheelUnitPriceFen.setCurrentItem(getWheelViewItem(wheelUnitPriceFen, m_userSettingData.getIntString(m_userSettingData.m_Start.get("unit_price").split("\\.")[1])));
			
			// 夜间
			WheelView wheelBeginTimeHour = (WheelView) findViewById(R.id.wheel_begin_time_hour);
			// Fixed begin hours; no padding is needed since each is two digits.
			String[] BeginTimeHour = { "21", "22", "23", "24" };
			wheelBeginTimeHour.setAdapter(new ArrayWheelAdapter<String>(BeginTimeHour));
			// begin_time is split at ':' into hour and minute, e.g. "23:30" selects "23" here and
			// "30" on the minute wheel.
			wheelBeginTimeHour.setCurrentItem(getWheelViewItem(wheelBeginTimeHour, m_userSettingData.m_Night.get("begin_time").split(":")[0]));
			WheelView wheelBeginTimeMinute = (WheelView) findViewById(R.id.wheel_begin_time_minute);
			String[] BeginTimeMinute = { "00", "15", "30", "45" };
			wheelBeginTimeMinute.setAdapter(new ArrayWheelAdapter<String>(BeginTimeMinute));
			wheelBeginTimeMinute.setCurrentItem(getWheelViewItem(wheelBeginTimeMinute, m_userSettingData.m_Night.get("begin_time").split(":")[1]));
			WheelView wheelEndTimeHour = (WheelView) findViewById(R.id.wheel_end_time_hour);
			// End hours are single unpadded digits, 5 to 7.
			String[] EndTimeHour = { "5", "6", "7" };
			wheelEndTimeHour.setAdapter(new ArrayWheelAdapter<String>(EndTimeHour));
			wheelEndTimeHour.setCurrentItem(getWheelViewItem(wheelEndTimeHour, m_userSettingData.m_Night.get("end_time").split(":")[0]));
			WheelView wheelEndTimeMinute = (WheelView) findViewById(R.id.wheel_end_time_minute);
			list = new String[] { "00", "15", "30", "45" };
			wheelEndTimeMinute.setAdapter(new ArrayWheelAdapter<String>(list));
			wheelEndTimeMinute.setCurrentItem(getWheelViewItem(wheelEndTimeMinute, m_userSettingData.m_Night.get("end_time").split(":")[1]));
			WheelView wheelAddPercent = (WheelView) findViewById(R.id.wheel_add_percent);
			// Sixty-one items, 0 to 60 inclusive, unpadded.
			list = new String[61];
			for (int i = 0; i < 61; i++) {
				list[i] = "" + i;
			}
			wheelAddPercent.setAdapter(new ArrayWheelAdapter<String>(list));
			wheelAddPercent.setCurrentItem(getWheelViewItem(wheelAddPercent, m_userSettingData.m_Night.get("add_percent")));
			
			// 超公里
			WheelView wheelKilometer = (WheelView) findViewById(R.id.wheel_kilometer);
			// The kilometer list jumps from 0 to 5, so a stored value from 1 to 4 or above 15
			// matches nothing and selects item 0, "0".
			list = new String[] {"0", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };
			wheelKilometer.setAdapter(new ArrayWheelAdapter<String>(list));
			wheelKilometer.setCurrentItem(getWheelViewItem(wheelKilometer, m_userSettingData.m_Overdistance.get("kilometer")));
			WheelView wheelAddPercentOver = (WheelView) findViewById(R.id.wheel_add_percent_over);
			list = new String[61];
			for (int i = 0; i < 61; i++) {
				list[i] = "" + i;
			}
			wheelAddPercentOver.setAdapter(new ArrayWheelAdapter<String>(list));
			wheelAddPercentOver.setCurrentItem(getWheelViewItem(wheelAddPercentOver, m_userSettingData.m_Overdistance.get("add_percent")));
			
			// 等候
			WheelView wheelMinuteUnit = (WheelView) findViewById(R.id.wheel_minute_unit);
			String[] arrayMinuteUnit = { "3", "4", "5", "6" };
			wheelMinuteUnit.setAdapter(new ArrayWheelAdapter<String>(arrayMinuteUnit));
			wheelMinuteUnit.setCurrentItem(getWheelViewItem(wheelMinuteUnit, m_userSettingData.m_Waiting.get("minute_unit")));
			
			WheelView wheelEqualKilometer = (WheelView) findViewById(R.id.wheel_equal_kilometer);
			String[] arrayEqualKilometerNum = { "1", "2", "3" };
			wheelEqualKilometer.setAdapter(new ArrayWheelAdapter<String>(arrayEqualKilometerNum));
			wheelEqualKilometer.setCurrentItem(getWheelViewItem(wheelEqualKilometer, m_userSettingData.m_Waiting.get("equal_kilometer")));
			
			// 计价器单价
			WheelView wheelPriceYuan = (WheelView) findViewById(R.id.wheel_price_yuan);
			// The meter unit's yuan part is only 0 or 1.
			list = new String[] { "0", "1" };
			wheelPriceYuan.setAdapter(new ArrayWheelAdapter<String>(list));
			wheelPriceYuan.setCurrentItem(getWheelViewItem(wheelPriceYuan, m_userSettingData.m_Meterunit.get("price").split("\\.")[0]));
			WheelView wheelPriceFen = (WheelView) findViewById(R.id.wheel_price_fen);
			// Unlike the minimum-price fen wheel these items are not padded; because
			// getWheelViewItem trims, both forms match the same way.
			list = new String[10];
			for (int i = 0; i < 10; i++) {
				list[i] = "" + i * 10;
			}
			wheelPriceFen.setAdapter(new ArrayWheelAdapter<String>(list));
			wheelPriceFen.setCurrentItem(getWheelViewItem(wheelPriceFen, m_userSettingData.m_Meterunit.get("price").split("\\.")[1].trim()));
		}
	}
	
	// 注册轮询框事件
	private void wheelViewRegisterCallback(final Activity act) {
		// 获取用户设置进度条
		final ProgressBar prg = (ProgressBar) findViewById(R.id.progressBarGetUserSetting);

		// 获取用户设置完成事件
		final Handler hdl = new Handler() {
			// Unlike the restore handler, this one refreshes only the row texts. The wheels pick
			// up the downloaded values when a row is next tapped, because each row click calls
			// wheelViewInit.
			@Override
			public void handleMessage(Message msg) {
				// 隐藏进度条
				prg.setVisibility(View.INVISIBLE);

				// 设置列表数据
				userSettingListLoadData();
			}
		};

		// 城市类型
		WheelView sort = (WheelView) findViewById(R.id.wheel_city_sort);
		// Acts when scrolling stops rather than on each change, so one download is started per
		// settled group choice.
		sort.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The wheel's index selects a group name from m_sotrList, which keys
				// m_mapCityList. The city wheel is refilled and reset to the group's first city,
				// which also becomes the title and the download target, so each group must list at
				// least one city.
				int newValue = wheel.getCurrentItem();
				String select = m_cityList.m_sotrList[newValue];
				WheelView city = (WheelView) findViewById(R.id.wheel_city);
				String[] cities = m_cityList.m_mapCityList.get(select);
				city.setAdapter(new ArrayWheelAdapter<String>(cities));
				city.setCurrentItem(0);

				// 显示进度条
				prg.setVisibility(View.VISIBLE);

				// 获取设置
				String cityName = cities[0];
				TextView tvCity = (TextView) findViewById(R.id.tv_city_name);
				tvCity.setText(cityName);
				// hdl hides the progress bar when the download reports back, whether it succeeded
				// or not.
				downloadUserSetting(hdl, cityName);
			}
		});
		sort.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

		// 城市
		WheelView city = (WheelView) findViewById(R.id.wheel_city);
		city.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The picked name comes straight from the city wheel's adapter, so the title and
				// the name sent to downloadUserSetting always agree.
				int newValue = wheel.getCurrentItem();
				String cityName = wheel.getAdapter().getItem(newValue);
				TextView tvCity = (TextView) findViewById(R.id.tv_city_name);
				tvCity.setText(cityName);

				// 显示进度条
				prg.setVisibility(View.VISIBLE);

				// 获取设置
				downloadUserSetting(hdl, cityName);
			}
		});
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
		
		// 起步价 3~19元
		WheelView wheelMinimumPriceYuan = (WheelView) findViewById(R.id.wheel_minimum_price_yuan);
		// Rebuilds "yuan.fen" from the row text: the yuan half is replaced by the wheel item with
		// its padding trimmed, and the fen half is kept. For example "10.50" with item "12"
		// becomes "12.50". The row text must already contain a dot, or split index 1 throws.
		wheelMinimumPriceYuan
				.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						TextView tv = (TextView) act
								.findViewById(R.id.tv_minimum_price);
						String yuan = tv.getText().toString().split("\\.")[0]
								.trim();
						String fen = tv.getText().toString().split("\\.")[1]
								.trim();
						yuan = wheel.getAdapter().getItem(newValue).trim();
						tv.setText(yuan + "." + fen);
						m_userSettingData.m_Start.put("minimum_price", tv.getText().toString());
					}
				});

		// 起步价 0/10/20/30/40/50/60/70/80/90
		WheelView wheelMinimumPriceFen = (WheelView) findViewById(R.id.wheel_minimum_price_fen);
		// The fen half is replaced instead: item " 0" trims to "0", so "12.50" becomes "12.0", and
		// item "30" gives "12.30".
		wheelMinimumPriceFen
				.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						TextView tv = (TextView) act
								.findViewById(R.id.tv_minimum_price);
						String yuan = tv.getText().toString().split("\\.")[0]
								.trim();
						String fen = tv.getText().toString().split("\\.")[1]
								.trim();
						fen = wheel.getAdapter().getItem(newValue).trim();
						tv.setText(yuan + "." + fen);
						m_userSettingData.m_Start.put("minimum_price", tv.getText().toString());
					}

				});

		// 起步价 2/3/4/5公里
		WheelView wheelMinimumKilometer = (WheelView) findViewById(R.id.wheel_minimum_kilometer);
		// Whole kilometers; the row and the map receive the same trimmed item.
		wheelMinimumKilometer
				.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						TextView tv = (TextView) act
								.findViewById(R.id.tv_minimum_kilometer);
						tv.setText("" + wheel.getAdapter().getItem(newValue).trim());
						m_userSettingData.m_Start.put("minimum_kilometer", tv.getText().toString());
					}
				});

		// 单价 1/2/3/4/5元
		WheelView wheelUnitPriceYuan = (WheelView) findViewById(R.id.wheel_unit_price_yuan);
		// Replaces the yuan half and keeps the two-digit fen from the row, e.g. "2.05" with item
		// "3" becomes "3.05".
		wheelUnitPriceYuan.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				TextView tv = (TextView) act.findViewById(R.id.tv_unit_price);
				String yuan = tv.getText().toString().split("\\.")[0].trim();
				String fen = tv.getText().toString().split("\\.")[1].trim();
				yuan = wheel.getAdapter().getItem(newValue).trim();
				tv.setText(yuan + "." + fen);
				m_userSettingData.m_Start.put("unit_price", tv.getText().toString());
			}
		});

		// 单价 0~99分
		WheelView wheelUnitPriceFen = (WheelView) findViewById(R.id.wheel_unit_price_fen);
		wheelUnitPriceFen.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				TextView tv = (TextView) act.findViewById(R.id.tv_unit_price);
				String yuan = tv.getText().toString().split("\\.")[0].trim();
				String fen = tv.getText().toString().split("\\.")[1].trim();
				// Fen is kept in two digits, so item 5 gives "2.05" and not "2.5".
				fen = m_userSettingData.getZeroIntString(wheel.getAdapter().getItem(newValue).trim());
				tv.setText(yuan + "." + fen);
				m_userSettingData.m_Start.put("unit_price", tv.getText().toString().trim());
			}
		});

		// 夜间 21/22/23/24时
		WheelView wheelBeginTimeHour = (WheelView) findViewById(R.id.wheel_begin_time_hour);
		// Time fields are "hour:minute"; only the hour is replaced, so "22:15" with item "23"
		// becomes "23:15". The row text needs a ':' or split index 1 throws.
		wheelBeginTimeHour.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				TextView tv = (TextView) act.findViewById(R.id.tv_begin_time);
				String hour = tv.getText().toString().split(":")[0].trim();
				String minute = tv.getText().toString().split(":")[1].trim();
				hour = wheel.getAdapter().getItem(newValue).trim();
				tv.setText(hour + ":" + minute);
				m_userSettingData.m_Night.put("begin_time", tv.getText().toString());
			}
		});

		// 夜间 0/15/30/45分
		WheelView wheelBeginTimeMinute = (WheelView) findViewById(R.id.wheel_begin_time_minute);
		// Minute items are already two digits, so "23:15" with item "00" becomes "23:00".
		wheelBeginTimeMinute.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				TextView tv = (TextView) act.findViewById(R.id.tv_begin_time);
				String hour = tv.getText().toString().split(":")[0].trim();
				String minute = tv.getText().toString().split(":")[1].trim();
				minute = wheel.getAdapter().getItem(newValue).trim();
				tv.setText(hour + ":" + minute);
				m_userSettingData.m_Night.put("begin_time", tv.getText().toString());
			}
		});
		
		// 夜间 5/6/7时
		WheelView wheelEndTimeHour = (WheelView) findViewById(R.id.wheel_end_time_hour);
		// Same hour replacement for the end time, e.g. "6:30" with item "7" becomes "7:30".
		wheelEndTimeHour.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				TextView tv = (TextView) act.findViewById(R.id.tv_end_time);
				String hour = tv.getText().toString().split(":")[0].trim();
				String minute = tv.getText().toString().split(":")[1].trim();
				hour = wheel.getAdapter().getItem(newValue).trim();
				tv.setText(hour + ":" + minute);
				m_userSettingData.m_Night.put("end_time", tv.getText().toString());
			}
		});

		// 夜间 0/15/30/45分
		WheelView wheelEndTimeMinute = (WheelView) findViewById(R.id.wheel_end_time_minute);
		// Same minute replacement for the end time.
		wheelEndTimeMinute.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				TextView tv = (TextView) act.findViewById(R.id.tv_end_time);
				String hour = tv.getText().toString().split(":")[0].trim();
				String minute = tv.getText().toString().split(":")[1].trim();
				minute = wheel.getAdapter().getItem(newValue).trim();
				tv.setText(hour + ":" + minute);
				m_userSettingData.m_Night.put("end_time", tv.getText().toString());
			}
		});
		
		// 夜间 0/1/2...60
		WheelView wheelAddPercent = (WheelView) findViewById(R.id.wheel_add_percent);
		// Percent wheels write the bare number, from 0 to 60, to both the row and the map.
		wheelAddPercent.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				TextView tv = (TextView) act.findViewById(R.id.tv_add_percent);
				tv.setText(wheel.getAdapter().getItem(newValue).trim());
				m_userSettingData.m_Night.put("add_percent", tv.getText().toString());
			}
		});
		
		// 超公里 0/5/6/7/8/9/10/11/12/13/14/15
		WheelView wheelKilometer = (WheelView) findViewById(R.id.wheel_kilometer);
		// The chosen item, "0" included, goes into m_Overdistance under kilometer.
		wheelKilometer.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				TextView tv = (TextView) act.findViewById(R.id.tv_kilometer);
				tv.setText(wheel.getAdapter().getItem(newValue).trim());
				m_userSettingData.m_Overdistance.put("kilometer", tv.getText().toString());
			}
		});
		
		// 超公里 0/1/2...60
		WheelView wheelAddPercentOver = (WheelView) findViewById(R.id.wheel_add_percent_over);
		// Same as the night percent, but stored under m_Overdistance.
		wheelAddPercentOver.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				TextView tv = (TextView) act.findViewById(R.id.tv_add_percent_over);
				tv.setText(wheel.getAdapter().getItem(newValue).trim());
				m_userSettingData.m_Overdistance.put("add_percent", tv.getText().toString());
			}
		});
		
		// 等候 每分钟
		WheelView wheelMinuteUnit = (WheelView) findViewById(R.id.wheel_minute_unit);
		// Waiting minutes from 3 to 6, stored under m_Waiting.
		wheelMinuteUnit.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				TextView tv = (TextView) act.findViewById(R.id.tv_minute_unit);
				tv.setText(wheel.getAdapter().getItem(newValue).trim());
				m_userSettingData.m_Waiting.put("minute_unit", tv.getText().toString());
			}
		});
		
		// 等候 折合公里 1/2/3
		WheelView wheelEqualKilometer = (WheelView) findViewById(R.id.wheel_equal_kilometer);
		// Equal kilometers from 1 to 3, stored under m_Waiting.
		wheelEqualKilometer.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				TextView tv = (TextView) act.findViewById(R.id.tv_equal_kilometer);
				tv.setText(wheel.getAdapter().getItem(newValue).trim());
				m_userSettingData.m_Waiting.put("equal_kilometer", tv.getText().toString());
			}
		});
		
		// 计价器单价 0/1元
		WheelView wheelPriceYuan = (WheelView) findViewById(R.id.wheel_price_yuan);
		// Replaces the yuan half with 0 or 1, e.g. "1.50" with item "0" becomes "0.50".
		wheelPriceYuan.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				TextView tv = (TextView) act.findViewById(R.id.tv_price);
				String yuan = tv.getText().toString().split("\\.")[0].trim();
				String fen = tv.getText().toString().split("\\.")[1].trim();
				yuan = wheel.getAdapter().getItem(newValue).trim();
				tv.setText(yuan + "." + fen);
				m_userSettingData.m_Meterunit.put("price", tv.getText().toString());
			}
		});
		
		// 计价器单价 0/10/20...90
		WheelView wheelPriceFen = (WheelView) findViewById(R.id.wheel_price_fen);
		// The items are unpadded tens, so "0.50" with item "0" gives "0.0".
		wheelPriceFen.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				TextView tv = (TextView) act.findViewById(R.id.tv_price);
				String yuan = tv.getText().toString().split("\\.")[0].trim();
				String fen = tv.getText().toString().split("\\.")[1].trim();
				fen = wheel.getAdapter().getItem(newValue).trim();
				tv.setText(yuan + "." + fen);
				m_userSettingData.m_Meterunit.put("price", tv.getText().toString());
			}
		});
	}
	
	// 下载用户设置
	private void downloadUserSetting(final Handler hdl, final String cityName) 
	{
		// Stops any download still held in m_getUserSettingReq before replacing it, so the field
		// always refers to the newest request, which onDestroy stops.
		if (m_getUserSettingReq != null) m_getUserSettingReq.stop();
		m_getUserSettingReq = new GetUserSettingRequest(new GetUserSettingRequestInterface() 
		{
			@Override
			public void onGetUserSettingRequestResult(boolean isSuccess, String settings) 
			{
				// 获取成功则直接设置并保存，失败则只保存城市名。
				if (isSuccess)
				{
					// A successful reply replaces the data from the response string. On failure
					// only the city name changes, so the previous city's fare values stay in the
					// maps and are saved under the new name. The handler is notified in both
					// cases.
					m_userSettingData.fromRequestString(settings);
					m_userSettingData.save(getApplicationContext());
				}
				else
				{
					m_userSettingData.m_Center.put("city_name", cityName);
					m_userSettingData.save(getApplicationContext());
				}
				
				// 通知获取完成
				hdl.sendEmptyMessage(0);
			}
		}, m_prefs.getUserId(), cityName);
		// The request carries the user id from the preferences and the chosen city name, and only
		// runs once start is called.
		m_getUserSettingReq.start();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Requests still running call back into this screen no more.
		if (m_getCitySettingReq != null) m_getCitySettingReq.stop();
		if (m_getUserSettingReq != null) m_getUserSettingReq.stop();
		if (m_setUserSettingReq != null) m_setUserSettingReq.stop();
		// Only asks the VM to collect garbage; the VM may ignore the request.
		System.gc();
		Log.e("SettingActivity", "onDestroy");
	}
	
	/**
	 * Hides every progress bar and then shows only the upload bar, so a bar left by a download or
	 * restore does not stay visible.
	 */
	private void uploadUserSetting()
	{
		// 禁止所有进度条，显示当前进度条
		disableAllProgressBar();
		final ProgressBar barSetUserSetting = (ProgressBar) findViewById(R.id.progressBarSetUserSetting);
		barSetUserSetting.setVisibility(View.VISIBLE);
		
		// 操作完成事件处理
		final Handler hdl = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				// 隐藏进度条
				barSetUserSetting.setVisibility(View.INVISIBLE);
				// The callback carries no success flag, so the screen returns RESULT_OK and closes
				// whether or not the upload succeeded.
				setResult(RESULT_OK);
				SettingActivity.this.finish();
			}
		};
		
		// 发送请求
		m_userSettingData.load(this);
		// load runs just before the request is built; the finish-button handler calls
		// saveUserSettingData first, so the stored edits are in place by then. The request sends
		// the user id, the city name and the whole data as one request string.
		m_setUserSettingReq = new SetUserSettingRequest(new SetUserSettingRequestInterface()
		{
			@Override
			public void onSetUserSettingRequestResult() {
				// 通知操作完成
				hdl.sendEmptyMessage(0);
			}
		}, m_prefs.getUserId(), m_userSettingData.m_Center.get("city_name"), m_userSettingData.toRequestString());
		m_setUserSettingReq.start();
	}
	
	// 禁止所有进度条
	private void disableAllProgressBar()
	{
		// 禁止退出进度条
		ProgressBar progressBarExit = (ProgressBar) findViewById(R.id.progressBarExit);
		// findViewById returns null when the current layout has no view with that id, so each bar
		// is checked before its visibility is changed.
		if (progressBarExit != null) progressBarExit.setVisibility(View.INVISIBLE);

		// 获取城市设置条
		ProgressBar progressBarGetCitySetting = (ProgressBar) findViewById(R.id.progressBarGetCitySetting);
		if (progressBarGetCitySetting != null) progressBarGetCitySetting.setVisibility(View.INVISIBLE);

		// 获取自身城市条
		ProgressBar progressBarGetMyCity = (ProgressBar) findViewById(R.id.progressBarGetMyCity);
		if (progressBarGetMyCity != null) progressBarGetMyCity.setVisibility(View.INVISIBLE);

		// 获取自身位置条
		ProgressBar progressBarGetMyLocation = (ProgressBar) findViewById(R.id.progressBarGetMyLocation);
		if (progressBarGetMyLocation != null) progressBarGetMyLocation.setVisibility(View.INVISIBLE);

		// 获取用户ID条
		ProgressBar progressBarGetUserId = (ProgressBar) findViewById(R.id.progressBarGetUserId);
		if (progressBarGetUserId != null) progressBarGetUserId.setVisibility(View.INVISIBLE);

		// 获取用户设置
		ProgressBar progressBarGetUserSetting = (ProgressBar) findViewById(R.id.progressBarGetUserSetting);
		if (progressBarGetUserSetting != null) progressBarGetUserSetting.setVisibility(View.INVISIBLE);

		// 设置用户设置
		ProgressBar progressBarSetUserSetting = (ProgressBar) findViewById(R.id.progressBarSetUserSetting);
		if (progressBarSetUserSetting != null) progressBarSetUserSetting.setVisibility(View.INVISIBLE);
	}
}
