// Stand-in for the crash-report service's component container (the service is not rebuilt):
// it answers the one registered component, the crash reporter.
package components;

import java.util.HashMap;
import java.util.Map;

import crashlytics.CrashlyticsComponent;

public final class FirebaseContainer {
    private static final FirebaseContainer INSTANCE = new FirebaseContainer();
    private final Map<Class<?>, Object> components = new HashMap<>();

    private FirebaseContainer() {
        components.put(CrashlyticsComponent.class, new CrashlyticsComponent());
    }

    public static FirebaseContainer getInstance() {
        return INSTANCE;
    }

    public Object get(Class<?> type) {
        return components.get(type);
    }
}
