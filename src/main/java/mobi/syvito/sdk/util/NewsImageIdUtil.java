/*
 * Maps a publisher name to a news logo drawable using case-sensitive substring checks, returning
 * the first match or -1 when none matches.
 */
package mobi.syvito.sdk.util;

import mobi.syvito.sdk.R;

public class NewsImageIdUtil {

	/**
	 * Checks run top to bottom and the first hit wins, so order decides overlaps. "new york times"
	 * reaches the New York Times check before the bare "time" one, and "fox sports" misses
	 * "foxnews" but falls through to "fox". Matching is case-sensitive, so "CNN" finds nothing,
	 * and a null publisher throws NullPointerException.
	 */
	public static int getNewsImageId(String publisher) {
		if (publisher.contains("abc")) {
			return R.drawable.mc_ic_abc_news;
		} if (publisher.contains("aljazeera")) {
			return R.drawable.mc_ic_aljazeera;
		} if (publisher.contains("bloomberg")) {
			return R.drawable.mc_ic_bloomberg;
		} if (publisher.contains("cbs") 
				&& publisher.contains("news")) {
			return R.drawable.mc_ic_cbs_news;
		} if (publisher.contains("cbs")
				&& publisher.contains("sports")) {
			return R.drawable.mc_ic_cbs_sports;
		} if (publisher.contains("chicago")
				&& publisher.contains("tribune")) {
			return R.drawable.mc_ic_chicago_tribune;
		} if (publisher.contains("the plain dealer")) {
			return R.drawable.mc_ic_cleveland;
		} if (publisher.contains("cnet")) {
			return R.drawable.mc_ic_cnet;
		} if (publisher.contains("cnn")) {
			return R.drawable.mc_ic_cnn;
		} if (publisher.contains("e!")) {
			return R.drawable.mc_ic_eonline;
		} if (publisher.contains("espn")) {
			return R.drawable.mc_ic_espn;
		} if (publisher.contains("exchange")) {
			return R.drawable.mc_ic_exchange;
		} if (publisher.contains("foxnews")) {
			return R.drawable.mc_ic_foxnews;
		} if (publisher.contains("france24")) {
			return R.drawable.mc_ic_france24;
		} if (publisher.contains("huffpost")) {
			return R.drawable.mc_ic_huffpost;
		} if (publisher.contains("los angeles times")) {
			return R.drawable.mc_ic_latimes;
		} if (publisher.contains("nbc")) {
			return R.drawable.mc_ic_nbc;
		} if (publisher.contains("new york") 
				&& publisher.contains("times")) {
			return R.drawable.mc_ic_newyork_times;
		} if (publisher.contains("nfc")) {
			return R.drawable.mc_ic_nfc;
		} if (publisher.contains("nola")) {
			return R.drawable.mc_ic_nola;
		} if (publisher.contains("npr")) {
			return R.drawable.mc_ic_npr;
		} if (publisher.contains("people")) {
			return R.drawable.mc_ic_people;
		} if (publisher.contains("reuters")) {
			return R.drawable.mc_ic_reuters;
		} if (publisher.contains("techcrunch")) {
			return R.drawable.mc_ic_techcrunch;
		} if (publisher.contains("time")) {
			return R.drawable.mc_ic_time;
		} if (publisher.contains("upi")) {
			return R.drawable.mc_ic_upi;
		} if (publisher.contains("usa")
				&& publisher.contains("today")) {
			return R.drawable.mc_ic_usa_today;
		} if (publisher.contains("voanews")) {
			return R.drawable.mc_ic_voanews;
		} if (publisher.contains("washington")
				&& publisher.contains("post")) {
			return R.drawable.mc_ic_washingtong_post;
		} if (publisher.contains("wsj")) {
			return R.drawable.mc_ic_wsj;
		} if (publisher.contains("yahoo")) {
			return R.drawable.mc_ic_yahoo;
		} if (publisher.contains("cleve")
				&& publisher.contains("land")) {
			return R.drawable.mc_ic_cleveland;
		} if (publisher.contains("fox")) {
			return R.drawable.mc_ic_foxnews;
		} if (publisher.contains("reuters")) {
			return R.drawable.mc_ic_reuters;
		} if (publisher.contains("huffpost")) {
			return R.drawable.mc_ic_huffpost;
		} if (publisher.contains("e") &&
				publisher.contains("online")) {
			return R.drawable.mc_ic_eonline;
		}
		
		// -1 is a sentinel, not a resource id, so callers must check for it before using the value
		// as a drawable.
		return -1;
		
	}
}
