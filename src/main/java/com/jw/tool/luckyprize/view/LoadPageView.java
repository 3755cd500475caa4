/*
 * Lists the names the store reports as saved and lets the user open one or delete it. Opening
 * loads that file into the store and moves to the NEW page. Deleting asks for confirmation first.
 * A NavigationRequest left in UiUtils' shared object means another page sent the user here:
 * opening or going back then clears that object and passes its page along with the move to NEW,
 * and delete buttons are hidden unless it names MAIN. With no such request, back goes to MAIN and
 * opening goes to NEW.
 */
package com.jw.tool.luckyprize.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jw.tool.luckyprize.PageListener;
import com.jw.tool.luckyprize.R;
import com.jw.tool.luckyprize.model.PrizeStore;
import com.jw.tool.luckyprize.PageController.PageType;
import com.jw.tool.luckyprize.util.UiUtils;

import java.util.List;

public class LoadPageView extends PageView {

    private Button backButton;
    private LoadPageRVAdapter adapter;

    public LoadPageView(Context context, PageListener navigator, PrizeStore store) {
        super(context, navigator, store);
    }

    @Override
    protected void createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.load_page, null);
        setupRecyclerView(contentView);

        backButton = contentView.findViewById(R.id.load_page_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected void initPage() {
        // The store is reset each time the page starts, so the only data loaded into it here comes
        // from loadFile in openPage.
        store.reset();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * The shared request is cleared before navigating, so a later visit to this page does not act
     * on the same request again.
     */
    private void goBack() {
        if (UiUtils.getSharedObject() != null) {
            NavigationRequest req = (NavigationRequest)UiUtils.getSharedObject();
            UiUtils.clearSharedObject();
            navigator.onPageChanged(PageType.NEW, req.page, true);
        }
        else {
            navigator.onPageChanged(PageType.MAIN, PageType.LOAD, true);
        }
    }

    private void setupRecyclerView(View contentView) {
        RecyclerView recyclerView = (RecyclerView)contentView.findViewById(R.id.recycle_view);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter = new LoadPageRVAdapter();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        Drawable separator = context.getResources().getDrawable(R.drawable.recycler_view_item_separator);
        dividerItemDecoration.setDrawable(separator);

        UiUtils.setupRecyclerView(recyclerView, manager, adapter, dividerItemDecoration);
    }

    /**
     * The name comes from the row's button text. When a request is pending, the issue name and
     * rounds just loaded are cleared again, so only the rest of the file's data goes back with the
     * user.
     */
    private void openPage(String fname) {
        store.loadFile(context, fname);
        if (UiUtils.getSharedObject() != null) {
            NavigationRequest req = (NavigationRequest)UiUtils.getSharedObject();
            store.clearIssueName();
            store.clearRounds();
            UiUtils.clearSharedObject();
            navigator.onPageChanged(PageType.NEW, req.page, true);
        }
        else {
            navigator.onPageChanged(PageType.NEW, PageType.LOAD, true);
        }
    }

    /**
     * The name list is read once, when the adapter is built. After that it changes only when a row
     * is deleted.
     */
    private class LoadPageRVAdapter extends RecyclerView.Adapter<LoadPageRVAdapter.LoadPageRVViewHolder> {

        private List<String> pages;

        public LoadPageRVAdapter() {
            this.pages = store.listSavedNames(context);
        }

        @Override
        public LoadPageRVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_page_rv_item_view, parent, false);
            return new LoadPageRVViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LoadPageRVViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        public class LoadPageRVViewHolder extends RecyclerView.ViewHolder {

            private Button openButton;
            private Button delButton;
            /**
             * Set by bind and read by both click handlers. Because holders are reused, it always
             * holds the row this holder was last bound to.
             */
            private int position;

            public LoadPageRVViewHolder(View rootView) {
                super(rootView);
                openButton = rootView.findViewById(R.id.load_page_pre_btn);
                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPage(openButton.getText().toString());
                    }
                });

                delButton = rootView.findViewById(R.id.load_page_del_btn);
                delButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After removals a holder can still carry a position past the end of the
                        // list. This check stops pages.get from throwing.
                        if (position >= pages.size()) {
                            return;
                        }
                        UiUtils.showDialog(context, context.getString(R.string.load_page_del_warning), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    String fname = pages.get(position);
                                    // Once the file is gone, also when it was already missing,
                                    // the first entry equal to the name is removed.
                                    store.deleteFile(context, fname);
                                    if (!store.fileExists(context, fname)) {
                                        pages.remove(fname);
                                    }
                                    // A full refresh rebinds every visible holder, so their stored
                                    // positions move to match the shortened list.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }, UiUtils.DialogButtons.BOTH);
                    }
                });

                // Visibility is decided once, when the holder is created, from the request present
                // at that moment. Holders created later follow the request that is present when
                // they are created.
                if (UiUtils.getSharedObject() != null) {
                    NavigationRequest req = (NavigationRequest)UiUtils.getSharedObject();
                    if (req.page != PageType.MAIN) {
                        delButton.setVisibility(View.GONE);
                    }
                }
            }

            public void bind(int position) {
                this.position = position;
                openButton.setText(pages.get(position));
            }
        }
    }
}
