/*
 * Serializable record of one scheduled item: name, URLs, time window, repeat count, display type,
 * state, source package and an ordered map of extra key/value pairs. The pairs travel as one
 * comma-joined string: parseKeyValues builds the map from it and getKeyValues rebuilds the string.
 * Natural ordering is by updateTime, so sorting puts the least recently updated clip first. equals
 * compares all twelve fields.
 */
package cn.melvera.xin.model;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScheduleClip implements Serializable,Comparable{
	private int clipId;
	private String clipName;
	private String clipUrl;
	/**
	 * Declared as HashMap but always assigned a LinkedHashMap, so insertion order is kept and
	 * getKeyValues emits pairs in that order.
	 */
	private HashMap<String,String> keyValueMap;
	private String actionUrl;
	private long startTime;
	/**
	 * A value of 0 or less means no end, and filterExpiredClips never expires such a clip by time.
	 */
	private long endTime;
	private int repeatCount;
	private int displayType;
	private long updateTime;
	/**
	 * When a clip with state 1 is filtered out, ScheduleSceneManager also deletes it from
	 * ScheduleClipDatabase.
	 */
	private int state;
    private String packageName;
	public int getState() {
		return state;
	}
	/**
	 * Compares explicitly instead of subtracting, so no long-to-int narrowing can flip the sign;
	 * for example 5000 against 3000 gives 1.
	 */
	public int compareByTime(ScheduleClip clip) {
		long currentTime = getUpdateTime();
		long compareTime = clip.getUpdateTime();
		if (currentTime > compareTime) {
			return 1;
		} else if (currentTime == compareTime) {
			return 0;
		} else {
			return -1;
		}
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public void setClipName(String clipName) {
		this.clipName = clipName;
	}
	public void setKeyValueMap(LinkedHashMap<String, String> keyValueMap) {
		this.keyValueMap = keyValueMap;
	}
	public int getDisplayType() {
		return displayType;
	}
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public void setClipUrl(String clipUrl) {
		this.clipUrl = clipUrl;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	@Override
	public int compareTo(Object clip) {
		return compareByTime((ScheduleClip)clip);
	}
	public int getRepeatCount() {
		return repeatCount;
	}
	public void setClipId(int clipId) {
		this.clipId = clipId;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getClipName() {
		return clipName;
	}
	// Parses a comma-separated list of alternating keys and values
	public void parseKeyValues(String keyValues){
		// Null or empty input leaves the current map unchanged.
		if(TextUtils.isEmpty(keyValues))
			return;
		String [] items = keyValues.split(",");
		// A single item with no comma is ignored and the old map is kept; otherwise the map is
		// replaced, not merged.
		if(items != null && items.length > 1){
			keyValueMap = new LinkedHashMap<String,String>();
			// Each pass consumes two items, so with an odd count the last key has no value and is
			// dropped; a,1,b,2,c gives {a=1, b=2}. A repeated key keeps its first position but
			// takes the later value.
			for(int i = 0 ; i < items.length -1 ;){
				keyValueMap.put(items[i++], items[i++]);
			}
			Log.d("ScheduleClipData",keyValues + " to setKeyValueMap "+keyValueMap.toString());
		}
	}
	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null || getClass() != object.getClass())
			return false;

		ScheduleClip that = (ScheduleClip) object;

		if (clipId != that.clipId)
			return false;
		if (startTime != that.startTime)
			return false;
		if (updateTime != that.updateTime)
			return false;
		if (endTime != that.endTime)
			return false;
		if (repeatCount != that.repeatCount)
			return false;
		if (displayType != that.displayType)
			return false;
		if (state != that.state)
			return false;
		if (clipName != null ? !clipName.equals(that.clipName)
				: that.clipName != null)
			return false;
		if (clipUrl != null ? !clipUrl.equals(that.clipUrl)
				: that.clipUrl != null)
			return false;
		if (keyValueMap != null ? !keyValueMap.equals(that.keyValueMap): that.keyValueMap != null)
			return false;
		if (actionUrl != null ? !actionUrl.equals(that.actionUrl): that.actionUrl != null)
			return false;
		return packageName != null ? packageName.equals(that.packageName): that.packageName == null;

	}

	public String getClipUrl() {
		return clipUrl;
	}
	public int getClipId() {
		return clipId;
	}
	public String getActionUrl() {
		return actionUrl;
	}
	public long getStartTime() {
		return startTime;
	}
	public String getPackageName() {
		return packageName;
	}
	public HashMap<String,String> getKeyValueMap() {
		return keyValueMap;
	}
	/**
	 * Rebuilds the string that parseKeyValues accepts, writing each pair as key,value and trimming
	 * the final comma; {a=1, b=2} gives a,1,b,2. A key or value containing a comma will not parse
	 * back into the same pair.
	 */
	public String getKeyValues(){
		if(keyValueMap == null || keyValueMap.size() == 0)
			return null;
		String result = new String();
		Iterator<Map.Entry<String,String>> iterator = keyValueMap.entrySet().iterator();
		while(iterator != null && iterator.hasNext()){
			Map.Entry entry = iterator.next();
			result  += (String)entry.getKey()+","+(String)entry.getValue()+",";
		}
		if(result.length() > 1)
			result = result.substring(0, result.length()-1);
		Log.d("ScheduleClipData","getKeyValues "+result);
		return result;
	}
	public long getUpdateTime() {
		return updateTime;
	}
}
