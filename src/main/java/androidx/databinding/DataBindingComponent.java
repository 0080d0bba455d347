package androidx.databinding;

/**
 * The component interface that a data-binding build generates for the app. The app's binding
 * adapters are all static, so it has no getters.
 */
public interface DataBindingComponent {
}
