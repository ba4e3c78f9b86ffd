/*
 * Callback receiving a list of cities, each a map of strings.
 */
package com.rallevik.taximeter.net;

import java.util.ArrayList;
import java.util.HashMap;

public interface GetCityListRequestInterface {
	void onGetCityListResult(ArrayList<HashMap<String,String>> cityList);
}
