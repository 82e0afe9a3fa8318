package loader;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of the current playlist (live channels, movies, series), kept in a file of the app.
 */
public class AppContainer {
    public static AppContainer instance;

    /** Runs on the container once it is opened. */
    public interface Listener {
        void onLoaded(AppContainer container);
    }

    /** One channel, movie or series. The id is unique across the three lists. */
    public static class Item {
        public String id;
        public String name;
        public String url;
        public String category;
        public boolean archive;
        public boolean favourite;
    }

    public final List<Item> live = new ArrayList<>();
    public final List<Item> movies = new ArrayList<>();
    public final List<Item> series = new ArrayList<>();
    private transient File file;

    private static File file(Context context) {
        return new File(context.getFilesDir(), "content.json");
    }

    /** Starts a fresh, empty store for a download. */
    public static AppContainer init(Context context) {
        instance = new AppContainer();
        instance.file = file(context);
        return instance;
    }

    /** The open store, else the saved one, else an empty one. */
    public static AppContainer create(Context context) {
        if (instance != null) {
            return instance;
        }
        File file = file(context);
        AppContainer container = null;
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                container = new Gson().fromJson(reader, AppContainer.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (container == null) {
            container = new AppContainer();
        }
        container.file = file;
        return container;
    }

    /** The live channels, movies and series in one list. */
    public List<Item> allItems() {
        List<Item> items = new ArrayList<>(live);
        items.addAll(movies);
        items.addAll(series);
        return items;
    }

    public void addListener(Listener listener) {
        listener.onLoaded(this);
    }

    public void save() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(this, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
