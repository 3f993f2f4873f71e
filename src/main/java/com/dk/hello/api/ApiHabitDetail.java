/*
 * Fetches the full record of one habit by habitId, sent with the stored userId and token. The
 * parser fills a single Habit from the data object with ids, name, start and end times, state,
 * recharge and refund flags, and deposit total. It also reads today's sign-in increment, the limit
 * window times and the sign-in history. Missing, null or "null" data returns an empty Habit.
 * Unlike the list parser in ApiHabitList, the greeting card fields are not read here.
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
 * 获取习惯详情
 * 
 * 
 */
public class ApiHabitDetail extends AbsApi {
	private Context context;
	private int habitId;

	public ApiHabitDetail(Context context, int habitId) {
		this.context = context;
		this.habitId = habitId;
	}

	@Override
	public String getKeyUrl() {
		return "habit/detail";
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
		ps.add("habitId", habitId + "");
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
			Habit model = new Habit();
			try {
				// 对顶层结点中data内容进行解析
				if (jo.has(ApiParser.DATA)) {
					String data = getString(ApiParser.DATA);
					// Returning early here keeps the literal "null" from being handed to new
					// JSONObject.
					if (data == null || data.equals("null")) {
						return model;
					}
					JSONObject jsonObject = new JSONObject(data);
					model.setHabitId(getIntByJSONObject(jsonObject, "habitId"));
					model.setName(getStringByJSONObject(jsonObject, "habitName"));
					model.setStartTime((getLongByJSONObject(jsonObject, "startTime")));
					model.setEndTime((getLongByJSONObject(jsonObject, "endTime")));
					model.setState(getIntByJSONObject(jsonObject, "state"));
					model.setRechargeId(getIntByJSONObject(jsonObject, "rechargeId"));
					model.setRechargeSucceed(getBooleanByJSONObject(jsonObject, "rechargeSucceed"));
					model.setRefund(getBooleanByJSONObject(jsonObject, "refund"));
					// depositTotal and todaySignAdd are read as ints, and the three limit times
					// below are read as longs.
					model.setDepositTotal(getIntByJSONObject(jsonObject, "depositTotal"));
					model.setTodaySignAdd(getIntByJSONObject(jsonObject, "todaySignAdd"));
					model.setLimitStartTime(getLongByJSONObject(jsonObject, "limitStartTime"));
					model.setLimitEndTime(getLongByJSONObject(jsonObject, "limitEndTime"));
					model.setLastSetLimitTime(getLongByJSONObject(jsonObject, "lastSetLimitTime"));
					ArrayList<CalendarDay> calendarDays = new ArrayList<CalendarDay>();
					// signList is parsed as its own array after the single-value fields. A failure
					// inside it leaves every earlier field set but no sign list on the Habit,
					// because setSignList is only reached after the whole loop.
					String signList = getStringByJSONObject(jsonObject, "signList");
					JSONArray array = new JSONArray(signList);
					int length = array.length();
					for (int i = 0; i < length; i++) {
						// Each entry is cast to Long and wrapped in a Date, which treats it as
						// milliseconds since the epoch, before being passed to CalendarDay.from.
						Long signTime = (Long) array.get(i);
						CalendarDay calendarDay = CalendarDay.from(new Date(signTime));

						calendarDays.add(calendarDay);
					}
					model.setSignList(calendarDays);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return model;
		}
	}
}
