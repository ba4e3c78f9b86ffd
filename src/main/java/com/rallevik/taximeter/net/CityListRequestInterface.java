/*
 * Callback that receives the city list as maps of string fields.
 */
package com.rallevik.taximeter.net;

import java.util.ArrayList;
import java.util.HashMap;

public interface CityListRequestInterface {
	void onCityListDownloadFinished(ArrayList<HashMap<String,String>> data);
}
