/*
 * Turns an SMS into an SmsCardData card by matching it against a list of templates, falling back
 * to fraud checks and scene parsing when none match. parseCard tries each Model in order; on the
 * first match it pulls key/value pairs through extractKeyValues, which can resolve "Regex_" keys
 * through queryPortValue. Reserved template fields are split further, and quota-like pairs are
 * converted by parseQuotaValue into SmsProgress entries. Unmatched texts go to fraud
 * identification when spam checking is enabled, and then to SceneParser if they are not flagged. A
 * stat event is queued on every call, with a different code for matched and unmatched texts.
 */
package cn.cydatix.online.smsapi.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.cydatix.online.smsapi.LogManager;
import cn.cydatix.online.smsapi.SmsPlus;
import cn.cydatix.online.smsapi.SmsSafeApi;
import cn.cydatix.online.smsapi.StatEvent;
import cn.cydatix.online.smsapi.cache.FraudManager;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.Model;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.entity.SmsProgress;
import cn.cydatix.online.util.ExceptionUtil;
import cn.cydatix.online.util.RegConfigReader;
import cn.cydatix.online.util.ServiceInfoParser;
import cn.melvera.xin.util.SmsUtils;
import cn.cydatix.online.util.StringPair;
import cn.cydatix.online.util.StringUtil;
import cn.cydatix.online.util.TextExtractor;
import cn.cydatix.online.util.TimeUtil;
import cn.com.drateria.autoidfy.FraudIdentiApi;
import cn.com.drateria.autoidfy.recovery.RecoveryApi;
import cn.com.drateria.autoidfy.txtidfy.TxtIdentifyApi;
import cn.com.drateria.autoidfy.txtidfy.keyword.UnavailableException;
import cn.com.drateria.humanidfy.report.ReportApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CardParseEngine {

	/**
	 * Sums every number in a quota string after turning units into commas; null gives 0. Trace:
	 * "2.3GB" becomes "2.3G", then "2300.0M", then "2300.0,", which sums to 2300. Only the first G
	 * value is scaled by 1000.
	 */
	private static float parseQuotaValue(String value) {
		float total = 0F;
		if (value != null) {
			value = value.replace("GB", "G");// GB转G
			if (value.contains("G")) {// 兼容G单位，如2.3G
				Pattern pattern = Pattern.compile("(\\d+(\\.\\d+)?)G");
				Matcher matcher = pattern.matcher(value);
				if (matcher.find()) {// 只取第一个数值
					String gVal = matcher.group(1);
					float gNum = TimeUtil.toFloat(gVal);
					gNum *= 1000;
					value = value.replace(gVal + "G", gNum + "M");
				}
			}

			// Longer units must be replaced before their prefixes ("MB" before "M", "分钟" before
			// "分"), or stray characters would stay in the pieces passed to toFloat.
			value = value.replace("MB", ",");
			value = value.replace("M", ",");
			value = value.replace("分钟", ",");
			value = value.replace("分", ",");
			value = value.replace("条", ",");
			value = value.replace("元", ",");
			String[] valueNums = value.split(",");
			for (String valueNum : valueNums) {
				float f = TimeUtil.toFloat(valueNum);
				total += f;
			}
		}
		return total;
	}

	/**
	 * Returns a populated card even when nothing matches; exactMatch keeps the "txt_" key names,
	 * while false shortens them through TextExtractor.
	 */
	static SmsCardData parseCard(List<Model> modelList,
			Context context, String smsPort, String smsText, long messageDate,
			String extraInfo, boolean exactMatch) {
		List<StringPair> list = new ArrayList<StringPair>();
		List<SmsProgress> progressList = new ArrayList<SmsProgress>();
		List<Menu> buttonList = new ArrayList<Menu>();

		String styleId = null;
		String sceneName = null;
		String logoUrl = null;
		String primaryColor = null;
		String pictureUrl = null;
		boolean match = false;
		boolean progress = false;

		int modelId = 0;
		int sceneId = 0;
		int parentSceneId = 0;
		boolean isSpam = false;
		boolean isFraud = false;
		boolean isIllegal = false;
		String serviceName = null;
		boolean hideDownload = false;
		boolean needShare = false;
		try {
			// The do/while(false) lets a null modelList break straight to the post-processing
			// below without leaving the try.
			do {
				if (modelList == null) {
					break;
				}

				int sizeModel = modelList.size();

				// The first model's logo, colour and download flag are the defaults for unmatched
				// cards and are handed to SceneParser as the fallback logo.
				if (sizeModel > 0) {
					logoUrl = modelList.get(0).getLogo();// 默认取第一个模板的数据
					primaryColor = modelList.get(0).getPrimaryColor();
					hideDownload = modelList.get(0).isHideDownload();
				}

				for (int i = 0; i < sizeModel; i++) {
					Model set = modelList.get(i);

					// 模板
					String model = set.getModelContent();

					// 服务号默认名称
					serviceName = set.getDefaultSubject();

					if (StringUtil.isEmpty(model)) {
						continue;
					}
					// 短信处理
					String smsStr;

					// A "~br#" marker in the template means line breaks in the SMS must survive
					// normalisation.
					if (model.contains("~br#")) {
						smsStr = StringUtil.normalizeKeepBreaks(smsText);
					} else {
						smsStr = StringUtil.normalize(smsText);
					}

					model = StringUtil.normalize(model);

					if (StringUtil.matchTemplate(smsStr, model, true)) {// 主模板匹配成功
						match = true;
						// A non-numeric model ID throws into the catch below after match is
						// already true.
						modelId = Integer.parseInt(set.getModelID());

						// 12306：座号占位符改为 #{} 形式
						if ("12306".equals(smsPort) && model != null) {
							model = model.replace("${txt_座号}", "#{txt_座号}");
							model = model.replace("${txt_>号_座号}", "#{txt_>号_座号}");
							model = model.replace("${txt_>铺_座号}", "#{txt_>铺_座号}");
						}

						// 模板中的预留占位符，按 key、value 成对出现
						List<String> restricts = StringUtil.findReservedFields(model);

						// Reserved fields only count when they come in key/value pairs; any other
						// count falls to the plain extraction in the else branch.
						if (restricts != null && restricts.size() > 0 && restricts.size() % 2 == 0) {
							List<String> valueList = new ArrayList<>();
							List<String> keyList = new ArrayList<>();
							// Even positions are keys and odd positions are values, so [k0, v0,
							// k1, v1] gives keys [k0, k1] and values [v0, v1].
							for (int j = 0; j < restricts.size(); j++) {
								if ((j + 1) % 2 == 0) {
									valueList.add(restricts.get(j));
								} else {
									keyList.add(restricts.get(j));
								}
							}
							// 把模板的预留占位符替换为空
							if (keyList.size() > 0 && valueList.size() == keyList.size()) {
								for (int j = 0; j < keyList.size(); j++) {
									// Removing each value pattern from the template lets the main
									// extraction capture the whole repeated block under its key,
									// reported as key + "[]".
									model = model.replace(valueList.get(j), "");
								}
							}
							List<StringPair> keyValue = extractKeyValues(context, smsStr, model, true);
							if (keyValue != null && keyValue.size() > 0) {
								for (StringPair pair : keyValue) {
									String k = pair.getKey();
									boolean hasReserved = false;// 是否有预留占位符
									for (int j = 0; j < keyList.size(); j++) {
										String key = keyList.get(j);
										if ((key + "[]").equals(k)) {
											hasReserved = true;
											break;
										}
									}
									if (hasReserved) {// 处理带预留占位符的字段
										List<StringPair> pairs;
										for (int j = 0; j < keyList.size(); j++) {
											String key = keyList.get(j) + "[]";
											String value = valueList.get(j);
											if (key.equals(k)) {// 如果key相等才进行处理
												String k_value = pair.getValue();// 匹配的短信值

												// 模板中的结尾的单位
												int end = value.length() - 1;
												String add = value.substring(end);
												// 单位前一个字符
												int startIndex = end - 1;
												String start = value.substring(startIndex, startIndex + 1);
												StringBuilder egle = new StringBuilder(add);
												// 结尾连续相同的单位字符全部拼接
												while (add.equals(start)) {
													egle.append(add);
													startIndex--;
													start = value.substring(startIndex, startIndex + 1);
												}

												// 值的末尾没有单位时补上单位
												if (k_value != null && k_value.lastIndexOf(egle.toString()) + egle.length() < k_value.length()) {
													k_value = k_value + egle;
												}
												// Each ${...} placeholder becomes a lazy ".*?" and
												// the whole pattern is wrapped in one group, so
												// every non-overlapping match of the block in
												// k_value becomes its own segment.
												String svalue = "(" + StringUtil.toRegex(value, false)
														.replaceAll("\\$\\{([^\\$\\{]*?)\\}", ".*?") + ")";

												List<String> list2 = new ArrayList<String>();
												Matcher m = Pattern.compile(svalue, Pattern.DOTALL).matcher(k_value);
												while (m.find()) {
													if (m.groupCount() > 0) {
														list2.add(m.group(0));
													}
												}
												for (String str : list2) {
													// Each segment is re-extracted against the reserved
													// value pattern itself, with non-exact matching.
													pairs = extractKeyValues(context, str, value, false);
													if (pairs != null && pairs.size() > 0) {
														String unitStr = "";
														String type = "";
														int indexKey = -1, indexValue = -1;
														int indexByUsed = -1, indexAll = -1, indexByUnUsed = -1, indexType = -1;
														String used = null, all = null, unused = null;
														for (int k2 = 0; k2 < pairs.size(); k2++) {
															StringPair pair2 = pairs.get(k2);
															if ("txt_业务名称".equals(pair2.getKey())) {
																type = pair2.getValue();
																indexType = k2;
															} else if ("txt_全部".equals(pair2.getKey())) {
																all = pair2.getValue();
																indexAll = k2;
															} else if ("txt_已使用".equals(pair2.getKey())) {
																used = pair2.getValue();
																indexByUsed = k2;
															} else if ("txt_剩余".equals(pair2.getKey())) {
																unused = pair2.getValue();
																indexByUnUsed = k2;
															} else if ("txt_key".equals(pair2.getKey())) {
																indexKey = k2;
															} else if ("txt_value".equals(pair2.getKey())) {
																indexValue = k2;
															}
														}
														// A progress bar needs the business name plus at
														// least two of total, used and remaining, because
														// the missing one is derived from the other two.
														if (indexType > -1 && (indexAll > -1 && indexByUsed > -1 || indexAll > -1 && indexByUnUsed > -1 || indexByUsed > -1 && indexByUnUsed > -1)) {
															progress = true;
															float allQuota = parseQuotaValue(all);
															float usedquota = parseQuotaValue(used);
															float unusedquota = parseQuotaValue(unused);
															// Example: total "10G", used missing, remaining
															// "2300M" gives all=10000 and unused=2300, so used
															// becomes 10000-2300=7700.
															if (allQuota == 0) {// 若全部流量为0，用(使用+剩余)换算全部流量
																allQuota = usedquota + unusedquota;
															}
															if (usedquota == 0) {// 若使用流量为0，用(全部-剩余)换算使用流量
																usedquota = allQuota - unusedquota;
															}
															if (unusedquota == 0) {// 若剩余流量为0，用(全部-使用)换算剩余流量
																unusedquota = allQuota - usedquota;
															}
															// 单位依次取自全部、已使用、剩余
															if (all != null) {
																used = all;
															}
															if (used != null) {
																unused = used;
															}

															if (unused != null) {
																// G values were already scaled to M by
																// parseQuotaValue, so any data size is labelled MB.
																if (unused.contains("MB") || unused.contains("M") || unused.contains("GB") || unused.contains("G")) {
																	unitStr = "MB";
																} else if (unused.contains("分钟") || unused.contains("分")) {
																	unitStr = "分钟";
																} else if (unused.contains("条")) {
																	unitStr = "条";
																} else if (unused.contains("元")) {
																	unitStr = "元";
																}
															}
															progressList.add(new SmsProgress(type, allQuota, usedquota, unusedquota, unitStr));
														} else if (indexKey > -1 && indexValue > -1) {// 说明是服务详情的短信
															list.add(new StringPair(pairs.get(indexKey).getValue(), pairs.get(indexValue).getValue()));
														} else {
															list.addAll(pairs);
														}
													}
												}
											}
										}
									} else {
										list.add(pair);
									}
								}
							}

						} else {// 其他情况直接走默认解析
							// Replaces the list with a new one, so the list passed to the buttons
							// and the result holds exactly this template's pairs.
							list = extractKeyValues(context, smsStr, model, true);
						}

						styleId = set.getStyleID();
						sceneName = set.getSubject();
						pictureUrl = set.getPictureUrl();
						buttonList = set.getButtonList();
						needShare = set.isNeedShare();
						sceneId = set.getSceneId();
						parentSceneId = set.getParentSceneId();

						String linkUrl = sceneName;

						/* 遍历按钮列表，对按钮的连接进行解析和替换 */
						if (buttonList != null) {
							for (Menu btn : buttonList) {
								// The evaluate flag must be read before openUrl is rewritten,
								// because the replacement removes the placeholder being compared.
								boolean bEvaluate = "sms_${txt_客服评价}".equals(btn.getOpenUrl());
								btn.setEvaluate(bEvaluate);
								// openUrl 中的模板关键字替换为从短信中解析的值
								btn.setOpenUrl(Menu.replaceOpenUrl(btn.getOpenUrl(), smsPort, smsStr, list, messageDate, linkUrl));
							}
						}

						// Stops at the first matching template, so earlier models take precedence.
						break;
					}
				}
			} while (false);
		} catch (Exception e) {
			// Errors are only logged; any values assigned before the failure still flow into the
			// card below.
			Log.e("CardParseEngine", ExceptionUtil.getStackTrace(e));
		}

		// For these styles, a validity-period field adds a calendar reminder button.
		if (match && ("10014".equals(styleId) || "10038".equals(styleId) || "10042".equals(styleId) || "10047".equals(styleId))) {
			boolean isNeedRemind = false;
			if (list != null && list.size() > 0) { // 有有效期的模板加创建提醒
				for (StringPair pair : list) {
					if ("txt_有效期".equals(pair.getKey()) || "txt_有效期限".equals(pair.getKey())) {
						isNeedRemind = true;
						break;
					}
				}
			}
			if (isNeedRemind) {
				if (buttonList == null) {
					buttonList = new ArrayList<>();
				}
				boolean isContainRemind = false;
				for (Menu mu : buttonList) {
					String openUrl = mu.getOpenUrl();
					if (openUrl != null && openUrl.startsWith("cal_")) {
						isContainRemind = true;
						break;
					}
				}
				// A reminder is added only when no existing button already opens a "cal_" URL and
				// there are fewer than three buttons; the URL joins the SMS text and the scene
				// name with "#^".
				if (!isContainRemind && buttonList.size() < 3) {
					Menu menu = new Menu(-3L, "创建提醒", "6", "cal_" + smsText + "#^" + sceneName);
					buttonList.add(menu);
				}
			}
		}

		int safeType = 0;// 0-普通(默认)，2/3-诈骗，6-违法不良
		// Fraud checks run only for texts no template matched, and the identification time is
		// recorded first.
		if (!match && SmsPlus.isSpamEnabled(context)) {
			FraudManager.getInstance().saveLastIdentiTime(context, messageDate);
			// 白名单、已恢复、已举报的短信不进行安全识别
			if (!SmsSafeApi.getIdentifyManager().isWhite(smsPort)
					&& !RecoveryApi.isRecoveryMessageExist(context, smsPort, smsText)
					&& !ReportApi.isReportMessageExist(context, messageDate + "", smsText)) {
				int threadId = SmsUtils.getThreadIdByAddress(context, smsPort);
				safeType = FraudIdentiApi.fraudIdentiSync(context, 0, threadId, smsPort, smsText, 1, messageDate + "");
				if (safeType == 2 || safeType == 3) {
					isFraud = true;
					serviceName = "疑似诈骗短信";
					sceneName = "疑似诈骗短信";
					logoUrl = "file:///android_asset/ic_fraud.png";
					primaryColor = "#FF4848";

					// This branch runs only without a template match, so buttonList is still the
					// empty list created at the start; the two buttons encode port, text and date
					// separated by "*".
					buttonList.add(new Menu(-1L, "标记为诈骗短信", "6", "spam_" + smsPort + "*" + smsText + "*" + messageDate));
					buttonList.add(new Menu(-1L, "这是正常短信", "6", "recovery_" + smsPort + "*" + smsText + "*" + messageDate));
					FraudManager.getInstance().refreshThread(context, threadId);
				} else if (safeType == 6) {
					// 违法不良短信同时标记为诈骗
					isFraud = true;
					isIllegal = true;
					serviceName = "疑似违法不良短信";
					sceneName = "疑似违法不良短信";
					logoUrl = "file:///android_asset/icon-illegal.png";
					primaryColor = "#F79F41";

					buttonList.add(new Menu(-1L, "标记为违法短信", "6", "spam_" + smsPort + "*" + smsText + "*" + messageDate));
					buttonList.add(new Menu(-1L, "这是正常短信", "6", "recovery_" + smsPort + "*" + smsText + "*" + messageDate));
					FraudManager.getInstance().refreshThread(context, threadId);
				} else {
					try {
						// Keyword matching decides isSpam only when fraud identification gave
						// another result; if the keyword service is unavailable, isSpam stays
						// false.
						int isSpamType = TxtIdentifyApi.matchKeyWord(smsPort, smsText);
						isSpam = isSpamType == 1;
					} catch (UnavailableException e) {
						Log.e("CardParseEngine", ExceptionUtil.getStackTrace(e));
					}
					// 其他识别结果按普通短信上报
					safeType = 0;
				}
			}
		}

		// SceneParser receives the shared pair and button lists to fill in, and its validity
		// replaces match, so a scene result can still produce a matched card.
		if (!match && !isSpam && !isFraud) {
			SceneParser.SceneInfo scene = SceneParser.parseScene(context, smsText, extraInfo, logoUrl, smsPort, messageDate, list, buttonList);
			if (scene != null) {
				match = scene.isValid();
				modelId = scene.getModelId();
				sceneName = scene.getSceneName();
				styleId = scene.getStyleId();
				logoUrl = scene.getLogoUrl();
				primaryColor = scene.getPrimaryColor();
				needShare = scene.isNeedShare();
				hideDownload = scene.isHideDownload();
				sceneId = scene.getId(); // 场景词id
				parentSceneId = scene.getParentId();// 父Id
			}
		}

		if (SmsPlus.isTerminal(context)) {
			LogManager.flushTerminal(context);
		}

		SmsCardData data = new SmsCardData();
		data.setPort(smsPort);
		data.setServerName(serviceName);
		data.setSmsText(smsText);
		data.setMatched(match);
		data.setSpam(isSpam);
		data.setFraud(isFraud);
		data.setHideDownload(hideDownload);
		data.setMenuList(buttonList);
		data.setSceneType(sceneName);
		data.setNeedShare(needShare);
		data.setMessageDate(messageDate);
		data.setSceneId(sceneId);
		data.setIllegal(isIllegal);
		data.setParentSceneId(parentSceneId);
		data.setPrimaryColor(primaryColor);
		data.getBundle().put("safeType", safeType);

		StatEvent statEvent;
		if (match) {
			data.setModelId(modelId);

			// A LinkedHashMap keeps extraction order; a repeated key keeps its first position but
			// takes the later value.
			HashMap<String, String> map = new LinkedHashMap<String, String>();

			for (StringPair pair : list) {
				String k = pair.getKey();
				if ("txt_ignore".equals(k) || "txt_joint".equals(k)) {
					// 去掉这两个参数
					continue;
				}

				if (!exactMatch) {
					k = TextExtractor.extractName(k);
				}

				map.put(k, pair.getValue());
			}

			data.setKeyValueMap(map);

			@SuppressWarnings("unchecked")
			String highLight[] = ServiceInfoParser.parseFields(styleId, (Map<String, String>) map.clone());
			final String hl_k = highLight[0];
			final String hl_v = highLight[1];
			// A highlight is set only when both key and value are non-empty and the style is not
			// the excluded one; in exact mode the key gets the "txt_" prefix so it matches the
			// keys kept in the map.
			if (!"10018".equals(styleId) && !TextUtils.isEmpty(hl_k) && !TextUtils.isEmpty(hl_v)) {
				if (exactMatch) {
					data.setHighLightKey("txt_" + hl_k);
				} else {
					data.setHighLightKey(hl_k);
				}
			}

			data.setProgressList(progressList);
			data.setStyleId(TimeUtil.normalizeStyleId(styleId));
			data.setIcon(logoUrl);
			data.setPictureUrl(pictureUrl);
			data.setPrimaryColor(primaryColor);
			data.setProgress(progress);

			// Matched cards report the model ID with their event; unmatched ones report only the
			// port.
			statEvent = new StatEvent(context, 101);
			statEvent.setPort(smsPort);
			statEvent.setModelId(modelId + "");
		} else {
			statEvent = new StatEvent(context, 102);
			statEvent.setPort(smsPort);
		}

		LogManager.enqueue(context, statEvent);

		return data;
	}

	/**
	 * 查询解析规则：先查本地库，为空时再从配置读取
	 */
	private static String queryPortValue(Context context, String value) {
		/* 查询 从本地 */
		String result = "";
		// A database exception returns the empty result at once and skips the config fallback; a
		// config failure also leaves it empty.
		try {
			result = RegularDatabase.getInstance(context).queryRegular(value);
		} catch (Exception e) {
			return result;
		}
		try {
			if (TextUtils.isEmpty(result)) {
				result = RegConfigReader.readRegConfig(context, value);
			}
		} catch (Exception e) {
			// ignored
		}
		return result;
	}

	/**
	 * 从文本中提取出所有的 &lt;Key, Value&gt; 数据
	 */
	private static List<StringPair> extractKeyValues(Context context,
			String raw, String model, boolean exactMatch) {
		// Template keys and SMS values are paired by position, and only when their counts are
		// equal; otherwise the list comes back empty.
		List<StringPair> list = new ArrayList<StringPair>();
		List<String> restricts = StringUtil.extractKeys(model);

		List<String> keys = restricts;

		List<String> values = StringUtil.extractValues(raw, model, exactMatch);

		if (keys != null && keys.size() > 0 && values != null
				&& values.size() == keys.size()) {
			for (int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);
				String value = values.get(i);
				if (key == null || value == null) {
					continue;
				}
				// Regex keys hold "##"-separated segments. A segment containing "Regex_" lists
				// rule names after its first underscore, each looked up and joined into one regex.
				// Other segments list field names split on "_". For example, "a_b##Regex_r1_r2"
				// gives fields txt_a and txt_b, matched against query(r1)+query(r2).
				if (key.contains("Regex_")) {
					List<String> bookList = new ArrayList<>();
					List<String> messageList = new ArrayList<>();
					String[] regexArray = key.split("##");
					for (String prefixRegex : regexArray) {
						if (prefixRegex.contains("Regex_")) {
							String[] pregexs = prefixRegex.substring(prefixRegex.indexOf("_") + 1).split("_");
							StringBuilder builder = new StringBuilder();
							for (String pregex : pregexs) {
								String currentValue = queryPortValue(context, pregex);
								builder.append(currentValue);

							}
							// Each Regex segment overwrites messageList, so only the last one
							// counts.
							messageList = StringUtil.findAll(value, builder.toString());

						} else {
							String[] ruleKeys =  prefixRegex.split("_");
							for (String ruleKey : ruleKeys) {
								if (!TextUtils.isEmpty(ruleKey)) {
									bookList.add("txt_" + ruleKey);
								}
							}
						}
					}
					// Fields and matches are paired by position. On a count mismatch, the whole
					// value is kept under "txt_" plus the text after the key's last underscore,
					// for example "txt_r2".
					if (bookList.size() == messageList.size() && 0 < bookList.size()) {
						for (int j = 0; j < bookList.size(); j++) {
							if (!TextUtils.isEmpty(bookList.get(j)) && !TextUtils.isEmpty(messageList.get(j))) {
								list.add(new StringPair(bookList.get(j), messageList.get(j)));
							}
						}
					} else {
						key = "txt_" + key.substring(key.lastIndexOf("_")+1);
						list.add(new StringPair(key, value));
					}


				} else {
					// Markers move text from key to value. "<" prepends the marker text to the
					// value, and ">" appends it: "txt_>号_座号" becomes key "txt_座号", with "号" added
					// to the value. Without an underscore after the marker, the rest of the key is
					// taken.
					if (key.contains("<")) {
						String header = key.substring(key.indexOf("<"));// 前缀
						if (header.contains("_")) {
							header = header.substring(0, header.indexOf("_") + 1);
						}
						key = key.replace(header, "");
						value = header.replace("<", "").replace("_", "") + value;
					} else if (key.contains(">")) {
						String tail = key.substring(key.indexOf(">"));// 后缀
						if (tail.contains("_")) {
							tail = tail.substring(0, tail.indexOf("_") + 1);
						}
						key = key.replace(tail, "");
						value = value + tail.replace(">", "").replace("_", "");
					}
					list.add(new StringPair(key, value));
				}
			}
		}

		return list;
	}

	
}
