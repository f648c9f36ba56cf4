/*
 * Base for fragments that own a toolbar and an on-screen remote-control button panel. A subclass
 * supplies the views, binding, status view, navigator and repository. setupToolbar calls
 * setupViews first, so the subclass must assign toolbar there before the logo, title and menu are
 * set on it. Clicks on the panel become Android key codes through buttonActions and are forwarded
 * to the navigator's key receiver. Channel updates from the repository are observed on the main
 * thread and written into the status view, and onDestroyView releases the subscription and binding
 * that setupToolbar set up.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.mvas.stbemu.R;
import com.mvas.stbemu.activities.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Fragment la care exista un toolbar.
 */
public abstract class BaseToolbarFragment extends Fragment implements View.OnClickListener, ToolbarHost {
    protected Toolbar toolbar;
    protected MenuHandler menuHandler;
    /**
     * Maps each panel button's view id to its action. Ids not in the map resolve to the fallback,
     * which bindButtons sets to KEYCODE_UNKNOWN.
     */
    protected ButtonMap<Integer, Integer> buttonActions = new ButtonMap<>();
    /**
     * Null until setupToolbar subscribes, hence the null check in onDestroyView.
     */
    protected Disposable subscription = null;
    /**
     * Null until setupToolbar reads the screen size. True only on large screens, where the root
     * view is fitted to the screen.
     */
    protected Boolean hasMenuSpace;

    protected abstract void setupViews();
    protected abstract StatusController getStatusView();
    protected abstract ViewDataBinding getBinding();
    protected abstract ActivityHost getNavigator();
    protected abstract DataRepository getRepository();

    @Override
    public final void setupToolbar() {
        // Setup local toolbar
        this.setupViews();
        this.toolbar.setLogo(R.drawable.logo);
        this.toolbar.setTitle(getString(R.string.app_name) + " (tvipstb : 10110910)");
        this.toolbar.getMenuInflater().inflate(R.menu.menu_main, this.toolbar.getMenu());
        final Menu menu = this.toolbar.getMenu();
        // The menu inflated just above is handed to MenuHandler, which also receives the toolbar's
        // item clicks. The host activity must be a MainActivity or this cast fails.
        this.menuHandler = new MenuHandler((MainActivity)this.getActivity(), menu);
        this.toolbar.setOnMenuItemClickListener(this.menuHandler);

        this.hasMenuSpace = ScreenUtils.isLargeScreen(this.getActivity().getWindowManager());

        // Bind views to button ids
        this.bindButtons(this.getBinding().buttons);

        // On smaller screens the view keeps its layout size.
        if (this.hasMenuSpace) {
            ScreenUtils.fitToScreen(this.getView());
        }

        // Listen to channel updates
        this.subscription = this.getRepository().channelUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .map(ChannelMapper::toChannelId)
                .subscribe(this::updateValue);
    }

    /**
     * onDestroyView, onAttach and onDetach are final, so subclasses cannot hook these lifecycle
     * steps.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Disposing stops updateValue from writing to the status view after the view is gone. The
        // binding is unbound afterwards.
        if (this.subscription != null) {
            this.subscription.dispose();
        }
        this.getBinding().unbind();
    }

    public final Toolbar getToolbar() {
        return this.toolbar;
    }

    /**
     * Displays the menu.
     */
    public final void showMenu() {
        // toolbar stays null until setupToolbar has run, so a call before that only logs an error.
        if (this.toolbar != null) {
            this.toolbar.showOverflowMenu();
            // MenuManager is told only after the overflow menu was requested, never on the error
            // path.
            MenuManager.getInstance().onMenuShown();
        } else {
            Logger.error("Cannot show menu, toolbar doesn't exist!");
            return;
        }
    }

    /**
     * Updates the display value and updates views.
     */
    private void updateValue(final Integer channelId) throws Exception {
        // Runs on the main thread because of observeOn in setupToolbar. It stores the new id in
        // the status view's channelId and hides that view.
        final StatusController status = this.getStatusView();
        status.channelId.set(channelId);
        status.setVisibility(View.GONE);
    }

    /**
     * Action for the list button. It opens the activity's menu with argument 1 and returns -1,
     * which onClick takes as an action already carried out, so no key is forwarded.
     */
    private Integer showMainMenu() {
        final MainActivity activity = (MainActivity) getActivity();
        activity.openMenu(1);
        return -1;
    }

    private void bindButtons(final View root) {
        final int[] buttonIds = {
                R.id.btn_action_exit,
                R.id.btn_action_back,
                R.id.btn_action_record,
                R.id.btn_action_up,
                R.id.btn_action_down,
                R.id.btn_action_pip,
                R.id.btn_action_p1,
                R.id.btn_action_audio,
                R.id.btn_action_tel,
                R.id.btn_action_menu,
                R.id.btn_action_epg,
                R.id.btn_action_info,
                R.id.btn_action_home,
                R.id.btn_action_left,
                R.id.btn_action_right,
                R.id.btn_action_podcast,
                R.id.btn_action_idd,
                R.id.btn_action_fav,
                R.id.btn_action_p2,
                R.id.btn_action_list
        };

        // Every id above must exist under root, because the result of findViewById is used without
        // a null check.
        for (int id : buttonIds) {
            final View button = root.findViewById(id);
            button.setOnClickListener(this);
        }
        // Nineteen of the twenty buttons get a fixed key code. btn_action_list is left out here
        // and gets a callback below.
        this.buttonActions.fallback = new ButtonAction<>(KeyEvent.KEYCODE_UNKNOWN);
        this.buttonActions.add(R.id.btn_action_exit, KeyEvent.KEYCODE_DPAD_CENTER);
        this.buttonActions.add(R.id.btn_action_back, KeyEvent.KEYCODE_DPAD_LEFT);
        this.buttonActions.add(R.id.btn_action_record, KeyEvent.KEYCODE_DPAD_RIGHT);
        this.buttonActions.add(R.id.btn_action_up, KeyEvent.KEYCODE_DPAD_UP);
        this.buttonActions.add(R.id.btn_action_down, KeyEvent.KEYCODE_DPAD_DOWN);
        this.buttonActions.add(R.id.btn_action_pip, KeyEvent.KEYCODE_CHANNEL_UP);
        this.buttonActions.add(R.id.btn_action_p1, KeyEvent.KEYCODE_CHANNEL_DOWN);
        this.buttonActions.add(R.id.btn_action_audio, KeyEvent.KEYCODE_PAGE_UP);
        this.buttonActions.add(R.id.btn_action_tel, KeyEvent.KEYCODE_PAGE_DOWN);
        this.buttonActions.add(R.id.btn_action_podcast, KeyEvent.KEYCODE_PROG_RED);
        this.buttonActions.add(R.id.btn_action_idd, KeyEvent.KEYCODE_PROG_GREEN);
        this.buttonActions.add(R.id.btn_action_fav, KeyEvent.KEYCODE_PROG_YELLOW);
        this.buttonActions.add(R.id.btn_action_p2, KeyEvent.KEYCODE_PROG_BLUE);
        this.buttonActions.add(R.id.btn_action_menu, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        this.buttonActions.add(R.id.btn_action_epg, KeyEvent.KEYCODE_MEDIA_REWIND);
        this.buttonActions.add(R.id.btn_action_info, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        this.buttonActions.add(R.id.btn_action_home, KeyEvent.KEYCODE_HOME);
        this.buttonActions.add(R.id.btn_action_left, KeyEvent.KEYCODE_VOLUME_UP);
        this.buttonActions.add(R.id.btn_action_right, KeyEvent.KEYCODE_VOLUME_DOWN);

        // The list button opens the main menu instead of sending a key code
        final Integer listButtonId = R.id.btn_action_list;
        final ButtonCallback showMenuCallback = this::showMainMenu;
        // The put is guarded, so an existing entry for the list button would be kept and reported
        // rather than overwritten. None of the add calls above uses that id.
        if (!this.buttonActions.entries.containsKey(listButtonId)) {
            this.buttonActions.entries.put(listButtonId, new ButtonAction<>(showMenuCallback));
            return;
        }
        Logger.error(new IllegalArgumentException("Button " + listButtonId + " already exists"));
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // Nothing
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        // Nothing
    }

    @Override
    public void onClick(View v) {
        // A mapped id yields its entry's value and an unmapped id yields the fallback's value. For
        // example, a click on btn_action_up yields KEYCODE_DPAD_UP, which goes to the key
        // receiver.
        final ButtonMap<Integer, Integer> actions = this.buttonActions;
        final Integer id = v.getId();
        final Object value;
        if (!actions.entries.containsKey(id)) {
            if (actions.fallback != null) {
                value = actions.fallback.getValue();
            } else {
                Logger.warn("STB data item '%s' not found!", id);
                value = null;
            }
        } else {
            value = actions.entries.get(id).getValue();
        }
        final int action = (Integer) value;

        if (action == -1) {
            // Action Executed
            return;
        }
        // If the navigator has no key receiver, the click is dropped.
        this.getNavigator().getKeyReceiver().ifPresent(receiver -> {
            dispatchButton(action, receiver);
        });
    }

    private static void dispatchButton(int button, ButtonReceiver i) {
        i.onKey(button);
    }

    public final MenuHandler getMenuHandler() {
        return this.menuHandler;
    }
}
