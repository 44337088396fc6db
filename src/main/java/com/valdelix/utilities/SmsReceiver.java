/*
 * Keeps one listener in a static field shared by every receiver instance, so the latest
 * bindListener call wins and binding null turns extraction off. Each broadcast joins the bodies of
 * all message parts in order, so a code split across parts stays whole, and forwards only the
 * first match.
 */
package com.valdelix.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives incoming SMS (android.provider.Telephony.SMS_RECEIVED) and hands the code in the
 * message, its first run of at least four digits, to the bound listener.
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * Without UNICODE_CHARACTER_CLASS, \d matches only ASCII 0 to 9, so the body goes through
     * toLatinDigits first; e.g. "کد ۱۲۳۴۵" becomes "کد 12345" and yields "12345".
     */
    private static final Pattern CODE = Pattern.compile("\\d{4,}");
    private static SmsListener listener;

    public static void bindListener(SmsListener smsListener) {
        listener = smsListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()))
            return;
        StringBuilder body = new StringBuilder();
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        for (int i = 0; messages != null && i < messages.length; i++) {
            if (messages[i] != null && messages[i].getMessageBody() != null)
                body.append(messages[i].getMessageBody());
        }
        Matcher m = CODE.matcher(AppUtils.toLatinDigits(body.toString()));
        if (m.find())
            listener.onSmsReceived(m.group());
    }

    public interface SmsListener {
        void onSmsReceived(String message);
    }
}
