/*
 * Turns SMS messages into reminder clips grouped by scene and attaches them to the scenes loaded
 * by SceneLoader. loadReminders drives the flow. filterExpired first drops messages that already
 * match a pending clip in ScheduleClipDatabase, ticket messages that a later 12306 refund notice
 * cancels, bills answered by a repayment message, and messages whose validity window has passed.
 * groupByScene then parses each remaining message with parseCard, which reads TerminalApi card
 * data, and files the clips by display type. It merges in stored clips and calendar events.
 * isReminderScene applies largely the same key tests as parseCard to a card without building a
 * clip.
 */
package cn.melvera.xin.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.cydatix.online.smsapi.TerminalApi;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.melvera.xin.calendar.CalendarQuery;
import cn.melvera.xin.database.ScheduleClipDatabase;
import cn.melvera.xin.util.ChineseDateParser;
import cn.melvera.xin.util.DateUtil;
import cn.melvera.xin.util.SmsUtils;
import cn.melvera.xin.util.SmsUtils.SmsMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReminderBuilder {

   /**
    * Returns the scene list with clip lists attached. If SceneLoader throws, the result is the
    * empty list created here. If a later step throws, the scenes are returned with whatever clips
    * were set before the failure.
    */
   protected static List<Scene> loadReminders(Context context, List<SmsUtils.SmsMessage> smsList) {
      List<Scene> scenes = new ArrayList<>();
      try {
         // 获取全部分类
         scenes = SceneLoader.getScenes(context);
         // Filtering must run before grouping so that dropped messages are never parsed. The list
         // passed in may be changed in place.
         smsList = filterExpired(context, smsList);
         Map<Integer, List<ScheduleClip>> clipMap = groupByScene(context, smsList);
         if (clipMap != null && clipMap.size() > 0) {
            for (Scene scene : scenes) {
               List<ScheduleClip> clips;
               // Only scene ids 200001 to 200007 take a list from the map. Any other scene keeps
               // its clips unchanged because of the continue. If grouping stopped early, get can
               // return null here and that null is set as the clip list.
               switch (scene.getSceneId()) {
                  case 200001:
                     clips = clipMap.get(200001);
                     break;
                  case 200002:
                     clips = clipMap.get(200002);
                     break;
                  case 200003:
                     clips = clipMap.get(200003);
                     break;
                  case 200004:
                     clips = clipMap.get(200004);
                     break;
                  case 200005:
                     clips = clipMap.get(200005);
                     break;
                  case 200006:
                     clips = clipMap.get(200006);
                     break;
                  case 200007:
                     clips = clipMap.get(200007);
                     break;
                  default:
                     continue;
               }
               scene.setClips(clips);
            }
         }
      } catch (Exception e) {
      }
      return scenes;
   }

   /**
    * 转化一条卡片短信为提醒类型的ScheduleClip对象
    */
   public static ScheduleClip parseCard(Context context, SmsMessage sms) {
      // The returned clip is always non-null. Callers tell a usable clip from a rejected one by
      // its display type, which is set only at the end of an accepted branch.
      ScheduleClip clip = new ScheduleClip();
      // 获取卡片短信信息
      SmsCardData data = TerminalApi.getCardDataManager(context).getCardData(context, sms.getAddress(), sms.getBody(), Long.parseLong(sms.getDate()), "2", true);
      // The message id is stored through setRepeatCount, and nothing else in this method uses that
      // field.
      clip.setRepeatCount(sms.getId());
      int sceneId = data.getSceneId();
      HashMap<String, String> tempMap = data.getKeyValueMap();
      LinkedHashMap<String, String> resultMap = new LinkedHashMap<>();
      // This is the default deadline text, the card's message date as a decimal string. It is used
      // only by branches that parse a deadline without overwriting it, such as a utility message
      // with no 缴费时间 field.
      String deadline = String.valueOf(data.getMessageDate());
      String moduleName = "";
      // A clip type of 100 is the default for accepted cards. A branch sets it to 0 to reject the
      // card, and the clip is then returned early with only its repeat count set.
      int clipType = 100;
      switch (sceneId) {
         case 200001:
            /**账单*/
            if (tempMap.containsKey("txt_账单金额") && tempMap.containsKey("txt_还款日")) {
               // A bill is accepted only when both the amount key and the due-date key are
               // present. Their prefix-free names become the display keys.
               resultMap.put("账单金额", tempMap.get("txt_账单金额"));
               resultMap.put("本期还款日", tempMap.get("txt_还款日"));
               if (data.getServerName() != null) {
                  moduleName = data.getServerName() + "账单";
               } else {
                  moduleName = sms.getAddress();
               }
               // The due-date text replaces the message-date default so that parseDeadline, which
               // also receives the message time, computes the reminder time.
               deadline = tempMap.get("txt_还款日");
            } else {
               clipType = 0;
            }
            if (clipType != 0) {
               clip.setPackageName(data.getPort());
               clip.setActionUrl(data.getSmsText());
               clip.setStartTime(data.getMessageDate());
               clip.setClipName(data.getIcon());
               clip.setKeyValueMap(resultMap);
               clip.setClipUrl(moduleName);
               clip.setClipId(clipType);
               clip.setUpdateTime(ChineseDateParser.parseDeadline(Long.parseLong(sms.getDate()), deadline));
               // The end time is one day after the deadline: 60*60*24*1000 = 86,400,000 ms. The
               // int product stays below the int limit before it is widened to long.
               clip.setEndTime(clip.getUpdateTime() + 60 * 60 * 24 * 1000);
               clip.setDisplayType(200001);
            } else {
               return clip;
            }
            break;
         case 200002:
            /**快递*/
            if (tempMap != null && tempMap.size() > 0) {
               // A tracking number takes precedence over a pickup code. A card with both keys goes
               // down this branch and becomes clip type 102.
               if (tempMap.containsKey("txt_快递单号")) {
                  resultMap.put("快递单号", tempMap.get("txt_快递单号"));
                  if (tempMap.containsKey("txt_取件地址")) {
                     resultMap.put("取件地址", tempMap.get("txt_取件地址"));
                  }
                  if (data.getServerName() != null) {
                     moduleName = data.getServerName();
                  } else {
                     moduleName = sms.getAddress();
                  }
                  clipType = 102;
               } else if (tempMap.containsKey("txt_取件码")) {
                  // A pickup-code card keeps clip type 100. Its module name comes only from the
                  // server name, without the address fallback used above.
                  resultMap.put("取件码", tempMap.get("txt_取件码"));
                  if (tempMap.containsKey("txt_取件地址")) {
                     resultMap.put("取件地址", tempMap.get("txt_取件地址"));
                  }
                  moduleName = data.getServerName();
                  if (TextUtils.isEmpty(moduleName)) {
                     // matches() requires the whole text to fit. For example,
                     // "【菜鸟驿站】您的韵达包裹已到XX，请凭“1234”及时取件。" sets the name, but the same text with
                     // anything appended does not. When neither the server name nor the pattern
                     // applies, the module name stays as getServerName returned it.
                     Matcher caiNiao = Pattern.compile("【菜鸟驿站】您的(?:[申中圆]通|韵达|天天|百世汇通|顺丰|邮政)包裹已到(.*)，请凭“(.*)”及时取件。").matcher(data.getSmsText());
                     if (caiNiao.matches()) {
                        moduleName = "菜鸟驿站";
                     }
                  }
               } else {
                  clipType = 0;
               }
            } else {
               clipType = 0;
            }
            if (clipType != 0) {
               clip.setPackageName(data.getPort());
               clip.setActionUrl(data.getSmsText());
               clip.setStartTime(data.getMessageDate());
               clip.setClipName(data.getIcon());
               clip.setKeyValueMap(resultMap);
               clip.setClipUrl(moduleName);
               clip.setClipId(clipType);
               // An express clip is timed from the SMS date, not from a parsed deadline. It ends 3
               // days later: 259,200,000 ms.
               clip.setUpdateTime(Long.parseLong(sms.getDate()));
               clip.setEndTime(clip.getUpdateTime() + 60 * 60 * 24 * 3 * 1000);
               clip.setDisplayType(200002);
            } else {
               return clip;
            }
            break;
         case 200004:
            /**话费提醒*/
            if (tempMap != null && tempMap.size() > 0) {
               // Only model ids -4 and -5 are accepted. Every field is copied with "txt_" removed,
               // so the display keys follow the card's own keys in HashMap iteration order.
               if (data.getModelId() == -4) {
                  for (Map.Entry<String, String> entry : tempMap.entrySet()) {
                     resultMap.put(entry.getKey().replace("txt_", ""), entry.getValue());
                  }
                  moduleName = "话费不足提醒";
               } else if (data.getModelId() == -5) {
                  for (Map.Entry<String, String> entry : tempMap.entrySet()) {
                     resultMap.put(entry.getKey().replace("txt_", ""), entry.getValue());
                  }
                  moduleName = "流量不足提醒";
               } else {
                  clipType = 0;
               }
            } else {
               // A null or empty field map returns the bare clip before any model check.
               return clip;
            }
            if (clipType != 0) {
               clip.setPackageName(data.getPort());
               clip.setActionUrl(data.getSmsText());
               clip.setStartTime(data.getMessageDate());
               clip.setClipName(data.getIcon());
               clip.setKeyValueMap(resultMap);
               clip.setClipUrl(moduleName);
               clip.setClipId(clipType);
               clip.setUpdateTime(Long.parseLong(sms.getDate()));
               // A balance reminder lasts 5 days from the SMS date: 432,000,000 ms, which still
               // fits in an int.
               clip.setEndTime(clip.getUpdateTime() + 60 * 60 * 24 * 5 * 1000);
               clip.setDisplayType(200004);
            } else {
               return clip;
            }
            break;
         case 200003:
            /**火车票、飞机票、酒店、门票*/
            if (tempMap.containsKey("txt_车次") && tempMap.containsKey("txt_发车日期") && tempMap.containsKey("txt_发车时间") && tempMap.containsKey("txt_出发地") && tempMap.containsKey("txt_座号")) {
               // Train tickets need five keys. Destination, gate and name are copied even when
               // absent, which leaves null values in the LinkedHashMap.
               resultMap.put("车次", tempMap.get("txt_车次"));
               resultMap.put("发车日期", tempMap.get("txt_发车日期"));
               resultMap.put("发车时间", tempMap.get("txt_发车时间"));
               resultMap.put("出发地", tempMap.get("txt_出发地"));
               resultMap.put("座号", tempMap.get("txt_座号"));
               resultMap.put("目的地", tempMap.get("txt_目的地"));
               resultMap.put("检票口", tempMap.get("txt_检票口"));
               resultMap.put("姓名", tempMap.get("txt_姓名"));
               moduleName = "火车票预订提醒";
               clipType = 103;
               // Date and time are joined with no separator. For example, "3月5日" and "08:30"
               // become "3月5日08:30", and parseDeadline receives that text.
               deadline = tempMap.get("txt_发车日期") + tempMap.get("txt_发车时间");
            } else if (tempMap.containsKey("txt_航班号") && tempMap.containsKey("txt_出发日期") && tempMap.containsKey("txt_出发时间") && tempMap.containsKey("txt_出发机场")) {
               resultMap.put("航班号", tempMap.get("txt_航班号"));
               resultMap.put("出发日期", tempMap.get("txt_出发日期"));
               resultMap.put("出发时间", tempMap.get("txt_出发时间"));
               resultMap.put("出发机场", tempMap.get("txt_出发机场"));
               resultMap.put("出发地", tempMap.get("txt_出发地"));
               resultMap.put("目的地", tempMap.get("txt_目的地"));
               resultMap.put("到达时间", tempMap.get("txt_到达时间"));
               resultMap.put("到达日期", tempMap.get("txt_到达日期"));
               resultMap.put("目的机场", tempMap.get("txt_目的机场"));
               moduleName = "飞机票预订提醒";
               clipType = 104;
               deadline = tempMap.get("txt_出发日期") + tempMap.get("txt_出发时间");
            } else if (tempMap.containsKey("txt_店名") && tempMap.containsKey("txt_入住时间")) {
               // Hotel and attraction tickets keep clip type 100, while trains use 103 and flights
               // 104.
               resultMap.put("店名", tempMap.get("txt_店名"));
               resultMap.put("入住时间", tempMap.get("txt_入住时间"));
               moduleName = "酒店预订提醒";
               deadline = tempMap.get("txt_入住时间");
            } else if (tempMap.containsKey("txt_项目名称") && tempMap.containsKey("txt_使用日期")) {
               resultMap.put("项目名称", tempMap.get("txt_项目名称"));
               resultMap.put("使用日期", tempMap.get("txt_使用日期"));
               moduleName = "门票预订提醒";
               deadline = tempMap.get("txt_使用日期");
            } else {
               // A card with none of the four key sets is rejected.
               clipType = 0;
            }
            if (clipType != 0) {
               clip.setPackageName(data.getPort());
               clip.setActionUrl(data.getSmsText());
               clip.setStartTime(data.getMessageDate());
               clip.setClipName(data.getIcon());
               clip.setKeyValueMap(resultMap);
               clip.setClipUrl(moduleName);
               clip.setClipId(clipType);
               clip.setUpdateTime(ChineseDateParser.parseDeadline(Long.parseLong(sms.getDate()), deadline));
               // A travel clip ends one day after the departure, check-in or use date.
               clip.setEndTime(clip.getUpdateTime() + 60 * 60 * 24 * 1000);
               clip.setDisplayType(200003);
            } else {
               return clip;
            }
            break;
         case 200005:
            /**水费、电费、燃气费*/
            // 只看第一个含“金额”的字段
            boolean hasAmount = false;
            // The loop stops at the first key containing 金额 that HashMap iteration meets. With
            // several amount keys, which one is shown depends on that order.
            for (String key : tempMap.keySet()) {
               if (key.contains("金额")) {
                  hasAmount = true;
                  resultMap.put(key.replace("txt_", ""), tempMap.get(key));
                  // The non-short-circuit | evaluates every contains call, but the result equals
                  // ||. Water keywords are tested before electricity, and electricity before gas,
                  // so text naming two utilities takes the earlier type.
                  if (data.getSmsText().contains("供水") | data.getSmsText().contains("自来水") | data.getSmsText().contains("水务") | data.getSmsText().contains("水司")) {
                     moduleName = "水费提醒";
                  } else if (data.getSmsText().contains("电力") | data.getSmsText().contains("电网") | data.getSmsText().contains("供电") | data.getSmsText().contains("热电")) {
                     moduleName = "电费提醒";
                  } else if (data.getSmsText().contains("燃气")) {
                     moduleName = "燃气费提醒";
                  } else {
                     // An amount with no utility keyword is rejected, but the break below still
                     // ends the key scan.
                     clipType = 0;
                  }
                  break;
               }
            }
            // A card whose keys never contain 金额 is rejected even though the payment-time block
            // below still runs.
            if (!hasAmount) {
               clipType = 0;
            }
            /**缴费时间处理*/
            if (!TextUtils.isEmpty(tempMap.get("txt_缴费时间"))) {
               resultMap.put("缴费时间", tempMap.get("txt_缴费时间"));
               // When present, the payment time is both shown and used as the deadline. Without
               // it, the deadline remains the message-date default.
               deadline = tempMap.get("txt_缴费时间");
            }
            if (clipType != 0) {
               clip.setPackageName(data.getPort());
               clip.setActionUrl(data.getSmsText());
               clip.setStartTime(data.getMessageDate());
               clip.setClipName(data.getIcon());
               clip.setKeyValueMap(resultMap);
               clip.setClipUrl(moduleName);
               clip.setClipId(clipType);
               clip.setUpdateTime(ChineseDateParser.parseDeadline(Long.parseLong(sms.getDate()), deadline));
               // A utility clip ends 5 days after the parsed deadline, not after the SMS date.
               clip.setEndTime(clip.getUpdateTime() + 60 * 60 * 24 * 5 * 1000);
               clip.setDisplayType(200005);
            } else {
               return clip;
            }
            break;
         case 200006:
            /**优惠券*/
            String content = data.getServerName() != null ? data.getServerName() : sms.getAddress();
            // The four alternatives are tried in order, and each one needs 有效期. A card with both
            // 优惠名称 and 奖励 shows only the first.
            if (tempMap.containsKey("txt_优惠名称") && tempMap.containsKey("txt_有效期")) {
               resultMap.put("优惠名称", tempMap.get("txt_优惠名称"));
               resultMap.put("有效期", tempMap.get("txt_有效期"));
               deadline = tempMap.get("txt_有效期");
            } else if (tempMap.containsKey("txt_奖励") && tempMap.containsKey("txt_有效期")) {
               resultMap.put("奖励", tempMap.get("txt_奖励"));
               resultMap.put("有效期", tempMap.get("txt_有效期"));
               deadline = tempMap.get("txt_有效期");
            } else if (tempMap.containsKey("txt_礼品名称") && tempMap.containsKey("txt_有效期")) {
               resultMap.put("礼品名称", tempMap.get("txt_礼品名称"));
               resultMap.put("有效期", tempMap.get("txt_有效期"));
               deadline = tempMap.get("txt_有效期");
            } else if (tempMap.containsKey("txt_优惠内容") && tempMap.containsKey("txt_有效期")) {
               resultMap.put("优惠内容", tempMap.get("txt_优惠内容"));
               resultMap.put("有效期", tempMap.get("txt_有效期"));
               deadline = tempMap.get("txt_有效期");
            }
            // Acceptance here is judged by whether a field was copied, since this branch never
            // touches clipType. A card matching no alternative is returned bare.
            if (resultMap.size() > 0) {
               clip.setPackageName(data.getPort());
               clip.setActionUrl(data.getSmsText());
               clip.setStartTime(data.getMessageDate());
               clip.setClipName(data.getIcon());
               clip.setKeyValueMap(resultMap);
               clip.setClipUrl(content);
               // Coupons always use clip id 100. Their module name comes from the content fallback
               // computed above.
               clip.setClipId(100);
               clip.setUpdateTime(ChineseDateParser.parseDeadline(Long.parseLong(sms.getDate()), deadline));
               // Start and end coincide at the expiry time, so a coupon clip has no extra display
               // window.
               clip.setEndTime(clip.getUpdateTime());
               clip.setDisplayType(200006);
            } else {
               return clip;
            }
            break;
         // Scene 200007 and unknown scenes are not parsed. Their clip keeps only the repeat count
         // and no display type.
         default:
            break;
      }
      return clip;
   }

   /**
    * 判断短信是否为提醒类型短信
    */
   public static boolean isReminderScene(SmsCardData data) {
      // Returns true only for cards that the matching parseCard branch would accept. It does not
      // check expiry or duplicates.
      int sceneId = data.getSceneId();
      HashMap<String, String> tempMap = data.getKeyValueMap();
      switch (sceneId) {
         case 200001:
            if (tempMap.containsKey("txt_账单金额") && tempMap.containsKey("txt_还款日")) {
               return true;
            }
            break;
         case 200003:
            // && binds tighter than ||, so the second condition is three separate key groups:
            // flight with four keys, hotel with two, and ticket with two. Any one group is enough.
            if (tempMap.containsKey("txt_车次")
                  && tempMap.containsKey("txt_发车日期")
                  && tempMap.containsKey("txt_发车时间")
                  && tempMap.containsKey("txt_出发地")
                  && tempMap.containsKey("txt_座号")) {
               return true;
            } else if (tempMap.containsKey("txt_航班号") && tempMap.containsKey("txt_出发日期") && tempMap.containsKey("txt_出发时间") && tempMap.containsKey("txt_出发机场")
                  || tempMap.containsKey("txt_店名") && tempMap.containsKey("txt_入住时间")
                  || tempMap.containsKey("txt_项目名称") && tempMap.containsKey("txt_使用日期")) {
               return true;
            }
            break;
         case 200002:
            // Either key is enough here. parseCard additionally rejects a null or empty map for
            // this scene.
            if (tempMap.containsKey("txt_快递单号") || tempMap.containsKey("txt_取件码")) {
               return true;
            }
            break;
         case 200004:
            // The null and size checks come before the model id. This is the only case that
            // tolerates a null field map.
            if (tempMap != null && tempMap.size() > 0 && (data.getModelId() == -4 || data.getModelId() == -5)) {
               return true;
            }
            break;
         case 200005:
            /**水费、电费、燃气费*/
            boolean hasAmount = false;
            // Only the presence of an amount key matters. Its value and position are not examined.
            for (String key : tempMap.keySet()) {
               if (key.contains("金额")) {
                  hasAmount = true;
                  break;
               }
            }
            if (!hasAmount) {
               return false;
            }
            // These are the same keyword groups parseCard uses to name the reminder. Text with an
            // amount but none of these keywords is not a reminder.
            if (data.getSmsText().contains("供水") | data.getSmsText().contains("自来水") | data.getSmsText().contains("水务") | data.getSmsText().contains("水司")) {
               return true;
            } else if (data.getSmsText().contains("电力") | data.getSmsText().contains("电网") | data.getSmsText().contains("供电") | data.getSmsText().contains("热电")) {
               return true;
            } else if (data.getSmsText().contains("燃气")) {
               return true;
            }
            break;
         case 200006:
            /**优惠券*/
            if (tempMap.containsKey("txt_优惠名称") && tempMap.containsKey("txt_有效期")
                  || tempMap.containsKey("txt_奖励") && tempMap.containsKey("txt_有效期")
                  || tempMap.containsKey("txt_礼品名称") && tempMap.containsKey("txt_有效期")
                  || tempMap.containsKey("txt_优惠内容") && tempMap.containsKey("txt_有效期")) {
               return true;
            }
            break;
         default:
            break;
      }
      // Any scene id outside 200001 to 200006, or any case whose checks failed, ends here as
      // false.
      return false;
   }

   /**
    * 过滤已过期短信
    */
   private static List<SmsMessage> filterExpired(Context context, List<SmsMessage> smsList) {
      // A null list returns null. Otherwise the list passed in is changed in place and returned.
      // An exception while checking one message leaves that message in the list and checking
      // goes on with the next one.
      if (smsList == null) return null;
      // Pending clips are read once and compared with every message, so clips added during this
      // call are not seen.
      List<ScheduleClip> pendingList = ScheduleClipDatabase.getInstance(context).getPendingClips();
      Iterator<SmsMessage> smsIterator = smsList.iterator();
      boolean isFiltered;
      // Other ticket messages cancelled by a refund are collected here and removed only after the
      // loop. Removing them from smsList while the iterator is live would break the iteration,
      // because only the current element can be removed through it.
      List<SmsMessage> tempRemoveList = new ArrayList<>();
      try {
         while (smsIterator.hasNext()) {
            SmsMessage sms = smsIterator.next();
            try {
            isFiltered = false;
            // 过滤数据库中已有的业务信息
            if (pendingList != null && pendingList.size() > 0) {
               for (ScheduleClip result : pendingList) {
                  String content = result.getActionUrl();
                  String address = result.getPackageName();
                  long time = result.getStartTime();
                  // A message counts as already stored when body, address and date all equal a
                  // pending clip's actionUrl, packageName and startTime. These are the fields
                  // parseCard fills from the card's text, port and message date.
                  if (sms.getBody().equals(content) && sms.getAddress().equals(address) && Long.parseLong(sms.getDate()) == time) {
                     isFiltered = true;
                     smsIterator.remove();
                     break;
                  }
               }
            }
            if (isFiltered) continue;
            // Card data is fetched with the same arguments as in parseCard, so both see the same
            // scene and fields for a message.
            SmsCardData data = TerminalApi.getCardDataManager(context).getCardData(context, sms.getAddress(), sms.getBody(), Long.parseLong(sms.getDate()), "2", true);
            int sceneId = data.getSceneId();
            HashMap<String, String> tempMap = data.getKeyValueMap();
            // 当前时间的时间戳
            long now = System.currentTimeMillis();
            // Only matched cards from port 12306 with fields are checked for refunds. A null port
            // throws here and is caught per message.
            if (data.isMatched() && tempMap != null && tempMap.size() > 0 && data.getPort().equals("12306")) {
               if (tempMap.containsKey("txt_退票结果")) {
                  // All 12306 messages of the last 45 days are fetched once for each refund
                  // notice.
                  List<SmsMessage> multipleSms = SmsUtils.getAddressMessagesForDays(context, "12306", 45);
                  for (SmsMessage refundSms : multipleSms) {
                     //如果短信内容相同，则不把用户当前这一条的短信加入到待退定列表
                     if (refundSms.getBody().equals(sms.getBody())) continue;
                     // Another message is treated as the refunded ticket only when it contains all
                     // four of the refund's date, train number, seat and name. The first such
                     // message is collected, and the search stops.
                     if (tempMap.get("txt_发车日期") != null && tempMap.get("txt_车次") != null && tempMap.get("txt_座号") != null && tempMap.get("txt_姓名") != null && refundSms.getBody().contains(tempMap.get("txt_发车日期")) && refundSms.getBody().contains(tempMap.get("txt_车次")) && refundSms.getBody().contains(tempMap.get("txt_座号")) && refundSms.getBody().contains(tempMap.get("txt_姓名"))) {
                        isFiltered = true;
                        tempRemoveList.add(refundSms);
                        break;
                     }
                  }
               }
            }
            // When a refund matched, the refund message itself stays in the list and skips the
            // expiry checks below. Only the ticket it cancels is removed later.
            if (isFiltered) continue;
            switch (sceneId) {
               case 200001:
                  // 获取对应发送号码一定日期范围内的所有短信
                  List<SmsMessage> multipleSms = SmsUtils.getAddressMessagesForDays(context, data.getPort(), 45);
                  // A repayment confirmation from the same port within 45 days that arrived after
                  // this bill drops it.
                  for (SmsMessage aMultipleSms : multipleSms) {
                     // 有“还款成功”或“已还清”等短信则过滤
                     if (Long.parseLong(aMultipleSms.getDate()) > Long.parseLong(sms.getDate()) && (aMultipleSms.getBody().contains("还款成功") || aMultipleSms.getBody().contains("已还清") || aMultipleSms.getBody().contains("已全额还款") || aMultipleSms.getBody().contains("成功还款"))) {
                        isFiltered = true;
                        break;
                     }
                  }

                  // If no repayment message was found, a bill is also dropped once its parsed due
                  // date is earlier than the current time.
                  if (!isFiltered && (tempMap.containsKey("txt_还款日"))) {
                     if (ChineseDateParser.parseDeadline(Long.parseLong(sms.getDate()), tempMap.get("txt_还款日")) < System.currentTimeMillis()) {
                        isFiltered = true;
                     }
                  }
                  break;
               case 200002:
                  // Only pickup-code messages expire here. Tracking-number messages are never
                  // dropped by age.
                  if (tempMap.containsKey("txt_取件码")) {
                     int validityHours = 72;
                     long messageTime = Long.parseLong(sms.getDate());
                     // The window is 72 hours from the SMS date. A gap that hoursBetween counts as
                     // 72 drops the message, and 71 keeps it.
                     if (DateUtil.hoursBetween(messageTime, now) >= validityHours) {
                        isFiltered = true;
                     }
                  }
                  break;
               case 200003:
                  // 出发日期
                  String startDate = "";
                  String startTime = "";
                  boolean flag;
                  // Train fields are preferred over flight fields. Both kinds of timed departure
                  // take the hour-based path, while hotel and ticket dates take the day-based
                  // path.
                  if (!TextUtils.isEmpty(tempMap.get("txt_发车日期")) && !TextUtils.isEmpty(tempMap.get("txt_发车时间"))) {
                     startDate = tempMap.get("txt_发车日期");
                     startTime = tempMap.get("txt_发车时间");
                     flag = true;
                  } else if (!TextUtils.isEmpty(tempMap.get("txt_出发日期")) && !TextUtils.isEmpty(tempMap.get("txt_出发时间"))) {
                     startDate = tempMap.get("txt_出发日期");
                     startTime = tempMap.get("txt_出发时间");
                     flag = true;
                  } else if (!TextUtils.isEmpty(tempMap.get("txt_入住时间"))) {
                     startDate = tempMap.get("txt_入住时间");
                     flag = false;
                  } else if (!TextUtils.isEmpty(tempMap.get("txt_使用日期"))) {
                     startDate = tempMap.get("txt_使用日期");
                     flag = false;
                  } else {
                     // With none of the fields present, both strings stay empty and still go
                     // through the timed path.
                     flag = true;
                  }
                  // 是否有时分
                  if (flag) {
                     // The date and time are joined by concatDateText and parsed against the SMS
                     // date to get the departure timestamp.
                     String startDateTime = ChineseDateParser.concatDateText(startDate, startTime);
                     long startTimeStamp = ChineseDateParser.parseDeadline(Long.parseLong(sms.getDate()), startDateTime);
                     long diffHours = DateUtil.hoursBetween(startTimeStamp, now);
                     // A timed trip is dropped once hoursBetween from departure to now reaches 24,
                     // so a train leaving at 08:00 is still kept at 07:00 the next day.
                     if (diffHours >= 24) {
                        isFiltered = true;
                     }
                  } else {
                     String startDateTime = ChineseDateParser.concatDateText(startDate, "");
                     long startTimeStamp = ChineseDateParser.parseDeadline(Long.parseLong(sms.getDate()), startDateTime);
                     // A date-only booking is dropped once daysBetween from that date to now
                     // reaches 1.
                     long diffHours = DateUtil.daysBetween(startTimeStamp, now);
                     if (diffHours >= 1) {
                        isFiltered = true;
                     }
                  }
                  break;
               case 200004:
                  // Balance reminders expire 5 days after the SMS date, which matches the 5-day
                  // end time parseCard gives them.
                  int validityDay = 5;
                  long messageTime = Long.parseLong(sms.getDate());
                  if (DateUtil.daysBetween(messageTime, now) >= validityDay) {
                     isFiltered = true;
                  }
                  break;
               case 200005:
                  // validityDay and messageTime are declared in the previous case. Java scopes
                  // them to the whole switch block, so this case must assign them before use, as
                  // it does here.
                  validityDay = 5;
                  messageTime = Long.parseLong(sms.getDate());
                  if (DateUtil.daysBetween(messageTime, now) >= validityDay) {
                     isFiltered = true;
                  }
                  break;
               case 200006:
                  String deadline;
                  // A coupon without an expiry is never dropped by age. With one, it is dropped as
                  // soon as the current time passes the parsed expiry.
                  if (!TextUtils.isEmpty(tempMap.get("txt_有效期"))) {
                     deadline = tempMap.get("txt_有效期");
                     long deadlineTime = ChineseDateParser.parseDeadline(Long.parseLong(sms.getDate()), deadline);
                     if (now > deadlineTime) {
                        isFiltered = true;
                     }
                  }
                  break;
               default:
                  break;
            }
            // Only iterator removal is allowed while iterating, so the current message is removed
            // here rather than through smsList.
            if (isFiltered) {
               smsIterator.remove();
            }
            } catch (Exception e) {
               Log.i("CZF_TAG", "异常:" + e.toString());
            }
         }

         // 移除已退票对应的车票短信
         if (tempRemoveList.size() > 0) {
            for (SmsMessage sms : tempRemoveList) {
               // Both contains and remove rely on SmsMessage equality between the separately
               // fetched message and the list entry. A message appearing twice loses only one
               // copy.
               if (smsList.contains(sms)) {
                  smsList.remove(sms);
                  Log.i("CZF_TAG", "滤除--" + sms.getBody());
               }
            }
         }
      } catch (Exception e) {
         // This catch covers failures outside the per-message try, such as in the removal loop.
         // The list is returned in whatever state it reached.
         Log.i("CZF_TAG", "异常:" + e.toString());
      }

      return smsList;
   }

   /**
    * 按分类对ScheduleClip进行分组
    */
   private static Map<Integer, List<ScheduleClip>> groupByScene(Context context, List<SmsMessage> smsList) {
      // Each list collects clips of one display type, from 200001 to 200006 in the order declared,
      // and calendarList holds scene 200007.
      List<ScheduleClip> bills = new ArrayList<>();
      List<ScheduleClip> expresses = new ArrayList<>();
      List<ScheduleClip> trains = new ArrayList<>();
      List<ScheduleClip> fees = new ArrayList<>();
      List<ScheduleClip> hotels = new ArrayList<>();
      List<ScheduleClip> courses = new ArrayList<>();
      List<ScheduleClip> calendarList = new ArrayList<>();
      Map<Integer, List<ScheduleClip>> clipMap = new HashMap<>();
      try {
         if (smsList != null) {
            for (SmsMessage sms : smsList) {
               ScheduleClip clip;
               try {
                  // A message whose parsing throws is skipped, so one bad card does not stop the
                  // others.
                  clip = parseCard(context, sms);
               } catch (Exception e) {
                  continue;
               }
               // Clips whose display type is none of the six codes, including rejected cards, are
               // not filed anywhere.
               switch (clip.getDisplayType()) {
                  case 200001:
                     bills.add(clip);
                     break;
                  case 200002:
                     expresses.add(clip);
                     break;
                  case 200003:
                     trains.add(clip);
                     break;
                  case 200004:
                     fees.add(clip);
                     break;
                  case 200005:
                     hotels.add(clip);
                     break;
                  case 200006:
                     courses.add(clip);
                     break;
               }
            }

            // Each list is sorted by ScheduleClip's own compareTo ordering before stored clips are
            // added.
            Collections.sort(bills);
            Collections.sort(expresses);
            Collections.sort(trains);
            Collections.sort(fees);
            Collections.sort(hotels);
            Collections.sort(courses);
            clipMap.put(200001, bills);
            clipMap.put(200002, expresses);
            clipMap.put(200003, trains);
            clipMap.put(200004, fees);
            clipMap.put(200005, hotels);
            clipMap.put(200006, courses);
         }

         //查询数据库中的业务
         Set<Integer> keys = clipMap.keySet();
         // When smsList is null, the map is still empty here, so no stored clips are added and
         // only the calendar list is filled.
         for (int key : keys) {
            //查询出数据库中当前场景的业务提醒
            List<ScheduleClip> tempAddedClips = ScheduleClipDatabase.getInstance(context).getClipsBySceneAndType(key, 1);
            if (tempAddedClips != null && tempAddedClips.size() > 0) {
               //添加到提醒里
               clipMap.get(key).addAll(tempAddedClips);
               //重新排序
               Collections.sort(clipMap.get(key));
            }
         }
         // Calendar events are kept apart from the stored-clip merge. A null result leaves an
         // empty list under 200007.
         List<ScheduleClip> clips = CalendarQuery.getMergedEvents(context);
         if (clips != null) {
            calendarList.addAll(clips);
            Collections.sort(calendarList);
         }
         // 200007 is put last, so it is missing if anything earlier throws, and loadReminders then
         // gets null for that scene.
         clipMap.put(200007, calendarList);
      } catch (Exception e) {
      }
      return clipMap;
   }
}
