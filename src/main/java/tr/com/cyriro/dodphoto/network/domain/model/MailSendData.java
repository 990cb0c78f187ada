/*
 * Gson model of an entity with one MailSend flag, false when absent.
 */
package tr.com.cyriro.dodphoto.network.domain.model;

import com.google.gson.annotations.SerializedName;

public class MailSendData {
    @SerializedName(value = "MailSend")
    private boolean mailSend;

    public boolean getMailSend() {
        return mailSend;
    }
}
