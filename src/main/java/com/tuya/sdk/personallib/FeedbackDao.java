package com.tuya.sdk.personallib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tuya.smart.sdk.bean.feedback.FeedbackMsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for the "feedback" table. Each method opens the shared database through
 * DatabaseManager and closes it in finally, so every open is paired with one close, even on
 * failure. The write methods are synchronized on the class; the queries are not.
 */
public class FeedbackDao {
    public static final String SET_NAME = "FeedbackSet";
    /**
     * Result meaning nothing was written. An empty list passed to insertFeedbacks also returns 0.
     */
    public static final int INSERTED_NONE = 0;
    public static final int RESULT_FAILURE = -1;

    /**
     * Inserts multiple feedbacks in a single database transaction.
     * only status return.
     * @param feedbacks feedbacks to be inserted
     * @return RESULT_FAILURE(-1) if an exception happened, otherwise the sum of the row ids returned by the inserts
     */
    public synchronized static long insertFeedbacks(final List<FeedbackMsgBean> feedbacks) {
        long result = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            for (FeedbackMsgBean feedback : feedbacks) {
                // insert reports a failed row as -1 instead of throwing, so that row adds -1 to
                // the sum and the transaction still commits.
                result += db.insert("feedback", null, toContentValues(feedback));
            }
            // Kept last in the try block: an exception skips it, so endTransaction rolls back
            // every row written so far.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = RESULT_FAILURE;
        } finally {
            // Must run before closeDatabase, since the transaction belongs to the open connection.
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * insert FeedbackMsgBean
     * only status return.
     * @param feedback feedback
     * @return the row id of the inserted row, or RESULT_FAILURE(-1) if an error happened.
     */
    public synchronized static long insertFeedback(FeedbackMsgBean feedback) {
        // Built before the database is opened, so a null feedback throws to the caller here
        // instead of returning RESULT_FAILURE.
        ContentValues values = toContentValues(feedback);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            return db.insert("feedback", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return  RESULT_FAILURE;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * replace FeedbackMsgBean
     * only status return.
     * @param feedback feedback
     * @return the row id of the replaced row, or RESULT_FAILURE(-1) if an error happened.
     */
    public synchronized static long replaceFeedback(FeedbackMsgBean feedback) {
        // As in insertFeedback, a null feedback throws here to the caller, not as RESULT_FAILURE.
        ContentValues values = toContentValues(feedback);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // replace deletes any row that clashes on a unique key and inserts a fresh one.
            // Columns left out of the values take the table default, not the old value.
            return db.replace("feedback", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return RESULT_FAILURE;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * id and hdType are always written. content and hdId are written only when non-null, and ctime
     * and type only when non-zero. A 0 in ctime or type is never stored explicitly, so the column
     * keeps its default.
     */
    public static ContentValues toContentValues(final FeedbackMsgBean feedback) {
        ContentValues values = new ContentValues();
        values.put("id", feedback.getId());
        if(feedback.getContent()!=null) {
            values.put("content", feedback.getContent());
        }
        if(feedback.getCtime()!=0) {
            values.put("ctime", feedback.getCtime());
        }
        if(feedback.getType()!=0) {
            values.put("type", feedback.getType());
        }
        if(feedback.getHdId()!=null) {
            values.put("hdId",feedback.getHdId());
        }
        values.put("hdType",feedback.getHdType());
        return values;
    }


    /**
     * Replaces multiple feedbacks in a single database transaction.
     * only status return.
     * @param hdId hdId
     * @param hdType hdType
     * @param feedbacks feedbacks to be replaced
     * @return RESULT_FAILURE(-1) if an exception happened, otherwise the sum of the row ids returned by the replacements
     */
    public static synchronized long replaceFeedbacksWithHd(final String hdId, final int hdType, final List<FeedbackMsgBean> feedbacks) {
        long result = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            for (FeedbackMsgBean feedback : feedbacks) {
                // This changes the caller's beans. They keep the new hdId and hdType even if the
                // transaction rolls back.
                feedback.setHdId(hdId);feedback.setHdType(hdType);
                result += db.replace("feedback", null, toContentValues(feedback));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = RESULT_FAILURE;
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }


    /**
     * query all feedbacks with the same hdId and hdType.
     */
    public static ArrayList<FeedbackMsgBean> queryFeedbacks(String hdId, int hdType) {
        ArrayList<FeedbackMsgBean> feedbacks = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // Both arguments are bound as strings, e.g. hdType 2 becomes "2". Rows come back
            // oldest first by ctime.
            Cursor cursor = db.query("feedback", null, "hdId=? AND hdType=?", new String[]{hdId, String.valueOf(hdType)},
                    null, null,"ctime ASC", null);
            if (cursor.moveToFirst()) {
                do {
                    FeedbackMsgBean feedback = cursorToFeedback(cursor);
                    feedbacks.add(feedback);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return  feedbacks;
    }

    /**
     * query latest feedback
     */
    public static FeedbackMsgBean queryLatestFeedback() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        FeedbackMsgBean latestFeedback = null;
        try {
            // "Latest" means the highest id, not the newest ctime. With a limit of 1 the loop runs
            // at most once. The result is null when the table is empty or on error.
            Cursor cursor = db.query("feedback", null, null, null,
                    null, null,"id DESC","1");
            if (cursor.moveToFirst()) {
                do {
                      latestFeedback = cursorToFeedback(cursor);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return  latestFeedback;
    }

    /**
     * cursor to feedback
     */
    public static FeedbackMsgBean cursorToFeedback(Cursor cursor) {
        // Expects every column, which the null projection in the queries provides. SQL NULL comes
        // back as null for the string columns and as 0 for the int ones.
        FeedbackMsgBean feedback = new FeedbackMsgBean();
        feedback.setId(cursor.getInt(cursor.getColumnIndex("id")));
        feedback.setContent(cursor.getString(cursor.getColumnIndex("content")));
        feedback.setCtime(cursor.getInt(cursor.getColumnIndex("ctime")));
        feedback.setType(cursor.getInt(cursor.getColumnIndex("type")));
        feedback.setHdId(cursor.getString(cursor.getColumnIndex("hdId")));
        feedback.setHdType(cursor.getInt(cursor.getColumnIndex("hdType")));
        return feedback;
    }

    /**
     * if feedback has no id return null; missing content becomes an empty string.
     */
    public static FeedbackMsgBean normalizeFeedback(FeedbackMsgBean feedback) {
        // An id of 0 counts as missing. Otherwise the same instance is changed and returned.
        if (feedback.getId() == 0) {
            return null;
        }
        if (feedback.getContent() == null) {
            feedback.setContent("");
        }
        return feedback;
    }
}
