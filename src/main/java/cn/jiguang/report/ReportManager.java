/*
 * Keeps per-day counters of timed operations in a RecordDatabase and turns them into a JSON
 * report. record() builds a row key from the app key, operation type, current address and current
 * date. It then either inserts a new row or adds to the stored failure, total and duration-bucket
 * counts. report() runs uploadRecords(), which gathers the uid, a formatted timestamp, two
 * database statistics, summary rows and detail rows into one object and passes it to
 * CacheFileManager.cacheRecord. Only when that returns true does report() call clearRecords() to
 * empty the table. The three database-touching methods are static synchronized, so they share the
 * class lock and never interleave.
 */
package cn.jiguang.report;

import android.content.Context;
import android.database.Cursor;

import cn.jiguang.core.data.CacheRecord;
import cn.jiguang.core.config.CoreInfo;
import cn.jiguang.core.data.RecordDatabase;
import cn.jiguang.storage.CacheFileManager;
import cn.jiguang.log.Logger;
import cn.jiguang.util.AppInfo;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportManager {
   /**
    * Filled once by the static block below; every key and log text in this class is read from it
    * by index.
    */
   private static final String[] STRINGS;

   // Decodes the masked string table.
   static {
      String[] table = new String[29];
      String encoded = "";
      int stage = -1;
      int slot = 0;
      decode:
      while(true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int pos;
         int ready;
         if(length <= 1) {
            pos = 0;
            ready = 0;
         } else {
            pos = 0;
            ready = 1;
         }

         while(true) {
            if(ready == 0) {
               char ch = chars[pos];
               int key;
               // The mask byte cycles with the character position modulo 5; for example position 7
               // gives 7 % 5 = 2, so that character is XORed with 95.
               switch(pos % 5) {
               case 0:
                  key = 105;
                  break;
               case 1:
                  key = 106;
                  break;
               case 2:
                  key = 95;
                  break;
               case 3:
                  key = 15;
                  break;
               default:
                  key = 51;
                  break;
               }
               chars[pos] = (char) (key ^ ch);
               pos++;
               ready = 1;
               continue;
            }

            if(length <= pos) {
               String decoded = new String(chars).intern();
               // The stage picks the slot for the string just finished: the default branch (stage
               // -1) fills slot 0, stage n fills slot n + 1, and stage 27 fills slot 28 and then
               // publishes the table.
               switch(stage) {
               case 0:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 1;
                  slot = 2;
                  continue decode;
               case 1:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 2;
                  slot = 3;
                  continue decode;
               case 2:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 3;
                  slot = 4;
                  continue decode;
               case 3:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 4;
                  slot = 5;
                  continue decode;
               case 4:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 5;
                  slot = 6;
                  continue decode;
               case 5:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 6;
                  slot = 7;
                  continue decode;
               case 6:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 7;
                  slot = 8;
                  continue decode;
               case 7:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 8;
                  slot = 9;
                  continue decode;
               case 8:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 9;
                  slot = 10;
                  continue decode;
               case 9:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 10;
                  slot = 11;
                  continue decode;
               case 10:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 11;
                  slot = 12;
                  continue decode;
               case 11:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 12;
                  slot = 13;
                  continue decode;
               case 12:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 13;
                  slot = 14;
                  continue decode;
               case 13:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 14;
                  slot = 15;
                  continue decode;
               case 14:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 15;
                  slot = 16;
                  continue decode;
               case 15:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 16;
                  slot = 17;
                  continue decode;
               case 16:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 17;
                  slot = 18;
                  continue decode;
               case 17:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 18;
                  slot = 19;
                  continue decode;
               case 18:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 19;
                  slot = 20;
                  continue decode;
               case 19:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 20;
                  slot = 21;
                  continue decode;
               case 20:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 21;
                  slot = 22;
                  continue decode;
               case 21:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 22;
                  slot = 23;
                  continue decode;
               case 22:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 23;
                  slot = 24;
                  continue decode;
               case 23:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 24;
                  slot = 25;
                  continue decode;
               case 24:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 25;
                  slot = 26;
                  continue decode;
               case 25:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 26;
                  slot = 27;
                  continue decode;
               case 26:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 27;
                  slot = 28;
                  continue decode;
               case 27:
                  table[slot] = decoded;
                  STRINGS = table;
                  break decode;
               default:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 0;
                  slot = 1;
                  continue decode;
               }
            }

            // The inner loop alternates between XORing one character and testing whether every
            // character has been processed.
            ready = 0;
         }
      }
   }

   /**
    * Builds the same fields as toJson, plus a nested object holding the fast, medium and slow
    * bucket counts. On a JSONException it prints the trace and returns whatever fields were
    * already put.
    */
   private static JSONObject toDetailJson(CacheRecord record) {
      JSONObject json = new JSONObject();

      try {
         json.put(STRINGS[8], record.getAppKey());
         json.put(STRINGS[3], record.getAddress());
         json.put(STRINGS[0], record.getDate());
         json.put(STRINGS[2], record.getType());
         json.put(STRINGS[1], record.getTotalCount());
         JSONObject buckets = new JSONObject();
         buckets.put(STRINGS[7], record.getFastCount());
         buckets.put(STRINGS[6], record.getMediumCount());
         buckets.put(STRINGS[5], record.getSlowCount());
         json.put(STRINGS[4], buckets);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return json;
   }

   /**
    * A null context does nothing, and records are cleared only when uploadRecords reports success.
    */
   public static void report(Context context) {
      if (context != null) {
         if(uploadRecords(context)) {
            clearRecords(context);
         }
      }
   }

   /**
    * Synchronized on the class, so the contains check and the following insert or update cannot
    * race with another record call or with a report in progress.
    */
   public static synchronized void record(Context context, int type, long duration, int failed) {
      Logger.info(STRINGS[16], STRINGS[17]);
      String appKey = AppInfo.getAppKey(context);
      String address;
      if(CoreInfo.getAddress() == null) {
         address = "";
      }else {
         address = CoreInfo.getAddress();
      }
      // Records sharing app key, type, address and date fall into one row; a null address becomes
      // an empty string so the key never contains the text "null".
      String key = appKey + "" + type + "" + address + "" + CommonUtils.getCurrentDate();
      Logger.debug(STRINGS[16], STRINGS[9] + key + STRINGS[14] + duration);
      int fast = 0;
      int medium = 0;
      int slow = 0;
      // The duration is only bucketed when failed is 0: up to 1000, up to 3000, above 3000.
      if(failed == 0) {
         // Example: failed 0 with duration 1500 gives 1500 > 1000 and 1500 <= 3000, so only medium
         // becomes 1. Any nonzero failed leaves all three buckets at 0, so a failure is counted
         // only in the total and failed counts.
         if(duration <= 1000L) {
            fast = 1;
         }

         if(duration > 1000L && duration <= 3000L) {
            medium = 1;
         }

         if(duration > 3000L) {
            slow = 1;
         }
      }

      RecordDatabase database = RecordDatabase.getInstance(context);
      if(database != null) {
         // If the database cannot be opened, an error is logged and nothing is written for this
         // call.
         if(!database.open(true)) {
            Logger.error(STRINGS[16], STRINGS[10]);
         } else {
            if (database.contains(key)) {
               Logger.info(STRINGS[16], STRINGS[11] + key + STRINGS[18]);
               Cursor cursor = null;

               try {
                  cursor = database.query(key);
                  if (cursor == null) {
                     Logger.warn(STRINGS[16], STRINGS[15]);
                  }

                  CacheRecord record = database.readRecord(cursor);
                  if (record != null) {
                     // Adds this call's failed value to the failed count, adds 1 to the total and
                     // adds each 0-or-1 bucket flag to its stored count. The date is refreshed and
                     // the reserved value is carried over unchanged.
                     database.update(key, appKey, address, CommonUtils.getCurrentDate(), "" + type, record.getFailedCount() + failed, record.getTotalCount() + 1, fast + record.getFastCount(), medium + record.getMediumCount(), slow + record.getSlowCount(), record.getReserved());
                  } else {
                     Logger.warn(STRINGS[16], STRINGS[12]);
                  }
               } catch (Exception e) {
                  // The stored record is left unchanged.
               } finally {
                  if (cursor != null) {
                     cursor.close();
                  }
               }
            } else {
               Logger.info(STRINGS[16], STRINGS[11] + key + STRINGS[13]);
               // A new row starts with a total of 1, the given failed value, this call's bucket
               // flags and a reserved value of 0.
               database.insert(key, appKey, address, CommonUtils.getCurrentDate(), "" + type, failed, 1, fast, medium, slow, 0);
            }

            database.close();
         }
      }
   }

   /**
    * Summary form of a record, without the bucket counts that toDetailJson adds.
    */
   private static JSONObject toJson(CacheRecord record) {
      JSONObject json = new JSONObject();

      try {
         json.put(STRINGS[8], record.getAppKey());
         json.put(STRINGS[3], record.getAddress());
         json.put(STRINGS[0], record.getDate());
         json.put(STRINGS[2], record.getType());
         json.put(STRINGS[1], record.getTotalCount());
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return json;
   }

   /**
    * Returns false only when the database fails to open or an exception is thrown. When reporting
    * is disabled it returns true without touching the database, so report() still clears the
    * stored records.
    */
   private static synchronized boolean uploadRecords(Context context) {
      if(CoreInfo.isReportEnabled()) {
         JSONObject report = new JSONObject();
         RecordDatabase database = RecordDatabase.getInstance(context);
         Cursor cursor = null;

         try {
            report.put(STRINGS[23], CoreInfo.getUid());
            report.put(STRINGS[25], STRINGS[22]);
            // The CoreInfo timestamp is treated as epoch milliseconds and formatted with the
            // pattern from STRINGS[19].
            report.put(STRINGS[20], new SimpleDateFormat(STRINGS[19]).format(new Date(CoreInfo.getTimestamp())));
            if(!database.open(false)) {
               Logger.error(STRINGS[16], STRINGS[10]);
               return false;
            }

            // The same statistic query is run twice, once with true and once with false, and each
            // result is stored under its own key.
            report.put(STRINGS[28], database.getStatistic(true));
            report.put(STRINGS[27], database.getStatistic(false));
            JSONArray records = new JSONArray();
            cursor = database.querySummaries();
            if(cursor != null) {
               // The do-while reads the row the cursor is on before the first moveToNext, so the
               // current row is included. Rows that cannot be read or that have an empty key are
               // skipped with a debug log.
               do {
                  CacheRecord record = database.readRecord(cursor);
                  if(record != null && !StringUtils.isEmpty(record.getKey())) {
                     records.put(toJson(record));
                  } else {
                     Logger.debug(STRINGS[16], STRINGS[24]);
                  }
               } while(cursor.moveToNext());

               cursor.close();
            }

            report.put(STRINGS[21], records);
            JSONArray details = new JSONArray();
            // Detail rows are serialized with toDetailJson, so unlike the summaries they carry the
            // bucket counts.
            cursor = database.queryDetails();
            if(cursor != null) {
               do {
                  CacheRecord record = database.readRecord(cursor);
                  if(record != null && !StringUtils.isEmpty(record.getKey())) {
                     details.put(toDetailJson(record));
                  } else {
                     Logger.debug(STRINGS[16], STRINGS[24]);
                  }
               } while(cursor.moveToNext());

               cursor.close();
            }

            report.put(STRINGS[26], details);
            database.close();
            // An exception thrown here lands in the catch blocks, so uploadRecords returns false
            // and the records are kept for a later report.
            CacheFileManager.cacheRecord(context, report);
         } catch (JSONException e) {
            Logger.error(STRINGS[16], "");
            e.printStackTrace();
            return false;
         } catch (Exception e) {
            Logger.error(STRINGS[16], "");
            e.printStackTrace();
            return false;
         } finally {
            if(cursor != null) {
               cursor.close();
            }

            if(database != null) {
               database.close();
            }
         }
      }
      return true;
   }

   /**
    * Called only from report() after a successful uploadRecords, so counting starts afresh for the
    * next reporting cycle.
    */
   private static synchronized void clearRecords(Context context) {
      RecordDatabase database = RecordDatabase.getInstance(context);
      if(database != null) {
         database.open(true);
         database.clear();
         database.close();
      }
   }
}
