/*
 * onCreate runs one Realm transaction. It closes the newest open statistics row with the end time,
 * the right flag and the count from the "num" extra, and it adds one to the times of each question
 * whose id is in the "ids" extra. It then binds DesktopService; on connection it calls
 * hideMessage(true) and closes AskActivity. onDestroy releases the binding.
 */
package com.alvara.habitapp.activity.ask;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.alvara.habitapp.DesktopService;
import com.alvara.habitapp.R;
import com.alvara.habitapp.realm.DBAskStatistics;
import com.alvara.habitapp.realm.DBQuestions;

import io.realm.Realm;
import io.realm.Sort;

import java.util.Date;
import java.util.List;

/**
 * 全部答对：记下本轮成绩和每题的答题次数，再通过锁屏服务解锁，开始自由时间
 */
public class AskSucceedActivity extends Activity {
    /**
     * Set on the first connection; the null check in onServiceConnected stops a reconnection from
     * repeating the unlock.
     */
    private DesktopService desktopService;

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (desktopService != null) return;
            desktopService = ((DesktopService.DesktopBinder) service).getService();
            desktopService.hideMessage(true);
            AskActivity.finishThis();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_succeed);
        // Defaults to 0 when the extra is absent.
        int num = getIntent().getIntExtra("num", 0);
        // The caller must put a Serializable list of Integer ids under "ids".
        List<Integer> ids = (List<Integer>) getIntent().getSerializableExtra("ids");
        Realm.getDefaultInstance().executeTransaction(realm -> {
            // The round's row is the newest one still open (end 0), as AskActivity made it.
            DBAskStatistics statistics = realm.where(DBAskStatistics.class).equalTo("end", 0).sort("start", Sort.DESCENDING).findFirst();
            // With no open row there is nothing to close, but the question counts below are still
            // updated.
            if (statistics != null) {
                statistics.setEnd(new Date().getTime());
                statistics.setRw(true);
                statistics.setNum(num);
            }
            for (Integer id : ids) {
                DBQuestions question = realm.where(DBQuestions.class).equalTo("id", id).findFirst();
                // Ids with no stored question are skipped.
                if (question != null) question.setTimes(question.getTimes() + 1);
            }
        });
        findViewById(R.id.btn_ask_succeed).setOnClickListener(v -> finish());
        // BIND_AUTO_CREATE starts the service if it is not running, so the connection callback
        // still arrives.
        bindService(DesktopService.getIntentStart(this), conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bind made in onCreate.
        unbindService(conn);
        super.onDestroy();
    }
}
