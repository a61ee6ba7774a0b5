/*
 * Builds the Retrofit client for the remote API and declares its endpoints. One OkHttpClient is
 * built in the static block, and getService lazily wraps it in a single IYoutube proxy whose base
 * URL comes from the youtube.service.url system property or a built-in default. Callers get a Call
 * from an IYoutube method and then execute or enqueue it. Gson turns each JSON body into the
 * declared page or list type.
 */
package com.velvezo.yt.services.yt;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public class YoutubeService {


    private static final OkHttpClient client;

    static {
        // Shared by every request: each connect, read and write gives up after 10 seconds, failed
        // connections are retried and redirects are followed.
        client = new OkHttpClient.Builder()
                // 设置超时时间
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .build();
    }


    /**
     * volatile, so a thread that sees a non-null value also sees the fully built proxy; the
     * double-checked locking in getService relies on this.
     */
    private static volatile IYoutube service;

    /**
     * Only the first successful call builds the proxy, and the system property is read at that
     * moment, so setting it later has no effect. A base URL that carries a path must end in / or
     * Retrofit rejects it.
     */
    public static IYoutube getService() {
        if (service == null) {
            synchronized (YoutubeService.class) {
                if (service == null) {
                    service = new Retrofit.Builder()
                            .baseUrl(System.getProperty("youtube.service.url", "http://api.tubeservice.example"))
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(client)
                            .build()
                            .create(IYoutube.class);
                }
            }
        }
        return service;
    }

    public interface IYoutube {

        /**
         * Each method sends a fixed User-Agent header; Retrofit leaves out a String query whose
         * value is null, while long and int queries are always sent.
         */
        @Headers("User-Agent: Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML. like Gecko) Chrome/65.0.3325.181 Safari/3943537.36")
        @GET("yt/channels/list")
        Call<ChannelPage> channels_list(
                @Query("appid") String appid,
                @Query("cid") String cid,
                @Query("cy") String cy,
                @Query("lg") String lg,
                @Query("ct") long ct,
                @Query("cr") String cr,
                @Query("nx") String nx,
                @Query("ts") long ts,
                @Query("tc") long tc,
                @Query("sn") String sn
        );

        @Headers("User-Agent: Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML. like Gecko) Chrome/65.0.3325.181 Safari/3943537.36")
        @GET("yt/channels/channels")
        Call<ItemList> channels_channels(
                @Query("appid") String appid,
                @Query("cid") String cid,
                @Query("cy") String cy,
                @Query("lg") String lg,
                @Query("ts") long ts,
                @Query("tc") long tc,
                @Query("sn") String sn
        );

        @Headers("User-Agent: Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML. like Gecko) Chrome/65.0.3325.181 Safari/3943537.36")
        @GET("yt/videos/channels")
        Call<ItemList> videos_channels(
                @Query("appid") String appid,
                @Query("cid") String cid,
                @Query("cy") String cy,
                @Query("lg") String lg,
                @Query("ts") long ts,
                @Query("tc") long tc,
                @Query("sn") String sn
        );
        @Headers("User-Agent: Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML. like Gecko) Chrome/65.0.3325.181 Safari/3943537.36")
        @GET("yt/videos/list")
        Call<VideoPage> videos_list(
                @Query("appid") String appid,
                @Query("cid") String cid,
                @Query("cy") String cy,
                @Query("lg") String lg,
                @Query("ct") long ct,
                @Query("cr") String cr,
                @Query("nx") String nx,
                @Query("ts") long ts,
                @Query("tc") long tc,
                @Query("sn") String sn
        );

        /**
         * Call<Object> has Gson build plain maps and lists, since no model type is declared for
         * this body.
         */
        @Headers("User-Agent: Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML. like Gecko) Chrome/65.0.3325.181 Safari/3943537.36")
        @GET("yt/latest")
        Call<Object> latest();

        /**
         * The leading slash makes this path resolve from the host root and drop any path in the
         * base URL, unlike the relative paths of the other methods.
         */
        @Headers("User-Agent: Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML. like Gecko) Chrome/65.0.3325.181 Safari/3943537.36")
        @GET("/yt/videos/behavior")
        Call<Object> video_behavior(
                @Query("appid") String appid,
                @Query("cid") String cid,
                @Query("ts") long ts,
                @Query("tc") long tc,
                @Query("sn") String sn,
                @Query("vid") String vid,
                @Query("type") int type
        );
    }

}
