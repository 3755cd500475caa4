/*
 * Edits the prize list for a new draw as a RecyclerView of rows, each with a name, a count with
 * +/- buttons and a delete button. The rows live in prizes: onStart fills it from the store and
 * appends blank rows, the row widgets edit its entries in place, and savePrizes writes the named
 * ones back to the store. Edits send what = 1 through messageSender, which is built with this
 * fragment as its callback; handleMessage answers that code with reportTotal, which posts the
 * named-row sum to the CountListener. setStore must be called before onStart for stored prizes to
 * show, and fromPause keeps edits across a pause.
 */
package com.jw.tool.luckyprize.view;

import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.TextView;

import com.jw.tool.luckyprize.PageController;
import com.jw.tool.luckyprize.PageListener;
import com.jw.tool.luckyprize.R;
import com.jw.tool.luckyprize.model.Prize;
import com.jw.tool.luckyprize.model.PrizeStore;
import com.jw.tool.luckyprize.util.MessageHandler;
import com.jw.tool.luckyprize.util.ThreadHandler;
import com.jw.tool.luckyprize.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewPageAddPrizeFragment extends Fragment
    implements Handler.Callback
{
    Logger logger = LoggerFactory.getLogger(NewPageAddPrizeFragment.class);
    /**
     * Count given to each blank row that addEmptyPrizes appends.
     */
    private final int defaultSize = 1;
    /**
     * Number of blank rows appended per call, both on a fresh start and on each add-button tap.
     */
    private final int initialCount = 3;
	/**
	 * Largest count a row accepts; the size watcher clamps larger typed values to it and shows a
	 * dialog.
	 */
	private final int maxCount = 999;
    /**
     * Rows with an empty name count as blank; saving, totals and duplicate checks all skip them.
     */
    private List<Prize> prizes = new ArrayList<>(); // prize view. data source.
    private PrizeStore store;
    private PageListener navigator;
    private CountListener listener;
    private NewPageAddPrizeRVAdapter adapter;
    /**
     * Row watchers call this on every edit, so it must exist before the first bind.
     */
    private ThreadHandler messageSender = null;
    private MessageHandler uiPoster = null;
    /**
     * True only between onPause and the next onStart; while it is true, onStart does not rebuild
     * prizes.
     */
    private boolean fromPause = false;
    /**
     * Replaces the store's prize list with the named rows in row order. For example, rows
     * ("Gold",1), ("",1), ("Silver",2) store two prizes. Does nothing until setStore has been
     * called.
     */
    public void savePrizes() {
        if (store == null)
            return;
        store.clearPrizes();
	    for (Prize prize : prizes) {
		    if (! prize.getName().isEmpty()) {
			    store.addPrize(prize);
		    }
	    }
    }

    public void setStore(PrizeStore store) {
        this.store = store;
    }

    public void setNavigator(PageListener navigator) {
        this.navigator = navigator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(
            R.layout.new_page_add_prize_view, container, false);

        // The adapter is created here, before the add button's handler can call
        // notifyDataSetChanged on it.
        setupRecycler(view);
        View addButton = view.findViewById(R.id.new_page_add_prize_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEmptyPrizes();
	            // Add an empty row will not trigger total change
	            // therefore no post() in rv add.
	            adapter.notifyDataSetChanged();
            }
        });

        View loadButton = view.findViewById(R.id.new_page_load_prize_btn);
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLoad();
            }
        });

        return view;
    }

	// handle paused case where the fragment is not actually
	// re-created.
	@Override
	public void onStart() {
		super.onStart();

		// On a fresh start the rows are rebuilt from the store and three blank rows follow, so two
		// stored prizes give five rows. After a pause the list is left as edited and the flag is
		// cleared.
		if (!fromPause)
		{
			// initialize prize data source.
			//
			// get data from store,
			// so that we'll have original data
			// when goes to the new page.
			//
			prizes.clear();
			// Both branches end with addEmptyPrizes, so a fresh start shows at least three rows
			// even with an empty or missing store.
			if (store != null &&
				store.getPrizes().size() > 0)
			{
				for (Prize prize : store.getPrizes()) {
					prizes.add(prize);
				}
				addEmptyPrizes();
			}
			else {
				addEmptyPrizes();
			}
			// Both handlers are created once and reused across restarts. The row text watchers
			// call messageSender, so it has to exist before any row is bound.
			if (messageSender == null)
				messageSender = new ThreadHandler(this);// callback
			if (uiPoster == null)
				uiPoster = new MessageHandler(this);
		}
		else {
			fromPause = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// remember the pause, so onStart keeps the current data.
		fromPause = true;
	}

	// Reports the prize total when a save message arrives.
	@Override
	public boolean handleMessage(Message message) {
		// save is done, report total
		if (message.what == 1)
			reportTotal();

		// Every message is reported handled, including ones whose what is not 1.
		return true;
	}

    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    /**
     * Offers the load page only when the store lists at least one saved name; otherwise it shows
     * an OK-only notice and stays. Needs store to be set, because listSavedNames is called on it
     * without a null check.
     */
    private void confirmLoad() {
        if (navigator == null)
	        return;
	    // Not to allow LOAD when
	    // no previous activity exist.
	    //
	    if (store.listSavedNames(getContext()).size() > 0)
	    {
		    UiUtils.showDialog(getContext(),
				    getString(R.string.new_page_load_warning),
				    new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
						    if (which == DialogInterface.BUTTON_POSITIVE) {
							    // The request is stored as the shared object before the page
							    // change starts.
							    NavigationRequest req = new NavigationRequest();
							    req.page = PageController.PageType.NEW;
							    req.scope = NavigationRequest.ScopeType.PRIZE;
							    UiUtils.setSharedObject(req);
							    navigator.onPageChanged(PageController.PageType.LOAD,
									    PageController.PageType.NEW, true);
						    }
						    // else cancel
					    }
				    }, UiUtils.DialogButtons.BOTH);
	    }
	    else {
		    UiUtils.showDialog(getContext(),
				    getString(R.string.new_page_no_old_activity), null,
				    UiUtils.DialogButtons.OK);
	    }
    }

    private void addEmptyPrizes() {
        for (int i = 0; i < initialCount; i++) {
	        Prize prize = new Prize(defaultSize);
            prizes.add(prize);
        }
    }

    private void setupRecycler(View view) {

        // Get the widgets reference from XML layout
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recycle_view);

        // Set a LinearLayoutManager with default vertical orientation
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Create RecyclerView.Adapter instance

        adapter = new NewPageAddPrizeRVAdapter();

        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(this.getResources().getDrawable(R.drawable.recycler_view_item_separator));

        UiUtils.setupRecyclerView(rv, linearLayoutManager, adapter, decoration);
    }

    /**
     * Nothing is posted while no listener is set.
     */
    private void reportTotal() {
        if (listener != null)
        {
	        // The total is summed and delivered later through uiPoster, on the main thread that
	        // edits the rows. The listener is checked again inside the runnable because
	        // setListener can replace it before the post runs.
	        uiPoster.post(new Runnable() {
		        @Override
		        public void run() {
			        // Sums the counts of named rows only: ("A",2), ("",1), ("B",3) report 5.
			        int total = 0;
			        for (Prize prize : prizes) {
				        if (prize.getName().isEmpty())
					        continue;
				        total += prize.getCount();
			        }
			        if (listener != null) {
				        listener.onTotalChanged(total);
			        }

		        }
	        });
        }

    }

    /**
     * Matches case-insensitively against every other named row, skipping the row at position and
     * blank rows. So "gold" clashes with "Gold" in another row, and an empty name never matches.
     */
    private boolean isDuplicate(String name, int position) {
    	// make sure there is no duplicate prize.
	    for (int cur = 0; cur < prizes.size(); cur++)
	    {
		    if (cur == position)
		    	continue;
		    Prize prize = prizes.get(cur);
		    if (prize.getName().isEmpty())
			    continue;

		    if (prize.getName().equalsIgnoreCase(name))
			    return true;
	    }
    	return false;
    }
    /**
     * Item positions map one-to-one onto prizes, and each structural change in this class
     * refreshes the list with notifyDataSetChanged.
     */
    private class NewPageAddPrizeRVAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((NewPageAddPrizeRVViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public NewPageAddPrizeRVViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.new_page_add_prize_rv_item_view, parent, false);

            return new NewPageAddPrizeRVViewHolder(itemView);
        }

        public void bindHolder(NewPageAddPrizeRVViewHolder holder, int position) {
            holder.bind(position);
            // Even positions are purple and odd ones transparent, so the rows alternate: row 0
            // purple, row 1 plain, row 2 purple.
            if (position % 2 == 0) {
                holder.setRowColor(ContextCompat.getColor(getContext(), R.color.color_purple));
            }
            else {
                holder.setRowColor(Color.TRANSPARENT); // will be inherited
            }
        }

        @Override
        public int getItemCount() {
            return prizes.size();
        }

        /**
         * The listeners are attached once, in the constructor, but they read the position field.
         * After a rebind they act on whichever row the holder now shows.
         */
        public class NewPageAddPrizeRVViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private EditText nameView;
            private EditText sizeView;

            private final int initialValue = 1;
            /**
             * Index into prizes from the last bind; every listener finds its row through it.
             */
            private int position;
            private View rowView;
            public NewPageAddPrizeRVViewHolder(View itemView) {
                super(itemView);
                rowView = itemView;
                // Get the widgets reference
                titleView = (TextView)itemView.findViewById(
                    R.id.new_page_add_prize_number_title);

                nameView = (EditText)itemView.findViewById(
                    R.id.new_page_edit_add_prize_name);

                sizeView = (EditText)itemView.findViewById(
                    R.id.new_page_edit_add_prize_size);
                View delButton = itemView.findViewById(R.id.new_page_del_prize_btn);
                delButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
	                    // Removes the entry at the bound index. The full refresh rebinds every
	                    // holder, so later rows get new positions and new labels.
	                    prizes.remove(position);

	                    adapter.notifyDataSetChanged();
                    }
                });

                View addButton = itemView.findViewById(R.id.new_page_prize_size_incre_btn);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        increaseSize();
                    }
                });

                View minusButton = itemView.findViewById(R.id.new_page_prize_size_decre_btn);
                minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        decreaseSize();
                    }
                });

	            sizeView.addTextChangedListener(new TextWatcher() {
		            @Override
		            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		            }

		            @Override
		            public void onTextChanged(CharSequence s, int start, int before, int count) {

		            }

		            @Override
		            public void afterTextChanged(Editable s) {
			            try {
                            // Empty text is ignored so the field can be cleared before typing; the
                            // row keeps its old count and no message is sent. Non-numeric text
                            // ends in the catch, also without a message.
                            if (s.toString().isEmpty()) {
                                return;
                            }
				            int count = Integer.parseInt(s.toString());
				            // Typing 1500 shows the limit dialog, stores 999 and rewrites the
				            // field. That setText runs this watcher again with "999", which passes
				            // the check.
				            if (count <= maxCount) {
                                prizes.get(position).setCount(count);
                            }
				            else {
                                UiUtils.showDialog(getContext(),
                                    getString(R.string.new_page_max_prize_number), null,
                                    UiUtils.DialogButtons.OK);

                                prizes.get(position).setCount(maxCount);
                                // value changed, update text.
                                sizeView.setText(Integer.toString(maxCount));
				            }
				            // Sends what = 1, the code that handleMessage answers with
				            // reportTotal.
				            messageSender.sendMessage(null, 1);
			            }
			            catch (Exception ignored) // invalid number
                        {
                        }
		            }
	            });

	            sizeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		            @Override
		            public void onFocusChange(View v, boolean hasFocus) {
			            if (hasFocus) {
				            // use setSelection
				            // to put cursor at then end.
				            //
				            sizeView.setSelection(sizeView.getText().length());
			            }
		            }
	            });

                nameView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Stores the name on every keystroke without a duplicate check; that check
                        // waits until the field loses focus.
                        prizes.get(position).setName(s.toString());
	                    messageSender.sendMessage(null, 1);
                    }
                });

                nameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // use setSelection
                            // to put cursor at then end.
                            //
                            nameView.setSelection(nameView.getText().length());
                        }
                        else { // loose focus
	                        // Confirming the dialog clears the text, which through the name
	                        // watcher also blanks the row, and puts focus back on the field.
	                        if (isDuplicate(nameView.getText().toString(), position))
	                        {
		                        UiUtils.showDialog(getContext(),
				                        getContext().getString(R.string.new_page_add_dup_prize),
				                        new DialogInterface.OnClickListener() {
					                        @Override
					                        public void onClick(DialogInterface dialog, int which) {
						                        nameView.setText("");
                                                nameView.requestFocus(); // make sure to be focused again.
					                        }
				                        }, UiUtils.DialogButtons.OK);
	                        }
                        }
                    }
                });
            }

            public void bind(int position) {
                // A position past the end is ignored, and the holder keeps its previous position.
                if (position >= prizes.size())
                    return;
                // Set before the setText calls below, because those calls fire both watchers,
                // which write back into prizes at this index and send what = 1.
                this.position = position; // remember it.
                Prize prize = prizes.get(position);
                String name = prize.getName();
                String size = String.valueOf(prize.getCount());
                String prizeLabel = UiUtils.getPrizeLabel(getContext(), this.position);

                titleView.setText(prizeLabel);
                nameView.setText(name);
                sizeView.setText(size);
            }

            public void setRowColor(int color) {
                rowView.setBackgroundColor(color);
            }

            /**
             * Unreadable text reads as 0, so + gives 1. No limit check is done here; the text set
             * by showSize passes through the size watcher, so 999 + 1 shows the dialog and returns
             * to 999.
             */
            private void increaseSize() {
                int size = readSize();
                size++;
                prizes.get(position).setCount(size);
                showSize(size);
            }

            private void decreaseSize() {
                int size = readSize();

                size--;

                // Stops at initialValue, so pressing minus at 1 changes nothing.
                if (size < initialValue)
                    return;

                prizes.get(position).setCount(size);
                showSize(size);
            }

            private void showSize(int size) {
                sizeView.setText(String.valueOf(size));
            }

            private int readSize() {
                int size = 0;
                try {
                    String num = sizeView.getText().toString();
                    size = Integer.parseInt(num);
                }
                catch (NumberFormatException e) {
                    // keep 0 for invalid input
                }
                return size;
            }
        }
    }

}
