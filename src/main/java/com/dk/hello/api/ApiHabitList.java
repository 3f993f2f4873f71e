/*
 * Loads the user's habit list, sending the stored userId and token. Besides building the list,
 * parse writes the vip flag and exp value from the data object into HabitSharedPre, so each call
 * also updates stored preferences. Each element of data.list goes through parseModel, which fills
 * a Habit with the same fields as the detail parser plus the greeting card fields and the sign-in
 * days. The list keeps array order and is empty when data is missing, null or "null".
 */
package com.dk.hello.api;

import android.content.Context;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.Habit;
import com.dk.hello.widget.calendarview.CalendarDay;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取习惯列表
 * 
 * 
 */
public class ApiHabitList extends AbsApi {
	private Context context;

	public ApiHabitList(Context context) {
		this.context = context;
	}

	@Override
	public String getKeyUrl() {
		return "habit/3HabitList";
	}

	@Override
	public HttpType getHttpType() {
		return HttpType.POST;
	}

	@Override
	public RequestParams getParams() {
		RequestParams ps = new RequestParams();
		ps.add("userId", HabitSharedPre.instance().getInt("userId") + "");
		ps.add("token", HabitSharedPre.instance().getString("token"));
		return ps;
	}

	@Override
	public ApiParser getParser() {
		return new thisParser();
	}

	@Override
	public JSONObject getParamsJson() {
		return null;
	}

	@Override
	public boolean isJsonPost() {
		return false;
	}

	public class thisParser extends ApiParser {

		@Override
		public Object parse(String response) {
			super.parse(response);
			ArrayList<Habit> list = new ArrayList<Habit>();
			try {
				// 对顶层结点中data内容进行解析
				if (jo.has(ApiParser.DATA)) {
					list = new ArrayList<Habit>();
					String data = getString(ApiParser.DATA);
					// Returning here skips both preference writes, so the stored isVip and exp
					// keep their old values.
					if(data == null || data.equals("null")){
						return list;
					}
					JSONObject json = new JSONObject(data);
					//vip判断
					boolean isVip =  getBooleanByJSONObject(json, "vip");
					// These writes happen before the list is parsed, so they stay saved even when
					// list parsing later throws.
					HabitSharedPre.instance().setBoolean("isVip", isVip);
					//经验值获取
					int exp = getIntByJSONObject(json, "exp");
					HabitSharedPre.instance().setInt("exp", exp);
					
					String listJson = getStringByJSONObject(json, "list");
					JSONArray array = new JSONArray(listJson);
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = (JSONObject) array.get(i);
						// parseModel catches its own exceptions, so a habit with a bad field is
						// still added with the fields read before the failure.
						Habit model = parseModel(jsonObject);
						list.add(model);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		private Habit parseModel(JSONObject jsonObject) {
			Habit model = new Habit();
			try {
				model.setHabitId(getIntByJSONObject(jsonObject, "habitId"));
				model.setName(getStringByJSONObject(jsonObject, "habitName"));
				model.setStartTime((getLongByJSONObject(jsonObject, "startTime")));
				model.setEndTime((getLongByJSONObject(jsonObject, "endTime")));
				model.setState(getIntByJSONObject(jsonObject, "state"));
				model.setRechargeId(getIntByJSONObject(jsonObject, "rechargeId"));
				model.setRechargeSucceed(getBooleanByJSONObject(jsonObject, "rechargeSucceed"));
				model.setRefund(getBooleanByJSONObject(jsonObject, "refund"));
				model.setDepositTotal(getIntByJSONObject(jsonObject, "depositTotal"));
				model.setTodaySignAdd(getIntByJSONObject(jsonObject, "todaySignAdd"));
				model.setLimitStartTime(getLongByJSONObject(jsonObject, "limitStartTime"));
				model.setLimitEndTime(getLongByJSONObject(jsonObject, "limitEndTime"));
				model.setLastSetLimitTime(getLongByJSONObject(jsonObject, "lastSetLimitTime"));
				// A greeting card from another user comes with a habit (cardId 0: none).
				model.setCardId(getIntByJSONObject(jsonObject, "cardId"));
				model.setCardUserName(getStringByJSONObject(jsonObject, "cardUserName"));
				model.setCardHead(getStringByJSONObject(jsonObject, "cardHead"));
				model.setCardContent(getStringByJSONObject(jsonObject, "cardContent"));
				
				//获取签到记录List
				ArrayList<CalendarDay> calendarDays = new ArrayList<CalendarDay>();
				// signList is read last, so a bad entry drops the whole sign list for that habit
				// while keeping its other fields and card data.
				String signList = getStringByJSONObject(jsonObject, "signList");
				JSONArray array = new JSONArray(signList);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					// Each entry is cast to Long and turned into a Date, read as milliseconds
					// since the epoch, before CalendarDay.from.
					Long signTime = (Long) array.get(i);
					CalendarDay calendarDay = CalendarDay.from(new Date(signTime));
					
					calendarDays.add(calendarDay);
				}
				model.setSignList(calendarDays);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return model;
		}
	}
}
