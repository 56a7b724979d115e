/*
 * Picks the first cloud-delivered recognition scene whose rules fit an SMS and turns it into
 * display data. parseScene reads the scene list from RecognizeClient's result, screens each scene
 * with its matchTag regexes, extracts key-value pairs with its findTag rules, checks the mustFind
 * conditions, and for the first scene that passes fills a SceneInfo, appends that scene's pairs to
 * the caller's keyValuePairs and adds the menus whose conditions hold to menuList.
 * resolveResultCode and selectNearestCode are helpers used per scene; the caller's two lists are
 * written only for the chosen scene.
 */
package cn.cydatix.online.smsapi.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.cydatix.online.smsapi.core.RecognizeClient;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.util.ExceptionUtil;
import cn.cydatix.online.util.StringPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实现云端的智能识别方案建模引擎
 */
public class SceneParser {

	/**
	 * 智能识别
	 *
	 * @param rawContext 上下文
	 * @param msgContent 信息内容
	 * @param msgCategory 信息性质
	 * @param logoUrl 信息LOGO地址
	 * @param sender 信息发送者信息
	 * @param receivedTime 信息接收时间
	 * @param keyValuePairs 从短信中提取出的关键信息的键值对
	 * @param menuList 识别出的菜单
	 * @return 成功查询到云端方案,并满足关键信息条件
	 */
	public static SceneInfo parseScene(Context rawContext, String msgContent, String msgCategory, String logoUrl, String sender,
									   long receivedTime, List<StringPair> keyValuePairs, List<Menu> menuList) {

		// Stays null unless some scene passes every check, so null means no scene applied, the
		// data array was empty, or an exception came before any scene passed.
		SceneInfo sceneInfo = null;
		String result = RecognizeClient.fetchRecognizeResult(rawContext);
		try {
			// Any failure here or further down jumps to the catch at the end, which logs it and
			// returns whatever sceneInfo holds at that moment.
			JSONObject resultObj = new JSONObject(result);
			JSONArray sceneList = resultObj.optJSONArray("data");

			if (sceneList == null || sceneList.length() <= 0) {
				return sceneInfo;
			}

			// Scenes are tried in array order and the loop breaks at the first one that passes, so
			// earlier entries take priority.
			for (int i = 0; i < sceneList.length(); i++) {
				List<StringPair> keyValuePairsEntry = new ArrayList<>();

				JSONObject scene = sceneList.optJSONObject(i);

				String sceneTag = scene.optString("sceneTag"); //scene类型码

				// These two scene types apply only to senders starting with 10086; for other
				// senders the scene is skipped before any regex work.
				if ("HFBZ".equals(sceneTag) || "LLBZ".equals(sceneTag)) {
					if (!sender.startsWith("10086")) { //只处理10086开头的发送者
						continue;
					}
				}
				boolean matchSuccess = false; //matchTag的结果是否正确，默认是false
				boolean matchBreak = false; //matchTag的结果是否跳出，默认是false
				//验证码方案命中的正则，用于选出离线索最近的验证码
				String regexForValidCode = null;
				JSONArray matchTag = scene.optJSONArray("matchTag");
				if (matchTag == null || matchTag.length() <= 0) { //没有matchTag的方案跳过
					continue;
				}
				String matchContent = msgContent;
				// matchTag entries run in order: type 1 deletes its regex matches from
				// matchContent so later tags see the stripped text, type 2 is an exclusion that
				// stops the loop as soon as it finds a match, and type 3 is an inclusion where the
				// first regex that finds something sets matchSuccess and later type 3 entries are
				// skipped; other typeIds do nothing.
				for (int j = 0; j < matchTag.length(); j++) {
					JSONObject tag = matchTag.optJSONObject(j);
					String regex = tag.optString("regex");
					int typeId = tag.optInt("typeId");

					switch (typeId) {
						case 1:
							matchContent = matchContent.replaceAll(regex, "");
							break;
						case 2:
							Pattern pattern = Pattern.compile(regex);
							Matcher matcher = pattern.matcher(matchContent);
							matchBreak = matcher.find();
							break;
						case 3:
							if (matchSuccess) {
								break;
							}
							pattern = Pattern.compile(regex);
							matcher = pattern.matcher(matchContent);
							matchSuccess = matcher.find();
							// Tries stop after the first hit, so for a passing verification-code
							// scene this keeps the type 3 regex that matched.
							if("YZM".equals(sceneTag)) {//验证码
								regexForValidCode = regex;
							}
							break;
					}
					if (matchBreak) {
						break;
					}
				}
				// A scene passes only if some type 3 regex found a match and no type 2 regex did;
				// a scene without any type 3 entry always fails.
				if (!matchSuccess || matchBreak) {
					continue; //match fail
				}

				Pattern pattern = null;
				Matcher matcher = null;
				boolean flag;

				JSONArray findTagList = scene.optJSONArray("findTag");

				StringPair pair;

				// findSetCode collects the defaultKeys flagged keyMustFind, and filterIndex maps
				// each defaultKey to the key of the last pair extracted under it; together they
				// drive the mustFind check below.
				Set<String> findSetCode = new HashSet<>();

				Map<String,String> filterIndex = new HashMap();
				if (findTagList != null && findTagList.length() > 0) {
					// findContent is stripped by type 4 entries as they come, so only type 5
					// entries placed after them see the stripped text.
					String findContent = msgContent;
					for (int t = 0; t < findTagList.length(); t++) { //find tag遍历
						JSONObject findTag = findTagList.optJSONObject(t);

						int typeId = findTag.optInt("typeId"); //拿到typeid. 根据typeid处理pair

						//逐个拿到regex ,从短信原文中匹配。 添加K-V对
						switch (typeId) {
							case 4: //先替换
								String filterRegex = findTag.optString("regex");
								findContent = findContent.replaceAll(filterRegex, "");
								break;
							case 5://获取key
								String key = findTag.optString("defaultKey","提醒");
								boolean mustFind = findTag.optBoolean("keyMustFind");//keyMustFind
								if (mustFind){
									findSetCode.add(key);
								}
								JSONArray regexArray = findTag.optJSONArray("regexList");
								//遍历查找
								if (regexArray != null && regexArray.length() > 0) {
									// Reset per type 5 entry so a pair from an earlier entry
									// cannot end this entry's search.
									pair = null;
									for (int i1 = 0; i1 < regexArray.length(); i1++) {
										JSONObject keyRegexObject = regexArray.optJSONObject(i1);
										String keyRegex = keyRegexObject.optString("regex");
										pattern = Pattern.compile(keyRegex);
										matcher = pattern.matcher(findContent);
										while (matcher.find()){
											// One group stores the value under defaultKey; two
											// groups take both key and value from the text, e.g.
											// with reverse set, (\\d+)元(\\S+) over "30元话费" yields
											// key 话费 and value 30; other group counts leave pair
											// unset and the match is skipped.
											if (matcher.groupCount() == 1) { //直接给K-V对
												pair = new StringPair(key, matcher.group(1));
											} else if(matcher.groupCount() == 2){ //左key,右value
												if(!keyRegexObject.optBoolean("reverse")){
													pair = new StringPair(matcher.group(1), matcher.group(2));
												}else { //左value,右key
													pair = new StringPair(matcher.group(2), matcher.group(1));
												}
											}
											if (pair != null) {
												filterIndex.put(key,pair.getKey());
												keyValuePairsEntry.add(pair);
											} else {
												continue;
											}
											// A verification-code scene keeps collecting every
											// match of this regex as a candidate code; other
											// scenes stop at the first match.
											if("YZM".equals(sceneTag)) {//验证码直接遍历所有
												continue;
											}
											break;
										}
										// The first regex in regexList that yields a pair ends the
										// search, so list order sets precedence.
										if(pair != null) {
											break;
										}
									}
								}
								// Runs after each type 5 entry of a verification-code scene,
								// narrowing the collected txt_验证码 candidates to the one nearest a
								// clue keyword.
								if("YZM".equals(sceneTag)) {
									//匹配验证码
									selectNearestCode(findContent, regexForValidCode, keyValuePairsEntry);
								}
								break;
							case 6:
								// In type 6 the regex field is the value filter and filterKey
								// names the pair key it applies to; each pair under that key whose
								// value contains a match is dropped, and one filterIndex entry
								// pointing at that key is removed so a keyMustFind check on it can
								// fail.
								String filterKey = findTag.optString("regex");
								if (keyValuePairsEntry.size() > 0) {
									//去掉指定key下匹配正则的键值对
									String moblieKey = findTag.optString("filterKey");
									List<StringPair> needRemoved = new ArrayList<>();
									for (StringPair sp : keyValuePairsEntry) {
										if (sp.getKey().equals(moblieKey)) {
											if (Pattern.compile(filterKey).matcher(sp.getValue()).find()) {
												needRemoved.add(sp);
												filterIndex.values().remove(sp.getKey());
											}
										}
									}
									// Removal is deferred to here because removing from
									// keyValuePairsEntry inside the for-each would throw
									// ConcurrentModificationException.
									keyValuePairsEntry.removeAll(needRemoved);
								}
								break;
						}
					}
				}
				flag = scene.optBoolean("mustFind");

				// Every keyMustFind defaultKey must still have a filterIndex entry after the type
				// 6 filters have run.
				boolean findCodeSuccess = true;
				for(String code: findSetCode){
					if(!filterIndex.keySet().contains(code)){
						findCodeSuccess = false;
					}
				}

                //必须找到时，需提取到键值对，且必须找到的key都已找到
				if (flag && (keyValuePairsEntry.size() <= 0 || !findCodeSuccess)) {
					continue;
				}

				// Reaching this point means the scene is chosen; the break at the end of the loop
				// body stops the scan.
				sceneInfo = new SceneInfo();
				sceneInfo.setValid(true);
				sceneInfo.setModelId(scene.optInt("modelId"));
				sceneInfo.setPrimaryColor(scene.optString("primaryColor"));
				sceneInfo.setSceneName(scene.optString("sceneName"));
				if (TextUtils.isEmpty(logoUrl)) {
					sceneInfo.setLogoUrl(scene.optString("logoUrl"));
				} else { //logo地址以传的为准，没传再以方案为准
					sceneInfo.setLogoUrl(logoUrl);
				}
				String styleId = scene.optString("styleId");

				// The scene's styleId is only a default that resolveResultCode may replace.
				styleId = resolveResultCode(styleId, sceneTag, msgCategory, keyValuePairsEntry);
				sceneInfo.setStyleId(styleId);
				sceneInfo.setNeedShare(scene.optBoolean("needShare"));
				sceneInfo.setHideDownload(scene.optBoolean("hideDownload"));
				sceneInfo.setId(scene.optInt("id"));
				sceneInfo.setParentId(scene.optInt("parentId"));

				//将本方案提取的键值对加入结果
				if (keyValuePairsEntry.size() > 0) {
					// Appended before the menus are built because replaceOpenUrl reads this list,
					// so pairs the caller already held are visible to the URL templates as well.
					keyValuePairs.addAll(keyValuePairsEntry);
				}

				// 添加菜单
				JSONArray menuArray = scene.optJSONArray("menuList");
				if (menuArray != null && menuArray.length() > 0) {
					for (int j = 0; j < menuArray.length(); j++) {
						JSONObject menuJson = menuArray.optJSONObject(j);

						// getLong throws when menuId is missing or not numeric, which jumps to the
						// catch and returns this scene with only the menus added so far.
						long id = menuJson.getLong("menuId");
						String name = menuJson.optString("menuName");
						String type = menuJson.optString("openType");
						String url = menuJson.optString("openUrl");
						url = Menu.replaceOpenUrl(url, sender, msgContent, keyValuePairs, receivedTime, sceneInfo.getSceneName());
						String conditionKey = menuJson.optString("menuConditionKey");
						// A menu without a condition key is always added; condType 1 needs every
						// comma-separated key among this scene's extracted keys, e.g. "a,b" fails
						// if only a was found; condType 2 needs the whole sender to match the
						// regex; any other condType drops the menu.
						if (TextUtils.isEmpty(conditionKey)) {
							menuList.add(new Menu(id, name, type, url));
						} else {
							int condType = menuJson.optInt("menuConditionType");
							if (condType == 1) {
								String[] keyStrs = conditionKey.split(",");
								List<String> foundKey = new ArrayList<String>();
								for (StringPair pair1 : keyValuePairsEntry) {
									foundKey.add(pair1.getKey());
								}
								if (foundKey.size() > 0 && foundKey.containsAll(Arrays.asList(keyStrs))) {
									menuList.add(new Menu(id, name, type, url));
								}
							} else if (condType == 2) {
								pattern = Pattern.compile(conditionKey);
								matcher = pattern.matcher(sender);
								if (matcher.matches()) {
									menuList.add(new Menu(id, name, type, url));
								}
							}
						}
					}
				}
				break;
			}

		} catch (Exception e) {
			Log.d("AutoRecognizeUtil", ExceptionUtil.getStackTrace(e));
		}
		return sceneInfo;
	}

	/**
	 * Overrides styleId only when msgCategory is exactly "2"; other categories and unlisted scene
	 * tags keep the scene's own styleId. sceneTag comes from optString, which yields "" rather
	 * than null, so this String switch is never handed null.
	 */
	private static String resolveResultCode(String styleId, String sceneTag, String msgCategory, List<StringPair> pairs) {
		switch (sceneTag) {
			case "YZM": { //验证码方案
				if (isCodeTwo(msgCategory)) {
					styleId = "10018";
				}
				break;
			}
			case "YHQB": {
				boolean hasCoupon = false;
				for (StringPair pair1 : pairs) {
					if ("txt_优惠名称".equals(pair1.getKey())) {
						hasCoupon = true;
						break;
					}
				}
				if (isCodeTwo(msgCategory)) {
					if (hasCoupon) {
						styleId = "11001";
					} else {
						styleId = "10026";
					}
				}
				break;
			}
			case "HFBZ": {
				boolean hasPairs = pairs != null && pairs.size() > 0;
				if (isCodeTwo(msgCategory)) {
					if (hasPairs) {
						styleId = "11002";
					} else {
						styleId = "10026";
					}
				}
				break;
			}
			case "LLBZ": {
				if (isCodeTwo(msgCategory)) {
					styleId = "10026";
				}
				break;
			}
		}
		return styleId;
	}

	/**
	 * 根据线索选择最近的验证码
	 */
	private static void selectNearestCode(String text, String codeKeyWord, List<StringPair> candidates) {
		//条件不满足时直接返回
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(codeKeyWord) || candidates == null || candidates.size() == 0) {
			return;
		}
		//筛选出验证码
		List<StringPair> remCandidates = new ArrayList<>();
		// Only pairs keyed txt_验证码 compete; other pairs in candidates are left in place.
		for (StringPair pair : candidates) {
			if ("txt_验证码".equals(pair.getKey())) {
				remCandidates.add(pair);
			}
		}
		if (remCandidates.size() > 0) {
			List<Integer> insert = new ArrayList<>();
			//所有的线索关键词
			Set<String> sets = new HashSet<>();
			// The matched regex is split on a literal | and each alternative found in the text
			// becomes a clue keyword, e.g. "验证码|校验码" gives two possible clues.
			for (String keyWord : codeKeyWord.split("\\|")) {
				if (text.contains(keyWord)) {
					sets.add(keyWord);
				}
			}
			//线索所在位置下标
			for (String code : sets) {
				int latestIndex = 0;
				// Every occurrence of each clue is recorded, advancing one character so
				// overlapping hits count too.
				while ((latestIndex = text.indexOf(code, latestIndex)) != -1) {
					insert.add(latestIndex);
					latestIndex += 1;
				}
			}
			//选取离线索最近的验证码
			if (insert.size() > 0) {
				String theCode = null;
				int minIndexDiff = -1;
				//candidate 验证码的对象集合
				for (StringPair candidate : remCandidates) {
					//候选验证码
					String candidateCode = candidate.getValue();
					// Each candidate's position is its first occurrence in text and its distance
					// is to the closest clue; the smallest distance wins, ties going to the
					// earlier candidate. E.g. in "验证码：1234，编号5678" with a clue at 0, 1234 sits at
					// 4 and 5678 at 11, so 1234 is kept.
					int nearestIndex = 0;
					int smallestDiff = -1;
					//找出离验证码最近的线索位置
					for (int index : insert) {
						if (Math.abs(text.indexOf(candidateCode) - index) >= smallestDiff && smallestDiff != -1) {
							continue;
						}
						smallestDiff = Math.abs(text.indexOf(candidateCode) - index);
						nearestIndex = index;
					}
					//选取所有验证码中与线索最接近的验证码
					if (Math.abs(text.indexOf(candidateCode) - nearestIndex) >= minIndexDiff && minIndexDiff != -1) {
						continue;
					}
					minIndexDiff = Math.abs(text.indexOf(candidateCode) - nearestIndex);
					theCode = candidateCode;
				}
				// All competing code pairs are replaced by a single pair holding the winner; if no
				// clue occurs in text the candidates are left untouched.
				candidates.removeAll(remCandidates);
				candidates.add(new StringPair("txt_验证码", theCode));
			}
		}
	}


	private static boolean isCodeTwo(String msgCategory) {
		return "2".equals(msgCategory);
	}

	/**
	 * SceneInfo:判断方面是否有效
	 */
	public static class SceneInfo {
		/**
		 * Holds the chosen scene's display settings; parseScene sets valid to true on every
		 * instance it creates, so any non-null result it returns reports valid.
		 */
		private int modelId;
		private String primaryColor;
		private boolean valid;
		private int id;
		private int parentId;
		private String sceneName;
		private boolean needShare;
		private boolean hideDownload;
		private String logoUrl;
		private String styleId;

		public void setModelId(int modelId) {
			this.modelId = modelId;
		}

		public void setPrimaryColor(String primaryColor) {
			this.primaryColor = primaryColor;
		}

		public void setValid(boolean valid) {
			this.valid = valid;
		}

		public boolean isValid() {
			return valid;
		}

		public int getModelId() {
			return modelId;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setSceneName(String sceneName) {
			this.sceneName = sceneName;
		}

		public void setNeedShare(boolean needShare) {
			this.needShare = needShare;
		}

		public String getPrimaryColor() {
			return primaryColor;
		}

		public void setParentId(int parentId) {
			this.parentId = parentId;
		}

		public void setLogoUrl(String logoUrl) {
			this.logoUrl = logoUrl;
		}

		public void setHideDownload(boolean hideDownload) {
			this.hideDownload = hideDownload;
		}

		public String getSceneName() {
			return sceneName;
		}

		public void setStyleId(String styleId) {
			this.styleId = styleId;
		}

		public String getLogoUrl() {
			return logoUrl;
		}

		public String getStyleId() {
			return styleId;
		}

		public boolean isNeedShare() {
			return needShare;
		}

		public boolean isHideDownload() {
			return hideDownload;
		}

		public int getId() {
			return id;
		}

		public int getParentId() {
			return parentId;
		}
	}
}
