/*
 * Builds the panel's Retrofit client for a base URL. Gson decodes the JSON answers, and a
 * main-looper Handler is the callback executor, so enqueued callbacks such as SplashCallback can
 * touch views directly.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tv.vivo.player.models.AppInfoModel;

/**
 * Makes the panel's Retrofit service, whose answers arrive on the main thread.
 */
public final class RetrofitFactory {

    /** The panel's calls. */
    public interface PanelService {
        @POST("register")
        Call<AppInfoModel> register(@Body RequestBody body);
    }

    public static PanelService create(String baseUrl) {
        // Retrofit requires baseUrl to end in "/", or it throws, since relative paths like
        // "register" are resolved against it.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PanelService.class);
    }
}
