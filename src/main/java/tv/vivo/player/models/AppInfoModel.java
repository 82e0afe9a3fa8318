/*
 * Holds the app-info response as Gson maps it: nested types for contacts, DNS entries,
 * notifications, themes and playlists, plus account fields such as expiry, pin and version.
 * Getters fill gaps instead of passing nulls on: missing lists become fresh empty lists, and a
 * missing pin or theme colour gets a fixed default. Contacts are looked up by their type through
 * getContactModel. The email, Telegram, Viber and WhatsApp getters fall back to built-in entries
 * when no contact matches. The expiry string is parsed as yyyy-MM-dd to decide whether the trial
 * has ended and how many days remain.
 */
package tv.vivo.player.models;

import com.google.gson.annotations.SerializedName;

import helpers.AppUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppInfoModel implements Serializable {
    /**
     * One contact entry. getContactModel matches on its type, and the setters exist so the
     * fallback entries below can be built without JSON.
     */
    public static class ContactModel implements Serializable {
        @SerializedName("contact_id")
        private String contact_id;

        @SerializedName("contact_link")
        private String contact_link;

        @SerializedName("type")
        private String type;

        public String getContact_id() {
            return this.contact_id;
        }

        public String getContact_link() {
            return this.contact_link;
        }

        public String getType() {
            return this.type;
        }

        public void setContact_id(String str) {
            this.contact_id = str;
        }

        public void setContact_link(String str) {
            this.contact_link = str;
        }

        public void setType(String str) {
            this.type = str;
        }
    }

    public static class DnsModel {
        @SerializedName("id")
        private String id;

        @SerializedName("title")
        private String title;

        @SerializedName("url")
        private String url;

        public String getId() {
            return this.id;
        }

        public String getTitle() {
            return this.title;
        }

        /**
         * Gives an empty string instead of null when the url key is absent.
         */
        public String getUrl() {
            String str = this.url;
            return str != null ? str : "";
        }
    }

    public static class NotificationModel implements Serializable {
        @SerializedName("created_at")
        private String created_at;

        @SerializedName("_id")
        private String id;

        @SerializedName("message")
        private String message;

        @SerializedName("title")
        private String title;

        @SerializedName("type")
        private String type;

        /**
         * Kept as a string; getLastNotificationCreatedTime parses it as a long number.
         */
        public String getCreated_at() {
            return this.created_at;
        }

        public String getId() {
            return this.id;
        }

        public String getMessage() {
            return this.message;
        }

        public String getTitle() {
            return this.title;
        }

        public String getType() {
            return this.type;
        }
    }

    public static class ThemeModel implements Serializable {
        @SerializedName("theme_id")
        private String id;

        @SerializedName("modal_color")
        private String modal_color;

        @SerializedName("name")
        private String name;

        @SerializedName("url")
        private String url;

        public String getId() {
            return this.id;
        }

        /**
         * Missing colour falls back to "#660000". A 9-character value is reordered: "#11223344"
         * becomes "#44112233". Any other length, such as "#112233", is returned unchanged.
         */
        public String getModal_color() {
            String str = this.modal_color;
            if (str == null) {
                return "#660000";
            }
            // Moves a trailing alpha pair to the front (#RRGGBBAA to #AARRGGBB)
            if (str.length() == 9) {
                try {
                    String alpha = str.substring(7, 9);
                    String rgb = str.substring(1, 7);
                    return "#" + alpha + rgb;
                } catch (Exception e) {
                    return str;
                }
            }
            return str;
        }

        public String getName() {
            return this.name;
        }

        public String getUrl() {
            return this.url;
        }
    }

    public static class UrlModel implements Serializable {
        @SerializedName("_id")
        private String id;

        @SerializedName("is_demo")
        private boolean is_demo;

        @SerializedName("is_protect")
        private boolean is_protect;

        @SerializedName("name")
        private String name;

        @SerializedName("pin")
        private String pin;

        /**
         * The JSON key "password" is stored here and read back through getSecret.
         */
        @SerializedName("password")
        private String secret;

        @SerializedName("type")
        private String type;

        @SerializedName("url")
        private String url;

        @SerializedName("username")
        private String username;

        public boolean getIsProtect() {
            return this.is_protect;
        }

        public String getListId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public String getPin() {
            return this.pin;
        }

        public String getSecret() {
            return this.secret;
        }

        public String getType() {
            return this.type;
        }

        public String getUrl() {
            return this.url;
        }

        public String getUsername() {
            return this.username;
        }

        /**
         * Returns the value it was given, so a caller can assign and reuse it in one expression.
         */
        public String setListId(String str) {
            this.id = str;
            return str;
        }

        public void setName(String str) {
            this.name = str;
        }

        public void setUrl(String str) {
            this.url = str;
        }
    }

    @SerializedName("banner_url")
    private String banner_url;

    @SerializedName("contacts")
    private List<ContactModel> contacts;

    /**
     * Expected as yyyy-MM-dd, the pattern both getIs_trialEnded and getTrialDays parse it with.
     */
    @SerializedName("expire_date")
    private String expiredDate;

    @SerializedName("android_version")
    private String android_version;

    /**
     * Boxed, so an absent key stays null, whereas the primitive is_paid below defaults to false.
     */
    @SerializedName("is_google_pay")
    private Boolean is_google_pay;

    @SerializedName("is_paid")
    private boolean is_paid;

    @SerializedName("logo_url")
    private String logo_url;

    @SerializedName("mac_address")
    private String mac_address;

    @SerializedName("notifications")
    private List<NotificationModel> notifications;

    @SerializedName("pin")
    private String pin;

    @SerializedName("playlists")
    private List<UrlModel> playlists;

    @SerializedName("themes")
    private List<ThemeModel> themes;

    @SerializedName("update_description")
    private String update_description;

    @SerializedName("user_agent")
    private String user_agent;

    @SerializedName("version")
    private String version;

    @SerializedName("device_id")
    private String device_id;

    @SerializedName("device_key")
    private String device_key;

    @SerializedName("wallpaper_url")
    private String wallpaper_url;

    @SerializedName("dns_list")
    private List<DnsModel> dns_list;

    /**
     * Scans the list in order and returns the first contact whose type equals str, ignoring case.
     * Returns null when the list is absent or nothing matches. A contact with a null type never
     * matches, and str must not be null, because equalsIgnoreCase is called on it.
     */
    public ContactModel getContactModel(String str) {
        List<ContactModel> list = this.contacts;
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            ContactModel contactModel = this.contacts.get(i);
            if (str.equalsIgnoreCase(contactModel.getType())) {
                return contactModel;
            }
        }
        return null;
    }

    public List<ContactModel> getContacts() {
        return this.contacts;
    }

    public String getDeviceId() {
        return this.device_id;
    }

    public String getDevice_key() {
        return this.device_key;
    }

    /**
     * The server's "Email" contact wins. Otherwise a built-in address is returned, with its type
     * left unset.
     */
    public ContactModel getEmailInfo() {
        ContactModel contactModel = getContactModel("Email");
        if (contactModel != null) {
            return contactModel;
        }
        ContactModel contactModel2 = new ContactModel();
        contactModel2.setContact_id("support@mail.example");
        contactModel2.setContact_link("mailto:support@mail.example");
        return contactModel2;
    }

    public String getExpiredDate() {
        return this.expiredDate;
    }

    public boolean getIsPaid() {
        return this.is_paid;
    }

    public Boolean getIs_google_pay() {
        return this.is_google_pay;
    }

    /**
     * True when the parsed expiry instant lies before the current system time.
     */
    public boolean getIs_trialEnded() {
        return AppUtils.parseDate("yyyy-MM-dd", getExpiredDate()).getTime() < System.currentTimeMillis();
    }

    /**
     * Reads only the first notification. It returns -1 when the list is absent, when it is empty
     * (get(0) throws and the exception is swallowed), or when created_at is not a plain integer.
     */
    public long getLastNotificationCreatedTime() {
        long j = -1;
        try {
            List<NotificationModel> list = this.notifications;
            if (list != null) {
                j = Long.parseLong(list.get(0).getCreated_at());
            }
        } catch (Exception ignored) {
        }
        return j;
    }

    public String getLogo_url() {
        return this.logo_url;
    }

    public String getMacAddress() {
        return this.mac_address;
    }

    /**
     * The empty list is created per call and not stored, so items added to it are lost.
     */
    public List<NotificationModel> getNotifications() {
        List<NotificationModel> list = this.notifications;
        return list != null ? list : new ArrayList<>();
    }

    /**
     * "0000" is the pin when the server sent none.
     */
    public String getPin() {
        String str = this.pin;
        return str == null ? "0000" : str;
    }

    public ContactModel getTelegramInfo() {
        ContactModel contactModel = getContactModel("Telegram");
        if (contactModel != null) {
            return contactModel;
        }
        ContactModel contactModel2 = new ContactModel();
        contactModel2.setContact_id("@sample_channel");
        contactModel2.setContact_link("https://t.me/sample_channel");
        return contactModel2;
    }

    public List<ThemeModel> getThemes() {
        List<ThemeModel> list = this.themes;
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Days left are the millisecond gap divided by 86400000 (one day), truncated toward zero. An
     * expiry 2.5 days ahead gives 2, and one 0.5 days ahead gives 0. Past dates give negative
     * counts, and a ParseException gives -1.
     */
    public long getTrialDays() {
        String expiredDate = getExpiredDate();
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date parse = simpleDateFormat.parse(expiredDate);
            Date date = new Date();
            return (parse.getTime() - date.getTime()) / 86400000;
        } catch (ParseException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    public String getUpdate_description() {
        return this.update_description;
    }

    /**
     * A missing list yields a fresh unstored list; use setUrlList to make a replacement stick.
     */
    public List<UrlModel> getUrlList() {
        List<UrlModel> list = this.playlists;
        return list == null ? new ArrayList<>() : list;
    }

    public String getUser_agent() {
        return this.user_agent;
    }

    /**
     * Returns android_version, not the separate version key, which has no getter here.
     */
    public String getVersion() {
        return this.android_version;
    }

    /**
     * Dots are stripped before parsing, so "1.2.3" becomes 123 and "1.10" becomes 110. Any other
     * non-digit character makes Long.parseLong throw.
     */
    public long getVersionCode() {
        String str = this.android_version;
        return Long.parseLong(str.replaceAll("\\.", ""));
    }

    public ContactModel getViberInfo() {
        ContactModel contactModel = getContactModel("Viber");
        if (contactModel != null) {
            return contactModel;
        }
        ContactModel contactModel2 = new ContactModel();
        contactModel2.setContact_id("+15555550100");
        // The fallback link is built from the fallback id just set, so the two stay in step.
        contactModel2.setContact_link("viber://contact?number=" + contactModel2.getContact_id());
        return contactModel2;
    }

    public ContactModel getWhatsappInfo() {
        ContactModel contactModel = getContactModel("Whatsapp");
        if (contactModel != null) {
            return contactModel;
        }
        ContactModel contactModel2 = new ContactModel();
        contactModel2.setContact_id("+15555550100");
        contactModel2.setContact_link("https://api.whatsapp.com/send/?phone=15555550100");
        return contactModel2;
    }

    public void setUrlList(List<UrlModel> list) {
        this.playlists = list;
    }

    public String getBanner_url() {
        return this.banner_url;
    }

    /**
     * Same null-to-empty-list rule as getUrlList, also without storing the new list.
     */
    public List<DnsModel> getDnsList() {
        return this.dns_list != null ? this.dns_list : new ArrayList<>();
    }

    public String getWallpaper_url() {
        return this.wallpaper_url;
    }
}
