package android.databinding;

/**
 * Stand-in for the data-binding runtime's component interface (the runtime is not on Maven Central).
 * The app binds no adapters through it, so it declares nothing.
 */
public interface DataBindingComponent {
}
