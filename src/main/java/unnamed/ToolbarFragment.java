/*
 * Fills in BaseToolbarFragment's hooks for the main screen. It inflates fragment_toolbar. Once the
 * view exists, it finds the toolbar, the status view and the button row. On request it hands
 * these, the hosting activity and the app component's contextHolder to the base class.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.mvas.stbemu.App;
import com.mvas.stbemu.R;

/** The main screen's toolbar, status view and on-screen buttons. */
public class ToolbarFragment extends BaseToolbarFragment {
    private ViewDataBinding binding;
    private StatusController status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_toolbar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setup waits until here because setupViews reads getView(), which is null until
        // onCreateView has returned.
        setupToolbar();
    }

    @Override
    protected void setupViews() {
        View view = getView();
        toolbar = view.findViewById(R.id.toolbar);
        status = view.findViewById(R.id.status);
        binding = new ViewDataBinding(view.findViewById(R.id.buttons));
    }

    @Override
    protected StatusController getStatusView() {
        return status;
    }

    @Override
    protected ViewDataBinding getBinding() {
        return binding;
    }

    @Override
    protected ActivityHost getNavigator() {
        // The hosting activity must implement ActivityHost, or this cast throws a
        // ClassCastException.
        return (ActivityHost) getActivity();
    }

    @Override
    protected DataRepository getRepository() {
        return ((App) getActivity().getApplication()).getComponent().contextHolder;
    }
}
