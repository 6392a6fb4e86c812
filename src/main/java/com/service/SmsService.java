/*
 * Listens for incoming SMS while the service runs. When the sender matches a stored alarm phone
 * number, it shows the message body as a toast and logs it in MaMsmDataBase as received. The
 * receiver is registered in onCreate and unregistered in onDestroy, so messages are only seen
 * between those calls; onBind returns null. getMessage returns the body and also sets m_strTelNum,
 * which onReceive then compares with each stored number, so it must run first.
 */
package com.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.database.MaMsmDataBase;

public class SmsService extends Service {
    private final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private SMSMsgReceiver m_SMSMsgReceiver;

    public SmsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter(SMS_RECEIVED);
        m_SMSMsgReceiver = new SMSMsgReceiver();
        // Registering here rather than in a manifest ties SMS handling to the lifetime of this
        // service.
        registerReceiver(m_SMSMsgReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        unregisterReceiver(m_SMSMsgReceiver);
        super.onDestroy();
    }

    public class SMSMsgReceiver extends BroadcastReceiver {
        /**
         * Sender of the last message read by getMessage, trimmed to at most 11 characters; null
         * until a broadcast with extras arrives.
         */
        private String m_strTelNum = null;
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SMS_RECEIVED)) {
                String strSmsBody = getMessage(intent);

                MaMsmDataBase maMsmDataBase = new MaMsmDataBase();
                Cursor cu = maMsmDataBase.fetchDeviceAllData();
                if (cu != null && cu.getCount() > 0) {
                    // Both arrays are sized from the cursor count and filled in step, so index i
                    // names the same row in each.
                    String[] strArrTelName = new String[cu.getCount()];
                    String[] strArrAlarmTel = new String[cu.getCount()];
                    int i = 0;

                    while (cu.moveToNext()) {
                        strArrAlarmTel[i] = cu.getString(cu.getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL));
                        strArrTelName[i] = cu.getString(cu.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME));

                        i++;
                    }

                    for (int nIndex = 0; nIndex < cu.getCount(); nIndex++) {
                        // If several stored rows share the sender's number, each one produces its
                        // own toast and log entry.
                        if (strArrAlarmTel[nIndex].equals(m_strTelNum)) {
                            Toast.makeText(context, strSmsBody, Toast.LENGTH_SHORT).show();
                            maMsmDataBase.insertLogData(strArrTelName[nIndex], strArrAlarmTel[nIndex], strSmsBody, MaMsmDataBase.LOG_RECV);
                        }
                    }
                }
                if (cu != null) cu.close();
            }
        }
        /**
         * Rebuilds SmsMessage objects from the "pdus" extra. When there are several PDUs, the loop
         * keeps only the last one's address and body, so the returned text is the final part
         * alone.
         */
        private String getMessage(Intent intent) {
            SmsMessage[] msg = null;
            String smsBody = "";
            String strOrignAdd = "";

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");
                msg = new SmsMessage[pdus.length];

                for (int i = 0; i < pdus.length; i++) {
                    byte[] pdu = (byte[]) pdus[i];
                    msg[i] = SmsMessage.createFromPdu(pdu);
                }

                for (int i = 0; i < msg.length; i++) {
                    strOrignAdd = msg[i].getDisplayOriginatingAddress();
                    smsBody = msg[i].getDisplayMessageBody();
                }

                m_strTelNum = strOrignAdd;
                int nLen = m_strTelNum.length();
                // The sender is cut to its last 11 characters, so a prefixed number matches a
                // stored local number: "+8612345678901" (length 14) becomes substring(3, 14) =
                // "12345678901". Shorter senders are kept as they are.
                if (nLen >= 11) {
                    m_strTelNum = m_strTelNum.substring(nLen - 11, nLen);
                }
            }

            return smsBody;
        }
    }
}
