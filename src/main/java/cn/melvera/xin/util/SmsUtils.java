package cn.melvera.xin.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Telephony;
import android.text.TextUtils;

import cn.melvera.xin.R;
import cn.melvera.xin.database.SmsDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Every member is static and the class holds no state between calls, so each call queries the
 * provider afresh.
 */
public class SmsUtils {

    /**
     * Returns the thread_id of the first row the provider yields for an exact address match, or 0
     * when no row matches, the cursor is null or the query throws. No sort order is given, so when
     * several rows match, the provider's default order decides which one is read.
     */
    public static int getThreadIdByAddress(Context context, String address) {
        Cursor cursor = null;
        int threadId = 0;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://sms/"), null, "address=?",
                    new String[]{address}, null);
            if (cursor != null && cursor.moveToFirst()) {
                threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return threadId;
    }

    /**
     * The newest message in the provider (highest _id), or null when there is none or the query
     * fails.
     */
    public static SmsMessage getLatestSms(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://sms/"), null, null, null, "_id desc");
            if (cursor != null && cursor.moveToFirst()) {
                return readMessage(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    /**
     * Maps the cursor's current row to an SmsMessage without moving the cursor, so callers must
     * position it first. Columns are looked up by name, so the query must include all eight; the
     * null projections used with it return every column.
     */
    private static SmsMessage readMessage(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
        String address = cursor.getString(cursor.getColumnIndex("address"));
        String body = cursor.getString(cursor.getColumnIndex("body"));
        String subject = cursor.getString(cursor.getColumnIndex("subject"));
        int read = cursor.getInt(cursor.getColumnIndex("read"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        return new SmsMessage(id, threadId, body, subject, address, type, read, date);
    }

    /**
     * Returns the epoch milliseconds of local midnight day days before today. The time of day is
     * zeroed first and then the date is stepped back, so day 7 on a Wednesday afternoon gives the
     * midnight that starts the previous Wednesday, and day 0 gives the start of today.
     */
    private static Long getStartMillisDaysAgo(int day){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(new Date().getTime());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, -day);
        return c.getTime().getTime();
    }

    /**
     * Builds one SmsThread per thread_id from its newest usable message: rows come sorted date
     * desc, so the first row kept for a thread is its latest one. Returns null when the cursor is
     * null or the query throws, and returns the list built so far when a row fails in the middle
     * of the loop.
     */
    public static List<SmsThread> getConversations(Context context) {
        Cursor cursor = null;
        List<SmsThread> smsThreads = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.parse("content://sms/");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uri = Telephony.Sms.CONTENT_URI;
            }
            cursor = cr.query(uri, null, null, null, "date desc");
            if (cursor != null) {
                String number;
                String msgbody;
                String msgdate;

                smsThreads = new ArrayList<>();

                // Holds the thread ids already emitted; contains is a linear scan, so the loop's
                // cost grows with the square of the number of threads.
                List<Integer> allNumbers = new ArrayList<>();
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("thread_id"));
                    number = cursor.getString(cursor.getColumnIndex("address"));
                    msgbody = cursor.getString(cursor.getColumnIndex("body"));
                    msgdate = cursor.getString(cursor.getColumnIndex("date"));

                    // The empty check runs before the thread is claimed, so a thread whose newest
                    // message has no address or body takes its preview from its next
                    // newer-than-rest message instead.
                    if (TextUtils.isEmpty(number) || TextUtils.isEmpty(msgbody))
                        continue;

                    if (!allNumbers.contains(id)) {
                        allNumbers.add(id);
                        // contactName is passed as null; no method in this class fills it in.
                        SmsThread smsThread = new SmsThread(id, number, null, msgbody, msgdate);
                        smsThreads.add(smsThread);
                    }

                }


            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return smsThreads;
    }

    /**
     * Returns the thread's messages oldest first by _id, leaving out drafts (type 3) and any
     * message whose _id is in SmsDatabase.getAllIds. Returns null if the cursor is null or
     * anything throws before the list exists.
     */
    public static List<SmsMessage> getThreadMessages(Context context, int threadId) {
        Cursor cursor = null;
        List<SmsMessage> threadMessages = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.parse("content://sms/");
            // threadId is bound as a selection argument string rather than concatenated into the
            // clause.
            cursor = cr.query(uri, null, "thread_id=?",
                    new String[]{threadId + ""}, "_id asc"
            );
            if (cursor != null) {
                boolean useFilter = true;
                List<Integer> filterIds = SmsDatabase.getInstance(context).getAllIds();
                // A null or empty id list turns filtering off, so every non-draft row passes;
                // otherwise each row costs a linear contains over the id list.
                if (filterIds == null || filterIds.size() <= 0)
                    useFilter = false;
                threadMessages = new ArrayList<>();
                while (cursor.moveToNext()) {
                    SmsMessage smsMessage = readMessage(cursor);
                    if (smsMessage.getType() == 3) {
                        //draft
                        continue;
                    }
                    if (useFilter) {
                        if (!filterIds.contains(smsMessage.getId()))
                            threadMessages.add(smsMessage);
                    } else {
                        threadMessages.add(smsMessage);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return threadMessages;
    }


    /**
     * Computes local midnight days days ago, the same way getStartMillisDaysAgo does, and
     * delegates to getInboxMessagesSince, so days 0 covers everything since the start of today.
     */
    public static List<SmsMessage> getAddressMessagesForDays(Context context, String address,int days){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(new Date().getTime());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, -days);
        return getInboxMessagesSince(context,address,c.getTime().getTime());
    }

    /**
     * Returns received messages (type 1) dated at or after millis, newest first. A null address
     * returns every sender's messages. The query runs outside the try, so a provider exception
     * reaches the caller, while a failure while reading rows returns whatever was already
     * collected.
     */
    public static List<SmsMessage> getInboxMessagesSince(Context context, String address,long millis) {
        Cursor cursor;
        List<SmsMessage> inboxMessages = null;
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse("content://sms/");
        if(address != null) {
            cursor = cr.query(uri, null, "date>=? And type=? And address = ?",
                    new String[]{millis + "","1",""+address}, "date asc"
            );
        }else {
            cursor = cr.query(uri, null, "date>=? And type=?",
                    new String[]{millis + "","1"}, "date asc"
            );
        }
        try {
            if (cursor != null) {
                inboxMessages = new LinkedList<>();
                while (cursor.moveToNext()) {
                    SmsMessage smsMessage = readMessage(cursor);
                    // Rows arrive date asc and each one is inserted at the head, which reverses
                    // them: rows dated 10, 20, 30 end up as 30, 20, 10. A LinkedList keeps each
                    // head insertion constant time.
                    inboxMessages.add(0,smsMessage);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return inboxMessages;
    }

    /**
     * Works like getConversations, but keeps only rows whose address is in addresses, skips ids
     * from SmsDatabase.getAllIds and stamps each SmsThread with category. The id list is loaded
     * outside the try, so a failure there reaches the caller. Only five columns are fetched, which
     * is enough because rows never go through readMessage.
     */
    public static List<SmsThread> getConversationsForAddresses(Context context, List<String> addresses, int category) {
        List<SmsThread> smsThreads = null;
        boolean useFilter = true;
        List<Integer> filterIds = SmsDatabase.getInstance(context).getAllIds();
        if (filterIds == null || filterIds.size() <= 0)
            useFilter = false;
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.parse("content://sms/");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uri = Telephony.Sms.CONTENT_URI;
            }
            cursor = cr.query(uri,
                    new String[]{"thread_id", "address", "body", "date", "_id"},
                    null, null, "date desc");

            if (cursor != null) {
                String number;
                int id;
                String msgbody;
                String msgdate;
                smsThreads = new ArrayList<>();
                List<Integer> allNumbers = new ArrayList<>();
                cursor.getCount();

                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndex("thread_id"));
                    number = cursor.getString(cursor.getColumnIndex("address"));
                    msgbody = cursor.getString(cursor.getColumnIndex("body"));
                    msgdate = cursor.getString(cursor.getColumnIndex("date"));
                    int mId = cursor.getInt(cursor.getColumnIndex("_id"));
                    // contains uses equals, so a sender stored with a different prefix or spacing
                    // does not match.
                    if (addresses.contains(number)) {
                        // Filtered ids are skipped before the thread is claimed, so when a
                        // thread's newest message is filtered out, an older message becomes its
                        // preview.
                        if (useFilter && filterIds.contains(mId))
                            continue;
                        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(msgbody))
                            continue;
                        if (!allNumbers.contains(id)) {
                            allNumbers.add(id);
                            SmsThread smsThread = new SmsThread(id, number, null, msgbody, msgdate);
                            smsThread.setCategory(category);
                            smsThreads.add(smsThread);
                        }

                    }

                }

            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return smsThreads;
    }


    /**
     * Lists one SmsThread per thread like getConversations and leaves out filtered ids. With
     * mobileOnly set it also classifies unknown non-mobile senders and saves their ports as a side
     * effect. That step does not change which threads are returned.
     */
    public static List<SmsThread> getConversationsFiltered(Context context, boolean mobileOnly) {
        List<Integer> filterIds = SmsDatabase.getInstance(context).getAllIds();
        boolean useFilter = true;
        if (filterIds == null || filterIds.size() <= 0)
            useFilter = false;
        List<String> allPorts = null;
        if (mobileOnly) {
            // Together, the five resource arrays form the list of known ports, and a sender
            // already in it is never classified.
            String[] financePorts = context.getResources().getStringArray(R.array.finance_ports);
            String[] expressPorts = context.getResources().getStringArray(R.array.express_ports);
            String[] travelPorts = context.getResources().getStringArray(R.array.travel_ports);
            String[] liveServicesPorts = context.getResources().getStringArray(R.array.live_payment_ports);
            String[] operatorPorts = context.getResources().getStringArray(R.array.operator_ports);
            allPorts = new ArrayList<>();
            allPorts.addAll(Arrays.asList(financePorts));
            allPorts.addAll(Arrays.asList(expressPorts));
            allPorts.addAll(Arrays.asList(travelPorts));
            allPorts.addAll(Arrays.asList(liveServicesPorts));
            allPorts.addAll(Arrays.asList(operatorPorts));
        }
        Cursor cursor = null;
        List<SmsThread> smsThreads = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.parse("content://sms/");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uri = Telephony.Sms.CONTENT_URI;
            }
            cursor = cr.query(uri,
                    new String[]{"thread_id", "address", "body", "date", "_id"},
                    null, null, "date desc");

            if (cursor != null) {
                String number;
                int id;
                String msgbody;
                String msgdate;
                smsThreads = new ArrayList<>();
                List<Integer> allNumbers = new ArrayList<>();

                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndex("thread_id"));
                    number = cursor.getString(cursor.getColumnIndex("address"));
                    msgbody = cursor.getString(cursor.getColumnIndex("body"));
                    msgdate = cursor.getString(cursor.getColumnIndex("date"));
                    int mId = cursor.getInt(cursor.getColumnIndex("_id"));
                    if (useFilter && filterIds.contains(mId))
                        continue;
                    if (mobileOnly) {
                        // Unknown non-mobile senders are classified by message text and their port is stored
                        if (!TextMatcher.isMobileNumber(number)) {
                            // allPorts is only built when mobileOnly is true, which is also the
                            // only branch that reads it.
                            if (!allPorts.contains(number)) {
                                int category = TextMatcher.classify(msgbody);
                                // A classify result of 100008 is not saved; any other category is
                                // passed with the sender to PortPreferences.savePort. savePort is
                                // called once for each qualifying row, not once per sender.
                                if (category != 100008) {
                                    PortPreferences.savePort(context, category, number);
                                }
                            }
                        }

                    }
                    // This check runs after the classification step, so rows with an empty body
                    // are still classified when mobileOnly is set.
                    if (TextUtils.isEmpty(number) || TextUtils.isEmpty(msgbody))
                        continue;

                    if (!allNumbers.contains(id)) {
                        allNumbers.add(id);
                        SmsThread smsThread = new SmsThread(id, number, null, msgbody, msgdate);
                        smsThreads.add(smsThread);
                    }

                }

            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return smsThreads;
    }

    /**
     * Deletes one row by _id and returns true when the provider reports at least one deleted row.
     * On zero rows or an exception, on KitKat and later, it starts the system prompt to make this
     * app the default SMS app if it is not already. The method still returns false in that case,
     * so the caller has to retry once the user agrees.
     */
    public static boolean deleteMessage(Context context, long messageId) {
        boolean deleted = false;
        try {
            int t = context.getContentResolver().delete(Uri.parse("content://sms/"), "_id=?", new String[]{messageId + ""});
            if (t != 0) {
                deleted = true;
            }
        } catch (Exception e) {
        }

        if (!deleted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSms = Telephony.Sms.getDefaultSmsPackage(context);
                if (!context.getPackageName().equals(defaultSms)) {
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
                    context.startActivity(intent);
                }
            }
        }
        return deleted;
    }

    /**
     * Checks for a row with exactly this address, body and date. The result starts as true, so a
     * query that throws or returns a null cursor reports the message as existing; only a non-null,
     * empty cursor gives false.
     */
    public static boolean messageExists(Context context, String address, String body, long date) {
        boolean exists = true;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://sms/"), null,
                    " address = ? and body=? and date=? ", new String[]{address, body, date + ""}, null);
            if (cursor != null && !cursor.moveToFirst()) {
                exists = false;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return exists;
    }

    /**
     * Deletes a whole thread through the conversations/<threadId> uri. The return value and the
     * default-app fallback work as in deleteMessage.
     */
    public static boolean deleteConversation(Context context, long threadId) {
        boolean deleted = false;
        try {
            int t = context.getContentResolver().delete(Uri.parse("content://sms/conversations/"+threadId), null, null);
            if (t != 0) {
                deleted = true;
            }
        } catch (Exception e) {
        }

        if (!deleted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSms = Telephony.Sms.getDefaultSmsPackage(context);
                if (!context.getPackageName().equals(defaultSms)) {
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
                    context.startActivity(intent);
                }
            }
        }
        return deleted;
    }

    /**
     * Deletes every message whose address equals any entry and returns true when at least one row
     * was removed. The default-app fallback is the same as in deleteMessage.
     */
    public static boolean deleteMessagesByAddress(Context context, String[] addresses) {
        boolean deleted = false;
        String v = "";
        for (String p : addresses) {
            // Adds one placeholder per address, so three addresses give ?,?,? once the trailing
            // comma is cut, and the placeholders line up with the addresses passed as selection
            // arguments. The cut runs outside the try and needs at least one element in the array.
            v += "?,";
        }
        v = v.substring(0, v.length() - 1);
        try {
            int t = context.getContentResolver().delete(Uri.parse("content://sms/"), "address in (" + v + ")",
                    addresses);
            if (t != 0) {
                deleted = true;
            }
        } catch (Exception e) {
        }
        if (!deleted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSms = Telephony.Sms.getDefaultSmsPackage(context);
                if (!context.getPackageName().equals(defaultSms)) {
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
                    context.startActivity(intent);
                }
            }
        }
        return deleted;
    }

    /**
     * Groups all non-draft messages by sender address. Rows are read _id asc and LinkedHashMap
     * keeps insertion order, so keys follow each address's oldest message and every list runs
     * oldest first. No filter ids are applied. Returns null if the cursor is null or anything
     * throws before the map exists.
     */
    public static LinkedHashMap<String,List<SmsMessage>> getMessagesGroupedByAddress(Context context){
        LinkedHashMap<String,List<SmsMessage>> messageMap = null;
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.parse("content://sms/");
            cursor = cr.query(uri, null,
                    null, null, "_id asc"
            );
            if (cursor != null) {
                messageMap = new LinkedHashMap<>();
                while (cursor.moveToNext()) {
                    SmsMessage smsMessage = readMessage(cursor);
                    if (smsMessage.getType() == 3) {
                        //draft
                        continue;
                    }

                    // LinkedHashMap accepts a null key, so messages without an address are grouped
                    // together under null.
                    if(messageMap.containsKey(smsMessage.getAddress())) {
                        List<SmsMessage> messages = messageMap.get(smsMessage.getAddress());
                        messages.add(smsMessage);
                    }else {
                        List<SmsMessage> messages = new ArrayList<>();
                        messages.add(smsMessage);
                        messageMap.put(smsMessage.getAddress(),messages);
                    }

                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return messageMap;

    }

    /**
     * Same as getThreadMessages but without the SmsDatabase id filter: returns every non-draft
     * message of the thread, oldest first.
     */
    public static List<SmsMessage> getAllThreadMessages(Context context, int threadId) {
        Cursor cursor = null;
        List<SmsMessage> threadMessages = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.parse("content://sms/");
            cursor = cr.query(uri, null, "thread_id=?",
                    new String[]{threadId + ""}, "_id asc"
            );
            if (cursor != null) {
                threadMessages = new ArrayList<>();
                while (cursor.moveToNext()) {
                    SmsMessage smsMessage = readMessage(cursor);
                    if (smsMessage.getType() == 3) {
                        //draft
                        continue;
                    }
                    threadMessages.add(smsMessage);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return threadMessages;
    }

    /**
     * Returns messages newest first by _id, each within a sender-dependent window counted from
     * local midnight: 45 days for the first address list, 17 for the second and 7 for all others.
     * Unlike the other readers, it keeps drafts, ignores the filter ids and prints the stack trace
     * on failure.
     */
    public static List<SmsMessage> getRecentImportantMessages(Context context) {
        Cursor cursor = null;
        List<SmsMessage> filteredMessages = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.parse("content://sms/");

            // The three cutoffs bind to the three ? placeholders in the order they appear in
            // selection, so reordering one side without the other pairs a list with a different
            // window.
            long lLong = getStartMillisDaysAgo(45);
            long mLong = getStartMillisDaysAgo(17);
            long sLong = getStartMillisDaysAgo(7);

            StringBuilder fNumberBuilder = new StringBuilder("'12306','1065753256259','1065795530','95361','95339','95373','1065502515801','10690155','106980000666','95010','1069009295071999','95539310','106911537271','1069003695070110','95530','95524','95583','95557'");

            StringBuilder sNumberBuilder = new StringBuilder("'95533','95580','95559','95528','95555','1065795555','95533','106575195528','106980095558','95588','95561','106575170001','106902895568','106902895577','95595','106902896198','95566','10657924365','1069000795352','10657101409888','95594','1069095599','95511'");


            // First list reaches back 45 days, second list 17 days, all other senders 7 days
            String selection = "address in ("+fNumberBuilder.toString()+") And date>= ? or "+"address in ("+sNumberBuilder.toString()+") And date>= ? or "
                    +"address not in ("+fNumberBuilder.toString()+sNumberBuilder.toString()+") And date>= ?";


           // SQL AND binds tighter than OR, so each address test pairs with its own date bound
           // without needing parentheses.
           cursor = cr.query(uri,
                    null,
                    selection,
                    new String[]{lLong+"",mLong+"",sLong+""}, "_id desc"
            );
            if (cursor != null) {
                filteredMessages = new ArrayList<>();
                while (cursor.moveToNext()) {
                    SmsMessage smsMessage = readMessage(cursor);
                    filteredMessages.add(smsMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return filteredMessages;

    }

    /**
     * Snapshot of one SMS row as built by readMessage. It is Parcelable, so instances can be
     * written into a Parcel and rebuilt through CREATOR.
     */
    public static class SmsMessage implements Parcelable {
        private int id;
        private int threadId;
        /**
         * read and type hold the provider's integer columns unchanged; the queries above treat
         * type 1 as received and type 3 as draft.
         */
        private int read;
        private String address;
        private String subject;
        private String body;
        private int type;
        /**
         * date holds the provider's millisecond timestamp as a string, so comparing two dates as
         * strings is not chronological when their digit counts differ.
         */
        private String date;

        public SmsMessage() {
        }

        public SmsMessage(int id, int threadId, String body, String subject, String address, int type, int read, String date) {
            this.id = id;
            this.threadId = threadId;
            this.body = body;
            this.subject = subject;
            this.address = address;
            this.type = type;
            this.read = read;
            this.date = date;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public int getThreadId() {
            return threadId;
        }

        public void setThreadId(int threadId) {
            this.threadId = threadId;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getBody() {
            return body;
        }

        public void setType(int type) {
            this.type = type;
        }


        public void setDate(String date) {
            this.date = date;
        }

        public String getAddress() {
            return address;
        }

        public void setRead(int read) {
            this.read = read;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getType() {
            return type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SmsMessage that = (SmsMessage) o;

            if (id != that.id) return false;
            if (body != null ? !body.equals(that.body) : that.body != null) return false;
            if (address != null ? !address.equals(that.address) : that.address != null)
                return false;
            return date != null ? date.equals(that.date) : that.date == null;
        }

        public int getRead() {
            return read;
        }

        public String getDate() {
            return date;
        }

        @Override
        public int hashCode() {
            int result = id;
            result = 31 * result + (body != null ? body.hashCode() : 0);
            result = 31 * result + (address != null ? address.hashCode() : 0);
            result = 31 * result + (date != null ? date.hashCode() : 0);
            return result;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. A new field must go at the
         * same position in both methods, or every later field is read shifted.
         */
        protected SmsMessage(Parcel in) {
            id = in.readInt();
            threadId = in.readInt();
            body = in.readString();
            subject = in.readString();
            address = in.readString();
            type = in.readInt();
            read = in.readInt();
            date = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(threadId);
            dest.writeString(body);
            dest.writeString(subject);
            dest.writeString(address);
            dest.writeInt(type);
            dest.writeInt(read);
            dest.writeString(date);
        }

        /**
         * Required by the Parcelable contract; createFromParcel delegates to the protected Parcel
         * constructor.
         */
        public static final Creator<SmsMessage> CREATOR = new Creator<SmsMessage>() {
            @Override
            public SmsMessage createFromParcel(Parcel in) {
                return new SmsMessage(in);
            }

            @Override
            public SmsMessage[] newArray(int size) {
                return new SmsMessage[size];
            }
        };
    }


    /**
     * Summary of one conversation: the thread id plus the address, body and date of the message
     * chosen as preview. category stays 0 unless setCategory is called, which only
     * getConversationsForAddresses does here.
     */
    public static class SmsThread implements Cloneable {


        private int threadId;
        private String address;
        /**
         * contactName is only set through the constructor, and every list builder here passes
         * null.
         */
        private String contactName;
        private String body;
        private String date;
        private int category;


        public SmsThread() {
        }

        public SmsThread(int threadId, String address, String contactName, String body, String date) {
            this.threadId = threadId;
            this.address = address;
            this.contactName = contactName;
            this.body = body;
            this.date = date;
        }

        public int getThreadId() {
            return threadId;
        }

        public void setThreadId(int threadId) {
            this.threadId = threadId;
        }

        public void setAddress(String address) {
            this.address = address;
        }


        public String getAddress() {
            return address;
        }

        public void setBody(String body) {
            this.body = body;
        }


        public void setCategory(int category) {
            this.category = category;
        }

        public String getContactName() {
            return contactName;
        }

        public void setDate(String date) {
            this.date = date;
        }

        @Override
        public Object clone() {
            return copy();
        }

        public String getBody() {
            return body;
        }

        public String getDate() {
            return date;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SmsThread smsThread = (SmsThread) o;

            return address != null ? address.equals(smsThread.address) : smsThread.address == null;
        }

        public int getCategory() {
            return category;
        }

        /**
         * Makes a shallow field copy through Object.clone. Every field is an int or an immutable
         * String, so the copy shares nothing mutable. Because the class implements Cloneable,
         * super.clone does not throw CloneNotSupportedException here, so the null fallback in the
         * catch is not reached.
         */
        public SmsThread copy() {
            SmsThread smsThread = null;
            try {
                smsThread = (SmsThread) super.clone();
            } catch (Exception e) {
            }
            return smsThread;
        }

        @Override
        public int hashCode() {
            return address != null ? address.hashCode() : 0;
        }
    }
}
