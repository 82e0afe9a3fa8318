package tv.vivo.player.models;

import com.google.gson.annotations.SerializedName;

/**
 * The translated words of the current language; a word the language leaves out keeps its default.
 */
public class WordModels {
    @SerializedName("mac_address")
    private String mac_address = "Endereço MAC";

    @SerializedName("device_key")
    private String device_key = "Chave do dispositivo";

    @SerializedName("current_playlist")
    private String current_playlist = "Playlist atual";

    public String getMac_address() {
        return mac_address;
    }

    public String getDevice_key() {
        return device_key;
    }

    public String getCurrent_playlist() {
        return current_playlist;
    }
}
