/*
 * Lists contacts with their ringtones, loading them 30 at a time in a chain of background tasks.
 * Each finished page is added to the adapter and at once starts the next load, until a page comes
 * back empty. Ringtone changes made elsewhere arrive as EventBus KeyValue events and update the
 * matching row on the main thread.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.global.MediaQueryHelper;
import com.free.ringtone.maker.mp3.cutter.record.view.LoadingLayout;
import com.ContactAdapter;
import com.free.ringtone.maker.mp3.cutter.record.bean.ContactBean;
import com.KeyValue;
import com.AnalyticsHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    private ContactLoadTask loadTask;
    private ContactAdapter contactAdapter;

    /**
     * Number of the next page. The load multiplies it by 30 for the row offset and then increments
     * it, so the third load reads rows 60 to 89.
     */
    private int pageIndex = 0;

    private void initLoading() {
        loadingLayout = findViewById(R.id.layout_loading);
        loadingLayout.show();
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.rv_contact);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        contactAdapter = new ContactAdapter(this);
        recyclerView.setAdapter(contactAdapter);
    }

    private void loadNextPage() {
        // A new task is built each time because an AsyncTask instance runs only once, and loadTask
        // keeps only the latest for cancelling.
        loadTask = new ContactLoadTask();
        loadTask.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeContactRingtone(KeyValue event) {
        // The bus also carries other KeyValue events, so anything without this key is ignored.
        if (!event.key.equals("changeContactRingtone"))
            return;

        ContactBean bean = (ContactBean) event.value;
        contactAdapter.updateContact(bean);
    }

    public void onBtnBackClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initLoading();
        initRecyclerView();
        loadNextPage();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadTask.cancel(true);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        AnalyticsHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }

    private class ContactLoadTask extends AsyncTask<Void, Void, ArrayList<ContactBean>> {

        protected ArrayList<ContactBean> loadPage(Void... params) {
            return MediaQueryHelper.getContactsPage(ContactActivity.this, pageIndex++ * 30, 30);
        }

        protected void onPageLoaded(ArrayList<ContactBean> result) {
            super.onPostExecute(result);
            loadingLayout.hide();
            // An empty page ends the chain. With 45 phone rows, page 0 gives 30, page 1 gives 15
            // and page 2 gives none, so loading stops there. The loading view is hidden after the
            // first page.
            if (result.isEmpty())
                return;
            contactAdapter.addContacts(result);
            loadNextPage();
        }

        @Override
        protected ArrayList<ContactBean> doInBackground(Void... params) {
            return loadPage(params);
        }

        @Override
        protected void onPostExecute(ArrayList<ContactBean> contactBeans) {
            onPageLoaded(contactBeans);
        }
    }
}
