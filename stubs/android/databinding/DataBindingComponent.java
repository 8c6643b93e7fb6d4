// Stand-in for the generated android.databinding.DataBindingComponent (the app declares no binding adapters, so it is empty).
package android.databinding;

public interface DataBindingComponent {
}
