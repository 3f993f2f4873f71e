/*
 * Loads chart points for one habit, sending the stored userId and token plus the habitId given at
 * construction. parse reads data.list and maps each element through parseModel to a ChartPoint
 * with a text label and a float value, keeping array order. The list is empty if data is missing
 * or cannot be read.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.ChartPoint;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取习惯图表数据
 * 
 * 
 */
public class ApiHabitChart extends AbsApi {
	private int habitId;

	public ApiHabitChart(int habitId) {
		this.habitId = habitId;
	}

	@Override
	public String getKeyUrl() {
		return "habit/getHabitChart";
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
		// habitId is sent as text, so 42 becomes "42".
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
			ArrayList<ChartPoint> list = new ArrayList<ChartPoint>();
			try {
				// 对顶层结点中data内容进行解析
				if (jo.has(ApiParser.DATA)) {
					list = new ArrayList<ChartPoint>();
					String data = getString(ApiParser.DATA);
					JSONObject json = new JSONObject(data);
					String listJson = getStringByJSONObject(json, "list");
					JSONArray array = new JSONArray(listJson);
					int length = array.length();
					for (int i = 0; i < length; i++) {
						// A non-object element throws here and ends the loop with the points
						// already collected.
						JSONObject jsonObject = (JSONObject) array.get(i);
						ChartPoint model = parseModel(jsonObject);
						list.add(model);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		private ChartPoint parseModel(JSONObject jsonObject) {
			ChartPoint model = new ChartPoint();
			try {
				model.setLabel(getStringByJSONObject(jsonObject, "label"));
				// value is read as a string and parsed, so "12.5" gives 12.5f. If parsing fails,
				// the catch leaves value unset but the label already set, and the point is still
				// added to the list.
				model.setValue(Float.parseFloat(getStringByJSONObject(jsonObject, "value")));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return model;
		}
	}
}
