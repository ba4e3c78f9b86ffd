/*
 * Stores a city-list callback and sets the inherited URL, without overriding execute.
 */
package com.rallevik.taximeter.net;

public class GetCityListRequest extends HttpRequest{
	GetCityListRequestInterface m_callback;
	public GetCityListRequest(GetCityListRequestInterface callback){
		m_callback = callback;
		m_szUrl = "";
	}
}
