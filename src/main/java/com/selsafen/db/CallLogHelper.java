package com.selsafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class CallLogHelper extends DBUtils {

    public CallLogHelper(Context context) {
        super(context);
    }

    public String sQuery;

    public int checkContact(String contact, String flag, String loggedhost) {
        int result = -1;
        // sQuery is a shared field overwritten by every query method, so one helper instance
        // should not run queries from two threads.
        sQuery = "select * from contacts_log where contact_id=?" + " and flag=?"
                + " and loggedHost=?";

        open();
        Cursor m_sCursor = getSQLiteDatabase().rawQuery(sQuery, new String[]{
                String.valueOf(contact), String.valueOf(flag), String.valueOf(loggedhost)});

        // Every matching row is visited, so with duplicates the noOfTimes of the last row wins;
        // with no match the result stays -1.
        if (m_sCursor.moveToFirst()) {

            do {

                try {

                    int index = m_sCursor.getColumnIndex("noOfTimes");
                    result = m_sCursor.getInt(index);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (m_sCursor.moveToNext());

        }
        m_sCursor.close();
        return result;
    }

    public int getOpcode(String opcode, String username) {
        sQuery = "select * from opcode where opcode=? and userName=?";
        open();
        Cursor cursor = getSQLiteDatabase().rawQuery(sQuery, new String[]{
                String.valueOf(opcode), String.valueOf(username)});
        int size = cursor.getCount();
        // Only the row count is needed, so the cursor is closed here; callers can treat 0 as "not
        // stored yet".
        cursor.close();
        return size;
    }

    public Cursor getOpcodeTime(String opcode) {
        sQuery = "select * from opcode where opcode=? ";
        open();
        // The returned cursor is open and the database is left open; the caller must close the
        // cursor.
        return getSQLiteDatabase().rawQuery(sQuery, new String[]{String.valueOf(opcode)});
    }

    public void insertOpcode(String opcode, String username) {

        // Checked before inserting so the same opcode and user pair is stored once; check and
        // insert are not one transaction.
        int opcodeTestCount = getOpcode(opcode, username);

        if (opcodeTestCount == 0) {
            ContentValues cntVal = new ContentValues();
            cntVal.put("opcode", opcode);
            cntVal.put("userName", username);
            // New opcode rows always start as "pending" with the current time in milliseconds.
            cntVal.put("serverSent", "pending");
            cntVal.put("time", System.currentTimeMillis());
            open();
            insert("opcode", null, cntVal);
            close();
        }
    }

    /**
     * This function is to insert the contacts to table contacts_log
     **/
    public void insertContact(String contact, String flag, String noOfTimes, String name,
            String loggedHost) {
        ContentValues cntVal = new ContentValues();
        cntVal.put("contact_id", contact);
        cntVal.put("flag", flag);
        cntVal.put("noOfTimes", noOfTimes);
        cntVal.put("contactName", name);
        cntVal.put("time", System.currentTimeMillis());
        cntVal.put("loggedHost", loggedHost);

        open();
        insert("contacts_log", null, cntVal);
        close();
    }

    /**
     * This function is to update noOfTimes field for call log
     **/
    public void updateContact(String contact, String flag, String counter, String currusr) {
        ContentValues val = new ContentValues();
        val.put("noOfTimes", counter);
        open();
        update("contacts_log", val, "contact_id=? and flag=? and loggedHost=?", new String[]{
                contact, flag, currusr});
        close();
    }

    /**
     * This function is to get details of call log
     **/
    public Cursor getCallLogList(String currusr) {
        sQuery = "select * from contacts_log "
                + "where loggedHost=?"
                + " ORDER BY _id DESC";

        open();
        return getSQLiteDatabase().rawQuery(sQuery, new String[]{String.valueOf(currusr)});
    }

    /**
     * Returns the single most recently inserted row across all hosts, or an empty cursor when the
     * table is empty.
     */
    public Cursor getfirst_Contact() {
        sQuery = "select * from contacts_log ORDER BY _id DESC LIMIT 1";
        open();
        return execRawQuery(sQuery);
    }

    /**
     * This function is to delete single log from table
     **/
    public void deleteContact(String contact) {
        open();
        delete("contacts_log", "contact_id=?", new String[]{String.valueOf(contact)});
        close();
    }

    /**
     * This function is to delete all the contacts from table
     **/
    public void deleteContacts() {

        open();
        // A null where clause removes every row of contacts_log.
        delete("contacts_log", null, null);
        close();
    }

    /**
     * This function is to insert the contacts to table phone_book
     **/
    public void insertPhoneBook(String fname, String phno) {
        ContentValues cntVal = new ContentValues();
        cntVal.put("fname", fname);
        cntVal.put("phno", phno);

        cntVal.put("status", "offline");
        open();
        insert("phone_book", null, cntVal);
        close();
    }

    /**
     * This function is to delete the phone_book entries with the given number
     **/
    public int deletePhoneBook(String phno, String fname) {

        open();
        int count = delete("phone_book", "phno=?", new String[]{
                phno
        });
        close();
        return count;
    }

    /**
     * This function is to get details of all the available phone_book details
     **/
    public Cursor getPhoneBookList() {
        sQuery = "select * from phone_book";

        open();
        return execRawQuery(sQuery);
    }

    /**
     * This function is to check entry is in phone_book
     **/
    public int checkPhoneBook(String contact, String flag) {
        sQuery = "select * from phone_book where fname=? and phno=?";

        open();
        Cursor cursor = getSQLiteDatabase().rawQuery(sQuery, new String[]{
                String.valueOf(contact), String.valueOf(flag)});
        int allrows = cursor.getCount();
        cursor.close();
        return allrows;
    }

    /**
     * This function is to update the contact details in phone_book
     **/
    public void updatePhoneBookContact(String phno, String status) {
        ContentValues val = new ContentValues();
        val.put("status", status);
        open();
        update("phone_book", val, "phno=?", new String[]{
                phno
        });
        close();
    }

    /**
     * This function is to update whole phone_book
     **/
    public void offlineContact(String status) {
        ContentValues val = new ContentValues();
        val.put("status", status);
        open();
        // A null where clause sets the status of every phone_book row.
        update("phone_book", val, null, null);
        close();
    }

    /**
     * This function is to get all msg for same address
     **/
    public Cursor getMsgs(String address) {
        sQuery = "select msg, type from im_messages where to_no=?";
        open();
        return getSQLiteDatabase().rawQuery(sQuery, new String[]{String.valueOf(address)});
    }

    /**
     * This function is to insert the im msg
     **/
    public void insertIMMsg(String from_number, String to_number, String type, String msg,
            String status) {
        ContentValues cntVal = new ContentValues();
        cntVal.put("from_no", from_number);
        cntVal.put("to_no", to_number);
        cntVal.put("type", type);
        cntVal.put("msg", msg);
        cntVal.put("status", status);

        open();
        insert("im_messages", null, cntVal);
        close();
    }

    /**
     * This function is to update the status of unread msgs
     **/
    public void updateMsgStatus() {
        ContentValues val = new ContentValues();
        val.put("status", "read");
        open();
        // Marks every message read, not only one conversation.
        update("im_messages", val, null, null);
        close();
    }

    /**
     * This function is to get count of unread messages
     **/
    public int getUnreadMsgCount() {
        sQuery = "select count(*) from im_messages where status='" + "unread" + "'";

        open();
        Cursor cursor = execRawQuery(sQuery);
        // count(*) always yields one row, so moveToFirst succeeds even on an empty table and the
        // total is 0.
        cursor.moveToFirst();
        int grandTotal = cursor.getInt(0);

        cursor.close();
        close();

        return grandTotal;
    }

    /**
     * This function is to insert sms from_number,message and number to which it is
     * sent
     **/
    public void insertSMSHistory(String from_number, String to_number, String msg,
            String status) {
        ContentValues cntVal = new ContentValues();
        cntVal.put("from_no", from_number);
        cntVal.put("to_no", to_number);
        cntVal.put("msg", msg);
        cntVal.put("delivery_status", status);
        cntVal.put("time", System.currentTimeMillis());

        open();
        insert("sms_history", null, cntVal);
        close();
    }

    /**
     * This function is to get all the SMS history for same no
     **/
    public Cursor getSMSHistory(String address) {
        // Only the ten newest rows for this sender are returned.
        sQuery = "select * from sms_history where from_no=? order by _id desc limit 10";
        open();
        return getSQLiteDatabase().rawQuery(sQuery, new String[]{String.valueOf(address)});
    }

}
