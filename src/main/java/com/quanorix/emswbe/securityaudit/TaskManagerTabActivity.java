package com.quanorix.emswbe.securityaudit;

import android.app.TabActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.securityaudit.audit.TaskManager;

/**
 * Activity implementing the task manager: running processes, services and tasks with their
 * memory use, each in its own tab. Clicking an entry ends its package.
 */
public class TaskManagerTabActivity extends TabActivity
{
    /**
     * The monitor of running processes, services and tasks.
     */
    TaskManager myTaskManager;

    /**
     * The adapters of the three lists.
     */
    ProcessInfoAdapter myProcessAdapter;
    ProcessInfoAdapter myServiceAdapter;
    ProcessInfoAdapter myTaskAdapter;

    /**
     * The tabhost.
     */
    TabHost myTabHost;

    /**
     * Creates new tab in the tabhost.
     * 
     * @param labelId
     * @param tabContentId
     */
    private void addTab(int labelId, int tabContentId)
    {
        TabHost.TabSpec spec = myTabHost.newTabSpec("tab" + labelId);
        View tabIndicator =
            LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
        TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        title.setText(labelId);
        spec.setIndicator(tabIndicator);
        spec.setContent(tabContentId);
        myTabHost.addTab(spec);
    }

    /**
     * Sets an adapter and click listener to the given list.
     */
    private ProcessInfoAdapter initList(int listId)
    {
        ListView list = (ListView) findViewById(listId);
        ProcessInfoAdapter adapter = new ProcessInfoAdapter(this, R.layout.securityaudit_taskmanager_item);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ProcessItemClickListener(this, adapter));
        return adapter;
    }

    /**
     * Creates and inits interfaces to components used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set layout
        setContentView(R.layout.securityaudit_taskmanager_layout);

        myProcessAdapter = initList(R.id.listViewProcesses);
        myServiceAdapter = initList(R.id.listViewServices);
        myTaskAdapter = initList(R.id.listViewTasks);

        // each list gets its own listener
        myTaskManager = new TaskManager(this);
        myTaskManager.setProcessListener(new ProcessListUpdater(this, myProcessAdapter));
        myTaskManager.setServiceListener(new ProcessListUpdater(this, myServiceAdapter));
        myTaskManager.setTaskListener(new ProcessListUpdater(this, myTaskAdapter));

        // create a tab host with the three lists
        myTabHost = getTabHost();
        this.addTab(R.string.SecurityAudit_TaskMgr_Processes, R.id.listViewProcesses);
        this.addTab(R.string.SecurityAudit_TaskMgr_Services, R.id.listViewServices);
        this.addTab(R.string.SecurityAudit_TaskMgr_Tasks, R.id.listViewTasks);
        myTabHost.setCurrentTab(0);
        }

        catch (Exception e)
        {
            Log.d("EMS_GUI", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // read the lists again on every return
        myTaskManager.start();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        myTaskManager.stop();
    }
}
