/*
 * Backs the person-entry step with a list of Person rows, one per editable field in a
 * RecyclerView. Rows are seeded from the store's persons plus blank rows, and the add button
 * appends more blank rows. savePersons writes only the named rows back to the store. Each edit
 * writes the text into its row's Person at once, and a name is checked for a case-insensitive
 * duplicate when its field loses focus. The load button sets a PERSON-scope request in the shared
 * object and moves to the LOAD page. Before use, the owner supplies the store, navigator and count
 * listener through the setters.
 */
package com.jw.tool.luckyprize.view;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jw.tool.luckyprize.PageListener;
import com.jw.tool.luckyprize.R;
import com.jw.tool.luckyprize.model.Person;
import com.jw.tool.luckyprize.model.PrizeStore;
import com.jw.tool.luckyprize.PageController.PageType;
import com.jw.tool.luckyprize.util.MessageHandler;
import com.jw.tool.luckyprize.util.ThreadHandler;
import com.jw.tool.luckyprize.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Editable list of person rows. Each edit sends a message through ThreadHandler, and
 * handleMessage() answers by having MessageHandler count non-empty names on the main thread and
 * pass the count to the listener.
 */
public class NewPageAddPersonFragment extends Fragment implements Handler.Callback {
    Logger logger = LoggerFactory.getLogger(NewPageAddPersonFragment.class);

    /**
     * The message code sent after each edit; handleMessage reacts only to this value.
     */
    private final int refreshMessageId = 1;
    /**
     * The number of blank rows added on every call to addEmptyRows, not only the first.
     */
    private final int initialRowCount = 5;

    private PrizeStore prizeStore;
    private PageListener navigator;
    private CountListener countListener;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private NewPageAddPersonRVAdapter adapter;

    /**
     * Shared by the adapter, the view holders and the count task. A row's index here is its
     * adapter position.
     */
    private List<Person> persons = new ArrayList<Person>();
    private ThreadHandler messageSender = null;
    private MessageHandler uiPoster = null;
    /**
     * Lets onStart tell a fresh start, which rebuilds the rows, from a return after onPause, which
     * keeps them.
     */
    private boolean paused = false;

    public void setStore(PrizeStore prizeStore) {
        this.prizeStore = prizeStore;
    }

    public void setNavigator(PageListener navigator) {
        this.navigator = navigator;
    }

    /**
     * The store is cleared first, so afterwards it holds exactly the named rows, with ids counting
     * from zero in row order. For rows "Ann", "" and "Bo", Ann gets id 0 and Bo gets id 1. The
     * blank row is dropped.
     */
    public void savePersons() {
        if (prizeStore == null) {
            return;
        }

        int seq = 0;
        prizeStore.clearPersons();
        for (Person p : persons) {
            if (!p.getName().isEmpty()) {
                p.setId(seq);
                prizeStore.addPerson(p);
                seq++;
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_page_add_person_view, container, false);

        setupRecyclerView(view);

        View addButton = view.findViewById(R.id.new_page_add_person_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addEmptyRows();
                adapter.notifyDataSetChanged();
            }
        });

        View loadButton = view.findViewById(R.id.new_page_load_person_btn);
        loadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLoadWarning();
            }
        });

        return view;
    }

    public void onStart() {
        super.onStart();
        if (!paused) {
            persons.clear();
            // The store's persons are reused as row objects, followed by blank rows. For example,
            // three stored persons give 3 + 5 = 8 rows, and an empty store gives 5.
            if (prizeStore != null && prizeStore.getPersons().size() > 0) {
                for (Person p : prizeStore.getPersons()) {
                    persons.add(p);
                }
                addEmptyRows();
            }
            else {
                addEmptyRows();
            }

            // create message sender if it is not created yet.
            if (messageSender == null) {
                // Created once and kept across later starts, so every holder's edits use the same
                // sender.
                messageSender = new ThreadHandler(this);
            }

            // create UI poster if it is not created yet.
            if (uiPoster == null) {
                uiPoster = new MessageHandler(this);
            }
        }
        else {
            // An onStart that follows onPause keeps the current rows, including unsaved edits, and
            // only clears the flag.
            paused = false;
        }
    }

    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Returns true for every message, so no message goes on to other handling.
     */
    public boolean handleMessage(Message message) {
        // message to notify change of data set
        if (message.what == refreshMessageId) {
            notifyCount();
        }
        return true;
    }

    public void setListener(CountListener listener) {
        this.countListener = listener;
    }

    private void showLoadWarning() {
        if (navigator == null) {
            return;
        }

        // Only the navigator is checked above, so this line needs the store to be set.
        List<String> files = prizeStore.listSavedNames(getContext());
        if (files.size() > 0) {
            UiUtils.showDialog(getContext(), getString(R.string.new_page_load_warning), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        // When LoadPageView sees this request, it returns to the NEW page and
                        // hides its delete buttons, because the page named here is not MAIN.
                        NavigationRequest req = new NavigationRequest();
                        req.page = PageType.NEW;
                        req.scope = NavigationRequest.ScopeType.PERSON;
                        UiUtils.setSharedObject(req);
                        navigator.onPageChanged(PageType.LOAD, PageType.NEW, true);
                    }
                }
            }, UiUtils.DialogButtons.BOTH);
        }
        else {
            // With no saved files there is nothing to load, so the dialog only informs the user
            // and takes no action.
            UiUtils.showDialog(getContext(), getString(R.string.new_page_no_old_activity), null, UiUtils.DialogButtons.OK);
        }
    }

    /**
     * Counts rows whose name is not empty, in the posted task on the main thread, which alone edits
     * the rows. The listener is checked again when the task runs, because it may be replaced or
     * cleared by then.
     */
    private void notifyCount() {
        if (countListener != null) {
            uiPoster.post(new Runnable() {
                public void run() {
                    int count = 0;
                    for (Person p : persons) {
                        if (!p.getName().isEmpty()) {
                            count++;
                        }
                    }
                    if (countListener != null) {
                        countListener.onPersonCountChanged(count);
                    }
                }
            });
        }
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView)view.findViewById(R.id.recycle_view);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter = new NewPageAddPersonRVAdapter();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        Drawable separator = getResources().getDrawable(R.drawable.recycler_view_item_separator);
        dividerItemDecoration.setDrawable(separator);

        UiUtils.setupRecyclerView(recyclerView, layoutManager, adapter, dividerItemDecoration);
    }

    private void addEmptyRows() {
        for (int i = 0; i < initialRowCount; i++) {
            Person p = new Person();
            persons.add(p);
        }
    }

    /**
     * The row being edited and rows with empty names are skipped. For example, with rows "Ann", ""
     * and "ann", checking row 2 compares it with row 0 and returns true. An empty name never
     * counts as a duplicate.
     */
    private boolean isDuplicate(String name, int rowIdx) {
        for (int i = 0; i < persons.size(); i++) {
            // skip current row that user just edited
            if (i == rowIdx) {
                continue;
            }

            Person p = persons.get(i);

            // skip empty person
            if (p.getName().isEmpty()) {
                continue;
            }

            // if name is duplicated
            if (p.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public interface OnItemRemoveListener {
        void removeItem(int idx);
    }

    private class NewPageAddPersonRVAdapter extends RecyclerView.Adapter<NewPageAddPersonRVAdapter.NewPageAddPersonRVViewHolder> implements OnItemRemoveListener {
        @Override
        public NewPageAddPersonRVViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_page_add_person_rv_item_view, viewGroup, false);
            return new NewPageAddPersonRVViewHolder(view, this);
        }

        @Override
        public void onBindViewHolder(NewPageAddPersonRVViewHolder viewHolder, int i) {
            viewHolder.bind(i, persons.get(i).getName());

            // Odd rows are set to colour 0, which is fully transparent. Without this, a recycled
            // holder from an even row would keep its purple background.
            if (i % 2 == 0) {
                viewHolder.setRowColor(ContextCompat.getColor(getContext(), R.color.color_purple));
            }
            else {
                viewHolder.setRowColor(0);
            }
        }

        @Override
        public int getItemCount() {
            return persons.size();
        }

        @Override
        public void removeItem(int position) {
            // Refreshing the whole list rebinds the holders after the removed row, so each one
            // gets its new, lower position.
            persons.remove(position);
            notifyDataSetChanged(); // update own view
        }

        public class NewPageAddPersonRVViewHolder extends RecyclerView.ViewHolder {

            /**
             * Set by bind before the text is set, and used to find this row's Person for edits,
             * deletes and duplicate checks.
             */
            private int position;
            private View rootView;

            private EditText nameEdit;
            private Button delButton;
            private OnItemRemoveListener removeListener;

            public NewPageAddPersonRVViewHolder(View rootView, OnItemRemoveListener listener) {
                super(rootView);

                this.rootView = rootView;
                this.removeListener = listener;

                nameEdit = (EditText)rootView.findViewById(R.id.new_page_edit_add_person);
                delButton = (Button)rootView.findViewById(R.id.new_page_del_btn);

                delButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (removeListener != null) {
                            removeListener.removeItem(position);
                        }
                    }
                });

                nameEdit.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    public void afterTextChanged(Editable editable) {
                        // A stale position after a removal would make persons.get throw, so such
                        // an edit is ignored.
                        if (position >= persons.size()) {
                            return;
                        }

                        Person p = persons.get(position);
                        p.setName(editable.toString());
                        // setText inside bind also triggers this watcher, so binding a row sends a
                        // refresh message as well. Setting position before the text in bind makes
                        // sure the name is written into the right Person.
                        messageSender.sendMessage(null, refreshMessageId);
                    }
                });

                nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            // validate
                            if (isDuplicate(nameEdit.getText().toString(), position)) {
                                UiUtils.showDialog(getContext(), getContext().getString(R.string.new_page_add_dup_person), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        nameEdit.setText("");
                                        nameEdit.requestFocus();
                                    }
                                }, UiUtils.DialogButtons.OK);
                            }
                        }
                        else {
                            // On gaining focus, the cursor moves to the end of the existing text.
                            nameEdit.setSelection(nameEdit.getText().length());
                        }
                    }
                });
            }

            public void bind(int position, String name) {
                this.position = position;
                nameEdit.setText(name);
            }

            public void setRowColor(int color) {
                rootView.setBackgroundColor(color);
            }
        }
    }
}
