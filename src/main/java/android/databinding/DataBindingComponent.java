package android.databinding;

/** The component that the bindings take; this app has no binding adapters for it to hold. */
public interface DataBindingComponent {
}
