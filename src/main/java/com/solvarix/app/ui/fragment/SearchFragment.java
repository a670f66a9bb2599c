package com.solvarix.app.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.poliveira.apps.parallaxlistview.ParallaxListView;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.ViewStyleManager;
import com.solvarix.app.ui.fragment.category.CategoryFragment;

import java.util.ArrayList;

/**
 * | ------------------------------------------------------------------------------------
 * | Fragment d'affichage de la recherche d'item.
 * |
 * | Ce fragment affiche un résultat de recherche, en listant les items
 * | correspondant au texte saisi.
 * |
 * | -----------------------------------------------------------------------------------
 */
public class SearchFragment extends CategoryFragment {

    private EditText _textViewSearch;
    private Bundle savedState = null;

    // ----------------------------------
    // Constructeurs et initialiseurs
    // ----------------------------------

    public SearchFragment() {
        super();
    }

    public static SearchFragment newInstance(final SynContentResponse item) {
        final SearchFragment fragment = new SearchFragment();

        final Bundle args = new Bundle();
        args.putParcelable("item", item);
        fragment.setArguments(args);

        return (fragment);
    }

    // ------------------------------------------
    // Override d'évènements
    // ------------------------------------------

    /**
     * onCreate
     *
     * Evènement appelé lors de la création de la fragment.
     *
     * @param savedInstanceState Etat sauvegardé lors de la destruction de la fragment.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title must be set before the action bar title is refreshed.
        this.title = getString(R.string.search);
        this.updateActionBarTitle();
    }

    /**
     * onCreateView
     *
     * Evènement appelé lors de la création de la vue de la fragment.
     *
     * @param inflater Permet d'instancier les composants XML de la vue.
     * @param container Si non nul, la vue à laquelle la fragment appartient.
     * @param savedInstanceState Si non nul, la fragment est redémarrée à partir de cet état.
     * @return View Vue associée à la fragment.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        try {
            super.setRootViewStyle(rootView);

            _listViewItems = (ParallaxListView) rootView.findViewById(R.id.listViewItems);
            _textViewNoData = (TextView) rootView.findViewById(R.id.textViewNoData);
            _textViewSearch = (EditText) rootView.findViewById(R.id.textViewSearch);
            _textViewSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the keyboard search action is consumed. Other actions return false so
                    // default handling still applies.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        search();
                        handled = true;
                    }
                    return handled;
                }
            });

            final SynStyleResponse item = AbstractActivity.getStyleManager().getStyleByType("textfield");
            ViewStyleManager.setViewStyle(_textViewSearch, item);

            this.init();

            // savedState outlives the view while the fragment stays alive. The system bundle is
            // used only when no in-memory state exists.
            if (savedInstanceState != null && savedState == null) {
                savedState = savedInstanceState.getBundle("BUNDLE");
            }

            if(savedState != null){
                _textViewSearch.setText(savedState.getCharSequence("SEARCH_TEXT"));
                // A restored query reruns the search only when it is non-empty.
                if(_textViewSearch.getText().toString().length() > 0) {
                    search();
                }

        }

        // Cleared after restoring, so later saves read the live text field.
        savedState = null;

        } catch (final Exception e) {
            Log.e(TAG, e.getMessage());
            e.getStackTrace();
        }

        return rootView;
    }

    private void search() {
        // Does nothing until content is loaded and a listener is attached.
        if (SynApplication.content != null && _listener != null) {
            progressShow();
            final ArrayList<SynContentResponse> items = SynApplication.content.items;
            // Runs synchronously, so the progress indicator is shown and dismissed around one
            // blocking call.
            _items = _listener.searchItems(items, _textViewSearch.getText().toString(), true);
            super.loadData(true);
            progressDismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Captured here so that onSaveInstanceState after the view is destroyed still returns the
        // last query.
        savedState = saveState();
    }

    private Bundle saveState() {
        Bundle state = new Bundle();
        state.putString("SEARCH_TEXT", _textViewSearch.getText().toString());
        return state;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persistance de l'état de la recherche.
        outState.putBundle("BUNDLE", savedState != null ? savedState : saveState());
    }

    @Override
    public void refreshOnDetach() {

    }
}
